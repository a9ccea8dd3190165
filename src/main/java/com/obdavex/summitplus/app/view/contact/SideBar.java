/*
 * A vertical index bar that draws 27 labels in equal slices of its height and maps the touch's y
 * position to a slice. While a finger is down the background is tinted, the touched slice is drawn
 * in a highlight color, and the letter listener fires each time the slice changes. Lifting the
 * finger clears the selection and calls the up listener, while cancel clears it silently. The
 * choose field links touch handling to drawing.
 */
package com.obdavex.summitplus.app.view.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 联系人列表右侧的字母索引条：A到Z和“#”，按下或滑过某个字母时通知监听，抬起时通知OnDispatchTouchEvent
 */
public class SideBar extends View {

	// 索引字母，与排序首字母一致，“#”在最后
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	// 当前选中的字母
	private int choose = -1;
	/**
	 * Reused for every label; its size and color are reset on each draw.
	 */
	private Paint paint = new Paint();
	// 字母的最大字号（像素）
	private float maxTextSize = 0;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener = null;
	private OnDispatchTouchEvent onDispatchTouchEvent = null;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 12 sp converted to pixels with the screen's display metrics, so the cap scales with the
		// font settings.
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		// Example: height 540 gives slices of 20 px, so the text size is the smaller of the 12 sp
		// cap and 16 px.
		paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#037BFF") : Color.parseColor("#666666"));
			// 每个字母在自己那一格中居中
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// 点击的y坐标占总高度的比例乘以字母个数就是点中的字母
		final int c = (int) (event.getY() / getHeight() * LETTERS.length);

		switch (action) {
		// UP also notifies onDispatchTouchEvent, while CANCEL only clears the selection.
		case MotionEvent.ACTION_UP:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (onDispatchTouchEvent != null) {
				onDispatchTouchEvent.onTouchActionUp();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#20000000"));
			// The listener fires only when the index changes, so dragging inside one slice reports
			// the letter once.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				choose = c;
				invalidate();
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
			break;
		}
		// Always consuming the event keeps the whole gesture, including the final UP, coming to
		// this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public void setOnDispatchTouchEventListener(OnDispatchTouchEvent onDispatchTouchEvent) {
		this.onDispatchTouchEvent = onDispatchTouchEvent;
	}

	/**
	 * 触摸的字母改变
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * 手指抬起
	 */
	public interface OnDispatchTouchEvent {
		void onTouchActionUp();
	}
}
