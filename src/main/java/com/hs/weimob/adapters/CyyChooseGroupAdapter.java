/*
 * Binds folders to rows with the folder name and a tick icon. The tick's visibility depends only
 * on the folder's sort value, so the caller marks the chosen folder by setting its sort to 200.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.CyyGroup;

import java.util.List;

/**
 * 选择分组: one folder per row; the chosen one (sort 200) carries the tick.
 */
public class CyyChooseGroupAdapter extends BaseAdapter {

	private List<CyyGroup> list;
	private LayoutInflater inflater;

	public CyyChooseGroupAdapter(Context context, List<CyyGroup> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the layout params from the row
			// XML.
			convertView = inflater.inflate(R.layout.cyychoosegroup_itemlayout, parent, false);
		}
		CyyGroup group = list.get(position);
		((TextView) convertView.findViewById(R.id.cyychoosegroup_itemlayout_text)).setText(group.getDetail());
		// Sort 200 shows the tick and any other value hides it. INVISIBLE instead of GONE keeps
		// the icon's space, so row text lines up either way.
		convertView.findViewById(R.id.cyychoosegroup_itemlayout_icon).setVisibility(
				group.getSort() == 200 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
