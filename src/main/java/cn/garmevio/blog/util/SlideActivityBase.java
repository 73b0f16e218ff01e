/*
 * Base activity whose onCreate sets the protected width field to 100 for subclasses.
 */
package cn.garmevio.blog.util;

import android.app.Activity;
import android.os.Bundle;

public class SlideActivityBase extends Activity{

    protected int width;//菜单宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = 100;
	}
}
