/*
 * Runs a five-tab message screen: replies, votes, inbox, system and attention. Each tab has a
 * pull-to-refresh list, a loading view, an empty-state list and a "more" footer. Data is fetched
 * by the Get*Task classes, which are handed this activity together with its views and its public
 * lists, adapters, flags and start offsets. onCreate resolves the cache folders, clears stale or
 * unread-affected ones, starts the first reply page and wires the click, scroll and pull
 * listeners, while the other tabs load only on their first click. Scrolling an idle list to its
 * last row fetches the next page from that tab's start offset, and pulling a list or its empty
 * twin deletes that tab's cache files and refetches from offset "0".
 */
package cn.garmevio.wblog.message;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.blog.util.more.PullToRefreshBase.OnRefreshListener;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.adapter.AttentionAdapter;
import cn.garmevio.wblog.message.adapter.InboxAdapter;
import cn.garmevio.wblog.message.adapter.NoInboxAdapter;
import cn.garmevio.wblog.message.adapter.ReplyMessageAdapter;
import cn.garmevio.wblog.message.adapter.SystemNoticeAdapter;
import cn.garmevio.wblog.message.adapter.VoteNoticeAdapter;
import cn.garmevio.wblog.message.data.AttentionData;
import cn.garmevio.wblog.message.data.InboxData;
import cn.garmevio.wblog.message.data.ReplyMessageData;
import cn.garmevio.wblog.message.data.SystemNoticeData;
import cn.garmevio.wblog.message.data.VoteNoticeData;
import cn.garmevio.wblog.message.task.GetAttentionTask;
import cn.garmevio.wblog.message.task.GetInboxTask;
import cn.garmevio.wblog.message.task.GetReplyMessageTask;
import cn.garmevio.wblog.message.task.GetSystemNoticeTask;
import cn.garmevio.wblog.message.task.GetVoteNoticeTask;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.unreadnum.UnReadNumData;

import java.io.File;
import java.util.List;

/**
 * Keeps every widget, flag and offset of all five tabs as fields, because the listeners, the
 * handler and the load tasks (which receive MessageActivity.this) all work on the same shared
 * state rather than passing values around.
 */
public class MessageActivity extends ActivityGroup {
	
	//view
	private LayoutInflater layoutInflater;
	
	/**
	 * Unread badges on the tab bar; onCreate and onResume make them visible with a count, and a
	 * tab click sets its own badge back to INVISIBLE.
	 */
	private TextView replyTipView;//新回复提示
	private TextView voteTipView;//新投票
	private TextView inboxTipView;//新私信
	private TextView atTipView;
	private TextView attentionTipView;//新关注

	
	/**
	 * Tab buttons plus the back button; all six share one ClickListener that switches on the view
	 * id.
	 */
	private Button messageBack;
	private Button replyMessageButton;
	private Button invoteButton;
	private Button inboxButton;
	private Button systemButton;
	private Button attentionButton;

	/**
	 * Reply tab widgets; the header and footer fields are public, so the tasks that receive this
	 * activity can reach them and update the "more" row and the pull header.
	 */
	private BlogRefreshListView replyList;
	private LinearLayout replyMessageLoadView;
	public View replyMessageFooterView;
	public TextView replyMessageFooterTextView;
	public ProgressBar replyMessageFooterProgressBar;
	public LinearLayout replyMessageFooterLinearLayout;
	public LinearLayout replyMessageHeaderLinearLayout;
	public TextView replyMessageHeaderUpdateTextView;
	public TextView replyMessageHeaderTimeTextView;
	public ProgressBar replyMessageHeaderProgressBar;
	
	/**
	 * Vote tab widgets, laid out like the reply group; the invote prefix is used for the vote tab
	 * throughout.
	 */
	private BlogRefreshListView invoteList;
	private LinearLayout invoteLoadView;
	public View invoteFooterView;
	public TextView invoteFooterTextView;
	public ProgressBar invoteFooterProgressBar;
	public LinearLayout invoteFooterLinearLayout;
	public LinearLayout invoteHeaderLinearLayout;
	public TextView invoteHeaderUpdateTextView;
	public TextView invoteHeaderTimeTextView;
	public ProgressBar invoteHeaderProgressBar;
	
	private BlogRefreshListView inboxList;
	private LinearLayout inboxLoadView;
	public View inboxFooterView;
	public TextView inboxFooterTextView;
	public ProgressBar inboxFooterProgressBar;
	public LinearLayout inboxFooterLinearLayout;
	public LinearLayout inboxHeaderLinearLayout;
	public TextView inboxHeaderUpdateTextView;
	public TextView inboxHeaderTimeTextView;
	public ProgressBar inboxHeaderProgressBar;
	
	private BlogRefreshListView systemList;
	private LinearLayout systemLoadView;
	public View systemFooterView;
	public TextView systemFooterTextView;
	public ProgressBar systemFooterProgressBar;
	public LinearLayout systemFooterLinearLayout;
	public LinearLayout systemHeaderLinearLayout;
	public TextView systemHeaderUpdateTextView;
	public TextView systemHeaderTimeTextView;
	public ProgressBar systemHeaderProgressBar;
	
	private BlogRefreshListView attentionList;
	private LinearLayout attentionLoadView;
	public View attentionFooterView;
	public TextView attentionFooterTextView;
	public ProgressBar attentionFooterProgressBar;
	public LinearLayout attentionFooterLinearLayout;
	public LinearLayout attentionHeaderLinearLayout;
	public TextView attentionHeaderUpdateTextView;
	public TextView attentionHeaderTimeTextView;
	public ProgressBar attentionHeaderProgressBar;

	/**
	 * Containers of the five tabs; exactly one is VISIBLE at a time after a tab click, and the
	 * other four are GONE.
	 */
	private FrameLayout replyMessageLayout;
	private FrameLayout invoteLayout;
	private FrameLayout inboxLayout;
	private FrameLayout systemLayout;
	private FrameLayout attentionLayout;
	
	/**
	 * Empty-state lists shown when a tab has no data; each is given a NoInboxAdapter with its own
	 * index from 1 to 5 in tab order, and pulling one refetches into the tab's main list.
	 */
	public BlogRefreshListView unReplyList;
	public BlogRefreshListView unInvoteList;
	public BlogRefreshListView unInboxList;
	public BlogRefreshListView unSystemList;
	public BlogRefreshListView unAttentionList;
	
	
	/**
	 * Empty-state containers, handed to each load task next to the main list so the task can
	 * choose which of the two to show.
	 */
	private LinearLayout unReplyMessageLayout;
	private LinearLayout unVoteMessageLayout;
	private LinearLayout unInboxMessageLayout;
	private LinearLayout unSystemMessageLayout;
	private LinearLayout unAttentionMessageLayout;
	

	
	//data
	public static Handler replyHandler;//更新回复数据接口
	
