/*
 * Each bind rebuilds a row's grid from scratch: column count, widths and a fresh BlogGridAdapter.
 * Because of that, a recycled row carries nothing over from the day it showed before. Image
 * callbacks do not hold the ImageView they were started for. They look the cell up again by URL
 * tag through the ListView, since the cell may already show another blog by the time the image
 * arrives.
 */
package cn.garmevio.wblog.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.MessageBlogFinal;
import cn.garmevio.wblog.user.blogutil.TextViewHtmlUtil;
import cn.garmevio.wblog.user.img.AsyncLoadImageService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 个人主页的微博列表：每天一行（userinfolist_item），左边是日期（ztday 日、ztweek 月和星期），
 * 右边是当天微博的横向一排格子（gv，在 hsView3 里横向滚动；每格 userinfogridview_item：
 * faceimg 图片、facetext 文字）。点格子打开该条微博。
 * <p>
 * 持有页面的列表本身，notifyDataSetChanged 后显示其中的内容。
 */
public class UserInfoListAdapter extends BaseAdapter {

	/**
	 * Indexed by DAY_OF_WEEK - 1, because Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private List<BlogTimeBean> timeBeans;
	private Context context;
	private AsyncLoadImageService asyncImgLoader;
	private ListView listView;
	/** 格子宽度和间距（px） */
	private int itemWidth;
	private int spacing;

	public UserInfoListAdapter(List<BlogTimeBean> timeBeans, Context context,
			AsyncLoadImageService asyncImgLoader, ListView listView) {
		this.timeBeans = timeBeans;
		this.context = context;
		this.asyncImgLoader = asyncImgLoader;
		this.listView = listView;
		// Converts 80dp and 5dp to pixels, truncating. At density 1.5 this gives itemWidth 120 and
		// spacing 7 (7.5 cut down).
		float density = context.getResources().getDisplayMetrics().density;
		itemWidth = (int) (80 * density);
		spacing = (int) (5 * density);
	}

	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return timeBeans == null ? 0 : timeBeans.size();
	}

	public Object getItem(int position) {
		return timeBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row runs findViewById; recycled rows get their views back from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.userinfolist_item, null);
			holder = new ViewHolder();
			holder.dayText = (TextView) convertView.findViewById(R.id.ztday);
			holder.weekText = (TextView) convertView.findViewById(R.id.ztweek);
			holder.gridView = (GridView) convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BlogTimeBean timeBean = timeBeans.get(position);
		Calendar calendar = Calendar.getInstance();
		try {
			// MONTH is zero-based, hence the + 1 below: May gives 4 and shows as 5月. A date that
			// fails to parse is shown as raw text with an empty week line.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(timeBean.getDate()));
			holder.dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			holder.weekText.setText((calendar.get(Calendar.MONTH) + 1) + "月 "
					+ WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
		} catch (ParseException e) {
			holder.dayText.setText(timeBean.getDate());
			holder.weekText.setText("");
		}

		// 一排放下当天所有微博，宽度随条数变化，由外层的横向滚动显示
		final List<BlogData> blogs = timeBean.getBlogs();
		int count = blogs == null ? 0 : blogs.size();
		GridView gridView = holder.gridView;
		// Always at least one column, even for a day with no blogs.
		gridView.setNumColumns(Math.max(count, 1));
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(spacing);
		gridView.setStretchMode(GridView.NO_STRETCH);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params != null) {
			// For 3 blogs at density 1.5, the width is 3 * 120 + 2 * 7 = 374 px; for 0 blogs it is
			// 0. Setting the params again makes the new width take effect.
			params.width = count * itemWidth + Math.max(count - 1, 0) * spacing;
			gridView.setLayoutParams(params);
		}
		// A new adapter on every bind keeps the cells tied to this day's list.
		gridView.setAdapter(new BlogGridAdapter(blogs));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// blogs is the same list the grid adapter shows, so the position maps to the
				// tapped cell.
				BlogData blog = blogs.get(position);
				Intent intent = new Intent(context, MessageBlogFinal.class);
				// MessageBlogFinal receives the blog's owner under "pocoid" and the blog under
				// "id".
				intent.putExtra("pocoid", blog.getUserId());
				intent.putExtra("id", blog.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView dayText;
		TextView weekText;
		GridView gridView;
	}

	/**
	 * 一天里的微博格子
	 */
	private class BlogGridAdapter extends BaseAdapter {

		private List<BlogData> blogs;

		BlogGridAdapter(List<BlogData> blogs) {
			this.blogs = blogs;
		}

		public int getCount() {
			return blogs == null ? 0 : blogs.size();
		}

		public Object getItem(int position) {
			return blogs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Grid cells keep no holder, so each bind looks up both views again.
				convertView = LayoutInflater.from(context).inflate(R.layout.userinfogridview_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.faceimg);
			TextView textView = (TextView) convertView.findViewById(R.id.facetext);
			BlogData blog = blogs.get(position);
			textView.setText(blog.getContent());
			TextViewHtmlUtil.cleanAnchor(textView);

			final String imageUrl = blog.getImageUrl();
			if (imageUrl == null || "".equals(imageUrl)) {
				// 纯文字微博只显示文字
				imageView.setTag(null);
				imageView.setImageBitmap(null);
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				// 按地址找回仍在显示这张图的格子，复用的格子换了地址就不会被旧图覆盖
				imageView.setTag(imageUrl);
				Bitmap bitmap = asyncImgLoader.loadBitmap(imageUrl,
						new AsyncLoadImageService.ImageCallback() {

							public void imageLoaded(Bitmap imageBitmap, String url) {
								ImageView view = (ImageView) listView.findViewWithTag(imageUrl);
								if (view != null) {
									view.setImageBitmap(imageBitmap);
								}
							}
						}, false, false, itemWidth);
				// The returned bitmap is shown at once. When it is null, the recycled cell is left
				// blank instead of keeping the previous blog's image until the callback runs.
				imageView.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}
}
