package cn.garmevio.blog.util;

import java.io.InputStream;

/**
 * GET of an absolute URL; the caller closes the returned body. Any status other than 200 throws.
 */
public class HttpManager {

	public static InputStream executeGet(String url) throws Exception {
		return UrlConnectionUtil.get(url);
	}
}
