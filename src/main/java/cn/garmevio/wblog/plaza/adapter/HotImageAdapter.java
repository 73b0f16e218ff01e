/*
 * Supplies square image cells for a list of hot images, with each cell sized to
 * Constant.WIN_ITEM_WIDTH and filled from AsyncLoadImageService. getView reuses rows through
 * ViewHolder and tags each ImageView with its URL plus its position. The image callback finds the
 * view again by that tag, so a late bitmap lands only on a cell still showing that entry.
 * changeToPx converts dip values to pixels from the screen's dpi.
 */
package cn.garmevio.wblog.plaza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.plaza.util.Constant;

import java.util.List;

public class HotImageAdapter extends BaseAdapter
{
	/**
	 * 布局对象
	 */
	private LayoutInflater layoutInflater;
	/**
	 * 图片信息
	 */
	public List<HotImageData> mHotImageDatas;
	/**
	 * 下载图片服务
	 */
	public AsyncLoadImageService asyncLoadImageService;
	private ListView listView;
	private int itemWidth;
	private double density;
	
	public HotImageAdapter(Activity activity, List<HotImageData> list,ListView listView)
	{
		this.mHotImageDatas = list;
		this.layoutInflater = activity.getLayoutInflater();
		this.listView = listView;
		this.asyncLoadImageService = new AsyncLoadImageService(activity,0);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// This holds densityDpi (for example 160, 240 or 320), not the scale factor, which is why
		// changeToPx divides by 160.
		density = metrics.densityDpi;
		itemWidth = Constant.WIN_ITEM_WIDTH;
	}

	@Override
	public int getCount()
	{
		return mHotImageDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mHotImageDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = layoutInflater.inflate(
					R.layout.rightlist_hotimageitem, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.hot_image_itemImage);
			
			View v = convertView.findViewById(R.id.linearLayout1);
			// Width and height both get itemWidth, which makes the cell square; this happens only
			// when a row is inflated, and recycled rows keep that size.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(itemWidth,itemWidth);
			v.setLayoutParams(fl);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String imageUrl = this.mHotImageDatas.get(position).getImageUrl();
		// Adding the position keeps the tags distinct when one URL appears twice; for example,
		// "a.jpg" at position 3 is tagged "a.jpg3".
		final String imageTag = imageUrl + position;
		holder.imageView.setTag(imageTag);

		Bitmap bitmap = this.asyncLoadImageService.loadBitmap(imageUrl,
				new AsyncLoadImageService.ImageCallback()
				{
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl)
					{
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageTag);
						if (imageViewByTag != null)
						{
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				});
		if (bitmap != null)
			holder.imageView.setImageBitmap(bitmap);
		else
		{
			// ColorDrawable takes an ARGB value, so 0xf0f0f0 has a zero alpha byte and draws as
			// fully transparent.
			holder.imageView.setImageDrawable(new ColorDrawable(0xf0f0f0));
		}

		return convertView;
	}
	
	/**
	 * 屏幕分辨率转换
	 * @param dip:ImageView控件所需要的宽度或高度的值
	 * @return：根据用户屏幕的密度换算出的像素值
	 */
	public int changeToPx(int dip)
	{
		// For example, a densityDpi of 240 and a dip of 50 give 240 / 160 × 50 = 75 pixels, and a
		// densityDpi of 320 gives 100.
		double px = density * 1.0 / 160.0 * dip;
		return (int)Math.round(px);
	}

	static class ViewHolder
	{
		ImageView imageView;
		ImageView imageViewAlt;
	}
}
