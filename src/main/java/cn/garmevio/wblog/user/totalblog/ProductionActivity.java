/*
 * Shows one user's works in five switchable tabs, each with its own list, loading overlay and
 * tappable footer for paging. Tab buttons pick a tab id, start its first ten-item fetch once, and
 * store that id in moretid. Scrolling to a list's end or tapping a footer asks for the next ten
 * from the offset in that tab's DataStart field. Every fetch runs on a new worker thread calling
 * ProductionService and posts a Message to the handler, which reads the tab id from the message
 * data and updates only that tab's adapter, list, flags and footer on the UI thread.
 */
package cn.garmevio.wblog.user.totalblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.BlogInfoActivity;
import cn.garmevio.wblog.message.util.MessageConstant;

import java.util.List;

/**
 * Each of the five tabs has a parallel set of fields for list, button, frame, overlay, footer
 * parts, flags, offset, adapter and data; the handler selects a set by tab id 0, 1, 3, 6 or 7, so
 * a new tab needs a new entry in every set and in every branch.
 */
public class ProductionActivity extends Activity {

	private ListView allListView;
	private ListView blogListView;
	private ListView photoListView;
	private ListView diyListView;
	private ListView foodListView;

	private Button allButton;
	private Button blogButton;
	private Button photoButton;
	private Button diyButton;
	private Button foodButton;

	private FrameLayout allView;
	private FrameLayout blogView;
	private FrameLayout photoView;
	private FrameLayout diyView;
	private FrameLayout foodView;

	private LinearLayout allLoadView;
	private LinearLayout blogLoadView;
	private LinearLayout photoLoadView;
	private LinearLayout diyLoadView;
	private LinearLayout foodLoadView;

	private View allFooterView;
	private View blogFooterView;
	private View photoFooterView;
	private View diyFooterView;
	private View foodFooterView;

	private TextView allFooterTextView;
	private TextView blogFooterTextView;
	private TextView photoFooterTextView;
	private TextView diyFooterTextView;
	private TextView foodFooterTextView;

	private LinearLayout allFooterLinearLayout;
	private LinearLayout blogFooterLinearLayout;
	private LinearLayout photoFooterLinearLayout;
	private LinearLayout diyFooterLinearLayout;
	private LinearLayout foodFooterLinearLayout;

	private ProgressBar allFooterProgressBar;
	private ProgressBar blogFooterProgressBar;
	private ProgressBar photoFooterProgressBar;
	private ProgressBar diyFooterProgressBar;
	private ProgressBar foodFooterProgressBar;

	private Button backButton;
	private TextView titleText;

	/**
	 * True while a first-page load for the tab is running or has not failed. The first tab starts
	 * true because onCreate already starts its load; the rest start false so their first button
	 * click starts one.
	 */
	private boolean allLoadFlag = true;
	private boolean blogLoadFlag;
	private boolean photoLoadFlag;
	private boolean diyLoadFlag;
	private boolean foodLoadFlag;

	/**
	 * Tab id last chosen by a tab button, starting at 0 to match the first tab shown. Every scroll
	 * and footer request for more rows passes this value as the tab id.
	 */
	private Integer moretid = 0;
	/**
	 * Offset of the next page. The first fetch gets rows 0 to 9, so the next page starts at 10;
	 * each MESSAGE_LOAD adds 10, so after the second page arrives the third is asked for from 20.
	 */
	private Integer allDataStart = 10;
	private Integer blogDataStart = 10;
	private Integer photoDataStart = 10;
	private Integer diyDataStart = 10;
	private Integer foodDataStart = 10;

	/**
	 * Guard against overlapping more-requests: cleared as a request starts and set again by
	 * MESSAGE_LOAD or MESSAGE_MORE_ERROR, so repeated scroll events at the bottom start only one
	 * fetch.
	 */
	private boolean allMoreFlag = true;
	private boolean blogMoreFlag = true;
	private boolean photoMoreFlag = true;
	private boolean diyMoreFlag = true;
	private boolean foodMoreFlag = true;

	/**
	 * Adapters are created only in the MESSAGE_SUCCESS branch, so each stays null until its tab's
	 * first page loads; onDestroy checks for this.
	 */
	private ProductionAdapter allAdapter;
	private ProductionAdapter blogAdapter;
	private ProductionAdapter photoAdapter;
	private ProductionAdapter diyAdapter;
	private ProductionAdapter foodAdapter;

