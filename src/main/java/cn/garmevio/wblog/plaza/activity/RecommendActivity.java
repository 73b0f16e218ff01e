/*
 * Shows a paged list of recommended entries fetched through RecommendService. onCreate resolves
 * the id sent with each request, builds the list with a tappable footer and starts the first
 * fetch. Worker threads post their results to handler, which builds or extends the adapter on the
 * main thread. The offset hotDataStart and the flags hotLoadFalg and hotMoreFlag are shared by the
 * footer click, the scroll listener, the refresh button and handler. A load-more clears
 * hotMoreFlag and only its reply sets it again, so footer taps and scrolling do not start a second
 * load-more while one is pending.
 */
package cn.garmevio.wblog.plaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import cn.garmevio.wblog.plaza.adapter.RecommendAdapter;
import cn.garmevio.wblog.plaza.bean.RecommendData;
import cn.garmevio.wblog.plaza.service.RecommendService;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.LoginActivity;
import cn.garmevio.wblog.user.RegisterActivity;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**
 * 推荐
 */
public class RecommendActivity extends Activity {

	private LayoutInflater layoutInflater;
	/**
	 * These are the what codes read by handler: SUCCESS and ERROR answer the first page, LOAD and
	 * MORE_ERROR answer a later page.
	 */
	private static final int MESSAGE_SUCCESS = 1;//获取网络数据成功
	private static final int MESSAGE_ERROR = 2;//获取网络数据失败
	private static final int MESSAGE_LOAD = 3;//获取更多数据成功
	private static final int MESSAGE_MORE_ERROR = 9;//获取更多数据错误
	/**
	 * This id is sent with every request; a missing id or the default "400" is replaced by
	 * Constant.POCO_ID_SAVE.
	 */
	private String pocoId;

	/**
	 * 服务类
	 */
	private RecommendService recommendService;

	/**
	 * 推荐
	 */
	private List<RecommendData> hotRecommendDatas;
	/**
	 * Holds the last page handler received, and the scroll listener reads the server total from
	 * its first item; after a first page it is the same list object as hotRecommendDatas, and each
	 * later page replaces it.
	 */
	private List<RecommendData> datas;
	/**
	 * 适配器
	 */
	private RecommendAdapter hotAdapter;
	/**
	 * 控件
	 */
	private LinearLayout hotLoadView;
	private LinearLayout hotFooterLinearLayout;
	private ProgressBar hotFooterProgressBar;
	private TextView hotFooterTextView;
	private ListView hotListView;
	private View hotFooterView;
	/**
	 * 返回
	 */
	private Button backButton;
	/**
	 * 获取数据成功
	 */
	private boolean hotLoadFalg = true;

	/**
	 * 下次获取数据的起始位置
	 */
	private Integer hotDataStart = 10;

	/**
	 * 下载更多
	 */
	private boolean hotMoreFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局文件
		setContentView(R.layout.recommend);
		// The preference default "400" marks that no id was stored, and the check below treats it
		// the same as null.
		SharedPreferences spuser = RecommendActivity.this.getSharedPreferences("POCOer",Context.MODE_PRIVATE);
		if(spuser!=null)
			pocoId = spuser.getString("POCOID", "400");
		//登录标示
		if(pocoId == null || pocoId.equals("400")){
			pocoId = Constant.POCO_ID_SAVE;	
		}

		// 服务类
		recommendService = new RecommendService();
		hotListView = (ListView) findViewById(R.id.hot_listView);
		hotLoadView = (LinearLayout) findViewById(R.id.hot_load_view);

		backButton = (Button) findViewById(R.id.back_button);
		Button refreshButton = (Button) findViewById(R.id.rightlist_refresh);
		//监听
		ClickListener listener = new ClickListener();
		backButton.setOnClickListener(listener);
		refreshButton.setOnClickListener(listener);

