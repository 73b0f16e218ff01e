package cn.garmevio.stub;

import java.nio.charset.StandardCharsets;

/** A reply: status, content type and bytes. */
public class Reply {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply xml(Xml xml) {
		return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The XML reply of a result code and its message: <root><result>code</result><message>message</message></root>. */
	public static Reply result(String code, String message) {
		return xml(new Xml("root").leaf("result", code).leaf("message", message));
	}

	public static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply status(int status, String message) {
		return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}
}
