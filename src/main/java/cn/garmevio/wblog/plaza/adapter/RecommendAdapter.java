/*
 * Feeds a ListView with recommended users, one row each with icon, city, name, recommendation
 * reason and a follow button whose background reflects the user's isFollowed value. Icons come
 * from AsyncLoadImageService: a cache miss shows a placeholder, and the callback later finds the
 * row again by a url-plus-position tag. A click on the button runs the Holder's listener, which
 * swaps the background at once and calls FollowService.setFollowing on a new thread. That thread
 * posts its outcome to handler, which re-enables the button, updates the RecommendData on success
 * and rebinds the rows through the adapter given to setAdapter.
 */
package cn.garmevio.wblog.plaza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.bean.RecommendData;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.user.LoginDialog;
import cn.garmevio.wblog.user.other.FollowService;

import java.util.List;

/**
 * 适配 推荐用户列表
 * 
 */
public class RecommendAdapter extends BaseAdapter {

	private List<RecommendData> recommendDatas;
	private LayoutInflater layoutInflater;
	private Activity activity;
	public AsyncLoadImageService asyncLoadImageService;
	private String pocoId;
	private ListView listView;
	/**
	 * Values of Message.what sent by the follow thread: 1 when setFollowing returned without
	 * throwing, 2 when it threw.
	 */
	private static final int FOLLOWED_SUCCESS = 1;
	private static final int FOLLOWED_FAIL = 2;
	/**
	 * Instance whose notifyDataSetChanged the handler calls; it stays null until setAdapter is
	 * called.
	 */
	private RecommendAdapter adapter;
	/**
	 * Shared value for the follow request: "1" to follow, "" to unfollow; onClick copies it into a
	 * final local before starting the thread, so each request keeps the value chosen for its own
	 * click.
	 */
	private String add;

	public RecommendAdapter(Activity activity,
			List<RecommendData> followDatas, ListView listView, String pocoId) {
		this.activity = activity;
		this.recommendDatas = followDatas;
		this.layoutInflater = activity.getLayoutInflater();
		this.asyncLoadImageService = new AsyncLoadImageService(activity, true,
				false);
		this.listView = listView;
		this.pocoId = pocoId;
	}

