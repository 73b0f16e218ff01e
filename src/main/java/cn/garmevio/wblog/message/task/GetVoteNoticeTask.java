/*
 * Loads vote notices for the message screen in two pages of 10 each. doInBackground fetches the
 * first page off the UI thread, and onPostExecute starts getNextData for the next 10 before it
 * shows or extends the list. A first load installs a new adapter, a pull-to-refresh also stamps
 * the last-update label and resets the offset, and a load-more appends to the activity's
 * invoteDatas. The worker thread reports back only through handler messages: the rows, the offset
 * that failed, and a done signal that clears invoteLoading. That flag holds off the next load-more
 * until both pages of a round are handled.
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
import cn.garmevio.wblog.message.adapter.VoteNoticeAdapter;
import cn.garmevio.wblog.message.data.VoteNoticeData;
import cn.garmevio.wblog.message.service.VoteNoticeService;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.util.List;

/** 投票通知 */
public class GetVoteNoticeTask extends AsyncTask<String, Void, List<VoteNoticeData>> {
	private MessageActivity notifyActivity;
	private BlogRefreshListView invoteList;
	private LinearLayout invoteLoadView;
	private LinearLayout unMessageLayout;
	private VoteNoticeService voteNoticeService;
	private boolean moreFlag; // 是否是加载更多 true：是 false：否
	private boolean updateFlag; // 是否是下拉更新 true：是 false：否
	/**
	 * getNextData sends NEXT or FAILED first and DONE last, and the handler takes them in that
	 * order. The loading flag therefore clears only after the rows are appended or the offset is
	 * reset.
	 */
	private static final int MESSAGE_VOTE_NEXT = 2;
	private static final int MESSAGE_VOTE_NEXT_FAILED = 3;
	private static final int MESSAGE_VOTE_NEXT_DONE = 4;
	
	/**
	 * Written by the worker thread and read only after MESSAGE_VOTE_NEXT, which is sent only when
	 * this list is non-null and non-empty.
	 */
	private List<VoteNoticeData> nextInvoteDatas;
	/** Where the second page starts; null when the first fetch threw. */
	private Integer nextStart;
	private String nextPocoId;

	public GetVoteNoticeTask(MessageActivity notifyActivity, BlogRefreshListView invoteList,
			LinearLayout invoteLoadView,LinearLayout unMessageLayout, boolean moreFlag, boolean updateFlag) {
		this.notifyActivity = notifyActivity;
		this.invoteList = invoteList;
		this.invoteLoadView = invoteLoadView;
		this.unMessageLayout = unMessageLayout;
		this.moreFlag = moreFlag;
		this.updateFlag = updateFlag;
		voteNoticeService = new VoteNoticeService();
	}

