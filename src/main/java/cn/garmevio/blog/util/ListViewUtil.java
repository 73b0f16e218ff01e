/*
 * Strips a ListView's cache hint, dividers and fading edge for flat item rendering.
 */
package cn.garmevio.blog.util;

import android.widget.ListView;

public class ListViewUtil {

	public final static void init(ListView lv) {
		lv.setCacheColorHint(0x00000000);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setFadingEdgeLength(0);
	}
}
