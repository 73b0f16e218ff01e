/*
 * Lets the logged-in user write a reply of at most 140 characters to a post whose id arrives in
 * the intent. A TextWatcher keeps contentFlag in step with the text length. The send button checks
 * that flag and either starts SendMessageTask or explains with a toast why nothing was sent. The
 * task posts the reply through ReplyCommentService and shows the outcome; on success it notifies
 * MessageActivity.replyHandler and closes the page.
 */
package cn.garmevio.wblog.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.service.ReplyCommentService;

/**
 * 
 * @Description:评论回复页面
 * 
 */
public class ReplyCommentActivity extends Activity {
	
	private Button backButton;
	private Button sendButton;
	private EditText contentEdit;
	private TextView titleSendTo;
	private TextView contentCountText;
	private String blogId;
	private String pocoId;
	private String userName;
	/**
	 * True only while the text holds 1 to 140 characters; it starts false, so tapping send before
	 * typing anything reports empty input.
	 */
	private boolean contentFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		Intent intent = getIntent();
		// The reply is written by the logged-in user; the "pocoid" extra is the post's author.
		pocoId = QUtil.getPocoId(this);
		blogId = intent.getStringExtra("id");
		userName = intent.getStringExtra("userName");
		backButton = (Button)findViewById(R.id.back_button);
		sendButton = (Button)findViewById(R.id.send_button);
		contentEdit = (EditText)findViewById(R.id.content_text);
		titleSendTo = (TextView)findViewById(R.id.title_send_to);
		contentCountText = (TextView)findViewById(R.id.content_count_text);
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining characters are 140 minus the length. Length 0 gives 140 and length 141
				// gives -1, both outside the range, so the flag is set only for lengths 1 through
				// 140.
				int contentCount = 140 - s.length();
				if(contentCount > -1 && contentCount < 140) {
					contentFlag = true;
				}else {
					contentFlag = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ClickListener listener = new ClickListener();
		backButton.setOnClickListener(listener);
		sendButton.setOnClickListener(listener);
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) { 
			switch(v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.send_button:
				String content = contentEdit.getText().toString();
				if(contentFlag) {
					String[] params = new String[]{pocoId,blogId,content};
					new SendMessageTask(ReplyCommentActivity.this).execute(params);
				}else {
					// The flag alone does not say which limit failed, so the current length picks
					// the message: over 140 means too long, anything else means empty.
					if(content.length() > 140) {
						Toast.makeText(ReplyCommentActivity.this, "您输入的内容字数大于140字", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(ReplyCommentActivity.this, "您还没输入任何内容", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
		
	}
	
	/**
	 * Static, so it keeps no implicit reference to the activity and reaches it only through the
	 * context passed in. That context must be an Activity, because onPostExecute casts it in order
	 * to finish it.
	 */
	private static class SendMessageTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		private Context context;
		
		public SendMessageTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, null, "发送中...");
			progressDialog.setCancelable(true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean res = false;
			String pocoId = params[0];
			String blogId = params[1];
			String content = params[2];
			
			ReplyCommentService replyCommentService = new ReplyCommentService();
			try {
				res = replyCommentService.sendMessage(pocoId, blogId, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if(result) {
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				MessageActivity.replyHandler.sendEmptyMessage(11);
				((Activity)context).finish();
			}else {
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}	
	}

	Handler handler = new Handler() {
		// Finishes the activity whatever the message's what code is.
		public void handleMessage(Message msg) {
			finish();
		}
	};
}
