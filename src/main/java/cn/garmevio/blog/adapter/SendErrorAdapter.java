/*
 * Lists posts whose sending failed and lets the user discard or resend each one. Each row shows
 * the text, a reduced picture when there is a file, and one failure line for every target flag
 * that is set. Delete and resend both remove the entry from the shared list and from the send
 * database. Resend then passes the item to SendProcessA. When the list becomes empty, layoutTip is
 * hidden.
 */
package cn.garmevio.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.bean.Send;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.SendProcessA;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理发布失败的微博的列表适配器
 */
public class SendErrorAdapter extends BaseAdapter{
	
	/** 待显示的数据 */ 
    private List<Send> data = new ArrayList<Send>();
    
    /** 上下文 */
    private Context ctx;

    /** 视图解析器 */
    private LayoutInflater inflater;
    
	/** 发送记录数据库 */
    private Db.SendDb db;
    
    /**
     * Hidden once the last failed entry has been removed.
     */
    private View layoutTip;
	
	/**
	 * ctx must be an Activity, because the inflater is taken from it. The data list is used
	 * directly, so removals here also change the caller's list.
	 */
	public SendErrorAdapter(Context ctx,List<Send> data,View layoutTip){
		this.ctx = ctx;
		this.data = data;
		this.db = new Db.SendDb(ctx);
		this.layoutTip = layoutTip;
		this.inflater = ((Activity)ctx).getLayoutInflater();
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		Holder h;
		if (v == null) {
			h = new Holder();
            v = this.inflater.inflate(R.layout.senderror_item, null);
            h.btnDelete = (ImageButton) v.findViewById(R.id.senderror_item_delete);
            h.ivPic = (ImageView) v.findViewById(R.id.senderror_item_pic);
            h.tvText = (TextView) v.findViewById(R.id.senderror_item_text);
            h.tvType = (TextView) v.findViewById(R.id.senderror_item_type);
            h.btnSend = (Button) v.findViewById(R.id.senderror_item_send);
            v.setTag(h);
        } else {
        	h = (Holder) v.getTag();
        }
		final Send item = data.get(position);
		h.tvText.setText(item.getText());
		// A null file path means there is no picture, and the picture view is hidden.
		if(item.getFile()!=null){
			h.ivPic.setVisibility(View.VISIBLE);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 4 decodes a quarter of the width and height, so a 2000x1600 photo
			// becomes 500x400 and takes a sixteenth of the memory.
			opts.inSampleSize = 4;
			h.ivPic.setImageBitmap(BitmapFactory.decodeFile(item.getFile(), opts));
		}else{
			h.ivPic.setVisibility(View.GONE);
		}
		// Each failed target adds its own line, so an item that failed on two targets shows two
		// lines.
		StringBuffer sb = new StringBuffer();
		if(item.isTypePoco()){
			sb.append("POCO分享失败\n");
		}
		if(item.isTypeSina()){
			sb.append("新浪分享失败\n");
		}
		if(item.isTypeQQ()){
			sb.append("腾讯分享失败\n");
		}
		if(item.isTypeQzone()){
			sb.append("QQ空间分享失败\n");
		}
		if(item.isTypeRenren()){
			sb.append("人人分享失败\n");
		}
		h.tvType.setText(sb.toString());
		// The listeners are set again on every bind, so a recycled row always acts on the item it
		// currently shows.
		h.btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				data.remove(position);
				notifyDataSetChanged();
				// The database is opened only for the delete and closed right after it.
				db.open(true);
				db.delete(item.getId());
				db.close();
				if(data.size()==0){
					layoutTip.setVisibility(View.GONE);
				}
			}
		});
		h.btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				data.remove(position);
				notifyDataSetChanged();
				db.open(true);
				db.delete(item.getId());
				db.close();
				// The row is removed before SendProcessA starts; the whole Send goes along as the
				// "data" extra, so the resend works from the item rather than the database.
				ctx.startActivity(new Intent(ctx, SendProcessA.class).putExtra("data", item));
				if(data.size()==0){
					layoutTip.setVisibility(View.GONE);
				}
			}
		});
		return v;
	}
	
	class Holder {
		ImageButton btnDelete;
		ImageView ivPic;
		TextView tvText;
		TextView tvType;
		Button btnSend;
	}
}
