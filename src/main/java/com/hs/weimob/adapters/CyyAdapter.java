/*
 * Feeds an expandable list of phrase groups (CyyGroup), with childs parallel to groups: the child
 * list at index i holds the CyyItem entries of group i. A group row shows the group's detail text,
 * an open or closed icon, and its child count. A child row shows the item's detail text. Both row
 * methods inflate a new view on each call and check positions against list sizes, so a group
 * without a matching child list shows a count of 0. The two icon drawables are loaded once in the
 * constructor and shared by every group row.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;

import java.util.List;

/**
 * 常用语边列表适配器
 */
public class CyyAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<CyyGroup> groups;
	private List<List<CyyItem>> childs;

	/**
	 * These single drawable instances are shared by all group rows, so each setBounds call applies
	 * to the same object.
	 */
	private Drawable ICON_NORMAL;
	private Drawable ICON_OPENING;

	public CyyAdapter(Context context, List<CyyGroup> groups,
			List<List<CyyItem>> childs) {
		this.context = context;
		this.groups = groups;
		this.childs = childs;

		ICON_NORMAL = context.getResources().getDrawable(
				R.drawable.expandable_icon_1);
		ICON_OPENING = context.getResources().getDrawable(
				R.drawable.expandable_icon_2);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This indexes without the range checks used in getChildView.
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the index within its group, so ids repeat across groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		view = LayoutInflater.from(context).inflate(
				R.layout.cyy_expandablelistview_childlayout, null);
		TextView text = (TextView) view
				.findViewById(R.id.cyyexpandable_childtitle);

		// When the group has no child list, or the index is past its end, the row keeps the
		// layout's default text.
		if (childs != null && childs.size() > groupPosition) {
			List<CyyItem> lists = childs.get(groupPosition);
			if (lists != null && lists.size() > childPosition) {
				CyyItem cyyItem = lists.get(childPosition);
				text.setText(cyyItem.getDetail());
			}
		}
		return view;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A childs list shorter than groups gives zero children. For example, with 3 groups and 2
		// child lists, group 2 has 0 children.
		if (childs.size() > groupPosition) {
			return childs.get(groupPosition).size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		view = LayoutInflater.from(context).inflate(
				R.layout.cyy_expandablelistview_grouplayout, null);
		TextView title = (TextView) view
				.findViewById(R.id.cyyexpandable_grouptitle);
		TextView num = (TextView) view.findViewById(R.id.cyyexpandable_groupnum);

		if (groups != null && groups.size() > groupPosition) {
			title.setText(groups.get(groupPosition).getDetail());

			// The icon follows the group's own isExpanding flag, not the isExpanded argument, so
			// whoever expands groups must keep that flag in step.
			if (groups.get(groupPosition).isExpanding()) {
				// setCompoundDrawables draws nothing unless the drawable's bounds are set, so the
				// bounds are set to the drawable's minimum size.
				ICON_OPENING.setBounds(0, 0,
						ICON_OPENING.getMinimumWidth(),
						ICON_OPENING.getMinimumHeight());
				title.setCompoundDrawables(ICON_OPENING, null, null, null);
			} else {
				ICON_NORMAL.setBounds(0, 0, ICON_NORMAL.getMinimumWidth(),
						ICON_NORMAL.getMinimumHeight());
				title.setCompoundDrawables(ICON_NORMAL, null, null, null);
			}

			// The count is shown in full with no cap, unlike GroupAdapter's "99+".
			if (childs.size() > groupPosition) {
				num.setText(String.valueOf(childs.get(groupPosition).size()));
			} else {
				num.setText("0");
			}
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list that ids may change between data updates.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
