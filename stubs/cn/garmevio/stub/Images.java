package cn.garmevio.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Image bytes of the stand-in: seed pictures made by code (one solid colour each) and the photos and
 * avatars that the app uploads, served at http://img-m.imagehost.example/img/<name>.
 */
public class Images {
	public static final String BASE = "http://img-m.imagehost.example/img/";
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();

	static void register() {
		StubServer.prefix("/img/", req -> {
			byte[] b = images.get(req.path.substring(5));
			return b == null ? Reply.status(404, "no image") : new Reply(200, contentType(b), b);
		});
	}

	private static String contentType(byte[] b) {
		return b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? "image/gif" : "image/jpeg";
	}

	/** Stores bytes under a new name and gives their URL. */
	public static String put(String name, byte[] bytes) {
		images.put(name, bytes);
		return BASE + name;
	}

	/** A w x h JPEG of one colour ("#RRGGBB"), stored under name.jpg; gives its URL. */
	public static String solid(String name, String colour, int w, int h) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(colour).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", bos);
			return put(name + ".jpg", bos.toByteArray());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
