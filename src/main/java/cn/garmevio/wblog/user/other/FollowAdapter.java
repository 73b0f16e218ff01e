/*
 * Binds follow-list records to rows that show avatar, name, city and a follow toggle, and sends
 * follow or unfollow requests from that toggle. A click disables the button, posts an immediate
 * flip to the handler and starts a thread that calls FollowService.setFollowing and posts the
 * outcome. The handler runs on the main thread and updates the record's isFollowed value. It also
 * re-enables the button it finds by position tag and redraws through the reference set by
 * setAdapter. Avatars come from an AsyncLoadImageService whose callback finds its ImageView by
 * tag, so a recycled row does not get another row's image.
 */
package cn.garmevio.wblog.user.other;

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
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;

import java.util.List;

/**
 * 关注者适配器 adapter
 */

public class FollowAdapter extends BaseAdapter{
	private ListView listView;
	private List<FollowData> followDatas;
	private LayoutInflater layoutInflater;
	private static final int FOLLOWED_SUCCESS=1;
	private static final int FOLLOWED_FAIL = 2;
	private String pocoId;//当前登录者的poco365ID
	private String add;//关注标识 1表示点击关注 0表示取消关注
	/**
	 * Public so the activity can release its cache in onDestroy.
	 */
	public AsyncLoadImageService asyncLoadImageService;//采用异步加载图片 为图片值做缓存处理
	/**
	 * Null until setAdapter is called; the handler calls notifyDataSetChanged through it.
	 */
	private FollowAdapter adapter;

	//我关注的用户要判断是否关注
	Handler handler = new Handler(){
		public void handleMessage(Message message){
			Bundle data = message.getData();
			int position = data.getInt("position");
			// getView tags each button with its Integer position; the lookup returns null when
			// that row is off screen, and then only the record is updated.
			Button setFollowButton = (Button)listView.findViewWithTag(position);
			boolean followFlag = data.getBoolean("followFlag");
			String isFollowed = data.getString("isFollowed");
			if(setFollowButton!= null && data.getBoolean("requestDone")){
				setFollowButton.setEnabled(true);
			}
			// isFollowed is the value captured at click time, so a false result or an exception
			// puts the record back to its state before the click.
			if(!followFlag){//请求未成功时恢复原关注状态
				followDatas.get(position).setIsFollowed(isFollowed);
				adapter.notifyDataSetChanged();
			}
			switch(message.what){
			case FOLLOWED_SUCCESS:
				if(followFlag){
					FollowData userData = followDatas.get(position);
					// The new state is worked out from the captured value, not the record's
					// current one, so both messages of one click agree: a captured 0 becomes 1
					// twice, or goes back to 0 if the request fails.
					if(isFollowed.equals("1")){
						userData.setIsFollowed("0");//取消关注
					}else{
						userData.setIsFollowed("1");//1表示被关注 0表示未被关注
					}					
					adapter.notifyDataSetChanged();
				}
				break;
			case FOLLOWED_FAIL:
				break;
			}
			
		}
	};
	
	//加载数据
	public FollowAdapter(Activity activity,List<FollowData> followDatas,ListView listView,String pocoId){
		super();
		// The list is kept by reference, so rows the activity appends show up after
		// notifyDataSetChanged.
		this.followDatas = followDatas;
		layoutInflater = activity.getLayoutInflater();
		asyncLoadImageService = new AsyncLoadImageService(activity,true,false);
		this.listView = listView;
		this.pocoId = pocoId;
	}

	//获取要显示的item个数
	public int getCount() {
		return followDatas.size();
	}

	//获取具体item组件数据 要实现显示的item具体数据 必须要定义一个FollowData表
	public Object getItem(int position) {
		return followDatas.get(position);
	}
    
	//获取item的唯一id的方法
	public long getItemId(int position) {
		return position;
	}

	//获取具体视图
	public View getView(int position, View convertView, ViewGroup parent) {
		// 通过Holder来减少每次加载视图时对内存的占用
		Holder holder = null;
		
		// 判断是否有缓存 减少资源重复利用
		if(convertView==null){
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.xw_recommenditem, null);			
			holder.userNameText = (TextView)convertView.findViewById(R.id.follow_userName);//获取用户名布局内容
			holder.userIconView = (ImageView)convertView.findViewById(R.id.follow_userIcon);//获取用户图标布局内容
			holder.userLoactionText=(TextView)convertView.findViewById(R.id.follow_userLocation);//获取用户所在城市文本内容
			holder.setFollowButton=(Button)convertView.findViewById(R.id.set_follow_button);//设置关注按钮 对自己关注的对象可以显示是否关注
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}

