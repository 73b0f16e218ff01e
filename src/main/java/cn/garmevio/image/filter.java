/*
 * Photo effects built from shared per-pixel helpers. Each effect reads the Bitmap into an ARGB int
 * array with pixels, then changes that array in place with tone curves, colour matrices, contrast,
 * vignettes or masks, and writes it back with done. Curves are 256-entry lookup tables built by
 * curve. Every helper rebuilds pixels through argb, so each pixel's alpha is kept. moreBeaute
 * blends toward a box-blurred copy only where a pixel is close to its surroundings, and wbFilm
 * adds grain from a seeded Random.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * 美化滤镜(ImageRotateActivity 的效果表)。每个效果读出 Bitmap 的像素, 改完写回同一个 Bitmap 并返回它
 * (调用方传入可改的 ARGB_8888 副本)。共用的像素工具:色调曲线 curve/tone/contrast、颜色矩阵 matrix/saturation、
 * 暗角 vignette、蒙版叠加 mask/multiplyMask、方框模糊 boxBlur。
 */
public class filter {

	/** 胶片:X-Pro II 式交叉冲印, 红绿加强对比, 蓝色暗部抬起亮部压低, 加暗角 */
	public static Bitmap xProIIFilter(Bitmap bm) {
		int[] px = pixels(bm);
		// Each argument is a per-channel lookup table. For example, the blue curve(0,45,255,205)
		// maps 0 to 45, 255 to 205, and 128 to 45 + 160*128/255 = 125.
		tone(px, curve(0, 0, 64, 40, 192, 222, 255, 255), curve(0, 0, 64, 48, 192, 212, 255, 255), curve(0, 45, 255, 205));
		matrix(px, saturation(1.1f));
		vignette(px, bm.getWidth(), bm.getHeight(), 0.45f, 0xff000000);
		return done(bm, px);
	}

	/** 华丽重彩:高饱和高对比, 再正片叠底蒙版 effect_vivomask(蒙版没有时用暗角) */
	public static Bitmap Vivo(Bitmap bm, Bitmap maskBm) {
		int[] px = pixels(bm);
		matrix(px, saturation(1.45f));
		contrast(px, 22);
		multiplyMask(px, bm, maskBm, 0.4f);
		return done(bm, px);
	}

	/** 魔幻紫色:红蓝互相渗入、绿色减弱, 略加对比 */
	public static Bitmap magickPurple(Bitmap bm) {
		int[] px = pixels(bm);
		// Row one gives red = 1.05r + 0.05g + 0.15b + 8, so white reaches 326 and clamps to 255.
		// The green row sums to 0.95, which turns white's green into 242.
		matrix(px, new float[] { 1.05f, 0.05f, 0.15f, 8, 0.05f, 0.8f, 0.1f, 0, 0.15f, 0.05f, 1.05f, 20 });
		contrast(px, 12);
		return done(bm, px);
	}

	/** 美食特效:暖色高饱和, 略加对比 */
	public static Bitmap cate(Bitmap bm) {
		int[] px = pixels(bm);
		matrix(px, saturation(1.35f));
		tone(px, curve(0, 0, 128, 146, 255, 255), curve(0, 0, 128, 132, 255, 255), curve(0, 0, 128, 112, 255, 240));
		contrast(px, 10);
		return done(bm, px);
	}

	/**
	 * 美白嫩肤。smooth:磨皮强度 0..100;white:美白强度 0..100;threshold:磨皮保留边缘的色差阈值,
	 * 与模糊值相差超过它的像素(轮廓、五官)不磨;alpha:效果叠回原图的不透明度 0..100。
	 */
	public static Bitmap moreBeaute(Bitmap bm, int smooth, int white, int threshold, int alpha) {
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = pixels(bm);
		// The blur radius scales with the shorter side: a 1000x800 image gives 800/160 = 5, an
		// 11-pixel box. Images shorter than 320 pixels still get radius 1.
		int[] blur = boxBlur(px, w, h, Math.max(1, Math.min(w, h) / 160));
		// The midtone lift is half of white: white=60 maps 128 to 158, while the 0 and 255
		// endpoints stay fixed.
		int[] lut = curve(0, 0, 128, 128 + white / 2, 255, 255);
		// A threshold of at least 1 keeps the division by threshold in the next lines from hitting
		// zero.
		threshold = Math.max(1, threshold);
		for (int i = 0; i < px.length; i++) {
			int c = px[i], bl = blur[i];
			// 与周围平均色相差越小(平滑的皮肤)越多取模糊值
			int d = Math.max(Math.abs(r(c) - r(bl)), Math.max(Math.abs(g(c) - g(bl)), Math.abs(b(c) - b(bl))));
			// k is the percentage of the blurred value to take. For example, with threshold 20,
			// d=5 and smooth 80, k = 80*15/20 = 60.
			int k = d >= threshold ? 0 : smooth * (threshold - d) / threshold;
			// With smooth in 0..100, k stays in 0..100. So each lookup index lies between the
			// pixel's channel value and the blurred one, and stays within the table.
			int soft = argb(c, lut[r(c) + (r(bl) - r(c)) * k / 100], lut[g(c) + (g(bl) - g(c)) * k / 100], lut[b(c) + (b(bl) - b(c)) * k / 100]);
			// An alpha of 0 returns the untouched pixel, because mix returns c when a <= 0.
			px[i] = mix(c, soft, alpha / 100f);
		}
		return done(bm, px);
	}

