/*
 * Fills a ListView with notices that a user praised a photo. Each row shows the user's icon, then
 * the name and a fixed notice text in two colours, then a thumbnail of the photo. getView reuses
 * recycled rows through Holder and shows any bitmap a loader already holds at once, otherwise a
 * placeholder. It tags each ImageView with its URL plus position, so a later async callback can
 * find the row through the ListView and skip it if the row now shows another item. addListener
 * rebinds the click handlers on every getView call; they open the photo's blog page or the user's
 * profile.
 */
package cn.garmevio.wblog.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.MessageBlogFinal;
import cn.garmevio.wblog.message.data.VoteNoticeData;
import cn.garmevio.wblog.message.service.AsyncLoadImageService;
import cn.garmevio.wblog.message.util.AsyncLoadImageServiceTZ;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

public class VoteNoticeAdapter extends BaseAdapter {
 private List<VoteNoticeData>voteNoticeDatas;
 private Context context;
 private LayoutInflater layoutInflater;
 private AsyncLoadImageService asyncLoadIconService;
 private AsyncLoadImageServiceTZ asyncImgLoader;
 private ListView listView;
 
 public VoteNoticeAdapter(Context context,List<VoteNoticeData>voteNoticeDatas,
		 ListView listView){
	 this.context=context;
	 this.voteNoticeDatas=voteNoticeDatas;
	 // The context must be an Activity; any other Context fails this cast.
	 this.layoutInflater=((Activity) context).getLayoutInflater();
	 this.listView=listView;
	 // Separate loaders for user icons and photo thumbnails, both created with rounded corners and
	 // compression off.
	 this.asyncLoadIconService=new AsyncLoadImageService(context,false,false);
	 this.asyncImgLoader=new AsyncLoadImageServiceTZ(context,false,false);
 }

	@Override
	public int getCount() {
		
		return voteNoticeDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return voteNoticeDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is just the position, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 Holder holder=null;
		 // A null convertView means a new row: inflate it and keep its child views in a Holder
		 // stored as the view tag. A recycled row takes the Holder from its tag instead of
		 // repeating the findViewById calls.
		 if(convertView==null){
			 holder=new Holder();
			 convertView=layoutInflater.inflate(R.layout.votenoticeitem, null);
			 holder.voteNoticeIcon=(ImageView)convertView.findViewById(R.id.vote_notice_icon);
			 holder.voteNoticeUserName=(TextView)convertView.findViewById(R.id.vote_notice_user_name);
			 holder.stateImage=(ImageView)convertView.findViewById(R.id.state_imageview);
			 holder.voteItemLayout=(RelativeLayout)convertView.findViewById(R.id.vote_item_layout);
			 convertView.setTag(holder);
		 }else{
			 holder=(Holder)convertView.getTag();
		 }
		 
		 //****************图标***********************//
		 String voteNoticeIcon=voteNoticeDatas.get(position).getUserIcon();
		 // The tag joins URL and position, e.g. "abc" and 5 give "abc5", and a null URL gives
		 // "null5". The callback looks the view up by this tag, so if the row was recycled for
		 // another item its tag has changed, the lookup returns null and the late bitmap is
		 // dropped rather than shown in the wrong row.
		 final String iconTag=new StringBuilder(String.valueOf(voteNoticeIcon)).append(position).toString();	
		 holder.voteNoticeIcon.setTag(iconTag);
		 if(voteNoticeIcon!=null&&!"".equals(voteNoticeIcon)){
			 Bitmap cacheBitmap=this.asyncLoadIconService.loadBitmap(voteNoticeIcon, new AsyncLoadImageService.ImageCallback(){
				 @Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					 ImageView imgViewByTag=(ImageView) listView.findViewWithTag(iconTag);
					 if(imgViewByTag!=null){
						 imgViewByTag.setImageBitmap(imageBitmap); 
					 }
				}
				 
			 });
			 // A non-null return is a bitmap already in memory. Null means a download was
			 // scheduled and the callback will set the image later, so the placeholder shows until
			 // then; it also clears an icon left over from a recycled row.
			 if(cacheBitmap!=null){
				 holder.voteNoticeIcon.setImageBitmap(cacheBitmap);
			 }else{
				 holder.voteNoticeIcon.setImageResource(R.drawable.user_xl);
			 }
		 }else{
			 holder.voteNoticeIcon.setImageResource(R.drawable.user_xl);
		 }
		
		 //**********************以上是加载图标*********************************//
		 
