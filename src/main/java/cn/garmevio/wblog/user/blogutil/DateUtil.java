package cn.garmevio.wblog.user.blogutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.garmevio.blog.util.BlogUtil;

/**
 * Dates of the server, written "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** A server date as the lists show it (today: time only). */
	public static String getDate(String date) throws ParseException {
		new SimpleDateFormat(PATTERN).parse(date);
		return BlogUtil.formatTime(date);
	}

	public static String getCurrentDate(long millis) {
		return new SimpleDateFormat(PATTERN).format(new Date(millis));
	}

	/** Milliseconds of a server date; 0 when it does not parse. */
	public static long parseTimeToLong(String date) {
		try {
			return new SimpleDateFormat(PATTERN).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
