/*
 * Helpers that fill blog list rows. formatTime shortens timestamps, setGif and the two setVote
 * overloads show or hide buttons and attach click listeners, and setReply starts the reply screen
 * whose result a resultReply overload writes back. Replies are started with REQUEST_REPLY, so the
 * caller's onActivityResult must pass its arguments to a resultReply overload for the count to
 * change. Vote and reply clicks first check QUtil.getPocoId and show the login dialog when it is
 * null; the casts mean ctx must be an Activity. Vote requests run on new threads after the UI has
 * already changed.
 */
package cn.garmevio.blog.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.blog.adapter.BlogListAdapter;
import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.service.ImageVoteService;
import cn.garmevio.wblog.ImageAdapter;
import cn.garmevio.wblog.R;
import cn.garmevio.stgif.GifActivity;
import cn.garmevio.wblog.plaza.activity.BlogOfReplyActivity;
import cn.garmevio.wblog.plaza.activity.VoteListActivity;
import cn.garmevio.wblog.user.LoginDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BlogUtil {

	/**
	 * Format the incoming timestamps must follow, for example "yyyy-MM-dd HH:mm:ss".
	 */
	private static final SimpleDateFormat dfSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat dfShort = new SimpleDateFormat("HH:mm");

	private static final SimpleDateFormat dfLong = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * A stamp from today at 09:05:30 gives "09:05", and one from another day gives "MM-dd HH:mm";
	 * text that fails to parse is returned unchanged.
	 */
	public static final String formatTime(String str) {
		Date date;
		try {
			date = dfSrc.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return str;
		}
		Date dateNow = new Date();
		// Day, month and year must all match, or the same day of another month would count as
		// today; the getters use the default time zone.
		if (dateNow.getDate() == date.getDate() && dateNow.getMonth() == date.getMonth() && dateNow.getYear() == date.getYear()) {
			str = dfShort.format(date);
		} else {
			str = dfLong.format(date);
		}
		return str;
	}

	public static final String formatFrom(Context ctx, String str) {
		return "";
	}

	/**
	 * The button shows only for a non-null, non-empty URL, and a click opens GifActivity with the
	 * URL under "gifPathTranslate".
	 */
	public static final void setGif(final Context ctx, View gifBtn, final String gifUrl) {
		if (gifUrl != null && !"".equals(gifUrl)) {
			gifBtn.setVisibility(View.VISIBLE);
			gifBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, GifActivity.class);
					intent.putExtra("gifPathTranslate", gifUrl);
					ctx.startActivity(intent);
				}
			});
		} else {
			gifBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by setReply and the resultReply overloads to pick out the reply screen's result.
	 */
	private static final int REQUEST_REPLY = 90000001;

	/**
	 * One listener serves both views: tapping the count opens the voter list, and tapping the
	 * button toggles the vote. The shown count is voteNow or voteNow + 1, so with voteNow 4, one
	 * tap shows "(5)" and a second tap shows "(4)".
	 */
	public static final void setVote(final Context ctx, final View btnVote, final TextView tvVote, final int voteNow, final String authorId, final String blogId, final String imageId) {
		if (imageId != null && !imageId.equals("")) {
			tvVote.setText("(" + voteNow + ")");
			View.OnClickListener onClick = new View.OnClickListener() {

				// Lives only in this listener and starts false, so the row always starts as not
				// voted, and the state is lost when setVote attaches a new listener.
				private boolean isVote = false;

				@Override
				public void onClick(View v) {
					if (QUtil.getPocoId(ctx) == null) {
						LoginDialog.dialog((Activity) ctx, (Activity) ctx);
					} else {
						if (v == tvVote) {
							ctx.startActivity(new Intent(ctx, VoteListActivity.class).putExtra("picture_id", imageId));
						} else if (!isVote) {
							isVote = true;
							QLog.log("赞");
							btnVote.setBackgroundResource(R.drawable.blog_item_like_active);
							tvVote.setText("(" + (voteNow + 1) + ")");
							new Thread() {

								@Override
								public void run() {
									ImageVoteService.vote(ctx, imageId, blogId, authorId);
								}

							}.start();
						} else {
							isVote = false;
							QLog.log("取消赞");
							btnVote.setBackgroundResource(R.drawable.blog_item_like);
							tvVote.setText("(" + voteNow + ")");
							new Thread() {

								@Override
								public void run() {
									ImageVoteService.cancel(ctx, imageId);
								}

							}.start();
						}
					}
				}

			};
			tvVote.setOnClickListener(onClick);
			btnVote.setOnClickListener(onClick);
		} else {
			tvVote.setVisibility(View.GONE);
			btnVote.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps vote state in the Blog item instead of the listener. The row is hidden when imageId is
	 * null, "" or "0". With a vote count of "4" and hasVote true, it shows "(5)".
	 */
	public static final void setVote(final Context ctx, final View btnVote, final TextView tvVote, final BlogListAdapter adapter, final Blog item) {
		if (item.getImageId() != null && !item.getImageId().equals("0") && !item.getImageId().equals("")) {
			tvVote.setVisibility(View.VISIBLE);
			btnVote.setVisibility(View.VISIBLE);
			if (!item.isHasVote()) {
				btnVote.setBackgroundResource(R.drawable.blog_item_like);
				tvVote.setText("(" + (item.getVoteCnt()) + ")");
			} else {
				btnVote.setBackgroundResource(R.drawable.blog_item_like_active);
				tvVote.setText("(" + (Integer.parseInt(item.getVoteCnt()) + 1) + ")");
			}
			View.OnClickListener onClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (QUtil.getPocoId(ctx) == null) {
						LoginDialog.dialog((Activity) ctx, (Activity) ctx);
					} else {
						if (v == tvVote) {
							ctx.startActivity(new Intent(ctx, VoteListActivity.class).putExtra("picture_id", item.getImageId()));
						} else if (!item.isHasVote()) {
							QLog.log("赞");
							// No view is changed here; the flag flips and the adapter is asked to
							// refresh.
							item.setHasVote(true);
							adapter.notifyDataSetChanged();
							new Thread() {

								@Override
								public void run() {
									ImageVoteService.vote(ctx, item.getImageId(), item.getId(), item.getUserId());
								}

							}.start();
						} else {
							QLog.log("取消赞");
							item.setHasVote(false);
							adapter.notifyDataSetChanged();
							new Thread() {

								@Override
								public void run() {
									ImageVoteService.cancel(ctx, item.getImageId());
								}

							}.start();
						}
					}
				}

			};
			tvVote.setOnClickListener(onClick);
			btnVote.setOnClickListener(onClick);
		} else {
			tvVote.setVisibility(View.GONE);
			btnVote.setVisibility(View.GONE);
		}
	}

	/**
	 * Both views start BlogOfReplyActivity for a result, with the row position, blog id and
	 * current pocoid. The position comes back in the result so a resultReply overload can find the
	 * row, and tapping the count first clears IS_EDITTEXT_FOCUS.
	 */
	public static final void setReply(final Context ctx, final View btnReply, final TextView tvReply, String replyCount, final String blogId, final int position) {
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (QUtil.getPocoId(ctx) == null) {
					LoginDialog.dialog((Activity) ctx, (Activity) ctx);
				} else {
					if (v == tvReply) {
						cn.garmevio.wblog.plaza.util.Constant.IS_EDITTEXT_FOCUS = false;
					}
					((Activity) ctx).startActivityForResult(new Intent(ctx, BlogOfReplyActivity.class).putExtra("position", position).putExtra("id", blogId)
							.putExtra("pocoid", QUtil.getPocoId(ctx)), REQUEST_REPLY);
				}
			}

		};
		btnReply.setOnClickListener(onClick);
		tvReply.setOnClickListener(onClick);
		tvReply.setText("(" + replyCount + ")");
	}

	public static final void resultReply(TextView tvReply, int requestCode, int resultCode, Intent data) {
		// Result code 2 carries the new count in "replyCount", which reads as 0 when absent.
		if (requestCode == REQUEST_REPLY && resultCode == 2) {
			tvReply.setText("(" + data.getIntExtra("replyCount", 0) + ")");
		}
	}

	public static final void resultReply(ImageAdapter adapter, int requestCode, int resultCode, Intent data) {
		if (adapter != null && requestCode == REQUEST_REPLY && resultCode == 2) {
			// A missing position reads as -1 and leaves the data untouched; otherwise the item at
			// that index in adapter.blogData is updated and blogAdapter is refreshed.
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				Blog item = adapter.blogData.get(position);
				item.setReplyNum(String.valueOf(data.getIntExtra("replyCount", 0)));
				adapter.blogAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Same as the ImageAdapter overload, but it uses the caller's list, which must be the list
	 * this adapter shows for the position to match.
	 */
	public static final void resultReply(BlogListAdapter adapter, List<Blog> datas, int requestCode, int resultCode, Intent data) {
		if (datas != null && adapter != null && requestCode == REQUEST_REPLY && resultCode == 2) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				Blog item = datas.get(position);
				item.setReplyNum(String.valueOf(data.getIntExtra("replyCount", 0)));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
