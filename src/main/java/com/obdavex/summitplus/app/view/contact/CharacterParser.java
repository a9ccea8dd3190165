/*
 * Lazily created singleton that turns text into pinyin through pinyin4j. The constructor sets the
 * output format once: uppercase, no tone marks, and ü written as V. getSelling converts each
 * character on its own and joins the results.
 */
package com.obdavex.summitplus.app.view.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：汉字转成大写全拼（不带声调，ü写作V），其他字符原样保留。
 * 例如“张三”转成“ZHANGSAN”。
 */
public class CharacterParser {

	private static CharacterParser characterParser = null;

	private HanyuPinyinOutputFormat format = null;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized, so concurrent first calls share one instance and one format object.
	 */
	public static synchronized CharacterParser init() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * 词组转拼音，多音字取第一个读音
	 * @param chs
	 * @return
	 */
	public String getSelling(String chs) {
		// Null input returns null; an empty string returns an empty string.
		if (chs == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				// For a character with several readings the library returns all of them, and only
				// the first is kept below.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The error is only logged; pinyin stays null, so the character is copied
				// unchanged.
				e.printStackTrace();
			}
			// Characters with no pinyin, such as Latin letters, digits and punctuation, come back
			// null and are kept as they are, so "A张" becomes "AZHANG".
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
