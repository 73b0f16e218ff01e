/*
 * Lets the user type one phone number and send an invite to it. The confirm button reads the text
 * box and starts a background task that calls InviteService.invite with the pocoid extra and the
 * number, and a progress dialog shows while the call runs. On success a toast appears and the
 * screen closes. On failure or an exception, only a failure toast is shown.
 */
package cn.garmevio.wblog.find_pocoer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.garmevio.wblog.R;

/**通过手机号码邀请（关注）好友
 */
public class InviteByPhoneActivity extends Activity {
	
	private Button backButton;
	private Button sureButton;
	
	private EditText inviteByPhoneEdit;
	
	/**
	 * Read from the launching intent's pocoid extra and sent as the first invite parameter.
	 */
	private String pocoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.invitebyphone);
		
		pocoId = getIntent().getStringExtra("pocoid");
		
		backButton=(Button)findViewById(R.id.back_button);
		sureButton=(Button)findViewById(R.id.sure_button);
		inviteByPhoneEdit=(EditText)findViewById(R.id.invite_by_phone_edit);
		
		ClickListener clickListener=new ClickListener();
		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
				case R.id.back_button:
					InviteByPhoneActivity.this.finish();
					break;
				case R.id.sure_button:
					// The text is passed on exactly as typed, and each tap starts a new task.
					String phone = inviteByPhoneEdit.getText().toString();
					
					String[] params = {pocoId,phone};
					
					InviteByPhoneTask task = new InviteByPhoneTask(InviteByPhoneActivity.this);
					task.execute(params);
					break;
				default:
					break;
			}
		}
		
	}
	
	private static class InviteByPhoneTask extends AsyncTask<String, Void, Boolean>{
		
		private Context context;
		private ProgressDialog progressDialog;
		
		public InviteByPhoneTask(Context context) {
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
			
			String uid = params[0];
			String phone = params[1];
			
			InviteService inviteByPhoneService = new InviteService();
			try {
				// An exception is caught here and leaves res false, which onPostExecute reports as
				// a failure.
				res = inviteByPhoneService.invite(uid, phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Finishing casts the context to Activity, so the task must be given this activity.
			if (result) {
				Toast.makeText(context, "邀请成功", Toast.LENGTH_LONG).show();
				((Activity) context).finish();
			} else {
				Toast.makeText(context, "邀请失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
