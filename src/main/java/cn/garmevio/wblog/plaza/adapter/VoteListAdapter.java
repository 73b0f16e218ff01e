/*
 * Feeds a ListView with vote list entries, each row showing the user's icon, name and city. Icons
 * load through AsyncLoadImageService with a url-plus-position tag, and a cache miss shows a
 * placeholder until the callback finds the view by that tag. The Holder also holds a click
 * listener that toggles a follow state through VoteListService.setFollowing on a new thread. That
 * thread hands the result to handler, which re-enables the button and, on a confirmed change,
 * flips the row's isFollowed and notifies through the adapter given to setAdapter.
 */
package cn.garmevio.wblog.plaza.adapter;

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

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.bean.VoteListData;
import cn.garmevio.wblog.plaza.service.VoteListService;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;

import java.util.List;

/**
 * 适配 投票列表
 * 
 */
public class VoteListAdapter extends BaseAdapter {

	private List<VoteListData> voteListDatas;
	private LayoutInflater layoutInflater;
	public AsyncLoadImageService asyncLoadImageService;
	private String pocoId;
	private ListView listView;
	/**
	 * Values of Message.what from the request thread: 1 when setFollowing returned normally, 2
	 * when it threw.
	 */
	private static final int VOTELIST_SUCCESS = 1;
	private static final int VOTELIST_FAIL = 2;
	/**
	 * Instance the handler notifies after a confirmed change; it stays null until setAdapter is
	 * called.
	 */
	private VoteListAdapter adapter;
	/**
	 * Shared value for the request, "1" to follow and "" to unfollow; it is copied into a final
	 * local before the thread starts.
	 */
	private String add;

	public VoteListAdapter(Activity activity,
			List<VoteListData> followDatas, ListView listView, String pocoId) {
		this.voteListDatas = followDatas;
		this.layoutInflater = activity.getLayoutInflater();
		this.asyncLoadImageService = new AsyncLoadImageService(activity, true,
				false);
		this.listView = listView;
		this.pocoId = pocoId;
	}

	@Override
	public int getCount() {
		return voteListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return voteListDatas.get(position);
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
			convertView = layoutInflater.inflate(R.layout.votelist_item, null);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.follow_userName);
			holder.userIconView = (ImageView) convertView
					.findViewById(R.id.follow_userIcon);
			holder.userLoactionText = (TextView) convertView
					.findViewById(R.id.follow_userLocation);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String imageUrl = voteListDatas.get(position).getUserIcon();
		// The URL plus position, e.g. "u" at position 3 gives "u3", ties the callback to the row
		// while the view still shows it.
		final String iconTag = imageUrl + position;
		holder.userIconView.setTag(iconTag);
		// loadBitmap returns a cached bitmap now or null; on null the callback later searches the
		// list by tag, because a recycled view may belong to another row by then.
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
		holder.userLoactionText.setText(voteListDatas.get(position).getCity());
		holder.userNameText.setText(voteListDatas.get(position).getUserName());
		return convertView;
	}

	/**
	 * Bound to the Looper of the thread that builds the adapter, so replies from the request
	 * thread are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.getData().getInt("position");
			Button button = (Button) listView.findViewWithTag(position);
			boolean ff = msg.getData().getBoolean("followFlag");
			String ifed = msg.getData().getString("isFollowed");
			if (button != null) {
				button.setEnabled(true);
			}
			switch (msg.what) {
			case VOTELIST_SUCCESS:
				// Only a true result on success flips isFollowed and notifies. A false result or a
				// failure leaves both the model and the list unchanged, since no view was altered
				// before the request.
				if (ff) { // 修改成功
					VoteListData fd = voteListDatas.get(position);
					// The flip uses the value read at click time: "1" becomes "0", and anything
					// else, null included, becomes "1".
					if ("1".equals(ifed)) {
						fd.setIsFollowed("0");
					} else {
						fd.setIsFollowed("1");
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case VOTELIST_FAIL:
				break;
			default:
			}
		}
	};

	class Holder {
		ImageView userIconView;
		TextView userNameText;
		TextView userLoactionText;

		/**
		 * Expects v to be a Button whose tag is an Integer position; the casts in onClick throw
		 * for any other view or tag.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Button) v).setEnabled(false);
				// The button stays disabled until the handler finds it by this same position tag
				// and re-enables it.
				final int position = (Integer) v.getTag();
				final String isFollowed = voteListDatas.get(position)
						.getIsFollowed();
				if ("1".equals(isFollowed)) {
					add = "";
				} else {
					add = "1";
				}
				final String followAdd = add;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						boolean followFlag = false;
						// An exception makes the reply VOTELIST_FAIL with followFlag false; a
						// normal return is VOTELIST_SUCCESS whatever value it returned.
						try {
							followFlag = VoteListService.setFollowing(pocoId,
									voteListDatas.get(position).getUserId(), followAdd);
							message.what = VOTELIST_SUCCESS;
						} catch (Exception e) {
							message.what = VOTELIST_FAIL;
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
		};
	}

	/**
	 * Must be called before a confirmed change can come back, since the handler notifies through
	 * this field.
	 */
	public void setAdapter(VoteListAdapter adapter) {
		this.adapter = adapter;
	}
}
