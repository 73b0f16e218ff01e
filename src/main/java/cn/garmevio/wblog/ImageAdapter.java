/*
 * Serves a single list row that holds a feed of followed blog posts and a banner of posts that
 * failed to send. When the row is first inflated, getView builds the feed inside its frame: a
 * pull-to-refresh list, an empty view and a loading overlay. It then starts a background load
 * whose results replace blogData on the UI thread. onBlogRefresh reloads the feed, and the
 * load-more helper from initAutoLoad appends older posts using the last post's time. initTip
 * builds the banner from the send database and refreshTip rebuilds it, and SendProcessA can
 * trigger either one through handlers stored in its static fields.
 */
package cn.garmevio.wblog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.adapter.BlogListAdapter;
import cn.garmevio.blog.adapter.SendErrorAdapter;
import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.bean.Send;
import cn.garmevio.blog.service.FollowingBlogService;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.blog.util.IndexUtil;
import cn.garmevio.blog.util.ListViewUtil;
import cn.garmevio.blog.util.QExtra;
import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.wblog.blog.SendProcessA;
import cn.garmevio.wblog.plaza.activity.RecommendActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Frame of the most recently inflated row; initTip adds the banner to it, so it must be set
	 * before initTip runs.
	 */
	private FrameLayout layout;
	/**
	 * One entry, so getCount reports a single row and getView's setup runs for that one row.
	 */
	private static final int[] ids = {
		R.drawable.ic_launcher
	};
	private Context context;
	/**
	 * Receives message 1 or 0 from the more button; what the codes mean is up to whoever passed
	 * the handler in.
	 */
	private Handler handler;
	
	public ImageAdapter(Context c,Handler handler){
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
		context = c;
	}
	
	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, since the row carries no data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Setup runs only when a fresh view is inflated; a recycled convertView is returned as is,
		// so the feed and banner are not built twice for it.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.index_item, null);
			Button more = (Button) convertView.findViewById(R.id.more);
			layout = (FrameLayout) convertView.findViewById(R.id.index_util_layout);
			initBlog(convertView,layout);
			new IndexUtil(context, convertView, 1).initSendShow();
			// initTip runs after initBlog, so the banner is added to the frame last and is drawn
			// above the feed views.
			initTip();
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isok works as a one-shot gate: a click sends one message and clears the
					// flag, so further clicks do nothing until other code sets isok again; isopen
					// picks message 1 over 0.
					if(Index_logined_View.isok){
					if(Index_logined_View.isopen){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
					Index_logined_View.isok = false;
					}
				}
			});
		}
		return convertView;
	}
	
	private BlogRefreshListView blogList;
	/**
	 * Shared by the list adapter and the loaders; the writes that replace its contents lock on it,
	 * and so does the read in onBackground.
	 */
	public List<Blog> blogData = new ArrayList<Blog>();
	public BlogListAdapter blogAdapter;
	private FollowingBlogService blogService;
	/**
	 * Stays null until the first load returns posts or onBlogRefresh creates it, so paging is not
	 * wired while the list is empty.
	 */
	QUtil.QAutoLoadMoreListView listViewAutoLoadMore;
	private View vLoading,vNone;
	public void onBlogRefresh(){
		if(listViewAutoLoadMore==null){
			listViewAutoLoadMore = initAutoLoad();
		}
		// A refresh is skipped while a load-more is in progress, and the pull header is closed.
		if(!listViewAutoLoadMore.isLoadingMore()){
			listViewAutoLoadMore.setRefresh();
			QLog.log("onRefresh");
			// The overlay covers the list and the empty view stays hidden until the result is
			// known.
			vLoading.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.INVISIBLE);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						// Data access runs on this worker thread, and every view change is posted
						// back with runOnUiThread because views may only be touched on the UI
						// thread.
						final List<Blog> temp = blogService.getDataWithCache(context,0);
					    ((Activity)context).runOnUiThread(new Runnable() {
						
							@Override
							public void run() {
								vLoading.setVisibility(View.INVISIBLE);
								// A null or empty result keeps the old posts in blogData and only
								// shows the empty view over them.
								if(temp!=null&&!temp.isEmpty()){
									QLog.log("onRefreshFinish");
									synchronized(blogData){
										blogData.clear();
										blogData.addAll(temp);
									}
									blogAdapter.notifyDataSetChanged();
								}else{
									QLog.log("onRefreshNone");
									vNone.setVisibility(View.VISIBLE);
								}
							}
						});
					}catch(Exception e){
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								QLog.log("onRefreshError");
								Toast.makeText(context, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						});
					}finally{
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								QLog.log("refresh=============");
								blogList.onRefreshComplete();
								blogList.getRefreshableView().setSelection(0);
							}
						});
					}
				}
			}).start();
		
		}else{
			blogList.onRefreshComplete();
		}
	}
	
	private void initBlog(final View viewRoot,FrameLayout layout){
		// Storing this handler in a static field of SendProcessA lets that screen trigger a feed
		// reload; each call to initBlog overwrites it.
		SendProcessA.handlerBlog = handlerBlog;
		blogService = new FollowingBlogService(QUtil.getPocoId(context));
		blogList = new BlogRefreshListView(context);
		ListViewUtil.init(blogList.getRefreshableView());
		blogAdapter = new BlogListAdapter(context, blogData, blogList.getRefreshableView(), true);
		blogList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onBlogRefresh();
				// onBlogRefresh shows the overlay, but a pull gesture already shows progress in
				// the list header, so the overlay is hidden again.
				vLoading.setVisibility(View.INVISIBLE);
			}
		});
		// Children stack in the order they are added, so the loading view, added last, covers the
		// empty view and the list.
		layout.addView(blogList);
		vNone = ((Activity)context).getLayoutInflater().inflate(R.layout.blog_follow_none, null);
		layout.addView(vNone);
		vNone.findViewById(R.id.blog_follow_none_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).startActivityForResult(new Intent(context, RecommendActivity.class), REQUEST_RECOMMEND);
			}
		});
		vNone.setVisibility(View.INVISIBLE);
		vLoading = ((Activity)context).getLayoutInflater().inflate(R.layout.blog_list_loading, null);
		layout.addView(vLoading);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final List<Blog> temp = blogService.getDataWithCache(context);
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							vLoading.setVisibility(View.INVISIBLE);
							if(temp!=null&&!temp.isEmpty()){
								synchronized(blogData){
									blogData.clear();
									blogData.addAll(temp);
								}
								blogAdapter.notifyDataSetChanged();
								// Load-more is wired only once posts exist; if this load is empty
								// or fails, onBlogRefresh creates the helper later.
								listViewAutoLoadMore = initAutoLoad();
							}else{
								vNone.setVisibility(View.VISIBLE);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							vLoading.setVisibility(View.INVISIBLE);
							Toast.makeText(context, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
		viewRoot.findViewById(R.id.index_item_blog_refresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBlogRefresh();
			}
		});
	}
	private Handler handlerBlog =  new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Marks in QExtra that a new post was sent, then reloads the feed.
			QExtra.isSendNewBlog = true;
			onBlogRefresh();
		}
		
	};
	private QUtil.QAutoLoadMoreListView initAutoLoad() {
		return new QUtil.QAutoLoadMoreListView(context, blogList.getRefreshableView(), blogAdapter,((Activity)context).getLayoutInflater().inflate(R.layout.blog_footer, null) , new QUtil.QAutoLoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public boolean onBackground() {
				final Blog item;
				synchronized(blogData){
					// Paging needs at least 10 loaded posts; with 7 posts item is null and
					// onBackground returns false, and with 10 the tenth post's time is the cursor
					// for older posts.
					item = blogData.size()>=10 ? blogData.get(blogData.size()-1) : null;
				}
				if(item!=null){
				String ltimeString = item.getDate();
				QLog.log(context, "blog size="+blogData.size()+" ltimeString="+ltimeString);
					try{
						final List<Blog> temp = blogService.getData(context,item.getTime());
						if(temp!=null&&!temp.isEmpty()){
							QLog.log(context, "onMoreFinish");
							((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Appended on the UI thread; true is returned right after this
									// is posted, before the append has run.
									blogData.addAll(temp);
								}
							});
							return true;
						}else{
							((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									QLog.log(context, "onMoreNone");
									Toast.makeText(context, "暂无数据更新", Toast.LENGTH_SHORT).show();
								}
							});
							return false;
						}
					}catch(Exception e){
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								QLog.log("onMoreError");
								Toast.makeText(context, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else{
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * Created only by initTip when the database returned records; refreshTip refills it in place
	 * so tipAdapter keeps the same list.
	 */
	List<Send> tipDatas;
	SendErrorAdapter tipAdapter;
	private View layoutTip;
	private TextView tvTip;
	public Handler handlerTips = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			QLog.log("============refresh");
			refreshTip();
		}
		
	};
	public static final int REQUEST_RECOMMEND = 1;
	/**
	 * Reads every stored send record; a null array leaves the banner as it was, any other array is
	 * shown with its new count.
	 */
	private void refreshTip() {
		Db.SendDb db = new Db.SendDb(context);
		db.open(true);
		Send[] datas = db.queryAll();
		db.close();
		if (datas != null) {
			// If the banner was never built, initTip builds it from its own query, and the lines
			// below then refill the list from this query.
			if (layoutTip == null)
				initTip();
			layoutTip.setVisibility(View.VISIBLE);
			tipDatas.clear();
			for (Send item : datas) {
				tipDatas.add(item);
			}
			tvTip.setText("您有" + tipDatas.size() + "条记录未发送成功");
			tipAdapter.notifyDataSetChanged();
		}
	}
	private void initTip() {
		SendProcessA.handlerTips = handlerTips;
		final Db.SendDb db = new Db.SendDb(context);
		db.open(true);
		Send[] tipDatasTemp = db.queryAll();
		db.close();
		// A null query result builds no banner at all, leaving layoutTip, tipDatas and tipAdapter
		// null.
		if(tipDatasTemp!=null){
		layoutTip = ((Activity)context).getLayoutInflater().inflate(R.layout.senderror, null);
		layout.addView(layoutTip);
		layoutTip.findViewById(R.id.senderror_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				db.open(true);
				// Deletes every failed record from the database and hides the banner without
				// resending anything.
				db.deleteAll();
				db.close();
				layoutTip.setVisibility(View.GONE);
			}
		});
		tipDatas = new ArrayList<Send>();
		for (Send item : tipDatasTemp) {
			tipDatas.add(item);
		}
		tipAdapter = new SendErrorAdapter(context, tipDatas,layoutTip);
		final ListView lv = (ListView) layoutTip.findViewById(R.id.senderror_list);
		lv.setAdapter(tipAdapter);
		lv.setVisibility(View.GONE);
		final Button send = (Button) layoutTip.findViewById(R.id.senderror_send);
		final View arrow = layoutTip.findViewById(R.id.senderror_arrow);
		arrow.setVisibility(View.GONE);
		tvTip = (TextView) layoutTip.findViewById(R.id.senderror_show);
		tvTip.setText("您有" + tipDatas.size() + "条记录未发送成功");
		// Switches between the expanded list with its arrow and the collapsed state that shows the
		// resend button.
		tvTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lv.getVisibility() == View.VISIBLE) {
					lv.setVisibility(View.GONE);
					arrow.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
				} else {
					lv.setVisibility(View.VISIBLE);
					arrow.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				}
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records are deleted from the database first; each one in tipDatas is then resent
				// by its own SendProcessA screen, passed under the extra "data".
				db.open(true);
				db.deleteAll();
				db.close();
				layoutTip.setVisibility(View.GONE);
				for (Send item : tipDatas) {
					context.startActivity(new Intent(context, SendProcessA.class).putExtra("data", item));
				}
			}
		});
		}
	}
}