	/**
	 * Chosen by setCacheName on external storage when it is mounted, otherwise under the app cache
	 * dir; the day check and the refresh paths delete only their direct entries.
	 */
	private File replyCache;//评论缓存文件夹
	private File voteCache;//投票缓存文件夹
	private File inboxCache;//私信缓存文件夹
	private File systemCache;//艾特缓存文件夹
	private File attentionCache;//关注缓存文件夹
	/**
	 * Always under the internal cache dir; it holds one empty folder per day stamp, so a missing
	 * stamp means the day has changed.
	 */
	private File cacheTime;
	
	/**
	 * Starts true because onCreate already requests the first reply page; the other four LoadFlags
	 * start false so their tabs fetch on the first click only.
	 */
	private boolean replyMessageLoadFlag = true;//评论数据是否已加载
	/**
	 * Public so the tasks can read them; a scroll listener sets its flag to false just before it
	 * requests a next page.
	 */
	public boolean replyMessageMoreFlag = true;//评论数据更多
	public boolean invoteMoreFlag = true;//投票数据更多
	public boolean inboxMoreFlag = true;//私信数据更多
	public boolean systemMoreFlag = true;//艾特数据更多
	public boolean attentionMoreFlag = true;//关注数据更多
	/**
	 * Guards against stacking page requests: set to true right after a next-page task starts, and
	 * nothing in this class sets it back to false.
	 */
	public boolean replyLoading = false;//评论数据是否正在加载
	public boolean invoteLoading = false;//投票数据是否正在加载
	public boolean inboxLoading = false;//私信数据是否正在加载
	public boolean systemLoading = false;//系统数据是否正在加载
	public boolean attentionLoading = false;//关注数据是否正在加载
	private boolean invoteLoadFlag = false;//投票消息是否已加载
	private boolean inboxLoadFlag = false;//私信消息是否已加载
	private boolean systemLoadFlag = false;//系统消息是否已加载
	private boolean attentionLoadFlag = false;//关注消息是否已加载
	
	/**
	 * Rows and adapters are public and are not assigned in this class, so they are filled by
	 * whatever the tasks do with the activity they receive.
	 */
	public List<ReplyMessageData> replyMessageDatas;
	public List<VoteNoticeData> invoteDatas;
	public List<InboxData> inboxDatas;
	public List<SystemNoticeData> systemDatas;
	public List<AttentionData> attentionDatas;
	public ReplyMessageAdapter replyMessageAdapter;
	public VoteNoticeAdapter invoteAdapter;
	public InboxAdapter inboxAdapter;
	public SystemNoticeAdapter systemAdapter;
	public AttentionAdapter attentionAdapter;
	
	/**
	 * Read from the "POCOer" preferences with "0000" as the default when the key is missing; null,
	 * "" or "1" count as no usable id.
	 */
	private String pocoId;
	/**
	 * Offset passed to the next-page request; the first page always uses "0", so for replies the
	 * first scroll-triggered request asks from 12 and for votes from 20. This class never changes
	 * these values.
	 */
	public Integer replyMessageDataStart = 12;//评论数据起始位置
	public Integer invoteDataStart = 20;//投票数据起始位置
	public Integer inboxDataStart = 12;//私信数据起始位置
	public Integer systemDataStart = 12;//系统数据起始位置
	public Integer attentionDataStart = 12;//关注数据起始位置
	
	/**
	 * Set to true only by the pull listener of the matching empty-state list, before it refetches;
	 * this class never clears them, so they tell the task which list was pulled.
	 */
	public boolean noReplyFlag = false;//判断评论下拉刷新点击了否则
	public boolean noVoteFlag = false;//判断投票下拉刷新点击了否则
	public boolean noInboxFlag = false;//判断私信下拉刷新点击了否则
	public boolean noSystemFlag = false;//判断系统下拉刷新点击了否则
	public boolean noAttentionFlag = false;//判断关注下拉刷新点击了否则
	
	/**
	 * True when onCreate finds no usable id; onResume then rebuilds the screen once a usable id is
	 * stored.
	 */
	private boolean firtIn = false;
	
