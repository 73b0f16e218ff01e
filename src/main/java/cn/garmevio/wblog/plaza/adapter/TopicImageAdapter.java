/*
 * Feeds a GridView with hot image topics, each cell an image with its tag text. Cell size is
 * worked out from Constant.WIN_WIDTH and screen density only when a cell is first inflated, and
 * recycled cells keep that size. Images come from TopicImageLoader. mViews maps each URL to the
 * ImageView last bound to it, and the callback sets the bitmap only if that view's tag still holds
 * the same URL.
 */
package cn.garmevio.wblog.plaza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.hotimage.HotImageTopic;
import cn.garmevio.wblog.plaza.hotimage.TopicImageLoader;
import cn.garmevio.wblog.plaza.util.Constant;

import java.util.HashMap;
import java.util.List;

public class TopicImageAdapter extends BaseAdapter {

	private List<HotImageTopic> HotImageTopics;
	private LayoutInflater layoutInflater;
	public TopicImageLoader asyncLoadImageService;
	/**
	 * Maps a URL to the ImageView most recently bound for it. A later bind of the same URL
	 * replaces the entry, and entries are never removed.
	 */
	private HashMap<String, ImageView> mViews;
	/**
	 * Screen densityDpi, read once in the constructor and used by changeToPx.
	 */
	private int density;

	public TopicImageAdapter(Activity activity,
			List<HotImageTopic> HotImageTopics, GridView gridView) {
		this.HotImageTopics = HotImageTopics;
		this.layoutInflater = LayoutInflater.from(activity);
		this.asyncLoadImageService = new TopicImageLoader(activity, 0);
		this.mViews = new HashMap<String, ImageView>();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		density = dm.densityDpi;
	}

	@Override
	public int getCount() {
		return HotImageTopics.size();
	}

	@Override
	public Object getItem(int position) {
		return HotImageTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// 下面是调整热门主题的大小
			convertView = layoutInflater.inflate(R.layout.rightlist_topicitem,
					null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView = (TextView) convertView
					.findViewById(R.id.topic_itemtext);
			convertView.setTag(holder);
			int imagewidth;
			// Screens 320 wide or narrower take 6 dp off half the width; others take 11 dp.
			// Example at width 480 and 240 dpi: 240 − 17 = 223 px wide, 223 × 180 / 290 truncates
			// to 138 px of image, and 38 px for the text gives a cell 176 px tall.
			if (Constant.WIN_WIDTH <= 320) {
				imagewidth = Constant.WIN_WIDTH / 2 - changeToPx(6);
			} else {
				imagewidth = Constant.WIN_WIDTH / 2 - changeToPx(11);
			}
			int imageheigh = (int) ((imagewidth * 180.0f) / 290.0f);
			convertView.setLayoutParams(new AbsListView.LayoutParams(imagewidth,
					imageheigh + changeToPx(25)));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 热门主题的高度是 热门图片的宽度的*180/290
		final String imageUrl = HotImageTopics.get(position).getImage_url();
		holder.imageView.setTag(imageUrl);
		mViews.put(imageUrl, holder.imageView);

		holder.textView.setText(HotImageTopics.get(position).getTag());

		Bitmap cacheBitmap = asyncLoadImageService.loadBitmap(imageUrl,
				new TopicImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// The map lookup yields whichever view was bound to this URL last; the tag
						// check below skips it if the view has since been rebound to another URL.
						ImageView imageView = mViews.get(imageUrl);
						try {
							// The null branch keeps equals from being called on a null URL. Any
							// exception while setting the image is logged and not passed back to
							// the loader.
							if (imageUrl == null ? imageView.getTag() == null
									: imageUrl.equals(imageView.getTag())) {
								imageView.setImageBitmap(imageBitmap);
							}
						} catch (Exception e) {
							Log.e("tag", e.getMessage(), e);
						}
					}
				});
		// On a miss the view is cleared until the callback sets the bitmap.
		if (cacheBitmap != null) {
			holder.imageView.setImageBitmap(cacheBitmap);
		} else {
			holder.imageView.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
	 * grid to show the new topics.
	 */
	public void refreshTopicDatas(List<HotImageTopic> hotImageTopics) {
		this.HotImageTopics = hotImageTopics;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * Converts dp to pixels as std × densityDpi / 160, rounded; for example, 11 dp at 240 dpi is
	 * 16.5, which rounds to 17.
	 */
	public int changeToPx(int std) {
		int px = (int) (Math.round(1d * density / 160.0
				* std));
		return px;
	}
}
