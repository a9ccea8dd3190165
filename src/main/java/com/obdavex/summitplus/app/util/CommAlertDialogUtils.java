/*
 * Shows a full-width progress dialog anchored to the bottom of the screen, with a caller-supplied
 * layout, a message text and an optional frame animation. The four-argument constructor stores its
 * arguments and shows the dialog immediately. dismissProgressDialog closes it and stops the
 * animation. The dialog on screen is a separate AlertDialog built from the context, and this class
 * keeps it in progressDialog.
 */
package com.obdavex.summitplus.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.callback.OnButtonOkClickListener;

/**
 * 通用上拉弹出框
 */
public class CommAlertDialogUtils extends AlertDialog {
	protected static final String TAG = CommAlertDialogUtils.class.getName();
	//上下文
	private Context context = null;
	//布局id
	private int resourceId = 0;
	//标题
	private String title = null;
	//提示文字
	private String message = null;
	//加载图片
	private AnimationDrawable drawable = null;
	//是否可点击外侧及取消
	private boolean isCancel = false;
	//Dialog
	private Dialog progressDialog = null;
	//点击事件接口
	private OnButtonOkClickListener onButtonOkClickListener=null;
	//弹出系统id
	private int id = 0;


	public CommAlertDialogUtils(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Showing happens inside the constructor, so creating this object puts the dialog on screen.
	 */
	public CommAlertDialogUtils(Context context,int resourceId, String title, boolean isCancel) {
		super(context,resourceId);
		this.context = context;
		this.resourceId = resourceId;
		this.title=title;
		this.isCancel = isCancel;
		showBottomProgressDialog(resourceId,title,isCancel);
	}

	/**
	 * 弹出DIalog
	 *
	 * @param resourceId
	 * @param title
	 * @param isCancel
	 * @return
	 */
	public  Dialog showBottomProgressDialog(int resourceId,String title,boolean isCancel) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		progressDialog = build.create();
		// The content view is set only after show(), once the dialog has been created, so the
		// builder's default content does not replace it.
		progressDialog.show();
		progressDialog.setCancelable(isCancel);
		progressDialog.setCanceledOnTouchOutside(isCancel);

		Window window = progressDialog.getWindow();

		window.setGravity(Gravity.BOTTOM);

		progressDialog.setContentView(resourceId);

		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The layout must contain a TextView with id message and an ImageView with id progress
		// whose drawable, if any, is an AnimationDrawable; otherwise the lookup or cast throws.
		TextView textView = (TextView) progressDialog.findViewById(R.id.message);
		textView.setText(title);

		ImageView imageView = (ImageView) progressDialog.findViewById(R.id.progress);
		drawable = (AnimationDrawable) imageView.getDrawable();
		if (drawable != null){
			drawable.start();
		}
		return progressDialog;
	}

	/**
	 * 取消Dialog
	 */
	public void dismissProgressDialog() {
		// Both fields are cleared, so a second call does nothing, and so does a call made before
		// anything was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (drawable != null) {
			drawable.stop();
		}
		drawable = null;
	}

	/**
	 * 设置弹出result
	 * @param onButtonOkClickListener
	 * @param id
	 */
	public void setOnButtonOkClickListener(OnButtonOkClickListener onButtonOkClickListener,int id) {
		this.onButtonOkClickListener = onButtonOkClickListener;
		this.id = id;
	}
}
