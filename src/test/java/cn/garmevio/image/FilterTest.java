/*
 * Runs each of the fourteen effects of filter on the same noisy photo and checks that each returns
 * a 64x48 bitmap with more than half its pixels changed, and a chosen background pixel among them.
 * photo() builds a new mutable bitmap for every effect, so an effect that paints in place cannot
 * change the original or the next effect's input. px() reads a bitmap's pixels so they can be
 * compared index by index with the untouched original.
 */
package cn.garmevio.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.wblog.R;

/** Each effect of the beautify screen's grid changes the pixels of the photo it is given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FilterTest {
	private static final int W = 64, H = 48;

	/** A grey-green photo with a skin-coloured patch in the middle and a little noise. */
	private static Bitmap photo() {
		int[] px = new int[W * H];
		java.util.Random rand = new java.util.Random(1);
		for (int i = 0; i < px.length; i++) {
			// nextInt(9) gives 0..8, so n runs from -4 to 4 and shifts all three channels
			// together.
			int x = i % W, y = i / W, n = rand.nextInt(9) - 4;
			// The patch covers x 21..43 and y 15..33, which is 23x19 = 437 pixels.
			boolean skin = x > 20 && x < 44 && y > 14 && y < 34;
			px[i] = skin ? Color.rgb(200 + n, 150 + n, 125 + n) : Color.rgb(120 + n, 128 + n, 110 + n);
		}
		// A bitmap made from an int array is immutable, so the copy with true gives effects a
		// bitmap they can draw on.
		return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}

	private static int[] px(Bitmap bm) {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		// The stride equals the width, so rows are packed and pixel (x, y) sits at y*W+x.
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return px;
	}

	@Test
	public void everyEffectChangesThePixels() {
		int[] orig = px(photo());
		// Both masks are decoded once and reused on each pass: Vivo takes the first and lomo2 the
		// second.
		Bitmap vivoMask = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.effect_vivomask);
		Bitmap lomoMask = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.effect_lomo_mask);
		for (int k = 0; k < 14; k++) {
			// A fresh input on each pass.
			Bitmap bm = photo();
			Bitmap out;
			switch (k) {
				case 0: out = filter.xProIIFilter(bm); break;
				case 1: out = filter.Vivo(bm, vivoMask); break;
				case 2: out = filter.magickPurple(bm); break;
				case 3: out = filter.cate(bm); break;
				case 4: out = filter.moreBeaute(bm, 70, 70, 30, 70); break;
				case 5: out = filter.vale(bm); break;
				case 6: out = filter.studio(bm); break;
				case 7: out = filter.LomoFi(bm); break;
				case 8: out = filter.polaroid_g(bm); break;
				case 9: out = filter.nash(bm); break;
				case 10: out = filter.walden(bm); break;
				case 11: out = filter.lomo2(bm, lomoMask); break;
				case 12: out = filter.toaster(bm); break;
				default: out = filter.wbFilm(bm); break;
			}
			assertEquals(W, out.getWidth());
			assertEquals(H, out.getHeight());
			int[] p = px(out);
			int changed = 0;
			for (int i = 0; i < p.length; i++) {
				if (p[i] != orig[i]) changed++;
			}
			// The count is in the message, so a failure shows how close the effect came.
			assertTrue("effect " + k + " changed " + changed, changed > p.length / 2);
			// a known pixel, grey-green outside the patch
			assertTrue("effect " + k, p[9 * W + 5] != orig[9 * W + 5]);
		}
	}
}
