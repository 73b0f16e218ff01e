/*
 * Shows one production's page in a full-screen web view. It reads the user id, title and
 * production id from the launching intent's extras, appends the production id as bid and the user
 * id as aid to a fixed query URL, and loads that URL. The title goes into a header text, a back
 * button finishes the activity, and the progress bar is hidden once the page reports full
 * progress.
 */
package cn.garmevio.wblog.user.totalblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.wblog.R;

public class ProductionInfoActivity extends Activity {

	private ProgressBar progressBar;
	private WebView webView;
	private Button backButton;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Android requires window features to be requested before setContentView, which comes
		// next; calling them in the other order throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bloginfo);
		
		Intent intent = getIntent();
		String userId = intent.getStringExtra("USER_ID");
		String title = intent.getStringExtra("TITLE_TEXT");
		String productionId = intent.getStringExtra("PRODUCTION_ID");
		
		String path = "http://img-m.blogapi.example/mypoco/mtmpfile/MobileAPI/Blog/blog_info.php?";
		StringBuilder sBuilder = new StringBuilder(path);
		// A missing extra becomes the literal text null in the query, because string concatenation
		// turns a null reference into "null", giving for example bid=null.
		sBuilder.append("bid=" + productionId).append("&aid=" + userId);
		
		String url = sBuilder.toString();
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		backButton = (Button)findViewById(R.id.back_button);
		titleText = (TextView)findViewById(R.id.title_text);
		
		titleText.setText(title);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		webView = (WebView)findViewById(R.id.webView);
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				super.onProgressChanged(view, newProgress);
				
				// Only a report of exactly 100 hides the bar, and nothing here shows it again for
				// later page loads in the same view.
				if(newProgress == 100)
				{
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				}
			}
		});
		
		if(url != null && !"".equals(url))
		{
			webView.loadUrl(url);
		}
	}

}
