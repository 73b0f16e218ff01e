/*
 * Lets the user pick or add a custom tag. Tags are kept as a JSON array string in the private
 * SharedPreferences file blog_tag under the key custom. onInit loads at most CUSTOM_MAX entries
 * into customStrs and lists them. Tapping a listed tag, or adding a new one through onClickAdd,
 * passes it to onResult, which hands it to the parent TagTab and finishes that activity. New tags
 * are stored first, so the array is ordered newest first.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TagTabCustom extends Activity {

	private static final String SP_NAME = "blog_tag";
	private static final String SP_KEY_CUSTOM = "custom";
	/**
	 * Upper bound on stored and listed tags. onClickAdd keeps the new tag plus at most
	 * CUSTOM_MAX-1 older ones, so the saved array never grows past 12.
	 */
	private static final int CUSTOM_MAX = 12;
	
	private SharedPreferences sp;
	private ListView listView;
	private EditText addText;
	/**
	 * Stays null until stored tags are found; onClickAdd treats null as an empty history.
	 */
	private String[] customStrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendblog_tag_custom);
		
		sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		listView = (ListView)findViewById(R.id.listView);
		addText = (EditText)findViewById(R.id.tag_add_text);

		findViewById(R.id.tag_add).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickAdd();
			}});
		onInit();
	}
	

	private void onInit() {
		String spStr = sp.getString(SP_KEY_CUSTOM, null);
		// When nothing has been saved yet, the list gets no adapter and customStrs stays null.
		if (null != spStr) {
			JSONArray jsonCustom;
			try {
				jsonCustom = new JSONArray(spStr);
			} catch (JSONException e) {
				e.printStackTrace();
				// A stored value that does not parse is treated as an empty array, which gives an
				// empty list instead of a crash.
				jsonCustom = new JSONArray();
			}
			int length = jsonCustom.length();
			// Example: with 15 stored tags, only the first 12 (the newest) are loaded.
			if(length > CUSTOM_MAX)
				length = CUSTOM_MAX;
			
			customStrs = new String[length];
			for(int i=0; i<length; i++){
				try {
					// If an element cannot be read as a string, its slot stays null.
					customStrs[i] = jsonCustom.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String[] temp = new String[length];
			for(int i=0; i<length; i++){
				String s = customStrs[i];
				if(s.length() > 5)
					temp[i] = s.substring(0, 5) + "...";
				else
					temp[i] = customStrs[i];
			}
			
			listView.setAdapter(new DataAdapter(this, customStrs));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes customStrs directly, the same array the adapter displays.
					onResult(customStrs[position]);
				}});
		}
	}

	private void onClickAdd() {
		String input = addText.getText().toString();
		// Empty input and input containing '#' are rejected with a dialog; both tag lists display
		// tags wrapped in '#'.
		if("".equals(input))
			new AlertDialog.Builder(this).setMessage("输入不能为空！").setNeutralButton("我知道了", null).show();
		else if(input.contains("#"))
			new AlertDialog.Builder(this).setMessage("输入文本不能包含'#'！").setNeutralButton("我知道了", null).show();
		else{
			JSONArray json = new JSONArray();
			json.put(input);
			// Example: with 12 stored tags and new input x, the saved array is x followed by the
			// first 11 old tags, so the oldest is dropped. Duplicates are not checked, so adding
			// an existing tag stores it twice.
			if(null != customStrs){
				int length = customStrs.length;
				if(length > CUSTOM_MAX-1)
					length = CUSTOM_MAX-1;

				for(int i=0; i<length; i++){
					json.put(customStrs[i]);
				}
			}
			
			// commit writes synchronously, so the new list is saved before onResult finishes the
			// screen.
			sp.edit().putString(SP_KEY_CUSTOM, json.toString()).commit();
			
			onResult(input);
		}
	}

	private void onResult(String tag) {
		// The result goes to getParent() because this activity runs inside TagTab's TabHost. The
		// result code is RESULT_CANCELED, and the tag is carried in EXTRA_TAG.
		getParent().setResult(Activity.RESULT_CANCELED, new Intent().putExtra(TagTab.EXTRA_TAG, tag));
		getParent().finish();
	}
	
	/**
	 * Shows each tag wrapped in '#' and reuses row views through a Holder stored in the view's
	 * tag.
	 */
	class DataAdapter extends BaseAdapter{
		private String[] data;
		private LayoutInflater inflater;
		
		public DataAdapter(Context ctx, String[] data){
			this.data = data;
			inflater = ((Activity)ctx).getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.sendblog_tag_custom_item, null);
				holder = new Holder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tag_custom_title);
				
				convertView.setTag(holder);
			}else
				holder = (Holder)convertView.getTag();
			
			holder.tvTitle.setText("#"+data[position]+"#");
			
			return convertView;
		}
		
		class Holder{
			TextView tvTitle;
		}
	}
	
}
