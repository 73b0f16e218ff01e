package cn.garmevio.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Stand-in for the animated GIFs that posts link to (their gif-url): made by code with javax.imageio,
 * one solid colour a frame, looping, and served by {@link Images} like the photos.
 */
public class GifImages {

	/** A w x h GIF with one frame per colour ("#RRGGBB"), delay in 1/100 s, stored under name.gif; gives its URL. */
	public static String make(String name, int w, int h, int delay, String... colours) {
		System.setProperty("java.awt.headless", "true");
		try {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < colours.length; i++) {
				BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				int rgb = java.awt.Color.decode(colours[i]).getRGB();
				for (int p = 0; p < w * h; p++) {
					im.setRGB(p % w, p / w, rgb);
				}
				ImageWriteParam param = writer.getDefaultWriteParam();
				IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(im), param);
				String fmt = meta.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(fmt);
				((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", String.valueOf(delay));
				if (i == 0) {
					// NETSCAPE2.0 block: loop for ever
					IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
					IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
					app.setAttribute("applicationID", "NETSCAPE");
					app.setAttribute("authenticationCode", "2.0");
					app.setUserObject(new byte[] { 1, 0, 0 });
					apps.appendChild(app);
					root.appendChild(apps);
				}
				meta.setFromTree(fmt, root);
				writer.writeToSequence(new IIOImage(im, null, meta), param);
			}
			writer.endWriteSequence();
			out.close();
			return Images.put(name + ".gif", bytes.toByteArray());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