		 //**********************名称********************************//
		 String userName=voteNoticeDatas.get(position).getUserName();
		 String content="称赞了您的照片";
		 // Name and text are separated by four spaces, which is why the second span starts at
		 // userName.length()+4. For the name "Tom" the name colour covers 0 to 3, the spaces 3 to
		 // 7 stay uncoloured, and the text colour covers 7 to the end.
		 String total=new StringBuilder(String.valueOf(userName)).append("    ").append(content).toString();
		 SpannableStringBuilder style = new SpannableStringBuilder(total); 	
		 style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_username_color)),0,  
				 userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		 style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_content_color)), 
				    userName.length()+4, total.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		 holder.voteNoticeUserName.setText(style);
		 
		 //**********************加载图片********************************//
		 String stateImageUrl=voteNoticeDatas.get(position).getImageUrl();
		 final String imageTag=new StringBuilder(String.valueOf(stateImageUrl)).append(position).toString();	
		 holder.stateImage.setTag(imageTag);
		 if(stateImageUrl!=null&&!"".equals(stateImageUrl)){
			 // Made visible again because a recycled row may have been hidden by the GONE branch
			 // below.
			 holder.stateImage.setVisibility(View.VISIBLE);
			 Bitmap cacheBitmap=this.asyncImgLoader.loadBitmap(stateImageUrl, new AsyncLoadImageServiceTZ
					 .ImageCallbackOther(){

						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							 ImageView image1=(ImageView) listView.findViewWithTag(imageTag);
							 if(image1!=null){
								// Scaled to the fixed thumbnail size before display, the same as
								// in the cached path below.
								Bitmap bitmap=rotateBitmap(imageBitmap);
								if(bitmap!=null){
									 image1.setScaleType(ImageView.ScaleType.CENTER);
									 image1.setImageBitmap(bitmap);
								} 
							 }
						}
			 });
			 if(cacheBitmap!=null){
				 Bitmap bitmap=rotateBitmap(cacheBitmap);
				 if(bitmap!=null){
					 holder.stateImage.setScaleType(ImageView.ScaleType.CENTER);
					 holder.stateImage.setImageBitmap(bitmap);
				 }
			 }else{
				 holder.stateImage.setScaleType(ImageView.ScaleType.CENTER);
				 holder.stateImage.setImageResource(R.drawable.hot_image_load_bg);
			 }
		 }else{
			 // Rows with no photo URL hide the thumbnail completely.
			 holder.stateImage.setVisibility(View.GONE); 
		 }
		 
		 // Called on every bind so the listeners capture this row's current position, replacing
		 // those set when the view showed another item.
		 addListener(convertView,position); 
		 return convertView;
	}
	private void addListener(View convertView,int position){
		final int pos=position;
		FrameLayout framelayoutright=(FrameLayout)convertView.findViewById(R.id.vote_item_right);
		// Opens the photo's blog page, passing the state owner's id as "pocoid" and the state id
		// as "id".
		framelayoutright.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent1=new Intent(context,MessageBlogFinal.class);
				intent1.putExtra("pocoid",voteNoticeDatas.get(pos).getStateUserId());
				intent1.putExtra("id",voteNoticeDatas.get(pos).getStateId());
				context.startActivity(intent1);
			}			 
		});
		
		ImageView imgview=(ImageView)convertView.findViewById(R.id.vote_notice_icon);
	    imgview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String proId=voteNoticeDatas.get(pos).getUserId();
				Intent intent = new Intent(context,
						UserInfoActivity.class);
				// The user to show is passed through static fields of UserInfoActivity rather than
				// intent extras, and they are set before startActivity.
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = proId;
				context.startActivity(intent);
			}
			 
		 });
	}
	/**
	 * Child views of one row, cached as that row's tag.
	 */
	static class Holder{
		ImageView voteNoticeIcon;
		TextView voteNoticeUserName;
		ImageView stateImage;
		LinearLayout addLayout;
		RelativeLayout voteItemLayout;
	 }
	//图片按比例缩放
	 private Bitmap rotateBitmap(Bitmap bm) {
		    // Scales the bitmap to a 50 dp square whatever its aspect ratio. With density 2.0 the
		    // target is 100 px, so a 400 by 200 bitmap gets factors 0.25 and 0.5 and comes out 100
		    // by 100.
		    Matrix matrix = new Matrix();
		    	float wscale=dip2px( context, 50 );
		    	float hscale=dip2px( context, 50 );
		    	float xScale= (wscale/(bm.getWidth()));
		    	float yScale= (hscale/(bm.getHeight()));
		    	matrix.postScale(xScale,yScale);
		    	Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), 
		    			(bm.getHeight()), matrix, false);
                
		    return bitmap;
		} 
	  //根据手机的分辨率从 dp 的单位 转成为 px(像素)
		  private int dip2px(Context context, float dipValue){ 
	        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 50 dp
	        // at density 1.33 gives 66.5 + 0.5, which truncates to 67.
	        final float scale = context.getResources().getDisplayMetrics().density; 
	        return (int)(dipValue * scale + 0.5f); 
	  }
	
}