	/** 夏日风:Valencia 式暖色褪色, 暗部抬起, 饱和度略降 */
	public static Bitmap vale(Bitmap bm) {
		int[] px = pixels(bm);
		tone(px, curve(0, 30, 128, 150, 255, 255), curve(0, 25, 128, 135, 255, 245), curve(0, 35, 128, 115, 255, 220));
		matrix(px, saturation(0.9f));
		return done(bm, px);
	}

	/** 日系风:提亮、低对比、偏青蓝, 饱和度降低 */
	public static Bitmap studio(Bitmap bm) {
		int[] px = pixels(bm);
		tone(px, curve(0, 20, 128, 150, 255, 250), curve(0, 25, 128, 158, 255, 255), curve(0, 40, 128, 165, 255, 255));
		matrix(px, saturation(0.8f));
		return done(bm, px);
	}

	/** 经典 lomo:高饱和强对比, 重暗角 */
	public static Bitmap LomoFi(Bitmap bm) {
		int[] px = pixels(bm);
		matrix(px, saturation(1.3f));
		contrast(px, 30);
		vignette(px, bm.getWidth(), bm.getHeight(), 0.75f, 0xff000000);
		return done(bm, px);
	}

	/** 小资绿:宝丽来式褪色, 偏绿, 淡暗角 */
	public static Bitmap polaroid_g(Bitmap bm) {
		int[] px = pixels(bm);
		tone(px, curve(0, 20, 128, 120, 255, 235), curve(0, 30, 128, 145, 255, 250), curve(0, 35, 128, 118, 255, 220));
		matrix(px, saturation(0.85f));
		vignette(px, bm.getWidth(), bm.getHeight(), 0.2f, 0xff000000);
		return done(bm, px);
	}

	/** 乡村:Nashville 式, 暗部偏粉紫、亮部偏暖黄, 低对比 */
	public static Bitmap nash(Bitmap bm) {
		int[] px = pixels(bm);
		tone(px, curve(0, 45, 128, 150, 255, 250), curve(0, 20, 128, 128, 255, 240), curve(0, 60, 128, 120, 255, 200));
		matrix(px, saturation(0.9f));
		return done(bm, px);
	}

	/** 反转片:饱和、高对比, 暗部偏蓝、亮部偏黄 */
	public static Bitmap walden(Bitmap bm) {
		int[] px = pixels(bm);
		matrix(px, saturation(1.2f));
		tone(px, curve(0, 0, 64, 55, 192, 215, 255, 255), curve(0, 0, 64, 58, 192, 212, 255, 255), curve(0, 30, 64, 70, 192, 190, 255, 230));
		return done(bm, px);
	}

	/** 文艺:淡色褪色, 再正片叠底蒙版 effect_lomo_mask(蒙版没有时用暗角) */
	public static Bitmap lomo2(Bitmap bm, Bitmap maskBm) {
		int[] px = pixels(bm);
		matrix(px, saturation(0.75f));
		tone(px, curve(0, 25, 128, 135, 255, 240), curve(0, 20, 128, 130, 255, 240), curve(0, 30, 128, 125, 255, 225));
		multiplyMask(px, bm, maskBm, 0.5f);
		return done(bm, px);
	}

	/** 古典黄:Toaster 式焦橙暖调, 边缘压成深棕 */
	public static Bitmap toaster(Bitmap bm) {
		int[] px = pixels(bm);
		tone(px, curve(0, 40, 128, 170, 255, 255), curve(0, 10, 128, 125, 255, 230), curve(0, 0, 128, 90, 255, 180));
		contrast(px, 10);
		vignette(px, bm.getWidth(), bm.getHeight(), 0.6f, 0xff3c1e00);
		return done(bm, px);
	}

