/*
 * Centered alert with optional title and message and up to two buttons. builder() must run first
 * to inflate the layout and create the Dialog that every setter uses. The setters fill the views
 * and record which buttons were configured, and show applies that record to the views' visibility
 * before displaying. Each button passes the clicked view to the caller's listener and then closes
 * the dialog.
 */
package com.obdavex.summitplus.app.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;

/**
 * 仿iOS的提示框：标题、内容，左边btn_neg、右边btn_pos两个按钮（只设置一个时占满整行）。
 * 点击按钮时把被点击的按钮交给监听，随后关闭对话框。
 */
public class AlertDialog {

	private Context context = null;
	private Dialog dialog = null;
	private LinearLayout lLayout_bg = null;
	private TextView txt_title = null;
	private TextView txt_msg = null;
	private Button btn_neg = null;
	private Button btn_pos = null;
	private View img_line = null;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.view_alert_layout);
		txt_title = (TextView) view.findViewById(R.id.view_alert_title);
		txt_msg = (TextView) view.findViewById(R.id.view_alert_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.view_alert_line);

		dialog = new Dialog(context, R.style.ViewAlertDialogStyle);
		dialog.setContentView(view);

		// 宽度为屏幕的85%
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		// The dialog box is 85% of the screen width; a 1080 px wide screen gives 918 px.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		// A null or empty title changes nothing, so an earlier title stays in place.
		if (!TextUtils.isEmpty(title)) {
			txt_title.setText(title);
			txt_title.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public AlertDialog setMsg(String msg) {
		// A null or empty message changes nothing, so an earlier message stays shown.
		if (!TextUtils.isEmpty(msg)) {
			txt_msg.setText(msg);
			txt_msg.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnClickListener listener) {
		// The flag is only read at show time, so buttons set after show appear only on the next
		// show.
		showPosBtn = true;
		setButton(btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final OnClickListener listener) {
		showNegBtn = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	/**
	 * 按钮被点击时先交给调用者的监听，再关闭对话框
	 */
	private void setButton(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The dialog closes after the listener returns, even when the listener is null.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 按设置过的按钮显示：两个都有时中间加分隔线
	 */
	private void setLayout() {
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider appears only when both buttons are shown.
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
	}

	public void show() {
		setLayout();
		dialog.show();
	}
}
