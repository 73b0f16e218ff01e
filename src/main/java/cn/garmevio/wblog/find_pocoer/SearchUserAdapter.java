/*
 * Binds a list of SearchUserData rows to list items showing icon, name, location and counts, with
 * a button that follows or unfollows the row's user. A click disables the button, reads the row's
 * follow state and runs FollowService.setFollowing on a new thread. The result comes back to
 * handler as a Message carrying the position, the outcome and the state seen at click time. On
 * success handler flips the row's isFollowed, adjusts its follower count and refreshes through the
 * adapter given to setAdapter. Buttons and icons are reached in listView through tags set in
 * getView.
 */
package cn.garmevio.wblog.find_pocoer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.other.FollowService;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

	// 关注返回成功
	private static final int FOLLOWED_SUCCESS = 0x0001;
	// 关注返回失败
	private static final int FOLLOWED_FAIL = 0x0002;

	/**
	 * Adapter whose notifyDataSetChanged refreshes the list after a follow change; it stays null
	 * until setAdapter runs, so setAdapter must come before any successful follow reply.
	 */
	private SearchUserAdapter adapter;
	private List<SearchUserData> searchUserDatas = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Loads user icons; getView treats a non-null return of loadBitmap as a bitmap to show at
	 * once, and otherwise relies on the callback to set the image later.
	 */
	public AsyncLoadImageService asyncLoadImageService = null;
	/**
	 * Searched with findViewWithTag to reach the row views that handler and the image callback
	 * update, since a row may have been recycled or scrolled away by then.
	 */
	private ListView listView;
	private String add;
	/**
	 * Id of the current user: it is sent as the follower to setFollowing, and the row carrying
	 * this id hides its follow button.
	 */
	private String pocoId;

	// 消息
	Handler handler = new Handler() {
		// Runs on the thread whose Looper was current when the handler was created, so the adapter
		// is meant to be built on the UI thread; each message carries one follow result.
		public void handleMessage(Message msg) {
			// 位置
			int position = msg.getData().getInt("position");
			// 获取将要修改的按钮
			Button button = (Button) listView.findViewWithTag(position);
			// 是否关注成功
			boolean ff = msg.getData().getBoolean("followFlag");
			// 关注的状态
			String ifed = msg.getData().getString("isFollowed");

			// The button is found by its Integer position tag; it is null when that row is off
			// screen, and otherwise it is re-enabled whatever the outcome.
			if (button != null) {
				button.setEnabled(true);
			}
			// 返回判断
			switch (msg.what) {
			// 返回成功
			case FOLLOWED_SUCCESS:
				// ff is what setFollowing returned; false leaves the row's data unchanged.
				if (ff) {
					SearchUserData fd = searchUserDatas.get(position);
					Integer followedCount = Integer
							.parseInt(fd.getFollowed());

					// The change is applied against the state read at click time: isFollowed "1"
					// with followed "12" becomes "0" and "11", while "0" with "12" becomes "1" and
					// "13".
					if (ifed.equals("1")) {
						fd.setIsFollowed("0");
						fd.setFollowed(String.valueOf(followedCount - 1));
					} else {
						fd.setIsFollowed("1");
						fd.setFollowed(String.valueOf(followedCount + 1));
					}
					adapter.notifyDataSetChanged();
				}
			// The success case falls through to this break; a failure only re-enables the button
			// above.
			case FOLLOWED_FAIL:
				break;
			}
		}
	};

	public SearchUserAdapter(Activity activity,
			List<SearchUserData> searchUserDatas, ListView listView, String pocoId) {
		this.searchUserDatas = searchUserDatas;
		this.layoutInflater = activity.getLayoutInflater();
		asyncLoadImageService = new AsyncLoadImageService(activity,true,false);
		this.listView = listView;
		this.pocoId = pocoId;
	}

	public int getCount() {
		return searchUserDatas.size();
	}

	public Object getItem(int position) {
		return searchUserDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through a Holder stored as its tag, then rebinds every field so nothing
	 * is left from the row the view showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.followitem, null);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.follow_userName);
			holder.userIconView = (ImageView) convertView
					.findViewById(R.id.follow_userIcon);
			holder.userLoactionText = (TextView) convertView
					.findViewById(R.id.follow_userLocation);
			holder.creditText = (TextView) convertView
					.findViewById(R.id.follow_credit);
			holder.followedText = (TextView) convertView
					.findViewById(R.id.follow_followed);
			holder.followingText = (TextView) convertView
					.findViewById(R.id.follow_following);
			holder.totalStateText = (TextView) convertView
					.findViewById(R.id.follow_totalState);
			holder.setFollowButton = (Button) convertView
					.findViewById(R.id.set_follow_button);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final String imageUrl = searchUserDatas.get(position).getUserIcon();
		// Appending the position keeps the tag distinct per row even when users share an icon URL,
		// so the callback finds the view only if it still shows this row.
		final String iconTag = imageUrl + position;
		holder.userIconView.setTag(iconTag);
		final Bitmap chcheBitmap = asyncLoadImageService.loadBitmap(imageUrl, new AsyncLoadImageService.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                ImageView imageView = (ImageView) listView.findViewWithTag(iconTag);
                if(imageView != null){
                    imageView.setImageBitmap(imageBitmap);
                }
            }
        });
        if(chcheBitmap != null){
            holder.userIconView.setImageBitmap(chcheBitmap);
        }

		holder.userLoactionText.setText(searchUserDatas.get(position)
				.getUserLocation());
		holder.userNameText.setText(searchUserDatas.get(position).getUserName());
		holder.creditText.setText("(POCO积分 "
				+ searchUserDatas.get(position).getCredit() + ")");
		holder.totalStateText.setText("记录数 "
				+ searchUserDatas.get(position).getTotalState());
		holder.followedText.setText("粉丝 "
				+ searchUserDatas.get(position).getFollowed());
		holder.followingText.setText("关注 "
				+ searchUserDatas.get(position).getFollowing());
		String isFollowed = searchUserDatas.get(position).getIsFollowed();

		// The Integer position tag is read back by onClick and passed to findViewWithTag by
		// handler; enabling here clears a disabled state left on a recycled view.
		holder.setFollowButton.setTag(position);
		holder.setFollowButton.setEnabled(true);
		// The user's own row gets no button, so nobody can follow themselves from this list.
		if (searchUserDatas.get(position).getUserId().equals(pocoId)) {
			holder.setFollowButton.setVisibility(View.GONE);
		} else {
			holder.setFollowButton.setVisibility(View.VISIBLE);
			if ("1".equals(isFollowed)) {
				holder.setFollowButton.setBackgroundResource(R.drawable.gz_ed);
			} else {
				holder.setFollowButton.setBackgroundResource(R.drawable.add_gz);
			}
			holder.setFollowButton.setOnClickListener(holder.listener);
		}
		return convertView;
	}

	class Holder {
		TextView userNameText;
		ImageView userIconView;
		TextView userLoactionText;
		TextView creditText;
		TextView followedText;
		TextView followingText;
		TextView totalStateText;
		Button setFollowButton;

		/**
		 * Shared across rebinds of the holder's button; it reads the row from the button's tag at
		 * click time instead of capturing a position.
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button stays disabled until handler re-enables it or the view is bound
				// again, which blocks repeated requests for the same row meanwhile.
				Button button = (Button) v;
				// 发生关注事件时，按钮不可用
				button.setEnabled(false);
				// 获取点击的那个按钮的位置
				final int position = (Integer) v.getTag();
				// 判断此用户是否被关注
				final String isFollowed = searchUserDatas.get(position)
						.getIsFollowed();
				final String add;
				// 如果被关注 则取消
				if ("1".equals(isFollowed)) {
					// The third argument of setFollowing is "0" to unfollow and "1" to follow.
					add = "0";
				} else {
					// 否则进行关注
					add = "1";
				}
				// 新建线程取访问网络根据关注，查看是否关注成功。
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message message = new Message();
						boolean followFlag = false;
						// An exception from setFollowing yields FOLLOWED_FAIL with followFlag
						// false; otherwise FOLLOWED_SUCCESS carries whatever flag the call
						// returned.
						try {
							// 关注的用户pocoId , 被关注的用户pocoId , 添加方式
							followFlag = FollowService.setFollowing(pocoId,
									searchUserDatas.get(position).getUserId(),
									add);
							message.what = FOLLOWED_SUCCESS;
						} catch (Exception e) {
							message.what = FOLLOWED_FAIL;
						}
						Bundle bundle = new Bundle();
						// 存储了位置。
						bundle.putInt("position", position);
						// 是否关注成功
						bundle.putBoolean("followFlag", followFlag);
						// The state seen at click time is sent so handler flips from that value
						// rather than from whatever the row holds later.
						bundle.putString("isFollowed", isFollowed);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}).start();

			}
		};
	}

	/**
	 * handler calls notifyDataSetChanged on the adapter given here, so this must be set before a
	 * successful follow reply arrives.
	 */
	public void setAdapter(SearchUserAdapter adapter) {
		this.adapter = adapter;
	}

}
