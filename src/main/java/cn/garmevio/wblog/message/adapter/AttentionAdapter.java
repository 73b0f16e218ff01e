/*
 * Binds a list of followed users to rows that show an avatar and a user name, and opens a user's
 * profile when the avatar is tapped. Rows are recycled through a Holder stored as the view tag.
 * Avatars come from AsyncLoadImageService, which either returns a bitmap at once or later invokes
 * a callback. That callback finds the target ImageView in the ListView by tag. Each bind also
 * rebinds the avatar click listener to the row's current position.
 */
package cn.garmevio.wblog.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.data.AttentionData;
import cn.garmevio.wblog.message.service.AsyncLoadImageService;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**
 * 关注列表界面适配器
 *
 */
public class AttentionAdapter extends BaseAdapter {
	private Context context;
	private List<AttentionData> attentionDatas;
	private LayoutInflater layoutInflater;
	private ListView listView;
	private AsyncLoadImageService asyncLoadIconService;

	public AttentionAdapter(Context context, List<AttentionData> sublist,
			ListView listView) {
		super();
		this.context = context;
		this.attentionDatas = sublist;
		this.listView = listView;
		// The cast requires the context to be an Activity.
		layoutInflater = ((Activity) context).getLayoutInflater();

		asyncLoadIconService = new AsyncLoadImageService(context, false, false);
	}

	@Override
	public int getCount() {
		return attentionDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return attentionDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.attention_item, null);
			holder.attentionRight = (RelativeLayout) convertView
					.findViewById(R.id.attention_item_right);
			holder.attentionIcon = (ImageView) convertView
					.findViewById(R.id.attention_notice_icon);

			holder.attentionUserName = (TextView) convertView
					.findViewById(R.id.attention_notice_user_name);
			holder.attentionItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.attention_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final String attentionIcon = attentionDatas.get(position).getUserIcon();
		// Appending the position keeps tags distinct when two users share an icon URL, e.g.
		// "a.png" at rows 3 and 7 gives "a.png3" and "a.png7".
		final String iconTag = attentionIcon + position;

		// The tag is replaced on every bind, so a recycled view no longer carries the tag of the
		// row it showed before, and a late callback for that row finds nothing.
		holder.attentionIcon.setTag(iconTag);

		if (attentionIcon != null && !"".equals(attentionIcon)) {
			Bitmap bitmap = asyncLoadIconService.loadBitmap(attentionIcon,
					new AsyncLoadImageService.ImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							// The view is looked up again instead of using holder, because by the
							// time the image arrives this view may show another position.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(iconTag);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						}
					});

			// With a null return the placeholder stays until the callback supplies the image.
			if (bitmap != null) {
				holder.attentionIcon.setImageBitmap(bitmap);
			} else {
				holder.attentionIcon.setImageResource(R.drawable.user_xl);
			}
		} else {
			holder.attentionIcon.setImageResource(R.drawable.user_xl);
		}

		holder.attentionUserName.setText(attentionDatas.get(position)
				.getUserName());

		// The listener is reattached on each bind so that a recycled view opens the user at its
		// new position, not its old one.
		addListener(convertView, position);
		return convertView;
	}

	private void addListener(View v, final int position) {
		final int pos = position;

		ImageView attentionIcon = (ImageView) v
				.findViewById(R.id.attention_notice_icon);
		attentionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pocoId = attentionDatas.get(pos).getUserId();
				Intent intent = new Intent(context, UserInfoActivity.class);
				// The profile screen is set up through static fields, which are assigned before
				// the activity starts.
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = pocoId;
				context.startActivity(intent);
			}
		});

	}

	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up to whole pixels: 3dip at density 1.5 gives 4.5 + 0.5 = 5.0, truncated to
		// 5.
		return (int) (dipValue * scale + 0.5f);
	}

	static class Holder {
		LinearLayout addLayout;
		ImageView attentionIcon;
		RelativeLayout attentionItemLayout;
		RelativeLayout attentionRight;
		TextView attentionUserName;
	}
}
