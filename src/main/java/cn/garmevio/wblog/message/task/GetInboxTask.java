/*
 * Loads the inbox into MessageActivity in 12-row steps built from two six-row InboxService calls.
 * doInBackground gets the first six rows. onPostExecute shows them and starts getNextData, whose
 * worker thread fetches the next six and passes them to the handler to append, or sends back the
 * start that failed. moreFlag marks a load-more that appends, and updateFlag a pull-to-refresh
 * that rebuilds the adapter; with neither set it is a first load. Results go straight into the
 * activity's inbox fields and views.
 */
package cn.garmevio.wblog.message.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.wblog.message.MessageActivity;
import cn.garmevio.wblog.message.adapter.InboxAdapter;
import cn.garmevio.wblog.message.data.InboxData;
import cn.garmevio.wblog.message.service.InboxService;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.util.List;

public class GetInboxTask extends AsyncTask<String, Void, List<InboxData>> {

	private MessageActivity notifyActivity;
	private InboxService inboxService;
	private BlogRefreshListView inboxList;
	private LinearLayout inboxLoadView;
	private LinearLayout unMessageLayout;
	private boolean moreFlag;
	private boolean updateFlag;
	/**
	 * Passed to each new InboxAdapter. The local pocoId in doInBackground, taken from params[1],
	 * shadows this field for the service call.
	 */
	private String pocoId;
	/**
	 * Filled on the worker thread and read by the handler only after the message that follows the
	 * write.
	 */
	private List<InboxData> nextInboxDatas;
	/** Where the second page starts; null when the first fetch threw. */
	private Integer nextStart;
	private String nextPocoId;
	private static final int MESSAGE_INBOX_NEXT = 3;
	/**
	 * Carries the failed start offset in arg1.
	 */
	private static final int MESSAGE_INBOX_NEXT_FAILED = 4;
	/**
	 * Bound to the looper of the thread that builds the task, which must be the main thread
	 * because both cases touch views. Posted runnables bypass handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_INBOX_NEXT) {

				notifyActivity.inboxDatas.addAll(nextInboxDatas);

				notifyActivity.inboxAdapter.notifyDataSetChanged();

				// The worker sends MESSAGE_INBOX_NEXT only for a non-empty list, so get(0) is
				// present. getTotal must be a decimal int.
				int total = Integer.parseInt(nextInboxDatas.get(0).getTotal());
				int curCount = notifyActivity.inboxAdapter.getCount();

				// Removes the footer once every reported row is shown; while total is above the
				// count, it stays.
				if (total == curCount) {
					((ListView) inboxList.getRefreshableView())
							.removeFooterView(notifyActivity.inboxFooterView);

				}

			} else if (msg.what == MESSAGE_INBOX_NEXT_FAILED) {
				// The second page was not loaded, so the next load starts from it again.
				notifyActivity.inboxDataStart = msg.arg1;
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public GetInboxTask(MessageActivity notifyActivity,
			BlogRefreshListView inboxList, LinearLayout inboxLoadView,
			LinearLayout unMessageLayout, boolean moreFlag, boolean updateFlag,
			String pocoId) {
		this.notifyActivity = notifyActivity;
		this.inboxList = inboxList;
		this.inboxLoadView = inboxLoadView;
		this.unMessageLayout = unMessageLayout;
		this.moreFlag = moreFlag;
		this.updateFlag = updateFlag;
		this.pocoId = pocoId;
		inboxService = new InboxService();
	}

	@Override
	protected List<InboxData> doInBackground(String... params) {
		List<InboxData> inboxDatas = null;
		// params[0] must be a decimal start offset; parseInt throws outside the try otherwise.
		Integer dataStart = Integer.parseInt(params[0]);
		String pocoId = params[1];
		int dataCount = 6;
		try {

			inboxDatas = inboxService.getInboxDatas(notifyActivity, dataStart,
					dataCount, pocoId);

			// Left null when the fetch throws, which skips the second fetch; e.g. a start of 0
			// gives 6.
			nextStart = dataStart + dataCount;//第二页在本页显示后再取 (onPostExecute)
			nextPocoId = pocoId;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return inboxDatas;
	}

	@Override
	protected void onPostExecute(List<InboxData> result) {

		// The second page is asked for only now, once this page is shown, so that it is always
		// appended after it (fetched at once, it could come first and find no list yet).
		if (nextStart != null) {
			getNextData(nextStart, nextPocoId);
		}
		inboxLoadView.setVisibility(View.GONE);

		if (result != null) {
			if (!result.isEmpty()) {
				if (!moreFlag) {
					// Whenever rows arrive, the list is shown and the empty-state layout hidden.
					inboxList.setVisibility(View.VISIBLE);
					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noInboxFlag = false;

					if (!updateFlag) {
						notifyActivity.inboxDatas = result;

						// Uses the constructor's pocoId, not the one the fetch took from
						// params[1].
						notifyActivity.inboxAdapter = new InboxAdapter(
								notifyActivity, result,
								inboxList.getRefreshableView(), pocoId);

						inboxList.getRefreshableView().setAdapter(
								notifyActivity.inboxAdapter);
					} else {
						
						CacheAtUsers.curWeibo = 8;
						String t = DateUtil
								.getCurrentDate(System.currentTimeMillis());
						// substring(11, length - 3) needs a date string of at least 14 characters.
						String lastTime = "  "
								+ t
										.substring(11,
												t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);
						

						// A refresh covers two six-row fetches, e.g. 0-5 and 6-11, so the next
						// load-more begins at 12.
						notifyActivity.inboxDataStart = 12;
						notifyActivity.inboxDatas = result;

						notifyActivity.inboxAdapter = new InboxAdapter(
								notifyActivity, result,
								inboxList.getRefreshableView(), pocoId);

						inboxList.getRefreshableView().setAdapter(
								notifyActivity.inboxAdapter);

						inboxList.onRefreshComplete();
					}
				} else {
					inboxList.setVisibility(View.VISIBLE);
					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noInboxFlag = false;
					notifyActivity.inboxMoreFlag = true;
					// Counts this page and the pending second page; e.g. a load-more from 12 shows
					// 12-17, fetches 18-23, and leaves 24 as the next start.
					notifyActivity.inboxDataStart = notifyActivity.inboxDataStart + 12;
					notifyActivity.inboxFooterProgressBar
							.setVisibility(View.INVISIBLE);

					notifyActivity.inboxFooterTextView.setText("更多");

					notifyActivity.inboxDatas.addAll(result);
					notifyActivity.inboxAdapter.notifyDataSetChanged();

					// inboxLoading is cleared once getNextData is done.

				}

				// Covers the case where this page alone completes the list.
				int total = Integer.parseInt(result.get(0).getTotal());
				int curCount = notifyActivity.inboxAdapter.getCount();
				if (total == curCount) {
					inboxList.getRefreshableView().removeFooterView(
							notifyActivity.inboxFooterView);

				}

			} else {
				// An empty load-more clears inboxLoading here; unlike the attention task, it
				// leaves the footer layout visible.
				if (!updateFlag && moreFlag) {
					Toast.makeText(notifyActivity, "暂无数据", Toast.LENGTH_SHORT)
							.show();
					notifyActivity.inboxLoading = false;

				} else {
					if (updateFlag) {
						if (notifyActivity.noInboxFlag) {
							notifyActivity.unInboxList.onRefreshComplete();
							inboxList.onRefreshComplete();
						} else {
							inboxList.onRefreshComplete();
						}
						CacheAtUsers.curWeibo = 8;
						String t = DateUtil
								.getCurrentDate(System.currentTimeMillis());
						String lastTime = "  "
								+ t
										.substring(11,
												t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);

					} else {
						// Only a first load gets here: the empty layout and a toast are shown.
						if (!updateFlag && !moreFlag) {
							unMessageLayout.setVisibility(View.VISIBLE);
							Toast.makeText(notifyActivity, "暂无数据",
									Toast.LENGTH_SHORT).show();
						}

					}
				}

			}

		} else {
			// On a failed fetch the list is shown and the empty layout hidden, whatever
			// noInboxFlag says.
			inboxList.setVisibility(View.VISIBLE);
			unMessageLayout.setVisibility(View.GONE);
			if (!moreFlag) {
				inboxList.onRefreshComplete();
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				// The start offset was not advanced, so re-enabling load-more retries the same
				// rows; the footer layout is hidden.
				notifyActivity.inboxMoreFlag = true;
				notifyActivity.inboxFooterProgressBar
						.setVisibility(View.INVISIBLE);
				notifyActivity.inboxFooterTextView.setText("更多");
				notifyActivity.inboxFooterLinearLayout
						.setVisibility(View.GONE);
				notifyActivity.inboxLoading = false;

			}
		}

	}

	// Loads the following page on a separate thread and appends it via the handler.
	private void getNextData(final int dataStart, final String pocoId) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					nextInboxDatas = inboxService.getInboxDatas(
							notifyActivity, dataStart, 6, pocoId);

					if (nextInboxDatas != null && !nextInboxDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_INBOX_NEXT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Sends the failed start to the main thread, where the handler writes it
					// without comparing; e.g. a load-more from 12 left it at 24, and a failed
					// fetch of 18 sets it back to 18.
					handler.obtainMessage(MESSAGE_INBOX_NEXT_FAILED, dataStart, 0)
							.sendToTarget();
				} finally {
					// Only now may the next load-more start, so that its rows come after this page.
					handler.post(new Runnable() {
						// Queued after the append or failure message, so those are handled before
						// the flag clears.
						public void run() {
							// A first load or a refresh does not clear inboxLoading here.
							if (moreFlag) {
								notifyActivity.inboxLoading = false;
							}
						}
					});
				}
			}

		}).start();
	}

}