	@Override
	protected List<VoteNoticeData> doInBackground(String... params) {
		List<VoteNoticeData> voteNoticeDatas = null;
		// params[0] is the decimal start offset and params[1] the id for the service; the page
		// size is 10.
		Integer dataStart = Integer.parseInt(params[0]);
		String pocoId = params[1];
		try {
			voteNoticeDatas = voteNoticeService.getVoteNoticeDatas(notifyActivity,
					dataStart, 10, pocoId);
			nextStart = dataStart + 10;//第二页在本页显示后再取 (onPostExecute)
			nextPocoId = pocoId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return voteNoticeDatas;
	}

	@Override
	protected void onPostExecute(List<VoteNoticeData> result) {
		// The second page is asked for only now, once this page is shown, so that it is always
		// appended after it (fetched at once, it could come first and find no list yet).
		if (nextStart != null) {
			getNextData(nextStart, nextPocoId);
		}
		invoteLoadView.setVisibility(View.GONE);
		if (result != null) {
			if (!result.isEmpty()) {
				if (!moreFlag) {// 加载数据
					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noVoteFlag = false;
					if (!updateFlag) {// 首次加载
						notifyActivity.invoteDatas = result;
						notifyActivity.invoteAdapter = new VoteNoticeAdapter(
								notifyActivity, result, invoteList.getRefreshableView());
						invoteList.getRefreshableView().setAdapter(
								notifyActivity.invoteAdapter);
						
					} else {
						CacheAtUsers.curWeibo = 7;
						String t = DateUtil.getCurrentDate(System.currentTimeMillis());
						String lastTime = "  "+t.substring(11, t.length()-3);
						CacheAtUsers.setLastUpdateTiem(lastTime);
						// Two pages of 10 are read per round, so the next load-more starts 20
						// further on; a refresh from 0 reads 0–9 and 10–19 and leaves 20.
						notifyActivity.invoteDataStart = 20;
						notifyActivity.invoteDatas = result;
						notifyActivity.invoteAdapter = new VoteNoticeAdapter(
								notifyActivity, result, invoteList.getRefreshableView());
						invoteList.getRefreshableView().setAdapter(
								notifyActivity.invoteAdapter);
						invoteList.onRefreshComplete();
					}
				} else {// 加载更多
					unMessageLayout.setVisibility(View.GONE);
					notifyActivity.noVoteFlag = false;
					notifyActivity.invoteMoreFlag = true;
					// A load-more from 20 reads 20–29 here and 30–39 in getNextData, so the offset
					// moves to 40; invoteLoading stays set until MESSAGE_VOTE_NEXT_DONE arrives.
					notifyActivity.invoteDataStart += 20;
					notifyActivity.invoteFooterProgressBar
							.setVisibility(View.INVISIBLE);
					notifyActivity.invoteFooterTextView.setText("更多");
					notifyActivity.invoteFooterLinearLayout
							.setVisibility(View.INVISIBLE);
					notifyActivity.invoteDatas.addAll(result);
					notifyActivity.invoteAdapter.notifyDataSetChanged();
				}
				// Once the first row's total equals the rows held, nothing is left to fetch and
				// the footer is removed. A total of 15 is reached only in the handler, after 10
				// rows here and 5 more there.
				if (Integer.parseInt(result.get(0).getTotal()) == notifyActivity.invoteAdapter
						.getCount()) {
					invoteList.getRefreshableView().removeFooterView(
							notifyActivity.invoteFooterView);
				}
			} else {
				// A load-more with no rows only clears the loading flag here and leaves the footer
				// as it is.
				if (!updateFlag && moreFlag) {// 加载更多无数据
					Toast.makeText(notifyActivity, "暂无数据",
							Toast.LENGTH_SHORT).show();
					notifyActivity.invoteLoading = false;
				} else if (updateFlag) {// 下拉更新无数据
					if(notifyActivity.noVoteFlag){
						notifyActivity.unInvoteList.onRefreshComplete();
					}else{
						invoteList.onRefreshComplete();
					}
					CacheAtUsers.curWeibo = 7;
					String t = DateUtil.getCurrentDate(System.currentTimeMillis());
					String lastTime = "  "+t.substring(11, t.length()-3);
					CacheAtUsers.setLastUpdateTiem(lastTime);
				} else if (!updateFlag && !moreFlag) {// 首次加载无数据
					unMessageLayout.setVisibility(View.VISIBLE);
				}
			}
		} else { // 《断网》
			// A failure hides the empty layout unless the activity shows its placeholder list,
			// which is kept whether or not this was a pull.
			if(!notifyActivity.noVoteFlag){
				unMessageLayout.setVisibility(View.GONE);
			}
			if (!moreFlag) {
				if(notifyActivity.noVoteFlag){
					notifyActivity.unInvoteList.onRefreshComplete();
				}else{
					invoteList.onRefreshComplete();
				}
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(notifyActivity, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				// Puts the footer back to its idle 更多 state and allows the next load-more, which
				// retries from the unmoved invoteDataStart.
				notifyActivity.invoteMoreFlag = true;
				notifyActivity.invoteFooterProgressBar
						.setVisibility(View.INVISIBLE);
				notifyActivity.invoteFooterTextView.setText("更多");
				notifyActivity.invoteFooterLinearLayout
						.setVisibility(View.INVISIBLE);
				notifyActivity.invoteLoading = false;
			}
		}
	}
	
	/**
	 * 获取下一个数据，用于显示更多
	 */
	private void getNextData(final int dataStart,final String pocoId){
		// Runs off the UI thread, and its rows reach the list only through the handler, only when
		// non-empty. Errors are printed, and the next load-more restarts at the failed offset.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					nextInvoteDatas = voteNoticeService.getVoteNoticeDatas(notifyActivity, dataStart,
							10, pocoId);
					if(nextInvoteDatas != null && !nextInvoteDatas.isEmpty()){
						handler.sendEmptyMessage(MESSAGE_VOTE_NEXT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// arg1 carries the failed offset to the handler thread. Because the handler
					// runs after onPostExecute's += 20, a round from 20 that fails at 30 sets the
					// offset back from 40 to 30.
					handler.obtainMessage(MESSAGE_VOTE_NEXT_FAILED, dataStart, 0).sendToTarget();
				} finally {
					handler.sendEmptyMessage(MESSAGE_VOTE_NEXT_DONE);
				}
				
			}
		}).start();
		
	}
	/**
	 * No Looper is passed, so messages run on the looper of the thread that builds the task.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VOTE_NEXT:
				notifyActivity.invoteDatas.addAll(nextInvoteDatas);
				notifyActivity.invoteAdapter.notifyDataSetChanged();
				if (Integer.parseInt(nextInvoteDatas.get(0).getTotal()) == notifyActivity.invoteAdapter
						.getCount()) {
					invoteList.getRefreshableView().removeFooterView(
							notifyActivity.invoteFooterView);
				}
				break;
			case MESSAGE_VOTE_NEXT_FAILED:
				notifyActivity.invoteDataStart = msg.arg1;
				break;
			case MESSAGE_VOTE_NEXT_DONE:
				// Only load-more rounds clear the flag here; first loads and refreshes leave
				// invoteLoading as it is.
				if (moreFlag) {
					notifyActivity.invoteLoading = false;
				}
				break;

			default:
				break;
			}
		};
	};
}
