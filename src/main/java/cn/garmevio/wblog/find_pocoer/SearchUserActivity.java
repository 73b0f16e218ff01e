/*
 * Searches users by keyword and shows the results in a paged list with a tap-to-load footer. A
 * search click fetches offset 0 with length 10 and replaces the adapter. A footer click fetches 10
 * more from dataStart and appends them to the shared list. Both paths run GetSearchUserDataTask,
 * whose onPostExecute updates dataStart, the footer and loadFlag. It removes the footer once the
 * adapter's row count equals the total reported on the first result. Tapping a row opens that
 * user's profile.
 */
package cn.garmevio.wblog.find_pocoer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**搜索用户界面
 */
public class SearchUserActivity extends Activity {
	
	private Button backButton;
	private Button searchButton;
	private EditText searchEdit;
	
	private LinearLayout loadView;
	
	private ListView searchUserListView;
	private View footerView;
	private LayoutInflater layoutInflater;
	private TextView footerTextView;
	private LinearLayout footerLinearLayout;
	private ProgressBar footerProgressBar;
	private SearchUserAdapter adapter;
	
	private List<SearchUserData> searchUserDatas;
	private SearchUserService searchUserService;
	/**
	 * Blocks overlapping "more" requests. It is cleared on click and set back to true once a
	 * "more" request completes.
	 */
	private boolean loadFlag=true;
	private String pocoId;
	/**
	 * Captured when the search button is pressed and reused by every later "more" request, so
	 * paging follows the last search rather than the current text box.
	 */
	private String key;
	
	/**
	 * Offset of the next "more" page. A fresh search resets it to 10 because its first page covers
	 * offsets 0 to 9. Each appended page adds 10, so later requests start at 10, then 20.
	 */
	private int dataStart=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.searchuser);
		
		pocoId = getIntent().getStringExtra("pocoid");
		
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_button);
		backButton = (Button) findViewById(R.id.back_button);
		
		loadView = (LinearLayout) findViewById(R.id.load_view);
		
		searchUserListView = (ListView) findViewById(R.id.searche_listView);
		layoutInflater = getLayoutInflater();
		footerView = layoutInflater.inflate(R.layout.footerview, null);
		// Added before any adapter is set, because older ListView versions accept footers only
		// before setAdapter.
		searchUserListView.addFooterView(footerView);
		
		footerTextView = (TextView) footerView.findViewById(R.id.footer_view_textView);
		footerLinearLayout = (LinearLayout) footerView.findViewById(R.id.footer_view_linearLayout);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_view_progressBar);

		searchUserService = new SearchUserService();

		searchUserListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchUserData followData = (SearchUserData) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(SearchUserActivity.this,
						UserInfoActivity.class);
				// The target user is passed through static fields of UserInfoActivity rather than
				// intent extras, so they must be set before startActivity.
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = followData.getUserId();
				startActivity(intent);
			}
		});
		
		ClickListener listener = new ClickListener();
		
		backButton.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
		footerLinearLayout.setOnClickListener(listener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// adapter stays null until a search returns results, so in that case there is no image
		// cache to release.
		if (adapter == null) {
			return;
		}

		// 回收头像缓存中的位图
		adapter.asyncLoadImageService.release();
	}
	
	private final class GetSearchUserDataTask extends
			AsyncTask<String, Void, List<SearchUserData>> {

		private String key;
		private Integer dataStartOfTask;
		private Integer dataLength;
		private boolean moreFlag;

		public GetSearchUserDataTask(String key, Integer dataStart,
				Integer dataLength, boolean moreFlag) {

			this.key = key;
			this.dataStartOfTask = dataStart;
			this.dataLength = dataLength;
			this.moreFlag = moreFlag;
		}

		@Override
		protected List<SearchUserData> doInBackground(String... params) {

			List<SearchUserData> searchUserDatas = null;

			try {
				searchUserDatas = searchUserService.getSearchUserDatas(key,pocoId, dataStartOfTask,
						dataLength);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return searchUserDatas;

		}

		@Override
		protected void onPostExecute(List<SearchUserData> result) {
			// Re-enables the footer after any "more" response, including a null or empty one, so a
			// failed page can be requested again.
			if (moreFlag) {
				loadFlag = true;
				footerTextView.setText("更多");
				footerProgressBar.setVisibility(View.GONE);
			}
			if (result != null) {
				if(!result.isEmpty()){
					if (!moreFlag) {
						loadView.setVisibility(View.GONE);
						searchUserDatas = result;
						dataStart = 10;
						// An earlier search may have removed the footer after showing every
						// result. It is added back here, before setAdapter below.
						if (searchUserListView.getFooterViewsCount() == 0) {
							searchUserListView.addFooterView(footerView);
						}

						adapter = new SearchUserAdapter(SearchUserActivity.this,
								searchUserDatas, searchUserListView, pocoId);
						searchUserListView.setAdapter(adapter);
						adapter.setAdapter(adapter);

						// The total is read from the first item. For example, a total of 7 with 7
						// rows shown removes the footer, while a total of 25 with 10 rows keeps
						// it.
						if (result.get(0).getTotal().intValue() == adapter
								.getCount()) {
							searchUserListView.removeFooterView(footerView);
						}
					} else {
						loadFlag = true;
						footerTextView.setText("更多");
						footerProgressBar.setVisibility(View.GONE);

						dataStart += 10;

						// Appends to the same list the adapter holds, so notifyDataSetChanged is
						// enough to show the new rows.
						searchUserDatas.addAll(result);

						adapter.notifyDataSetChanged();

						if (result.get(0).getTotal().intValue() == adapter
								.getCount()) {
							searchUserListView.removeFooterView(footerView);
						}
					}
				}else{
					loadView.setVisibility(View.GONE);
					// An empty new search clears the old rows and the footer so earlier results
					// don't stay on screen. An empty "more" page keeps them.
					if (!moreFlag && adapter != null) {
						searchUserDatas.clear();
						adapter.notifyDataSetChanged();
						searchUserListView.removeFooterView(footerView);
					}
					Toast.makeText(SearchUserActivity.this,
							"没有搜索到相关用户", Toast.LENGTH_LONG).show();
				}
			} else {
				loadView.setVisibility(View.GONE);
				Toast.makeText(SearchUserActivity.this,
						"获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private final class ClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back_button:
					SearchUserActivity.this.finish();
					break;
				case R.id.footer_view_linearLayout:
					// Ignored while loadFlag is false, that is, while a "more" request is still
					// running.
					if(loadFlag){
						loadFlag=false;
						footerTextView.setText("载入中...");
						footerProgressBar.setVisibility(View.VISIBLE);

						String[] params = {};
						GetSearchUserDataTask task = new GetSearchUserDataTask(key,
								dataStart, 10, true);
						task.execute(params);
					}
					break;
				case R.id.search_button:
					loadView.setVisibility(View.VISIBLE);
					key=searchEdit.getText().toString();
					
					// Focus moves to the button and the soft keyboard is hidden so it doesn't
					// cover the results.
					searchEdit.clearFocus();
					searchButton.requestFocus();
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					
					String[] params = {};
					GetSearchUserDataTask task = new GetSearchUserDataTask(key,0, 10, false);
					task.execute(params);
					break;
			}
		}
		
	}
}
