/*
 * Loads system notices for the message screen in two pages of 6 each. doInBackground fetches the
 * first page off the UI thread, and onPostExecute starts getNextData for the following 6 before it
 * shows this page. The two flags choose how the page is shown: a first load installs a new
 * adapter, a pull-to-refresh also stamps the last-update label and resets the offset, and a
 * load-more appends to the activity's list. Both pages share the activity's fields: systemDatas,
 * systemAdapter, systemDataStart, systemLoading and the footer views. The second page reaches the
 * list only through the handler.
 */
package cn.garmevio.wblog.message.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.wblog.message.MessageActivity;
import cn.garmevio.wblog.message.adapter.SystemNoticeAdapter;
import cn.garmevio.wblog.message.data.SystemNoticeData;
import cn.garmevio.wblog.message.service.SystemNoticeService;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.util.List;

/** 获取系统通知 */
public class GetSystemNoticeTask extends AsyncTask<String, Void, List<SystemNoticeData>> {
	private MessageActivity notifyActivity;
	private BlogRefreshListView systemList;
	private LinearLayout systemLoadView;
	private LinearLayout unMessageLayout;
	private SystemNoticeService systemNoticeService;
	private boolean moreFlag; // 是否是加载更多 true：是 false：否
	private boolean updateFlag; // 是否是下拉更新 true：是 false：否
	/**
	 * Code the worker thread sends when the second page has rows; the handler acts on no other
	 * code.
	 */
	private static final int MESSAGE_SYSTEM_NEXT = 4;
	/**
	 * Written by the worker thread in getNextData and read by the handler after
	 * MESSAGE_SYSTEM_NEXT, which is sent only when this list is non-null and non-empty.
	 */
	private List<SystemNoticeData> nextSystemDatas;
	/** Where the second page starts; null when the first fetch threw. */
	private Integer nextStart;
	private String nextPocoId;

	public GetSystemNoticeTask(MessageActivity notifyActivity,
			BlogRefreshListView systemList, LinearLayout systemLoadView,
			LinearLayout unMessageLayout, boolean moreFlag, boolean updateFlag) {
		this.notifyActivity = notifyActivity;
		this.systemList = systemList;
		this.systemLoadView = systemLoadView;
		this.unMessageLayout = unMessageLayout;
		this.moreFlag = moreFlag;
		this.updateFlag = updateFlag;
		systemNoticeService = new SystemNoticeService();
	}

