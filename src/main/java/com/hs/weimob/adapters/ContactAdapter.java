/*
 * Binds a list of LockCustomer records to rows of a contact list. Each row shows an avatar, a
 * display name, a VIP marker, a coloured flag, the last message and its time. getCount treats a
 * null list as zero rows, but getItem and getView index the list directly. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag, so findViewById runs only when a row is first
 * inflated.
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
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通讯录适配器
 */
public class ContactAdapter extends BaseAdapter {

	private Context context;
	private List<LockCustomer> list;
	private LayoutInflater inflater;

	public ContactAdapter(Context context, List<LockCustomer> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view draws nothing instead of calling into
		// the list.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_listitem_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.contact_listitem_icon);
			viewHolder.flag = (ImageView) convertView.findViewById(R.id.contact_listitem_msgflag);
			viewHolder.vip = (ImageView) convertView.findViewById(R.id.contact_listitem_vip);
			viewHolder.title = (TextView) convertView.findViewById(R.id.contact_listitem_title);
			viewHolder.message = (TextView) convertView.findViewById(R.id.contact_listitem_msg);
			viewHolder.time = (TextView) convertView.findViewById(R.id.contact_listitem_time);
			// Storing the holder as the tag lets a recycled row skip the six lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LockCustomer item = list.get(position);

		String imageUrl = item.getHeadimageurl();
		// The placeholder is set first because a recycled row would otherwise keep the previous
		// contact's avatar while the new image loads, or for good when the URL is empty.
		viewHolder.icon.setImageResource(R.drawable.icon_mengmei);
		if (!Util.isEmpty(imageUrl)) {
			ImageLoader.getInstance().displayImage(imageUrl, viewHolder.icon);
		}

		String name = item.getMarkname();
		// The name falls back to the nickname when markname is empty or the literal text "null".
		// For example, markname "null" with nickname "Amy" shows "Amy".
		if (Util.isEmpty(name) || name.equals("null")) {
			name = item.getNickname();
		}
		viewHolder.title.setText(name);

		// Any non-empty vip value shows the badge.
		if (!Util.isEmpty(item.getVip())) {
			viewHolder.vip.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vip.setVisibility(View.GONE);
		}

		// Flags 1 to 5 select red, orange, yellow, green and blue. Any other value, 0 included,
		// paints a plain white background, which also clears a recycled row's old flag.
		if (item.getFlag() == 1) {
			viewHolder.flag.setBackgroundResource(R.drawable.flag_red_small);
		} else if (item.getFlag() == 2) {
			viewHolder.flag.setBackgroundResource(R.drawable.flag_orange_small);
		} else if (item.getFlag() == 3) {
			viewHolder.flag.setBackgroundResource(R.drawable.flag_yellow_small);
		} else if (item.getFlag() == 4) {
			viewHolder.flag.setBackgroundResource(R.drawable.flag_green_small);
		} else if (item.getFlag() == 5) {
			viewHolder.flag.setBackgroundResource(R.drawable.flag_blue_small);
		} else {
			viewHolder.flag.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		viewHolder.message.setText(item.getLastmsg());

		// The stored time string goes through Util twice: first parsed to a timestamp, then
		// formatted back into display text.
		viewHolder.time.setText(Util.timestamp2str(Util.timestr2timestamp(item.getLastaddtime())));

		return convertView;
	}

	/**
	 * Caches one row's child views so recycled rows can be rebound without lookups.
	 */
	class ViewHolder {
		RoundedImageView icon;
		ImageView flag;
		ImageView vip;
		TextView title;
		TextView message;
		TextView time;
	}

}