	/**
	 * "poco" preferences, where each tab click that clears an unread count stores the current time
	 * in seconds under "unReadNumTime".
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences spuser;
	/**
	 * One editor reused by every tab click; each write is committed straight away.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Sets up the window, resolves caches and the user id, binds all views, starts the first reply
	 * page, attaches footers and listeners, then shows the unread badges. The order of the helper
	 * calls matters, as the notes below explain.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Format and the no-title feature are set before setContentView, because
		// requestWindowFeature has to come before any content is added.
		getWindow().setFormat(PixelFormat.RGBA_8888);//像素格式
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.message_main);
		
		// The handler field is initialised during construction, so it is already non-null when it
		// is published here.
		replyHandler = handler;
		// Must run before setCacheTime, which deletes files inside the five cache folders that
		// this call creates as File objects.
		setCacheName();
		setCacheTime();
		
		// Two separate preference files: "poco" for the unread timestamp written on tab clicks,
		// "POCOer" for the stored id.
		sharedPreferences = this.getSharedPreferences("poco", Context.MODE_PRIVATE);
		spuser = this.getSharedPreferences("POCOer", Activity.MODE_PRIVATE);
		pocoId = spuser.getString("POCOID", "0000");
		
		replyTipView = (TextView) findViewById(R.id.notify_replay_tip);
		voteTipView = (TextView) findViewById(R.id.notify_vote_tip);
		inboxTipView = (TextView) findViewById(R.id.notify_inbox_tip);
		atTipView = (TextView) findViewById(R.id.notify_at_tip);
		attentionTipView = (TextView) findViewById(R.id.notify_attention_tip);
		
		replyMessageButton = (Button) findViewById(R.id.reply_message_button);
    	replyList = (BlogRefreshListView) findViewById(R.id.reply_message_listView);
    	replyMessageLoadView = (LinearLayout) findViewById(R.id.reply_message_load_view);
    	replyMessageLayout = (FrameLayout) findViewById(R.id.reply_message_layout);
    	
    	invoteButton = (Button) findViewById(R.id.invote_button);
    	invoteList = (BlogRefreshListView) findViewById(R.id.invote_listView);
    	invoteLoadView = (LinearLayout) findViewById(R.id.invote_load_view);
    	invoteLayout = (FrameLayout) findViewById(R.id.invote_layout);
    	// Removes the divider on the vote list; the attention list gets the same treatment below.
    	invoteList.getRefreshableView().setDivider(null);//分割线  
    	invoteList.getRefreshableView().setDividerHeight(0);
    	
    	inboxButton = (Button) findViewById(R.id.inbox_button);
    	inboxList = (BlogRefreshListView) findViewById(R.id.inbox_listView);
    	inboxLoadView = (LinearLayout) findViewById(R.id.inbox_load_view);
    	inboxLayout = (FrameLayout) findViewById(R.id.inbox_layout);
    	
    	systemButton = (Button) findViewById(R.id.at_button);
    	systemList = (BlogRefreshListView) findViewById(R.id.at_listView);
    	systemLoadView = (LinearLayout) findViewById(R.id.at_load_view);
    	systemLayout = (FrameLayout) findViewById(R.id.at_layout);
    	
    	attentionButton = (Button) findViewById(R.id.attention_button);
    	attentionList = (BlogRefreshListView) findViewById(R.id.attention_listView);
    	attentionLoadView = (LinearLayout) findViewById(R.id.attention_load_view);
    	attentionLayout = (FrameLayout) findViewById(R.id.attention_layout);
    	attentionList.getRefreshableView().setDivider(null);//分割线  
    	attentionList.getRefreshableView().setDividerHeight(0);
    	
    	// Must come before the first GetReplyMessageTask, which is handed unReplyMessageLayout,
    	// and before bindPullToRefresh, which attaches listeners to the empty-state lists.
    	bindEmptyLists();
    	
    	messageBack = (Button) findViewById(R.id.message_back);
    	
    	// One instance serves every button, since onClick branches on the id of the clicked view.
    	ClickListener listener = new ClickListener();
    	replyMessageButton.setOnClickListener(listener);
    	inboxButton.setOnClickListener(listener);
    	invoteButton.setOnClickListener(listener);
    	systemButton.setOnClickListener(listener);
    	attentionButton.setOnClickListener(listener);
    	messageBack.setOnClickListener(listener);
    	
    	
    	// Without a usable id the reply loading view is hidden and firtIn marks the screen for a
    	// rebuild in onResume; the "0000" default does not count as missing.
    	if(pocoId == null || "".equals(pocoId) || "1".equals(pocoId)){
    		firtIn = true;
    		replyMessageLoadView.setVisibility(View.INVISIBLE);
    	}
		// Unread replies mean the cached reply data is stale, so the cache is emptied before the
		// first fetch; unlike the other tabs no reply badge is shown here.
		if (MessageConstant.REPLY_UNREAD_NUM != 0) {
			if (replyCache.exists()) {
				File[] files = replyCache.listFiles();
				for (int j = 0; j < files.length; j++)
					files[j].delete();
			}
			

		}
		
		// Cleared in every case, because the reply tab is the one shown first and its entries are
		// treated as read on opening.
		MessageConstant.REPLY_UNREAD_NUM = 0;
    	//初始化数据课定义适配器
    	new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,this,replyList,false,false).execute("0",pocoId);
    	
    	//评论更多
    	layoutInflater = getLayoutInflater();
    	// Each tab gets its own inflated footer; the footer's text, linear layout and progress bar
    	// are stored so a scroll listener can switch the row to its loading state.
    	replyMessageFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
    	replyList.getRefreshableView().addFooterView(replyMessageFooterView);
    	replyMessageFooterTextView = (TextView) replyMessageFooterView.findViewById(R.id.footer_view_textView);
    	replyMessageFooterLinearLayout = (LinearLayout) replyMessageFooterView.findViewById(R.id.footer_view_linearLayout);
    	replyMessageFooterProgressBar = (ProgressBar) replyMessageFooterView.findViewById(R.id.footer_view_progressBar);
    	//投票更多
    	invoteFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
    	invoteList.getRefreshableView().addFooterView(invoteFooterView);
    	invoteFooterTextView = (TextView) invoteFooterView.findViewById(R.id.footer_view_textView);
    	invoteFooterLinearLayout = (LinearLayout) invoteFooterView.findViewById(R.id.footer_view_linearLayout);
    	invoteFooterProgressBar = (ProgressBar) invoteFooterView.findViewById(R.id.footer_view_progressBar);
    	//私信更多
    	inboxFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
    	inboxList.getRefreshableView().addFooterView(inboxFooterView);
    	inboxFooterTextView = (TextView) inboxFooterView.findViewById(R.id.footer_view_textView);
    	inboxFooterLinearLayout = (LinearLayout) inboxFooterView.findViewById(R.id.footer_view_linearLayout);
    	inboxFooterProgressBar = (ProgressBar) inboxFooterView.findViewById(R.id.footer_view_progressBar);
    	//系统更多
    	systemFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
    	systemList.getRefreshableView().addFooterView(systemFooterView);
    	systemFooterTextView = (TextView) systemFooterView.findViewById(R.id.footer_view_textView);
    	systemFooterLinearLayout = (LinearLayout) systemFooterView.findViewById(R.id.footer_view_linearLayout);
    	systemFooterProgressBar = (ProgressBar) systemFooterView.findViewById(R.id.footer_view_progressBar);
    	//关注更多
    	attentionFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
    	attentionList.getRefreshableView().addFooterView(attentionFooterView);
    	attentionFooterTextView = (TextView) attentionFooterView.findViewById(R.id.footer_view_textView);
    	attentionFooterLinearLayout = (LinearLayout) attentionFooterView.findViewById(R.id.footer_view_linearLayout);
    	attentionFooterProgressBar = (ProgressBar) attentionFooterView.findViewById(R.id.footer_view_progressBar);
    	
    	
    	// Paging listeners; they act only when a scroll comes to rest on the last row.
    	replyList.setOnScrollListener(new ReplyScrollListener());
    	invoteList.setOnScrollListener(new InvoteScrollListener());
    	inboxList.setOnScrollListener(new InboxScrollListener());
    	systemList.setOnScrollListener(new SystemScrollListener());
    	attentionList.setOnScrollListener(new AttentionScrollListener());
    	
    	// Called after bindEmptyLists, because it attaches listeners to unReplyList and the other
    	// empty-state lists.
    	bindPullToRefresh();
    	
    	// For each remaining tab, a nonzero static unread count shows the badge with that number
    	// and empties the tab's cache, so its first fetch goes to the network; the counts stay set
    	// until the tab is clicked.
    	if(MessageConstant.VOTE_UNREAD_NUM != 0){
    		voteTipView.setVisibility(View.VISIBLE);
    		voteTipView.setText(String.valueOf(MessageConstant.VOTE_UNREAD_NUM));
    		if (voteCache.exists()) {
    			File[] files = voteCache.listFiles();
    			for (int j = 0; j < files.length; j++)
    				files[j].delete();
    		}
    	}
    	if(MessageConstant.INBOX_UNREAD_NUM != 0) {
    		inboxTipView.setVisibility(View.VISIBLE);
    		inboxTipView.setText(String.valueOf(MessageConstant.INBOX_UNREAD_NUM));
    		if (inboxCache.exists()) {
    			File[] files = inboxCache.listFiles();
    			for (int j = 0; j < files.length; j++)
    				files[j].delete();
    		}
    	}
    	if(MessageConstant.SYSTEM_UNREAD_NUM != 0) {
    		atTipView.setVisibility(View.VISIBLE);
    		atTipView.setText(String.valueOf(MessageConstant.SYSTEM_UNREAD_NUM));
    		if (systemCache.exists()) {
    			File[] files = systemCache.listFiles();
    			for (int j = 0; j < files.length; j++)
    				files[j].delete();
    		}
    	}
    	if(MessageConstant.ATTENTION_UNREAD_NUM != 0) {
    		attentionTipView.setVisibility(View.VISIBLE);
    		attentionTipView.setText(String.valueOf(MessageConstant.ATTENTION_UNREAD_NUM));
    		if (attentionCache.exists()) {
    			File[] files = attentionCache.listFiles();
    			for (int j = 0; j < files.length; j++)
    				files[j].delete();
    		}
    	}
	}
	
	/**
	 * Handles the five tab buttons and back. Each tab branch clears its unread count, sets
	 * CacheAtUsers.curWeibo, loads the tab once, shows only its layout, hides its badge and logs
	 * an event line.
	 */
	private class ClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_message_button:{
				// The timestamp is written only when a count was nonzero, so clicking an
				// already-read tab leaves "unReadNumTime" as it was.
				if(MessageConstant.REPLY_UNREAD_NUM != 0){
					editor = sharedPreferences.edit();
	    			editor.putLong("unReadNumTime", System.currentTimeMillis()/1000);
	    			editor.commit();
					MessageConstant.REPLY_UNREAD_NUM = 0;
				}
				// Each tab writes its own value here, from 6 for replies to 10 for attention.
				CacheAtUsers.curWeibo = 6;
				// The reply flag is already true from onCreate, so this branch runs only if
				// something else set it back to false.
				if(!replyMessageLoadFlag){//未加载评论数据
					//切换加载视图
					replyMessageLoadView.setVisibility(View.VISIBLE);
					//设置标志位
					replyMessageLoadFlag = true;
					//加载数据
					new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,MessageActivity.this,replyList,false,false).execute("0",pocoId);
				}
				//切换视图
				replyMessageLayout.setVisibility(View.VISIBLE);
				invoteLayout.setVisibility(View.GONE);
				inboxLayout.setVisibility(View.GONE);
				systemLayout.setVisibility(View.GONE);
				attentionLayout.setVisibility(View.GONE);
				replyTipView.setVisibility(View.INVISIBLE);
				// Writes an event line holding the event_id and the current time in seconds; each
				// tab has its own event_id, and the attention tab logs none.
				Tongji.writeStrToFile(MessageActivity.this,"event_id=102076&event_time="+System.currentTimeMillis()/1000); // 最新回复页面

			}
				break;
			case R.id.invote_button:{
				// Same pattern as the reply tab: zero the count, store the time, then load once
				// behind invoteLoadFlag, starting from offset "0".
				if(MessageConstant.VOTE_UNREAD_NUM != 0) {
					MessageConstant.VOTE_UNREAD_NUM = 0;
					editor = sharedPreferences.edit();
	    			editor.putLong("unReadNumTime", System.currentTimeMillis()/1000);
	    			editor.commit();
				}
				// Set on every click, whether or not the tab's data is already loaded.
				CacheAtUsers.curWeibo = 7;
				if(!invoteLoadFlag){//未加载投票数据
					//切换加载视图
					invoteLoadView.setVisibility(View.VISIBLE);
					//设置标志位
					invoteLoadFlag = true;
					//加载数据
					new GetVoteNoticeTask(MessageActivity.this,invoteList,invoteLoadView,unVoteMessageLayout,false,false).execute("0",pocoId);
				}
				//切换视图
				replyMessageLayout.setVisibility(View.GONE);
				invoteLayout.setVisibility(View.VISIBLE);
				inboxLayout.setVisibility(View.GONE);
				systemLayout.setVisibility(View.GONE);
				attentionLayout.setVisibility(View.GONE);
				voteTipView.setVisibility(View.INVISIBLE);
				Tongji.writeStrToFile(MessageActivity.this,"event_id=102106&event_time="+System.currentTimeMillis()/1000); // 未读投票页面

			}
				break;
			case R.id.inbox_button:{
				if(MessageConstant.INBOX_UNREAD_NUM != 0) {
					MessageConstant.INBOX_UNREAD_NUM = 0;
					editor = sharedPreferences.edit();
	    			editor.putLong("unReadNumTime", System.currentTimeMillis()/1000);
	    			editor.commit();
				}
				// The inbox task also receives pocoId as a constructor argument in addition to the
				// execute arguments.
				CacheAtUsers.curWeibo = 8;
				if(!inboxLoadFlag){//未加载私信数据
					//切换加载视图
					inboxLoadView.setVisibility(View.VISIBLE);
					//设置标志位
					inboxLoadFlag = true;
					//加载数据
					new GetInboxTask(MessageActivity.this,inboxList,inboxLoadView,unInboxMessageLayout,false,false,pocoId).execute("0",pocoId);
				}
				//切换视图
				replyMessageLayout.setVisibility(View.GONE);
				invoteLayout.setVisibility(View.GONE);
				inboxLayout.setVisibility(View.VISIBLE);
				systemLayout.setVisibility(View.GONE);
				attentionLayout.setVisibility(View.GONE);
				inboxTipView.setVisibility(View.INVISIBLE);
				Tongji.writeStrToFile(MessageActivity.this,"event_id=102107&event_time="+System.currentTimeMillis()/1000); // 私信页面
			}
				break;
			case R.id.at_button:{
				if(MessageConstant.SYSTEM_UNREAD_NUM != 0) {
					MessageConstant.SYSTEM_UNREAD_NUM = 0;
					editor = sharedPreferences.edit();
	    			editor.putLong("unReadNumTime", System.currentTimeMillis()/1000);
	    			editor.commit();
				}
				CacheAtUsers.curWeibo = 9;
				if(!systemLoadFlag){//未加载艾特数据
					//切换加载视图
					systemLoadView.setVisibility(View.VISIBLE);
					//设置标志位
					systemLoadFlag = true;
					//加载数据
					new GetSystemNoticeTask(MessageActivity.this,systemList,systemLoadView,unSystemMessageLayout,false,false).execute("0",pocoId);
				}
				//切换视图
				replyMessageLayout.setVisibility(View.GONE);
				invoteLayout.setVisibility(View.GONE);
				inboxLayout.setVisibility(View.GONE);
				systemLayout.setVisibility(View.VISIBLE);
				attentionLayout.setVisibility(View.GONE);
				atTipView.setVisibility(View.INVISIBLE);
				Tongji.writeStrToFile(MessageActivity.this,"event_id=102108&event_time="+System.currentTimeMillis()/1000); // at我的页面
			}
				break;
			// Attention tab: same steps as the other tabs, but it writes no event line.
			case R.id.attention_button:{
				if(MessageConstant.ATTENTION_UNREAD_NUM != 0) {
					MessageConstant.ATTENTION_UNREAD_NUM = 0;
					editor = sharedPreferences.edit();
	    			editor.putLong("unReadNumTime", System.currentTimeMillis()/1000);
	    			editor.commit();
				}
				CacheAtUsers.curWeibo = 10;
				if(!attentionLoadFlag){//未加载关注数据
					//切换加载视图
					attentionLoadView.setVisibility(View.VISIBLE);
					//设置标志位
					attentionLoadFlag = true;
					//加载数据
					new GetAttentionTask(MessageActivity.this,attentionList,attentionLoadView,unAttentionMessageLayout,false,false).execute("0",pocoId);
				}
				//切换视图
				replyMessageLayout.setVisibility(View.GONE);
				invoteLayout.setVisibility(View.GONE);
				inboxLayout.setVisibility(View.GONE);
				systemLayout.setVisibility(View.GONE);
				attentionLayout.setVisibility(View.VISIBLE);
				attentionTipView.setVisibility(View.INVISIBLE);
			}
				break;
			// Back closes this activity.
			case R.id.message_back:{
				finish();
			}
				break;
			}

		}

	}
	
	/**
	 * Requests the next reply page when a scroll stops with the last row on screen and more than
	 * six rows exist. With 8 rows, stopping at index 7 fires it; with 6 rows nothing happens, so
	 * short lists never page.
	 */
	private class ReplyScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
				// getCount includes header and footer rows, so the footer view makes up part of
				// the six-row threshold.
				if (view.getCount() > 6 && view.getLastVisiblePosition() == view.getCount()-1) {
					// The loading flag is set after the task starts; this class never clears it,
					// so a later page needs the flag reset from elsewhere.
					if(!replyLoading){//不在加载数据
						//更多标志位置否
						replyMessageMoreFlag = false;
						//显示更多数据
						replyMessageFooterLinearLayout.setVisibility(View.VISIBLE);
						replyMessageFooterProgressBar.setVisibility(View.VISIBLE);
						replyMessageFooterTextView.setText("载入中...");
						//加载下一页数据
						new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,MessageActivity.this,replyList,true,false).execute(String.valueOf(replyMessageDataStart),pocoId);
						//标记正在加载
						replyLoading = true;
					}

				}
			}
				break;
			}
		}
		/**
		 * Not needed, since paging is decided only when the scroll state changes.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

	}
	
	/**
	 * Vote version of the reply paging logic; it sends invoteDataStart, which starts at 20 rather
	 * than 12.
	 */
	private class InvoteScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
				if (view.getCount() > 6 && view.getLastVisiblePosition() == view.getCount()-1) {
					if(!invoteLoading){//不在加载数据
						//更多标志位置否
						invoteMoreFlag = false;
						//显示更多数据
						invoteFooterLinearLayout.setVisibility(View.VISIBLE);
						invoteFooterProgressBar.setVisibility(View.VISIBLE);
						invoteFooterTextView.setText("载入中...");
						//加载下一页数据
						new GetVoteNoticeTask(MessageActivity.this,invoteList,invoteLoadView,unVoteMessageLayout,true,false).execute(String.valueOf(invoteDataStart),pocoId);
						//标记正在加载
						invoteLoading = true;
					}

				}
			}
				break;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

	}
	
	/**
	 * Inbox paging; the task also gets pocoId as a constructor argument.
	 */
	private class InboxScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
				if (view.getCount() > 6 && view.getLastVisiblePosition() == view.getCount()-1) {
					if(!inboxLoading){//不在加载数据
						//更多标志位置否
						inboxMoreFlag = false;
						//显示更多数据
						inboxFooterLinearLayout.setVisibility(View.VISIBLE);
						inboxFooterProgressBar.setVisibility(View.VISIBLE);
						inboxFooterTextView.setText("载入中...");
						//加载下一页数据
						new GetInboxTask(MessageActivity.this,inboxList,inboxLoadView,unInboxMessageLayout,true,false,pocoId).execute(String.valueOf(inboxDataStart),pocoId);
						//标记正在加载
						inboxLoading = true;
					}

				}
			}
				break;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

	}
	
	/**
	 * System tab paging, the same as the reply tab.
	 */
	private class SystemScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
				if (view.getCount() > 6 && view.getLastVisiblePosition() == view.getCount()-1) {
					if(!systemLoading){//不在加载数据
						//更多标志位置否
						systemMoreFlag = false;
						//显示更多数据
						systemFooterLinearLayout.setVisibility(View.VISIBLE);
						systemFooterProgressBar.setVisibility(View.VISIBLE);
						systemFooterTextView.setText("载入中...");
						//加载下一页数据
						new GetSystemNoticeTask(MessageActivity.this,systemList,systemLoadView,unSystemMessageLayout,true,false).execute(String.valueOf(systemDataStart),pocoId);
						//标记正在加载
						systemLoading = true;
					}

				}
			}
				break;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

	}
	
	/**
	 * Attention tab paging, the same as the reply tab.
	 */
	private class AttentionScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:{
				if (view.getCount() > 6 && view.getLastVisiblePosition() == view.getCount()-1) {
					if(!attentionLoading){//不在加载数据
						//更多标志位置否
						attentionMoreFlag = false;
						//显示更多数据
						attentionFooterLinearLayout.setVisibility(View.VISIBLE);
						attentionFooterProgressBar.setVisibility(View.VISIBLE);
						attentionFooterTextView.setText("载入中...");
						//加载下一页数据
						new GetAttentionTask(MessageActivity.this,attentionList,attentionLoadView,unAttentionMessageLayout,true,false).execute(String.valueOf(attentionDataStart),pocoId);
						//标记正在加载
						attentionLoading = true;
					}

				}
			}
				break;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

	}
	
	/**
	 * Created during construction, on the thread that builds the activity, so messages are handled
	 * on that thread and the branches can touch views; message codes other than 11, 12 and 13 are
	 * ignored.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Empties the reply cache and runs a refresh-mode fetch from offset "0", the same call
			// a pull on the reply list makes.
			case 11:{
				if (replyCache.exists()) {
					File[] files = replyCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,MessageActivity.this,replyList,false,true).execute("0",pocoId);
			}
				break;
			// Only empties the inbox cache; the list on screen is left unchanged until the next
			// fetch.
			case 12:{
				if (inboxCache.exists()) {
					File[] files = inboxCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
			}
				break;
			// Empties the inbox cache, ends any running pull on both inbox lists and switches the
			// tab to its empty state with a new NoInboxAdapter of index 3.
			case 13:{
				if (inboxCache.exists()) {
					File[] files = inboxCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				inboxList.onRefreshComplete();
				inboxList.setVisibility(View.GONE);
				unInboxMessageLayout.setVisibility(View.VISIBLE);
				unInboxList.getRefreshableView().setAdapter(new NoInboxAdapter(MessageActivity.this, 3));
				unInboxList.onRefreshComplete();
			}
				break;
			}
		}
		
	};
	
	/** The empty-state layouts and lists of the five tabs, bound again when onResume rebuilds the screen. */
	private void bindEmptyLists() {
    	// Looked up again after every setContentView, because the fields would otherwise still
    	// point at views of the old layout.
    	unReplyMessageLayout = (LinearLayout) findViewById(R.id.reply_unmessage_layout);
    	unVoteMessageLayout = (LinearLayout) findViewById(R.id.invote_unmessage_layout);
    	unInboxMessageLayout = (LinearLayout) findViewById(R.id.inbox_unmessage_layout);
    	unSystemMessageLayout = (LinearLayout) findViewById(R.id.system_unmessage_layout);
    	unAttentionMessageLayout = (LinearLayout) findViewById(R.id.attention_unmessage_layout);
    	
    	// Each empty-state list receives its adapter here, before any task runs, so it has content
    	// as soon as a task makes it visible.
    	unReplyList = (BlogRefreshListView) findViewById(R.id.no_reply_listView);
    	unReplyList.getRefreshableView().setAdapter(new NoInboxAdapter(this,1));
    	unInvoteList = (BlogRefreshListView) findViewById(R.id.no_invote_listView);
    	unInvoteList.getRefreshableView().setAdapter(new NoInboxAdapter(this,2));
    	unInboxList = (BlogRefreshListView) findViewById(R.id.no_inbox_listView);
    	unInboxList.getRefreshableView().setAdapter(new NoInboxAdapter(this,3));
    	unSystemList = (BlogRefreshListView) findViewById(R.id.no_at_listView);
    	unSystemList.getRefreshableView().setAdapter(new NoInboxAdapter(this,4));
    	unAttentionList = (BlogRefreshListView) findViewById(R.id.no_attention_listView);
    	unAttentionList.getRefreshableView().setAdapter(new NoInboxAdapter(this,5));
	}

	/** The five lists' pull headers and pull-to-refresh listeners, bound again when onResume rebuilds the screen. */
	private void bindPullToRefresh() {
    	//评论下拉刷新
    	replyMessageHeaderLinearLayout = (LinearLayout) findViewById(R.id.reply_header_view_linearLayout);
    	// Header widgets are stored for the tasks; the listeners below all follow one rule: delete
    	// the tab's cache files, then fetch page "0" in refresh mode.
    	replyMessageHeaderUpdateTextView = (TextView) findViewById(R.id.reply_header_view_update_textView);
    	replyMessageHeaderTimeTextView = (TextView) findViewById(R.id.reply_header_view_time_textView);
    	replyMessageHeaderProgressBar = (ProgressBar) findViewById(R.id.reply_header_view_progressBar);
    	//投票下拉刷新
    	invoteHeaderLinearLayout = (LinearLayout) findViewById(R.id.vote_header_view_linearLayout);
    	invoteHeaderUpdateTextView = (TextView) findViewById(R.id.vote_header_view_update_textView);
    	invoteHeaderTimeTextView = (TextView) findViewById(R.id.vote_header_view_time_textView);
    	invoteHeaderProgressBar = (ProgressBar) findViewById(R.id.vote_header_view_progressBar);
    	//私信下拉刷新
    	inboxHeaderLinearLayout = (LinearLayout) findViewById(R.id.inbox_header_view_linearLayout);
    	inboxHeaderUpdateTextView = (TextView) findViewById(R.id.inbox_header_view_update_textView);
    	inboxHeaderTimeTextView = (TextView) findViewById(R.id.inbox_header_view_time_textView);
    	inboxHeaderProgressBar = (ProgressBar) findViewById(R.id.inbox_header_view_progressBar);
    	//系统下拉刷新
    	systemHeaderLinearLayout = (LinearLayout) findViewById(R.id.system_header_view_linearLayout);
    	systemHeaderUpdateTextView = (TextView) findViewById(R.id.system_header_view_update_textView);
    	systemHeaderTimeTextView = (TextView) findViewById(R.id.system_header_view_time_textView);
    	systemHeaderProgressBar = (ProgressBar) findViewById(R.id.system_header_view_progressBar);
    	//关注下拉刷新
    	attentionHeaderLinearLayout = (LinearLayout) findViewById(R.id.attention_header_view_linearLayout);
    	attentionHeaderUpdateTextView = (TextView) findViewById(R.id.attention_header_view_update_textView);
    	attentionHeaderTimeTextView = (TextView) findViewById(R.id.attention_header_view_time_textView);
    	attentionHeaderProgressBar = (ProgressBar) findViewById(R.id.attention_header_view_progressBar);

    	// The main lists' pull listeners; the second boolean (true) asks the task for a refresh
    	// rather than a first load.
    	replyList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// File.delete removes only files and empty folders, and its result is ignored, so
				// nested folders that still have content survive.
				if (replyCache.exists()) {
					File[] files = replyCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,MessageActivity.this,replyList,false,true).execute("0",pocoId);
			}
		});
    	invoteList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				if (voteCache.exists()) {
					File[] files = voteCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}

				new GetVoteNoticeTask(MessageActivity.this,invoteList,invoteLoadView,unVoteMessageLayout,false,true).execute("0",pocoId);
			}
		});
    	inboxList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (inboxCache.exists()) {
					File[] files = inboxCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetInboxTask(MessageActivity.this,inboxList,inboxLoadView,unInboxMessageLayout,false,true,pocoId).execute("0",pocoId);
			}
		});
    	systemList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (systemCache.exists()) {
					File[] files = systemCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				
				new GetSystemNoticeTask(MessageActivity.this,systemList,systemLoadView,unSystemMessageLayout,false,true).execute("0",pocoId);
			}
		});
    	attentionList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (attentionCache.exists()) {
					File[] files = attentionCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetAttentionTask(MessageActivity.this,attentionList,attentionLoadView,unAttentionMessageLayout,false,true).execute("0",pocoId);
			}
		});
    	//无数据下拉刷新
    	unReplyList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			// Empty-state pulls set the tab's no*Flag first, then refresh the tab's main list, not
			// the empty list that was pulled.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				noReplyFlag = true;
				if (replyCache.exists()) {
					File[] files = replyCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,MessageActivity.this,replyList,false,true).execute("0",pocoId);
			}
		});
    	unInvoteList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				noVoteFlag = true;
				if (voteCache.exists()) {
					File[] files = voteCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}

				new GetVoteNoticeTask(MessageActivity.this,invoteList,invoteLoadView,unVoteMessageLayout,false,true).execute("0",pocoId);
			}
		});
    	unInboxList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				noInboxFlag = true;
				if (inboxCache.exists()) {
					File[] files = inboxCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetInboxTask(MessageActivity.this,inboxList,inboxLoadView,unInboxMessageLayout,false,true,pocoId).execute("0",pocoId);
			}
		});
    	unSystemList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				noSystemFlag = true;
				if (systemCache.exists()) {
					File[] files = systemCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				
				new GetSystemNoticeTask(MessageActivity.this,systemList,systemLoadView,unSystemMessageLayout,false,true).execute("0",pocoId);
			}
		});
    	unAttentionList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				noAttentionFlag = true;
				if (attentionCache.exists()) {
					File[] files = attentionCache.listFiles();
					for (int j = 0; j < files.length; j++)
						files[j].delete();
				}
				new GetAttentionTask(MessageActivity.this,attentionList,attentionLoadView,unAttentionMessageLayout,false,true).execute("0",pocoId);
			}
		});
	}
	
	/**
	 * Removes older day-stamp folders when the day has changed, reloads the id and, if onCreate
	 * saw no usable id and one now exists, rebuilds the whole screen and shows the saved unread
	 * counts.
	 */
	protected void onResume() {
		// The stamp name is the year, the zero-based month of android.text.format.Time and the day
		// of the month, joined without separators, exactly as setCacheTime builds it.
		Time time = new Time();
		time.setToNow(); // 取得系统时间。
		int nowYear = time.year;
		int nowMonth = time.month;
		int nowDay = time.monthDay;
		File file = new File(cacheTime, String.valueOf(nowYear)+nowMonth+nowDay);
		// Only the stamp folders are removed here; today's stamp is not created and the data
		// caches are not cleared, unlike in setCacheTime.
		if(!file.exists() && cacheTime.exists()){
			File[] files = cacheTime.listFiles();
			for(int j = 0;j<files.length;j++){
				files[j].delete();
			}
		}
		// Read again each time, so an id stored while the screen was paused is picked up.
		pocoId = spuser.getString("POCOID", "0000");
		if(firtIn){
			// The stored id only decides whether to rebuild; the id actually used next comes from
			// the "pocoid" intent extra, and then from MessageConstant.POCO_ID_SAVE.
			if(pocoId!=null && !"".equals(pocoId) && !"1".equals(pocoId)){
				firtIn = false;
				// Replaces the whole content view, so every view field below is looked up again
				// and every listener and footer is attached to the new views.
				setContentView(R.layout.main);
				pocoId = getIntent().getStringExtra("pocoid");
				if(pocoId == null || "".equals(pocoId) || "1".equals(pocoId)){
					pocoId = MessageConstant.POCO_ID_SAVE;
				}
				// If neither source gives a usable id, firtIn goes back to true and the next
				// onResume tries again, although the new layout is still bound and loaded below.
				if(pocoId == null || "".equals(pocoId) || "1".equals(pocoId)){
					firtIn = true;
				}
		    	
		    	
				replyTipView = (TextView) findViewById(R.id.notify_replay_tip);
				voteTipView = (TextView) findViewById(R.id.notify_vote_tip);
				inboxTipView = (TextView) findViewById(R.id.notify_inbox_tip);
				atTipView = (TextView) findViewById(R.id.notify_at_tip);
				attentionTipView = (TextView) findViewById(R.id.notify_attention_tip);
				
				replyMessageButton = (Button) findViewById(R.id.reply_message_button);
		    	replyList = (BlogRefreshListView) findViewById(R.id.reply_message_listView);
		    	replyMessageLoadView = (LinearLayout) findViewById(R.id.reply_message_load_view);
		    	replyMessageLayout = (FrameLayout) findViewById(R.id.reply_message_layout);
		    	
		    	invoteButton = (Button) findViewById(R.id.invote_button);
		    	invoteList = (BlogRefreshListView) findViewById(R.id.invote_listView);
		    	invoteLoadView = (LinearLayout) findViewById(R.id.invote_load_view);
		    	invoteLayout = (FrameLayout) findViewById(R.id.invote_layout);
		    	
		    	inboxButton = (Button) findViewById(R.id.inbox_button);
		    	inboxList = (BlogRefreshListView) findViewById(R.id.inbox_listView);
		    	inboxLoadView = (LinearLayout) findViewById(R.id.inbox_load_view);
		    	inboxLayout = (FrameLayout) findViewById(R.id.inbox_layout);
		    	
		    	systemButton = (Button) findViewById(R.id.at_button);
		    	systemList = (BlogRefreshListView) findViewById(R.id.at_listView);
		    	systemLoadView = (LinearLayout) findViewById(R.id.at_load_view);
		    	systemLayout = (FrameLayout) findViewById(R.id.at_layout);
		    	
		    	attentionButton = (Button) findViewById(R.id.attention_button);
		    	attentionList = (BlogRefreshListView) findViewById(R.id.attention_listView);
		    	attentionLoadView = (LinearLayout) findViewById(R.id.attention_load_view);
		    	attentionLayout = (FrameLayout) findViewById(R.id.attention_layout);
		    	
		    	messageBack = (Button) findViewById(R.id.message_back);
		    	
		    	ClickListener listener = new ClickListener();
		    	replyMessageButton.setOnClickListener(listener);
		    	inboxButton.setOnClickListener(listener);
		    	invoteButton.setOnClickListener(listener);
		    	systemButton.setOnClickListener(listener);
		    	attentionButton.setOnClickListener(listener);
		    	messageBack.setOnClickListener(listener);
		    	
		    	// Called before the reply task is created, which needs unReplyMessageLayout.
		    	bindEmptyLists();
		    	
		    	//初始化数据课定义适配器
		    	new GetReplyMessageTask(replyMessageLoadView,unReplyMessageLayout,this,replyList,false,false).execute("0",pocoId);
		    	
		    	//评论更多
		    	layoutInflater = getLayoutInflater();
		    	// Fresh footers are inflated because the new lists hold none; the scroll listeners
		    	// use these field values.
		    	replyMessageFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
		    	replyList.getRefreshableView().addFooterView(replyMessageFooterView);
		    	replyMessageFooterTextView = (TextView) replyMessageFooterView.findViewById(R.id.footer_view_textView);
		    	replyMessageFooterLinearLayout = (LinearLayout) replyMessageFooterView.findViewById(R.id.footer_view_linearLayout);
		    	replyMessageFooterProgressBar = (ProgressBar) replyMessageFooterView.findViewById(R.id.footer_view_progressBar);
		    	//投票更多
		    	invoteFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
		    	invoteList.getRefreshableView().addFooterView(invoteFooterView);
		    	invoteFooterTextView = (TextView) invoteFooterView.findViewById(R.id.footer_view_textView);
		    	invoteFooterLinearLayout = (LinearLayout) invoteFooterView.findViewById(R.id.footer_view_linearLayout);
		    	invoteFooterProgressBar = (ProgressBar) invoteFooterView.findViewById(R.id.footer_view_progressBar);
		    	//私信更多
		    	inboxFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
		    	inboxList.getRefreshableView().addFooterView(inboxFooterView);
		    	inboxFooterTextView = (TextView) inboxFooterView.findViewById(R.id.footer_view_textView);
		    	inboxFooterLinearLayout = (LinearLayout) inboxFooterView.findViewById(R.id.footer_view_linearLayout);
		    	inboxFooterProgressBar = (ProgressBar) inboxFooterView.findViewById(R.id.footer_view_progressBar);
		    	//系统更多
		    	systemFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
		    	systemList.getRefreshableView().addFooterView(systemFooterView);
		    	systemFooterTextView = (TextView) systemFooterView.findViewById(R.id.footer_view_textView);
		    	systemFooterLinearLayout = (LinearLayout) systemFooterView.findViewById(R.id.footer_view_linearLayout);
		    	systemFooterProgressBar = (ProgressBar) systemFooterView.findViewById(R.id.footer_view_progressBar);
		    	//关注更多
		    	attentionFooterView = layoutInflater.inflate(R.layout.message_footerview, null);
		    	attentionList.getRefreshableView().addFooterView(attentionFooterView);
		    	attentionFooterTextView = (TextView) attentionFooterView.findViewById(R.id.footer_view_textView);
		    	attentionFooterLinearLayout = (LinearLayout) attentionFooterView.findViewById(R.id.footer_view_linearLayout);
		    	attentionFooterProgressBar = (ProgressBar) attentionFooterView.findViewById(R.id.footer_view_progressBar);
		    	
		    	replyList.getRefreshableView().setOnScrollListener(new ReplyScrollListener());
		    	invoteList.setOnScrollListener(new InvoteScrollListener());
		    	inboxList.setOnScrollListener(new InboxScrollListener());
		    	systemList.setOnScrollListener(new SystemScrollListener());
		    	attentionList.setOnScrollListener(new AttentionScrollListener());
		    	
		    	// Called after bindEmptyLists, as in onCreate, because it uses the empty-state
		    	// lists.
		    	bindPullToRefresh();
		    	
		    	// The saved counts are taken and the static is set to null, so they are shown by
		    	// one rebuild only.
		    	UnReadNumData data = MessageConstant.UNREAD_NUM_DATA;
				MessageConstant.UNREAD_NUM_DATA = null;
				if(data != null) {
					Log.i("msg_unread", "--unReadNumData.getInbox()-nn-" + data.getInbox());
					Log.i("msg_unread", "--unReadNumData.getVote()-nn-" + data.getVote());
					Log.i("msg_unread", "--unReadNumData.getStatus()-nn-" + data.getStatus());
					Log.i("msg_unread", "--unReadNumData.getAtme()-nn-" + data.getAtme());
					// Each badge appears only when its count string is not "0"; the status count
					// is logged but not shown.
					if (!data.getVote().equals("0")) {
						voteTipView.setVisibility(View.VISIBLE);
						voteTipView.setText(data.getVote());
					}
					if (!data.getInbox().equals("0")) {				
						
						inboxTipView.setVisibility(View.VISIBLE);
						inboxTipView.setText(data.getInbox());
					}
					if (!"0".equals(data.getAtme())) {
						atTipView.setVisibility(View.VISIBLE);
						atTipView.setText(data.getAtme());
					}
				}
			}
		}
		
		
		// Called last, after any rebuild of the views has finished.
		super.onResume();
	}
	
	/**
	 * Shows a three-choice list titled "请选择操作": login, register and cancel. Only the first
	 * argument goes unused, since the builder takes activity2.
	 */
	public void dialog(Activity activity,Activity activity2) {
		final String[] items = {"登录","注册","取消"};
		new AlertDialog.Builder(activity2)
		       .setTitle("请选择操作")
		       .setItems(items, new DialogInterface.OnClickListener() {
		           
		           // which is the index of the tapped entry: 0 login, 1 register, 2 cancel; this
		           // handler calls dismiss only for 2.
		           public void onClick(DialogInterface dialog, int which) {
		        	   // 仅选择“取消”时关闭对话框
		        	   if (which != 0 && which != 1) {
		        		   dialog.dismiss();
		        	   }
		           }
		       })
		       .show();
	}
	
	/**
	 * Decides where the five data caches live; all five always sit side by side under one
	 * "pocoPhoto" parent.
	 */
	private void setCacheName(){
		// Both branches use the same relative paths, so the other code never needs to know which
		// storage was chosen.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			replyCache = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/reply");
			voteCache = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/vote");
			inboxCache = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/inbox");
			systemCache = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/system");
			attentionCache = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/attention");
		} else {
			replyCache = new File(this.getCacheDir(), "pocoPhoto/reply");
			voteCache = new File(this.getCacheDir(), "pocoPhoto/vote");
			inboxCache = new File(this.getCacheDir(), "pocoPhoto/inbox");
			systemCache = new File(this.getCacheDir(), "pocoPhoto/system");
			attentionCache = new File(this.getCacheDir(), "pocoPhoto/attention");
		}
	}

	/**
	 * Runs right after setCacheName and empties all five data caches on the first onCreate of each
	 * day, using one empty stamp folder as the marker.
	 */
	private void setCacheTime(){
		// Created with mkdirs so the stamp folders can be added under it.
		cacheTime = new File(this.getCacheDir(), "pocoPhoto/cacheTime");
		if(!cacheTime.exists()){
			cacheTime.mkdirs();
		}
		Time time = new Time();
		time.setToNow(); // 取得系统时间。
		int nowYear = time.year;
		int nowMonth = time.month;
		int nowDay = time.monthDay;
		// Same name scheme as in onResume, so both methods recognise the same day's marker.
		File file = new File(cacheTime, String.valueOf(nowYear)+nowMonth+nowDay);
		// A missing marker means this is the first creation today: the marker is made first, then
		// the caches are emptied, so later creations that day keep their cache.
		if(!file.exists()){
			file.mkdirs();
			// Each cache is checked with exists() first, because a folder that was never written
			// has nothing to list.
			if(replyCache.exists()){
				File[] files = replyCache.listFiles();
				for(int j = 0;j<files.length;j++){
					files[j].delete();
				}
			}
			if(voteCache.exists()){
				File[] files = voteCache.listFiles();
				for(int j = 0;j<files.length;j++){
					files[j].delete();
				}
			}
			if(inboxCache.exists()){
				File[] files = inboxCache.listFiles();
				for(int j = 0;j<files.length;j++){
					files[j].delete();
				}
			}
			if(systemCache.exists()){
				File[] files = systemCache.listFiles();
				for(int j = 0;j<files.length;j++){
					files[j].delete();
				}
			}
			if(attentionCache.exists()){
				File[] files = attentionCache.listFiles();
				for(int j = 0;j<files.length;j++){
					files[j].delete();
				}
			}
		
		}
		
	}
	
}
