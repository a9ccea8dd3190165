/*
 * Loads, scales, saves and deletes PNG bitmaps under FILE_PATH/LOGIN_ACCOUNT/[fileType/], and also
 * decodes bundled raw resources and images fetched from a URL. init must run first: it stores the
 * Context that the resource readers use and sets MainApplication.FILE_PATH, which every
 * path-building method reads. loadNetImageFunction chains readBitmap (download and decode) into
 * saveBitmapForSDCard (write to disk), and readBitmapForSDCard reads the same file back by the
 * same fileName and fileType. A static map of soft-referenced bitmaps, reset by cleanCache, is
 * exposed to callers and to UpdateImageUi callbacks.
 */
package com.obdavex.summitplus.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.obdavex.summitplus.app.base.MainApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ImageCacheTools {
	protected static final String TAG = ImageCacheTools.class.getName();
	private static ImageCacheTools imgCacheTools = null;
	/**
	 * Values are SoftReferences, so the garbage collector may clear a bitmap under memory
	 * pressure; a present key can still yield null from get().
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = new TreeMap<String, SoftReference<Bitmap>>();
	private static Set<String> systemErrorImage = new TreeSet<String>();

	private static int requestImageCount = 0;
	private static Context context = null;
	private static int width = 0;
	private static int height = 0;
	private static Object lock = new Object();
	
	public final static String HOME_PAGE = "home_page";
	public final static String HOME_BANNER = "home_banner";
	public final static String USER_LOGO="user_logo";
	public final static String DOCUMENT_PAGE="document_page";
	
	private ImageCacheTools() {
	}

	/**
	 * Singleton: only the first call stores the Context, resolves FILE_PATH and empties the
	 * caches; later calls ignore their argument and return the same instance.
	 */
	public static ImageCacheTools init(Context mContext) {
		if (imgCacheTools == null) {
			imgCacheTools = new ImageCacheTools();
			context = mContext;
			initXml();
			cleanCache();
		}
		return imgCacheTools;
	}
	
	public static ImageCacheTools getImgCacheTools() {
		return imgCacheTools;
	}

	/* 清空 */
	public static void cleanCache() {
		// The null branch exists because setImageCache can replace the map with null; either way
		// the caller ends up with an empty map.
		if (imageCache == null) {
			imageCache = new TreeMap<String, SoftReference<Bitmap>>();
		} else {
			imageCache.clear();
		}

		if (systemErrorImage == null) {
			systemErrorImage = new TreeSet<String>();
		} else {
			systemErrorImage.clear();
		}
	}

	/**
	 * Callback type that hands a caller the whole bitmap map once images change, so it can redraw
	 * from the cache.
	 */
	public abstract static class UpdateImageUi {
		public abstract void updateUi(Map<String, SoftReference<Bitmap>> imageCache);
	}
	
	public Bitmap readBitmapForSDCard(String fileName, String fileType, int width,
			int height) {
		Bitmap b = null;
		try {
			// Path is FILE_PATH/LOGIN_ACCOUNT/fileType/fileName.png, or without the fileType level
			// when it is null; for example fileType USER_LOGO and fileName "42" give
			// FILE_PATH/account/user_logo/42.png.
			String fn = ""; 
			if(fileType!=null){			
				fn = MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/" + fileType + "/"
						+ fileName + ".png";
			}else{	
				fn = MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/" +  fileName + ".png";
			}
			File file = new File(fn);
			if (file.exists()) {
				b = BitmapFactory.decodeFile(fn);
				if (b != null) {
					// Scaling happens only when both sizes are non-zero; a 0 in either keeps the
					// decoded size, and the target size is used as given, with no aspect-ratio
					// correction.
					if (width != 0 && height != 0) {
						Bitmap bNew = Bitmap.createScaledBitmap(b, width, height, true);
						b = bNew;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Returns null and writes nothing when the download or decode fails; otherwise the decoded and
	 * possibly scaled bitmap is also stored on disk under fileName and fileType.
	 */
	public Bitmap loadNetImageFunction(InputStream is, String imagePath,
			String fileName, String fileType, int width, int height) {
		Bitmap image = null;
		image = readBitmap(is, imagePath, width, height);
		if (image == null) {
			return null;
		}
		saveBitmapForSDCard(image, fileName, fileType);
		return image;
	}

	public Bitmap readBitmap(InputStream is, String imgUrl, 
			int width, int height) {
		Bitmap b = null;
		try {
			// A null or blank URL returns null without opening any connection; network and decode
			// errors are caught and also yield null.
			if (imgUrl != null && !imgUrl.trim().equals("")) {
				InputStream in = null;
				in = new URL(imgUrl).openStream();

				BitmapFactory.Options opt = new BitmapFactory.Options();
				// 缺省的decodeFile(String path)使用的是ARGB_8888
				// 显然此处使用RGB_565，可以节省内存(普通显示精度:每个像素占用2个byte，ARGB是4个byte)
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				
				b = BitmapFactory.decodeStream(in, null, opt);
				in.close();
				if (b != null) {
					if (width != 0 && height != 0) {
						Bitmap bNew = Bitmap.createScaledBitmap(b, width,
								height, true);
						b = bNew;
					}
				}				
			} 
 		}catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * 将图像数据写入SDCARD
	 * 
	 * @param bm
	 */
	public String saveBitmapForSDCard(Bitmap bm, String fileName, String fileType) {
		BufferedOutputStream bos = null;
		File file = null;
		try {
			String path = MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/"; 
			
			// mkdir creates only one directory level, so the account directory is made before the
			// fileType directory beneath it; reversing the order would fail when the account
			// directory is new.
			File accountDir = new File(path);
			if (!accountDir.exists()) {
				accountDir.mkdir();
			}
			if(fileType!=null){			
				path +=  fileType + "/";		
			}
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = new File(dir, fileName + ".png");
			Log.i(TAG, "创建图片" + fileName + ".png");
			file.createNewFile();

			bos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned whenever the File object was built, even if a later write step
		// threw, so a non-null result alone does not prove the bitmap was written.
		if (file != null) {
			return file.getPath();
		}
		return null;
	}

	
	/**
	 * 根据ResourceId读取软件自带的Bitmap图片
	 * 
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitmap(int resId, int width, int height) {
		Bitmap bmp = null;
		InputStream is = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 缺省的decodeFile(String path)使用的是ARGB_8888
			// 显然此处使用RGB_565，可以节省内存(普通显示精度:每个像素占用2个byte，ARGB是4个byte)
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			is = context.getResources().openRawResource(resId);
			bmp = BitmapFactory.decodeStream(is, null, opt);
			if (bmp != null) {
				if (width != 0 && height != 0) {
					Bitmap bNew = Bitmap.createScaledBitmap(bmp, width, height,
							true);
					bmp = bNew;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException err) {
					err.printStackTrace();
				}
			}
		}
		return bmp;
	}

	public static Bitmap readBitmapForScene(int resId) {
		Bitmap bmp = null;
		InputStream is = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 缺省的decodeFile(String path)使用的是ARGB_8888
			// 显然此处使用RGB_565，可以节省内存(普通显示精度:每个像素占用2个byte，ARGB是4个byte)
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			is = context.getResources().openRawResource(resId);
			bmp = BitmapFactory.decodeStream(is, null, opt);

			// Maps screen size to a fixed square size by checking the tiers in order: 480x800
			// gives 100, 720x1280 gives 130, 1080x1920 gives 200, and 1080x2340 (height over 2000)
			// or 900x1600 (width between 720 and 1080) falls through to 300.
			int phoneWidth = MainApplication.phoneDisplay.get("width");
			int phoneHeight = MainApplication.phoneDisplay.get("height");
			if (phoneWidth <= 540 && phoneHeight <= 1024) {
				phoneWidth = 100;
				phoneHeight = 100;
			} else if (phoneWidth <= 720 && phoneHeight <= 1280) {
				phoneWidth = 130;
				phoneHeight = 130;
			} else if (phoneWidth >= 1080 && phoneHeight <= 2000) {
				phoneWidth = 200;
				phoneHeight = 200;
			} else {
				phoneWidth = 300;
				phoneHeight = 300;
			}

			// Runs even when decoding returned null; the exception that follows is caught, so the
			// method returns whatever bmp held at that point.
			Bitmap bNew = Bitmap.createScaledBitmap(bmp, phoneWidth,
					phoneHeight, true);
			bmp = bNew;

		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException err) {
					err.printStackTrace();
				}
			}
		}
		return bmp;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static synchronized void initXml() {
		try {
			boolean hasSDCard = MainApplication.hasSDCard();
			if (hasSDCard) {
				// External app storage is used when an SD card is reported, otherwise internal app
				// storage; all saved, read and deleted image paths are rooted here.
				MainApplication.FILE_PATH = context.getExternalFilesDir(
						null)
						.toString();
			} else {
				MainApplication.FILE_PATH = context.getFilesDir().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteBitmapForSDCard(String fileName, String fileType) {
		try {
			String fn = "";
			if(fileType!=null){			
				fn = MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/" + fileType + "/"
						+ fileName + ".png";
			}else{	
				fn = MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/" +  fileName + ".png";
			}
			File file = new File(fn);
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike deleteBitmapForSDCard, the name must already include its extension, and the file
	 * always sits in the DOCUMENT_PAGE directory.
	 */
	public void deleteDocumentForSDCard(String fileFullName) {
		try {
			String fn = ""; 			
				fn = MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/" + DOCUMENT_PAGE + "/"+fileFullName;
			
			File file = new File(fn);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static Map<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}
	public static void setImageCache(
			Map<String, SoftReference<Bitmap>> imageCache) {
		ImageCacheTools.imageCache = imageCache;
	}
	public static int getWidth() {
		return width;
	}
	public static int getHeight() {
		return height;
	}

}
