/*
 * Shows a paged list of either the users someone follows or their followers, chosen by the
 * FOLLOW_COUNT extra, loading ten rows per request on background threads. Each worker thread
 * stores its page in the shared followDatas field and posts a message code to the handler. The
 * handler runs on the main thread and builds or extends the adapter. The first page creates the
 * FollowAdapter, and later pages, started by scrolling to the footer, are appended to the list
 * that adapter holds. loadFlag stops onScroll from starting another load while one is running, and
 * onDestroy releases the adapter's image cache.
 */
package cn.garmevio.wblog.user.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**
 *我关注的人 关注我的人 界面
 */
public class FollowActivity extends Activity{
	
	private ListView followListView;
	private LinearLayout loadView;
	private Button backButton;
	private TextView titleText;
	private LayoutInflater layoutInflater;
	private View footerView;//关注者加载更多
	private TextView footerTextView;
	private ProgressBar footerProgressBar;
    private View followHeaderView;//关注者顶部显示头部view
	private FollowService followService;
	/**
	 * Written by the worker threads and read by the handler afterwards; it holds only the latest
	 * page, never the accumulated list.
	 */
	private List<FollowData> followDatas;//要显示的数据结构列表
	private TextView followCountText,followText;//我关注了显示名美食达人
	private String pocoId;//poco365登录者id
	private String userId;//名美食达人戳进去用户id
	private FollowAdapter followAdapter;
	/**
	 * Read from the FOLLOW_COUNT extra; onCreate and the handler call equals on it directly, so
	 * the extra has to be present.
	 */
	private String followed;//是否是粉丝 0表示否 1表示粉丝 必须 根据该值判断显示界面
	/**
	 * The very list handed to the adapter; later pages are appended to it, so the adapter sees
	 * them after notifyDataSetChanged.
	 */
	private List<FollowData> datas;
	

	/**
	 * Set to false when a load-more starts and back to true only by MESSAGE_LOAD or
	 * MESSAGE_MORE_ERROR, so onScroll cannot start a second request meanwhile.
	 */
	private boolean loadFlag = true;//是否加载完成 true表示完成 false 表示没有完成
	/**
	 * The first request starts at 0; each load-more starts at dataEnd + 1 and a successful one
	 * adds 10 to dataEnd, so requests start at 0, 10, 20 and so on.
	 */
	private Integer dataStart = 0;//从第几条开始获取数据
	private Integer dataEnd = 9;//到第几条

	private static final int MESSAGE_SUCCESS = 1;//获取数据成功
	private static final int MESSAGE_ERROR = 2;//获取数据失败
	private static final int MESSAGE_LOAD = 3;//加载更多的消息回应
	private static final int MESSAGE_MORE_ERROR = 9;//加载更多失败
	private static final int MESSAGE_NULL = 5;//暂无数据
	
	SharedPreferences spuser;
	
