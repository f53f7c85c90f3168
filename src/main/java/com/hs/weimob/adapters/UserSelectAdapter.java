/*
 * Binds users to rows showing the name and a check image chosen from the selected flag. It keeps
 * the caller's list, so ticks changed in that list appear after notifyDataSetChanged, which is how
 * the account picker uses it.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.User;

import java.util.List;

/**
 * 账号（或客服）单选列表：名称和勾选状态（User.isSelected）
 */
public class UserSelectAdapter extends BaseAdapter {
	private Context context;
	private List<User> list;

	public UserSelectAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The size is read directly, so the list passed in must not be null.
		return list.size();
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
			// Inflated against the parent without attaching, using an inflater taken from the
			// stored context.
			convertView = LayoutInflater.from(context).inflate(R.layout.user_select_listitem_layout, parent, false);
		}
		User user = list.get(position);
		((TextView) convertView.findViewById(R.id.user_select_listitem_name)).setText(user.getName());
		((ImageView) convertView.findViewById(R.id.user_select_listitem_check))
				.setImageResource(user.isSelected() ? R.drawable.icon_check : R.drawable.icon_checkun);
		return convertView;
	}
}
