package cn.garmevio.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Each effect of the beautify screen changes the pixels of the bitmap it is given, in the way its label says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FilterTest {
	private static final int W = 64, H = 48;

	/** A mid-grey photo with a skin-coloured patch in the middle and a little noise. */
	private static Bitmap photo() {
		int[] px = new int[W * H];
		java.util.Random rand = new java.util.Random(1);
		for (int i = 0; i < px.length; i++) {
			int x = i % W, y = i / W, n = rand.nextInt(9) - 4;
			boolean skin = x > 20 && x < 44 && y > 14 && y < 34;
			px[i] = skin ? Color.rgb(200 + n, 150 + n, 125 + n) : Color.rgb(120 + n, 128 + n, 110 + n);
		}
		return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}

	private static int[] px(Bitmap bm) {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return px;
	}

	private static int lum(int c) {
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
	}

	@Test
	public void everyEffectReturnsTheSameSizedBitmapWithChangedPixels() {
		int[] orig = px(photo());
		for (int k = 0; k < 14; k++) {
			Bitmap bm = photo();
			Bitmap out;
			switch (k) {
				case 0: out = filter.xProIIFilter(bm); break;
				case 1: out = filter.Vivo(bm, null); break;
				case 2: out = filter.magickPurple(bm); break;
				case 3: out = filter.cate(bm); break;
				case 4: out = filter.moreBeaute(bm, 70, 70, 30, 70); break;
				case 5: out = filter.vale(bm); break;
				case 6: out = filter.studio(bm); break;
				case 7: out = filter.LomoFi(bm); break;
				case 8: out = filter.polaroid_g(bm); break;
				case 9: out = filter.nash(bm); break;
				case 10: out = filter.walden(bm); break;
				case 11: out = filter.lomo2(bm, null); break;
				case 12: out = filter.toaster(bm); break;
				default: out = filter.wbFilm(bm); break;
			}
			assertSame("effect " + k, bm, out);
			assertEquals(W, out.getWidth());
			assertEquals(H, out.getHeight());
			int[] p = px(out);
			int changed = 0;
			for (int i = 0; i < p.length; i++) {
				if (p[i] != orig[i]) changed++;
				assertEquals(0xff, Color.alpha(p[i]));
			}
			assertTrue("effect " + k + " changed " + changed, changed > p.length / 2);
		}
	}

	@Test
	public void blackAndWhiteFilmIsGreyAndLomoDarkensTheCorners() {
		for (int c : px(filter.wbFilm(photo()))) {
			assertEquals(Color.red(c), Color.green(c));
			assertEquals(Color.green(c), Color.blue(c));
		}
		int[] p = px(filter.LomoFi(photo()));
		assertTrue(lum(p[0]) + 20 < lum(p[(H / 2) * W + 4]) || lum(p[0]) + 20 < lum(p[4 * W + W / 2]));
	}

	@Test
	public void purpleAndFoodAndGreenShiftTheColours() {
		int grey = 9 * W + 5; // outside the skin patch
		int o = px(photo())[grey];
		int purple = px(filter.magickPurple(photo()))[grey];
		assertTrue(Color.green(purple) < Color.red(purple) && Color.green(purple) < Color.blue(purple));
		int food = px(filter.cate(photo()))[grey];
		assertTrue(Color.red(food) - Color.blue(food) > Color.red(o) - Color.blue(o));
		int green = px(filter.polaroid_g(photo()))[grey];
		assertTrue(Color.green(green) - Color.red(green) > Color.green(o) - Color.red(o));
	}

	@Test
	public void skinSmoothingWhitensAndFlattensNoise() {
		int[] o = px(photo()), p = px(filter.moreBeaute(photo(), 70, 70, 30, 70));
		long sum0 = 0, sum1 = 0, var0 = 0, var1 = 0;
		for (int y = 18; y < 30; y++) {
			for (int x = 24; x < 40; x++) {
				int i = y * W + x;
				sum0 += lum(o[i]);
				sum1 += lum(p[i]);
				var0 += Math.abs(lum(o[i]) - lum(o[i + 1]));
				var1 += Math.abs(lum(p[i]) - lum(p[i + 1]));
			}
		}
		assertTrue("whiter", sum1 > sum0);
		assertTrue("smoother " + var0 + " " + var1, var1 < var0);
	}

	@Test
	public void theMaskIsMultipliedInByItsAlpha() {
		int[] m = new int[4 * 4];
		java.util.Arrays.fill(m, 0xff000000); // opaque black everywhere
		m[5] = m[6] = m[9] = m[10] = 0x00000000; // clear centre
		Bitmap mask = Bitmap.createBitmap(m, 4, 4, Bitmap.Config.ARGB_8888);
		int[] withMask = px(filter.lomo2(photo(), mask));
		int[] noMask = px(filter.lomo2(photo(), null));
		assertTrue(lum(withMask[0]) < 10);
		assertNotEquals(withMask[0], noMask[0]);
		int centre = (H / 2) * W + W / 2;
		assertTrue(lum(withMask[centre]) > 100);
	}

	@Test
	public void compositeOperatorsBlendOneChannel() {
		assertEquals(100, PocoCompositeOperator.blend(PocoCompositeOperator.NoCompositeOp, 50, 100));
		assertEquals(50 * 100 / 255, PocoCompositeOperator.blend(PocoCompositeOperator.MultiplyCompositeOp, 50, 100));
		assertEquals(255, PocoCompositeOperator.blend(PocoCompositeOperator.LinearDodgeCompositeOp, 200, 100));
		assertEquals(100, PocoCompositeOperator.blend(PocoCompositeOperator.DifferenceCompositeOp, 50, 150));
		assertEquals(50, PocoCompositeOperator.blend(PocoCompositeOperator.DarkenCompositeOp, 50, 150));
		assertTrue(PocoCompositeOperator.blend(PocoCompositeOperator.ScreenCompositeOp, 100, 100) > 100);
	}
}
