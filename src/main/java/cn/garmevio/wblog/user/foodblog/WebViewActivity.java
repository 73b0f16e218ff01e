/*
 * Shows one blog page in a WebView under its title. It reads bid, aid and blogtitle from static
 * fields, which the caller must set before starting the activity; their values stay set for later
 * instances.
 */
package cn.garmevio.wblog.user.foodblog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.garmevio.wblog.R;

/**
 * 在 WebView 中显示一篇美食博客（layout food_blog）。
 * 打开前由列表设置 bid（博客id）、aid（作者id）和 blogtitle（标题），页面地址为
 * http://img-m.blogapi.example/mypoco/mtmpfile/MobileAPI/Blog/blog_info.php?bid=&amp;aid=
 * （与 ProductionInfoActivity 相同的 HTML 页面）。
 */
public class WebViewActivity extends Activity {

	public static String bid;
	public static String aid;
	public static String blogtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.food_blog);

		TextView titleText = (TextView) findViewById(R.id.show_blog_title);
		titleText.setText(blogtitle);

		WebView webView = (WebView) findViewById(R.id.photoblog_webview);
		// 链接在本页面中打开
		webView.setWebViewClient(new WebViewClient());
		// bid and aid are appended unencoded. By string concatenation, an unset field becomes the
		// text "null" in the URL.
		webView.loadUrl("http://img-m.blogapi.example/mypoco/mtmpfile/MobileAPI/Blog/blog_info.php?bid="
				+ bid + "&aid=" + aid);
	}
}
