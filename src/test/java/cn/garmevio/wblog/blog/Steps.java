package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.R;

/** The taps that several posting tests share: log in, bind a platform through its screen, read a dialog. */
public class Steps {

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** As LoginActivity does. */
	public static void login(String pocoId) {
		ctx().getSharedPreferences("POCOer", 0).edit().putString("POCOID", pocoId).commit();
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

	/** Types the account and password into an authorisation screen and taps 授权. */
	public static void fill(Activity auth, String name, String password) {
		List<View> views = new ArrayList<View>();
		collect(auth.findViewById(R.id.share_oauth_layout), views);
		((EditText) views.get(0)).setText(name);
		((EditText) views.get(1)).setText(password);
		views.get(2).performClick();
	}

	private static void collect(View v, List<View> out) {
		if (v instanceof EditText || v instanceof Button) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Binds Sina (type 4), Renren (3) or QZone (2) with a seed account, as the compose screen's tap does. */
	public static void bind(int type, String account) {
		ctx().startActivity(new Intent(ctx(), OAuth2Auth.class).putExtra("type", type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		authorise(account, "123456");
	}

	public static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** How many posts and outside posts the server has now: newer ones are this test's. */
	public static int[] mark() {
		synchronized (State.class) {
			return new int[] { State.posts.size(), State.received.size() };
		}
	}

	/** The first post after the mark whose text starts with prefix, once the server has it. */
	public static State.Post newPost(int[] mark, String prefix) {
		State.Post[] found = new State.Post[1];
		App.until(() -> {
			synchronized (State.class) {
				for (int i = mark[0]; i < State.posts.size() && found[0] == null; i++) {
					if (State.posts.get(i).content.startsWith(prefix)) {
						found[0] = State.posts.get(i);
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The platforms that got this text after the mark ("sina", "qq", ...), with what they got. */
	public static List<String[]> shared(int[] mark, String text) {
		List<String[]> out = new ArrayList<String[]>();
		synchronized (State.class) {
			for (int i = mark[1]; i < State.received.size(); i++) {
				String[] r = State.received.get(i);
				if (r[0].startsWith("share:") && r[2].equals(text)) {
					out.add(new String[] { r[0].substring(6), r[1], r[2], r[3], r[4], r[5] });
				}
			}
		}
		return out;
	}

	/** Waits until the platform has got the text after the mark. */
	public static String[] sharedTo(int[] mark, String platform, String text) {
		String[][] found = new String[1][];
		App.until(() -> {
			for (String[] r : shared(mark, text)) {
				if (r[0].equals(platform)) {
					found[0] = r;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static void assertDialog(String message) {
		assertEquals(message, dialogMessage());
	}
}