		//获取用户浏览时动态加载列表图标  采用内存缓存加载优化处理 通过position设置唯一iconTag,便于向缓存中取图片
		String imageUrl = followDatas.get(position).getUserIcon();
		// The tag joins the URL and the position, so the callback only fills a view that still
		// shows this row; a recycled view has been retagged and is not found.
		final String iconTag = imageUrl+position;
		holder.userIconView.setTag(iconTag);
		// Clears the image a recycled row still shows until the new one arrives.
		holder.userIconView.setImageBitmap(null);
		Bitmap cacheBitmap;
		cacheBitmap = asyncLoadImageService.loadBitmap(
				imageUrl,
				new AsyncLoadImageService.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(iconTag);
						if (imageView != null) {
							imageView.setImageBitmap(imageBitmap);							
						}
					}
				});
		// A non-null return is shown at once; otherwise the row waits for the callback.
		if (cacheBitmap != null) {
			holder.userIconView.setImageBitmap(cacheBitmap);
		}		
		
		holder.userLoactionText.setText(followDatas.get(position).getCity());//设置用户所在地
		holder.userNameText.setText(followDatas.get(position).getUserName());//设置用户名
		String isFollowed = followDatas.get(position).getIsFollowed();//获取是否被关注
		holder.setFollowButton.setTag(position);//根据position来设置Tag标识 便于获取当前点击item的in
		
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if(followDatas.get(position).getUserId().equals(pocoId)){//判断关注者是否是当前登陆者poco365
			holder.setFollowButton.setVisibility(View.GONE);
		}else{
			holder.setFollowButton.setVisibility(View.VISIBLE);
			if("1".equals(isFollowed)){//1表示被关注 0表示未被关注
				holder.setFollowButton.setBackgroundResource(R.drawable.gz_ed);//当已经被关注时显示已关注图标
			}else{
				holder.setFollowButton.setBackgroundResource(R.drawable.add_gz);//当未被关注显示未关注图标
			}
			
			// The listener belongs to the holder and reads the position from the button's tag at
			// click time, so a recycled row acts on the record it currently shows.
			holder.setFollowButton.setOnClickListener(holder.listener);//为每个item中的关注图标设置点击事件
		}
		return convertView;
	}

	//内部类
	class Holder{
		TextView userNameText;//显示用户名
		ImageView userIconView;//显示用户头像
		TextView userLoactionText;//显示用户所在城市
		Button setFollowButton;//设置是否关注
		
		View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v) {
				// Stays disabled until the handler gets the request's reply for this position, so one row
				// cannot start a second request meanwhile.
				v.setEnabled(false);
				final int position = (Integer)v.getTag();//获取当前点击item的in
				final String isFollowed = followDatas.get(position).getIsFollowed();//获取是否被关注
				Message msg = new Message();
				Bundle followBundle = new Bundle();
				followBundle.putInt("position", position);
				followBundle.putBoolean("followFlag",true);
				followBundle.putString("isFollowed", isFollowed);
				msg.setData(followBundle);
				// This first message is posted before the request and flips the state at once. The
				// thread's later message either repeats the same flip or, when it fails, restores the
				// earlier state; only that later message re-enables the button.
				msg.what = FOLLOWED_SUCCESS;
				
				if("1".equals(isFollowed)){//1表示被关注 0表示未被关注
					add = "0";//表示取消关注
					handler.sendMessage(msg);
				}else{
					add = "1";//表示点击关注
					handler.sendMessage(msg);
				}
				
				// Copied because add is a shared field that a later click can overwrite before
				// this thread reads it.
				final String followAdd = add;
				new Thread(new Runnable(){
					public void run(){
						//根据id请求服务器关注或取消关注某人
						boolean followFlag = false;
						Message message = new Message();
						try{
							// A false return leaves followFlag false under FOLLOWED_SUCCESS and an
							// exception gives FOLLOWED_FAIL; in both cases the handler restores
							// the earlier state.
							followFlag = FollowService.setFollowing(pocoId, followDatas.get(position).getUserId(), followAdd);
							message.what = FOLLOWED_SUCCESS;
						}catch(Exception e){
							message.what = FOLLOWED_FAIL;
						}
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putBoolean("followFlag", followFlag);
						bundle.putString("isFollowed", isFollowed);
						bundle.putBoolean("requestDone", true);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}).start();
			}
		};
	}
	public void setAdapter(FollowAdapter adapter) {
		this.adapter = adapter;
	}
}
