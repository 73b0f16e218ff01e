package cn.garmevio.wblog.plaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.wblog.R;

/**
 * 广场侧边栏的分类列表
 * Groups and children of the plaza drawer (热图/新图 with their categories, 主题, 推荐). A group row
 * is R.layout.rightlist_group (textView1 the title, imageView1 the rightlist_arrow_down arrow,
 * shown only for a group that has children); a child row is R.layout.rightlist_child (textView1).
 */
public class RightListAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater layoutInflater;
	private String[] groups;
	private String[][] childs;

	public RightListAdapter(Context context, String[] groups, String[][] childs)
	{
		this.layoutInflater = LayoutInflater.from(context);
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount()
	{
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		if (groupPosition >= childs.length || childs[groupPosition] == null)
		{
			return 0;
		}
		return childs[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return childs[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.rightlist_group, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.textView1);
		title.setText(groups[groupPosition]);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.imageView1);
		if (arrow != null)
		{
			// 主题 and 推荐 open their own screens, so only groups with children show the arrow.
			arrow.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.rightlist_child, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.textView1);
		title.setText(childs[groupPosition][childPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Must be true, or the list never reports the child click that loads a category.
		return true;
	}
}
