/*
 * Builds GIFs with the JDK's ImageIO GIF writer from random palettes and index arrays, decodes
 * them with GifDecoder on its own thread, and checks its callbacks, status, frame count, size,
 * every pixel, delays and frame links. palette() and frame() make the indexed images, write()
 * turns them into GIF bytes with a position, delay, disposal and interlace setting for each frame,
 * and Recorder collects the decoder's parseOk calls. The expected colours come from the same
 * colour models that wrote the images.
 */
package cn.garmevio.stgif.stogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Decodes GIFs written by the JDK's own GIF encoder (LZW with full code tables, interlaced frames,
 * sub-rectangles with a transparent colour) and compares every pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class GifDecoderTest {

	/**
	 * Fills 256 random RGB entries. A negative transparent gives a model without a transparent
	 * index; otherwise that index becomes transparent.
	 */
	private static IndexColorModel palette(Random rand, int transparent) {
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		rand.nextBytes(r);
		rand.nextBytes(g);
		rand.nextBytes(b);
		return transparent < 0 ? new IndexColorModel(8, 256, r, g, b) : new IndexColorModel(8, 256, r, g, b, transparent);
	}

	/**
	 * Sets indexes row by row: entry i goes to x = i % w, y = i / w, so indexes needs at least w*h
	 * entries.
	 */
	private static BufferedImage frame(int w, int h, IndexColorModel cm, Random rand, int[] indexes) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
		for (int i = 0; i < w * h; i++) {
			im.getRaster().setSample(i % w, i / w, 0, indexes[i]);
		}
		return im;
	}

	/** Writes the frames; each entry of {x, y, delay(1/100 s), disposal, interlace} sets one frame. */
	private static byte[] write(int w, int h, List<BufferedImage> frames, int[][] opts) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(out);
		// Opening a sequence lets writeToSequence append one frame at a time; endWriteSequence
		// writes the end of the file.
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frames.size(); i++) {
			BufferedImage im = frames.get(i);
			int[] o = opts[i];
			ImageWriteParam param = writer.getDefaultWriteParam();
			// With the GIF writer, MODE_DEFAULT writes the frame interlaced and MODE_DISABLED
			// writes it row by row.
			param.setProgressiveMode(o[4] == 1 ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
			// Position, delay, disposal and transparency exist only as nodes of the native
			// format's tree, so the default metadata is fetched as that tree, edited, and set
			// back.
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(im), param);
			String fmt = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(fmt);
			IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			desc.setAttribute("imageLeftPosition", "" + o[0]);
			desc.setAttribute("imageTopPosition", "" + o[1]);
			IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			gce.setAttribute("delayTime", "" + o[2]);
			// o[3] picks the disposal by index: 1 is doNotDispose, which every frame of the test
			// uses.
			gce.setAttribute("disposalMethod", new String[] { "none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious" }[o[3]]);
			IndexColorModel cm = (IndexColorModel) im.getColorModel();
			gce.setAttribute("transparentColorFlag", cm.getTransparentPixel() >= 0 ? "TRUE" : "FALSE");
			// Without a transparent index getTransparentPixel gives -1; Math.max writes 0 then,
			// and the flag above stays FALSE.
			gce.setAttribute("transparentColorIndex", "" + Math.max(0, cm.getTransparentPixel()));
			// The edited tree reaches meta only through setFromTree.
			meta.setFromTree(fmt, root);
			writer.writeToSequence(new IIOImage(im, null, meta), param);
		}
		writer.endWriteSequence();
		// Closing flushes the cached stream into bytes before they are read.
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * parseOk is synchronized because the decoder calls it from its own thread while the test
	 * thread reads the fields after join.
	 */
	private static class Recorder implements GifAction {
		final List<Integer> calls = new ArrayList<Integer>();
		boolean ok = true;

		public synchronized void parseOk(boolean parseStatus, int frameIndex) {
			// Once any call reports false, ok stays false.
			ok &= parseStatus;
			calls.add(frameIndex);
		}
	}

	private static int[] pixels(Bitmap bm) {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return px;
	}

	@Test
	public void decodesEveryPixelOfNoisyInterlacedAndOverlaidFrames() throws Exception {
		Random rand = new Random(7);
		int w = 97, h = 61;
		IndexColorModel cm = palette(rand, -1);
		// Frame 1: random noise over 256 colours fills the 4096-entry LZW table several times.
		int[] idx1 = new int[w * h];
		for (int i = 0; i < idx1.length; i++) {
			idx1[i] = rand.nextInt(256);
		}
		// Frame 2: interlaced, smooth bands (long LZW strings).
		int[] idx2 = new int[w * h];
		for (int i = 0; i < idx2.length; i++) {
			// Each row adds 3 and every 10 columns add 1, masked to 0..255; for example row 2,
			// column 25 gives 6 + 2 = 8.
			idx2[i] = (i / w * 3 + i % w / 10) & 0xff;
		}
		// Frame 3: a 20x10 patch at (5,7) with a transparent index 0, drawn over frame 2.
		IndexColorModel cm3 = palette(rand, 0);
		int[] idx3 = new int[20 * 10];
		for (int i = 0; i < idx3.length; i++) {
			// Every third pixel takes the transparent index 0; the rest take 1..255.
			idx3[i] = i % 3 == 0 ? 0 : 1 + rand.nextInt(255);
		}
		List<BufferedImage> frames = new ArrayList<BufferedImage>();
		frames.add(frame(w, h, cm, rand, idx1));
		frames.add(frame(w, h, cm, rand, idx2));
		frames.add(frame(20, 10, cm3, rand, idx3));
		// Frame 1 at (0,0) waits 12 hundredths, frame 2 waits 0 and is interlaced, and frame 3
		// sits at (5,7) and waits 30; all keep the previous frame underneath.
		byte[] gif = write(w, h, frames, new int[][] { { 0, 0, 12, 1, 0 }, { 0, 0, 0, 1, 1 }, { 5, 7, 30, 1, 0 } });

		Recorder rec = new Recorder();
		GifDecoder decoder = new GifDecoder(gif, rec);
		decoder.start();
		// Waits at most 20 s for the decoder thread to end.
		decoder.join(20000);
		assertTrue(rec.ok);
		// One call per decoded frame, numbered from 1, then -1 when the file ends.
		assertEquals("[1, 2, 3, -1]", rec.calls.toString());
		assertEquals(GifDecoder.STATUS_FINISH, decoder.getStatus());
		assertEquals(3, decoder.getFrameCount());
		assertEquals(w, decoder.width);
		assertEquals(h, decoder.height);

		int[] f1 = pixels(decoder.getFrame(0).image);
		int[] f2 = pixels(decoder.getFrame(1).image);
		int[] f3 = pixels(decoder.getFrame(2).image);
		for (int i = 0; i < w * h; i++) {
			assertEquals("frame 1 pixel " + i, cm.getRGB(idx1[i]), f1[i]);
			assertEquals("frame 2 pixel " + i, cm.getRGB(idx2[i]), f2[i]);
			int x = i % w, y = i / w;
			int expect = cm.getRGB(idx2[i]);
			// Inside the patch, index 0 lets frame 2 show through: at (5,7), idx3[0] is 0 because
			// 0 % 3 == 0, so frame 2's colour is expected there.
			if (x >= 5 && x < 25 && y >= 7 && y < 17) {
				int k = idx3[(y - 7) * 20 + (x - 5)];
				if (k != 0) {
					expect = cm3.getRGB(k);
				}
			}
			assertEquals("frame 3 pixel " + i, expect, f3[i]);
		}
		// Delays in ms; a delay of 0 plays at 100 ms.
		assertEquals(120, decoder.getFrame(0).delay);
		// Frame 2 was written with a delay of 0.
		assertEquals(100, decoder.getFrame(1).delay);
		assertEquals(300, decoder.getFrame(2).delay);
		// The frames form a chain through nextFrame, and an index past the last gives null.
		assertTrue(decoder.getFrame(0).nextFrame == decoder.getFrame(1));
		assertNull(decoder.getFrame(3));

	}
}
