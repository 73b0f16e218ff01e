/*
 * Robolectric tests of the place picker Get_place, in two ways of opening it. In the first, a GPS
 * fix is put on the shadow LocationManager, the composer's location tap starts the picker, the
 * nearby list and search are checked, and the chosen place is handed back to the composer as an
 * activity result. In the second, the static XW_lat and XW_log are set by hand and the picker is
 * opened in food and check-in modes, where choosing a place posts at once; Steps.mark and
 * Steps.newPost find that post. setUp blanks the static coordinates and the GpsLocationUtil
 * singleton so each test starts without an earlier fix.
 */
package cn.garmevio.wblog.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.blog.SendBlogA;
import cn.garmevio.wblog.blog.Steps;

/** Places near the device's fix, from the maps stand-in: one for the post, or a check-in or meal post at once. */
@RunWith(AppRunner.class)
public class GetPlaceTest {
	/** What a test adds to the shared State goes again after it. */
	@Rule
	public final StateKept kept = new StateKept();
	private final Context ctx = Steps.ctx();

	@Before
	public void setUp() throws Exception {
		SendBlogA.clearStatic();
		SplashActivity.XW_lat = "";
		SplashActivity.XW_log = "";
		// the singleton keeps the LocationManager of an earlier test's application
		ReflectionHelpers.setStaticField(GpsLocationUtil.class, "instance", null);
	}

	/**
	 * Reads every adapter row through getView, not only the rows on screen.
	 */
	private static List<String> names(Get_place g) {
		ListView l = (ListView) g.findViewById(R.id.place_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.placename)).getText().toString());
		}
		return out;
	}

	/**
	 * The progress bar going away marks the end of the nearby-places load.
	 */
	private static Get_place open(Intent intent) {
		Get_place g = (Get_place) App.launch(intent);
		App.until(() -> g.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return g;
	}

	@Test
	public void placeFromTheDeviceGoesIntoThePost() {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current time, and GPS is enabled so the provider is available.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		SendBlogA compose = Robolectric.buildActivity(SendBlogA.class, new Intent(ctx, SendBlogA.class)).setup().get();
		compose.findViewById(R.id.sendblog_location).performClick();
		// This same Intent is launched and later passed to receiveResult, so the result matches
		// the composer's request.
		Intent intent = shadowOf(compose).getNextStartedActivity();
		Get_place g = open(intent);
		assertEquals(List.of("正佳广场", "陶陶居", "天河公园", "天河城", "点都德"), names(g));
		// The picker stored the fix's latitude, which setUp had blanked.
		assertEquals("23.13", SplashActivity.XW_lat);

		// an empty search asks for words and leaves no spinner up
		g.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, g.findViewById(R.id.progressbar).getVisibility());
		((EditText) g.findViewById(R.id.search_edit)).setText("天河");
		g.findViewById(R.id.search_button).performClick();
		// Search runs asynchronously, so this waits for the filtered list.
		App.until(() -> names(g).size() == 2);
		assertEquals(List.of("天河公园", "天河城"), names(g));
		((ListView) g.findViewById(R.id.place_list)).performItemClick(null, 0, 0);
		assertTrue(g.isFinishing());
		// The result is delivered by hand, since the composer and the picker were started
		// separately.
		shadowOf(compose).receiveResult(intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertEquals("天河公园", App.text(compose, R.id.sendblog_location));
	}

	/** The send panel's check-in and meal buttons (IndexUtil) with the last fix. */
	@Test
	public void checkInAndMealPostAtOnce() {
		String me = App.newUser("小何").id;
		App.login(me);
		SplashActivity.XW_lat = "23.13";
		SplashActivity.XW_log = "113.32";
		// Marks State before the posts, so newPost only finds posts made after it.
		int[] mark = Steps.mark();
		// Food mode changes the title, hides the search row and lists only two places.
		Get_place food = open(new Intent(ctx, Get_place.class).putExtra("Showtype", "food"));
		assertEquals("选择吃饭地点", App.text(food, R.id.title));
		assertEquals(View.GONE, food.findViewById(R.id.topinputlay).getVisibility());
		assertEquals(List.of("陶陶居", "点都德"), names(food));
		((ListView) food.findViewById(R.id.place_list)).performItemClick(null, 1, 1);
		App.next();
		State.Post meal = Steps.newPost(mark, "#吃饭#我正在#点都德#吃");
		assertEquals("点都德", meal.locationName);
		// The post carries the chosen place's latitude, 23.133, not the device's 23.13.
		assertEquals("23.133", meal.lat);

		// An empty Showtype is check-in mode; position 2 is the third place in the list.
		Get_place check = open(new Intent(ctx, Get_place.class).putExtra("Showtype", ""));
		((ListView) check.findViewById(R.id.place_list)).performItemClick(null, 2, 2);
		App.next();
		assertEquals(me, Steps.newPost(mark, "#签到#我正在#天河公园#").userId);
	}
}
