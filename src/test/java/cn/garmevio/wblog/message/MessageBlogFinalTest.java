package cn.garmevio.wblog.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.user.UserInfoActivity;

@RunWith(AppRunner.class)
public class MessageBlogFinalTest {

	@Rule
	public StateKept kept = new StateKept();

	/** A like row opens the liked post with its photo; a work link in a mention opens the work (as a works list row does). */
	@Test
	public void aPostAndAWorkFromNoticeRows() throws Exception {
		Msg t = new Msg();
		t.vote(t.b);
		t.comment(t.b, "好看");
		State.Post work;
		String words = "看 @" + t.a.nick + " 拍的 http://example.com/p";
		synchronized (State.class) {
			work = State.addPost(t.b.id, words, t.photo.imageUrl, -1, State.now());
		}
		t.post(t.b, "@" + t.a.nick + " 看我的新作品 <a para=\"" + work.id + "\" type=\"1\" href=\"http://img-m.blogapi.example/w\">作品</a>");
		MessageActivity m = Msg.start();

		Msg.tab(m, R.id.invote_button, R.id.invote_load_view);
		Msg.list(m, R.id.invote_listView).getChildAt(0).findViewById(R.id.vote_item_right).performClick();
		MessageBlogFinal post = App.next();
		App.until(() -> post.data != null);
		List<String> texts = Msg.texts(post);
		assertTrue(texts.toString(), texts.contains(t.a.nick) && texts.contains(t.photo.content) && texts.contains("(1)"));
		ImageView photo = post.findViewById(R.id.blog_list_image);
		App.until(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 160);
		// the loaded post's avatar opens its author's profile, as its name does
		post.findViewById(R.id.blog_item_icon).performClick();
		assertTrue(App.next() instanceof UserInfoActivity);
		assertEquals(t.a.id, UserInfoActivity.UserID);
		assertFalse(post.isFinishing());

		Msg.tab(m, R.id.at_button, R.id.at_load_view);
		TextView content = (TextView) Msg.list(m, R.id.at_listView).getChildAt(0).findViewById(R.id.system_content);
		assertTrue(content.getText().toString().contains("点此查看"));
		Spanned s = (Spanned) content.getText();
		ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class); // @name, then the work
		links[links.length - 1].onClick(content);
		BlogInfoActivity info = App.next();
		App.until(() -> info.blogInfoAdapter != null);
		// the title over the one photo, then the text as its words
		assertTrue(Msg.texts(info).contains(words));
		assertEquals(2, info.blogInfoAdapter.getCount());

		// the same work from b's works list (the Intent ProductionActivity builds)
		BlogInfoActivity fromWorks = (BlogInfoActivity) App.launch(new Intent(m, BlogInfoActivity.class)
				.putExtra("pocoid", t.b.id).putExtra("id", work.id).putExtra(MessageConstant.BLOG_INFO_SIGN, "1"));
		App.until(() -> fromWorks.blogInfoAdapter != null);
		assertTrue(Msg.texts(fromWorks).contains(words));
	}
}