		// The footer is attached here, before handler sets an adapter, because older ListView
		// versions accept footers only before setAdapter.
		layoutInflater = this.getLayoutInflater();
		// 找到“更多”布局文件
		hotFooterView = layoutInflater.inflate(R.layout.footerview,null);
		// 添加footer视图到ListView
		hotListView.addFooterView(hotFooterView);
		// 更多
		hotFooterTextView = (TextView) hotFooterView.findViewById(R.id.footer_view_textView);
		// 更多界面
		hotFooterLinearLayout = (LinearLayout) hotFooterView.findViewById(R.id.footer_view_linearLayout);
		// 更多时候的进度条
		hotFooterProgressBar = (ProgressBar) hotFooterView.findViewById(R.id.footer_view_progressBar);

		// 获取“推荐”数据
		getRecommendDatas();
		// 监听ListView
		ItemClickListener itemClickListener = new ItemClickListener();
		hotListView.setOnItemClickListener(itemClickListener);
		
		// Tapping the footer asks for the next page; hotMoreFlag makes taps ignored while a
		// request is pending.
		hotFooterLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(hotMoreFlag)
					{
						hotMoreFlag = false;
						hotFooterProgressBar.setVisibility(View.VISIBLE);
						Log.i("tag", "载入中...1");
						hotFooterTextView.setText("载入中...");
						getMoreRecommendDatas(hotDataStart);
					}
			}
		});
	}
		
	/**
	 * 获取推荐数据
	 */
	private void getRecommendDatas(){
		// The request runs off the UI thread. Results travel in the message and are
		// applied by handler, which was created on the main thread and so handles them there.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message message = new Message();
				try
				{
					// Asks for Constant.DATA_LENGTH entries from offset 0; a null or empty result
					// is reported as MESSAGE_ERROR, the same as an exception.
					List<RecommendData> result = recommendService.getRecommendDatas(0,Constant.DATA_LENGTH,pocoId);
					Log.i("kk","reco datas.size:"+result.size()+"    "+result);
					if(result != null && !result.isEmpty()){
						message.what = MESSAGE_SUCCESS;
						message.obj = result;
					}else{
						message.what = MESSAGE_ERROR;
					}
				}catch (Exception e)
				{
					message.what = MESSAGE_ERROR;
					e.printStackTrace();
				}
				// An empty bundle is attached because handler reads only what and obj.
				Bundle bundle = new Bundle();
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 获取更多推荐数据
	 * @param dataStart
	 */
	private void getMoreRecommendDatas(final Integer dataStart){

		// Works like the first fetch but starts at dataStart, and each outcome sends LOAD or
		// MORE_ERROR so handler restores the footer either way.
		new Thread(new Runnable(){
			Message message = new Message();
			@Override
			public void run() {

				try
				{
					List<RecommendData> result = recommendService.getRecommendDatas(dataStart,Constant.DATA_LENGTH,pocoId);
					
					if(result != null && !result.isEmpty())
					{
						message.what = MESSAGE_LOAD;
						message.obj = result;
						Bundle bundle = new Bundle();
						message.setData(bundle);
						handler.sendMessage(message);
					}else{
						message.what = MESSAGE_MORE_ERROR;
						handler.sendMessage(message);
					}

				}catch (Exception e)
				{
					message.what = MESSAGE_MORE_ERROR;
					Bundle bundle = new Bundle();
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * 跳出提示
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功获取“推荐”数据
			case MESSAGE_SUCCESS:
				// Each success builds a fresh adapter, so a refresh starts the list over rather
				// than appending to it.
				hotLoadView.setVisibility(View.INVISIBLE);
				datas = (List<RecommendData>) msg.obj;
				hotRecommendDatas = datas;
				hotAdapter = new RecommendAdapter(RecommendActivity.this,
						hotRecommendDatas, hotListView,pocoId);
				// 设置滚动监听器
				hotListView.setOnScrollListener(new ScrollListener());
				hotListView.setAdapter(hotAdapter);
				hotAdapter.setAdapter(hotAdapter);
				// Every item carries the server total; if the first page already holds all of it,
				// for example a total of 7 with 7 rows, the footer is dropped so no more is
				// requested.
				if (datas.get(0).getTotal()==hotAdapter.getCount())
				{
					hotListView.removeFooterView(hotFooterView);
				}
				
				break;
			case MESSAGE_LOAD:
				// A later page is dropped if no first page has built an adapter yet.
				if(hotAdapter == null){
					Log.e("tag", "hotAdapter is null");
					return;
				}
				datas = (List<RecommendData>) msg.obj;
				hotMoreFlag = true;
				hotFooterProgressBar.setVisibility(View.INVISIBLE);
				hotFooterTextView.setText("更多");
				hotDataStart = hotDataStart + 10;
				// New rows are appended to the list the adapter was built with, so
				// notifyDataSetChanged shows them without a new adapter.
				if (hotRecommendDatas == null || hotRecommendDatas.size() == 0)
				{
					hotRecommendDatas = datas;
				}else{
					hotRecommendDatas.addAll(datas);
				}
				hotAdapter.notifyDataSetChanged();
				// The footer goes once the held count reaches the total, for example a total of 25
				// after pages of 10, 10 and 5.
				if (datas.get(0).getTotal()==hotRecommendDatas.size())
				{
					hotListView.removeFooterView(hotFooterView);
				}
				break;
			// 失败获取“推荐”数据
			case MESSAGE_ERROR:
				hotLoadFalg = false;
				hotLoadView.setVisibility(View.INVISIBLE);
				Toast.makeText(RecommendActivity.this,"获取数据失败,请检查网络状态",Toast.LENGTH_LONG).show();
				break;
			// This only re-arms the footer; hotDataStart is unchanged, so the next attempt asks
			// for the same page.
			case MESSAGE_MORE_ERROR:
				hotMoreFlag = true;
				hotFooterProgressBar.setVisibility(View.INVISIBLE);
				hotFooterTextView.setText("更多");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除缓存图片
		if(hotAdapter != null){		
			// Bitmaps in the adapter's image cache are recycled when the screen closes.
			hotAdapter.asyncLoadImageService.release();
		}
	}

	/**
	 * 按钮监听
	 *
	 */
	private final class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回键
			case R.id.back_button:
				RecommendActivity.this.finish();

				break;
			// 刷新
			case R.id.rightlist_refresh:
				// Refresh resets the offset and both flags and puts back the footer if a total
				// check removed it, then repeats the first fetch.
				hotDataStart = 10;
				hotLoadFalg = true;
				hotMoreFlag = true;
				if (hotListView.getFooterViewsCount() == 0){
					hotListView.addFooterView(hotFooterView);
				}else{
					hotFooterTextView.setText("更多");
				}
				hotLoadView.setVisibility(View.VISIBLE);
				getRecommendDatas();
				break;
			case R.id.login:
				startActivity(new Intent(RecommendActivity.this,LoginActivity.class));
				break;
			case R.id.zhuche:
				startActivity(new Intent(RecommendActivity.this,RegisterActivity.class));
				break;
			}
		}
	}
		/**
		 * listview监听事件
		 * 
		 */
		private final class ItemClickListener implements AdapterView.OnItemClickListener {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped user's id is handed over through static fields of UserInfoActivity,
				// with ismyinfo set to false, and not through the intent.
				RecommendData data = (RecommendData) parent.getItemAtPosition(position);
				Intent intent = new Intent(RecommendActivity.this,UserInfoActivity.class);
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = data.getUserId();
				startActivity(intent);
			}
		}

		/**
		 * 滚动监听
		 * 
		 */
		private final class ScrollListener implements AbsListView.OnScrollListener {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// When the total is not above the next offset, every entry has been requested and
				// the footer is removed, for example a total of 20 with hotDataStart at 20.
				// Otherwise, once the last row is visible (total count minus first visible equals
				// visible count), a load-more starts if the first page succeeded and none is
				// pending.
				if(datas != null && !datas.isEmpty() && datas.get(0).getTotal() <= hotDataStart) {
					hotListView.removeFooterView(hotFooterView);
				} 
			else if (totalItemCount - firstVisibleItem == visibleItemCount
						&& hotLoadFalg && hotMoreFlag) {
					hotMoreFlag = false;
					hotFooterProgressBar.setVisibility(View.VISIBLE);
					hotFooterTextView.setText("载入中...");
					getMoreRecommendDatas(hotDataStart);
				} 
				
			}
	}
}
