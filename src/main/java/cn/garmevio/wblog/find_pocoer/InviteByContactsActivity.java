/*
 * Lists the device's contacts with checkboxes and sends one invite for all checked phone numbers.
 * A background task loads the contacts through InviteService. It stores the list in the activity
 * field and also gives it to the adapter, so ticks recorded by the row checkboxes are what the
 * confirm handler later reads. Confirming joins the checked phones with commas and starts a second
 * task that calls InviteService.invite with the pocoid extra; the screen closes on success. On API
 * level 4 and below no contacts are loaded and only the back button does anything.
 */
package cn.garmevio.wblog.find_pocoer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;

import java.util.List;

/**通过通讯录邀请（关注）好友
 */
public class InviteByContactsActivity extends Activity {
	
	private Button backButton;
	private Button sureButton;
	
	private LinearLayout loadLayout;
	private ListView inviteByContactsList;
	
	private String pocoId;
	
	/**
	 * Set only when the load task finishes. It is the same list object the adapter edits, so it
	 * carries the checked flags. It is null until then, and while it is null the confirm handler
	 * returns early.
	 */
	private List<ContactsData> contactsDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.invitebycontacts);
				
		backButton=(Button)findViewById(R.id.back_button);
		sureButton=(Button)findViewById(R.id.sure_button);
		
		// API levels 4 and below take the else branch: no task runs, the list view is never looked
		// up, and the confirm button is hidden.
		if (Build.VERSION.SDK_INT > 4) {
			pocoId = getIntent().getStringExtra("pocoid");
			
			inviteByContactsList = (ListView) findViewById(R.id.invite_by_contacts_listView);
			
			loadLayout=(LinearLayout)findViewById(R.id.load_view);
			
			// Loading runs off the UI thread. The list view and load view are looked up before
			// execute because onPostExecute uses both.
			GetContactsDatasTask task=new GetContactsDatasTask(this);
			task.execute();
			
			ClickListener clickListener=new ClickListener();
			backButton.setOnClickListener(clickListener);
			sureButton.setOnClickListener(clickListener);
			
		} else {
			loadLayout=(LinearLayout)findViewById(R.id.load_view);
			loadLayout.setVisibility(View.GONE);
			Toast.makeText(InviteByContactsActivity.this, "1.6版本暂时不支持获取联系人信息", Toast.LENGTH_LONG).show();
			
			backButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InviteByContactsActivity.this.finish();
				}
			});
			sureButton.setVisibility(View.GONE);
		}
	}
	
	private class GetContactsDatasTask extends AsyncTask<String, Void, List<ContactsData>>{
		
		private Context context;
		
		public GetContactsDatasTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected List<ContactsData> doInBackground(String... params) {
			
			InviteService inviteService = new InviteService();
			List<ContactsData> contactsDatas = inviteService.getContactsDatas(context);
			
			return contactsDatas;
		}
		
		@Override
		protected void onPostExecute(List<ContactsData> result) {
			// Assigned before the emptiness check. A null result makes the confirm handler return
			// early, and an empty one leaves nothing checked to send.
			contactsDatas = result;
			if(result!=null&&!result.isEmpty()){
				loadLayout.setVisibility(View.GONE);
				InviteAdapter inviteAdapter = new InviteAdapter(result);
				inviteByContactsList.setAdapter(inviteAdapter);
			}else{
				// Null and empty results both end here: the load view is hidden, a notice is
				// shown, and the list gets no adapter.
				loadLayout.setVisibility(View.GONE);
				Toast.makeText(context, "通讯录中没有联系人", Toast.LENGTH_LONG).show();
			}
		}	
	}
	
	private class InviteAdapter extends BaseAdapter{
		
		private List<ContactsData> contactsDatas;
		private LayoutInflater layoutInflater;
		
		public InviteAdapter(List<ContactsData> contactsDatas) {
			this.contactsDatas=contactsDatas;
			layoutInflater=getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return contactsDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.invitebycontactsitem, null);
				
				viewHolder=new ViewHolder();
				
				viewHolder.namText=(TextView)convertView.findViewById(R.id.contacts_name_text);
				viewHolder.phoneText=(TextView)convertView.findViewById(R.id.contacts_phone_text);
				viewHolder.checkBox=(CheckBox)convertView.findViewById(R.id.contacts_checkBox);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			viewHolder.namText.setText(contactsDatas.get(position).getName());
			viewHolder.phoneText.setText(contactsDatas.get(position).getPhone());
			
			// Rows are recycled, so the position is stored on the checkbox and the checked state
			// is set again from the data each time. Without this, a reused row would show the
			// previous contact's tick.
			viewHolder.checkBox.setTag(position);
			if(contactsDatas.get(position).isCheckFlag()){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			
			viewHolder.checkBox.setOnClickListener(viewHolder.listener);
			
			return convertView;
		}
		
		class ViewHolder{
			TextView namText;
			TextView phoneText;
			CheckBox checkBox;
			
			// 勾选状态同步到对应位置的联系人数据
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox c = (CheckBox)v;
					// The position comes from the tag set in getView, so each holder's single
					// listener writes to whichever contact its row currently shows.
					int p = (Integer)c.getTag();
					if(c.isChecked()){
						contactsDatas.get(p).setCheckFlag(true);
					}else{
						contactsDatas.get(p).setCheckFlag(false);
					}
				}
			};
		}
	}
	
	private class ClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
				case R.id.back_button:
					InviteByContactsActivity.this.finish();
					break;
				case R.id.sure_button:
					if(contactsDatas==null){
						break;
					}
					StringBuilder sBuilder = new StringBuilder();
					// Appends each checked phone followed by a comma, in list order.
					for(int i=0;i<contactsDatas.size();i++){
						if(contactsDatas.get(i).isCheckFlag()){
							sBuilder.append(contactsDatas.get(i).getPhone()+",");
						}
					}
					
					// 没有勾选任何联系人
					if(sBuilder.length()==0){
						break;
					}
					
					// Drops the trailing comma: checked phones a and b build "a,b," and "a,b" is
					// sent.
					String phones = sBuilder.toString().substring(0, sBuilder.toString().length()-1);
					
					// InviteByPhoneTask reads these by index: [0] is the id from the pocoid extra
					// and [1] is the comma-joined phones.
					String[] params = {pocoId,phones};
					
					InviteByPhoneTask task = new InviteByPhoneTask(InviteByContactsActivity.this);
					task.execute(params);
					break;
				default:
					break;
			}
		}
		
	}
	
	/**通过手机号发送邀请
	 */
	private static class InviteByPhoneTask extends AsyncTask<String, Void, Boolean>{
		
		private Context context;
		private ProgressDialog progressDialog;
		
		public InviteByPhoneTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request and dismissed in onPostExecute whatever
			// the result.
			progressDialog = ProgressDialog.show(context, null, "发送中...");
			progressDialog.setCancelable(true);
			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			boolean res = false;
			
			String uid = params[0];
			String phone = params[1];
			
			InviteService inviteByPhoneService = new InviteService();
			// An exception leaves res false, so onPostExecute reports it as a failure.
			try {
				res = inviteByPhoneService.invite(uid, phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// On success the context is cast to Activity and finished, so the task must be
			// constructed with an Activity.
			if (result) {
				Toast.makeText(context, "邀请成功", Toast.LENGTH_LONG).show();
				
				((Activity) context).finish();
			} else {
				Toast.makeText(context, "邀请失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
