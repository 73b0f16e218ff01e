/*
 * Shows the users who voted on one picture, loading them from VoteListService in pages of ten on
 * background threads. Each worker thread stores its page in the shared voteListDatas field and
 * posts a message code to the handler. The handler runs on the main thread and either builds the
 * adapter from the first page or appends a later page to datas. The scroll listener is attached
 * only after the first page succeeds, and loadFlag allows just one request for more rows at a
 * time. Tapping a row opens UserInfoActivity through its static fields, and onDestroy releases the
 * adapter's image service.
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
import cn.garmevio.wblog.plaza.adapter.VoteListAdapter;
import cn.garmevio.wblog.plaza.bean.VoteListData;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.plaza.service.VoteListService;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**
 * 投票用户列表
 */
public class VoteListActivity extends Activity
{
	/**
	 * 布局对象
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * 查询服务
	 */
	private VoteListService voteListService;
	
	/**
	 * 每次查询返回的数据
	 */
	private List<VoteListData> voteListDatas;
	
	/**
	 * 详细数据
	 */
	private List<VoteListData> datas;
	
	/**
	 * adapter
	 */
	private VoteListAdapter voteListAdapter;
	
	private ListView voteListListView;
	
	/**
	 * Full-screen loading view; it is hidden when the first request ends in success, empty data or
	 * an error.
	 */
	private LinearLayout loadView;
	
	/**
	 * 是否可以加载更多
	 */
	private boolean loadFlag = true;
	
	private Button backButton;
	
	private TextView titleText;
	
	/**
	 * 脚布局
	 */
	private View footerView;
	
	private TextView footerTextView;
	private ProgressBar footerProgressBar;
	
	/**
	 * Intent extra key for the id of the picture whose votes are listed; its value is read into
	 * mPid.
	 */
	public static final String EXTRA_IMAGE_ID = "picture_id";
	
	private String mPid;
	
	private String followed;
	
	private String pocoId;
	
	/**
	 * Message codes posted by the worker threads: SUCCESS, NULL and ERROR answer the first
	 * request, while LOAD and MORE_ERROR answer later pages.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int MESSAGE_LOAD = 3;
	private static final int MESSAGE_MORE_ERROR = 9;
	private static final int MESSAGE_NULL = 5;
	
	/**
	 * 开始数量
	 */
	private Integer dataStart = 0;
	
