package cn.garmevio.wblog.plaza.util;

/**
 * Conversions based on densities stored in Constant.
 */
public class CommonUtil {

	/**
	 * 根据屏幕的分辨率转换像素
	 * @param dp 
	 * 根据dp计算
	 * @return
	 * 根据屏幕的分辨率转换像素的结果
	 */
	public static int dip2Px(int dp) {
		// DENSITY must be set first, because its default 0 makes every result 0. With DENSITY 1.5,
		// dp 10 gives 15.
		int px = Math.round(Constant.DENSITY * dp);
		return px;
	}
}
