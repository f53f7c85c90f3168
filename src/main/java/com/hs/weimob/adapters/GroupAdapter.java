/*
 * Drives an expandable contact list. Each GroupTag is a group header, and the GroupItem list at
 * the same index in childs holds that header's contacts. A child row shows avatar, display name,
 * VIP marker, and a message line and time whose source depends on the item's type. A group row
 * shows the title, an icon chosen from the tag's isExpanding flag, and a count taken from
 * getChildrenCount, capped at "99+". Every row is inflated fresh on each call, and the two icon
 * drawables are loaded once in the constructor and shared.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.GroupItem;
import com.hs.weimob.entities.GroupTag;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 列表适配器
 */
public class GroupAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<GroupTag> groups;
	private List<List<GroupItem>> childs;

	/**
	 * These are shared drawable instances, so bounds set in one group row apply to all rows.
	 */
	private Drawable ICON_NORMAL;
	private Drawable ICON_OPENING;

	public GroupAdapter(Context context, List<GroupTag> groups, List<List<GroupItem>> childs) {
		this.context = context;
		this.groups = groups;
		this.childs = childs;

		ICON_NORMAL = context.getResources().getDrawable(R.drawable.expandable_icon_1);
		ICON_OPENING = context.getResources().getDrawable(R.drawable.expandable_icon_2);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no range check; both positions must be within getGroupCount and
		// getChildrenCount.
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the index within the group, so ids repeat across groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.expandablelistview_childlayout, null);
		RoundedImageView icon = (RoundedImageView) view.findViewById(R.id.expandable_childicon);
		TextView title = (TextView) view.findViewById(R.id.expandable_childtitle);
		TextView last = (TextView) view.findViewById(R.id.expandable_childlast);
		TextView time = (TextView) view.findViewById(R.id.expandable_childtime);
		ImageView vip = (ImageView) view.findViewById(R.id.expandable_childvip);

		// This is indexed directly, relying on childPosition being below getChildrenCount for this
		// group.
		GroupItem groupItem = childs.get(groupPosition).get(childPosition);

		String imageUrl = groupItem.getHeadUrl();
		// The placeholder shows until the image loader replaces it, and stays when the URL is
		// empty.
		icon.setImageResource(R.drawable.icon_mengmei);
		if (!Util.isEmpty(imageUrl)) {
			ImageLoader.getInstance().displayImage(imageUrl, icon);
		}

		String nameText = groupItem.getNickname();
		// The markname wins when it is non-empty and not the literal text "null"; otherwise the
		// nickname set above remains.
		if (!Util.isEmpty(groupItem.getMarkname()) && !groupItem.getMarkname().equals("null")) {
			nameText = groupItem.getMarkname();
		}
		title.setText(nameText);

		if (!Util.isEmpty(groupItem.getVip())) {
			vip.setVisibility(View.VISIBLE);
		} else {
			vip.setVisibility(View.GONE);
		}

		// Type 1 shows the last message with lastAddTime. Type 2 appends the zhuanjiemsg string
		// and uses addTime. Type 3 shows the source with addTime. Any other type leaves both texts
		// at the layout's defaults.
		if (groupItem.getType() == 1) {
			last.setText(groupItem.getLastmsg());
			// The time string is parsed to a timestamp and then formatted back into display text.
			time.setText(Util.timestamp2str(Util.timestr2timestamp(groupItem.getLastAddTime())));
		}

		if (groupItem.getType() == 2) {
			last.setText(groupItem.getLastmsg() + " " + context.getResources().getString(R.string.zhuanjiemsg));
			time.setText(Util.timestamp2str(Util.timestr2timestamp(groupItem.getAddTime())));
		}

		if (groupItem.getType() == 3) {
			last.setText(groupItem.getSource());
			time.setText(Util.timestamp2str(Util.timestr2timestamp(groupItem.getAddTime())));
		}

		return view;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A childs list shorter than groups yields 0 instead of an index error.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.expandablelistview_grouplayout, null);
		TextView title = (TextView) view.findViewById(R.id.expandable_grouptitle);
		TextView num = (TextView) view.findViewById(R.id.expandable_groupnum);

		// Unlike CyyAdapter, the group position is not range-checked here.
		title.setText(groups.get(groupPosition).getTitle());
		// The icon follows the tag's isExpanding flag and ignores the isExpanded argument.
		if (groups.get(groupPosition).isExpanding()) {
			// Bounds must be set before setCompoundDrawables, or the icon is not drawn.
			ICON_OPENING.setBounds(0, 0, ICON_OPENING.getMinimumWidth(), ICON_OPENING.getMinimumHeight());
			title.setCompoundDrawables(ICON_OPENING, null, null, null);
		} else {
			ICON_NORMAL.setBounds(0, 0, ICON_NORMAL.getMinimumWidth(), ICON_NORMAL.getMinimumHeight());
			title.setCompoundDrawables(ICON_NORMAL, null, null, null);
		}

		// The count is clamped for display: 150 shows "99+", 0 shows "0", and 42 shows "42".
		// Negative counts cannot occur because the count comes from a list size.
		int numCount = getChildrenCount(groupPosition);
		if (numCount > 99) {
			num.setText("99+");
		} else if (numCount < 1) {
			num.setText("0");
		} else {
			num.setText(String.valueOf(numCount));
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false means the list must not rely on ids staying the same across data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
