/*
 * Binds FoodBlog entries to list rows. The adapter holds the activity's blogs_show list itself, so
 * appended pages appear after notifyDataSetChanged. Each row shows a title and an image loaded
 * through AsyncLoadImageService. The image view is tagged with its URL, so the async callback can
 * find the view still showing that URL through findViewWithTag. Clicking a row passes the entry's
 * id, the user id and the title through static fields on WebViewActivity, then starts it.
 */
package cn.garmevio.wblog.user.foodblog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.img.AsyncLoadImageService;

import java.util.List;

public class FoodblogListAdapter extends BaseAdapter {

	private ListView listview;

	/**
	 * Same object the caller passed in, not a copy, so changes made by the caller show here.
	 */
	List<FoodBlog> blogs;
	
	private Context context;

	private AsyncLoadImageService  asyncImgLoader;
	
	public FoodblogListAdapter(List<FoodBlog> blogs, Context context,AsyncLoadImageService asyncImgLoader, ListView listView) {
		this.blogs = blogs;
		this.context = context;
		this.asyncImgLoader=asyncImgLoader;
		this.listview=listView;
	}
	
	public int getCount() {
		return blogs == null ? 0 : blogs.size();
	}

	/**
	 * Returns the position rather than the entry; callers needing the entry index blogs directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CustomView customView = null;
		
		// ListView wraps this adapter when a header is added, so position 0 here is the first
		// blog, not the header.
		final FoodBlog b=blogs.get(position);
		// Rows are reused: a new row stores its view lookups in a CustomView tag, and a recycled
		// row reads them back.
		if (convertView == null) {
			customView = new CustomView();
			convertView = LayoutInflater.from(context).inflate(R.layout.xw_recommenditem, null);
			customView.userNameText = (TextView) convertView.findViewById(R.id.follow_userName);
			customView.userIconView = (ImageView) convertView.findViewById(R.id.follow_userIcon);
			customView.userLoactionText = (TextView) convertView.findViewById(R.id.follow_userLocation);
			customView.setFollowButton = ((Button) convertView.findViewById(R.id.set_follow_button));

			convertView.setTag(customView);
		} else {
			customView = (CustomView) convertView.getTag();
		}

		// 每次绑定当前条目,复用的行也打开对应的博客
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 WebViewActivity.bid=b.getId();
				 WebViewActivity.aid=FoodblogActivity.uid;
				 WebViewActivity.blogtitle=b.getTitle();
				context.startActivity(new Intent(context, WebViewActivity.class));
			}
		});
		
		customView.userNameText.setText(b.getTitle());
		// The URL tag must be set before loadBitmap, so a callback arriving later can find this
		// row by that URL.
		customView.userIconView.setTag(b.getImageurl());
		Bitmap drawUserIcon2 = asyncImgLoader.loadBitmap(b.getImageurl(), new AsyncLoadImageService.ImageCallback() {

			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// The callback looks the view up by URL rather than keeping customView. A row
				// recycled for another entry carries a different tag and is not overwritten, and a
				// row scrolled away gives null and is skipped.
				ImageView imageViewByTag = (ImageView) listview
						.findViewWithTag(b.getImageurl());
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(imageBitmap);
				}
			}
			
		},true,false,300);
		// A non-null result is shown immediately. Otherwise the row's previous image is cleared
		// and the callback sets the image when it arrives.
		if (drawUserIcon2 != null) {
			customView.userIconView.setImageBitmap(drawUserIcon2);
		} else {
			customView.userIconView.setImageBitmap(null);
		}
		
		
		return convertView;
	}

	/**
	 * Per-row cache of child views, kept in the row's tag.
	 */
	class CustomView {
		TextView userLoactionText;

		TextView userNameText;

		Button setFollowButton;

		ImageView userIconView;
	}
}