	@Override
	protected List<SystemNoticeData> doInBackground(String... params) {
		List<SystemNoticeData> systemNoticeDatas = null;
		// params[0] is the start offset as a decimal string and params[1] the id handed to the
		// service; the page size is fixed at 6.
		Integer dataStart = Integer.parseInt(params[0]);
		String pocoId = params[1];
		try {
			systemNoticeDatas = systemNoticeService.getSystemNoticeDatas(
					notifyActivity, dataStart,
					6, pocoId);
			nextStart = dataStart + 6;//第二页在本页显示后再取 (onPostExecute)
			nextPocoId = pocoId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means the service threw or itself returned null, and onPostExecute treats both
		// as a failed fetch.
		return systemNoticeDatas;
	}

	@Override
	protected void onPostExecute(List<SystemNoticeData> result) {
		// The second page is asked for only now, once this page is shown, so that it is always
		// appended after it (fetched at once, it could come first and find no list yet).
		if (nextStart != null) {
			getNextData(nextStart, nextPocoId);
		}
		systemLoadView.setVisibility(View.GONE);
		if (result != null) {
			if (!result.isEmpty()) {
				if (!moreFlag) {// 加载数据
					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noSystemFlag = false;
					if (!updateFlag) {// 首次加载
						notifyActivity.systemDatas = result;
						notifyActivity.systemAdapter = new SystemNoticeAdapter(
								notifyActivity, result, systemList
										.getRefreshableView());
						systemList.getRefreshableView().setAdapter(
								notifyActivity.systemAdapter);
					} else {
						CacheAtUsers.curWeibo = 9;
						String t = DateUtil.getCurrentDate(System
								.currentTimeMillis());
						// Keeps the date string from index 11 up to three characters before its
						// end, behind two leading spaces, and stores that as the last-update
						// label.
						String lastTime = "  " + t.substring(11, t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);
						// Each round reads two pages of 6, this one and getNextData's, so the next
						// load-more starts 12 further on; a refresh from 0 reads 0–5 and 6–11 and
						// leaves 12.
						notifyActivity.systemDataStart = 12;
						notifyActivity.systemDatas = result;
						notifyActivity.systemAdapter = new SystemNoticeAdapter(
								notifyActivity, result, systemList
										.getRefreshableView());
						systemList.getRefreshableView().setAdapter(
								notifyActivity.systemAdapter);
						systemList.onRefreshComplete();
					}
				} else {// 加载更多
					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noSystemFlag = false;
					notifyActivity.systemMoreFlag = true;
					// Moves the offset past both pages of this round: a load-more from 12 reads
					// 12–17 here and 18–23 in getNextData, leaving 24 for the next one.
					notifyActivity.systemDataStart += 12;
					notifyActivity.systemFooterProgressBar
							.setVisibility(View.INVISIBLE);
					notifyActivity.systemFooterTextView.setText("更多");
					notifyActivity.systemDatas.addAll(result);
					notifyActivity.systemAdapter.notifyDataSetChanged();
					// systemLoading is cleared once getNextData is done.
				}
				// The total comes from the first row, and once the adapter holds that many rows
				// the footer is removed. With a total of 8, the count is only 6 here, and it
				// reaches 8 when the handler adds the second page.
				if (Integer.parseInt(result.get(0).getTotal()) == notifyActivity.systemAdapter
						.getCount()) {
					systemList.getRefreshableView().removeFooterView(
							notifyActivity.systemFooterView);
				}
			} else {
				// A load-more that found no rows hides the footer and clears the loading flag at
				// once.
				if (!updateFlag && moreFlag) {// 加载更多无数据
					Toast.makeText(notifyActivity, "暂无数据",
							Toast.LENGTH_SHORT).show();
					notifyActivity.systemFooterLinearLayout
							.setVisibility(View.GONE);
					notifyActivity.systemLoading = false;
				} else if (updateFlag) {// 下拉更新无数据
					// While the activity shows its empty placeholder list, that list is the one
					// being pulled, so its refresh is the one ended.
					if(notifyActivity.noSystemFlag){
						notifyActivity.unSystemList.onRefreshComplete();
					}else {
						systemList.onRefreshComplete();
					}
					CacheAtUsers.curWeibo = 9;
					String t = DateUtil.getCurrentDate(System
							.currentTimeMillis());
					String lastTime = "  " + t.substring(11, t.length() - 3);
					CacheAtUsers.setLastUpdateTiem(lastTime);
				} else if (!updateFlag && !moreFlag) {// 首次加载无数据
					unMessageLayout.setVisibility(View.VISIBLE);
				}
			}
		} else { // 《断网》
			// The empty layout keeps its state only when a pull on the placeholder list failed;
			// every other failure hides it.
			if (!(updateFlag && notifyActivity.noSystemFlag)) {
				unMessageLayout.setVisibility(View.GONE);
			}
			if (!moreFlag) {
				if (updateFlag && notifyActivity.noSystemFlag) {
					notifyActivity.unSystemList.onRefreshComplete();
				} else {
					systemList.onRefreshComplete();
				}
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				// Returns the footer to its idle 更多 state and clears the loading flag, so the next
				// tap retries from systemDataStart, which this failure left unmoved.
				notifyActivity.systemMoreFlag = true;
				notifyActivity.systemFooterProgressBar
						.setVisibility(View.INVISIBLE);
				notifyActivity.systemFooterTextView.setText("更多");
				notifyActivity.systemFooterLinearLayout
						.setVisibility(View.INVISIBLE);
				notifyActivity.systemLoading = false;
			}
		}
	}

	/**
	 * 获取下一个数据，用于显示更多
	 */
	private void getNextData(final int dataStart, final String pocoId) {
		// Runs off the UI thread, and its rows reach the list only through the handler, only when
		// non-empty. Errors are printed, and the next load-more restarts at this offset.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					nextSystemDatas = systemNoticeService.getSystemNoticeDatas(
							notifyActivity, dataStart,
							6, pocoId);
					if (nextSystemDatas != null && !nextSystemDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_SYSTEM_NEXT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Posted so that it runs after onPostExecute has already added 12. A
							// round from 12 moves the offset to 24; if the fetch at 18 fails, this
							// sets it back to 18, and the next load-more reads 18–23 and 24–29.
							notifyActivity.systemDataStart = dataStart;
						}
					});
				} finally {
					// Only now may the next load-more start, so that its rows come after this page.
					handler.post(new Runnable() {
						public void run() {
							if (moreFlag) {
								notifyActivity.systemLoading = false;
							}
						}
					});
				}
			}
		}).start();

	}

	/**
	 * No Looper is passed, so messages run on the looper of the thread that builds the task, where
	 * the activity's list and adapter are changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SYSTEM_NEXT:
				notifyActivity.systemDatas.addAll(nextSystemDatas);
				notifyActivity.systemAdapter.notifyDataSetChanged();
				// The same end-of-data check as in onPostExecute, now counting the rows that this
				// second page added.
				if (Integer.parseInt(nextSystemDatas.get(0).getTotal()) == notifyActivity.systemAdapter
						.getCount()) {
					systemList.getRefreshableView().removeFooterView(
							notifyActivity.systemFooterView);
				}
				break;
			}
		};
	};
}
