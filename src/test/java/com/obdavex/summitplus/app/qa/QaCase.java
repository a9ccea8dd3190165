/*
 * Shared steps for the question-answer and questionnaire tests. open goes from launch through
 * login and the my-summits list to summit 1's menu and opens one menu item. The row helpers lay a
 * list out before reading its children, because getChildAt only returns rows that have been laid
 * out.
 */
package com.obdavex.summitplus.app.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.FragmentPagerAdapter;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.fragment.MenuCenterFragment;

/**
 * 问答与问卷测试的共同做法：登录后从峰会 1 的菜单打开某一项；取列表的行、点行上的控件
 */
abstract class QaCase extends AppTestCase {
	/** 启动页 → “我的峰会”页 → 登录 → 点加入的峰会 1 → 峰会菜单 → 点第 item 项，打开它的界面 */
	protected <T extends Activity> T open(String account, String password, int item) {
		MainActivity main = launch();
		click(main, R.id.center_btn);
		login(main, account, password);
		// The my-summits fragment is page 1 of the main ViewPager's adapter.
		final MenuCenterFragment center = (MenuCenterFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(1);
		waitUntil("my summits", () -> center.getSummitAdapter() != null && center.getSummitAdapter().getCount() > 0);
		SummitAdapter summits = center.getSummitAdapter();
		int position = 0;
		// The loop has no upper bound, so summit 1 must be among the listed summits.
		while (summits.getItem(position).getSummituid() != 1) {
			position++;
		}
		center.getListView().performItemClick(null, position, position);
		final SummitInfoActivity info = next(main);
		// The summit menu counts as loaded once its adapter has 8 rows; item is a position in that
		// list.
		waitUntil("the summit menu", () -> rows(info, SummitInfoAdapter.class) == 8);
		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, item, item);
		return next(info);
	}

	/** 打开新增问题或回复的界面：它 200 ms 后由计时器弹出软键盘，先等过这个计时器再输入和提交 */
	protected <T extends Activity> T nextEditor(Activity from) {
		T editor = next(from);
		settle(300);
		return editor;
	}

	/** 列表的第 position 行（先把列表排版出来） */
	protected View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Child index is position plus header count minus first visible position; position 2 with
		// one header and first visible 0 gives child 3.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** 点击行上的某个 id */
	protected void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted before the test reads the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
