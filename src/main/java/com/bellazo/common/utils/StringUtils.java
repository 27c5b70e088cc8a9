package com.bellazo.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.regex.Pattern;

public class StringUtils {

	/** An optional "+" then 7 to 15 digits. */
	private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{7,15}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/**
	 * Upper-case hex, two digits per byte.
	 */
	public static String bytes2Hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				sb.append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}

	/**
	 * The initials that a name is searched by, in lower case: the first letter of each Chinese
	 * character's pinyin and of each other word, e.g. "纯煮 green tea" gives "czgt".
	 */
	public static String converterToFirstSpell(String str) {
		if (str == null)
			return null;

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		StringBuilder sb = new StringBuilder();
		boolean inWord = false;
		for (char c : str.toCharArray()) {
			String[] spells = null;
			if (c > 128) {
				try {
					spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					spells = null;
				}
			}
			if (spells != null && spells.length > 0 && spells[0].length() > 0) {
				sb.append(spells[0].charAt(0));
				inWord = false;
			} else if (Character.isLetterOrDigit(c)) {
				if (!inWord)
					sb.append(Character.toLowerCase(c));
				inWord = true;
			} else {
				inWord = false;
			}
		}
		return sb.toString();
	}
}