	/**
	 * Created as a field of the activity, so it is tied to the main thread's looper and every view
	 * change below happens there, after a worker has stored followDatas.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message message){
			switch(message.what){
			
			case MESSAGE_SUCCESS: {
				loadView.setVisibility(View.INVISIBLE);
				//关注列表标题显示 对方关注或被关注用户数量
				if(followed.equals("1")){
					// The total comes from the first record; the parser copies the same total onto
					// every record of a response.
					followCountText.setText("共有"+followDatas.get(0).getTotal());
					followText.setText("名粉丝");
				}else{
					followCountText.setText("共关注了"+followDatas.get(0).getTotal());
					followText.setText("名美食达人");
				}				
				datas = followDatas;
				//通过adapter来实现listview每条内容的显示
				followAdapter = new FollowAdapter(FollowActivity.this,datas,followListView,spuser.getString("POCOID", ""));
				followListView.setAdapter(followAdapter);
				// The adapter's handler calls notifyDataSetChanged through this reference, so it
				// is set here before any follow button can be clicked.
				followAdapter.setAdapter(followAdapter);
				followListView.setOnScrollListener(new ScrollListener());
				//解决获取数据不满一页时显示更多问题，即当数据的长度不足一页的问题
				int datasLength = followAdapter.getCount();
				Integer  total = followDatas.get(0).getTotal();
				Integer followTotal = new Integer(total);
				if(datasLength == followTotal){
					followListView.removeFooterView(footerView);
				}
				break;
			}
				
			case MESSAGE_ERROR:
				loadView.setVisibility(View.INVISIBLE);
				Toast.makeText(FollowActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
				
			case MESSAGE_NULL:
				loadView.setVisibility(View.INVISIBLE);
				Toast.makeText(FollowActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
				break;
				
			case MESSAGE_LOAD: {//加载更多
				loadFlag = true;
				footerProgressBar.setVisibility(View.INVISIBLE);
				footerTextView.setText("更多");
				// Advanced only after a page has arrived, so the next onScroll asks for the rows
				// after this page.
				dataEnd = dataEnd + 10;
				// datas is the adapter's own list, so appending here is what makes the new rows
				// appear.
				datas.addAll(followDatas);
				followAdapter.notifyDataSetChanged();
				//解决获取数据不满一页时显示更多问题，即当数据的长度不足一页的问题
				int length = followAdapter.getCount();
				// With a total of 25, pages of 10, 10 and 5 bring the count to 25 and the footer
				// is removed.
				Integer total = followDatas.get(0).getTotal();
				Integer followTotal = new Integer(total);
				if(length == followTotal){
					followListView.removeFooterView(footerView);
				}
				break;
			}
				
			case MESSAGE_MORE_ERROR:
				loadFlag = true;
				footerProgressBar.setVisibility(View.INVISIBLE);
				footerTextView.setText("更多");
				break;
			}
			super.handleMessage(message);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);   //设置窗口像素格式
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉程序的标题
		setContentView(R.layout.follow);
		
		spuser = this.getSharedPreferences("POCOer", Context.MODE_PRIVATE);
		
		Intent intent = getIntent();
		followed = intent.getStringExtra("FOLLOW_COUNT");
		userId = intent.getStringExtra("USER_ID");
		pocoId = intent.getStringExtra("POCO_ID");
		followService = new FollowService();
		followListView = (ListView)findViewById(R.id.follow_listView);
		loadView = (LinearLayout)findViewById(R.id.load_view);
		backButton = (Button)findViewById(R.id.back_button);
		titleText = (TextView)findViewById(R.id.title_text);
		if(followed.equals("1")){  //当是我的个人界面 戳进粉丝
			titleText.setText("粉丝");
		}
		//关注者里面的footerView相关布局
		layoutInflater = getLayoutInflater();
		footerView = layoutInflater.inflate(R.layout.footerview, null);
		// Header and footer are added here, before the handler sets the adapter, which older
		// ListView versions require.
		followListView.addFooterView(footerView);
		footerTextView = (TextView)footerView.findViewById(R.id.footer_view_textView);
		footerProgressBar = (ProgressBar)footerView.findViewById(R.id.footer_view_progressBar);
		//关注者里面的headerView相关布局
		followHeaderView = layoutInflater.inflate(R.layout.followheaderview, null);
		followCountText = (TextView)followHeaderView.findViewById(R.id.follow_count_text);
		followText = (TextView)followHeaderView.findViewById(R.id.follow_last_text);
		followListView.addHeaderView(followHeaderView);
		
		//获取关注我的人或我关注的人的信息 通过调用别人的PocoID和登录poco365的Id比较  如果是你自己就不会出现出现关注这样的火爆字眼
		new Thread(new Runnable(){
			public void run(){
				try{
					followDatas = followService.getFollowDatas(dataStart,10,userId,spuser.getString("POCOID", ""),followed);
					if(followDatas==null ||followDatas.isEmpty()){
						handler.sendEmptyMessage(MESSAGE_NULL);
					}else{
						handler.sendEmptyMessage(MESSAGE_SUCCESS);
					}
				}catch(Exception e){
					handler.sendEmptyMessage(MESSAGE_ERROR);
				}
			}
		}).start();;
		
		followHeaderView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
			}
		});

		//返回按钮监听器
		backButton.setOnClickListener(new android.view.View.OnClickListener(){

			public void onClick(View v) {
				FollowActivity.this.finish();				
			}
			
		});
		//名美食达人显示界面 点击item进入该pocoer用户界面
		followListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// 通过position获取到该item的数据
				FollowData followData = (FollowData)l.getItemAtPosition(position);
				// 头部和底部的"更多"没有数据
				if(followData == null){
					return;
				}
				// The intent carries no extras; the chosen user reaches UserInfoActivity only
				// through the two static fields set just before the launch.
				Intent intent = new Intent(FollowActivity.this,UserInfoActivity.class);
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = followData.getUserId();
				FollowActivity.this.startActivity(intent);
			}		
		});
	}
	
	//实现滚动条监听器
	private final class ScrollListener implements AbsListView.OnScrollListener{

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last row, the footer, is on screen; this also holds when every row
			// fits on screen without scrolling.
			if(loadFlag && firstVisibleItem + visibleItemCount == totalItemCount){
				loadFlag = false;
				dataStart = dataEnd + 1;
				footerProgressBar.setVisibility(View.VISIBLE);
				footerTextView.setText("载入中...");
				new Thread(new Runnable(){

					public void run() {
						try {
							SharedPreferences spuser = getSharedPreferences("POCOer", Context.MODE_PRIVATE);
							followDatas = followService.getFollowDatas(dataStart, 10,userId,spuser.getString("POCOID", ""),followed);
							if(followDatas!= null && !followDatas.isEmpty()){
								handler.sendEmptyMessage(MESSAGE_LOAD);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(MESSAGE_MORE_ERROR);
						}
						
					}}).start();
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放图片缓存空间
		if(followAdapter!= null){
			// followAdapter is still null when the first page never loaded, and then there is no
			// cache to release.
			followAdapter.asyncLoadImageService.release();
		}
	}

}
