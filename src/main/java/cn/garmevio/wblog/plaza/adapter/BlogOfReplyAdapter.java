/*
 * Binds blog replies to rows that show an avatar, a name, a date and the comment text, recycling
 * each row through a Holder kept in its tag. getView gets or builds the Holder and hands its views
 * to setHolderData. setHolderData fills them for the position and makes both the row and the
 * comment text open the replying user's profile. An avatar the image service returns at once is
 * shown directly; otherwise a placeholder is shown until the load callback finds the icon by its
 * position tag in the ListView. Profiles are opened by setting UserInfoActivity's static fields
 * before starting it.
 */
package cn.garmevio.wblog.plaza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.blog.util.BlogUrlFormatUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.bean.BlogOfReplyData;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**
 * 博客回复列表适配器
 */
public class BlogOfReplyAdapter extends BaseAdapter 
{
	/**
	 * 布局对象
	 */
	private LayoutInflater layoutInflater;
	/**
	 * 数据
	 */
	private List<BlogOfReplyData> blogOfReplyDatas;
	/**
	 * 下载图片服务
	 */
	public AsyncLoadImageService asyncLoadImageService;
	
	private Activity activity;
	
	private ListView listView;
	
	/**
	 * 构造方法
	 */
	public BlogOfReplyAdapter(Activity activity ,List<BlogOfReplyData> blogOfReplyDatas_param,
			ListView listView_param,String pocoId)
	{
		this.blogOfReplyDatas = blogOfReplyDatas_param;
		this.layoutInflater = activity.getLayoutInflater();
		this.activity = activity;
		this.asyncLoadImageService = new AsyncLoadImageService(activity,true,false);
		this.listView = listView_param;
	}

	@Override
	public int getCount() {
		return blogOfReplyDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return blogOfReplyDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder = null;
		// A null convertView means a new row is inflated and its child views are looked up once
		// into a Holder; a recycled row gets its Holder back from the tag.
		if(convertView==null)
		{
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.blogofreplyitem, null);

			initHolderView(convertView,holder);

			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}

		View l_parent = convertView.findViewById(R.id.oddnumberlayout);
		// setHolderData then gives this same view a new click listener for the current position,
		// so the listener set here is replaced on every call.
		l_parent.setOnClickListener(holder.listener);

		this.setHolderData(holder,holder.userIconView,holder.userNameText,
					holder.dateText,holder.commentText,position,l_parent);

		return convertView;
	}

	private void setHolderData(Holder holder,final ImageView userIconView,
			final TextView userNameText,final TextView dateText ,final TextView commentText
			,final int position,View l_parent)
	{
		final String imageUrl = this.blogOfReplyDatas.get(position).getIcon();
		final int iconTag = position;
		// The icon is tagged with its position so the load callback can find it later; once the
		// row is recycled for another position, the lookup for the old tag no longer matches this
		// view.
		userIconView.setTag(iconTag);

		l_parent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BlogOfReplyData blogOfReplyData = blogOfReplyDatas.get(position);
				String userid = blogOfReplyData.getUserId();
				Intent intent = new Intent(activity, UserInfoActivity.class);
				UserInfoActivity.ismyinfo=false;
				UserInfoActivity.UserID=userid;
				activity.startActivity(intent);
			}
		});

		Bitmap bitmap = this.asyncLoadImageService.loadBitmap(
				imageUrl,
				new AsyncLoadImageService.ImageCallback()
				{
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl)
					{
						// findViewWithTag compares tags with equals, so the boxed position matches
						// only an icon still tagged with the same number; a null result means that
						// row is off screen or reused, and the bitmap is dropped.
						ImageView imageViewByTag = (ImageView)listView.findViewWithTag(iconTag);
						if(imageViewByTag!=null)
							imageViewByTag.setImageBitmap(imageBitmap);
					}
				});
		// A non-null return is shown right away; a null return leaves the default icon in place
		// until the callback delivers the bitmap.
		if(bitmap!=null)
			userIconView.setImageBitmap(bitmap);
		else
			userIconView.setImageResource(R.drawable.blog_item_icon);

		//设置姓名，时间，评论
		userNameText.setText(this.blogOfReplyDatas.get(position).getUserName());//姓名
		dateText.setText(this.blogOfReplyDatas.get(position).getDateFormat());//时间
		String comment = this.blogOfReplyDatas.get(position).getComment().trim();
		commentText.setText(comment);//评论
		// The comment text gets its own click listener that opens the replying user's profile in
		// the same way as a tap on the row.
		commentText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BlogOfReplyData blogOfReplyData = blogOfReplyDatas.get(position);
				String userid = blogOfReplyData.getUserId();
				Intent intent = new Intent(activity, UserInfoActivity.class);
				UserInfoActivity.ismyinfo=false;
				UserInfoActivity.UserID=userid;
				activity.startActivity(intent);
			}
		});

		//动态格式化评论link
		BlogUrlFormatUtil.format(activity, holder.commentText, null,null);
	}

	/**
	 * 初始化Holder子View
	 * @param convertView
	 * @param holder
	 */
	private void initHolderView(View convertView,Holder holder)
	{
		holder.userNameText = (TextView)convertView.findViewById(R.id.blogofreply_userName);
		holder.userIconView = (ImageView)convertView.findViewById(R.id.blogofreply_userIcon);
		holder.dateText = (TextView)convertView.findViewById(R.id.blogofreply_date);
		holder.commentText = (TextView)convertView.findViewById(R.id.blogofreply_comment);
	}
	
	class Holder
	{
		TextView userNameText;
		ImageView userIconView;
		TextView dateText;
		TextView commentText;
		
		TextView userNameTextAlt;
		ImageView userIconViewAlt;
		TextView dateTextAlt;
		TextView commentTextAlt;

		/**
		 * Reads the row position from the clicked view's tag, then opens that reply's user profile
		 * by setting UserInfoActivity's static fields before starting it.
		 */
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				int position = (Integer)v.getTag();

				BlogOfReplyData blogOfReplyData = blogOfReplyDatas.get(position);
				String userid = blogOfReplyData.getUserId();
				Intent intent = new Intent(activity, UserInfoActivity.class);
				UserInfoActivity.ismyinfo=false;
				UserInfoActivity.UserID = userid;
				activity.startActivity(intent);
			}
		};
	}
}
