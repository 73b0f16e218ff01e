/*
 * Shows the replies to one blog post in a paged list and lets the user post a reply of 1 to 140
 * characters. onCreate reads the post's ids from the launching Intent and starts
 * LoadCommentRunnable. That thread, loadDatas, onActivityResult and the publish click each make
 * their network call off the main thread and report only through message codes to handler, which
 * applies the results to the views and lists on the main thread. loadFlag keeps load-more requests
 * to one at a time, and dataEnd marks the offset the next page starts after. A successful publish
 * reloads the first page with isRefresh set, and that reload calls setResult to hand the new
 * replies back to the caller.
 */
package cn.garmevio.wblog.plaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.plaza.adapter.BlogOfReplyAdapter;
import cn.garmevio.wblog.plaza.bean.BlogOfReplyData;
import cn.garmevio.wblog.plaza.bean.BlogReplyItem;
import cn.garmevio.wblog.plaza.service.BlogOfReplyService;
import cn.garmevio.wblog.plaza.service.ReplyBlogService;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论信息
 * 对评论信息进行评论
 */
public class BlogOfReplyActivity extends Activity
{
	//屏幕跳转的返回标识
    public final static String EXTRA_TYPE = "type";
    /**
     * Optional list position from the caller; setResult copies it into the result Intent only when
     * it is present, using -1 as the absent value.
     */
    public final static String EXTRA_LIST_POSITION = "position";
    //填写评论输入框
    public final static int TYPE_VIEW = 1;
    //点击评论对该评论进行评论
    public final static int TYPE_OPERATE = 2;
    /**
     * Message codes the worker threads send to handler; handleMessage switches on them, so each
     * value must stay distinct.
     */
    private final static int MESSAGE_LOAD = 3;
    private final static int PUBLISH_SUCCESS = 6;
	private final static int PUBLISH_NOTALLOWED = 7;
	private final static int PUBLISH_ERROR = 8;
	private final static int MESSAGE_MORE_ERROR = 9;
	private final static int MESSAGE_SUCCESS = 1;
	private final static int MESSAGE_ERROR = 2;
	private final static int MESSAGE_NULL = 5;
	 
	/**
	 * Paging window: dataEnd is the last offset covered so far, and loadDatas requests the next
	 * page from dataEnd + 1. Starting at DATA_LENGTH - 1, the first load-more asks from offset
	 * DATA_LENGTH; each page that arrives adds 10 to dataEnd, and a full load resets it.
	 */
	private Integer dataStart = 0;
	private Integer dataEnd = Constant.DATA_LENGTH - 1;
	 
	/**
	 * Post identifiers from the launching Intent; pocoId also acts as the login check, where null
	 * or "1" leads to the login choice instead of publishing.
	 */
	private String userId;
    private String blogId;
    private String blogType;
    private String imageId;
    private String pocoId;
    private String actId;
    /**
     * Text of the last publish attempt, read when the publish button is pressed and sent by the
     * publish thread.
     */
    private String content;
    private LayoutInflater layoutInflater;
    private Button backButton;
    private Button mPublishButton;
    private BlogOfReplyService blogOfReplyService;
    private ReplyBlogService replyBlogService;
    /**
     * After each full load, datas refers to the same list as blogOfReplyDatas, so pages appended
     * in MESSAGE_LOAD also appear in the list setResult reads.
     */
    private List<BlogOfReplyData> datas;
    private List<BlogOfReplyData> blogOfReplyDatas;
    private ListView blogOfReplyListView;
    private TextView footerTextView;
    private LinearLayout loadView;
	private View footerView;
	private LinearLayout footerLinearLayout;
	private ProgressBar footerProgressBar;
	private BlogOfReplyAdapter mAdapter;
	private EditText contentText;
	private ProgressDialog progressDialog;
	
	/**
	 * Reply count the caller passed in; setResult treats replies beyond it as new.
	 */
	private int replyCount;
	
	/**
	 * contentFlag is true only while the text is 1 to 140 characters; loadFlag is false while a
	 * load-more request runs, so neither the footer nor the scroll listener can start a second
	 * one.
	 */
	private boolean contentFlag;
	private boolean loadFlag = true;
	
