package cn.garmevio.wblog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.blog.util.DrawerGarment;

/**
 * The logged-in home. Its content is the page of ImageAdapter (the followed-posts list, the bottom
 * bar IndexUtil and the unsent-posts tip) in an Index_logined_View; the side drawer is
 * HomeLoginNavA.LAYOUT in a DrawerGarment, wired by HomeLoginNavA. The page's "more" button sends
 * 0 (open) or 1 (close) to the handler here.
 * statusNum is the unread count shown on the drawer's index_message_unread_text; the drawer's
 * message item clears it and stores the time as "unReadNumTime" in unReadPref (prefs "poco", the
 * file MessageActivity keeps the same key in).
 */
public class HomeLoginA extends FinishAct {
	public static int statusNum = 0;
	public static SharedPreferences unReadPref;
	public static SharedPreferences.Editor editor;

	private DrawerGarment mDrawerGarment;
	private ImageAdapter mImageAdapter;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDrawerGarment.openDrawer();
				break;
			case 1:
				mDrawerGarment.closeDrawer();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started without the splash (e.g. from the plaza's bottom bar after a restart), the
		// drawer still needs the screen width.
		if (SplashActivity.sc_w == 0) {
			SplashActivity.sc_w = getResources().getDisplayMetrics().widthPixels;
		}
		unReadPref = getSharedPreferences("poco", Context.MODE_PRIVATE);
		Index_logined_View.isok = true;
		Index_logined_View.isopen = false;

		Index_logined_View content = new Index_logined_View(this);
		mImageAdapter = new ImageAdapter(this, handler);
		content.setAdapter(mImageAdapter);
		setContentView(content);

		mDrawerGarment = new DrawerGarment(this, HomeLoginNavA.LAYOUT);
		mDrawerGarment.setDrawerCallbacks(new DrawerGarment.IDrawerCallbacks() {

			@Override
			public void onDrawerOpened() {
				Index_logined_View.isopen = true;
				Index_logined_View.isok = true;
			}

			@Override
			public void onDrawerClosed() {
				Index_logined_View.isopen = false;
				Index_logined_View.isok = true;
			}
		});
		new HomeLoginNavA(this, mDrawerGarment);
		cn.garmevio.wblog.unreadnum.UnReadNumPoller.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		View unread = findViewById(R.id.index_message_unread_text);
		if (unread instanceof TextView) {
			if (statusNum > 0) {
				((TextView) unread).setText(String.valueOf(statusNum));
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BlogUtil.resultReply(mImageAdapter, requestCode, resultCode, data);
		// Back from the recommended users (opened by the empty list): new follows bring posts.
		if (requestCode == ImageAdapter.REQUEST_RECOMMEND) {
			mImageAdapter.onBlogRefresh();
		}
	}
}
