/*
 * Binds quick-phrase items to rows showing their detail text. A null list gives zero rows, and
 * recycled row views are reused with their text overwritten on each bind.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.CyyItem;

import java.util.List;

/**
 * 聊天页快捷语列表: one quick phrase per row.
 */
public class ChatCyyAdapter extends BaseAdapter {

	private List<CyyItem> list;
	private LayoutInflater inflater;

	public ChatCyyAdapter(Context context, List<CyyItem> list) {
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
			// Inflated only when no recycled row is offered.
			convertView = inflater.inflate(R.layout.chatting_cyyitem_layout, null);
		}
		((TextView) convertView.findViewById(R.id.chatting_cyy_listview_text)).setText(list.get(position).getDetail());
		return convertView;
	}
}
