/*
 * Binds reply messages to list rows showing the replier's avatar, the name and reply text in two
 * colours, and the replied-to blog's text with a square-cropped picture. Avatars and blog pictures
 * come from two AsyncLoadImageService instances. A bitmap returned at once is shown directly;
 * otherwise a placeholder stays until the load callback finds the row's view in listView by its
 * tag. Tapping the row opens a dialog to view the blog or reply to the comment, and tapping the
 * avatar opens the replier's profile.
 */
package cn.garmevio.wblog.message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.garmevio.wblog.message.ReplyCommentActivity;
import cn.garmevio.wblog.message.data.ReplyMessageData;
import cn.garmevio.wblog.message.service.AsyncLoadImageService;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

public class ReplyMessageAdapter extends BaseAdapter {
	
	private Context context;
	private List<ReplyMessageData> replyMessageDatas;
	private LayoutInflater layoutInflater;
	/**
	 * Searched by tag in the load callbacks to find the view, if any, that still shows a given
	 * row.
	 */
	private ListView listView;
	
	private ViewGroup.LayoutParams stateLayoutParams;
	
	/** 加载微博主图像服务 */
	private AsyncLoadImageService asyncLoadImageService;
	private AsyncLoadImageService asyncLoadIconService;
	/** 需要请求的图片宽度 */
	private int requestWidth;
	
	
	public ReplyMessageAdapter(Context context, List<ReplyMessageData> replyMessageDatas, ListView listView) {
		this.context = context;
		this.replyMessageDatas = replyMessageDatas;
		this.layoutInflater = ((Activity) context).getLayoutInflater();
		this.listView = listView;
		
		asyncLoadIconService = new AsyncLoadImageService(context,false, false);
		final float scale = context.getResources().getDisplayMetrics().density;
		// Blog pictures are requested and shown as a 120dp square in pixels, e.g. density 2.0
		// gives 240 + 0.5, truncated to 240.
		this.requestWidth = (int) (120 * scale + 0.5f);
		this.asyncLoadImageService = new AsyncLoadImageService(context, this.requestWidth);
	}

	@Override
	public int getCount() {
		return this.replyMessageDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.replyMessageDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call and convertView is ignored, so tags and listeners
		// always go onto a fresh view.
		View view = this.layoutInflater.inflate(R.layout.replymessageitem, null);
		
		ImageView replyMessageIcon = (ImageView) view.findViewById(R.id.reply_message_icon);
		
		TextView replyMessageUserName = (TextView) view.findViewById(R.id.reply_message_user_name);
		
		ImageView stateImage = (ImageView) view.findViewById(R.id.state_image);
		this.stateLayoutParams = stateImage.getLayoutParams();
		this.stateLayoutParams.width = requestWidth;
		this.stateLayoutParams.height = requestWidth;
		stateImage.setLayoutParams(this.stateLayoutParams);
		
		TextView stateContent = (TextView) view.findViewById(R.id.state_content);
		
		String userIconUrl = this.replyMessageDatas.get(position).getUserIcon();
		// Pairing URL and position makes the tag unique to this row, so the callback only updates
		// a view still tagged for it. If that view is gone, findViewWithTag returns null and the
		// bitmap is dropped. A null URL still yields a tag such as "null3".
		final String iconTag = userIconUrl + position;
		replyMessageIcon.setTag(iconTag);
		if (userIconUrl != null && !"".equals(userIconUrl)) {
			Bitmap cacheBitmap = this.asyncLoadIconService.loadBitmap(userIconUrl, new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageView = (ImageView) listView.findViewWithTag(iconTag);
					if (imageView != null) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});

			if (cacheBitmap != null) {
				replyMessageIcon.setImageBitmap(cacheBitmap);
			}else{
				// Generic avatar until the callback sets the downloaded one.
				replyMessageIcon.setImageResource(R.drawable.user_xl);
			}
			
		}else{
			replyMessageIcon.setImageResource(R.drawable.user_xl);
		}
		
