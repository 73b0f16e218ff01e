/*
 * Binds the private-message inbox to rows that show the sender's avatar, a coloured "name
 * title" line and the message body. Tapping a row's right-hand area offers reply, delete or
 * cancel. Reply opens SendMessageActivity with the extras it reads. Delete runs DeleteInboxTask,
 * which calls DeleteInboxService off the UI thread; on success it removes the message from the
 * shared list, refreshes the rows and posts to MessageActivity's static handler. clickPosition
 * carries the tapped row from the click listener into the task it creates.
 */
package cn.garmevio.wblog.message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.util.BlogUrlFormatUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.MessageActivity;
import cn.garmevio.wblog.message.SendMessageActivity;
import cn.garmevio.wblog.message.data.InboxData;
import cn.garmevio.wblog.message.service.AsyncLoadImageService;
import cn.garmevio.wblog.message.service.DeleteInboxService;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.List;

/**
 * 私信列表界面适配器
 *
 */
public class InboxAdapter extends BaseAdapter {
	private Context context;
	private List<InboxData> inboxDatas;
	private LayoutInflater layoutInflater;
	private ListView listView;
	/**
	 * Passed on as the "pocoid" extra for replies and as the first delete parameter.
	 */
	private String pocoId;
	/**
	 * Written by the row click listener and read when a DeleteInboxTask is constructed.
	 */
	private int clickPosition;
	
	private AsyncLoadImageService asyncLoadIconService;

	public InboxAdapter(Context context, List<InboxData> inboxDatas, ListView listView, String pocoId) {
		super();
		this.pocoId = pocoId;
		this.context = context;
		this.inboxDatas = inboxDatas;
		// The cast requires the context to be an Activity.
		layoutInflater=((Activity)context).getLayoutInflater();
		this.listView = listView;
		asyncLoadIconService = new AsyncLoadImageService(context, false, false);
	}

	public int getCount() {
		return inboxDatas.size();
	}

	public Object getItem(int position) {
		return inboxDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is not reused; the by-tag lookup
		// below still guards against the list changing before an image arrives.
		convertView= layoutInflater.inflate(R.layout.inboxitem, null);
		
		ImageView inboxIcon = (ImageView)convertView.findViewById(R.id.inbox_icon);
		TextView inboxUserName = (TextView)convertView.findViewById(R.id.inbox_user_name);
		TextView inboxContent = (TextView)convertView.findViewById(R.id.inbox_content);
		
		final String inboxIconUrl = inboxDatas.get(position).getUserIcon();
		// Appending the position keeps tags distinct when rows share an icon URL.
		final String iconTag = inboxIconUrl + position;
		inboxIcon.setTag(iconTag);
		if(inboxIconUrl != null && !"".equals(inboxIconUrl)) {
			Bitmap bitmap = asyncLoadIconService.loadBitmap(inboxIconUrl, new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(iconTag);
					if(imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
				}
			});
			// A recycled bitmap cannot be drawn, so it falls back to the placeholder just as a
			// null one does.
			if(bitmap != null && !bitmap.isRecycled()) {
				inboxIcon.setImageBitmap(bitmap);
			} else {
				inboxIcon.setImageResource(R.drawable.user_xl);
			}
		}else {
			inboxIcon.setImageResource(R.drawable.user_xl);
		}
		
		// 用户名与标题分别着色
		String userNameStr = inboxDatas.get(position).getUserName();
		String titleStr = inboxDatas.get(position).getTitle();
		// The separator is four spaces; the +4 offset of the second span depends on that count.
		String contentStr = userNameStr + "    " + titleStr;
		SpannableStringBuilder contentSb = new SpannableStringBuilder(contentStr);
		// For name "ab" and title "xyz" the text is "ab    xyz" (9 chars): the name span covers
		// 0-2 and the title span covers 6-9.
		contentSb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_username_color)), 0, userNameStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		contentSb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.message_content_color)), userNameStr.length() + 4, contentStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		inboxUserName.setText(contentSb);
		inboxContent.setText(inboxDatas.get(position).getContent());
		BlogUrlFormatUtil.format(context, inboxContent, null, null);
		addListener(convertView, position);
		return convertView;
	}
	
	private void addListener(View v, final int position) {
		final int pos = position;

		LinearLayout inboxItemRight = (LinearLayout)v.findViewById(R.id.inbox_item_right);
		inboxItemRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// DeleteInboxTask takes the row at clickPosition when it is created and removes that
				// row when it completes.
				clickPosition = pos;
				final String userId = inboxDatas.get(pos).getUserId();
				final String userName = inboxDatas.get(pos).getUserName();
				String[] items = {"回复私信", "删除私信", "取消"};
				AlertDialog alertDialog = new AlertDialog.Builder(context)
										.setTitle("请选择操作")
										.setItems(items, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item) {
												if(item == 0) {
													//进入发送信息界面
													Intent intent = new Intent(context, SendMessageActivity.class);
													// These keys match the ones SendMessageActivity
													// reads from its intent.
													intent.putExtra("pocoid", pocoId);
													intent.putExtra("userName", userName);
													intent.putExtra("userid", userId);
													context.startActivity(intent);
												} else if(item == 1) {
													//删除私信
													String[] params = {pocoId, inboxDatas.get(pos).getMailId()};
													new DeleteInboxTask(context).execute(params);
												} else {
													// Item 2, the cancel entry, only closes the dialog.
													dialog.dismiss();
												}
											}
										}).create();
				alertDialog.show();
			}
		});

		ImageView attentionIcon = (ImageView) v.findViewById(R.id.inbox_icon);
		attentionIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This local holds the sender's user id and shadows the pocoId field.
				String pocoId = inboxDatas.get(pos).getUserId();
				Intent intent = new Intent(context, UserInfoActivity.class);
				// The profile screen is set up through static fields, which are assigned before
				// the activity starts.
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = pocoId;
				context.startActivity(intent);
			}
		});
	}

	private int dip2px(Context context, float dipValue) {
		// Rounds half up to whole pixels: 3dip at density 1.5 gives 4.5 + 0.5 = 5.0, truncated to
		// 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * 异步删除私信的异步任务类
	 *
	 */
	public class DeleteInboxTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		ProgressDialog progressDialog;
		/**
		 * Removing this object later, rather than an index, takes out the right entry even if
		 * positions shifted while the request ran.
		 */
		private InboxData deleteData = inboxDatas.get(clickPosition);

		public DeleteInboxTask(Context context){
			this.context = context;
		}

		protected void onPreExecute(){
			progressDialog=ProgressDialog.show(this.context, null, "发送中...");
			// Cancelling only hides the dialog; the task still runs to completion.
			progressDialog.setCancelable(true);
		}

		protected Boolean doInBackground(String... params) {
			boolean res = false;
			String pocoId = params[0];
			String mId = params[1];

			DeleteInboxService deleteInboxService = new DeleteInboxService();
			try {
				// Any exception leaves res false and shows as the failure toast.
				res = deleteInboxService.sendMessage(pocoId, mId);
			}catch(Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if(result) {
				// MessageActivity's handler receives 12 after each successful delete and 13 only
				// once the last message is gone.
				MessageActivity.replyHandler.sendEmptyMessage(12);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				inboxDatas.remove(deleteData);
				// Redraws the rows from the shortened list; onPostExecute runs on the UI thread,
				// where this call belongs.
				notifyDataSetChanged();
				if(inboxDatas.size() == 0) {
					MessageActivity.replyHandler.sendEmptyMessage(13);
					Toast.makeText(context, "私信列表为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "删除私信失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
