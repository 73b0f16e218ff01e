package cn.garmevio.stgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.stub.Images;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.HomeUnloginATest;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.activity.FinalActivity;

/**
 * A post's GIF button (in the logged-in home's list and on the plaza's photo detail) opens GifActivity,
 * which plays the GIF that the server serves, frame by frame.
 */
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

	/** The GIF screen shows the seed GIF's four colours in order, then the first again. */
	private static void plays(Activity gif) throws Exception {
		ImageView image = (ImageView) screen(gif).getChildAt(0);
		List<String> shown = new ArrayList<String>();
		waitFor(() -> {
			BitmapDrawable d = (BitmapDrawable) image.getDrawable();
			String c = d == null ? null : Integer.toHexString(d.getBitmap().getPixel(60, 45));
			if (c != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(c))) {
				shown.add(c);
			}
			return shown.size() == 5;
		});
		assertEquals("[ffd9534f, fff0ad4e, ff5cb85c, ff428bca, ffd9534f]", shown.toString());
	}

	/** The plaza grid's cell of the photo whose post has this GIF. */
	private static int cell(HomeUnloginA plaza, String gifUrl) {
		for (int i = 0; i < plaza.mHotImageAdapter.mHotImageDatas.size(); i++) {
			if (gifUrl.equals(State.post(plaza.mHotImageAdapter.mHotImageDatas.get(i).getId()).gifUrl)) {
				return i;
			}
		}
		return -1;
	}

	private static ViewGroup screen(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Before
	public void nativeGraphicsOnTheMainThread() throws Exception {
		App.warmUpNativeGraphics();
	}

	@Test
	public void playsAPostsGifFrameByFrame() throws Exception {
		App.login("10001");
		Activity home = App.start();
		App.until(() -> gifRow(home.getWindow().getDecorView()) != null);
		View gifRow = gifRow(home.getWindow().getDecorView());
		View gifButton = gifRow.findViewById(R.id.blog_list_gif_on_button);
		assertEquals(View.VISIBLE, gifButton.getVisibility());
		String url = ((Blog) ((ListView) gifRow.getParent()).getItemAtPosition(((ListView) gifRow.getParent()).getPositionForView(gifRow))).getGifUrl();
		gifButton.performClick();
		plays(App.next());

		// the same post's detail from the plaza's 新图 grid: its GIF button
		home.findViewById(R.id.index_rbtn_sub).performClick();
		HomeUnloginA plaza = App.next();
		HomeUnloginATest.choose(plaza, 1, 0);
		App.until(() -> plaza.mHotImageAdapter != null && cell(plaza, url) >= 0 && !plaza.findViewById(R.id.hot_load_view).isShown());
		GridView grid = plaza.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getChildAt(cell(plaza, url)), cell(plaza, url), 0);
		FinalActivity detail = App.next();
		App.until(() -> detail.findViewById(R.id.blog_list_gif_on_button).isShown());
		detail.findViewById(R.id.blog_list_gif_on_button).performClick();
		plays(App.next());

		Button missing = new Button(home);
		BlogUtil.setGif(home, missing, Images.BASE + "none.gif");
		missing.performClick();
		TextView tip = (TextView) screen(App.next()).getChildAt(2);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("动态图加载失败", tip.getText().toString());
	}
}