	@Override
	public int getCount() {
		return recommendDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.recommenditem, null);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.follow_userName);
			holder.userIconView = (ImageView) convertView
					.findViewById(R.id.follow_userIcon);
			holder.userLoactionText = (TextView) convertView
					.findViewById(R.id.follow_userLocation);
			holder.setFollowButton = (Button) convertView
					.findViewById(R.id.set_follow_button);
			holder.recommendReason = (TextView) convertView
					.findViewById(R.id.recommend_reason);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String imageUrl = recommendDatas.get(position).getUserIcon();
		// The tag joins URL and position, e.g. URL "u" at position 3 gives "u3". The callback
		// therefore reaches the view only while it still shows that row. The tag is a String, so
		// it never matches the Integer position tag on the follow button.
		final String iconTag = imageUrl + position;
		holder.userIconView.setTag(iconTag);
		// loadBitmap returns a cached bitmap at once or null; on null the callback runs later and
		// looks the view up by tag, because by then a recycled view may belong to another row.
		Bitmap chcheBitmap = asyncLoadImageService.loadBitmap(imageUrl,
				new AsyncLoadImageService.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(iconTag);
						if (imageView != null) {
							imageView.setImageBitmap(imageBitmap);
						}
					}
				});
		if (chcheBitmap != null) {
			holder.userIconView.setImageBitmap(chcheBitmap);
		} else {
			holder.userIconView.setImageResource(R.drawable.blog_item_icon);
		}
		holder.userLoactionText.setText(recommendDatas.get(position).getCity());
		holder.userNameText.setText(recommendDatas.get(position).getUserName());
		holder.recommendReason.setText("推荐理由："
				+ recommendDatas.get(position).getRecommendClass());
		final String isFollowed = recommendDatas.get(position).getIsFollowed();
		// This position tag is how onClick finds its row and how the handler finds the button
		// again to re-enable it.
		holder.setFollowButton.setTag(position);
		if (recommendDatas.get(position).getUserId().equals(pocoId)) { // 推荐列表排除自己
			holder.setFollowButton.setVisibility(View.GONE);
		} else {
			holder.setFollowButton.setVisibility(View.VISIBLE);
			// "1" means already following; any other value, null included, shows the unfollowed
			// background.
			if ("1".equals(isFollowed)) {
				holder.setFollowButton
						.setBackgroundResource(R.drawable.list_follow_button);
			} else {
				holder.setFollowButton
						.setBackgroundResource(R.drawable.list_unfollow_button);
			}
			holder.setFollowButton.setOnClickListener(holder.listener);
		}
		return convertView;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * handleMessage runs there; this is how the follow thread's reply reaches the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.getData().getInt("position");
			Button button = (Button) listView.findViewWithTag(position);
			boolean ff = msg.getData().getBoolean("followFlag");
			String ifed = msg.getData().getString("isFollowed");
			// The button is re-enabled on every reply. If its row has scrolled out of the list,
			// findViewWithTag gives null and nothing is re-enabled.
			if (button != null) {
				button.setEnabled(true);
			}
			switch (msg.what) {
			case FOLLOWED_SUCCESS:
				if (ff) { // 修改成功
					RecommendData fd = recommendDatas.get(position);
					// The flip uses the value read at click time and not the current one. For
					// example, isFollowed "1" sent add "", so a true reply turns it into "0" and
					// the rebind shows the unfollow background. On a false reply the model is left
					// alone, and the rebind below puts back the background that onClick swapped.
					if ("1".equals(ifed)) {
						fd.setIsFollowed("0");
					} else {
						fd.setIsFollowed("1");
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case FOLLOWED_FAIL:
				// Puts back the background that onClick swapped before the request.
				adapter.notifyDataSetChanged();
				break;
			default:
			}
		}
	};

	class Holder {
		ImageView userIconView;
		TextView userNameText;
		TextView userLoactionText;
		TextView recommendReason;
		Button setFollowButton;

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("tag", "recommend pocoId: " + pocoId);
				// A null pocoId or "0" counts as not logged in: the login dialog opens and no
				// request is sent.
				if (pocoId == null || pocoId.equals("0")) {// 未登录
					LoginDialog.dialog(activity, activity);
				} else {
					((Button) v).setEnabled(false);
					// The tag set in getView. isFollowed is read now and carried in the bundle so
					// the handler flips from this value.
					final int position = (Integer) v.getTag();
					final String isFollowed = recommendDatas.get(position)
							.getIsFollowed();
					if ("1".equals(isFollowed)) {
						add = "";
						// setFollowButton is this Holder's own button, the one this listener is
						// attached to. Its background is switched ahead of the request and is
						// rebound from the model when the reply arrives.
						setFollowButton
								.setBackgroundResource(R.drawable.list_unfollow_button);
					} else {
						add = "1";
						setFollowButton
								.setBackgroundResource(R.drawable.list_follow_button);
					}
					final String followAdd = add;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message message = new Message();
							boolean followFlag = false;
							// A normal return gives FOLLOWED_SUCCESS even when setFollowing
							// returned false; an exception gives FOLLOWED_FAIL with followFlag
							// still false.
							try {
								followFlag = FollowService.setFollowing(pocoId,
										recommendDatas.get(position)
												.getUserId(), followAdd);
								Log.i("tag", "followFlag: " + followFlag);
								Log.i("tag",
										"followFlag: "
												+ followFlag
												+ " userid:"
												+ recommendDatas
														.get(position)
														.getUserId() + "  add:"
												+ followAdd);
								message.what = FOLLOWED_SUCCESS;
							} catch (Exception e) {
								message.what = FOLLOWED_FAIL;
							}
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putBoolean("followFlag", followFlag);
							bundle.putString("isFollowed", isFollowed);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}).start();
				}
			}
		};
	}

	/**
	 * Must be called before any follow reply can arrive, since the handler notifies through this
	 * field.
	 */
	public void setAdapter(RecommendAdapter adapter) {
		this.adapter = adapter;
	}

}
