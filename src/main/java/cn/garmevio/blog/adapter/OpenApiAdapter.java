/*
 * Adapts OpenApi items to rows through QBaseAdapter. getViewHolder collects the icon, name and
 * bind views of a row into a Holder, and onInitItem casts that holder back and reads the item's
 * type.
 */
package cn.garmevio.blog.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.blog.bean.OpenApi;
import cn.garmevio.blog.util.QBaseAdapter;
import cn.garmevio.wblog.R;

import java.util.List;

/**
 * 第三方绑定列表适配器
 *
 */
public class OpenApiAdapter extends QBaseAdapter<OpenApi>{
	
	public OpenApiAdapter(Context ctx,List<OpenApi> list,int resId){
		 super(ctx,list,resId);
	}

	/** 设置数据视图方法 */
	@Override
	protected void onInitItem(OpenApi item, Object holder) {
		Holder holderView = (Holder)holder;
		int type = item.getType();
		switch(type){
			default:
				return;
		}
	}

	/** 获取数据视图方法 */
	@Override
	protected Object getViewHolder(View v) {
		// The three views are looked up by id within the given row view.
		Holder holder = new Holder();
		holder.ivImg = (ImageView) v.findViewById(R.id.openapi_icon);
		holder.tvName = (TextView) v.findViewById(R.id.openapi_name);
		holder.tvBind = (TextView) v.findViewById(R.id.openapi_bind);
		return holder;
	}
	
	private class Holder{
		ImageView ivImg;
		TextView tvName;
		TextView tvBind;
	}
}
