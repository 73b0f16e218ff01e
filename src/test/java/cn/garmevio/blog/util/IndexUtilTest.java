/*
 * Drives the bottom bar of the logged-in home from HomeLoginATest.home. The send button opens a
 * panel whose buttons start SendBlogA or, through the mood ring, SendProcessA with a preset line.
 * Every start, and a tap on the layout beside the panel, must hide the panel again. The sub button
 * switches to HomeUnloginA, showing its edit layout rather than its login layout, and back again.
 */
package cn.garmevio.blog.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.HomeLoginATest;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.SendBlogA;
import cn.garmevio.wblog.blog.SendProcessA;

/** The bottom bar switches between the two homes and opens the send panel, whose buttons start their screens. */
@RunWith(AppRunner.class)
public class IndexUtilTest {

	@Test
	public void sendPanelButtonsStartTheirScreensAndClose() throws Exception {
		HomeLoginA home = HomeLoginATest.home("10001");
		View send = home.findViewById(R.id.index_rbtn_send), inside = home.findViewById(R.id.sendshow_inside);
		View ring = home.findViewById(R.id.sendshow_outside);
		// The panel starts hidden, so the first send click is what shows it.
		assertEquals(View.GONE, inside.getVisibility());

		send.performClick();
		assertTrue(inside.isShown());
		App.tap(home.findViewById(R.id.sendshow_text));
		assertEquals(SendBlogA.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Starting a screen from the panel must hide the panel.
		assertEquals(View.GONE, inside.getVisibility());

		// the mood button swings the ring in and keeps the panel; a mood sends its line
		send.performClick();
		App.tap(home.findViewById(R.id.sendshow_state));
		assertTrue(ring.isShown());
		assertTrue(inside.isShown());
		App.tap(home.findViewById(R.id.sendshow_happy));
		Intent mood = shadowOf(home).getNextStartedActivity();
		assertEquals(SendProcessA.class.getName(), mood.getComponent().getClassName());
		// The happy mood sends the #开心# topic followed by its preset sentence.
		assertEquals("#开心#此时此刻，感觉挺开心！", mood.getStringExtra("text"));
		assertEquals(View.GONE, inside.getVisibility());
		// After a mood is sent, both the panel and the ring are hidden.
		assertEquals(View.GONE, ring.getVisibility());

		// a tap beside the panel closes it
		send.performClick();
		home.findViewById(R.id.layout).performClick();
		assertEquals(View.GONE, inside.getVisibility());
	}

	@Test
	public void subButtonSwitchesBetweenTheHomes() throws Exception {
		HomeLoginA home = HomeLoginATest.home("10001");
		home.findViewById(R.id.index_rbtn_sub).performClick();
		Activity plaza = App.next();
		assertTrue(plaza instanceof HomeUnloginA);
		assertTrue(plaza.findViewById(R.id.editLayout).isShown());
		// Reached from a logged-in home, the plaza shows editLayout and keeps loginLayout hidden.
		assertEquals(View.GONE, plaza.findViewById(R.id.loginLayout).getVisibility());
		plaza.findViewById(R.id.index_rbtn_sub).performClick();
		assertTrue(App.next() instanceof HomeLoginA);
	}
}
