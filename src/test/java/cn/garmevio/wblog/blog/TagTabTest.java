package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;

/** The # button: a custom tag, kept for the next time, goes into the text as #tag#. */
@RunWith(AppRunner.class)
public class TagTabTest {
	private final Context ctx = Steps.ctx();

	@Before
	public void setUp() throws Exception {
		App.server();
		SendBlogA.clearStatic();
	}

	/**
	 * The custom tab, inside TagTab as its LocalActivityManager would start it (Robolectric starts no
	 * embedded activity, so the child is given its parent here).
	 */
	private static TagTabCustom custom(TagTab tags) {
		((RadioGroup) tags.findViewById(R.id.radioGroup)).check(R.id.tab_2);
		assertEquals(1, tags.getTabHost().getCurrentTab());
		ActivityController<TagTabCustom> c = Robolectric.buildActivity(TagTabCustom.class, new Intent(tags, TagTabCustom.class));
		shadowOf(c.setup().get()).setParent(tags);
		return c.get();
	}

	@Test
	public void customTagGoesIntoTheText() {
		SendBlogA compose = Robolectric.buildActivity(SendBlogA.class, new Intent(ctx, SendBlogA.class)).setup().get();
		EditText text = (EditText) compose.findViewById(R.id.content_text);
		text.setText("今天");
		compose.findViewById(R.id.sendblog_image_sharp_button).performClick();
		Intent open = shadowOf(compose).getNextStartedActivity();
		TagTab tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		TagTabCustom c = custom(tags);
		EditText add = (EditText) c.findViewById(R.id.tag_add_text);
		add.setText("a#b");
		c.findViewById(R.id.tag_add).performClick();
		Steps.assertDialog("输入文本不能包含'#'！");
		add.setText("");
		c.findViewById(R.id.tag_add).performClick();
		Steps.assertDialog("输入不能为空！");
		add.setText("晨跑");
		c.findViewById(R.id.tag_add).performClick();
		assertTrue(tags.isFinishing());
		shadowOf(compose).receiveResult(open, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals("今天#晨跑#", text.getText().toString());

		// kept, newest first, and picked from the list
		compose.findViewById(R.id.sendblog_image_sharp_button).performClick();
		open = shadowOf(compose).getNextStartedActivity();
		tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		c = custom(tags);
		((EditText) c.findViewById(R.id.tag_add_text)).setText("午餐");
		c.findViewById(R.id.tag_add).performClick();
		tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		ListView list = (ListView) custom(tags).findViewById(R.id.listView);
		assertEquals("#午餐#", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tag_custom_title)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		shadowOf(compose).receiveResult(open, Activity.RESULT_CANCELED, shadowOf(tags).getResultIntent());
		assertEquals("今天#晨跑##晨跑#", text.getText().toString());
	}
}