	/**
	 * Each holds the list object the tab's adapter was built from; MESSAGE_LOAD appends to it in
	 * place and then notifies the adapter.
	 */
	private List<ProductionData> allDatas;
	private List<ProductionData> blogDatas;
	private List<ProductionData> photoDatas;
	private List<ProductionData> diyDatas;
	private List<ProductionData> foodDatas;

	/**
	 * Not read by the handler: each worker thread sends its own list in the message obj, next to
	 * the tid in the message data, and the handler reads the list from there.
	 */
	private List<ProductionData> productionDatas;
	/**
	 * Shared by every worker thread; it is created in onCreate before the first load starts.
	 */
	private ProductionService productionService;
	private String userId;
	private String userName;

	/**
	 * Values of Message.what that workers send and the handler switches on; MESSAGE_LOAD and
	 * MESSAGE_MORE_ERROR are answers to paging requests, the others to first-page requests.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int MESSAGE_LOAD = 3;
	private static final int MESSAGE_NULL = 5;
	private static final int MESSAGE_MORE_ERROR = 9;

	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window format and no-title feature are set before setContentView, since window
		// features must be requested before content is added.
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.production);
		// Both extras are read with getStringExtra; userId is passed to every fetch and to the
		// detail screen, userName only builds the title.
		Intent intent = getIntent();
		userId = intent.getStringExtra("USER_ID");
		userName = intent.getStringExtra("USER_NAME");

		/** 初始化视图 */
		allView = (FrameLayout) findViewById(R.id.all_view);
		blogView = (FrameLayout) findViewById(R.id.blog_view);
		photoView = (FrameLayout) findViewById(R.id.photo_view);
		diyView = (FrameLayout) findViewById(R.id.diy_view);
		foodView = (FrameLayout) findViewById(R.id.food_view);
		allLoadView = (LinearLayout) findViewById(R.id.all_load_view);
		blogLoadView = (LinearLayout) findViewById(R.id.blog_load_view);
		photoLoadView = (LinearLayout) findViewById(R.id.photo_load_view);
		diyLoadView = (LinearLayout) findViewById(R.id.diy_load_view);
		foodLoadView = (LinearLayout) findViewById(R.id.food_load_view);
		allListView = (ListView) findViewById(R.id.all_production_listView);
		blogListView = (ListView) findViewById(R.id.blog_production_listView);
		photoListView = (ListView) findViewById(R.id.photo_production_listView);
		diyListView = (ListView) findViewById(R.id.diy_production_listView);
		foodListView = (ListView) findViewById(R.id.food_production_listView);
		allButton = (Button) findViewById(R.id.production_all);
		blogButton = (Button) findViewById(R.id.production_blog);
		photoButton = (Button) findViewById(R.id.production_photo);
		diyButton = (Button) findViewById(R.id.production_diy);
		foodButton = (Button) findViewById(R.id.production_food);
		backButton = (Button) findViewById(R.id.back_button);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(userName + "的作品");
		// Only the first tab's frame is made visible here, matching moretid at 0 and the first
		// tab's load starting below.
		allView.setVisibility(View.VISIBLE);
		/** 初始化FooterView以及FooterView组件 */
		layoutInflater = getLayoutInflater();
		// One footer is inflated per list, and each is added before any adapter is set, which
		// older platform releases require. Each footer has its own text, row and progress bar
		// fields so the handler can reset them per tab.
		allFooterView = layoutInflater.inflate(R.layout.footerview, null);
		allListView.addFooterView(allFooterView);
		allFooterTextView = (TextView) allFooterView
				.findViewById(R.id.footer_view_textView);
		allFooterLinearLayout = (LinearLayout) allFooterView
				.findViewById(R.id.footer_view_linearLayout);
		allFooterProgressBar = (ProgressBar) allFooterView
				.findViewById(R.id.footer_view_progressBar);

