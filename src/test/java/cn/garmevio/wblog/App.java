package cn.garmevio.wblog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.stub.StubServer;

/**
 * How the tests and the start command run the app: the stand-in server, the activities that the app
 * starts (Robolectric starts none by itself), and waiting for the app's threads.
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

	/** Runs the main looper and lets the app's threads work until cond holds (10 s at most). */
	public static void until(BooleanSupplier cond) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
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
}