		String userName = this.replyMessageDatas.get(position).getUserName();
		String content = this.replyMessageDatas.get(position).getReplyContent();
		// Four spaces separate name and reply, so the second span starts at 4 + name length. For
		// "Ann" and "hi" the total is "Ann    hi" (length 9): 0 to 3 gets the username colour, 7
		// to 9 the content colour.
		String total = userName+"    "+content;
		SpannableStringBuilder style = new SpannableStringBuilder(total);
		style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.message_username_color)), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.message_content_color)), 4+userName.length(), total.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		replyMessageUserName.setText(style);
		
		
		String stateImageUrl = this.replyMessageDatas.get(position).getBlogData().getBlogImageUrl();
		final String imageTag = stateImageUrl+position;
		stateImage.setTag(imageTag);
		// With no picture URL the ImageView is set GONE, so the row takes no space for it.
		if (stateImageUrl != null && !"".equals(stateImageUrl)) {
			stateImage.setVisibility(View.VISIBLE);
			Bitmap cacheBitmap = this.asyncLoadImageService.loadBitmap(stateImageUrl, new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String stateImageUrl) {
					ImageView imageView = (ImageView) listView.findViewWithTag(imageTag);
					if (imageView != null) {
						// The loaded picture is cut to a square before display, the same as a
						// cached bitmap below.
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
					stateImage.setImageBitmap(roBitmap);
				}
			}else{
				// Loading background shown until the callback delivers the picture.
				stateImage.setImageResource(R.drawable.hot_image_load_bg);
			}
		}else{
			stateImage.setVisibility(View.GONE);
		}
		
		stateContent.setText(this.replyMessageDatas.get(position).getBlogData().getBlogContent());
		String location = this.replyMessageDatas.get(position).getBlogData().getLocation();
		String locationName = this.replyMessageDatas.get(position).getBlogData().getLocationName();
		// The blog text, location and location name are passed to BlogUrlFormatUtil.format after
		// the text is set on stateContent.
		BlogUrlFormatUtil.format(this.context, stateContent, location, locationName);
		
		
		this.addListener(view , position);
		
		return view;
	}
	
	
	/**
	 * Row taps show a three-item dialog. Item 0 opens MessageBlogFinal with the blog owner's id as
	 * "pocoid" and the blog id as "id". Item 1 opens ReplyCommentActivity with the same extras
	 * plus the replier's name as "userName". Item 2 dismisses the dialog. The data is read from
	 * replyMessageDatas at tap time using the captured position.
	 */
	private void addListener(View convertView , int position){
		final int pos = position;
		LinearLayout reply_item_right = (LinearLayout) convertView.findViewById(R.id.reply_item_right);
		reply_item_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String[] items = {"查看微博","回复评论","取消"};
				AlertDialog alertDialog = new AlertDialog.
				Builder(ReplyMessageAdapter.this.context).
				setTitle("请选择操作").
				setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(item == 0){
							Intent intent = new Intent(ReplyMessageAdapter.this.context,MessageBlogFinal.class);
							intent.putExtra("pocoid", ReplyMessageAdapter.this.replyMessageDatas.get(pos).getBlogData().getUserId());
							intent.putExtra("id", ReplyMessageAdapter.this.replyMessageDatas.get(pos).getBlogData().getBlogId());
							ReplyMessageAdapter.this.context.startActivity(intent);
						}else if(item == 1){
							Intent intent = new Intent(ReplyMessageAdapter.this.context,ReplyCommentActivity.class);
							intent.putExtra("pocoid", ReplyMessageAdapter.this.replyMessageDatas.get(pos).getBlogData().getUserId());
							intent.putExtra("id", ReplyMessageAdapter.this.replyMessageDatas.get(pos).getBlogData().getBlogId());
							intent.putExtra("userName", ReplyMessageAdapter.this.replyMessageDatas.get(pos).getUserName());
							ReplyMessageAdapter.this.context.startActivity(intent);
						}else {
							dialog.dismiss();
						}
					}
				}).create();
				alertDialog.show();
			}
		});
		
		ImageView reply_message_icon = (ImageView)convertView.findViewById(R.id.reply_message_icon);
		reply_message_icon.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				String pocoId = ReplyMessageAdapter.this.replyMessageDatas.get(pos).getUserId();

				
				Intent intent = new Intent(ReplyMessageAdapter.this.context,UserInfoActivity.class);
				// The target user reaches UserInfoActivity through its static fields, not intent
				// extras, so they are set before startActivity.
				UserInfoActivity.ismyinfo=false;
				UserInfoActivity.UserID = pocoId;
				ReplyMessageAdapter.this.context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns a square whose side is the shorter edge. If one edge is at least 30 px longer, the
	 * square starts 30 px in along that edge; otherwise it starts at the corner. For example,
	 * 200x100 gives a 100x100 square at x=30, 100x200 one at y=30, and 120x100 one at (0,0).
	 */
	private Bitmap rotateBitmap (Bitmap bm){
		Bitmap bitmap;
		if(bm.getWidth()-30 >= bm.getHeight()){
			bitmap = Bitmap.createBitmap(bm , 30 , 0 , bm.getHeight() , bm.getHeight());
		}else if(bm.getHeight()-30 >= bm.getWidth()){
			bitmap = Bitmap.createBitmap(bm , 0 , 30 , bm.getWidth() , bm.getWidth());
		}else{
			if(bm.getWidth() >= bm.getHeight()){
				bitmap = Bitmap.createBitmap(bm , 0 , 0 , bm.getHeight() , bm.getHeight());
			}else{
				bitmap =  Bitmap.createBitmap(bm , 0 , 0 , bm.getWidth() , bm.getWidth());
			}
		}
		return bitmap;
	}
	
	
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation.
	 */
	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
