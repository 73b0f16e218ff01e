/*
 * Robolectric tests of the share settings screen, logging in through Sina or QQ, and images sent
 * in from other apps. Each test starts real activities, taps their views, fills the authorisation
 * forms through Steps, and waits with App.until for work done off the main thread. Results are
 * checked in the screen's labels, in the tokens QUtil reads, and in State, the stub server's data.
 * The StateKept rule removes what each test adds to State.
 */
package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.blog.util.QUtil;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.TopActivity;
import cn.garmevio.wblog.user.LoginActivity;

/** Share settings (bind and unbind each platform), an image shared from another app, and logging in with Sina or QQ. */
@RunWith(AppRunner.class)
public class ShareSetTest {
	/** What a test adds to the shared State goes again after it. */
	@Rule
	public final StateKept kept = new StateKept();
	private final Context ctx = Steps.ctx();

	@Test
	public void bindAndUnbindEachPlatform() {
		ActivityController<ShareSet> c = Robolectric.buildActivity(ShareSet.class, new Intent(ctx, ShareSet.class)).setup();
		ShareSet s = c.get();
		assertEquals("未绑定", App.text(s, R.id.share_set_sina_tips));
		s.findViewById(R.id.share_set_sina_layout).performClick();
		// Sina opens an authorisation form; authorise fills the screen started last and returns
		// once it is finishing.
		Steps.authorise("lin_sina", "123456");
		s.findViewById(R.id.share_set_qq_layout).performClick();
		// QQ binds through BindQQ, not OAuth2Auth, so the class of the finished screen is checked.
		assertEquals(BindQQ.class, Steps.authorise("linqq", "123456").getClass());
		s.findViewById(R.id.share_set_renren_layout).performClick();
		// The Renren screen is only opened, never filled, so Renren must still read 未绑定 below.
		Activity renren = App.next();
		assertEquals(3, renren.getIntent().getIntExtra("type", 0));
		// The labels are read after a full stop and restart of the screen, so the bindings made on
		// the other screens show on resume.
		c.pause().stop().restart().start().resume();
		assertEquals("已绑定", App.text(s, R.id.share_set_sina_tips));
		assertEquals("已绑定", App.text(s, R.id.share_set_qq_tips));
		assertEquals("未绑定", App.text(s, R.id.share_set_renren_tips));
		assertNotNull(QUtil.getQQToken(s)[1]);

		s.findViewById(R.id.share_set_qq_layout).performClick();
		Steps.assertDialog("确定取消分享到腾讯微博");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Unbinding runs off the main thread, so the test waits for the first token field to clear
		// before reading the label.
		App.until(() -> QUtil.getQQToken(s)[0] == null);
		assertEquals("未绑定", App.text(s, R.id.share_set_qq_tips));
	}

	/** Logging in with Sina or QQ from LoginActivity (a POCO account per platform account); a wrong password. */
	@Test
	public void loginWithSinaOrQQ() {
		// Each row holds {button, account name, expected nick}. The third row signs in to Sina as
		// 1001 and must land on the same POCO account as lin_sina.
		Object[][] ways = { { R.id.login_by_sina_button_layout, "lin_sina", "林在新浪" }, { R.id.login_by_qq_button_layout, "linqq", "小林Q" },
				{ R.id.login_by_sina_button_layout, "1001", "林在新浪" } };
		List<String> ids = new ArrayList<String>();
		for (Object[] way : ways) {
			// Clearing POCOer logs the previous round out, so each round makes or finds its POCO
			// user afresh.
			ctx.getSharedPreferences("POCOer", 0).edit().clear().commit();
			Activity login = App.launch(new Intent(ctx, LoginActivity.class));
			login.findViewById((Integer) way[0]).performClick();
			Intent open = shadowOf(login).getNextStartedActivity();
			Activity auth = App.launch(open);
			// The result has to be delivered by hand: the calling activity is set here, and the
			// result is passed back to login with receiveResult below.
			shadowOf(auth).setCallingActivity(login.getComponentName());
			Steps.fill(auth, (String) way[1], "123456");
			App.until(auth::isFinishing);
			shadowOf(login).receiveResult(open, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
			assertEquals(TopActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
			String id = QUtil.getPocoId(ctx);
			// State is read under its class lock, as Steps does, because the stub server may write
			// it at the same time.
			synchronized (State.class) {
				assertEquals(way[2], State.user(id).nick);
			}
			ids.add(id);
		}
		assertFalse(ids.get(0).equals(ids.get(1)));
		assertEquals(ids.get(0), ids.get(2));

		// Type 3 is Renren. The wrong password must raise the toast, keep the screen open and
		// store no token.
		OAuth2Auth auth = Robolectric.buildActivity(OAuth2Auth.class, new Intent(ctx, OAuth2Auth.class).putExtra("type", 3)).setup().get();
		Steps.fill(auth, "lin_renren", "654321");
		App.until(() -> "授权失败,帐号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(auth.isFinishing());
		assertNull(OAuth2Auth.getAccessToken(auth, 3));
	}

	@Test
	public void imageSharedFromAnotherAppOpensThePhotoFlow() throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Reading this Uri returns the bytes of the 40×30 all-black JPEG made above.
		shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
		// The first activity that matches a SEND of image/jpeg must be ShareFilter.
		List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(send, 0);
		assertEquals(ShareFilter.class.getName(), apps.get(0).activityInfo.name);
		Activity f = App.launch(send.setClassName(ctx, ShareFilter.class.getName()));
		// ShareFilter finishes at once and starts ImageRotateActivity with a non-empty file
		// holding the image.
		assertTrue(f.isFinishing());
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(ImageRotateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(next.getStringExtra("file")).length() > 0);
	}
}