	/**
	 * View made focusable so it can hold focus in place of the EditText, both at start-up when the
	 * shared flag is false and in refreshState.
	 */
	private View mFocusview;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.blogofreply);
		
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("userid");
		blogId = intent.getStringExtra("id");
		pocoId = intent.getStringExtra("pocoid");
		intent.getStringExtra("userName");
		replyCount = intent.getIntExtra("replyCount", 0);
		blogType = intent.getStringExtra("blogType");
		imageId = intent.getStringExtra("imageId");
		actId = intent.getStringExtra("actId");
		Log.e("tag", "actId 1 :" + actId);
	
		blogOfReplyService = new BlogOfReplyService();
		blogOfReplyListView = (ListView)this.findViewById(R.id.blogofreply_listView);
		loadView = (LinearLayout)this.findViewById(R.id.load_view);
		
		backButton = (Button)findViewById(R.id.back_button);
		mPublishButton = (Button)findViewById(R.id.blog_publish);
		
		layoutInflater = getLayoutInflater();
		
		initEditText();
		
		// The footer serves as the load-more button; the handler removes it once every reply is
		// shown and adds it back after a reload that shows fewer.
		footerView = layoutInflater.inflate(R.layout.footerview, null);
		blogOfReplyListView.addFooterView(footerView);
		footerTextView = (TextView) footerView
				.findViewById(R.id.footer_view_textView);
		footerLinearLayout = (LinearLayout) footerView
				.findViewById(R.id.footer_view_linearLayout);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.footer_view_progressBar);
		
		//置空焦点
		mFocusview = findViewById(R.id.linearLayout1);
		// Runs only while the shared flag is false and then sets it, so later instances skip this
		// block unless other code resets the flag.
		if (!Constant.IS_EDITTEXT_FOCUS) {
			mFocusview.setFocusable(true);
			mFocusview.setFocusableInTouchMode(true);
			Constant.IS_EDITTEXT_FOCUS = true;
			mPublishButton.setVisibility(View.GONE);
		}
		
		// The first-page load runs on its own thread; replyBlogService, created afterwards, is
		// used only from the publish click.
		new Thread(new LoadCommentRunnable()).start();
		
		replyBlogService = new ReplyBlogService();
		
		ClickListener clickListener = new ClickListener();
		backButton.setOnClickListener(clickListener);
		footerLinearLayout.setOnClickListener(clickListener);
		mPublishButton.setOnClickListener(clickListener);
	}

    /**
     * Wires the reply box: gaining focus clears the hint, toggles the keyboard and shows the
     * publish button, losing it restores the hint and hides the button, and each edit updates
     * contentFlag.
     */
    private void initEditText(){
    	contentText = (EditText) findViewById(R.id.editText1);
		
    	contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
	    			contentText.setHint("");
	    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	    			mPublishButton.setVisibility(View.VISIBLE);
	    		} else {
	    			contentText.setHint("您的评论是...");
	    			mPublishButton.setVisibility(View.GONE);
	    		}
			}
		});
    	contentText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				contentText.setTextColor(android.graphics.Color.BLACK);
				// sum is the characters left out of 140, so the range test accepts lengths 1 to
				// 140. For example, 141 characters gives -1 and empty text gives 140, and both
				// clear contentFlag.
				int sum = 140-s.length();
				if(sum>-1&&sum<140){
					if (!mPublishButton.isShown()) {
						mPublishButton.setVisibility(View.VISIBLE);
					}
					contentFlag = true;
				}else{
					contentFlag = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    	
    	Intent intent = getIntent();
        // Opened with TYPE_OPERATE, the box takes focus at once, which fires the focus listener
        // above and raises the keyboard.
        if (intent != null && intent.getIntExtra(EXTRA_TYPE, TYPE_VIEW) == TYPE_OPERATE) {//点击评论对该评论进行评论
        	contentText.requestFocus();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list from its first page and hides the list until the result arrives.
		if(requestCode == 999 && resultCode == 1)
		{
			loadView.setVisibility(View.VISIBLE);
			blogOfReplyListView.setVisibility(View.INVISIBLE);
			// This reload leaves the handler's isRefresh as it is, so after an earlier publish has
			// been consumed its MESSAGE_SUCCESS rebuilds the list without calling setResult.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Load-more and reload use the pro query only for blogType "3".
						// Every other type uses the basic query.
						if (blogType == null || !"3".equals(blogType)) {
							blogOfReplyDatas = blogOfReplyService.getBlogOfReplyDatas(0,Constant.DATA_LENGTH,userId,blogId);
						}else {
							blogOfReplyDatas = blogOfReplyService.getProBlogOfReplyDatas(0,Constant.DATA_LENGTH,userId,blogId,imageId,blogType);
						}
						if(blogOfReplyDatas != null && !blogOfReplyDatas.isEmpty()){
							handler.sendEmptyMessage(MESSAGE_SUCCESS);
						}else{
							handler.sendEmptyMessage(MESSAGE_NULL);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_ERROR);
					}
				}
			}).start();
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    

    /**
     * Shown instead of publishing when pocoId marks the user as not logged in: the first item
     * opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, the second opens SplashActivity, and both
     * finish this screen; the third only closes the dialog.
     */
    private void alertDialog() {
		//创建一个列表对话框，相当于normal的体验
		final String[] items = { "登录","注册","取消" };
		new AlertDialog.Builder(BlogOfReplyActivity.this)
		.setTitle("请选择操作").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(BlogOfReplyActivity.this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					BlogOfReplyActivity.this.finish();
				}else if (which == 1) {
					Intent intent = new Intent(BlogOfReplyActivity.this,SplashActivity.class);
					startActivity(intent);
					BlogOfReplyActivity.this.finish();
				}else {
					dialog.dismiss();	
				}
			}
		}).show();
	}
    
    /**
     * Fetches the page after dataEnd for the footer click or the scroll listener. loadFlag is
     * cleared here and set again by MESSAGE_LOAD or MESSAGE_MORE_ERROR. Since dataEnd moves only
     * on success, a failed page is requested again from the same offset.
     */
    public void loadDatas(){
    	if (loadFlag) {
			loadFlag = false;
			dataStart = dataEnd+1;
			footerProgressBar.setVisibility(View.VISIBLE);
			footerTextView.setText("载入中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<BlogOfReplyData> page;
						if (blogType == null || !"3".equals(blogType)) {
							page = blogOfReplyService.getBlogOfReplyDatas(dataStart,Constant.DATA_LENGTH,userId,blogId);
						}else {
							page = blogOfReplyService.getProBlogOfReplyDatas(dataStart,Constant.DATA_LENGTH,userId,blogId,imageId,blogType);
						}
						// An empty page resets the footer, so the page can be requested again.
						if(page != null && !page.isEmpty()){
							handler.obtainMessage(MESSAGE_LOAD, page).sendToTarget();
						}else{
							handler.sendEmptyMessage(MESSAGE_MORE_ERROR);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(MESSAGE_MORE_ERROR);
					}
				}
			}).start();
		}
    }
    
    /**
	 * 初始化加载Runnable
	 */
	private  class LoadCommentRunnable implements Runnable{
		
		@Override
		public void run() {
			Log.e("tag","Constant.DATA_LENGTH:"+Constant.DATA_LENGTH+"  userId:"+userId+"  blogId:"+blogId
					+"  imageId:"+imageId+"  content:"+content+"  blogType:"+blogType);
			try {
				// The initial load uses the pro query only for blogType "3", the same rule as
				// loadDatas.
				if (blogType != null && "3".equals(blogType)) {
					blogOfReplyDatas = blogOfReplyService.getProBlogOfReplyDatas(0,Constant.DATA_LENGTH,userId,blogId,imageId,blogType);
				}else {
					blogOfReplyDatas = blogOfReplyService.getBlogOfReplyDatas(0,Constant.DATA_LENGTH,userId,blogId);
				}
				if(blogOfReplyDatas != null && !blogOfReplyDatas.isEmpty()){
					handler.sendEmptyMessage(MESSAGE_SUCCESS);
				}else{
					handler.sendEmptyMessage(MESSAGE_NULL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}
			
		}
	
	}
	
	/**
	 * 监听事件内部类
	 */
	private final class ClickListener implements View.OnClickListener{
		public void onClick(View view){
			switch(view.getId()){
			case R.id.back_button://返回按钮
				finish();
				break;
			case R.id.footer_view_linearLayout://底部加载更多按钮
				loadDatas();
				break;
			case R.id.blog_publish:
				// A null or "1" pocoId is treated as not logged in and gets the login dialog
				// instead of a request.
				if (pocoId == null || "1".equals(pocoId)) {
					alertDialog();
				}else {
					content = contentText.getText().toString();
					Log.i("tag", "pocoId:"+pocoId+"  userId:"+userId+"  blogId:"+blogId+"  imageId:"+imageId+"  content:"+content
							+"  blogType:"+blogType+"  actId:"+actId);
					// contentFlag comes from the text watcher; when it is false, the length picks
					// the message: over 140, or nothing entered.
					if (contentFlag) {
						//  进行网络请求
						progressDialog = ProgressDialog.show(BlogOfReplyActivity.this, null, "发送中...", true);
						progressDialog.setCancelable(true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String result;
									// Type "3" posts through replyProBlog with the image and act
									// ids; other types send only pocoId, blogId and the text.
									// "0000" counts as published, "4000" as refused, and anything
									// else or an exception as an error.
									if (blogType != null && "3".equals(blogType)) {
										result = replyBlogService.replyProBlog(pocoId,userId,blogId,imageId,content,blogType,actId);
									}else {
										result = replyBlogService.replyBlog(pocoId, blogId, content);
									}
									Log.i("tag", "blogType:"+blogType+"  result:"+result);
									if ("0000".equals(result)) {//发布成功
										handler.sendEmptyMessage(PUBLISH_SUCCESS);
									}else if("4000".equals(result)){
										handler.sendEmptyMessage(PUBLISH_NOTALLOWED);
									}else{
										handler.sendEmptyMessage(PUBLISH_ERROR);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(PUBLISH_ERROR);
								}
							}
						}).start();
					}else {
						if (content.length()>140) {
							Toast.makeText(BlogOfReplyActivity.this, "您输入的内容字数大于140字", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(BlogOfReplyActivity.this, "您还没输入任何内容", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			default:
				break;
			}
	   }

		
	}
	
	/**
	 * Attached on each MESSAGE_SUCCESS; when the last row, which can be the footer, becomes
	 * visible and no load is running, it requests the next page.
	 */
	private final class ScrollListener implements AbsListView.OnScrollListener{
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			if(loadFlag && (firstVisibleItem + visibleItemCount == totalItemCount)){
				loadDatas();
			}
		}
	}
    
	Handler handler = new Handler(){
		// Set by PUBLISH_SUCCESS and consumed by the next MESSAGE_SUCCESS or MESSAGE_NULL, which
		// then clear the input, hide the keyboard and call setResult.
		private boolean isRefresh = false;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS://加载评论数据
				loadView.setVisibility(View.INVISIBLE);
				blogOfReplyListView.setVisibility(View.VISIBLE);
				// datas now shares the freshly loaded list, and mAdapter is replaced before
				// setResult runs, so setResult counts the new rows.
				datas = blogOfReplyDatas;
				mAdapter = new BlogOfReplyAdapter(BlogOfReplyActivity.this,datas,blogOfReplyListView,pocoId);
				Log.i("tag", "isRefresh 1 : "+isRefresh);
				if (isRefresh) {//刷新数据
					contentText.setText("");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);  
					Log.i("tag", "isRefresh 2 : "+isRefresh);
					setResult();
					isRefresh = false;
				}
				blogOfReplyListView.setAdapter(mAdapter);
				blogOfReplyListView.setOnScrollListener(new ScrollListener());
				// A full load (the first one, or the reload after publishing) starts paging over
				// from its first page.
				dataEnd = Constant.DATA_LENGTH - 1;
				loadFlag = true;
				// get(0) is safe here because MESSAGE_SUCCESS is only sent for a non-empty list.
				// The footer goes when every reply is shown or the page has fewer than 10 rows,
				// and comes back when a reload shows fewer than there are.
				if (mAdapter.getCount() == blogOfReplyDatas.get(0).getTotal() || datas.size() < 10) {
					blogOfReplyListView.removeFooterView(footerView);
				} else if (blogOfReplyListView.getFooterViewsCount() == 0) {
					blogOfReplyListView.addFooterView(footerView);
				}
				break;
			case MESSAGE_LOAD://加载更多评论数据
				loadFlag = true;
				footerProgressBar.setVisibility(View.INVISIBLE);
				footerTextView.setText("更多");
				// Advancing dataEnd by 10 moves the next request 10 rows further; the page is
				// appended to the shared list and the adapter is told to redraw.
				dataEnd = dataEnd+10;
				List<BlogOfReplyData> page = (List<BlogOfReplyData>) msg.obj;
				datas.addAll(page);
				mAdapter.notifyDataSetChanged();
				// page holds the page just loaded and is non-empty, as
				// MESSAGE_LOAD is only sent then.
				if (mAdapter.getCount() == page.get(0).getTotal()) {
					blogOfReplyListView.removeFooterView(footerView);
				}
				break;
			case MESSAGE_ERROR://加载数据，网络不佳
				// Sent only by the first-page load and the reloads; the footer state is left as it
				// was.
				loadView.setVisibility(View.INVISIBLE);
				blogOfReplyListView.setVisibility(View.VISIBLE);
				Toast.makeText(BlogOfReplyActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_MORE_ERROR://加载更多，网络不佳
				// Restores the footer so it can be tapped again; dataEnd is unchanged, so the same
				// page is requested next.
				loadFlag = true;
				footerProgressBar.setVisibility(View.INVISIBLE);
				footerTextView.setText("更多");
				break;
			case MESSAGE_NULL://暂无评论数据
				loadView.setVisibility(View.INVISIBLE);
				Toast.makeText(BlogOfReplyActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
				if (isRefresh) {//刷新数据
					contentText.setText("");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);  
					Log.i("tag", "isRefresh 2 : "+isRefresh);
					setResult();
					isRefresh = false;
				}
				break;
			case PUBLISH_SUCCESS://发表评论
				Toast.makeText(BlogOfReplyActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				// The loading view shows while the first page is fetched again; isRefresh is set
				// before the thread starts, so the result message sees it.
				loadView.setVisibility(View.VISIBLE);
				refreshState();
				Log.e("tag", "contentText.isFocused():"+contentText.isFocused());
				isRefresh = true;
				LoadCommentRunnable loadCommentRunnable = new LoadCommentRunnable();
				new Thread(loadCommentRunnable).start();
				break;
			case PUBLISH_NOTALLOWED:
				Toast.makeText(BlogOfReplyActivity.this, "对不起，该作品作者不允许用户留言", Toast.LENGTH_LONG).show();
				// A refused reply is dropped: the text is cleared and the keyboard hidden, with no
				// reload.
				contentText.setText("");
				InputMethodManager imManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				imManager.hideSoftInputFromWindow(contentText.getWindowToken(), 0);  
				refreshState();
				break;
			case PUBLISH_ERROR:
				// On failure only the dialog closes; the text and focus stay, so the user can
				// press publish again.
				progressDialog.dismiss();
				Toast.makeText(BlogOfReplyActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
		// Ends a publish attempt: closes the progress dialog, hides the publish button and makes
		// mFocusview focusable before clearing the EditText's focus, so focus has another view to
		// move to.
		private void refreshState() {
			progressDialog.dismiss();
			mPublishButton.setVisibility(View.GONE);
			mFocusview.setFocusable(true);  
	        mFocusview.setFocusableInTouchMode(true);  
			contentText.clearFocus();
		}
	};
    
    
    /**
     * 设置返回ListView的具体数据
     */
    private void setResult(){
    	// Replies beyond the count the caller passed in are treated as new. For example, with
    	// replyCount 3 and 5 replies, num is 2 and rows 0 and 1 are returned. The server's total
    	// counts them also when the reloaded list shows only its first page.
    	int count = mAdapter == null ? 0 : mAdapter.getCount();
    	if (blogOfReplyDatas != null && !blogOfReplyDatas.isEmpty()) {
    		count = Math.max(count, blogOfReplyDatas.get(0).getTotal());
    	}
    	// When count does not exceed replyCount, nothing is set here and the caller gets whatever
    	// result was set before, if any.
    	if (count > replyCount) {
    		int num = count - replyCount;
    		ArrayList<BlogReplyItem> items = new ArrayList<BlogReplyItem>();
    		// The loop also stops at the list's size, so with num 15 and 10 rows loaded, 10 items
    		// are returned while the replyCount extra still says 15.
    		for (int i = 0; i < num && blogOfReplyDatas != null && i < blogOfReplyDatas.size(); i++) {	
    			BlogReplyItem replyItem = new BlogReplyItem();
    			replyItem.setUserId(blogOfReplyDatas.get(i).getUserId());
    			replyItem.setUserName(blogOfReplyDatas.get(i).getUserName());
    			replyItem.setComment(blogOfReplyDatas.get(i).getComment());
    			replyItem.setDate(blogOfReplyDatas.get(i).getDate());
    			items.add(replyItem);
			}
    		
    		Intent intent = new Intent();
    		intent.putExtra("replyCount", num);
    		intent.putParcelableArrayListExtra("blogReplyItems", items);//传递对象
    		int position = getIntent().getIntExtra(EXTRA_LIST_POSITION, -1);
	        if (position != -1) {
	            intent.putExtra(EXTRA_LIST_POSITION, position);
	        }
	        
			// Result code 2 carries num, the copied items and, when the caller sent one, its list
			// position.
			setResult(2, intent);
		}
    }
    
    
    /**
     * Every key goes to the default handling, so Back finishes the activity with whatever result
     * setResult stored, if any.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
	
}
