/*
 * Shows topics as one grid inside a single-row ListView, paged eight at a time. onCreate builds
 * the list with a hidden footer, reads cached topics from storage and starts DownloadImageThread.
 * That thread either takes the first page from the cache or downloads it, then posts the combined
 * list to mHandler, which swaps the list into the grid adapter and decides whether the footer
 * stays. mStart is the offset of the latest page, and isRefresh is false while a load is pending.
 * Scrolling to the end, tapping the footer and the refresh button all check isRefresh before
 * loading, and Constant.TOPICS_TOTAL bounds how far paging goes.
 */
package cn.garmevio.wblog.plaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.BlogTopicListActivity;
import cn.garmevio.wblog.plaza.adapter.TopicImageAdapter;
import cn.garmevio.wblog.plaza.hotimage.DownloadTopicUtil;
import cn.garmevio.wblog.plaza.hotimage.HotImageTopic;
import cn.garmevio.wblog.plaza.util.CacheDataUtil;
import cn.garmevio.wblog.plaza.util.CommonUtil;
import cn.garmevio.wblog.plaza.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends Activity implements View.OnClickListener{
	private static final int MESSAGE_SUCCESS = 0;//获取网络数据显示成功
	private static final int MESSAGE_NULL = 3;//显示无数据
	private static final int MESSAGE_ERROR = 4;//显示加载错误
	/**
	 * Offset of the latest requested page, which moves in steps of 8; mHandler steps it back by 8
	 * when a download fails.
	 */
	private int mStart = 0;
	private View mFooterView;
	private View mMoreLayout;
	private TextView moreText;
	private ListView mListView;
	private GridView mGridView;
	private TopicImageAdapter mAdapter;
	private BaseAdapter mListAdapter;
	/**
	 * Topics read from the cache directory; when it holds at least 8 they are shown as the first
	 * page instead of downloading.
	 */
	private List<HotImageTopic> mLocalTopics = new ArrayList<HotImageTopic>();
	private File mCacheDir;
	private LinearLayout mTopicLoadView;
	/**
	 * All topics shown so far; each thread copies this list and appends a page, so the grid grows
	 * through the combined list it hands back.
	 */
	private List<HotImageTopic> mShowTopics = new ArrayList<HotImageTopic>();
	/**
	 * False while a load is pending; mHandler sets it true on every reply, whether it succeeded or
	 * failed.
	 */
	private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rightlist_topic);
		initUI();
		//加载数据
		loadTopicDatas();
		// The total comes from the "topics" preferences and is 0 when absent; with 0, the first
		// loadMoreDatas call removes the footer at once because 8 >= 0.
		SharedPreferences shp = getSharedPreferences("topics", Context.MODE_PRIVATE);
		Constant.TOPICS_TOTAL = shp.getInt("total", 0);
	}
	
	/**
	 * 加载载主题数据
	 */
	private void loadTopicDatas(){
		//系统默认缓存
		if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			// The cache goes on external storage when it is mounted, otherwise under the app's own
			// cache directory.
			mCacheDir = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/topicData/");
		}else{
			mCacheDir = new File(this.getCacheDir(), "pocoPhoto/topicData/");
		}
		
		mCacheDir.mkdirs();
		//取本地缓存数据
		mLocalTopics = CacheDataUtil.getImageTopics("topicData",mCacheDir);
		//下载网络数据
		new DownloadImageThread(0,8,mCacheDir).start();
	}
	
	private void initUI(){
		Button topic_back = (Button)findViewById(R.id.topic_back);
		Button refreshBurtton = (Button)findViewById(R.id.rightlist_refresh);		
		topic_back.setOnClickListener(this);
		refreshBurtton.setOnClickListener(this);
		mTopicLoadView = (LinearLayout)findViewById(R.id.topic_load_view);
		mListView = (ListView)findViewById(R.id.listView1);
		// The footer stays hidden until the first successful reply, and it is added before
		// setAdapter so that older ListView versions accept it.
		mFooterView = LayoutInflater.from(this).inflate(R.layout.rightlist_topic_footerview, null);
		mFooterView.setVisibility(View.INVISIBLE);
		mListView.addFooterView(mFooterView);
		//网格一个Item数据List的Adapter
		mListAdapter = new MyBaseAdapter();
		// The list has a single row that hosts the grid, so paging only ever refreshes that one
		// row.
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(new MyOnScrollListener());	
		mMoreLayout = mFooterView.findViewById(R.id.topic_morelayout);
		mMoreLayout.setOnClickListener(this);		
		moreText = (TextView)mFooterView.findViewById(R.id.topic_moretext);		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topic_back:
			this.finish();
			break;
		case R.id.topic_morelayout:
			if(isRefresh){
				loadMoreDatas();
			}
			break;
		case R.id.rightlist_refresh:
			// Refresh empties both lists, so downloadImage finds fewer than 8 cached topics, skips
			// the cache and downloads page 0 again.
			if(isRefresh){
				isRefresh = false;
				mStart = 0;
				moreText.setText("查看更多...");
				mTopicLoadView.setVisibility(View.VISIBLE);
				if(mListView.getFooterViewsCount()==0){
					mListView.addFooterView(mFooterView);
				}
				mShowTopics = new ArrayList<HotImageTopic>();
				if(mLocalTopics!=null){
					mLocalTopics.clear();
				}
				new DownloadImageThread(0,8,mCacheDir).start();
			}
			break;
		}
	}
	
	/**
	 * Loading更多主题数据
	 */
	private void loadMoreDatas(){
		if(moreText!=null){
			moreText.setText("加载中...");
			// mStart advances before the bound check: with a total of 20, offsets 8 and 16
			// download, while 24 removes the footer and sets isRefresh so refresh still works.
			mStart += 8;
			if(mStart>=Constant.TOPICS_TOTAL){
				if(mListView.getFooterViewsCount()!=0){
					mListView.removeFooterView(mFooterView);
				}
				isRefresh = true;
			}else{
				isRefresh = false;
				new DownloadImageThread(mStart,8,mCacheDir).start();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			if (mAdapter.asyncLoadImageService != null) {
				mAdapter.asyncLoadImageService.release();
			}
		}
		if(mLocalTopics!=null){
			mLocalTopics.clear();
		}
		if(mShowTopics!=null){
			mShowTopics.clear();
		}
		
	}
	
	/**
	 * 
	 *异步下载类
	 */
	private class DownloadImageThread extends Thread{
		private int start;
		private File cacheDir;

		/**
		 * @param start 起始位置
		 * @param length 一页数据量
		 * @param cacheDir 缓存文件夹
		 */
		public DownloadImageThread(int start,int length,File cacheDir){
			this.start = start;
			this.cacheDir = cacheDir;
		}
		@Override
		public void run() {
			downloadImage(start);
		}
		
		private void downloadImage(int start){
			// This branch runs only for offset 0 with at least 8 cached topics, and it appends the
			// first 8 to a copy of mShowTopics; the size is exactly 8 only when nothing was shown
			// yet, and any other size posts an error.
			if(mStart == 0 && (mLocalTopics != null) && (mLocalTopics.size() >= 8)){//本地数据
				List<HotImageTopic> pageTopics = new ArrayList<HotImageTopic>(mShowTopics);
				for(int i=0;i<8;i++){
					pageTopics.add(mLocalTopics.get(i));
				}			
				if(pageTopics.size() == 8){
					mHandler.obtainMessage(MESSAGE_SUCCESS, pageTopics).sendToTarget();
				}else{
					mHandler.sendEmptyMessage(MESSAGE_ERROR);
				}
				return;
			}
			try {
				// Downloads 8 topics from start, posts the combined list, then saves it under
				// "topicData" in cacheDir, the same name loadTopicDatas reads from.
				List<HotImageTopic> downList = DownloadTopicUtil.downloadTopic(TopicActivity.this,start,8);
				if(downList!=null){
					List<HotImageTopic> allTopics = new ArrayList<HotImageTopic>(mShowTopics);
					allTopics.addAll(downList);
					mHandler.obtainMessage(MESSAGE_SUCCESS, allTopics).sendToTarget();
					CacheDataUtil.saveTopicData("topicData", allTopics, cacheDir);
				}else{
					mHandler.sendEmptyMessage(MESSAGE_ERROR);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MESSAGE_ERROR);
				Log.e("tag", e.getMessage(), e);
			}
		}
		
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Every reply hides the loading view and sets isRefresh, so a failure also allows the
			// next load.
			mTopicLoadView.setVisibility(View.INVISIBLE);
			isRefresh = true;
			switch(msg.what){
			case MESSAGE_SUCCESS:
				mShowTopics = (List<HotImageTopic>) msg.obj;
				// The footer is removed when the shown count equals TOPICS_TOTAL, for example 16
				// after two pages of 8; otherwise it is shown with the "more" text.
				if(Constant.TOPICS_TOTAL == mShowTopics.size()){
					mListView.removeFooterView(mFooterView);
				}else{
					if(!mFooterView.isShown()){
						mFooterView.setVisibility(View.VISIBLE);
					}
					moreText.setText("查看更多...");		
				}				
				// The grid adapter is created on the first success, and getView attaches it to the
				// grid when notifyDataSetChanged redraws the single row.
				if(mAdapter==null){
					mAdapter = new TopicImageAdapter(TopicActivity.this, mShowTopics, mGridView);
					mListAdapter.notifyDataSetChanged();
				}else{
					mAdapter.refreshTopicDatas(mShowTopics);
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case MESSAGE_NULL:
				mListView.removeFooterView(mFooterView);
				Toast.makeText(TopicActivity.this,"暂无数据", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_ERROR:
				// A failure takes back the 8 that loadMoreDatas added and drops the footer, so
				// only refresh can load again.
				if(mStart >= 8){
					mStart -= 8;
				}
				mListView.removeFooterView(mFooterView);
				Toast.makeText(TopicActivity.this,"获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	
		
	/**
	 * ListView Listener
	 *
	 */
	public class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			// Reaching the last row loads more only when nothing is pending and the footer is
			// still attached, so paging stops once the footer is removed.
			if(isRefresh && mListView.getFooterViewsCount()!=0){
				if(firstVisibleItem + visibleItemCount == totalItemCount){
					loadMoreDatas();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	
			
		}
	}
	
	/**
	 *ListView只设置一个Item，
	 *在每个Item内再加载GridView
	 *
	 */
	public class MyBaseAdapter extends BaseAdapter{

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
			View view;
			// A new grid is inflated on each call, and mGridView is reassigned to it.
			view = LayoutInflater.from(TopicActivity.this).inflate(R.layout.rightlist_topic_gridview, null);
			mGridView = (GridView)view.findViewById(R.id.topic_gridView1);
			// Screens no wider than 320 by Constant.WIN_WIDTH get zero padding and a vertical
			// spacing of dip2Px(4).
			if(Constant.WIN_WIDTH <= 320){//手机
				mGridView.setPadding(CommonUtil.dip2Px(0), CommonUtil.dip2Px(0), CommonUtil.dip2Px(0), 0);
				mGridView.setVerticalSpacing(CommonUtil.dip2Px(4));
			}
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The position is checked against mShowTopics, and the chosen topic's tag goes
					// to BlogTopicListActivity as the "key" extra.
					if(mShowTopics != null && position < mShowTopics.size()){
						Intent intent = new Intent(TopicActivity.this,
								BlogTopicListActivity.class);
						intent.putExtra("key", mShowTopics.get(position).getTag());
						startActivity(intent);					
					}
				}});
			if(mAdapter != null ){
				mGridView.setAdapter(mAdapter);
			}
			return view;
		}



	}
}
