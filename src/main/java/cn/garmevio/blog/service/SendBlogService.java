package cn.garmevio.blog.service;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.ResponseResult;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 发微博到POCO（本站），可带一张图片。
 * POST multipart/form-data to UrlMatchUtil.matchUrl("mypoco/mtmpfile/MobileAPI/TinyBlog/send_blog.php")
 * with the text fields
 *   uid            the poster's POCO id
 *   content        the text (UTF-8)
 *   topic_id       topic id, "" when none
 *   btype          blog type, 0 = ordinary post
 *   lat, lng       place coordinates, "" when none
 *   location_name  place name, "" when none
 * and, with a photo, the file part "image" (filename="<name>.jpg", Content-Type image/jpeg).
 * Reply XML, as login_md5.php's:
 *   <root><result>0000</result><message>ok</message><blog-id>123</blog-id></root>
 * result 0000 = posted: sendBlog returns the blog-id; any other result gives null.
 */
public class SendBlogService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/send_blog.php";

	public static String sendBlog(String content, String pocoId, String topicId, File image, int blogType,
			String lat, String lng, String locationName) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("uid", pocoId);
		fields.put("content", content);
		fields.put("topic_id", topicId);
		fields.put("btype", String.valueOf(blogType));
		fields.put("lat", lat);
		fields.put("lng", lng);
		fields.put("location_name", locationName);
		String reply = post(UrlMatchUtil.matchUrl(PATH), fields, "image", image);
		// result 为 0000 时返回 blog-id，否则 null
		return ResponseResult.parseField(new ByteArrayInputStream(reply.getBytes("UTF-8")), "blog-id");
	}

	/**
	 * POST of text fields (null values sent as ""), as multipart/form-data with one file part when
	 * file is not null, else as application/x-www-form-urlencoded. Returns the body as UTF-8; any
	 * status other than 200 throws HttpException.
	 */
	public static String post(String url, Map<String, String> fields, String fileField, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		try {
			if (file == null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : fields.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.write(sb.toString().getBytes("UTF-8"));
				out.close();
			} else {
				String boundary = UUID.randomUUID().toString();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				for (Map.Entry<String, String> e : fields.entrySet()) {
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
							+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				HttpManager.copy(new FileInputStream(file), out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new HttpException(code, url);
			}
			return new String(HttpManager.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 服务器返回非200 */
	public static class HttpException extends IOException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public HttpException(int code, String url) {
			super("HTTP " + code + " from " + url);
			this.code = code;
		}
	}
}
