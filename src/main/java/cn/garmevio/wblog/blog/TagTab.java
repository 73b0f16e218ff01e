/*
 * Hosts two tabs for picking a blog tag: TagTabHot at index 0 and TagTabCustom at index 1. A
 * RadioGroup replaces the empty tab indicators; it switches the tab and moves the checked
 * background between its two buttons. The child activities return the chosen tag by calling
 * setResult on this activity with EXTRA_TAG and then finishing it.
 */
package cn.garmevio.wblog.blog;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.garmevio.wblog.R;

public class TagTab extends TabActivity{
	
	/**
	 * Intent extra key under which the child tabs return the selected tag text.
	 */
	public static final String EXTRA_TAG = "tag"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendblog_tag);
		
		final TabHost tabHost = getTabHost();
		final RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup);
		
		// Tab tags and indicators are empty strings because the RadioGroup draws the tab buttons.
		// The order of these calls fixes the indices 0 and 1 used in the switch below.
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, TagTabHot.class)));
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, TagTabCustom.class)));
		
		tabHost.setCurrentTab(0);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				TagTab.this.finish();
			}
			
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.tab_1:
					tabHost.setCurrentTab(0);
					findViewById(R.id.tab_1).setBackgroundResource(R.drawable.tab_bg_checked);
					findViewById(R.id.tab_2).setBackgroundDrawable(null);
					
					// Padding is reset to zero on both buttons because setting a background
					// drawable can apply that drawable's own padding to the view.
					findViewById(R.id.tab_1).setPadding(0, 0, 0, 0);
					findViewById(R.id.tab_2).setPadding(0, 0, 0, 0);
					break;
				case R.id.tab_2:
					tabHost.setCurrentTab(1);
					findViewById(R.id.tab_2).setBackgroundResource(R.drawable.tab_bg_checked);
					findViewById(R.id.tab_1).setBackgroundDrawable(null);
					
					findViewById(R.id.tab_1).setPadding(0, 0, 0, 0);
					findViewById(R.id.tab_2).setPadding(0, 0, 0, 0);
					break;
				}
			}
			
		});
	}
}
