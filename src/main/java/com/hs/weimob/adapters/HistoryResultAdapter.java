/*
 * Binds HistoryResultItem records to a single row layout showing an avatar, a formatted time, a
 * title and a face-converted message. getView reuses recycled rows through a ViewHolder kept in
 * the view's default tag and refills every field on each call.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.HistoryResultItem;
import com.hs.weimob.utils.FaceUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryResultAdapter extends BaseAdapter {
	/**
	 * Kept by reference; a null list shows as empty through getCount.
	 */
	private List<HistoryResultItem> list;
	private LayoutInflater inflater;
	private Context context;

	public HistoryResultAdapter(Context context, List<HistoryResultItem> list) {
		this.context = context;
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
	
	/**
	 * Caches the four child views so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		RoundedImageView image;
		TextView time;
		TextView title;
		TextView message;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.history_result_itemlayout,
					null);
			viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.historyresult_item_headimg);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.historyresult_item_time);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.historyresult_item_title);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.historyresult_item_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HistoryResultItem result = list.get(position);
		// The placeholder avatar is set before loading so a recycled row never keeps the previous
		// result's image.
		viewHolder.image.setImageResource(R.drawable.icon_mengmei);
		if(!Util.isEmpty(result.getHeadimg())){
			ImageLoader.getInstance().displayImage(result.getHeadimg(), viewHolder.image);
		}
		
		// The time string is turned into a timestamp and shown as the full date and time to the
		// second, with two spaces between the date and the time.
		SimpleDateFormat sdf_newer = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		viewHolder.time.setText(sdf_newer.format(new Date(Util.timestr2timestamp(result.getTime()))));
		viewHolder.title.setText(result.getTitle());
		// iotype 1 uses the incoming face conversion; every other value, not only 2, takes the
		// outgoing one.
		if(result.getIotype() == 1){
			viewHolder.message.setText(FaceUtil.conver_for_in(context, result.getMessage()), TextView.BufferType.SPANNABLE);
		}else{
			viewHolder.message.setText(FaceUtil.conver_for_out(context, result.getMessage()), TextView.BufferType.SPANNABLE);
		}
		
		return convertView;
	}
}
