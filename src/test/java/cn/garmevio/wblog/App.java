package cn.garmevio.wblog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.stub.State;
import cn.garmevio.stub.StubServer;

/**
 * How the tests and the start command run the app: the stand-in server, the activities that the app
 * starts (Robolectric starts none by itself), waiting for the app's threads, and the steps that the
 * areas' tests share (log in, a test user, taps, reading the screen).
 */
public class App {

	public static void server() throws Exception {
		StubServer.start();
	}

	/** Creates and shows the activity that the app started last, from the Intent it started it with. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return (T) launch(intent);
	}

	/** Creates and shows an activity of cls, started with a plain Intent. */
	public static Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app from its launcher activity to the screen it routes to (the plaza or the logged-in home). */
	public static Activity start() throws Exception {
		server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity top = next();
		return top instanceof TopActivity ? next() : top;
	}

	/** Logs in as id (null: logged out), as LoginActivity does: SharedPreferences "POCOer" / "POCOID". */
	public static void login(String id) {
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).edit();
		(id == null ? prefs.remove("POCOID") : prefs.putString("POCOID", id)).commit();
	}

	/** A new account of its own for a test (password 123456), so that what it does stays out of the seed users'. */
	public static State.User newUser(String nick) {
		synchronized (State.class) {
			String n = State.newId();
			return State.addUser(null, "t" + n, nick, "t" + n + "@example.com", "123456", "#795548");
		}
	}

	/**
	 * Runs the main looper and lets the app's threads work until cond holds (10 s at most). cond is
	 * read under the stand-in's lock, as its thread changes the State's lists meanwhile.
	 */
	public static void until(BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (State.class) {
				if (cond.getAsBoolean()) {
					return;
				}
			}
			if (System.nanoTime() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the visible TextViews (buttons too) under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the TextView id under v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first view of type under v (v itself too), depth first. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A finger's tap: down and up on the view. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A finger pulling the list down from its top and letting go, as for a refresh. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 700; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	/** Scrolls the list to its end and lets it come to rest, which asks for the next page. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The plaza once its grid has loaded. */
	public static HomeUnloginA loaded(HomeUnloginA home) {
		until(() -> home.mHotImageAdapter != null && !home.findViewById(R.id.hot_load_view).isShown());
		return home;
	}

	/**
	 * Under @GraphicsMode(NATIVE): native graphics looks its JNI classes up on first use, which aborts
	 * the JVM when that happens on one of the app's threads (they decode and scale the pictures), so
	 * the first decode, scale and draw happen here, on the main thread.
	 */
	public static void warmUpNativeGraphics() throws Exception {
		Bitmap one = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		File f = File.createTempFile("warm", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			one.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Bitmap decoded = BitmapFactory.decodeFile(f.getAbsolutePath());
		try (FileInputStream in = new FileInputStream(f)) {
			BitmapFactory.decodeStream(in).recycle();
		}
		f.delete();
		Matrix m = new Matrix();
		m.postScale(0.5f, 0.5f);
		Bitmap.createBitmap(decoded, 0, 0, 8, 8, m, true);
		Canvas c = new Canvas(one);
		Paint p = new Paint();
		c.drawRoundRect(new RectF(0, 0, 8, 8), 2, 2, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(decoded, 0, 0, p);
	}
}
