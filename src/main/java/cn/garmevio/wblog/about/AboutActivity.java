package cn.garmevio.wblog.about;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.garmevio.wblog.R;

/**
 * 关于: layout about_layout, started from the logged-in drawer (left06). Shows the version of the
 * installed app in version_text; about_back closes the screen. The describing texts stand in the
 * layout (strings about_describe, about_center, about_bottom_one/two).
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);

		TextView version = (TextView) findViewById(R.id.version_text);
		version.setText("版本：" + getVersionName());

		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return getString(R.string.versionName);
		}
	}
}
