/*
 * Screen for composing and sending a private message of at most 140 characters. The caller passes
 * the sender id, recipient id and recipient name as intent extras. A text watcher keeps
 * contentFlag current as the user types, and the send button checks that flag before handing the
 * ids and text to a background task. The task shows a progress dialog and calls SendMessageService
 * off the UI thread. It then reports the outcome with a toast and closes the screen only on
 * success.
 */
package cn.garmevio.wblog.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.service.SendMessageService;

/** 
 * 消息发送界面
 *
 */
public class SendMessageActivity extends Activity {
	private EditText contentEdit;
	private TextView contentCountText;
	private TextView sendToText;
	private Button backButton;
	private Button sendButton;
	private String pocoId;
	private String userId;
	private String userName;
	/**
	 * Starts false and changes only when the text changes, so sending is refused until the user
	 * has typed something.
	 */
	private boolean contentFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
        // The no-title feature must be requested before setContentView is called.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.sendmessage);
		
		Intent intent = getIntent();
		// Keys are case sensitive and match those InboxAdapter puts when replying: "pocoid",
		// "userid" and "userName".
		pocoId = intent.getStringExtra("pocoid");
		userId = intent.getStringExtra("userid");
		userName = intent.getStringExtra("userName");
		backButton = (Button)findViewById(R.id.back_button);
		sendButton = (Button)findViewById(R.id.send_button);
		contentEdit = (EditText)findViewById(R.id.content_text);
		sendToText = (TextView)findViewById(R.id.send_to_text);
		contentCountText = (TextView)findViewById(R.id.content_count_text);
		
		//设置contentEdit的文本监听器
		contentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Remaining characters, so the flag is true only for 1 to 140 characters: 0 typed
                // gives 140 (false), 140 typed gives 0 (true), 141 typed gives -1 (false).
                int currentCount = 140 - s.length();

                // 内容非空且不超过140字时才允许发送
                if (currentCount > -1 && currentCount < 140) {
                	contentFlag = true;
                } else {
                	contentFlag = false;
                }
            }
        });
		
		ClickListener clickListener = new ClickListener();
		backButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
	}

	/**
	 * 按钮点击监听类
	 *
	 */
	private class ClickListener implements Button.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_button:
				String content = contentEdit.getText().toString();
				// A false flag means either more than 140 characters or an empty box, so the
				// length alone picks which message to show.
				if(contentFlag) {
					// Order matters: doInBackground reads pocoId, userId and content by index 0, 1
					// and 2.
					String[] params = {pocoId, userId, content};
					SendMessageTask sendTask = new SendMessageTask(SendMessageActivity.this);
					sendTask.execute(params);
				} else {
					if(content.length() > 140) {
						Toast.makeText(SendMessageActivity.this, "您输入的内容字数大于140字", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SendMessageActivity.this, "您还没输入任何内容", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.back_button:
				SendMessageActivity.this.finish();
				break;
			}
		}
	}

	/**
	 * 发送消息的异步任务类 
	 */
	private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		ProgressDialog progressDialog;
		
		public SendMessageTask(Context context) {
			this.context = context;
		}
		
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(this.context, null, "发送中...");
			// Cancelling only hides the dialog; no cancel listener is set, so the task keeps
			// running and onPostExecute still reports the result.
			progressDialog.setCancelable(true);
		}
		
		protected Boolean doInBackground(String... params) {
			boolean res = false;
			String pocoId = params[0];
			String userId = params[1];
			String content = params[2];
	
			SendMessageService sendMessageService = new SendMessageService();
			// Any exception from the service leaves res false, so the user sees the failure toast
			// instead of a crash.
			try {
				res = sendMessageService.sendMessage(pocoId, userId, content);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Success closes this screen through a cast that needs the context to be an Activity,
			// which holds for SendMessageActivity.this; on failure the screen stays open with the
			// text intact.
			if(result) {
				Toast.makeText(this.context, "发送成功", Toast.LENGTH_LONG).show();
				((Activity)this.context).finish();
			} else {
				Toast.makeText(this.context, "发送失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
