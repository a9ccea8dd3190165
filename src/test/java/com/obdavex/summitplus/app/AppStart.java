/*
 * Opens the app through AppTestCase.launch, waits until a list backed by SummitAdapter has at
 * least one row, and renders the whole window into a bitmap. The image is written as a PNG under
 * target/start, and its path and the visible texts are printed.
 */
package com.obdavex.summitplus.app;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;

/**
 * 启动：mvn -B test -Dtest=AppStart
 * 在本机启动替代后台，以 Robolectric 为宿主打开启动页，等首页显示峰会列表，
 * 把屏幕存成 PNG 并打印屏幕上的文字。默认的测试运行不含此类。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {
	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) > 0);
		// The decor view spans the entire window, including any bars the activity draws.
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// With NATIVE graphics mode the drawing produces real pixels in the bitmap.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start/main.png").getAbsoluteFile();
		// Creates target/start if it does not exist yet; otherwise the stream would fail to open.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("屏幕截图: " + png);
		System.out.println("屏幕文字:");
		for (String text : texts(main)) {
			System.out.println("  " + text);
		}
	}
}
