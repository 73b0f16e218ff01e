/*
 * Shows the detailed comments for one blog post. On every resume it reads the poster id, post id
 * and a sign value from the launching intent, and starts a worker thread that asks BlogInfoService
 * for the list. The thread never touches views; it posts one of three message codes to handler,
 * which runs on the main thread. In every case handler hides the loading view, then either binds
 * the list to the ListView through BlogInfoAdapter or shows a toast for failure or for no data.
 */
package cn.garmevio.wblog.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.adapter.BlogInfoAdapter;
import cn.garmevio.wblog.message.data.BlogInfoData;
import cn.garmevio.wblog.message.service.BlogInfoService;
import cn.garmevio.wblog.message.util.MessageConstant;

import java.util.List;

/**
 *
 * @Description:详细评论
 *
 */
public class BlogInfoActivity extends Activity {
	
	private Context context;
	
	/**
	 * Distinct what codes for handler's switch; NULL covers both a null and an empty result, and
	 * ERROR covers any exception thrown during the fetch.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int MESSAGE_NULL = 3;
	
	private Button mBack;
	private ListView blogInfoList;
	
	/**
	 * Once a fetch succeeds, datas and blogInfoDatas refer to the same list; before that both are
	 * null.
	 */
	public BlogInfoAdapter blogInfoAdapter;
	private List<BlogInfoData> datas;
	public List<BlogInfoData> blogInfoDatas;
	
	private BlogInfoService blogInfoService;
	private LinearLayout blogInfoLoadView;
	
	private String pocoId;
	private String blogId;
	private String signString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_info_layout);
		context = this;
		mBack = (Button)findViewById(R.id.blog_info_back);
		blogInfoList = (ListView)findViewById(R.id.blog_info_listView);
		blogInfoLoadView = (LinearLayout)findViewById(R.id.bloginfo_load_view);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so coming back to this screen starts another
		// fetch and replaces the adapter when that fetch succeeds; the extras are read again each
		// time from the same intent.
		super.onResume();
		Intent intent = getIntent();
		pocoId = intent.getStringExtra("pocoid");
		blogId = intent.getStringExtra("id");
		signString = intent.getStringExtra(MessageConstant.BLOG_INFO_SIGN);

		blogInfoService = new BlogInfoService();
		new GetBlogInfoData(this, pocoId,blogId, signString).start();
	}
	
	/**
	 * Fetches on a worker thread and reports through handler. The list itself comes back in the
	 * message object, which the handler reads only after the message arrives.
	 */
	private class GetBlogInfoData extends Thread {
		private Context context;
		private String pocoId;
		private String blogId;
		private String signString;
		
		private GetBlogInfoData(Context context,String pocoId,String blogId,String signString) {
			this.context = context;
			this.pocoId = pocoId;
			this.blogId = blogId;
			this.signString = signString;
		}
		
		@Override
		public void run() {
			try {
				List<BlogInfoData> result = blogInfoService.getBlogInfoDatas(context, pocoId, blogId, signString);
				if(result != null && ! result.isEmpty()) {
					handler.obtainMessage(MESSAGE_SUCCESS, result).sendToTarget();
				}else {
					handler.sendEmptyMessage(MESSAGE_NULL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}
		}
	}
	
	/**
	 * Created during field initialisation, which happens on the main thread, so the no-argument
	 * Handler delivers to the main looper and the view changes below are made there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				blogInfoLoadView.setVisibility(View.GONE);
				datas = blogInfoDatas = (List<BlogInfoData>) msg.obj;
				blogInfoAdapter = new BlogInfoAdapter(context, datas , blogInfoList);
				blogInfoList.setAdapter(blogInfoAdapter);
				break;
			case MESSAGE_ERROR:
				blogInfoLoadView.setVisibility(View.GONE);
				Toast.makeText(BlogInfoActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
				
			case MESSAGE_NULL:
				blogInfoLoadView.setVisibility(View.GONE);
				Toast.makeText(BlogInfoActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		};
	};
}
