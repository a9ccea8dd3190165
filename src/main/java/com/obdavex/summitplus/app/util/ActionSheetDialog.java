/*
 * Builds a full-width dialog pinned to the bottom of the screen, with a stack of tappable text
 * rows above a cancel row. builder() must run first, because it inflates the layout and creates
 * the Dialog that setCancelable, setCanceledOnTouchOutside and show use. addSheetItem only queues
 * items; show turns the queue into views each time it runs. Tapping a row reports its 1-based
 * position to that row's listener and then closes the dialog.
 */
package com.obdavex.summitplus.app.util;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS的底部选项框：一列选项，下面一个“取消”按钮。点击选项时回调其序号（从1开始）并关闭。
 */
public class ActionSheetDialog {

	private Context context = null;
	private Dialog dialog = null;
	private LinearLayout lLayout_content = null;
	private TextView txt_cancel = null;
	private List<SheetItem> sheetItemList = null;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so calls can be chained, for example builder().addSheetItem(...).show().
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
		// 宽度占满屏幕
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.view_sheet_content);
		txt_cancel = (TextView) view.findViewById(R.id.view_sheet_cancel);
		txt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no item listener is called.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ViewActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom gravity with zero offsets and a MATCH_PARENT width places the window along the
		// bottom edge across the full screen width.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个选项
	 * @param strItem 选项文字
	 * @param color 文字颜色，默认蓝色
	 * @param listener 点击监听
	 * @return
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		// The list is created on first add, so a sheet with no items keeps it null, and
		// setSheetItems handles that case.
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 把选项依次加入列表，选项之间加分隔线
	 */
	private void setSheetItems() {
		// Clearing first makes each show rebuild the rows, so calling show twice does not
		// duplicate them.
		lLayout_content.removeAllViews();
		// With no items the content area is hidden and only the cancel row appears.
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			lLayout_content.setVisibility(View.GONE);
			return;
		}
		lLayout_content.setVisibility(View.VISIBLE);
		// Converts a 45 dp row height to pixels; at a display density of 2.0 that gives 90 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				context.getResources().getDisplayMetrics());
		int size = sheetItemList.size();
		for (int i = 1; i <= size; i++) {
			// The loop counts from 1 and captures i in a final copy, so the first row reports 1
			// and each click handler keeps its own number.
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			// A 1 px divider goes before every row except the first, so three items produce two
			// dividers.
			if (i > 1) {
				View line = new View(context);
				line.setBackgroundResource(R.color.view_dialog_line);
				lLayout_content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}

			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.view_dialog_item_bg);
			// A null color falls back to Blue.
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			textView.setTextColor(context.getResources().getColor(color.getColorId()));
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(index);
					}
					// The dialog closes after the listener returns, even when no listener was
					// given.
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	/**
	 * 选项点击监听，which为选项序号，第一个为1
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/**
	 * Holds one queued row until show builds its view.
	 */
	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * 选项文字颜色
	 */
	public enum SheetItemColor {
		/**
		 * Each constant carries the color resource that setSheetItems applies to the row text.
		 */
		Blue(R.color.view_sheet_blue), Red(R.color.view_sheet_red);

		private int colorId;

		private SheetItemColor(int colorId) {
			this.colorId = colorId;
		}

		int getColorId() {
			return colorId;
		}
	}
}
