package cn.garmevio.stgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.stub.Images;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;

/** A post's GIF button opens GifActivity, which plays the GIF that the server serves, frame by frame. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifActivityTest {

	/** Runs the main looper on the clock (frame delays) until cond holds. */
	private static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(cond.getAsBoolean());
	}

	/** The row of the first post with a GIF in a list of posts under v, laid out. */
	private static View gifRow(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				Object item = lv.getAdapter().getItem(i);
				if (item instanceof Blog && ((Blog) item).getGifUrl().length() > 0) {
					lv.setSelection(i);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					return lv.getChildAt(i - lv.getFirstVisiblePosition());
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View row = gifRow(((ViewGroup) v).getChildAt(i));
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	private static ViewGroup screen(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void playsAPostsGifFrameByFrame() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", Context.MODE_PRIVATE).edit().putString("POCOID", "10001").commit();
		Activity home = App.start();
		App.until(() -> gifRow(home.getWindow().getDecorView()) != null);
		View gifButton = gifRow(home.getWindow().getDecorView()).findViewById(R.id.blog_list_gif_on_button);
		assertEquals(View.VISIBLE, gifButton.getVisibility());
		gifButton.performClick();
		ImageView image = (ImageView) screen(App.next()).getChildAt(0);
		List<String> shown = new ArrayList<String>();
		waitFor(() -> {
			BitmapDrawable d = (BitmapDrawable) image.getDrawable();
			String c = d == null ? null : Integer.toHexString(d.getBitmap().getPixel(60, 45));
			if (c != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(c))) {
				shown.add(c);
			}
			return shown.size() == 5;
		});
		// the seed GIF's four colours in order, then the first again
		assertEquals("[ffd9534f, fff0ad4e, ff5cb85c, ff428bca, ffd9534f]", shown.toString());

		Button missing = new Button(home);
		BlogUtil.setGif(home, missing, Images.BASE + "none.gif");
		missing.performClick();
		TextView tip = (TextView) screen(App.next()).getChildAt(2);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("动态图加载失败", tip.getText().toString());
	}
}
