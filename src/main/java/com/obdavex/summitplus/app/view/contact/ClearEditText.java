/*
 * EditText that shows a clear icon in the right compound-drawable slot while it holds text, and
 * clears itself when a touch is released over that icon. The icon is picked once in init, either
 * the drawableRight set in the layout or a default resource, and every text change adds it to or
 * removes it from that slot.
 */
package com.obdavex.summitplus.app.view.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obdavex.summitplus.app.R;

/**
 * 带清除图标的输入框：有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

	// 右侧的清除图标
	private Drawable mClearDrawable = null;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 保持EditText的默认样式
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// 布局中设置了drawableRight就用它，否则用默认图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.view_clear_icon);
		}
		// Bounds are required because setCompoundDrawables draws using the drawable's own bounds;
		// without them the icon would have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Sets the starting state, so text already present when the view is built shows the icon
		// at once.
		setClearIconVisible(length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会回调，那时图标还没准备好
		if (mClearDrawable != null) {
			// Toggles the icon on every edit: the icon appears at the first character and
			// disappears when the text is empty.
			setClearIconVisible(text.length() > 0);
		}
	}

	/**
	 * 抬起的位置在清除图标上就清空内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area lies between the left edge of the right padding plus drawable and the
			// inner right padding. With a width of 600, a total right padding of 80 and a right
			// padding of 20, a release with x between 520 and 580 clears the text.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The touch still reaches EditText, so focus and cursor handling continue after a clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		// Comparing references skips resetting the drawables when the icon's state has not
		// changed.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