	/**
	 * 结束数
	 */
	private Integer dataEnd = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888); 
		// requestWindowFeature must run before setContentView, or the window rejects the feature
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.votelist);
		
		Intent intent = this.getIntent();
		mPid        = intent.getStringExtra(EXTRA_IMAGE_ID);
		pocoId = intent.getStringExtra("POCO_ID");
		// Without a POCO_ID extra, the id saved in Constant is used instead. The adapter receives
		// this id; every page asks as the logged-in viewer (POCOer's POCOID).
		if (pocoId == null) {
			pocoId = Constant.POCO_ID_SAVE;
		}
		
		voteListService = new VoteListService();
		
		voteListListView = (ListView)findViewById(R.id.follow_listView);
		loadView = (LinearLayout)findViewById(R.id.load_view);
		
		backButton = (Button)findViewById(R.id.back_button);
		titleText = (TextView)findViewById(R.id.title_text);
		
		//关注和粉丝的标识
		if(followed!=null && followed.equals("1"))
			titleText.setText("粉丝");
		
		layoutInflater = this.getLayoutInflater();
		footerView = layoutInflater.inflate(R.layout.footerview, null);
		// The footer shows "更多" or the loading progress; it is added before any adapter is set and
		// is removed once every row has been loaded.
		voteListListView.addFooterView(footerView);
		
		footerTextView = (TextView)footerView.findViewById(R.id.footer_view_textView);
		footerProgressBar = (ProgressBar)footerView.findViewById(R.id.footer_view_progressBar);
		
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try 
				{
					SharedPreferences spuser = VoteListActivity.this.getSharedPreferences("POCOer", Context.MODE_PRIVATE);
					// Asks for 10 rows starting at dataStart (0 on this first call) for picture
					// mPid, as the viewer saved under "POCOID", or with an empty string if nothing
					// is saved.
					voteListDatas = voteListService.getVoteListDatas(dataStart, 10, mPid, spuser.getString("POCOID", ""));

					// A null or empty first page shows the "暂无数据" toast, and an exception shows
					// the network toast; in both cases the scroll listener is never attached, so
					// no further pages are requested.
					if(voteListDatas!=null && !voteListDatas.isEmpty())
						handler.sendEmptyMessage(MESSAGE_SUCCESS);
					else
						handler.sendEmptyMessage(MESSAGE_NULL);
				} 
				catch (Exception e) 
				{
					Log.e("tag",e.getMessage(),e);
					handler.sendEmptyMessage(MESSAGE_ERROR);
				}
			}
		}).start();
		
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				VoteListActivity.this.finish();
			}
		});
		
		voteListListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				VoteListData followData = (VoteListData)parent.getItemAtPosition(position);
				
				Intent intent = new Intent(VoteListActivity.this, UserInfoActivity.class);
				UserInfoActivity.ismyinfo=false;
				// Tapping the footer row yields null, because the footer was added without data,
				// so no profile is opened for it.
				if(followData!=null)
				{
					UserInfoActivity.UserID=followData.getUserId();
					
					VoteListActivity.this.startActivity(intent);
				}
			}
        });
	}
	
	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage
	 * touches views and the row list only on the UI thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MESSAGE_SUCCESS:
					loadView.setVisibility(View.INVISIBLE);
					// Later pages are appended to this list with addAll before
					// notifyDataSetChanged is called.
					datas = voteListDatas;
					voteListAdapter = new VoteListAdapter(VoteListActivity.this,datas,voteListListView,pocoId);
					voteListListView.setAdapter(voteListAdapter);
					voteListAdapter.setAdapter(voteListAdapter);
					voteListListView.setOnScrollListener(new ScrollListener());
					
					int count  = voteListAdapter.getCount();
					int total = new Integer(voteListDatas.get(0).getTotal()).intValue();
					// Total comes from the first row of the page; for example, if total is 7 and
					// the first page holds 7 rows, the footer is removed at once and no more loads
					// are shown.
					if(count==total)
					{
						voteListListView.removeFooterView(footerView);
					}
					break;
				case MESSAGE_LOAD:
					loadFlag = true;
					footerProgressBar.setVisibility(View.INVISIBLE);
					footerTextView.setText("更多");
					// dataEnd tracks the last row index fetched so far: 9 after the first page,
					// then 19, 29 and so on, and onScroll computes the next start from it.
					dataEnd += 10;
					datas.addAll(voteListDatas);
					voteListAdapter.notifyDataSetChanged();
					
					count  = voteListAdapter.getCount();
					total = new Integer(voteListDatas.get(0).getTotal()).intValue();
					// With a total of 25, the count goes 10, 20 and then 25, and the footer is
					// removed only on that last page because the test is for equality.
					if(count==total)
					{
						voteListListView.removeFooterView(footerView);
					}
					
					break;
				case MESSAGE_MORE_ERROR:
					// The footer and loadFlag are restored without advancing dataEnd, so the next
					// scroll to the bottom asks for the same start index again.
					loadFlag = true;
					footerProgressBar.setVisibility(View.INVISIBLE);
					footerTextView.setText("更多");
					break;
				case MESSAGE_ERROR:
					loadView.setVisibility(View.INVISIBLE);
					Toast.makeText(VoteListActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
					break;
				case MESSAGE_NULL:
					loadView.setVisibility(View.INVISIBLE);
					Toast.makeText(VoteListActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 滚动条监听
	 */
	private final class ScrollListener implements AbsListView.OnScrollListener 
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			if(loadFlag)
			{
				// The bottom has been reached when the visible range ends at totalItemCount, which
				// includes the footer row.
				if(firstVisibleItem+visibleItemCount==totalItemCount) 
				{
					loadFlag = false;
					// For example, after the first page dataEnd is 9, so this request starts at
					// 10; after that page loads, dataEnd becomes 19 and the next request starts at
					// 20.
					dataStart = dataEnd+1;
					footerProgressBar.setVisibility(View.VISIBLE);
					footerTextView.setText("载入中...");
					new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							try 
							{
								SharedPreferences spuser = VoteListActivity.this.getSharedPreferences("POCOer", Context.MODE_PRIVATE);
								voteListDatas = voteListService.getVoteListDatas(dataStart, 10, mPid, spuser.getString("POCOID", ""));
								if(voteListDatas!=null && !voteListDatas.isEmpty())
								{
									handler.sendEmptyMessage(MESSAGE_LOAD);
								}
								else
								{
									handler.sendEmptyMessage(MESSAGE_MORE_ERROR);
								}
							} 
							catch (Exception e) 
							{
								handler.sendEmptyMessage(MESSAGE_MORE_ERROR);
							}
						}
					}).start();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		VoteListAdapter ad = voteListAdapter;
		// The adapter is still null when the first page never succeeded, and then there is no
		// image service to release.
		if(ad != null)
		{
			//无法释放listview里的position等图片
			AsyncLoadImageService service = ad.asyncLoadImageService;
			service.release();
		}
	}
}
