/*
 * Shows one avatar full screen, growing it from where its thumbnail sat on the calling screen.
 * initData reads the thumbnail's position and size and a cache key from the intent. getPhoto then
 * picks the source: a speaker from the cached list under that key when speaker_key is present;
 * otherwise an attendee from that list, or the logged-in user when ATTENDEE_KEY is -1. Each source
 * prefers its in-memory bitmap and falls back to a file read from the SD card, named from the logo
 * address. Tapping the image or its layout finishes the screen with no transition animation.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.util.MLog;

import java.util.List;

/**
 * <p>功能描述：头像大图</p>
 * 演讲者(speaker_key)或参会者(ATTENDEE_KEY, -1 为当前用户)的头像, 从点击的小图位置放大显示, 点击或返回关闭
 */
public class SpaceImageDetailActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = SpaceImageDetailActivity.class.getName();
	/** 大图 */
	private ImageView space_image = null;
	/** 小图在屏幕上的位置和大小 */
	private int locationX = 0;
	/**
	 * Thumbnail bounds in screen pixels, supplied by the caller. A zero width or height skips the
	 * enter animation.
	 */
	private int locationY = 0;
	private int width = 0;
	private int height = 0;
	/** 列表缓存名称 */
	private String cacheKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_image_detail);
		initFindViewById();
		initData();
	}

	public void initFindViewById() {
		space_image = (ImageView) findViewById(R.id.space_image);
	}

	public void initData() {
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		// Key of the cached speaker or attendee list to search; the current-user path does not use
		// it.
		cacheKey = getIntent().getStringExtra("cache_key");

		Bitmap bitmap = getPhoto();
		if (bitmap != null) {
			space_image.setImageBitmap(bitmap);
			// The animation runs only when a bitmap was found.
			startEnterAnimation();
		} else {
			MLog.logInfo(TAG, "没有找到头像");
		}
	}

	/**
	 * 按调用者的方式查找头像: 演讲者和参会者从列表缓存中取, 当前用户取 USER_INFO,
	 * 没有图片时再从本地读取
	 */
	public Bitmap getPhoto() {
		if (getIntent().hasExtra("speaker_key")) {
			// A present speaker_key takes priority over ATTENDEE_KEY.
			int speakeruid = getIntent().getIntExtra("speaker_key", -1);
			Speaker speaker = cacheServer.getSpeaker(speakeruid, (List<Speaker>) cacheServer.getCommonCache(cacheKey));
			if (speaker != null) {
				if (speaker.getBitmap() != null) {
					return speaker.getBitmap();
				}
				return readLocalImage(speaker.getLogo(), "speaker_page");
			}
		} else {
			int useruid = getIntent().getIntExtra("ATTENDEE_KEY", -1);
			if (useruid == -1) { // 当前用户
				UserInfo userInfo = MainApplication.USER_INFO;
				if (userInfo != null) {
					if (userInfo.getBitmap() != null) {
						return userInfo.getBitmap();
					}
					return readLocalImage(userInfo.getLogo(), "user_logo");
				}
			} else { // 参会者
				UserInfo userInfo = cacheServer.getAttendee(useruid, (List<UserInfo>) cacheServer.getCommonCache(cacheKey));
				if (userInfo != null) {
					if (userInfo.getBitmap() != null) {
						return userInfo.getBitmap();
					}
					return readLocalImage(userInfo.getLogo(), "attendee_page");
				}
			}
		}
		return null;
	}

	/** 从SD卡读取头像, 文件名为地址最后一个"="后的内容 */
	public Bitmap readLocalImage(String logo, String fileType) {
		if (logo == null) {
			return null;
		}
		// A logo ending in "?id=abc.jpg" gives "abc.jpg". With no "=", the whole address is used
		// as the name.
		String head = logo.substring(logo.lastIndexOf("=") + 1);
		// A logo ending in "=" leaves an empty name, so no file is read and null is returned.
		if (head.trim().equals("")) {
			return null;
		}
		return imageCacheTools.readBitmapForSDCard(head, fileType, 0, 0);
	}

	/** 从小图的位置和大小放大到全屏 */
	public void startEnterAnimation() {
		Integer screenWidth = MainApplication.phoneDisplay.get("width");
		Integer screenHeight = MainApplication.phoneDisplay.get("height");
		if (width == 0 || height == 0 || screenWidth == null || screenHeight == null) {
			return;
		}
		AnimationSet animationSet = new AnimationSet(true);
		// Scaling starts at the thumbnail-to-screen ratio with the pivot at the top-left. A 180 px
		// thumbnail on a 1080 px screen starts at 1/6 size.
		animationSet.addAnimation(new ScaleAnimation((float) width / screenWidth, 1f, (float) height / screenHeight, 1f,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));
		// Moves from (locationX, locationY) to 0,0 while the image scales up to full size.
		animationSet.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, locationX, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, locationY, Animation.ABSOLUTE, 0));
		// Both parts share the 300 ms duration and, because of AnimationSet(true), one
		// interpolator.
		animationSet.setDuration(300);
		space_image.startAnimation(animationSet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.space_image_layout:
		// A tap on the image and a tap on the surrounding layout both close the screen.
		case R.id.space_image:
			finish();
			break;
		}
	}

	/** 打开时没有切换动画, 关闭时也不要 */
	@Override
	public void finish() {
		close();
		// Called right after closing, so the exit transition is turned off, matching the enter.
		overridePendingTransition(0, 0);
	}
}
