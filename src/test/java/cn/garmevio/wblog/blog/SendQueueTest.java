package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.garmevio.blog.adapter.SendErrorAdapter;
import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.bean.Send;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;

/** A platform that refuses a post puts it in the failed-send queue; its row resends or deletes it. */
@RunWith(AppRunner.class)
public class SendQueueTest {
	private final Context ctx = Steps.ctx();

	@Before
	public void setUp() throws Exception {
		App.server();
		SendBlogA.clearStatic();
	}

	private Send[] queue() {
		Db.SendDb db = new Db.SendDb(ctx);
		db.open(false);
		Send[] rows = db.queryAll();
		db.close();
		return rows;
	}

	@Test
	public void refusedPlatformIsQueuedAndResent() {
		Steps.login("10001");
		// a Sina token that the platform no longer honours
		ctx.getSharedPreferences("oauth2_token", 0).edit().putString("token_4", "sina-revoked").putString("uid_4", "1001").commit();
		int[] mark = Steps.mark();
		SendBlogA a = Robolectric.buildActivity(SendBlogA.class, new Intent(ctx, SendBlogA.class)).setup().get();
		((EditText) a.findViewById(R.id.content_text)).setText("排队的帖子");
		a.findViewById(R.id.blog_send).performClick();
		App.next();
		Steps.newPost(mark, "排队的帖子");
		App.until(() -> queue() != null);
		Send[] rows = queue();
		assertEquals(1, rows.length);
		assertTrue(rows[0].isTypeSina());
		assertFalse(rows[0].isTypePoco());
		assertNull(OAuth2Auth.getAccessToken(ctx, 4));

		// the rows of the home's tip
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View tip = new FrameLayout(host);
		List<Send> list = new ArrayList<Send>(Arrays.asList(rows));
		SendErrorAdapter adapter = new SendErrorAdapter(host, list, tip);
		View row = adapter.getView(0, null, null);
		assertEquals("排队的帖子", ((TextView) row.findViewById(R.id.senderror_item_text)).getText().toString());
		assertEquals("新浪分享失败\n", ((TextView) row.findViewById(R.id.senderror_item_type)).getText().toString());
		Steps.bind(4, "lin_sina");
		row.findViewById(R.id.senderror_item_send).performClick();
		assertNull(queue());
		assertEquals(View.GONE, tip.getVisibility());
		App.next();
		assertEquals("1001", Steps.sharedTo(mark, "sina", "排队的帖子")[1]);
		int posts = 0;
		synchronized (State.class) {
			for (int i = mark[0]; i < State.posts.size(); i++) {
				posts += State.posts.get(i).content.equals("排队的帖子") ? 1 : 0;
			}
		}
		assertEquals(1, posts);

		// delete
		Db.SendDb db = new Db.SendDb(ctx);
		db.open(true);
		db.insert(rows[0]);
		db.close();
		list.add(queue()[0]);
		tip.setVisibility(View.VISIBLE);
		adapter.getView(0, null, null).findViewById(R.id.senderror_item_delete).performClick();
		assertNull(queue());
		assertEquals(View.GONE, tip.getVisibility());
	}
}
