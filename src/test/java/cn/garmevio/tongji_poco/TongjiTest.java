package cn.garmevio.tongji_poco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.HomeUnloginATest;
import cn.garmevio.wblog.SplashActivity;

/** The events the screens write, the start-up report and the upload reach the stats stand-in. */
@RunWith(AppRunner.class)
public class TongjiTest {

	static List<String[]> received(String kind) {
		List<String[]> out = new ArrayList<String[]>();
		synchronized (State.class) {
			for (String[] r : State.received) {
				if ("stats".equals(r[0]) && kind.equals(r[1])) {
					out.add(r);
				}
			}
		}
		return out;
	}

	@Test
	public void startReportsAndTheNextStartUploadsTheEventsOfTheScreens() throws Exception {
		App.server();
		// The counts taken first let the test count only its own records, as the server and its
		// state last for the whole run.
		int starts = received("start").size(), uploads = received("upload").size();
		SplashActivity.initstar = false;
		HomeUnloginA home = (HomeUnloginA) App.start();
		App.until(() -> received("start").size() == starts + 1);
		String[] report = received("start").get(starts);
		assertEquals("your_client_id", report[2]);
		assertEquals("android", report[3]);
		assertEquals("1", report[4]);

		// 热图 / 人像 on the plaza
		HomeUnloginATest.choose(home, 0, 1);
		File events = new File(RuntimeEnvironment.getApplication().getFilesDir(), "events_tongji.txt");
		String written = new String(Files.readAllBytes(events.toPath()), "UTF-8");
		assertTrue(written, written.contains("event_id=102219&event_time="));
		assertTrue(written, written.contains("event_id=102218&event_time="));

		SplashActivity.initstar = false;
		App.start();
		// Waits for both the upload and the deleted file.
		App.until(() -> received("upload").size() == uploads + 1 && !events.exists());
		String[] upload = received("upload").get(uploads);
		assertTrue(upload[2], upload[2].matches("events-id-\\d+\\.txt"));
		assertEquals(written, upload[3]);
		// The second start report counts 2 where the first counted 1.
		assertEquals("2", received("start").get(starts + 1)[4]);
	}
}
