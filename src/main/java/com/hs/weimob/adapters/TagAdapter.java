/*
 * Binds customer tags to rows showing the tag name with a select or unselect drawable at the
 * right. The drawable comes from each tag's selected flag on every bind, so callers flip the flag
 * and refresh the adapter.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.Tag;

import java.util.List;

/**
 * 客户标签: one tag per row, ticked when selected.
 */
public class TagAdapter extends BaseAdapter {

	private List<Tag> list;
	private LayoutInflater inflater;

	public TagAdapter(Context context, List<Tag> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = inflater.inflate(R.layout.tagitem_layout, null);
		}
		Tag item = list.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.tagitem_text);
		text.setText(item.getTagname());
		// Both states set a drawable in the right-hand slot, so a recycled row always reflects the
		// current tag.
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				item.isSelected() ? R.drawable.icon_tag_select : R.drawable.icon_tag_unselect, 0);
		return convertView;
	}
}
