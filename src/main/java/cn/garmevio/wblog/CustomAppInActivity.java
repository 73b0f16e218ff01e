/*
 * Entry activity that starts SplashActivity on its first resume after creation and finishes itself
 * on the next resume. The static flags are shared process-wide: ispocoCC marks that this entry was
 * used, and isfinsCC resets on each onCreate.
 */
package cn.garmevio.wblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CustomAppInActivity extends Activity {
	public static boolean ispocoCC = false;
	public static boolean isfinsCC = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ispocoCC = true;
		isfinsCC = false;
	}
	@Override
	protected void onResume() {
		if (!isfinsCC) {
			
			isfinsCC = true;
			startActivity(new Intent(this, SplashActivity.class));
		}else {
			finish();
		}
		super.onResume();
	}
	
}
