package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.R;

/** The taps that several posting tests share: bind a platform through its screen, find what the server got, read a dialog. */
public class Steps {

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Fills in the authorisation screen the app started last (OAuth2Auth or BindQQ) and waits until
	 * it has finished, bound.
	 */
	public static Activity authorise(String name, String password) {
		Activity auth = App.next();
		fill(auth, name, password);
		App.until(auth::isFinishing);
		return auth;
	}

	/** Types the account and password into an authorisation screen's form and taps 授权. */
	public static void fill(Activity auth, String name, String password) {
		ViewGroup form = (ViewGroup) ((ViewGroup) auth.findViewById(R.id.share_oauth_layout)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText(name);
		((EditText) form.getChildAt(2)).setText(password);
		form.getChildAt(3).performClick();
	}

	/** Binds Sina (type 4), Renren (3) or QZone (2) with a seed account, as the compose screen's tap does. */
	public static void bind(int type, String account) {
		ctx().startActivity(new Intent(ctx(), OAuth2Auth.class).putExtra("type", type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		authorise(account, "123456");
	}

	/** How many posts and outside posts the server has now: newer ones are this test's. */
	public static int[] mark() {
		synchronized (State.class) {
			return new int[] { State.posts.size(), State.received.size() };
		}
	}

	private static <T> List<T> after(List<T> list, int from, Predicate<T> cond) {
		List<T> out = new ArrayList<T>();
		synchronized (State.class) {
			for (int i = from; i < list.size(); i++) {
				if (cond.test(list.get(i))) {
					out.add(list.get(i));
				}
			}
		}
		return out;
	}

	/** The first post after the mark whose text starts with prefix, once the server has it. */
	public static State.Post newPost(int[] mark, String prefix) {
		App.until(() -> !after(State.posts, mark[0], p -> p.content.startsWith(prefix)).isEmpty());
		return after(State.posts, mark[0], p -> p.content.startsWith(prefix)).get(0);
	}

	/** What the platforms got with this text after the mark: {"share:sina", uid, text, photo URL, lat, lng}. */
	public static List<String[]> shared(int[] mark, String text) {
		return after(State.received, mark[1], r -> r[0].startsWith("share:") && r[2].equals(text));
	}

	/** Waits until the platform has got the text after the mark. */
	public static String[] sharedTo(int[] mark, String platform, String text) {
		App.until(() -> !after(shared(mark, text), 0, r -> r[0].equals("share:" + platform)).isEmpty());
		return after(shared(mark, text), 0, r -> r[0].equals("share:" + platform)).get(0);
	}

	public static void assertDialog(String message) {
		assertEquals(message, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
