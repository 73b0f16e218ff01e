/*
 * Loads the attention list into MessageActivity twelve rows at a time, using two six-row service
 * calls. doInBackground fetches the first six rows. onPostExecute shows them and then calls
 * getNextData, whose worker thread fetches the next six and hands them to the handler to append.
 * The constructor flags choose the mode: with neither set it is a first load, updateFlag is a
 * pull-to-refresh that rebuilds the adapter, and moreFlag appends to the list. All results are
 * written straight into the activity's shared fields: data list, adapter, start offset, loading
 * and empty flags, and footer views.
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
import cn.garmevio.wblog.message.adapter.AttentionAdapter;
import cn.garmevio.wblog.message.data.AttentionData;
import cn.garmevio.wblog.message.service.AttentionNoticeService;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.util.List;

public class GetAttentionTask extends
		AsyncTask<String, Void, List<AttentionData>> {

	private MessageActivity notifyActivity;
	private AttentionNoticeService attentionNoticeService;
	private BlogRefreshListView attentionList;
	private LinearLayout attentionLoadView;
	private LinearLayout unMessageLayout;
	/**
	 * True for a load-more: rows are appended to the activity's list and its start offset moves on
	 * by 12.
	 */
	private boolean moreFlag;
	/**
	 * True for a pull-to-refresh; if moreFlag is also false, the task is a first load.
	 */
	private boolean updateFlag;
	/**
	 * Written on getNextData's worker thread and read in handleMessage only after the message that
	 * the worker sends once it is filled.
	 */
	private List<AttentionData> nextAttentionDatas;
	/** Where the second page starts; null when the first fetch threw. */
	private Integer nextStart;
	private String nextPocoId;
	private static final int MESSAGE_ATTENTION_NEXT = 4;
	/**
	 * Created without a looper, so it runs on the thread that constructs the task, which must be
	 * the main thread because handleMessage changes the adapter and list views. Runnables posted
	 * to it run as callbacks and never reach handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_ATTENTION_NEXT) {

				notifyActivity.attentionDatas.addAll(nextAttentionDatas);

				notifyActivity.attentionAdapter.notifyDataSetChanged();

				// get(0) cannot fail, because the worker sends this message only for a non-empty
				// list. getTotal must hold a decimal int, or parseInt throws on the main thread.
				int total = Integer
						.parseInt(nextAttentionDatas.get(0).getTotal());
				int curCount = notifyActivity.attentionAdapter.getCount();

				// The footer goes once the adapter holds every reported row, e.g. a total of 9
				// after 6 + 3 rows. While total is above the count, the footer stays.
				if (total == curCount) {
					((ListView) attentionList.getRefreshableView())
							.removeFooterView(notifyActivity.attentionFooterView);

				}

			}
		}
	};

	public GetAttentionTask(MessageActivity notifyActivity,
			BlogRefreshListView attentionList, LinearLayout attentionLoadView,
			LinearLayout unMessageLayout, boolean moreFlag, boolean updateFlag) {
		this.notifyActivity = notifyActivity;
		this.attentionList = attentionList;
		this.attentionLoadView = attentionLoadView;
		this.unMessageLayout = unMessageLayout;
		this.moreFlag = moreFlag;
		this.updateFlag = updateFlag;
		attentionNoticeService = new AttentionNoticeService();
	}

	@Override
	protected List<AttentionData> doInBackground(String... params) {
		List<AttentionData> attentionDatas = null;
		// params[0] is the start offset as a decimal string and params[1] is the id sent to the
		// service. A non-numeric start throws here, outside the try.
		Integer dataStart = Integer.parseInt(params[0]);
		String pocoId = params[1];
		int dataCount = 6;
		try {

			attentionDatas = attentionNoticeService.getAttentionDatas(
					notifyActivity, dataStart, dataCount, pocoId);

			// Set only when the call returns, so a fetch that throws leaves nextStart null and no
			// second page is requested; e.g. a start of 12 gives 18.
			nextStart = dataStart + dataCount;//第二页在本页显示后再取 (onPostExecute)
			nextPocoId = pocoId;

		} catch (Exception e) {
			// The exception ends here, and the null result tells onPostExecute that the fetch
			// failed.
			e.printStackTrace();
		}
		return attentionDatas;
	}

	@Override
	protected void onPostExecute(List<AttentionData> result) {

		// The second page is asked for only now, once this page is shown, so that it is always
		// appended after it (fetched at once, it could come first and find no list yet).
		if (nextStart != null) {
			getNextData(nextStart, nextPocoId);
		}
		// The load view is hidden on every outcome, including failure.
		attentionLoadView.setVisibility(View.GONE);

		if (result != null) {
			if (!result.isEmpty()) {
				if (!moreFlag) {

					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noAttentionFlag = false;

					// First load: the fetched list becomes the activity's list and gets a new
					// adapter.
					if (!updateFlag) {
						notifyActivity.attentionDatas = result;

						notifyActivity.attentionAdapter = new AttentionAdapter(
								notifyActivity, result,
								attentionList.getRefreshableView());

						attentionList.getRefreshableView().setAdapter(
								notifyActivity.attentionAdapter);
					} else {

						CacheAtUsers.curWeibo = 10;
						// The stored time drops the first 11 and last 3 characters of t, so
						// getCurrentDate must return at least 14 characters or substring throws.
						String t = DateUtil
								.getCurrentDate(System.currentTimeMillis());
						String lastTime = "  "
								+ t
										.substring(11,
												t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);

						// This fetch and the second-page fetch together cover 12 rows, e.g. 0-5
						// here and 6-11 from getNextData for a refresh from 0, so the next
						// load-more starts at 12.
						notifyActivity.attentionDataStart = 12;
						notifyActivity.attentionDatas = result;

						notifyActivity.attentionAdapter = new AttentionAdapter(
								notifyActivity, result,
								attentionList.getRefreshableView());

						attentionList.getRefreshableView().setAdapter(
								notifyActivity.attentionAdapter);

						attentionList.onRefreshComplete();
					}
				} else {

					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noAttentionFlag = false;
					notifyActivity.attentionMoreFlag = true;
					// Moves past this page and the second page still loading; e.g. a load-more
					// from 12 shows 12-17 now, fetches 18-23 next and leaves the start at 24. If
					// that second fetch throws, getNextData steps it back.
					notifyActivity.attentionDataStart = notifyActivity.attentionDataStart + 12;
					notifyActivity.attentionFooterProgressBar
							.setVisibility(View.INVISIBLE);

					notifyActivity.attentionFooterTextView.setText("更多");

					notifyActivity.attentionDatas.addAll(result);
					notifyActivity.attentionAdapter.notifyDataSetChanged();

					// attentionLoading is cleared once getNextData is done.

				}

				// Same end-of-list check as the handler, for when this page alone brings the count
				// up to total.
				int total = Integer.parseInt(result.get(0).getTotal());
				int curCount = notifyActivity.attentionAdapter.getCount();
				if (total == curCount) {
					attentionList.getRefreshableView().removeFooterView(
							notifyActivity.attentionFooterView);

				}

			} else {
				// A load-more that found nothing hides the footer and clears the loading flag at
				// once.
				if (!updateFlag && moreFlag) {
					Toast.makeText(notifyActivity, "暂无数据", Toast.LENGTH_SHORT)
							.show();
					notifyActivity.attentionFooterLinearLayout
							.setVisibility(View.GONE);
					notifyActivity.attentionLoading = false;

				} else {
					if (updateFlag) {
						// A refresh with no rows ends the refresh on unAttentionList while the
						// empty state is flagged, and on attentionList otherwise.
						if (notifyActivity.noAttentionFlag) {

							notifyActivity.unAttentionList.onRefreshComplete();
						}else {
							
							attentionList.onRefreshComplete();
						}

						CacheAtUsers.curWeibo = 10;
						String t = DateUtil
								.getCurrentDate(System.currentTimeMillis());
						String lastTime = "  "
								+ t
										.substring(11,
												t.length() - 3);
						CacheAtUsers.setLastUpdateTiem(lastTime);

					} else {
						// Reached only on a first load, so the empty-state layout is shown.
						if (!updateFlag && !moreFlag) {
							unMessageLayout.setVisibility(View.VISIBLE);
						}

					}
				}

			}

		} else {
			// A null result means the first fetch threw. nextStart is then null and no second
			// fetch runs, so this branch must clear the loading flag itself.
			if (!notifyActivity.noAttentionFlag) {
				unMessageLayout.setVisibility(View.GONE);
			}
			if (!moreFlag) {
				if (notifyActivity.noAttentionFlag) {
					notifyActivity.unAttentionList.onRefreshComplete();
				} else {
					attentionList.onRefreshComplete();
				}
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				// Load-more is re-enabled and the footer reset, so a retry asks again from the
				// start offset, which was not advanced.
				notifyActivity.attentionMoreFlag = true;
				notifyActivity.attentionFooterProgressBar
						.setVisibility(View.INVISIBLE);
				notifyActivity.attentionFooterTextView.setText("更多");
				notifyActivity.attentionFooterLinearLayout
						.setVisibility(View.INVISIBLE);
				notifyActivity.attentionLoading = false;

			}
		}

	}

	// Loads the following page on a separate thread and appends it via the handler.
	private void getNextData(final int dataStart, final String pocoId) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					nextAttentionDatas = attentionNoticeService
							.getAttentionDatas(notifyActivity, dataStart, 6,
									pocoId);

					if (nextAttentionDatas != null
							&& !nextAttentionDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_ATTENTION_NEXT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Step the start back to this page so the next load fetches it again.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only ever moves the start back; e.g. a load-more from 12 set it to
							// 24 and the fetch of 18 failed, so it becomes 18 and the next
							// load-more asks for 18-23.
							if (notifyActivity.attentionDataStart > dataStart) {
								notifyActivity.attentionDataStart = dataStart;
							}
						}
					});
				} finally {
					// Only now may the next load-more start, so that its rows come after this page.
					handler.post(new Runnable() {
						// Queued after the append message or the step-back runnable, so the main
						// thread handles those first.
						public void run() {
							// After a first load or a refresh, attentionLoading is left as it is.
							if (moreFlag) {
								notifyActivity.attentionLoading = false;
							}
						}
					});
				}
			}

		}).start();
	}

}