	/** 黑白纪实:黑白胶片, 去色加对比, 加颗粒和淡暗角 */
	public static Bitmap wbFilm(Bitmap bm) {
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = pixels(bm);
		matrix(px, saturation(0));
		contrast(px, 28);
		// 颗粒:固定种子, 同一张图每次结果一样
		Random rand = new Random(w * 31 + h);
		for (int i = 0; i < px.length; i++) {
			// After saturation(0) every matrix row is the same and contrast uses one curve for all
			// channels, so red alone is the grey level. nextInt(25) - 12 adds noise in -12..12.
			int v = clamp(r(px[i]) + rand.nextInt(25) - 12);
			px[i] = argb(px[i], v, v, v);
		}
		vignette(px, w, h, 0.35f, 0xff000000);
		return done(bm, px);
	}

	// ---------------- 共用的像素工具 ----------------

	private static int[] pixels(Bitmap bm) {
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	/** 写回像素;传入的不可改时写到它的可改副本 */
	private static Bitmap done(Bitmap bm, int[] px) {
		// An immutable input yields a new copy that receives the pixels, so callers must use the
		// returned Bitmap, not the one they passed in.
		if (!bm.isMutable()) {
			bm = bm.copy(Bitmap.Config.ARGB_8888, true);
		}
		bm.setPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return bm;
	}

	/** 曲线:控制点 x0,y0,x1,y1,...(x 从 0 递增到 255)连成折线, 得到 256 项查找表 */
	static int[] curve(int... p) {
		int[] lut = new int[256];
		for (int i = 0, k = 0; i < 256; i++) {
			// Moves to the next segment while i is past the current segment's end x, but never
			// beyond the last segment. For example, with curve(0,0,128,146,255,255), i=129
			// switches to the 128..255 segment.
			while (k + 3 < p.length - 2 && i > p[k + 2]) {
				k += 2;
			}
			int x0 = p[k], y0 = p[k + 1], x1 = p[k + 2], y1 = p[k + 3];
			// Equal x on both ends returns y1 instead of dividing by zero. For example, in the
			// segment (128,146)-(255,255), i=200 gives 146 + 109*72/127 = 207.
			lut[i] = clamp(x1 == x0 ? y1 : y0 + (y1 - y0) * (i - x0) / (x1 - x0));
		}
		return lut;
	}

	/** 以 128 为中心的 S 形对比曲线, a 越大对比越强 */
	static int[] sCurve(int a) {
		// For example, sCurve(22) maps 64 to 42 and 192 to 214, darkening shadows and brightening
		// highlights around a fixed 128.
		return curve(0, 0, 64, 64 - a, 192, 192 + a, 255, 255);
	}

	/** 三个通道同用一条 S 形对比曲线 sCurve(a) */
	static void contrast(int[] px, int a) {
		int[] s = sCurve(a);
		tone(px, s, s, s);
	}

	/** 三个通道分别查表, 传 null 的通道不变 */
	static void tone(int[] px, int[] rl, int[] gl, int[] bl) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = argb(c, rl == null ? r(c) : rl[r(c)], gl == null ? g(c) : gl[g(c)], bl == null ? b(c) : bl[b(c)]);
		}
	}

	/** 颜色矩阵(3 行 x 4 列):每行是 r、g、b 的系数加偏移 */
	static void matrix(int[] px, float[] m) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i], cr = r(c), cg = g(c), cb = b(c);
			// The float cast truncates before clamping, so 242.9 becomes 242.
			px[i] = argb(c, clamp((int) (m[0] * cr + m[1] * cg + m[2] * cb + m[3])),
					clamp((int) (m[4] * cr + m[5] * cg + m[6] * cb + m[7])),
					clamp((int) (m[8] * cr + m[9] * cg + m[10] * cb + m[11])));
		}
	}

	/** 饱和度矩阵:s 为 1 不变, 0 为灰度, 大于 1 更鲜艳 */
	static float[] saturation(float s) {
		// Each row sums to 1, so grey pixels stay grey. For example, s=1.45 gives the red row
		// 1.315, -0.264, -0.051.
		float lr = 0.299f * (1 - s), lg = 0.587f * (1 - s), lb = 0.114f * (1 - s);
		return new float[] { lr + s, lg, lb, 0, lr, lg + s, lb, 0, lr, lg, lb + s, 0 };
	}

	/** 暗角:离中心越远越向 color 靠, 四角处的比例是 strength */
	static void vignette(int[] px, int w, int h, float strength, int color) {
		// d is the squared distance from the centre divided by the squared centre-to-corner
		// distance, so it runs from 0 to 1. For example, in a 200x100 image the left-edge midpoint
		// has d = 10000/12500 = 0.8, and a strength of 0.45 moves it 36% toward color.
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				int i = y * w + x;
				px[i] = mix(px[i], color, strength * d);
			}
		}
	}

	/**
	 * 蒙版:拉伸到照片大小, 每个通道按 op(PocoCompositeOperator)混合, 蒙版的 alpha 作不透明度。
	 * 没有蒙版(图片没载入)时什么都不做, 返回 false。
	 */
	static boolean mask(int[] px, int w, int h, Bitmap maskBm, int op) {
		if (maskBm == null || maskBm.isRecycled()) {
			return false;
		}
		// A scaled copy is made only when the sizes differ, and it is recycled right after its
		// pixels are read. The caller's mask Bitmap is left as it was.
		Bitmap m = maskBm.getWidth() == w && maskBm.getHeight() == h ? maskBm : Bitmap.createScaledBitmap(maskBm, w, h, true);
		int[] mp = new int[w * h];
		m.getPixels(mp, 0, w, 0, 0, w, h);
		if (m != maskBm) {
			m.recycle();
		}
		for (int i = 0; i < px.length; i++) {
			int c = px[i], t = mp[i];
			int blended = argb(c, PocoCompositeOperator.blend(op, r(c), r(t)), PocoCompositeOperator.blend(op, g(c), g(t)), PocoCompositeOperator.blend(op, b(c), b(t)));
			// Mask alpha is the opacity: alpha 0 leaves the pixel as it was, and alpha 255 takes
			// the full blend.
			px[i] = mix(c, blended, (t >>> 24) / 255f);
		}
		return true;
	}

	/** 正片叠底蒙版 maskBm;没有蒙版时改用强度 strength 的黑色暗角 */
	static void multiplyMask(int[] px, Bitmap bm, Bitmap maskBm, float strength) {
		// A false return means no usable mask, so the black vignette stands in for it.
		if (!mask(px, bm.getWidth(), bm.getHeight(), maskBm, PocoCompositeOperator.MultiplyCompositeOp)) {
			vignette(px, bm.getWidth(), bm.getHeight(), strength, 0xff000000);
		}
	}

	/** 方框模糊, 先横后竖, 半径 r;返回新数组 */
	static int[] boxBlur(int[] px, int w, int h, int r) {
		int[] tmp = new int[px.length], out = new int[px.length];
		// The first pass blurs h rows of w pixels, with step 1 and rows w apart. The second pass
		// blurs w columns of h pixels, with step w and columns 1 apart.
		blurPass(px, tmp, h, w, 1, w, r);
		blurPass(tmp, out, w, h, w, 1, r);
		return out;
	}

	/** 一遍一维模糊:lines 条线, 每条 n 个像素, 线内步长 step, 线与线相隔 lineStep */
	private static void blurPass(int[] src, int[] dst, int lines, int n, int step, int lineStep, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep, sr = 0, sg = 0, sb = 0;
			// Indices outside the line are clamped to its edge pixel. For example, with r=2 the
			// first window reads positions 0,0,0,1,2.
			for (int k = -r; k <= r; k++) {
				int c = src[base + Math.max(0, Math.min(n - 1, k)) * step];
				sr += r(c);
				sg += g(c);
				sb += b(c);
			}
			for (int i = 0; i < n; i++) {
				int p = base + i * step;
				dst[p] = argb(src[p], sr / div, sg / div, sb / div);
				// After writing pixel i, the running sums drop the window's leftmost pixel and add
				// the one past its right end, both clamped to the line. This turns them into the
				// sums for pixel i+1 without re-adding the whole window.
				int out = src[base + Math.max(0, i - r) * step], in = src[base + Math.min(n - 1, i + r + 1) * step];
				sr += r(in) - r(out);
				sg += g(in) - g(out);
				sb += b(in) - b(out);
			}
		}
	}

	/** 从 c 向 t 按比例 a(0..1)过渡, 保留 c 的 alpha */
	private static int mix(int c, int t, float a) {
		if (a <= 0) {
			return c;
		}
		// Factors above 1 are capped, so a vignette strength beyond 1 still stops at color.
		if (a > 1) {
			a = 1;
		}
		return argb(c, (int) (r(c) + (r(t) - r(c)) * a), (int) (g(c) + (g(t) - g(c)) * a), (int) (b(c) + (b(t) - b(c)) * a));
	}

	private static int argb(int alphaFrom, int r, int g, int b) {
		// r, g and b must already be 0..255, because they are shifted in without masking.
		return (alphaFrom & 0xff000000) | (r << 16) | (g << 8) | b;
	}

	private static int r(int c) {
		return (c >> 16) & 0xff;
	}

	private static int g(int c) {
		return (c >> 8) & 0xff;
	}

	private static int b(int c) {
		return c & 0xff;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
