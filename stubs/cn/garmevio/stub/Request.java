package cn.garmevio.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: its query and form fields (url-encoded or multipart) and uploaded files. */
public class Request {
	public final String host;
	public final String method;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final byte[] body;

	Request(String host, String method, String path, String query, String contentType, byte[] body) throws UnsupportedEncodingException {
		this.host = host == null ? "" : host.replaceAll(":\\d+$", "");
		this.method = method;
		this.path = path;
		this.body = body;
		parseForm(query);
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
		}
	}

	private void parseForm(String s) throws UnsupportedEncodingException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(k, v);
		}
	}

	private void parseMultipart(String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // the CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			if (attr(head, "filename") != null) {
				files.put(name, data);
				params.put(name + ".filename", attr(head, "filename"));
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The parameter, or "" when absent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int getInt(String key, int dflt) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
