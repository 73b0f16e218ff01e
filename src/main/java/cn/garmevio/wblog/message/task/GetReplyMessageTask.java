/*
 * Loads reply messages into MessageActivity twelve rows at a time, from two six-row
 * ReplyMessageService calls. doInBackground fetches the first six rows. onPostExecute shows them
 * and then starts getNextData, whose worker thread fetches the next six and passes them to the
 * handler to append. moreFlag appends to the list, updateFlag rebuilds it as a pull-to-refresh,
 * and with neither set the task is a first load. Results and paging state are written into the
 * activity's reply fields and footer views.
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
import cn.garmevio.wblog.message.adapter.ReplyMessageAdapter;
import cn.garmevio.wblog.message.data.ReplyMessageData;
import cn.garmevio.wblog.message.service.ReplyMessageService;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.util.List;

public class GetReplyMessageTask extends
		AsyncTask<String, Void, List<ReplyMessageData>> {

	/**
	 * Hidden in onPostExecute whatever the outcome.
	 */
	private LinearLayout loadLayout;
	private LinearLayout unMessageLayout;
	private MessageActivity messageActivity;
	private BlogRefreshListView replyMessageList;
	private ReplyMessageService replyMessageService;
	/**
	 * True for a load-more, where the activity's start advances by 12 and the flag for a finished
	 * load is cleared by getNextData.
	 */
	private boolean moreFlag;
	private boolean updateFlag;
	/**
	 * Set by the worker thread before it sends MESSAGE_REPLY_NEXT, and read by the handler only
	 * after that.
	 */
	private List<ReplyMessageData> nextReplyMessageDatas;
	/** Where the second page starts; null when the first fetch threw. */
	private Integer nextStart;
	private String nextPocoId;
	private static final int MESSAGE_REPLY_NEXT = 1;
	/**
	 * Uses the constructing thread's looper, which must be the main thread because it updates the
	 * adapter. Posted runnables do not reach handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_REPLY_NEXT) {

				messageActivity.replyMessageDatas.addAll(nextReplyMessageDatas);

				messageActivity.replyMessageAdapter.notifyDataSetChanged();

				// Safe to index 0, since the message is sent only for a non-empty list. getTotal
				// must parse as an int.
				int total = Integer.parseInt(nextReplyMessageDatas.get(0)
						.getTotal());
				int curCount = messageActivity.replyMessageAdapter.getCount();

				// Drops the footer when the shown count equals total, e.g. total 9 after 6 + 3
				// rows.
				if (total == curCount) {
					((ListView) replyMessageList.getRefreshableView())
							.removeFooterView(messageActivity.replyMessageFooterView);

				}

			}
		}
	};

	public GetReplyMessageTask(LinearLayout loadLayout,
			LinearLayout unMessageLayout, MessageActivity messageActivity,
			BlogRefreshListView replyMessageList, boolean moreFlag,
			boolean updateFlag) {

		this.loadLayout = loadLayout;
		this.unMessageLayout = unMessageLayout;
		this.messageActivity = messageActivity;
		this.replyMessageList = replyMessageList;
		this.moreFlag = moreFlag;
		this.updateFlag = updateFlag;
		replyMessageService = new ReplyMessageService();
	}

	@Override
	protected List<ReplyMessageData> doInBackground(String... params) {
		List<ReplyMessageData> replyMessageDatas = null;

		// params[0] is the decimal start and params[1] the id for the service. A bad start throws
		// before the try.
		Integer dataStart = Integer.parseInt(params[0]);
		String pocoId = params[1];
		int dataCount = 6;
		try {

			replyMessageDatas = replyMessageService.getReplyMessageDatas(
					messageActivity, dataStart, dataCount, pocoId);

			// Skipped when the call throws, leaving nextStart null; e.g. a start of 12 gives 18.
			nextStart = dataStart + dataCount;//第二页在本页显示后再取 (onPostExecute)
			nextPocoId = pocoId;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return replyMessageDatas;
	}

	@Override
	protected void onPostExecute(List<ReplyMessageData> result) {

		// The second page is asked for only now, once this page is shown, so that it is always
		// appended after it (fetched at once, it could come first and find no list yet).
		if (nextStart != null) {
			getNextData(nextStart, nextPocoId);
		}
		loadLayout.setVisibility(View.GONE);

		if (result != null) {
			if (!result.isEmpty()) {

				if (!moreFlag) {
					unMessageLayout.setVisibility(View.GONE);
					messageActivity.noReplyFlag = false;

					// First load: the result becomes the activity's list behind a fresh adapter.
					if (!updateFlag) {
						messageActivity.replyMessageDatas = result;
						messageActivity.replyMessageAdapter = new ReplyMessageAdapter(
								messageActivity, result,
								replyMessageList.getRefreshableView());
						replyMessageList.getRefreshableView().setAdapter(
								messageActivity.replyMessageAdapter);
					} else {

						CacheAtUsers.curWeibo = 6;
						// substring(11, length - 3) throws unless the returned string has at least
						// 14 characters.
						String t = DateUtil
								.getCurrentDate(System.currentTimeMillis());
						String lastTime = "  "
								+ t
										.substring(11,
												t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);

						// This fetch and the second-page fetch cover 12 rows, e.g. 0-5 and 6-11
						// for a refresh from 0, so load-more continues at 12.
						messageActivity.replyMessageDataStart = 12;
						messageActivity.replyMessageDatas = result;
						messageActivity.replyMessageAdapter = new ReplyMessageAdapter(
								messageActivity, result,
								replyMessageList.getRefreshableView());

						replyMessageList.getRefreshableView().setAdapter(
								messageActivity.replyMessageAdapter);

						replyMessageList.onRefreshComplete();
					}
				} else {

					unMessageLayout.setVisibility(View.GONE);
					messageActivity.noReplyFlag = false;
					messageActivity.replyMessageMoreFlag = true;
					// Skips this page and the second page in flight; e.g. a load-more from 12
					// shows 12-17, fetches 18-23, and sets the start to 24.
					messageActivity.replyMessageDataStart = messageActivity.replyMessageDataStart + 12;
					messageActivity.replyMessageFooterProgressBar
							.setVisibility(View.INVISIBLE);
					messageActivity.replyMessageFooterTextView.setText("更多");

					messageActivity.replyMessageDatas.addAll(result);
					messageActivity.replyMessageAdapter.notifyDataSetChanged();

					// replyLoading is cleared once getNextData is done.
				}

				// Repeats the handler's footer check for when this page alone reaches total.
				int total = Integer.parseInt(result.get(0).getTotal());
				int curCount = messageActivity.replyMessageAdapter.getCount();
				if (total == curCount) {
					replyMessageList.getRefreshableView().removeFooterView(
							messageActivity.replyMessageFooterView);

				}

			} else {
				// An empty load-more clears replyLoading right away and leaves the footer in
				// place.
				if (!updateFlag && moreFlag) {
					Toast.makeText(messageActivity, "暂无数据", Toast.LENGTH_SHORT)
							.show();
					messageActivity.replyLoading = false;
				} else {
					if (updateFlag) {
						// Ends the refresh on unReplyList while the empty state is flagged, and on
						// replyMessageList otherwise.
						if (messageActivity.noReplyFlag) {
							messageActivity.unReplyList.onRefreshComplete();
						} else {
							replyMessageList.onRefreshComplete();
						}
						CacheAtUsers.curWeibo = 6;
						String t = DateUtil
								.getCurrentDate(System.currentTimeMillis());
						String lastTime = "  "
								+ t
										.substring(11,
												t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);

					} else {
						// Only a first load reaches this, so the empty layout is shown.
						if (!updateFlag && !moreFlag) {
							unMessageLayout.setVisibility(View.VISIBLE);
						}

					}
				}

			}

		} else {
			// The empty layout stays when noReplyFlag is set, so a refresh that fails from the
			// empty state keeps it visible.
			if (!messageActivity.noReplyFlag) {
				unMessageLayout.setVisibility(View.GONE);
			}
			// nextStart is null after a failed fetch, so no second fetch runs; the load-more
			// branch clears replyLoading itself.
			if (!moreFlag) {
				Toast.makeText(messageActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				if (messageActivity.noReplyFlag) {
					messageActivity.unReplyList.onRefreshComplete();
				} else {
					replyMessageList.onRefreshComplete();
				}
			} else {
				Toast.makeText(messageActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				// The start was not advanced, so re-enabling load-more retries the same rows.
				messageActivity.replyMessageMoreFlag = true;
				messageActivity.replyMessageFooterProgressBar
						.setVisibility(View.INVISIBLE);
				messageActivity.replyMessageFooterTextView.setText("更多");
				messageActivity.replyMessageFooterLinearLayout
						.setVisibility(View.INVISIBLE);
				messageActivity.replyLoading = false;

			}
		}

	}

	// Loads the following page on a separate thread and appends it via the handler.
	private void getNextData(final int dataStart, final String pocoId) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					nextReplyMessageDatas = replyMessageService
							.getReplyMessageDatas(messageActivity, dataStart, 6,
									pocoId);

					if (nextReplyMessageDatas != null
							&& !nextReplyMessageDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_REPLY_NEXT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The next load-more restarts at this page.
					handler.post(new Runnable() {
						public void run() {
							// Written without comparing to the current start; e.g. after a
							// load-more from 12 moved it to 24, a failed fetch of 18 sets it to
							// 18.
							messageActivity.replyMessageDataStart = dataStart;
						}
					});
				} finally {
					// Only now may the next load-more start, so that its rows come after this page.
					handler.post(new Runnable() {
						// Queued behind the append message or the reset runnable, so those run
						// first on the main thread.
						public void run() {
							// After a first load or a refresh, replyLoading is left unchanged.
							if (moreFlag) {
								messageActivity.replyLoading = false;
							}
						}
					});
				}
			}

		}).start();
	}

}
