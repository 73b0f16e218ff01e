/*
 * Runs the app from its launcher and reports what the screen shows. start() logs in when the login
 * property is given, starts the app, and then polls settle until no loading view shows, every
 * shown picture has a bitmap and at least one row exists. It then prints the activity, the title,
 * the on-screen texts, the grid or list rows and State's sizes, and draws the decor view into
 * target/start.png. The helpers each walk the view tree recursively from the decor view.
 */
package cn.garmevio.wblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.plaza.bean.HotImageData;

/**
 * The start command (README):  mvn -o -B test -Dtest=StartApp   (add -Dlogin=10001 to start logged in)
 * Starts the stand-in server, launches the manifest's launcher activity (SplashActivity), lets the
 * app route to its home and load, then prints what the screen shows (title, visible texts, the grid
 * or list rows) and writes the screen to target/start.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Native graphics mode is used so that decor.draw paints real pixels into the saved PNG.
		App.warmUpNativeGraphics();
		// The empty default means the run starts logged out and skips App.login.
		String login = System.getProperty("login", "");
		if (!login.isEmpty()) {
			App.login(login);
		}
		Activity home = App.start();
		View decor = home.getWindow().getDecorView();
		settle(decor);

		System.out.println();
		System.out.println("==== " + home.getClass().getSimpleName() + (login.isEmpty() ? " (not logged in)" : " (logged in as " + login + ")"));
		// Only the logged-out home has the grouptitle view; for the logged-in home a fixed label
		// is printed.
		System.out.println("title: " + (home instanceof HomeUnloginA ? text(home, R.id.grouptitle) : "首页"));
		List<String> texts = new ArrayList<String>();
		for (String t : App.texts(home)) {
			texts.add(t);
		}
		// removeAll drops every text equal to any off-screen text, so a visible view with the same
		// words as the pull header is dropped too.
		texts.removeAll(hidden(decor));
		System.out.println("texts: " + texts);
		for (String row : rows(decor)) {
			System.out.println("  " + row);
		}
		System.out.println("stand-in: " + State.users.size() + " users, " + State.posts.size() + " posts, "
				+ State.received.size() + " stats received");

		// The bitmap takes the decor's laid-out size, so a decor view with zero width or height
		// would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File out = new File("target/start.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
		System.out.println();
	}

	/** Lets the app's threads load until no loading view shows and every shown picture has arrived (10 s at most). */
	private static void settle(View decor) throws InterruptedException {
		// The deadline is 10 seconds in nanoseconds, measured on the monotonic nanoTime clock.
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end) {
			// Work that background threads posted to the main looper only runs on idle, so the
			// looper is drained before every check.
			shadowOf(Looper.getMainLooper()).idle();
			// A non-empty row list is required, so an empty screen waits out the full 10 seconds
			// and then returns without failing.
			if (!shows(decor, R.id.hot_load_view) && !shows(decor, R.id.blog_list_loading) && waitingImages(decor) == 0
					&& !rows(decor).isEmpty()) {
				return;
			}
			// The sleep gives the network and image threads time to post their results before the
			// next pass.
			Thread.sleep(50);
		}
	}

	private static boolean shows(View decor, int id) {
		View v = decor.findViewById(id);
		return v != null && v.isShown();
	}

	/** Shown grid cells and list pictures still without their bitmap. */
	private static int waitingImages(View v) {
		// A hidden subtree counts as nothing waiting, so pictures that are off screen do not hold
		// up settle.
		if (!v.isShown()) {
			return 0;
		}
		if (v instanceof ImageView && (v.getId() == R.id.hot_image_itemImage || v.getId() == R.id.blog_list_image)) {
			// Any drawable other than a BitmapDrawable, placeholder or null, counts as one picture
			// still loading.
			return ((ImageView) v).getDrawable() instanceof BitmapDrawable ? 0 : 1;
		}
		int n = 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += waitingImages(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	/** The plaza grid three pictures a row, or the followed-posts list a post a row. */
	private static List<String> rows(View decor) {
		List<String> rows = new ArrayList<String>();
		GridView grid = (GridView) decor.findViewById(R.id.gridView1);
		if (grid != null && grid.getAdapter() != null) {
			ListAdapter a = grid.getAdapter();
			// The grid is printed three cells a row; for example, 16 items give rows 1 to 6, with
			// one cell in the last row.
			for (int i = 0; i < a.getCount(); i += 3) {
				StringBuilder sb = new StringBuilder("grid row " + (i / 3 + 1) + ":");
				for (int j = i; j < i + 3 && j < a.getCount(); j++) {
					HotImageData d = (HotImageData) a.getItem(j);
					// Post and user are looked up in State by id. A missing user prints the raw
					// user id, and a missing post leaves out the category and likes.
					State.Post p = State.post(d.getId());
					State.User u = State.user(d.getUserId());
					sb.append("  [post ").append(d.getId()).append(" by ").append(u == null ? d.getUserId() : u.nick);
					if (p != null) {
						sb.append(", cat ").append(p.category).append(", ").append(p.votes.size()).append(" likes");
					}
					sb.append("]");
				}
				rows.add(sb.toString());
			}
			// Once a grid with an adapter is found, the list is not looked at.
			return rows;
		}
		ListView list = findList(decor);
		if (list != null && list.getAdapter() != null) {
			ListAdapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// Adapter items that are not Blog objects, such as headers or footers, are
				// skipped.
				if (a.getItem(i) instanceof Blog) {
					Blog b = (Blog) a.getItem(i);
					rows.add("post " + b.getId() + "  " + b.getUserName() + "  " + b.getDate() + "  \"" + b.getContent()
							+ "\"  likes " + b.getVoteCnt() + ", comments " + b.getReplyNum()
							+ (b.getImageUrl().isEmpty() ? "" : ", photo"));
				}
			}
		}
		return rows;
	}

	private static ListView findList(View v) {
		// The failed-send list and the drawer's expandable list are passed over. The first other
		// ListView in depth-first order is returned.
		if (v instanceof ListView && v.getId() != R.id.senderror_list && v.getId() != R.id.expandableListView1) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Texts of views that are VISIBLE but lie outside the screen (the pull-to-refresh header). */
	private static List<String> hidden(View v) {
		List<String> out = new ArrayList<String>();
		// getGlobalVisibleRect is false when no part of the view lies on screen, which is how the
		// pull-to-refresh header is told apart.
		if (v instanceof android.widget.TextView && !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			out.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(hidden(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing view or one that is not a TextView gives an empty string.
		return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : "";
	}
}
