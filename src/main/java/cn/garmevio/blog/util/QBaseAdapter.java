/*
 * Inflates each row from resId once and stores the subclass's holder in the row's tag. For each
 * position, the item and that holder go to onInitItem. Reused rows skip both inflation and
 * getViewHolder.
 */
package cn.garmevio.blog.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：每行由 resId 生成，视图持有者放在 tag 中，子类在 onInitItem 中填数据。
 */
public abstract class QBaseAdapter<T> extends BaseAdapter {

	protected Context ctx;
	protected List<T> list;
	private int resId;
	private LayoutInflater inflater;

	public QBaseAdapter(Context ctx, List<T> list, int resId) {
		this.ctx = ctx;
		this.list = list;
		this.resId = resId;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached on it.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			convertView = inflater.inflate(resId, parent, false);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A reused row keeps the holder made at inflation, so onInitItem must set every field,
			// or the row shows an earlier item's data.
			holder = convertView.getTag();
		}
		onInitItem(getItem(position), holder);
		return convertView;
	}

	/** 设置数据视图方法 */
	protected abstract void onInitItem(T item, Object holder);

	/** 获取数据视图方法 */
	protected abstract Object getViewHolder(View v);
}
