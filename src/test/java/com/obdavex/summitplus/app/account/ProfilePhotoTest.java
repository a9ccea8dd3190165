/*
 * Changes the profile photo. It picks the album item, feeds the pick and crop results back through
 * Robolectric, and checks the cropped bitmap is shown. It then pull-refreshes until the backend
 * returns a new logo address, downloads that image to compare size and colour, and opens the photo
 * detail screen.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SpaceImageDetailActivity;
import com.obdavex.summitplus.app.activity.UserInfoActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/** 20 头像：相册 → 裁剪 → PNG 上传；下拉刷新取回新头像地址；点头像看大图 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest extends AccountCase {
	@Test
	public void pickCropUploadAndView() throws Exception {
		MainActivity main = launch();
		login(main, "13800138000", "123456");
		String oldLogo = MainApplication.USER_INFO.getLogo();
		click(main, R.id.right_center_layout);
		UserInfoActivity info = next(main);
		waitUntil("the profile", () -> info.findViewById(R.id.user_info_layout).getVisibility() == View.VISIBLE);

		click(info, R.id.update_logo_tv);
		dialogItem("从相册选择");
		// The album choice must start an ACTION_PICK request for a result.
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked image's uri is returned as if the gallery had answered, which starts the crop
		// request.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result carries the bitmap in the "data" extra.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// assertSame shows the screen displays the very bitmap returned by the crop.
		assertSame(photo, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.my_photo)).getDrawable()).getBitmap());

		// At most ten pulls are tried. The loop stops as soon as USER_INFO holds a logo different
		// from the one before the upload.
		for (int i = 0; i < 10 && oldLogo.equals(MainApplication.USER_INFO.getLogo()); i++) {
			pull(info.findViewById(R.id.refreshable_view));
			waitUntil("the refresh", () -> info.findViewById(R.id.load_success_layout).getVisibility() == View.VISIBLE);
			settle(1200);
		}
		String logo = MainApplication.USER_INFO.getLogo();
		assertTrue(logo, !logo.equals(oldLogo));
		// The image is downloaded from the new address. A width of 300 and a red centre pixel show
		// the cropped image was uploaded unchanged.
		try (InputStream in = new URL(logo).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			assertEquals(300, uploaded.getWidth());
			assertEquals(Color.RED, uploaded.getPixel(150, 150));
		}

		click(info, R.id.my_photo);
		SpaceImageDetailActivity detail = next(info);
		// The detail screen shows the same bitmap object, not a reloaded copy.
		assertSame(photo, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.space_image)).getDrawable()).getBitmap());
	}
}
