/*
 * Binds folders to rows that show each folder's detail text. A null list gives zero rows, and
 * getItem returns the folder object for click handlers.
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
 * 常用语分组列表: one folder name per row.
 */
public class CyyGroupAdapter extends BaseAdapter {

	private List<CyyGroup> list;
	private LayoutInflater inflater;

	public CyyGroupAdapter(Context context, List<CyyGroup> list) {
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
			// Inflated against the parent without attaching; the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.cyygroup_itemlayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.cyygroup_itemlayout_text)).setText(list.get(position).getDetail());
		return convertView;
	}
}
