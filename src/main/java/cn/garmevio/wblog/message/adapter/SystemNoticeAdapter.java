/*
 * Binds system notices to list rows showing a user's avatar, the name followed by the fixed text
 * "发布了微博", the notice content and an optional square-cropped picture. Rows are recycled through a
 * Holder kept as the row view's tag. Every call must therefore reset each child's image,
 * visibility, tag and listeners for the new position. Images load through two
 * AsyncLoadImageService instances, with the callbacks finding the target view in listView by tag.
 * Row taps open the blog in MessageBlogFinal, and avatar taps open the user's profile.
 */
package cn.garmevio.wblog.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.blog.util.BlogUrlFormatUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.MessageBlogFinal;
import cn.garmevio.wblog.message.data.SystemNoticeData;
import cn.garmevio.wblog.message.service.AsyncLoadImageService;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {
	
	private Context context;
	private List<SystemNoticeData> systemDatas;
	private LayoutInflater layoutInflater;
	private ListView listView;
	
	private ViewGroup.LayoutParams stateLayoutParams;
	
	/** 加载微博主图像服务 */
	private AsyncLoadImageService asyncLoadImageService;
	private AsyncLoadImageService asyncLoadIconService;
	/** 需要请求的图片宽度 */
	private int requestWidth;
	
	
	public SystemNoticeAdapter(Context context, List<SystemNoticeData> systemDatas, ListView listView) {
		this.context = context;
		this.systemDatas = systemDatas;
		this.layoutInflater = ((Activity) context).getLayoutInflater();
		this.listView = listView;
		
		asyncLoadIconService = new AsyncLoadImageService(context,false, false);
		final float scale = context.getResources().getDisplayMetrics().density;
		this.requestWidth = (int) (120 * scale + 0.5f);
		this.asyncLoadImageService = new AsyncLoadImageService(context, this.requestWidth);
	}

	@Override
	public int getCount() {
		return this.systemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.systemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		// Inflation and findViewById run only for a new row; a recycled view already carries its
		// Holder. The Holder sits on the row view while the URL tags sit on the child ImageViews,
		// so the two never clash.
		if(convertView == null){
			holder = new Holder();
			convertView = this.layoutInflater.inflate(R.layout.system_notice_item, null);
			holder.systemLayout =(LinearLayout)convertView.findViewById(R.id.system_item_right);
			
			holder.systemIcon = (ImageView) convertView.findViewById(R.id.system_icon);
			
			holder.systemUserName = (TextView) convertView.findViewById(R.id.system_user_name);
			
			holder.systemContent = (TextView) convertView.findViewById(R.id.system_content);
			
			holder.systemImageView = (ImageView)convertView.findViewById(R.id.system_imageview);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		
		this.stateLayoutParams = holder.systemImageView.getLayoutParams();
		this.stateLayoutParams.width = requestWidth;
		this.stateLayoutParams.height = requestWidth;
		holder.systemImageView.setLayoutParams(this.stateLayoutParams);
		
		
		String systemIcon = this.systemDatas.get(position).getUserIcon();
		// Retagging matters on reuse: a pending callback for the view's previous position searches
		// for its old tag. It no longer finds this view and leaves it untouched.
		final String iconTag = systemIcon+position;
		holder.systemIcon.setTag(iconTag);
		if (systemIcon != null && !"".equals(systemIcon)) {
			Bitmap cacheBitmap = this.asyncLoadIconService.loadBitmap(systemIcon, new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageView = (ImageView) listView.findViewWithTag(iconTag);
					if (imageView != null) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});

			// A recycled bitmap cannot be drawn, so it falls back to the generic avatar like a
			// cache miss.
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				holder.systemIcon.setImageBitmap(cacheBitmap);
			}else{
				holder.systemIcon.setImageResource(R.drawable.user_xl);
			}	
		}else{
			holder.systemIcon.setImageResource(R.drawable.user_xl);
		}
		
		
		String systemImageUrl = this.systemDatas.get(position).getImageUrl();
		final String imageTag = systemImageUrl+position;
		holder.systemImageView.setTag(imageTag);
		if (systemImageUrl != null && !"".equals(systemImageUrl)) {
			// Set VISIBLE explicitly because a recycled view may have been hidden with GONE for an
			// earlier row.
			holder.systemImageView.setVisibility(View.VISIBLE);
			Bitmap cacheBitmap = this.asyncLoadImageService.loadBitmap(systemImageUrl, new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String stateImageUrl) {
					ImageView imageView = (ImageView) listView.findViewWithTag(imageTag);
					if (imageView != null) {
						Bitmap rotateBitmap =rotateBitmap(imageBitmap);
						if(rotateBitmap != null){
							imageView.setImageBitmap(rotateBitmap);
						}
					}
				}
			});

			if (cacheBitmap != null) {
				Bitmap roBitmap = rotateBitmap(cacheBitmap);
				if(roBitmap != null){
					holder.systemImageView.setImageBitmap(roBitmap);
				}
			}else{
				holder.systemImageView.setImageResource(R.drawable.hot_image_load_bg);
			}
		}else{
			holder.systemImageView.setVisibility(View.GONE);
		}
		
		String userName = this.systemDatas.get(position).getUserName();
		// Four spaces follow the name and the second span starts after them. For "Bo" the total
		// has length 2 + 4 + 5 = 11, so 0 to 2 gets the username colour and 6 to 11 the content
		// colour.
		String total = userName+"    "+"发布了微博";
		SpannableStringBuilder style = new SpannableStringBuilder(total);
		style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.message_username_color)), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.message_content_color)), 4+userName.length(), total.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.systemUserName.setText(style);
		
		
		holder.systemContent.setText(this.systemDatas.get(position).getContent());
		
		// Notices carry no location, so null is passed for both location arguments.
		BlogUrlFormatUtil.format(this.context, holder.systemContent, null, null);
		// setOnClickListener replaces any earlier listener, so a recycled view's taps go to the
		// current position.
		this.addListener(convertView, position);
		
		return convertView;
	}
	
	
	/**
	 * Row taps open MessageBlogFinal with the notice's user id as "pocoid" and its state id as
	 * "id". Avatar taps open UserInfoActivity. Both read systemDatas at tap time using the
	 * captured position.
	 */
	private void addListener(View convertView , int position){
		final int pos = position;
		LinearLayout system_item_right = (LinearLayout)convertView.findViewById(R.id.system_item_right);
		system_item_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SystemNoticeAdapter.this.context,MessageBlogFinal.class);
				intent.putExtra("pocoid", SystemNoticeAdapter.this.systemDatas.get(pos).getUserId());
				intent.putExtra("id", SystemNoticeAdapter.this.systemDatas.get(pos).getStateId());
				SystemNoticeAdapter.this.context.startActivity(intent);
			}
		});
		
		ImageView system_icon = (ImageView)convertView.findViewById(R.id.system_icon);
		system_icon.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				String pocoId = SystemNoticeAdapter.this.systemDatas.get(pos).getUserId();
				
				System.out.println("=="+"poco id=="+pocoId);
				
				Intent intent = new Intent(SystemNoticeAdapter.this.context,UserInfoActivity .class);
				// The target user reaches UserInfoActivity through its static fields, so they must
				// be set before startActivity.
				UserInfoActivity.ismyinfo=false;
				UserInfoActivity.UserID = pocoId;
				SystemNoticeAdapter.this.context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Same square crop: shorter edge as side, offset 30 px along an edge that is at least 30 px
	 * longer, e.g. 100x200 gives a 100x100 square at y=30.
	 */
	private Bitmap rotateBitmap (Bitmap bm){
		Bitmap bitmap;
		if(bm.getWidth()-30 >= bm.getHeight()){
			bitmap = Bitmap.createBitmap(bm , 30 , 0 , bm.getHeight() , bm.getHeight());
		}else if(bm.getHeight()-30 >= bm.getWidth()){
			bitmap = Bitmap.createBitmap(bm , 0 , 30 , bm.getWidth() , bm.getWidth());
		}else{
			if(bm.getWidth() >= bm.getHeight()){
				bitmap =  Bitmap.createBitmap(bm , 0 , 0 , bm.getHeight() , bm.getHeight());
			}else{
				bitmap =  Bitmap.createBitmap(bm , 0 , 0 , bm.getWidth() , bm.getWidth());
			}
		}
		return bitmap;
	}
	
	
	/**
	 * Adds 0.5 before the int cast so the dp-to-pixel result rounds to nearest.
	 */
	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Per-row cache of child views, stored as the row view's tag so lookups happen once per
	 * inflated row.
	 */
	static class Holder{
		ImageView systemIcon;
		TextView systemUserName;
		ImageView systemImageView;
		TextView systemContent;
		LinearLayout systemLayout;
		LinearLayout addLayout;
	}

}
