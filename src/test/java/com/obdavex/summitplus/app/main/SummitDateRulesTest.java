/*
 * Checks the phrases compareLastDate returns for a start and an end time, building every time from
 * today's date so the expected text is the same whatever day the test runs.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdavex.summitplus.app.base.MainApplication;

/**
 * 峰会行上“多久后开始/结束”的规则（MainApplication.compareLastDate），日期都相对今天，
 * 结果与哪天运行无关。
 */
@RunWith(RobolectricTestRunner.class)
public class SummitDateRulesTest {

	@Test
	public void startsEndsAndOver() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		String soon = app.compareLastDate(day(20), day(20));
		// Twenty days ahead is accepted as either the day phrase or the one-month phrase, since
		// either may be returned depending on the date.
		assertTrue(soon, Arrays.asList("20天后开始", "1个月后开始").contains(soon));
		assertEquals("1年后开始", app.compareLastDate(day(400), day(400)));
		assertEquals("今天结束", app.compareLastDate(day(0), day(0)));
		assertEquals("已结束", app.compareLastDate(day(-45), day(-45)));

		// 从上个月最后一天开到明天：进行中（一月里上个月在去年）
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Going back today's day-of-month lands on the last day of the previous month; on the
		// 15th, for example, that is 15 days back. The summit has begun and ends tomorrow, giving
		// the one-day-to-end phrase.
		assertEquals("1天后结束", app.compareLastDate(day(-today), day(1)));
	}

	/** 距今天 offset 天的 8:30 */
	private static long day(int offset) {
		// Fixing 8:30 before adding the offset keeps every generated time at the same time of day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 30);
		calendar.add(Calendar.DATE, offset);
		return calendar.getTimeInMillis();
	}
}
