/*
 * Per-channel blend formulas keyed by int mode codes. blend picks the formula for op, computes it
 * in integer arithmetic on 0..255 inputs, and clamps the result once at the end. VividLight reuses
 * the burn and dodge branches by calling blend again.
 */
package cn.garmevio.image;

/**
 * 图层混合模式(Photoshop 的混合模式)。camera.Utils 用这些编号与素材里的拼音名互转,
 * filter 用 blend 把蒙版叠到照片上。编号各不相同。
 */
public class PocoCompositeOperator {
	public static int NoCompositeOp = 0;
	public static int OverlayCompositeOp = 1;
	public static int ScreenCompositeOp = 2;
	public static int ColorDodgeCompositeOp = 3;
	public static int ColorBurnCompositeOp = 4;
	public static int DarkenCompositeOp = 5;
	public static int HardLightCompositeOp = 6;
	public static int LightenCompositeOp = 7;
	public static int MultiplyCompositeOp = 8;
	public static int SoftLightCompositeOp = 9;
	public static int LinearDodgeCompositeOp = 10;
	public static int DifferenceCompositeOp = 11;
	public static int ExclusionCompositeOp = 12;
	public static int LinearLightCompositeOp = 13;
	public static int VividLightCompositeOp = 14;

	/**
	 * 混合一个通道:b 是底图,t 是上层,都是 0..255,结果也是 0..255。未知的编号按 NoCompositeOp(取上层)。
	 */
	public static int blend(int op, int b, int t) {
		int v;
		if (op == OverlayCompositeOp) {
			v = b < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
		} else if (op == ScreenCompositeOp) {
			v = 255 - (255 - b) * (255 - t) / 255;
		} else if (op == ColorDodgeCompositeOp) {
			// The t >= 255 guard keeps the division from hitting zero. For example, b=60 and t=135
			// give 60*255/120 = 127. Results above 255 are clamped at the return.
			v = t >= 255 ? 255 : b * 255 / (255 - t);
		} else if (op == ColorBurnCompositeOp) {
			// The t <= 0 guard avoids division by zero. For example, b=200 and t=100 give 255 -
			// 55*255/100 = 255 - 140 = 115. Negative results are clamped to 0.
			v = t <= 0 ? 0 : 255 - (255 - b) * 255 / t;
		} else if (op == DarkenCompositeOp) {
			v = Math.min(b, t);
		} else if (op == HardLightCompositeOp) {
			v = t < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
		} else if (op == LightenCompositeOp) {
			v = Math.max(b, t);
		} else if (op == MultiplyCompositeOp) {
			v = b * t / 255;
		} else if (op == SoftLightCompositeOp) {
			v = ((255 - 2 * t) * b / 255 * b + 2 * t * b) / 255;
		} else if (op == LinearDodgeCompositeOp) {
			// The sum can pass 255: 200+100=300 comes out as 255.
			v = b + t;
		} else if (op == DifferenceCompositeOp) {
			v = Math.abs(b - t);
		} else if (op == ExclusionCompositeOp) {
			v = b + t - 2 * b * t / 255;
		} else if (op == LinearLightCompositeOp) {
			v = b + 2 * t - 255;
		} else if (op == VividLightCompositeOp) {
			// t is doubled into the 0..254 range for either branch. For example, t=200 becomes a
			// dodge with 144, and t=50 becomes a burn with 100.
			v = t < 128 ? blend(ColorBurnCompositeOp, b, 2 * t) : blend(ColorDodgeCompositeOp, b, 2 * (t - 128));
		} else {
			v = t;
		}
		// Several branches, such as linear dodge, linear light and the dodge/burn divisions, can
		// fall outside 0..255, so this single clamp bounds every result.
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
