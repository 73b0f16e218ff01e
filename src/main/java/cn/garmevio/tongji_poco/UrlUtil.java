package cn.garmevio.tongji_poco;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the query strings of the statistics records: k=v pairs joined with '&', values
 * URL-encoded in UTF-8. A parameter whose value is null is left out.
 */
public class UrlUtil {

	/**
	 * The URL with the parameters appended, e.g.
	 * http://stats.example/mtmpfile/phone_tj.php?os=android&tj_ver=2.0
	 */
	public static String assembly(String url, HashMap<String, String> params) {
		String query = assemblyFirst(params);
		if (query.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	/**
	 * The query alone, without a leading '?': os=android&tj_ver=2.0
	 */
	public static String assemblyFirst(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() == null || e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