		blogFooterView = layoutInflater.inflate(R.layout.footerview, null);
		blogListView.addFooterView(blogFooterView);
		blogFooterTextView = (TextView) blogFooterView
				.findViewById(R.id.footer_view_textView);
		blogFooterLinearLayout = (LinearLayout) blogFooterView
				.findViewById(R.id.footer_view_linearLayout);
		blogFooterProgressBar = (ProgressBar) blogFooterView
				.findViewById(R.id.footer_view_progressBar);

		diyFooterView = layoutInflater.inflate(R.layout.footerview, null);
		diyListView.addFooterView(diyFooterView);
		diyFooterTextView = (TextView) diyFooterView
				.findViewById(R.id.footer_view_textView);
		diyFooterLinearLayout = (LinearLayout) diyFooterView
				.findViewById(R.id.footer_view_linearLayout);
		diyFooterProgressBar = (ProgressBar) diyFooterView
				.findViewById(R.id.footer_view_progressBar);

		photoFooterView = layoutInflater.inflate(R.layout.footerview, null);
		photoListView.addFooterView(photoFooterView);
		photoFooterTextView = (TextView) photoFooterView
				.findViewById(R.id.footer_view_textView);
		photoFooterLinearLayout = (LinearLayout) photoFooterView
				.findViewById(R.id.footer_view_linearLayout);
		photoFooterProgressBar = (ProgressBar) photoFooterView
				.findViewById(R.id.footer_view_progressBar);

		foodFooterView = layoutInflater.inflate(R.layout.footerview, null);
		foodListView.addFooterView(foodFooterView);
		foodFooterTextView = (TextView) foodFooterView
				.findViewById(R.id.footer_view_textView);
		foodFooterLinearLayout = (LinearLayout) foodFooterView
				.findViewById(R.id.footer_view_linearLayout);
		foodFooterProgressBar = (ProgressBar) foodFooterView
				.findViewById(R.id.footer_view_progressBar);

		/** 从互联网下载数据 */
		productionService = new ProductionService();
		// Starts the first tab's first page; the other tabs load only when their button is first
		// clicked.
		updateProductionDatas(0);

