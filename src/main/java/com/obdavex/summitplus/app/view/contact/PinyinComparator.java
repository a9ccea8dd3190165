/*
 * Orders contact-list items by a sort letter read from four model types, for use with a sort. An
 * item of any other type, or one whose letter is null or blank, counts as "#", which sorts after
 * every other letter. Other letters compare with String.compareTo, and equal letters return 0.
 */
package com.obdavex.summitplus.app.view.contact;

import android.content.Context;

import com.obdavex.summitplus.app.model.Document;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.model.UserInfo;

import java.util.Comparator;

/**
 * 按排序首字母排列联系人：A到Z，“#”排在最后；首字母相同的保持原顺序
 */
public class PinyinComparator<T> implements Comparator<T> {

	public PinyinComparator(Context context) {
	}

	@Override
	public int compare(T o1, T o2) {
		String letter1 = getSortLetters(o1);
		String letter2 = getSortLetters(o2);
		// Equality is checked first, so two "#" items compare as 0 rather than each claiming to be
		// larger.
		if (letter1.equals(letter2)) {
			return 0;
		} else if (letter1.equals("#")) {
			return 1;
		} else if (letter2.equals("#")) {
			return -1;
		}
		// Compares by char values, e.g. "B" against "C" gives -1.
		return letter1.compareTo(letter2);
	}

	/**
	 * 取出各类列表项的排序首字母，没有的按“#”处理
	 */
	private String getSortLetters(T o) {
		String letter = null;
		if (o instanceof Speaker) {
			letter = ((Speaker) o).getSortLetters();
		} else if (o instanceof Sponsor) {
			letter = ((Sponsor) o).getSortLetters();
		} else if (o instanceof UserInfo) {
			letter = ((UserInfo) o).getSortLetters();
		} else if (o instanceof Document) {
			letter = ((Document) o).getSortLetters();
		}
		// Only the blank check trims; a non-blank letter is returned as it is, with any
		// surrounding spaces kept.
		if (letter == null || letter.trim().equals("")) {
			letter = "#";
		}
		return letter;
	}
}
