/*
 * A menu screen that sends the user to one of several ways to find or invite people. Every entry
 * row and the back button share one listener that switches on the view id. The search, phone and
 * contacts entries open their activities and forward the pocoid extra. The SMS entry opens the
 * system SMS composer with a prefilled message. The SMS row is hidden when the width reported by
 * Screen is over 500.
 */
package cn.garmevio.wblog.find_pocoer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.Screen;

/**找人界面
 */
public class InviteSearchActivity extends Activity {
	
	private LinearLayout searchLayout;
	private LinearLayout smsLayout;
	private LinearLayout inviteByPhoneLayout;
	private LinearLayout inviteByContactsLayout;
	private Button backButton;
	
	/**
	 * Received as the pocoid extra and passed on unchanged to each sub-screen under the same key.
	 */
	private String pocoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.invitesearch);
		
		pocoId = getIntent().getStringExtra("pocoid");
		
		searchLayout=(LinearLayout)findViewById(R.id.search_layout);
		smsLayout=(LinearLayout)findViewById(R.id.invite_by_sms_layout);
		inviteByPhoneLayout=(LinearLayout)findViewById(R.id.invite_by_phone_layout);
		inviteByContactsLayout=(LinearLayout)findViewById(R.id.invite_by_contacts_layout);
		backButton=(Button)findViewById(R.id.back_button);
		
		Screen s = new Screen(this);
		
		// 宽屏时隐藏短信邀请入口
		if(s.getWidth()>500){
			smsLayout.setVisibility(View.GONE);
		}else{
			smsLayout.setVisibility(View.VISIBLE);
		}
		
		ClickListener clickListener=new ClickListener();
		searchLayout.setOnClickListener(clickListener);
		inviteByPhoneLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		inviteByContactsLayout.setOnClickListener(clickListener);
		smsLayout.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// An id not listed here falls through and does nothing.
			switch(v.getId()){
				case R.id.search_layout:
					Intent searchIntent=new Intent(InviteSearchActivity.this,SearchUserActivity.class);
					searchIntent.putExtra("pocoid", pocoId);
					startActivity(searchIntent);
					break;
				case R.id.invite_by_sms_layout:
					String message = "看看我在Example照片分享的生活记录吧！http://app.example/download/";
				       
			        // ACTION_SENDTO with a bare smsto: URI opens an SMS composer with no recipient
			        // filled in; the text travels in the sms_body extra.
			        Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
			        intent.putExtra("sms_body", message);
			        startActivity(intent);
					break;
				case R.id.invite_by_phone_layout:
					Intent inviteByPhoneIntent=new Intent(InviteSearchActivity.this,InviteByPhoneActivity.class);
					inviteByPhoneIntent.putExtra("pocoid", pocoId);
					startActivity(inviteByPhoneIntent);
					break;
				case R.id.back_button:
					InviteSearchActivity.this.finish();
					break;
				case R.id.invite_by_contacts_layout:
					Intent inviteByContactsIntent=new Intent(InviteSearchActivity.this,InviteByContactsActivity.class);
					inviteByContactsIntent.putExtra("pocoid", pocoId);
					startActivity(inviteByContactsIntent);
					break;
			}
		}
		
	}
}
