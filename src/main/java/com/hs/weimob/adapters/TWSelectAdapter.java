/*
 * Binds articles to rows through a ViewHolder kept in the row's tag, so the four child views are
 * looked up once per inflated row. Each bind sets the tick from the item's selected flag and
 * resets the picture to a placeholder. It then asks the shared ImageLoader to load the picture
 * only when a URL is present.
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
import com.hs.weimob.entities.TWItem;
import com.hs.weimob.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择图文: one article per row with its tick, picture, title and keyword.
 */
public class TWSelectAdapter extends BaseAdapter {

	private List<TWItem> list;
	private LayoutInflater inflater;

	public TWSelectAdapter(Context context, List<TWItem> list) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.twselect_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.twseelct_listitem_icon);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.twseelct_listitem_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.twseelct_listitem_title);
			viewHolder.keyword = (TextView) convertView.findViewById(R.id.twseelct_listitem_keyword);
			convertView.setTag(viewHolder);
		} else {
			// Every recycled row was inflated in the branch above, so its tag always holds a
			// ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TWItem item = list.get(position);
		viewHolder.icon.setImageResource(item.isSelected() ? R.drawable.icon_check : R.drawable.icon_checkun);
		// The placeholder first, so a recycled row does not keep the previous picture.
		viewHolder.image.setImageResource(R.drawable.icon_imageurl_null);
		// An empty or missing URL leaves the placeholder showing. The Universal Image Loader
		// singleton has to be configured before displayImage is called.
		if (!Util.isEmpty(item.getPicurl())) {
			ImageLoader.getInstance().displayImage(item.getPicurl(), viewHolder.image);
		}
		viewHolder.title.setText(item.getTitle());
		viewHolder.keyword.setText(item.getKeyword());
		return convertView;
	}

	/**
	 * Caches the four child views found when the row was inflated.
	 */
	class ViewHolder {
		ImageView icon;
		ImageView image;
		TextView title;
		TextView keyword;
	}
}
