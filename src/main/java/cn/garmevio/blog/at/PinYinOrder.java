package cn.garmevio.blog.at;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 昵称转拼音，供@列表按字母排序。
 * Each Chinese character becomes its first reading in upper-case pinyin without tones, every other
 * character is upper-cased as it is: "张三abc" gives "ZHANGSANABC". A null or empty name gives "#",
 * so the result is never empty.
 */
public class PinYinOrder {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String getPinYin(String src) {
		if (src == null || src.length() == 0) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] pinyin = null;
			if (c >= 0x4e00 && c <= 0x9fa5) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (Exception e) {
					pinyin = null;
				}
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
