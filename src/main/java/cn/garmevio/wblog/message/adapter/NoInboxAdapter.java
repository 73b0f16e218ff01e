/*
 * Supplies a ListView with exactly one placeholder row for an empty message list. The constructor
 * reads the screen height from the hosting activity. getView picks the row's text from styleNum
 * and stretches add_layout to nearly full screen height.
 */
package cn.garmevio.wblog.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.MessageActivity;

public class NoInboxAdapter extends BaseAdapter {
	
	private Context context;
	private int height;
	/**
	 * Values 1 to 5 choose the text set in getView; any other value keeps the layout's own text.
	 */
	private int styleNum;     // 哪种类型的空白界面
	private LayoutInflater layoutInflater;
	
	private ViewGroup.LayoutParams layoutParams;

	
	public NoInboxAdapter(Context context , int styleNum){
		this.context = context;
		this.styleNum = styleNum;
		
		// The context must be a MessageActivity, or this cast throws ClassCastException.
		this.height = ((MessageActivity)this.context).getWindowManager().getDefaultDisplay().getHeight();
		this.layoutInflater = ((Activity) this.context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = this.layoutInflater.inflate(R.layout.no_message_item, null);
		
		TextView textView = (TextView)view.findViewById(R.id.no_message_text);
		if(this.styleNum == 1){
			textView.setText("暂无回复");
		}else if(this.styleNum == 2){
			textView.setText("暂无被赞消息");
		}else if(this.styleNum == 3){
			textView.setText("暂无私信");
		}else if(this.styleNum == 4){
			textView.setText("暂无@我的记录");
		}else if(this.styleNum == 5){
			textView.setText("暂无关注");
		}
		
		LinearLayout addLayout = (LinearLayout)view.findViewById(R.id.add_layout);
		this.layoutParams = addLayout.getLayoutParams();
		// The row fills the display height less 100dp, e.g. a 1920 px screen at density 3 gives
		// 1920 - 300 = 1620 px.
		this.layoutParams.height = this.height  - dip2px(context, 100);
		addLayout.setLayoutParams(this.layoutParams);
		
		return view;
	}
	
	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 33dp at density 1.5 is 49.5
		// + 0.5 = 50, where plain truncation would give 49.
		return (int) (dipValue * scale + 0.5f);
	}

}
