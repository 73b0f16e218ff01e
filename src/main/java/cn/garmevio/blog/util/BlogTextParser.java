package cn.garmevio.blog.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 微博内容（HTML片段）解析，交给 jsoup。
 * Output is not pretty-printed, so doc.html() keeps the text as it came (no added line breaks or
 * indentation before the first character).
 */
public class BlogTextParser {

	public static Document parse(String html) {
		Document doc = Jsoup.parse(html == null ? "" : html);
		doc.outputSettings().prettyPrint(false);
		return doc;
	}
}
