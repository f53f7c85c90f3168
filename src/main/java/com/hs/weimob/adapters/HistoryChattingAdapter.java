/*
 * Binds a list of Chats records to chat-bubble rows, one row per record, inflating an incoming
 * layout for io_type 1 and an outgoing one for io_type 2. getView hides every content block, then
 * shows the one matching msgtype (text, faceimg, image, voice or news). It then sets the
 * send-state markers from status. Image, voice and news blocks carry their row position as a view
 * tag, and taps on them go through onClick to the OnItemClicker given to setOnItemClicker. Binding
 * a voice row can rewrite picUrl in the caller's own records.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.database.ShareDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.gif.GifView;
import com.hs.weimob.utils.FaceUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The adapter is itself the click listener for every tappable block, so onClick must tell the
 * blocks apart by view id.
 */
public class HistoryChattingAdapter extends BaseAdapter implements View.OnClickListener{
	private  LayoutInflater inflater;
	/**
	 * Null until setOnItemClicker is called; while it is null, taps on rows do nothing.
	 */
	private OnItemClicker onItemClicker;
	/**
	 * Used by FaceUtil to build the text spans and to look up the colour of the incoming seconds
	 * label.
	 */
	private Context context;
	/**
	 * The caller's list is kept by reference rather than copied, and voice binding writes
	 * corrected picUrl values back into these records.
	 */
	private List<Chats> list;
	private ShareDB shareDB;

	public HistoryChattingAdapter(Context context, List<Chats> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		shareDB = new ShareDB(context);
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when records are inserted above.
		return position;
	}
	
	/**
	 * Caches one inflated row's child views so findViewById runs only on inflate; the same fields
	 * serve both the in and the out layout.
	 */
	class ViewHolder{
		private TextView toptime;
		private RoundedImageView headimg;
		private ProgressBar pBar;
		private TextView soundSeconds;
		private ImageView fssb;
		private TextView textLayout;
		private LinearLayout facetextLayout;
		private ImageView facetextLayout_image;
		private LinearLayout imageLayout;
		private ImageView imageLayout_image;
		private LinearLayout soundLayout;
		private ImageView soundLayout_icon;
        private GifView gifWebView;
        
		private LinearLayout newsLayout;
		private TextView newLayout_title;
		private TextView newLayout_time;
		private ImageView newLayout_image;
		private TextView newLayout_desc;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Chats chats = list.get(position);
		
