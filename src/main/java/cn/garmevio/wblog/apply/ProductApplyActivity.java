/*
 * Lists apps fetched from ProductApplyService and opens a tapped app's download page. onCreate
 * wires the back button and the list, then starts a thread that fetches the list and posts it, or
 * an error code, to handler. handler runs on the main thread, swaps the apps reference and tells
 * AppAdapter to redraw. Rows fetch their icons through AsyncLoadImageService and tag each icon
 * view with its URL, so a load that ends after the row was recycled does not draw the wrong icon.
 */
package cn.garmevio.wblog.apply;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐: the maker's other apps, started from the logged-in drawer (left07). Layout
 * product_apply_layout (apply_back, apply_listview); rows apply_list_item (apply_image icon,
 * apply_name, apply_info). The list comes from ProductApplyService; a row opens its download page.
 */
public class ProductApplyActivity extends Activity {
	/**
	 * Values of Message.what passed from the fetch thread to handler.
	 */
	private static final int MESSAGE_SUCCESS = 0;
	private static final int MESSAGE_ERROR = 1;

	/**
	 * Starts empty, so the list shows no rows until a fetch succeeds; handler replaces the
	 * reference rather than filling it.
	 */
	private List<ProductApplyService.AppItem> apps = new ArrayList<ProductApplyService.AppItem>();
	private AppAdapter adapter;
	private AsyncLoadImageService imageService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_apply_layout);

		findViewById(R.id.apply_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageService = new AsyncLoadImageService(this, 0);
		ListView listView = (ListView) findViewById(R.id.apply_listview);
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same apps list the adapter counts, so the tapped row and
				// its item match; an app with no url does nothing.
				String url = apps.get(position).url;
				if (url == null || url.length() == 0) {
					return;
				}
				try {
					// When no app handles the link, startActivity throws
					// ActivityNotFoundException, which turns into a short toast here.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ProductApplyActivity.this, "没有可以打开链接的程序", Toast.LENGTH_SHORT).show();
				}
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = handler.obtainMessage();
				try {
					message.obj = new ProductApplyService().getApps();
					message.what = MESSAGE_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = MESSAGE_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		imageService.release();
		super.onDestroy();
	}

	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the adapter.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				apps = (List<ProductApplyService.AppItem>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case MESSAGE_ERROR:
				Toast.makeText(ProductApplyActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.apply_list_item, parent, false);
			}
			ProductApplyService.AppItem item = apps.get(position);
			((TextView) convertView.findViewById(R.id.apply_name)).setText(item.name);
			((TextView) convertView.findViewById(R.id.apply_info)).setText(item.info);
			final ImageView icon = (ImageView) convertView.findViewById(R.id.apply_image);
			// Tagging with the URL and clearing the old bitmap keeps a recycled row from showing
			// the previous app's icon; the callback checks the tag before drawing.
			icon.setTag(item.icon);
			icon.setImageBitmap(null);
			if (item.icon != null && item.icon.length() > 0) {
				Bitmap bitmap = imageService.loadBitmap(item.icon, new AsyncLoadImageService.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The row may show another app by now.
						if (bitmap != null && imageUrl.equals(icon.getTag())) {
							icon.setImageBitmap(bitmap);
						}
					}
				});
				// A bitmap returned at once is drawn now; otherwise the callback may draw it
				// later.
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}
	}
}
