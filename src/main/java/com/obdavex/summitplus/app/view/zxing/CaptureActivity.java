/*
 * Scans QR codes from the camera preview. onResume opens the camera and starts the preview on the
 * SurfaceView, either at once or from surfaceCreated when the surface is not ready yet, and
 * onPause releases it. Frames are requested one at a time through a one-shot callback. Each frame
 * is decoded on a pool thread and the outcome comes back as a message to handleMessage, which
 * either requests the next frame or returns the text and finishes. Because a new frame is
 * requested only after a failed decode, at most one frame is decoded at a time.
 */
package com.obdavex.summitplus.app.view.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Collections;
import java.util.Hashtable;

/**
 * <p>功能描述：扫描二维码</p>
 * 打开相机预览, 逐帧(NV21)识别二维码, 识别成功后以 RESULT_OK 返回, 内容放在 "result" 中
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	protected static final String TAG = CaptureActivity.class.getName();
	/** 识别成功 */
	private static final int DECODE_SUCCEEDED = 1;
	/** 识别失败, 继续取下一帧 */
	private static final int DECODE_FAILED = 2;
	/** 预览 */
	private SurfaceView preview_view = null;
	/** 相机 */
	private Camera camera = null;
	/** 预览的Surface是否已创建 */
	private boolean hasSurface = false;
	/** 二维码识别 */
	private QRCodeReader reader = new QRCodeReader();
	/**
	 * Decode hints: UTF-8 text, slower and more thorough search, and QR codes only.
	 */
	private Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = preview_view.getHolder();
		// The camera is opened before startPreview, because startPreview does nothing while camera
		// is null.
		openCamera();
		if (hasSurface) {
			startPreview(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
		if (!hasSurface) {
			// When the surface never came up, the callback added in onResume is removed here.
			preview_view.getHolder().removeCallback(this);
		}
	}

	/** 打开相机, 并等待下一帧 */
	public void openCamera() {
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none.
			camera = Camera.open();
			if (camera == null) {
				MLog.makeShortText(getString(R.string.string_capture_camera_error));
				return;
			}
			// 竖屏显示
			camera.setDisplayOrientation(90);
			// Registered before the preview starts; the callback fires once, on the first frame
			// after startPreview.
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			camera = null;
			MLog.makeShortText(getString(R.string.string_capture_camera_error));
		}
	}

	/** 在Surface上开始预览 */
	public void startPreview(SurfaceHolder surfaceHolder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no further frame is delivered to this
			// activity.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 取一帧预览数据 */
	public void requestPreviewFrame() {
		if (camera != null) {
			// A one-shot callback is removed after one frame, so every later frame needs another
			// request.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera previewCamera) {
		if (data == null || camera == null) {
			return;
		}
		// The byte array is treated as NV21 data at the current preview size, read from the camera
		// parameters.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// 识别在线程池中执行, 结果通过handler通知界面
		CachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				if (handler != null) {
					if (text != null) {
						sendMessage(DECODE_SUCCEEDED, text);
					} else {
						sendMessage(DECODE_FAILED, "decode_failed");
					}
				}
			}
		});
	}

	/**
	 * 识别一帧NV21数据中的二维码
	 *
	 * @return 二维码内容, 没有识别出时为null
	 */
	public String decode(byte[] data, int width, int height) {
		try {
			// Only the luminance plane, the first width * height bytes, is read; the crop is the
			// whole frame and false means no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			// A single reader is shared by pool threads, so decoding is serialized, and reset
			// clears its state after each attempt.
			synchronized (reader) {
				try {
					Result result = reader.decode(bitmap, hints);
					return result.getText();
				} finally {
					reader.reset();
				}
			}
		} catch (Exception e) {
			// 本帧没有二维码
		}
		return null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case DECODE_SUCCEEDED:
			MLog.logInfo(TAG, "扫描结果:" + msg.obj);
			Intent intent = new Intent();
			intent.putExtra("result", msg.obj.toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case DECODE_FAILED:
			requestPreviewFrame();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surfaceCreated starts the preview; surfaceDestroyed clears the flag for
		// the next time.
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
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