		// incoming and outgoing rows use different layouts, so each keeps its holder under its own tag key
		ViewHolder viewHolder = null;
		if(chats.getIo_type() == 1) {
			// A recycled view without the incoming tag was built from the outgoing layout and
			// cannot be reused here, so a fresh one is inflated.
			if (convertView == null || convertView.getTag(R.drawable.app_icon_small) == null) {
				convertView = inflater.inflate(R.layout.chatting_itemlayout_in, null);
				viewHolder = new ViewHolder();
				viewHolder.toptime = (TextView) convertView.findViewById(R.id.chatting_item_in_toptime);
				viewHolder.headimg = (RoundedImageView) convertView.findViewById(R.id.chatting_item_in_headimg);
				viewHolder.pBar = (ProgressBar) convertView.findViewById(R.id.chatting_item_in_loading);
				viewHolder.soundSeconds = (TextView) convertView.findViewById(R.id.chatting_item_in_soundseconds);
				viewHolder.fssb = (ImageView) convertView.findViewById(R.id.chatting_item_in_fssb);
				viewHolder.textLayout = (TextView) convertView.findViewById(R.id.chatting_item_in_textlayout);
				viewHolder.facetextLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_facetextlayout);
				viewHolder.facetextLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_in_facetextlayout_image);
				viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_imagelayout);
				viewHolder.imageLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_in_imagelayout_image);
				viewHolder.soundLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_soundlayout);
				viewHolder.soundLayout_icon = (ImageView) convertView.findViewById(R.id.chatting_item_in_soundlayout_icon);
				viewHolder.gifWebView = (GifView) convertView.findViewById(R.id.chatting_item_in_soundlayout_gif);
				viewHolder.newsLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_newslayout);
				viewHolder.newLayout_title = (TextView) convertView.findViewById(R.id.chatting_item_in_newslayout_title);
				viewHolder.newLayout_time = (TextView) convertView.findViewById(R.id.chatting_item_in_newslayout_time);
				viewHolder.newLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_in_newslayout_image);
				viewHolder.newLayout_desc = (TextView) convertView.findViewById(R.id.chatting_item_in_newslayout_desc);
				convertView.setTag(R.drawable.app_icon_small, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.drawable.app_icon_small);
			}
		}
		// Mirrors the incoming branch with the outgoing layout and its own tag key, so a row built
		// for one direction is never rebound as the other.
		if(chats.getIo_type() == 2){
			if (convertView == null || convertView.getTag(R.drawable.appicon_cricle) == null) {
				convertView = inflater.inflate(R.layout.chatting_itemlayout_out, null);
				viewHolder = new ViewHolder();
				viewHolder.toptime = (TextView) convertView.findViewById(R.id.chatting_item_out_toptime);
				viewHolder.headimg = (RoundedImageView) convertView.findViewById(R.id.chatting_item_out_headimg);
				viewHolder.pBar = (ProgressBar) convertView.findViewById(R.id.chatting_item_out_loading);
				viewHolder.soundSeconds = (TextView) convertView.findViewById(R.id.chatting_item_out_soundseconds);
				viewHolder.fssb = (ImageView) convertView.findViewById(R.id.chatting_item_out_fssb);
				viewHolder.textLayout = (TextView) convertView.findViewById(R.id.chatting_item_out_textlayout);
				viewHolder.facetextLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_facetextlayout);
				viewHolder.facetextLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_out_facetextlayout_image);
				viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_imagelayout);
				viewHolder.imageLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_out_imagelayout_image);
				viewHolder.soundLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_soundlayout);
				viewHolder.soundLayout_icon = (ImageView) convertView.findViewById(R.id.chatting_item_out_soundlayout_icon);
				viewHolder.gifWebView = (GifView) convertView.findViewById(R.id.chatting_item_out_soundlayout_gif);
				viewHolder.newsLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_newslayout);
				viewHolder.newLayout_title = (TextView) convertView.findViewById(R.id.chatting_item_out_newslayout_title);
				viewHolder.newLayout_time = (TextView) convertView.findViewById(R.id.chatting_item_out_newslayout_time);
				viewHolder.newLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_out_newslayout_image);
				viewHolder.newLayout_desc = (TextView) convertView.findViewById(R.id.chatting_item_out_newslayout_desc);
				convertView.setTag(R.drawable.appicon_cricle, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.drawable.appicon_cricle);
			}
		}
		
		SimpleDateFormat sdf_newer = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf_older = new SimpleDateFormat("MM-dd HH:mm");
		// Made visible again because a recycled news row may have hidden it; the header shows
		// month, day, hour and minute of addtime.
		viewHolder.toptime.setVisibility(View.VISIBLE);
		viewHolder.toptime.setText(sdf_older.format(new Date(Util.timestr2timestamp(chats.getAddtime()))));
		
		// Incoming rows take the fansheadurl avatar and outgoing rows the customer-service one.
		String headUrl = "";
		if(chats.getIo_type() == 1){
			headUrl = chats.getFansheadurl();
		}
		if(chats.getIo_type() == 2){
			headUrl = chats.getCustomerServiceHeadUrl();
		}
		viewHolder.headimg.setVisibility(View.VISIBLE);
		// The placeholder goes in first so a recycled row never keeps the previous record's avatar
		// while the new one loads or when the url is empty.
		viewHolder.headimg.setImageResource(R.drawable.icon_mengmei);
		if(!Util.isEmpty(headUrl)){
			ImageLoader.getInstance().displayImage(headUrl, viewHolder.headimg);
		}
		// Every block is hidden and the seconds label cleared so a recycled row keeps nothing from
		// its last record; the msgtype checks below then reveal one block.
		viewHolder.textLayout.setVisibility(View.GONE);
		viewHolder.facetextLayout.setVisibility(View.GONE);
		viewHolder.imageLayout.setVisibility(View.GONE);
		viewHolder.soundLayout.setVisibility(View.GONE);
		viewHolder.newsLayout.setVisibility(View.GONE);
		viewHolder.soundSeconds.setText("");
		
		// equals is called on msgtype itself, so every record must carry a non-null type.
		if(chats.getMsgtype().equals("text")){
			viewHolder.textLayout.setVisibility(View.VISIBLE);
			if(chats.getIo_type() == 2){
				// FaceUtil turns the raw text into spannable content, with a separate conversion
				// for each direction.
				viewHolder.textLayout.setText(FaceUtil.conver_for_out(context, chats.getContent()),
						TextView.BufferType.SPANNABLE);
			}
			if(chats.getIo_type() == 1){
				viewHolder.textLayout.setText(FaceUtil.conver_for_in(context, chats.getContent()),
						TextView.BufferType.SPANNABLE);
			}
		}
		
		if(chats.getMsgtype().equals("faceimg")){
			viewHolder.facetextLayout.setVisibility(View.VISIBLE);
			String imageUri = chats.getContent();
			if(!Util.isEmpty(imageUri)){
				// For faceimg records the content field is itself the image uri handed to the
				// loader.
				ImageLoader.getInstance().displayImage(Uri.parse(imageUri).toString(), viewHolder.facetextLayout_image);
			}
		}
		
		if(chats.getMsgtype().equals("image")){
			viewHolder.imageLayout.setVisibility(View.VISIBLE);
			// The position tag is how onClick later tells the listener which record was tapped.
			viewHolder.imageLayout.setTag(position);
			viewHolder.imageLayout.setOnClickListener(this);
			
			// sending or failed images are shown from the local uri, others from the server url
			if(chats.getStatus() == 1 || chats.getStatus() == 3){
				String imageUri = chats.getImageUri();
				if(!Util.isEmpty(imageUri)){
					ImageLoader.getInstance().displayImage(Uri.parse(imageUri).toString(), viewHolder.imageLayout_image);
				} else { // no picture: the one a recycled row showed goes
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageLayout_image);
					viewHolder.imageLayout_image.setImageDrawable(null);
				}
			}else{
				if(!Util.isEmpty(chats.getPicUrl())){
					ImageLoader.getInstance().displayImage(chats.getPicUrl(), viewHolder.imageLayout_image);
				} else { // no picture: the one a recycled row showed goes
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageLayout_image);
					viewHolder.imageLayout_image.setImageDrawable(null);
				}
			}
		}
		
		if(chats.getMsgtype().equals("voice")){
			viewHolder.soundLayout.setVisibility(View.VISIBLE);
			viewHolder.soundLayout.setTag(position);
			viewHolder.soundLayout.setOnClickListener(this);
			
			// for voice messages picUrl holds the length in seconds; the bubble widens with it
			if(chats.getStatus() == 2){
				// Width in pixels: for a length over 1 s it is 120 plus 20 per second, so 5 s
				// gives 120 + 5 × 20 = 220, 15 s gives 420 and is capped to 400 below, while 0 or
				// 1 s stays at 120.
				int s_width = 120;
				if(!Util.isEmpty(chats.getPicUrl())) {
					// A value that is not an integer keeps 120, as the label code further down
					// shows it as 1".
					try {
					if(Integer.parseInt(chats.getPicUrl()) > 1){
						s_width = s_width + Integer.parseInt(chats.getPicUrl()) * 20;
					}
					} catch (NumberFormatException e) {
					}
				}
				// Keeps the width between 120 and 400, so even a length so large that the
				// multiplication by 20 overflows still lands in range.
				if(s_width < 120){
					s_width = 120;
				}
				if(s_width > 400){
					s_width = 400;
				}
				ViewGroup.LayoutParams params = viewHolder.soundLayout.getLayoutParams(); 
				params.width = s_width;
				
			}
			
			if(chats.getIo_type() == 1){
				try {
					// Errors from loading the gif are swallowed so a bad animation does not stop
					// the row from binding.
					viewHolder.gifWebView.setGifImageType(GifView.GifImageType.SYNC_DECODER);  
					viewHolder.gifWebView.setGifImage(R.drawable.icon_sound_in_playing);
		        } catch (Exception e) {
		        }
				
				// An eventKey of "1" shows the animated gif in place of the static icon; any other
				// value, null included, shows the static icon.
				if("1".equals(chats.getEventKey())){
					viewHolder.soundLayout_icon.setVisibility(View.GONE);
					viewHolder.gifWebView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.soundLayout_icon.setVisibility(View.VISIBLE);
					viewHolder.gifWebView.setVisibility(View.GONE);
					viewHolder.soundLayout_icon.setImageResource(R.drawable.icon_sound_in);
				}
				// Incoming rows use the tab_selected colour for the seconds label, outgoing rows
				// use white.
				viewHolder.soundSeconds.setTextColor(context.getResources().getColor(R.color.tab_selected));
				if(!Util.isEmpty(chats.getPicUrl())){
					try {
						// A length of 0 or less, or one that is not an integer, is written back
						// into the record as "1", so the label reads 1" and later binds of the
						// same record see the corrected value.
						if(Integer.parseInt(chats.getPicUrl()) <= 0){
							chats.setPicUrl("1");	
						}
					} catch (Exception e) {
						chats.setPicUrl("1");	
						e.printStackTrace();
					}
					// The label is the seconds value followed by a double quote, so 7 shows as 7".
					viewHolder.soundSeconds.setText(chats.getPicUrl() + "\"");
				}
			}
			if(chats.getIo_type() == 2){
				try {
					viewHolder.gifWebView.setGifImageType(GifView.GifImageType.SYNC_DECODER);  
					viewHolder.gifWebView.setGifImage(R.drawable.icon_sound_out_playing);
		        } catch (Exception e) {
		        }
				
				// Same rule as the incoming branch, written with an explicit empty check before
				// the comparison.
				if(!Util.isEmpty(chats.getEventKey()) && chats.getEventKey().equals("1")){
					viewHolder.soundLayout_icon.setVisibility(View.GONE);
					viewHolder.gifWebView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.soundLayout_icon.setVisibility(View.VISIBLE);
					viewHolder.gifWebView.setVisibility(View.GONE);
					viewHolder.soundLayout_icon.setImageResource(R.drawable.icon_sound_out);
				}
				viewHolder.soundSeconds.setTextColor(Color.WHITE);
				if(!Util.isEmpty(chats.getPicUrl())){	
					try {
						if(Integer.parseInt(chats.getPicUrl()) <= 0){
							chats.setPicUrl("1");	
						}
					} catch (Exception e) {
						chats.setPicUrl("1");	
						e.printStackTrace();
					}
					viewHolder.soundSeconds.setText(chats.getPicUrl() + "\"");
				}
			}
		}
		
		if(chats.getMsgtype().equals("news")){
			// News rows show no time header or avatar; both are turned back on at the top of
			// getView for the next record bound to this view.
			viewHolder.toptime.setVisibility(View.GONE);
			viewHolder.headimg.setVisibility(View.GONE);
			viewHolder.newsLayout.setVisibility(View.VISIBLE);
			viewHolder.newsLayout.setTag(position);
			viewHolder.newsLayout.setOnClickListener(this);
			
			viewHolder.newLayout_title.setText(chats.getNews_title());
			// The news time uses Util.newstimestyle rather than the header's month-day format.
			viewHolder.newLayout_time.setText(Util.newstimestyle(chats.getAddtime()));
			viewHolder.newLayout_desc.setText(chats.getNews_description());
			
			String imageUrl = chats.getNews_image();
			if(!Util.isEmpty(imageUrl)){
				ImageLoader.getInstance().displayImage(imageUrl, viewHolder.newLayout_image);
			}
		}
		
		// status 1 shows the progress bar, 2 and 4 show neither marker, and 3 shows the fssb
		// image; together with the image branch above, 1 and 3 are the states whose picture comes
		// from the local uri.
		if(chats.getStatus() == 1){
			viewHolder.fssb.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.VISIBLE);
		}
		if(chats.getStatus() == 2 || chats.getStatus() == 4){
			viewHolder.fssb.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.GONE);
		}
		if(chats.getStatus() == 3){
			viewHolder.fssb.setVisibility(View.VISIBLE);
			viewHolder.pBar.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Each callback receives the adapter position stored in the tapped block's tag.
	 */
	public interface OnItemClicker{
		public void onClickImage(int position);
		public void onClickSound(int position);
		public void onClickNews(int position);
		public void onClickError(int position);
	}

	public void setOnItemClicker(OnItemClicker onItemClicker){
		this.onItemClicker = onItemClicker;
	}
	
	@Override
	public void onClick(View v) {
		// The in and out ids of each block lead to the same callback; the position comes back from
		// the tag set in getView, read through toString and parsed.
		switch (v.getId()) {
		case R.id.chatting_item_out_imagelayout:
		case R.id.chatting_item_in_imagelayout:
			if(onItemClicker != null){
				onItemClicker.onClickImage(Integer.parseInt(v.getTag().toString()));
			}
			break;
		case R.id.chatting_item_in_soundlayout:
		case R.id.chatting_item_out_soundlayout:
			if(onItemClicker != null){
				onItemClicker.onClickSound(Integer.parseInt(v.getTag().toString()));
			}
			break;
		case R.id.chatting_item_in_newslayout:
		case R.id.chatting_item_out_newslayout:
			if(onItemClicker != null){
				onItemClicker.onClickNews(Integer.parseInt(v.getTag().toString()));
			}
			break;
		}
	}
	
}