		/** 注册监听器 */
		ClickListener clickListener = new ClickListener();
		backButton.setOnClickListener(clickListener);
		allButton.setOnClickListener(clickListener);
		blogButton.setOnClickListener(clickListener);
		photoButton.setOnClickListener(clickListener);
		diyButton.setOnClickListener(clickListener);
		foodButton.setOnClickListener(clickListener);
		allFooterLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			}
		});
		blogFooterLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Tapping the second tab's footer asks for its next page the same way scrolling
				// does, with the same flag guard, so a tap during a running request is ignored.
				if (blogMoreFlag) {
					blogMoreFlag = false;
					blogFooterProgressBar.setVisibility(View.VISIBLE);
					blogFooterTextView.setText("载入中...");
					moreProductionDatas(moretid, blogDataStart);
				}
			}
		});
		photoFooterLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			}
		});
		diyFooterLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			}
		});
		foodFooterLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
			}
		});

		// Checked when the scroll state changes, not on every scroll frame. The list is at its end
		// when the last visible position is the last row, the footer while it is attached; if no
		// request is running one is started from the tab's current offset with the tab id in
		// moretid.
		allListView.setOnScrollListener(new OnScrollListener() {// 为ListView注册滚动接口
			public void onScrollStateChanged(AbsListView absListView, int state) {
				if (absListView.getLastVisiblePosition() == absListView
						.getCount() - 1) {// 判断ListView是否滚到底部
					if (allMoreFlag) {
						allMoreFlag = false;
						allFooterProgressBar.setVisibility(View.VISIBLE);
						allFooterTextView.setText("载入中...");
						moreProductionDatas(moretid, allDataStart);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Same end-of-list check as the first tab, using the second tab's flag, footer and offset.
		blogListView.setOnScrollListener(new OnScrollListener() {// 为ListView注册滚动接口
			public void onScrollStateChanged(AbsListView absListView, int state) {
				if (absListView.getLastVisiblePosition() == absListView
						.getCount() - 1) {// 判断ListView是否滚到底部
					if (blogMoreFlag) {
						blogMoreFlag = false;
						blogFooterProgressBar.setVisibility(View.VISIBLE);
						blogFooterTextView.setText("载入中...");
						moreProductionDatas(moretid, blogDataStart);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Same end-of-list check, for the tab whose button sets id 3.
		photoListView.setOnScrollListener(new OnScrollListener() {// 为ListView注册滚动接口
			public void onScrollStateChanged(AbsListView absListView, int state) {
				if (absListView.getLastVisiblePosition() == absListView
						.getCount() - 1) {// 判断ListView是否滚到底部
					if (photoMoreFlag) {
						photoMoreFlag = false;
						photoFooterProgressBar.setVisibility(View.VISIBLE);
						photoFooterTextView.setText("载入中...");
						moreProductionDatas(moretid, photoDataStart);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Same end-of-list check, for the tab whose button sets id 6.
		diyListView.setOnScrollListener(new OnScrollListener() {// 为ListView注册滚动接口
			public void onScrollStateChanged(AbsListView absListView, int state) {
				if (absListView.getLastVisiblePosition() == absListView
						.getCount() - 1) {// 判断ListView是否滚到底部
					if (diyMoreFlag) {
						diyMoreFlag = false;
						diyFooterProgressBar.setVisibility(View.VISIBLE);
						diyFooterTextView.setText("载入中...");
						moreProductionDatas(moretid, diyDataStart);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Same end-of-list check, for the tab whose button sets id 7.
		foodListView.setOnScrollListener(new OnScrollListener() {// 为ListView注册滚动接口
			public void onScrollStateChanged(AbsListView absListView, int state) {
				if (absListView.getLastVisiblePosition() == absListView
						.getCount() - 1) {// 判断ListView是否滚到底部
					if (foodMoreFlag) {
						foodMoreFlag = false;
						foodFooterProgressBar.setVisibility(View.VISIBLE);
						foodFooterTextView.setText("载入中...");
						moreProductionDatas(moretid, foodDataStart);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		RadioGroup productionRadioGroup = (RadioGroup) findViewById(R.id.production_radioGroup);
		productionRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(final RadioGroup group,
							final int checkedId) {
					}
				});
		// A single item listener serves all five lists, since it reads the clicked item from the
		// list passed in.
		ItemClickListener itemClickListener = new ItemClickListener();
		allListView.setOnItemClickListener(itemClickListener);
		blogListView.setOnItemClickListener(itemClickListener);
		photoListView.setOnItemClickListener(itemClickListener);
		diyListView.setOnItemClickListener(itemClickListener);
		foodListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Created on the main thread without a Looper argument, so it is bound to the main looper and
	 * all view changes below run on the UI thread whichever worker sent the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Every sender puts the tab id under the key "tid"; it picks which tab's views and
			// state are updated.
			int tid = (Integer) message.getData().getInt("tid");
			// The worker's fetched list travels in obj; it may be null for MESSAGE_ERROR and
			// MESSAGE_MORE_ERROR, whose branches do not read it.
			List<ProductionData> productionDatas = (List<ProductionData>) message.obj;
			switch (message.what) {
			// 处理第一次下载数据回调消息
			case MESSAGE_SUCCESS:
				// First page for tab 0: hides the overlay, keeps the list as allDatas, builds the
				// adapter and sets it on the list.
				if (tid == 0) {
					allLoadView.setVisibility(View.INVISIBLE);
					allDatas = productionDatas;
					allAdapter = new ProductionAdapter(ProductionActivity.this,
							productionDatas, allListView);
					allListView.setAdapter(allAdapter);
					// The total is read from the first item. If it equals the adapter count, for
					// example total 7 with 7 rows, no more pages exist and the footer is removed
					// so it can no longer start requests.
					if (productionDatas.get(0).getTotal() == allAdapter
							.getCount()) {
						allListView.removeFooterView(allFooterView);
					}
				} else if (tid == 1) {
					blogLoadView.setVisibility(View.INVISIBLE);
					blogDatas = productionDatas;
					blogAdapter = new ProductionAdapter(ProductionActivity.this,
							productionDatas, blogListView);
					blogListView.setAdapter(blogAdapter);
					if (productionDatas.get(0).getTotal() == blogAdapter
							.getCount()) {
						blogListView.removeFooterView(blogFooterView);
					}
				} else if (tid == 3) {
					photoLoadView.setVisibility(View.INVISIBLE);
					photoDatas = productionDatas;
					photoAdapter = new ProductionAdapter(
							ProductionActivity.this, productionDatas,
							photoListView);
					photoListView.setAdapter(photoAdapter);
					if (productionDatas.get(0).getTotal() == photoAdapter
							.getCount()) {
						photoListView.removeFooterView(photoFooterView);
					}
				} else if (tid == 6) {
					diyLoadView.setVisibility(View.INVISIBLE);
					diyDatas = productionDatas;
					diyAdapter = new ProductionAdapter(ProductionActivity.this,
							productionDatas, diyListView);
					diyListView.setAdapter(diyAdapter);
					if (productionDatas.get(0).getTotal() == diyAdapter
							.getCount()) {
						diyListView.removeFooterView(diyFooterView);
					}
				} else if (tid == 7) {
					foodLoadView.setVisibility(View.INVISIBLE);
					foodDatas = productionDatas;
					foodAdapter = new ProductionAdapter(
							ProductionActivity.this, productionDatas,
							foodListView);
					foodListView.setAdapter(foodAdapter);
					if (productionDatas.get(0).getTotal() == foodAdapter
							.getCount()) {
						foodListView.removeFooterView(foodFooterView);
					}
				}
				break;
			// 与互联网无连接时提示消息
			case MESSAGE_ERROR:
				// A failed first load clears the tab's load flag, so the next click on that tab's
				// button shows the overlay and fetches again.
				if (tid == 0) {
					allLoadFlag = false;
					allLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 1) {
					blogLoadFlag = false;
					blogLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 3) {
					photoLoadFlag = false;
					photoLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 6) {
					diyLoadFlag = false;
					diyLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 7) {
					foodLoadFlag = false;
					foodLoadView.setVisibility(View.INVISIBLE);
				}
				// The network-failure toast is shown once for whichever tab failed.
				Toast.makeText(ProductionActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG)
						.show();
				break;
			// 滚动到底部更新时消息
			case MESSAGE_LOAD:
				// Next page for tab 0: frees the guard, restores the footer to its idle text, then
				// advances the offset and appends the rows.
				if (tid == 0) {
					allMoreFlag = true;
					allFooterProgressBar.setVisibility(View.INVISIBLE);
					allFooterTextView.setText("更多");
					// The offset grows by 10 whatever the page size, matching the fixed count of
					// 10 passed to the service.
					allDataStart += 10;
					// Appending to allDatas changes the adapter's rows because the adapter was
					// built from this same list object.
					allDatas.addAll(productionDatas);
					allAdapter.notifyDataSetChanged();
					// Same end check as the first page: with total 25 the footer is removed after
					// the third page, when the count reaches 25.
					if (productionDatas.get(0).getTotal() == allAdapter
							.getCount()) {
						allListView.removeFooterView(allFooterView);
					}
				} else if (tid == 1) {
					blogMoreFlag = true;
					blogFooterProgressBar.setVisibility(View.INVISIBLE);
					blogFooterTextView.setText("更多");
					blogDataStart += 10;
					blogDatas.addAll(productionDatas);
					blogAdapter.notifyDataSetChanged();
					if (productionDatas.get(0).getTotal() == blogAdapter
							.getCount()) {
						blogListView.removeFooterView(blogFooterView);
					}
				} else if (tid == 3) {
					photoMoreFlag = true;
					photoFooterProgressBar.setVisibility(View.INVISIBLE);
					photoFooterTextView.setText("更多");
					photoDataStart += 10;
					photoDatas.addAll(productionDatas);
					photoAdapter.notifyDataSetChanged();
					if (productionDatas.get(0).getTotal() == photoAdapter
							.getCount()) {
						photoListView.removeFooterView(photoFooterView);
					}
				} else if (tid == 6) {
					diyMoreFlag = true;
					diyFooterProgressBar.setVisibility(View.INVISIBLE);
					diyFooterTextView.setText("更多");
					diyDataStart += 10;
					diyDatas.addAll(productionDatas);
					diyAdapter.notifyDataSetChanged();
					if (productionDatas.get(0).getTotal() == diyAdapter
							.getCount()) {
						diyListView.removeFooterView(diyFooterView);
					}
				} else if (tid == 7) {
					foodMoreFlag = true;
					foodFooterProgressBar.setVisibility(View.INVISIBLE);
					foodFooterTextView.setText("更多");
					foodDataStart += 10;
					foodDatas.addAll(productionDatas);
					foodAdapter.notifyDataSetChanged();
					if (productionDatas.get(0).getTotal() == foodAdapter
							.getCount()) {
						foodListView.removeFooterView(foodFooterView);
					}
				}
				break;
			case MESSAGE_MORE_ERROR:
				// A failed paging request only frees the guard and resets the footer; offset and
				// rows stay the same, so the next scroll asks for the same page again.
				if (tid == 0) {
					allMoreFlag = true;
					allFooterProgressBar.setVisibility(View.INVISIBLE);
					allFooterTextView.setText("更多");
				} else if (tid == 1) {
					blogMoreFlag = true;
					blogFooterProgressBar.setVisibility(View.INVISIBLE);
					blogFooterTextView.setText("更多");
				} else if (tid == 3) {
					photoMoreFlag = true;
					photoFooterProgressBar.setVisibility(View.INVISIBLE);
					photoFooterTextView.setText("更多");
				} else if (tid == 6) {
					diyMoreFlag = true;
					diyFooterProgressBar.setVisibility(View.INVISIBLE);
					diyFooterTextView.setText("更多");
				} else if (tid == 7) {
					foodMoreFlag = true;
					foodFooterProgressBar.setVisibility(View.INVISIBLE);
					foodFooterTextView.setText("更多");
				}
				break;
			case MESSAGE_NULL:
				// An empty first page hides the overlay but leaves the load flag set, so clicking
				// that tab's button again does not refetch.
				if (tid == 0) {
					allLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 1) {
					blogLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 3) {
					photoLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 6) {
					diyLoadView.setVisibility(View.INVISIBLE);
				} else if (tid == 7) {
					foodLoadView.setVisibility(View.INVISIBLE);
				}
				Toast.makeText(ProductionActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
				break;
			}
			// Handler's own handleMessage is still called after the switch; unknown codes pass
			// straight to it.
			super.handleMessage(message);
		}
	};

	/**
	 * Loads the first ten rows, offset 0, for the given tab id on a new thread and reports
	 * MESSAGE_SUCCESS, MESSAGE_NULL or MESSAGE_ERROR to the handler with the id in the data
	 * bundle.
	 */
	private void updateProductionDatas(final Integer tid) {
		new Thread(new Runnable() {
			// The Message is made when the Runnable is constructed, on the calling thread, and
			// filled and sent from the worker.
			Message message = new Message();
			public void run() {
				try {
					List<ProductionData> productionDatas = productionService.getProductionDatas(0,
							10, userId, tid);
					message.obj = productionDatas;
					// Null and empty results are both reported as MESSAGE_NULL, so the success
					// branch can read item 0 without an empty check.
					if (productionDatas == null || productionDatas.isEmpty()) {
						message.what = MESSAGE_NULL;
					} else {
						message.what = MESSAGE_SUCCESS;
					}
				} catch (Exception e) {
					// Any exception from the service, not only network ones, is reported as
					// MESSAGE_ERROR.
					message.what = MESSAGE_ERROR;
				}
				// The tab id is attached after the try block, so every outcome reaches the handler
				// with it.
				Bundle bundle = new Bundle();
				bundle.putInt("tid", tid);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Fetches ten rows from dataStart for the given tab id on a new thread. Unlike the first-page
	 * loader, a message is sent only for a non-empty list or for an exception.
	 */
	private void moreProductionDatas(final Integer moretid,
			final Integer dataStart) {
		new Thread(new Runnable() {
			Message message = new Message();
			public void run() {
				try {
					// For example dataStart 20 asks the service for rows 20 to 29 of this user's
					// works in that tab.
					List<ProductionData> productionDatas = productionService.getProductionDatas(
							dataStart, 10, userId, moretid);
					message.obj = productionDatas;
					// When the list is null or empty no message is posted, so the handler sees
					// neither MESSAGE_LOAD nor MESSAGE_MORE_ERROR for that request.
					if (productionDatas != null && !productionDatas.isEmpty()) {
						message.what = MESSAGE_LOAD;
						Bundle bundle = new Bundle();
						bundle.putInt("tid", moretid);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// An exception posts MESSAGE_MORE_ERROR with the tab id, letting the handler
					// free the guard and reset the footer.
					message.what = MESSAGE_MORE_ERROR;
					Bundle bundle = new Bundle();
					bundle.putInt("tid", moretid);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Handles the back button and the five tab buttons; each tab case starts a first load if
	 * needed, shows only its own frame, and stores its id in moretid.
	 */
	private final class ClickListener implements OnClickListener {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.back_button:
				ProductionActivity.this.finish();
				break;
			case R.id.production_all:
				// A first load is started only when the flag is false, meaning this tab has not
				// loaded yet or its last first load failed; the flag is set at once so repeat
				// clicks do not start a second fetch.
				if (!allLoadFlag) {
					allLoadView.setVisibility(View.VISIBLE);
					allLoadFlag = true;
					updateProductionDatas(0);
				}
				allView.setVisibility(View.VISIBLE);
				blogView.setVisibility(View.GONE);
				photoView.setVisibility(View.GONE);
				diyView.setVisibility(View.GONE);
				foodView.setVisibility(View.GONE);
				// Stores this tab's id for later paging requests, which read moretid.
				moretid = 0;
				break;
			case R.id.production_blog:
				if (!blogLoadFlag) {
					blogLoadView.setVisibility(View.VISIBLE);
					blogLoadFlag = true;
					updateProductionDatas(1);
				}
				allView.setVisibility(View.GONE);
				blogView.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.GONE);
				diyView.setVisibility(View.GONE);
				foodView.setVisibility(View.GONE);
				moretid = 1;
				break;
			case R.id.production_photo:
				if (!photoLoadFlag) {
					photoLoadView.setVisibility(View.VISIBLE);
					photoLoadFlag = true;
					updateProductionDatas(3);
				}
				allView.setVisibility(View.GONE);
				blogView.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
				diyView.setVisibility(View.GONE);
				foodView.setVisibility(View.GONE);
				moretid = 3;
				break;
			case R.id.production_diy:
				if (!diyLoadFlag) {
					diyLoadView.setVisibility(View.VISIBLE);
					diyLoadFlag = true;
					updateProductionDatas(6);
				}
				allView.setVisibility(View.GONE);
				blogView.setVisibility(View.GONE);
				photoView.setVisibility(View.GONE);
				diyView.setVisibility(View.VISIBLE);
				foodView.setVisibility(View.GONE);
				moretid = 6;
				break;
			case R.id.production_food:
				if (!foodLoadFlag) {
					foodLoadView.setVisibility(View.VISIBLE);
					foodLoadFlag = true;
					updateProductionDatas(7);
				}
				allView.setVisibility(View.GONE);
				blogView.setVisibility(View.GONE);
				photoView.setVisibility(View.GONE);
				diyView.setVisibility(View.GONE);
				foodView.setVisibility(View.VISIBLE);
				moretid = 7;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the detail screen for the tapped row, passing the shown user's id, the row's blog id
	 * and a MessageConstant.BLOG_INFO_SIGN flag of "1".
	 */
	private class ItemClickListener implements OnItemClickListener {
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// The item comes from the list that was tapped, so one listener works for all five
			// tabs.
			ProductionData productionData = (ProductionData) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(ProductionActivity.this,
					BlogInfoActivity.class);
			intent.putExtra("pocoid", userId);
			intent.putExtra("id", productionData.getBlogId());
			intent.putExtra(MessageConstant.BLOG_INFO_SIGN, "1");
			ProductionActivity.this.startActivity(intent);
		}
	}

	/** 内存释放 */
	@Override
	protected void onDestroy() {
		// Each tab that loaded a first page has an adapter, and its image loading service is
		// released; tabs never loaded or never successful still hold null and are skipped.
		super.onDestroy();
		if (allAdapter != null) {
			allAdapter.asyncLoadImageService.release();
		}
		if (blogAdapter != null) {
			blogAdapter.asyncLoadImageService.release();
		}
		if (photoAdapter != null) {
			photoAdapter.asyncLoadImageService.release();
		}
		if (diyAdapter != null) {
			diyAdapter.asyncLoadImageService.release();
		}
		if (foodAdapter != null) {
			foodAdapter.asyncLoadImageService.release();
		}
	}
}
