/*
 * Binds ChangeItem entries to rows showing the nickname with a check drawable at the right. The
 * selected flag is read on every bind, so callers change it and then call notifyDataSetChanged.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.ChangeItem;

import java.util.List;

/**
 * 转接对话: one agent per row, ticked when selected.
 */
public class ChangeAdapter extends BaseAdapter {

	private List<ChangeItem> list;
	private LayoutInflater inflater;

	public ChangeAdapter(Context context, List<ChangeItem> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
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
			// Recycled rows are reused as they are. Text and drawable are both reset below on
			// every bind, so no stale tick carries over.
			convertView = inflater.inflate(R.layout.changeitem_layout, null);
		}
		ChangeItem item = list.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.tagitem_text);
		text.setText(item.getNickname());
		// Compound slots are left, top, right and bottom; the tick goes in the right slot.
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				item.isSelected() ? R.drawable.icon_check : R.drawable.icon_checkun, 0);
		return convertView;
	}
}
