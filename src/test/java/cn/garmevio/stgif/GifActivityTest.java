package cn.garmevio.stgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The GIF screen downloads the URL it is given and shows its frames one after another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class GifActivityTest {
	private HttpServer server;
	private String base;

	/** Two 8x8 frames, red then blue, 50 ms each. */
	private static byte[] redBlueGif() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int rgb : new int[] { 0xff0000, 0x0000ff }) {
			BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64; i++) {
				im.setRGB(i % 8, i / 8, rgb);
			}
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(im), param);
			String fmt = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(fmt);
			((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "5");
			meta.setFromTree(fmt, root);
			writer.writeToSequence(new IIOImage(im, null, meta), param);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	@Before
	public void startServer() throws Exception {
		final byte[] gif = redBlueGif();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.gif", ex -> {
			ex.getResponseHeaders().add("Content-Type", "image/gif");
			ex.sendResponseHeaders(200, gif.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(gif);
			}
		});
		server.createContext("/missing.gif", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static ActivityController<GifActivity> start(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("gifPathTranslate", url);
		return Robolectric.buildActivity(GifActivity.class, intent).setup();
	}

	private static int shownColour(ImageView iv) {
		BitmapDrawable d = (BitmapDrawable) iv.getDrawable();
		if (d == null) {
			return 0;
		}
		Bitmap bm = d.getBitmap();
		return bm.getPixel(4, 4);
	}

	/** Runs the main looper until cond holds, letting the download and decoder threads work. */
	private static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void playsTheDownloadedFramesInALoop() throws Exception {
		ActivityController<GifActivity> c = start(base + "/a.gif");
		ImageView iv = findImage(c.get());
		waitFor(() -> shownColour(iv) == 0xffff0000);
		waitFor(() -> shownColour(iv) == 0xff0000ff);
		waitFor(() -> shownColour(iv) == 0xffff0000);
		c.pause().stop().destroy();
	}

	@Test
	public void tellsWhenTheGifCannotBeLoaded() throws Exception {
		ActivityController<GifActivity> c = start(base + "/missing.gif");
		TextView tip = findTip(c.get());
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("动态图加载失败", tip.getText().toString());
	}

	private static ImageView findImage(GifActivity a) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ImageView iv = (ImageView) root.getChildAt(0);
		assertNotNull(iv);
		return iv;
	}

	private static TextView findTip(GifActivity a) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return (TextView) root.getChildAt(2);
	}
}
