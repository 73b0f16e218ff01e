package cn.garmevio.blog.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GET of an absolute URL; the caller closes the returned body. Any status other than 200 throws.
 * Also reading a body (or a file) to its end: readAll, copy.
 */
public class HttpManager {

	public static InputStream executeGet(String url) throws Exception {
		return UrlConnectionUtil.get(url);
	}

	/** Reads in to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		return bos.toByteArray();
	}

	/** Writes what is left of in to out and closes in (out stays open). */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
