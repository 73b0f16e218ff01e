/*
 * Shows a grid of photo thumbnails inside a pull-to-refresh list, with a side drawer that holds a
 * category menu and either login and register buttons or an edit area, depending on a saved id. On
 * creation it stores screen metrics and the saved id in Constant, picks a cache directory, builds
 * the UI, and then either shows cached image data or starts a download. Each fetch runs on a
 * DownloadImageThread that reads the shared paging and category fields and tags itself with an
 * increasing request id. The thread posts its result to mHandler, which drops stale results, hands
 * the data to HotImageAdapter and refreshes the single-row list. Pages that download successfully
 * are cached along with their category and offset, so the next launch can restore them.
 */
package cn.garmevio.wblog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.blog.util.DrawerGarment;
import cn.garmevio.blog.util.IndexUtil;
import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.plaza.activity.FinalActivity;
import cn.garmevio.wblog.plaza.activity.RecommendActivity;
import cn.garmevio.wblog.plaza.activity.TopicActivity;
import cn.garmevio.wblog.plaza.adapter.HotImageAdapter;
import cn.garmevio.wblog.plaza.adapter.RightListAdapter;
import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.plaza.customview.MyGridView;
import cn.garmevio.wblog.plaza.service.HotImageService;
import cn.garmevio.wblog.plaza.util.CacheDataUtil;
import cn.garmevio.wblog.plaza.util.CommonUtil;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.LoginActivity;
import cn.garmevio.wblog.user.RegisterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeUnloginA extends FinishAct implements View.OnClickListener {
	private View mRoot;
	private Button mMore;
	private DrawerGarment mDrawerGarment;
	public View mAllView;
	/**
	 * Static, and set in initUI; onDestroy clears it only while it still points at this activity's
	 * view, so a reference set by a newer instance is kept.
	 */
	public static LinearLayout  mLayout;
	/**
	 * Category labels; index 0 is "全部", so the label at child position n matches mChildPosition
	 * n-1.
	 */
	private String[] mChilds;
	private MyBaseAdapter mListAdapter;
	private ListView mListView;
	private TextView mGroupTitle;
	private BlogRefreshListView mBlogRefreshListView;
	private MyGridView mGridView ;
	private LinearLayout  mHotLoadView;
	
	/**
	 * Values for Message.what, sent by the download thread and loadImageDatas and read by
	 * mHandler.
	 */
	private final static int MESSAGE_SUCCESS = 0;
	private final static int MESSAGE_NULL = 1;
	private final static int MESSAGE_ERROR = 2;
	
	private final static int RIGHTLIST_HOTIMAGE = 0;
	private final static int RIGHTLIST_NEWIMAGE = 1;
	private final static int RIGHTLIST_TOPIC = 2;
	private final static int RIGHTLIST_RECOMMEND = 3;
	
	private List<HotImageData> mHotImageDatas = new ArrayList<HotImageData>();
	public HotImageAdapter mHotImageAdapter ;
	public File mCacheDir ;
	/**
	 * Offset of the page currently shown. It moves forward by 15 on refresh and is reset to 0 when
	 * a category is picked or a retry wraps around.
	 */
	private int mStart= 0;
	/**
	 * Incremented on the main thread when a DownloadImageThread is built and read on the
	 * background thread, so volatile lets the worker see the latest value in its stale check.
	 */
	private volatile int mRequestId = 0;
	/**
	 * Category index passed to the service; -1 means all categories.
	 */
	public Integer mChildPosition =-1;
	public int mGroupPosition = -1;
	/**
	 * True for the 热图 group and false for 新图. It is read by the download thread when it fetches.
	 */
	public boolean isHotOrNewPhoto = true;
	public String title = "热图";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand so the same root can be passed to IndexUtil and initListView.
		mRoot = getLayoutInflater().inflate(R.layout.index_item_no, null);
		setContentView(mRoot);
		
		mDrawerGarment = new DrawerGarment(this, R.layout.index_unlogin_layout);
		mDrawerGarment.setDrawerCallbacks(new DrawerGarment.IDrawerCallbacks() {
			@Override
			public void onDrawerOpened() {
				// While the drawer is open, mAllView is clickable, so it takes taps instead of
				// passing them on.
				mAllView.setClickable(true);
			}
			
			@Override
			public void onDrawerClosed() {
				mAllView.setClickable(false);
			}
		});
        
        //初始化常量
        SharedPreferences settings = getSharedPreferences("POCOer",
				Context.MODE_PRIVATE);
        // A default of "0" marks that no id is saved, and initUI tests for exactly that value.
        Constant.POCO_ID_SAVE = settings.getString("POCOID", "0");// pocoID
        
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        Constant.WIN_WIDTH = dm.widthPixels;
        Constant.WIN_HEIGHT = dm.heightPixels ;
        Constant.WIN_DENSITY = dm.densityDpi ;
        Constant.DENSITY  = dm.density;
        // One third of the screen width less 1dp; a 720 px wide screen gives 240 minus dip2Px(1).
        Constant.WIN_ITEM_WIDTH = dm.widthPixels/3 - CommonUtil.dip2Px(1);
        
        //创建缓存目录
		if(Environment.getExternalStorageState().equalsIgnoreCase("mounted")){
			// Uses shared external storage when it is mounted, otherwise the app's private cache
			// directory. mkdirs then creates the nested path, and its result is not checked.
			mCacheDir = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/imageData/");
		}else{
			mCacheDir = new File(this.getCacheDir(), "pocoPhoto/imageData/");
		}
		mCacheDir.mkdirs();
		
		// Must run before loadImageDatas, which writes to mGroupTitle and indexes mChilds, both
		// set up here.
		initUI();
		
		loadImageDatas();//缓存中取数据
	}
	
	@Override
	protected void onDestroy() {
		if(mLayout == findViewById(R.id.linearLayout3)){
			mLayout = null;
		}
		super.onDestroy();
	}
	
	private void initUI(){
		mGroupTitle = (TextView) findViewById(R.id.grouptitle);	
		mGroupTitle.setText(title);
		mLayout = (LinearLayout) findViewById(R.id.linearLayout3);	
		//设置等待画面
		TextView loadText = (TextView) findViewById(R.id.loadtext);
		loadText.setText("加载中...");
		mAllView = findViewById(R.id.relativeLayout2);
		mHotLoadView = (LinearLayout) findViewById(R.id.hot_load_view);
		mHotLoadView.setVisibility(View.VISIBLE);
		
		mMore = (Button) findViewById(R.id.more);
		Button refresh = (Button) findViewById(R.id.rightlist_refresh);
	
		mHotLoadView.setOnClickListener(this);
		mMore.setOnClickListener(this);
		refresh.setOnClickListener(this);
		// A saved id other than "0" shows the edit area; otherwise the login and register buttons
		// are shown and wired up.
		if(Constant.POCO_ID_SAVE != null && !"0".equalsIgnoreCase(Constant.POCO_ID_SAVE)){
			findViewById(R.id.editLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.loginLayout).setVisibility(View.GONE);
			IndexUtil util = new IndexUtil(this, mRoot,2);
			util.initSendShow();
		}else{
			findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.editLayout).setVisibility(View.GONE);
			Button login = (Button) findViewById(R.id.login);
			Button zhuche = (Button) findViewById(R.id.zhuche);
			login.setOnClickListener(this);
			zhuche.setOnClickListener(this);
		}
		initListView(mRoot);
		initExpandableListView();
	}
	
	private void initListView(View view) {
		mBlogRefreshListView = (BlogRefreshListView) view.findViewById(R.id.listView1);
		mListView = mBlogRefreshListView.getRefreshableView();
		// A cache color hint of 0 is transparent, so no solid color shows behind rows while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		mListAdapter = new MyBaseAdapter();
		mListView.setAdapter(mListAdapter);
		mBlogRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// Pulling loads the next page of 15 rather than reloading offset 0.
				mStart += 15;
				new DownloadImageThread(mStart, 15, mCacheDir).start();;
			}});
	}

	private void initExpandableListView() {
		ExpandableListView explistView = (ExpandableListView) findViewById(R.id.expandableListView1);
		String titles[] = {"热图", "新图", "主题", "推荐" };
		mChilds = new String[]{"全部", "人像", "风景", "生态", "纪实", "生活", "LOMO", "观念","手机SNAP", "达物", "宠物", "美食", "其他"};
		// The hot and new groups share the category list; topic and recommend have no children.
		String childs[][] = {mChilds,mChilds,new String[]{},new String[]{}};
		ExpandableListAdapter adapter = new RightListAdapter(this, titles, childs);
		explistView.setAdapter(adapter);
		explistView.setDivider(null);
		explistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		explistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true for groups 2 and 3 consumes the click, so those groups open their
				// activities instead of expanding. Groups 0 and 1 return false and expand
				// normally.
				boolean isClickTopicAndRecommendBooks = false;
				switch (groupPosition) {
				case 2:
					Tongji.writeStrToFile(HomeUnloginA.this, "event_id=102232&event_time="+(System.currentTimeMillis()/1000));
					startActivity(new Intent(HomeUnloginA.this, TopicActivity.class));
					isClickTopicAndRecommendBooks = true;
					break;
				case 3:
					Tongji.writeStrToFile(HomeUnloginA.this, "event_id=102233&event_time="+(System.currentTimeMillis()/1000));
					startActivity(new Intent(HomeUnloginA.this, RecommendActivity.class));
					isClickTopicAndRecommendBooks = true;
					break;
				default:
					break;
				}
				return isClickTopicAndRecommendBooks;
			}
		});
		//点击相应的child,加载对应分类的图片数据
		explistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if(childPosition != 0){
					// Child 1 logs event 102219 and child 12 logs 102230; "全部" logs no
					// per-category event.
					String tongjiStr = "event_id="+(102219 + childPosition-1)+"&event_time="+(System.currentTimeMillis()/1000);
			        Tongji.writeStrToFile(HomeUnloginA.this, tongjiStr);
				}
				if(groupPosition == 0){
					isHotOrNewPhoto = true;
					Tongji.writeStrToFile(HomeUnloginA.this, "event_id=102218&event_time="+(System.currentTimeMillis()/1000));
					if(childPosition == 0){
						mGroupTitle.setText("热图");
					}else{
						mGroupTitle.setText(mChilds[childPosition]);
					}
				}else if(groupPosition == 1){
					isHotOrNewPhoto = false;
					if(childPosition == 0){
						mGroupTitle.setText("新图");
						Tongji.writeStrToFile(HomeUnloginA.this, "event_id=102231&event_time="+(System.currentTimeMillis()/1000));
					}else{
						mGroupTitle.setText(mChilds[childPosition]);
					}
				}
				mGroupPosition = groupPosition;
				// Converts to the service index: child 0 ("全部") becomes -1, and child 3 (生态)
				// becomes 2.
				mChildPosition = childPosition-1;
				mHotLoadView.setVisibility(View.VISIBLE);
				mDrawerGarment.closeDrawer();
				
				//连网下载图片数据
				mStart = 0;
				// Building a new thread bumps mRequestId, so any download still running drops its
				// result.
				new DownloadImageThread(0, 15, mCacheDir).start();
				// Returning true marks the child click as handled.
				return true;
			}
		});
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			mDrawerGarment.toggleDrawer();
			break;
		// Does the same as pulling the list, but also shows the loading view.
		case R.id.rightlist_refresh:
			mHotLoadView.setVisibility(View.VISIBLE);
			mStart += 15;
			new DownloadImageThread(mStart, 15, mCacheDir).start();
			break;
		case R.id.login:  //登录
			mDrawerGarment.toggleDrawer();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.zhuche:  //注册
			mDrawerGarment.toggleDrawer();
			startActivity(new Intent(this, RegisterActivity.class));
			break;

		default:
			break;
		}
	}
	
	/** 
	 * 加载数据，首先从本地缓存取数据，没有，再从网络上提取数据。
	 */
	private void loadImageDatas() {
		try{
			//从本地加载数据
			mHotImageDatas = CacheDataUtil.getImageData("hotImageData", mCacheDir);
			if(mHotImageDatas != null && mHotImageDatas.size() != 0){
				// The message is handled on the main thread only after this method returns, so the
				// restored title and positions are already set by then.
				mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				SharedPreferences settings = getSharedPreferences("imageCache", Context.MODE_APPEND);
				mGroupPosition = settings.getInt("groupPosition", -1);
				mChildPosition = settings.getInt("childPosition", -1);
				mStart = settings.getInt("start", 0);
				isHotOrNewPhoto = settings.getBoolean("isHot", true);
				// A child index of -1 means "全部", so the title falls back to 热图 or 新图.
				if(mChildPosition == -1){
					if(isHotOrNewPhoto){
						mGroupTitle.setText("热图");
					}else{
						mGroupTitle.setText("新图");
					}
				}else{
					// Adds one to turn the service index back into a label index; 2 shows 生态.
					mGroupTitle.setText(mChilds[mChildPosition+1]);
				}
				Log.e("tag", "本地加载成功 mGroupPosition:"+mGroupPosition+"  mChildPosition:"+mChildPosition+"  mStart:"+mStart);
			}else{
				//连网下载图片数据
				new DownloadImageThread(0, 15, mCacheDir).start();
			}
		}catch (Exception e) {
			// Restarts at offset 0 even when the cache read fails partway through.
			new DownloadImageThread(0, 15, mCacheDir).start();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Always reports one row that holds the whole grid. getView ignores convertView and inflates a
	 * fresh grid on every call, reattaching mHotImageAdapter, so notifyDataSetChanged rebuilds the
	 * grid.
	 */
	private class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(HomeUnloginA.this).inflate(R.layout.mygridview, null);
			mGridView = (MyGridView) v.findViewById(R.id.gridView1);
			setPadding();
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(HomeUnloginA.this, FinalActivity.class);
					intent.putExtra("hotImageData", (ArrayList<HotImageData>) mHotImageDatas);
					// Passes an array of empty slots sized to the current list, next to the list
					// itself and the tapped position.
					intent.putExtra("itemDatas", new Parcelable[mHotImageDatas.size()]);
					intent.putExtra("POSITION", position);
					intent.putExtra("isFirst", true);
					startActivity(intent);
				}
			});
					
			// Until the first data arrives the adapter is null, so the grid stays empty.
			if(mHotImageAdapter != null){
				mGridView.setAdapter(mHotImageAdapter);
			}
			return v;
		}
		private void setPadding() {
			// 3、根据不同分辨率，设置列之间和行之间的间距
			if (Constant.WIN_WIDTH <= 320) {
				mGridView.setPadding(CommonUtil.dip2Px(-3),	CommonUtil.dip2Px(-2), CommonUtil.dip2Px(-3), CommonUtil.dip2Px(-2));
			}else{
				mGridView.setPadding(CommonUtil.dip2Px(-4),	CommonUtil.dip2Px(-4), CommonUtil.dip2Px(-4), CommonUtil.dip2Px(-2));
			}
		}
	}
	
	/**
	 * 下载图片的缩略图数据
	 *
	 */
	public class DownloadImageThread extends Thread{
		private int start ;
		private int length;
		private HotImageService mHotImageService;
		private File cacheDir;
		/**
		 * Set when the thread is constructed, so each thread built later supersedes this one.
		 */
		private final int requestId = ++mRequestId;
		
		public DownloadImageThread(int start,int length,File cacheDir){
			this.start = start;
			this.length = length;
			this.cacheDir = cacheDir;
		}
		@Override
		public void run() {
			try {
				downloadImage(start);
			} catch (Exception e) {
				// When the failed offset is within 15 of Constant.hotImage_total, the load is
				// retried from 0 and mStart is reset. For example, a total of 100 and a start of
				// 90 gives 10, so it retries, while a start of 30 gives 70 and reports an error.
				if(Math.abs(Constant.hotImage_total-start) < 15){
					try {
						mStart = 0;
						// The parameter shadows the field, so a successful retry saves a start of
						// 0 in the preferences.
						downloadImage(0);
						return;
					} catch (Exception ex) {
						mHandler.sendEmptyMessage(MESSAGE_ERROR);
					}
				}else{
					mHandler.sendEmptyMessage(MESSAGE_ERROR);
				}
				Log.e("tag", "start: "+ start + e.getMessage(), e);
			}
		}
		
		private void downloadImage(int start) throws Exception{
			mHotImageService = new HotImageService();
			// Reads mChildPosition and isHotOrNewPhoto at the time of the fetch, not when the
			// thread was built.
			List<HotImageData> datas = mHotImageService.getHotImageDatas(HomeUnloginA.this,start, length,mChildPosition,isHotOrNewPhoto);
			// Drops the result when a newer thread has been built since this one.
			if(requestId != mRequestId){
				return;
			}
			if(datas != null && datas.size() > 5){
				Log.i("tag", "mHotImageDatas 5" + datas.get(5).toString());
			}
			if(datas != null && datas.size() != 0){ // 3、当服务器返回图片url数据成功，执行该方法。
				//通知界面更新数据
				mHandler.obtainMessage(MESSAGE_SUCCESS, requestId, 0, datas).sendToTarget();
				//缓存图片数据到本地
				boolean isSuccess = CacheDataUtil.saveImageData("hotImageData", datas, cacheDir);
				//缓存索引值
				if(isSuccess){
					SharedPreferences settings = getSharedPreferences("imageCache", Context.MODE_APPEND);
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putInt("groupPosition", mGroupPosition);
		            editor.putInt("childPosition", mChildPosition);
		            editor.putInt("start", start);
		            editor.putBoolean("isHot", isHotOrNewPhoto);
		            editor.commit();
				}
			}else{ // 4、当服务器返回图片数据失败，执行该方法。
				// An empty result with hotImage_total at 0 is shown as "no content"; otherwise it
				// is treated as a failure.
				if(Constant.hotImage_total == 0){
					mHandler.sendEmptyMessage(MESSAGE_NULL);
				}else{
					mHandler.sendEmptyMessage(MESSAGE_ERROR);
				}
			}
		}
	}
	
	//数据加载完之后的处理方式
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				// obj is null only on the cache path from loadImageDatas.
				if(msg.obj != null){
					if(msg.arg1 != mRequestId){
						break;
					}
					mHotImageDatas = (List<HotImageData>) msg.obj;
				}
				mHotLoadView.setVisibility(View.GONE);
				Log.e("tag", "mHotImageDatas.size():"+mHotImageDatas.size());
				// The adapter is created once; after that only its list reference is swapped, and
				// rebuilding the row reattaches it.
				if(mHotImageAdapter == null){
					mHotImageAdapter = new HotImageAdapter(HomeUnloginA.this, mHotImageDatas,mListView);
				}else{
					mHotImageAdapter.mHotImageDatas = mHotImageDatas;
				}
				mListAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh indicator in every branch.
				mBlogRefreshListView.onRefreshComplete();
				break;
			case MESSAGE_NULL:
				if(mHotImageDatas != null){
					// Clears the shared list in place, which also empties the list the adapter
					// already holds.
					mHotImageDatas.clear();
				}else{
					mHotImageDatas = new ArrayList<HotImageData>();
				}
				if(mHotImageAdapter == null){
					mHotImageAdapter = new HotImageAdapter(HomeUnloginA.this, mHotImageDatas,mListView);
					// Only a newly created adapter needs the row rebuilt to attach it to the grid.
					mListAdapter.notifyDataSetChanged();
				}
				mHotImageAdapter.mHotImageDatas = mHotImageDatas;
				mHotImageAdapter.notifyDataSetChanged();
				mHotLoadView.setVisibility(View.GONE);
				mBlogRefreshListView.onRefreshComplete();
				Toast.makeText(HomeUnloginA.this, "暂无内容，敬请期待！", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_ERROR:
				// Hides the loading view if it is showing before the failure toast appears.
				if(mHotLoadView.isShown()){
					mHotLoadView.setVisibility(View.GONE);
				}
				mBlogRefreshListView.onRefreshComplete();
				Toast.makeText(HomeUnloginA.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
