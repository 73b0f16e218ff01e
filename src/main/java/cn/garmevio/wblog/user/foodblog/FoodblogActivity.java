/*
 * Shows a paged list of food blog posts for the user in the static uid field, with bnum as the
 * total count; both must be set before launch, since onCreate parses bnum as an integer. onCreate
 * builds the header, footer and adapter, then starts a GetFoodbloglist thread. That thread fetches
 * ten posts at offset s, parses them into blogs and posts message 0 or 1 to handler. The handler
 * then appends the page to blogs_show on the main thread and updates the footer. Scrolling to the
 * end while idle raises s by 10 and starts another fetch, and the loading flag blocks a second
 * fetch until the handler clears it.
 */
package cn.garmevio.wblog.user.foodblog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.img.AsyncLoadImageService;
import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FoodblogActivity extends Activity {

	ListView listView;

	LinearLayout headview;

	AsyncLoadImageService asyncImgLoader;

	FoodblogListAdapter adapter;

	public static String uid;

	public static String bnum;

	LinearLayout viewMore;

	private ProgressBar listFooterProgressbar;

	private TextView listFooterTextView;

	private LinearLayout ProgressBar;

	List<FoodBlog> blogs;

	List<FoodBlog> blogs_show;

	/**
	 * Offset of the page being requested, in steps of the page size of 10.
	 */
	int s=0;

	/**
	 * Starts true because onCreate already starts the first fetch; only the handler sets it false.
	 */
	boolean loading=true;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodbloglist);

		ProgressBar = (LinearLayout) findViewById(R.id.load_view);

		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		headview = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.followheaderview, null);
		TextView tv = (TextView) headview.findViewById(R.id.follow_last_text);
		tv.setText("共有" + bnum + "组美食作品");

		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer,null);
		listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("正在载入...");

		blogs_show=new ArrayList<FoodBlog>();

		listView = (ListView) this.findViewById(R.id.foodblog_listView);
		listView.addHeaderView(headview);
		// The footer is added only when there is more than one page (more than ten posts), and it
		// stays hidden until the first page arrives. A null or non-numeric bnum throws here.
		if (Integer.parseInt(bnum) > 10) {
			listView.addFooterView(viewMore);
			viewMore.setVisibility(View.GONE);
		}

		asyncImgLoader = new AsyncLoadImageService(this);

		adapter = new FoodblogListAdapter(blogs_show,this, asyncImgLoader, listView);
		listView.setAdapter(adapter);

		Thread td = new Thread(new GetFoodbloglist());
		td.start();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The last position counts the header and footer rows too, so this fires
                        // once the footer row is visible.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        	if (!loading) {
	                    		listFooterProgressbar.setVisibility(View.VISIBLE);
	                    		listFooterTextView.setText("正在加载...");
	                        	// After the first page, s goes from 0 to 10 and the request asks
	                        	// for items 10 to 19.
	                        	s+=10;
	                        	Thread td = new Thread(new GetFoodbloglist());
		            			td.start();
		            			loading=true;
                        	}

                        }
                            break;
                }
            }
        });
	}

	class GetFoodbloglist implements Runnable {
		public void run() {
			InputStream inputStream2 = null;
			try {
				inputStream2 = UrlConnectionUtil
						.getRequest("http://img-m.blogapi.example/myblog/mtmpfile/MobileAPI/Blog/blog_list.php?s="+s+"&l=10&uid="
								+ uid + "&tid=7");

				// blogs is written on this worker thread and read by the handler after the message
				// below is posted, replacing the previous page each time.
				blogs = FoodBlogParser.getXml(inputStream2);
				System.out.println("有多少"+blogs.size());
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} finally {
				if (inputStream2 != null) {
					try {
						// On success the parser has already closed this stream. This close covers
						// failures, and it also shuts down the HTTP client.
						inputStream2.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				blogs_show.addAll(blogs);
				ProgressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// With bnum 25, the pages at sizes 10 and 20 show the footer and clear loading. At
				// 25 the footer is hidden and loading stays true, so scrolling starts no more
				// fetches.
				if((blogs_show.size()<Integer.parseInt(bnum))){
					viewMore.setVisibility(View.VISIBLE);
					loading=false;
				}else{
					viewMore.setVisibility(View.GONE);
				}
				break;
			// If the first page fails, s drops from 0 to -10, and the next scroll's +10 requests
			// offset 0 again.
			case 1:
				// The failed page is requested again on the next scroll.
				s-=10;
				ProgressBar.setVisibility(View.GONE);
				listFooterProgressbar.setVisibility(View.GONE);
				listFooterTextView.setText("加载失败");
				viewMore.setVisibility(View.VISIBLE);
				loading=false;
				break;
			default:
				break;
			}
		}
	};
}
