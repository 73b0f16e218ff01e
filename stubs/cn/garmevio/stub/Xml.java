package cn.garmevio.stub;

/** Builds the XML replies that the app's pull parsers read: nested elements, leaves hold text only. */
public class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	private final java.util.ArrayDeque<String> open = new java.util.ArrayDeque<String>();

	public Xml(String root) {
		open(root);
	}

	public Xml open(String name) {
		sb.append('<').append(name).append('>');
		open.push(name);
		return this;
	}

	public Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	/** A leaf element; null is written empty. */
	public Xml leaf(String name, Object value) {
		sb.append('<').append(name).append('>').append(escape(value == null ? "" : String.valueOf(value))).append("</").append(name).append('>');
		return this;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(sb);
		for (String name : open) {
			out.append("</").append(name).append('>');
		}
		return out.toString();
	}
}
