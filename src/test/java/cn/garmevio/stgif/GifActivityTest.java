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
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.stub.Images;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;

/** A post's GIF button opens GifActivity, which plays the GIF that the server serves, frame by frame. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifActivityTest {

	/** The GIF screen opened by a post's GIF button (BlogUtil.setGif, as the post lists bind it). */
	private static GifActivity open(String gifUrl) {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		Button gif = new Button(list);
		BlogUtil.setGif(list, gif, gifUrl);
		gif.performClick();
		return App.next();
	}

	/** Runs the main looper on the clock (frame delays) until cond holds. */
	private static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void playsThePostsGifFrameByFrame() throws Exception {
		App.server();
		String url = null;
		for (State.Post p : State.posts) {
			url = p.gifUrl.length() > 0 ? p.gifUrl : url;
		}
		GifActivity a = open(url);
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) root.getChildAt(0);
		List<Integer> shown = new ArrayList<Integer>();
		waitFor(() -> {
			BitmapDrawable d = (BitmapDrawable) image.getDrawable();
			int c = d == null ? 0 : d.getBitmap().getPixel(60, 45);
			if (c != 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != c)) {
				shown.add(c);
			}
			return shown.size() == 5;
		});
		// the seed GIF's four colours in order, then the first again
		assertEquals("[ffd9534f, fff0ad4e, ff5cb85c, ff428bca, ffd9534f]", hex(shown));

		GifActivity missing = open(Images.BASE + "none.gif");
		TextView tip = (TextView) ((ViewGroup) ((ViewGroup) missing.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("动态图加载失败", tip.getText().toString());
	}

	private static String hex(List<Integer> cs) {
		List<String> out = new ArrayList<String>();
		for (int c : cs) {
			out.add(Integer.toHexString(c));
		}
		return out.toString();
	}
}
