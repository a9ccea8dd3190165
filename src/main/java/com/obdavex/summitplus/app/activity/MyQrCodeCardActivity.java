/*
 * Shows a QR code card: the "title" extra becomes the screen title, and the "link" extra is
 * encoded by ZXing into a square bitmap shown in the image view. The side length is two thirds of
 * the screen width taken from MainApplication.phoneDisplay, or 300 px when that is unknown. Any
 * encoding error is logged and leaves the image empty.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Hashtable;

/**
 * <p>功能描述：二维码名片, 显示标题(title)和链接(link)生成的二维码</p>
 */
public class MyQrCodeCardActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = MyQrCodeCardActivity.class.getName();
	/** 二维码图片 */
	private ImageView qr_code_iv = null;
	/** 二维码内容 */
	private String link = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qr_code_card);
		initFindViewById();
		initData();
	}

	public void initFindViewById() {
		qr_code_iv = (ImageView) findViewById(R.id.qr_code_iv);
	}

	public void initData() {
		setTitle(getIntent().getStringExtra("title"));
		link = getIntent().getStringExtra("link");
		try {
			// 二维码边长为屏幕宽度的2/3
			int size = 300;
			if (MainApplication.phoneDisplay != null && MainApplication.phoneDisplay.get("width") != null) {
				// A width of 1080 gives 720 px; integer division drops any remainder.
				size = MainApplication.phoneDisplay.get("width") * 2 / 3;
			}
			// A null or empty link makes encode throw, which is caught below, so the card shows no
			// code.
			qr_code_iv.setImageBitmap(createQRCode(link, size));
		} catch (Exception e) {
			e.printStackTrace();
			MLog.logInfo(TAG, "生成二维码失败:" + link);
		}
	}

	/**
	 * 生成二维码图片
	 *
	 * @param content 二维码内容
	 * @param size 边长(像素)
	 * @return 二维码图片
	 * @throws WriterException
	 */
	public Bitmap createQRCode(String content, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text be encoded. A margin of 1 keeps a one-module quiet zone around
		// the code.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		// The matrix can come out larger than size when the code needs more modules than pixels,
		// so the real width and height are read back from it.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Fills the pixels row by row at index y * width + x: black for set modules, white
				// otherwise.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
