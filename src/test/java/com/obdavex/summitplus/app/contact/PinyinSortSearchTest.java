/*
 * Runs the shared sort and search code on a real speaker screen by reflection, using eight
 * speakers with Chinese, Latin, digit, blank and null surnames. sortContact fills in each sort
 * letter, PinyinComparator orders the list, and filterData is then called with different inputs on
 * that sorted list. The letters helper prints each entry as sort letter plus surname, so every
 * expectation checks both at once.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;

import com.obdavex.summitplus.app.activity.SpeakerActivity;
import com.obdavex.summitplus.app.base.Adapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.view.contact.PinyinComparator;

/**
 * 讲者、赞助商、参会者、资料列表共同的规则（BaseActivity.sortContact / filterData 与 CharacterParser，
 * 在真实的讲者界面上按界面的调用方式调用）：首字母取自拼音，数字、空白和没有姓的归“#”；
 * A–Z 排序，“#”在最后；搜索保留文字包含或拼音以输入开头的名字。
 */
public class PinyinSortSearchTest extends ContactScreens {
	@Test
	public void sortLettersOrderAndSearch() throws Exception {
		// The activity only serves as receiver and Context; nothing is loaded from the backend for
		// this list.
		SpeakerActivity screen = Robolectric.buildActivity(SpeakerActivity.class).setup().get();
		List<Speaker> list = new ArrayList<Speaker>();
		for (String[] name : new String[][] { { "张", "伟" }, { "3M", "工作室" }, { "smith", "john" }, { " ", "空白" },
				{ "欧阳", "娜娜" }, { null, "无名" }, { "Adams", "Ann" }, { "吕", "布" } }) {
			// list.size() supplies 0 to 7 as the first constructor argument, in insertion order.
			list.add(new Speaker(list.size(), name[0], name[1], null, null, null, null));
		}

		// The list returned by sortContact is used from here on, not the input list.
		list = call(screen, "sortContact", new Class<?>[] { Context.class, List.class }, screen, list);
		Collections.sort(list, new PinyinComparator<Speaker>(screen));
		// Digit, blank and null surnames all get "#", which sorts after Z.
		assertEquals("[AAdams, L吕, O欧阳, Ssmith, Z张, #3M, # , #null]", letters(list));

		assertEquals("[O欧阳]", search(screen, list, "ou"));
		// Uppercase "ZHANGW" still matches, so pinyin matching ignores case and runs on from
		// surname into given name.
		assertEquals("[Z张]", search(screen, list, "ZHANGW"));
		assertEquals("[Z张]", search(screen, list, "张"));
		// "娜" matches through the given name, so text matching covers the full name, not just the
		// surname.
		assertEquals("[O欧阳]", search(screen, list, "娜"));
		assertEquals("[Ssmith]", search(screen, list, "sm"));
		assertEquals("[AAdams]", search(screen, list, "a"));
		// "wei" occurs in the first entry's pinyin but not at its start, so prefix matching
		// rejects it.
		assertEquals("[]", search(screen, list, "wei"));
		// "#" matches every entry whose sort letter is "#".
		assertEquals("[#3M, # , #null]", search(screen, list, "#"));
		// An empty input returns the very same list instance rather than a filtered copy.
		assertSame(list, call(screen, "filterData", FILTER, "", screen, list, null));
	}

	/**
	 * Parameter types of filterData: the input text, a context, the list and an adapter, which is
	 * passed as null here.
	 */
	private static final Class<?>[] FILTER = { String.class, Context.class, List.class, Adapter.class };

	private String search(SpeakerActivity screen, List<Speaker> list, String text) throws Exception {
		return letters(call(screen, "filterData", FILTER, text, screen, list, null));
	}

	@SuppressWarnings("unchecked")
	private <T> T call(SpeakerActivity screen, String name, Class<?>[] types, Object... args) throws Exception {
		Method method = BaseActivity.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return (T) method.invoke(screen, args);
	}

	private String letters(List<Speaker> list) {
		List<String> out = new ArrayList<String>();
		for (Speaker speaker : list) {
			out.add(speaker.getSortLetters() + speaker.getLastname());
		}
		return out.toString();
	}
}
