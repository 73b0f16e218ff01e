/*
 * Lists hot tags fetched from TopicService. onCreate installs an empty adapter with a loading
 * footer. onInit fetches the data on a background thread and posts it to handler, which runs on
 * the main thread and calls onInitFinish. onInitFinish hides the footer, swaps in an adapter over
 * the fetched rows, and makes a tap return that row's tag to the parent TagTab and finish it. Each
 * row is a String array holding the description at index 0 and the tag at index 1.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.blog.service.TopicService;
import cn.garmevio.wblog.R;

import java.util.ArrayList;

public class TagTabHot extends ListActivity {

	private static final int MSG_INIT_FINISH = 1;
	private LinearLayout loading;
	private ArrayList<String[]> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		
		loading = (LinearLayout)getLayoutInflater().inflate(R.layout.blog_loading, null);
		// The 60-pixel top padding pushes the loading view down while the list is empty;
		// onInitFinish resets it to zero.
		loading.setPadding(0, 60, 0, 0);
		listView.addFooterView(loading);
		
		data = new ArrayList<String[]>();
		
		listView.setAdapter(new DataAdapter(this, data));
		
		onInit();
	}

	private void onInit() {
		// The fetch runs on a plain thread, and the result is passed back through handler because
		// views may only be changed on the main thread.
		new Thread() {
			public void run() {
				try {
					ArrayList<String[]> data = TopicService.getTopicDatas();
					// On a null or empty result, or on an exception, no message is sent, so the
					// loading footer stays visible and no rows appear.
					if (null != data && !data.isEmpty()) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_INIT_FINISH;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void onInitFinish(final ArrayList<String[]> data) {
		loading.setPadding(0, 0, 0, 0);
		loading.setVisibility(View.GONE);
		setListAdapter(new DataAdapter(this, data));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 1 holds the tag text, the same field the row shows between '#' characters.
				getParent().setResult(Activity.RESULT_CANCELED, new Intent().putExtra(TagTab.EXTRA_TAG, data.get(position)[1]));
				getParent().finish();
			}});
	}

	/**
	 * The handler is created on the main thread when the activity is constructed, so its messages
	 * run there; it acts only on MSG_INIT_FINISH.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_FINISH:
				// msg.obj is the list sent from onInit, cast back through a raw ArrayList.
				onInitFinish((ArrayList) msg.obj);
				break;
			}
		}
	};
	
	class DataAdapter extends BaseAdapter{
		private ArrayList<String[]> data;
		private LayoutInflater inflater;
		public DataAdapter(Context context, ArrayList<String[]> data){
			this.data = data;
			inflater = ((Activity)context).getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.sendblog_tag_hot, null);
				holder = new Holder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tag_hot_title);
				holder.tvDesc = (TextView)convertView.findViewById(R.id.tag_hot_desc);
				
				convertView.setTag(holder);
			}else
				holder = (Holder)convertView.getTag();
			
			// Each row array needs at least two elements: index 1 becomes the '#'-wrapped title
			// and index 0 the description.
			String[] d = data.get(position);
			holder.tvTitle.setText("#"+d[1]+"#");
			holder.tvDesc.setText(d[0]);
			
			return convertView;
		}
		
		class Holder{
			TextView tvTitle;
			TextView tvDesc;
		}
	}
	
}
