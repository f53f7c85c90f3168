/*
 * Binds a list of Chats messages to chat rows, with one layout for io_type 1 and another for
 * io_type 2. For each message it hides every content block, then shows the one that matches
 * msgtype: text, faceimg, image, voice or news. The status field decides whether the row shows a
 * spinner, a failure icon or neither. Each row stores its view holder as a tag under a drawable
 * id, one key per layout, so a recycled row of the other side is inflated anew. Taps on voice,
 * image and news blocks carry the row position in the view tag and go to the OnItemClicker set by
 * the owner.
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

import com.androidquery.AQuery;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChattingAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<Chats> list;
	private ShareDB shareDB;
	/**
	 * The adapter keeps a reference to the caller's list rather than a copy, so changes to it
	 * appear after notifyDataSetChanged. A null list gives zero rows.
	 */
	public ChattingAdapter(Context context, List<Chats> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		shareDB = new ShareDB(context);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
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
	public View getView(final int position, View convertView,ViewGroup parent) {
		Chats chats = list.get(position);
		// Declared inside getView and used only through the view tags set below. Every field is
		// looked up once at inflation and reused on every later bind of that row.
		class ViewHolder {
			private TextView toptime, textLayout, soundSeconds ,newLayout_title,newLayout_time,newLayout_desc;
			private RoundedImageView headimg;
			private ImageView fssb,facetextLayout_image,imageLayout_image,soundLayout_icon ,newLayout_image;
			private ProgressBar pBar;
			private LinearLayout soundLayout,facetextLayout,imageLayout ,newsLayout;
			private GifView gifWebView;
		}
		// Stays null when io_type is neither 1 nor 2. Every line after the two branches uses it,
		// so each message must have io_type 1 or 2.
		ViewHolder viewHolder = null;

		if (chats.getIo_type() == 1) { //客户消息
		 	// The tag key tells the two layouts apart. A recycled out row has no holder under this
		 	// key, so an in message inflates a fresh in layout rather than reusing the wrong one.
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

		if (chats.getIo_type() == 2) { //客服消息
		 	// Mirror of the in branch, using a second tag key so the two holder kinds never mix on
		 	// one row.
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
		
		// Both formats use the device's default time zone and locale, and they are built anew on
		// every bind.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		SimpleDateFormat format_older = new SimpleDateFormat("MM-dd HH:mm");
		// Timeflag 200 marks a message that shows a time header, and event holds its time in
		// milliseconds as text. event must parse as a long here, or getView throws. Example: a
		// message from 30 hours ago is older than 86,400,000 ms and shows month-day and time,
		// while one from 2 hours ago shows only hour and minute.
		if (chats.getTimeflag() == 200) {
			viewHolder.toptime.setVisibility(View.VISIBLE);
			long nowtime = System.currentTimeMillis();
			long addtime = Long.parseLong(chats.getEvent());
			if (nowtime-addtime > 24*60*60*1000) {
				String timeText = format_older.format(new Date(Long.parseLong(chats.getEvent())));
				viewHolder.toptime.setText(timeText);
			}else{
				String timeText = format.format(new Date(Long.parseLong(chats.getEvent())));
				viewHolder.toptime.setText(timeText);
			}
		}else{
			viewHolder.toptime.setVisibility(View.GONE);
		}
		
		// With 30 or more messages, the first row's header text is replaced by the more-history
		// tip. The tip only appears if that row's header was made visible above, that is, if its
		// timeflag is 200.
		if(list.size()>=30){
			if(position==0){
				viewHolder.toptime.setText(context.getResources().getString(R.string.gengduojilutip));
			}
		}
		
		//head img
		String headUrl = "";
		if(chats.getIo_type()==1){
			headUrl = chats.getFansheadurl();
		}
		if(chats.getIo_type()==2){
			headUrl = chats.getCustomerServiceHeadUrl();
		}
		// The default avatar is set first, so a recycled row never keeps the previous sender's
		// picture when headUrl is empty or still loading.
		viewHolder.headimg.setVisibility(View.VISIBLE);
		viewHolder.headimg.setImageResource(R.drawable.icon_mengmei);
		if(!Util.isEmpty(headUrl)){
			ImageLoader.getInstance().displayImage(headUrl,viewHolder.headimg);
		}
		
		// Rows are reused, so every block is hidden and the seconds label is cleared before the
		// block for this msgtype is shown again. msgtype must not be null, because equals is
		// called on it below.
		viewHolder.textLayout.setVisibility(View.GONE);
		viewHolder.facetextLayout.setVisibility(View.GONE);
		viewHolder.imageLayout.setVisibility(View.GONE);
		viewHolder.soundLayout.setVisibility(View.GONE);
		viewHolder.newsLayout.setVisibility(View.GONE);
		viewHolder.soundSeconds.setText("");
		
		if (chats.getMsgtype().equals("text")) { //text
			viewHolder.textLayout.setVisibility(View.VISIBLE);
			if(chats.getIo_type()==2){
				viewHolder.textLayout.setText(FaceUtil.conver_for_out(context, chats.getContent()), TextView.BufferType.SPANNABLE);
			}
			if(chats.getIo_type()==1){
				viewHolder.textLayout.setText(FaceUtil.conver_for_in(context, chats.getContent()), TextView.BufferType.SPANNABLE);
			}
		}

		if (chats.getMsgtype().equals("faceimg")) { //faceimg
			viewHolder.facetextLayout.setVisibility(View.VISIBLE);
			// The two face tables are merged into a fresh map on every bind. A content key found
			// in neither table gives null, and unboxing it throws. The catch swallows that and
			// leaves the image view as it was.
			Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
			mFaceMap.putAll(FaceUtil.getDLList());
			mFaceMap.putAll(FaceUtil.getXTList());
			try {
				int imageimg = mFaceMap.get(chats.getContent()).intValue();
				AQuery aQuery = new AQuery(viewHolder.facetextLayout_image);
				aQuery.image(imageimg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (chats.getMsgtype().equals("image")) { //image
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            // The position stored here is what onClick reads back and passes to onClickImage.
            viewHolder.imageLayout.setTag(position);
            viewHolder.imageLayout.setOnClickListener(this);
			//发送状态
			if (chats.getStatus() == 1 || chats.getStatus() == 3) { //发送中 或 发送失败
				String localUri = chats.getImageUri();
				if (!Util.isEmpty(localUri)) {
					//图片的存储地址
					ImageLoader.getInstance().displayImage(Uri.parse(localUri).toString(),viewHolder.imageLayout_image);
				} else { // no picture: the one a recycled row showed goes
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageLayout_image);
					viewHolder.imageLayout_image.setImageDrawable(null);
				}
			} else { //发送成功
				if (!Util.isEmpty(chats.getPicUrl())) {
					//图片的url地址
					ImageLoader.getInstance().displayImage(chats.getPicUrl(),viewHolder.imageLayout_image);
				} else { // no picture: the one a recycled row showed goes
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageLayout_image);
					viewHolder.imageLayout_image.setImageDrawable(null);
				}
			}
		}

		if (chats.getMsgtype().equals("voice")) { //voice
			viewHolder.soundLayout.setVisibility(View.VISIBLE);
			viewHolder.soundLayout.setTag(position);
			viewHolder.soundLayout.setOnClickListener(this);
			
			
			// Only sent voices (status 2 or 4) get a width, and picUrl holds the length in
			// seconds. Example: 5 seconds gives 120 + 5 × 20 = 220, 15 gives 420 and is capped at
			// 400, and 1 or less keeps 120.
			if(chats.getStatus()==2 || chats.getStatus()==4){
	            //set DURINGTIME width
	            int width = 120;
	            try {
	            if (!Util.isEmpty(chats.getPicUrl()) && Integer.parseInt(chats.getPicUrl())>1) {
	                width = width + Integer.parseInt(chats.getPicUrl())*20;
	            }
	            } catch (NumberFormatException e) { // no number: the label below shows 1", so 120 stays
	            }
	            if (width < 120) {
	                width = 120;
	            }
	            if (width > 400) {
	                width = 400;
	            }
	            ViewGroup.LayoutParams params = viewHolder.soundLayout.getLayoutParams();
	            params.width = width;
			}
			
			if(chats.getIo_type()==1){
				//in
				try {
					// Errors while loading the playing animation are ignored, so the row still
					// draws with the static icon.
					viewHolder.gifWebView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
					viewHolder.gifWebView.setGifImage(R.drawable.icon_sound_in_playing);
				} catch (Exception e) {
				}
				
				// An eventKey of "1" marks the voice now playing, which swaps the static icon for
				// the animation.
				if("1".equals(chats.getEventKey())){ //播放
					viewHolder.soundLayout_icon.setVisibility(View.GONE);
					viewHolder.gifWebView.setVisibility(View.VISIBLE);
				} else { //未播放
					viewHolder.soundLayout_icon.setVisibility(View.VISIBLE);
					viewHolder.gifWebView.setVisibility(View.GONE);
					viewHolder.soundLayout_icon.setImageResource(R.drawable.icon_sound_in);
				}

				viewHolder.soundSeconds.setTextColor(context.getResources().getColor(R.color.tab_selected));
				// A seconds value that is zero, negative or not a number is rewritten to "1" on
				// the Chats object itself. Example: "-3" becomes "1", so the label reads 1" and
				// later binds see the corrected value.
				if (!Util.isEmpty(chats.getPicUrl())) {
					//验证时间
					try {
						int textnumA = Integer.parseInt(chats.getPicUrl());
						if (textnumA <= 0) {
							chats.setPicUrl("1");
						}
					} catch (Exception e) {
						chats.setPicUrl("1");
						e.printStackTrace();
					}
					viewHolder.soundSeconds.setText(chats.getPicUrl() + "\"");
				}
			}
			if(chats.getIo_type()==2){
				//out
				try {
					viewHolder.gifWebView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
					viewHolder.gifWebView.setGifImage(R.drawable.icon_sound_out_playing);
				} catch (Exception e) {
				}
				
				// Same test as the in branch. The empty check comes first, so a null eventKey
				// counts as not playing.
				if (!Util.isEmpty(chats.getEventKey()) && chats.getEventKey().equals("1")) { //播放
					viewHolder.soundLayout_icon.setVisibility(View.GONE);
					viewHolder.gifWebView.setVisibility(View.VISIBLE);
				} else { //未播放
					viewHolder.soundLayout_icon.setVisibility(View.VISIBLE);
					viewHolder.gifWebView.setVisibility(View.GONE);
					viewHolder.soundLayout_icon.setImageResource(R.drawable.icon_sound_out);
				}
				
				viewHolder.soundSeconds.setTextColor(Color.WHITE);
				if (!Util.isEmpty(chats.getPicUrl())) {
					//验证时间
					try {
						int textnumA = Integer.parseInt(chats.getPicUrl());
						if (textnumA <= 0) {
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
		
		// News rows drop the time header and avatar set above and show only the news card.
		if (chats.getMsgtype().equals("news")) { //news
			viewHolder.toptime.setVisibility(View.GONE);
			viewHolder.headimg.setVisibility(View.GONE);
			viewHolder.newsLayout.setVisibility(View.VISIBLE);
			viewHolder.newsLayout.setTag(position);
			viewHolder.newsLayout.setOnClickListener(this);
			
			viewHolder.newLayout_title.setText(chats.getNews_title());
			viewHolder.newLayout_time.setText(Util.newstimestyle(chats.getAddtime()));
			viewHolder.newLayout_desc.setText(chats.getNews_description());

			String imageUrl = chats.getNews_image();
			if (!Util.isEmpty(imageUrl)) {
				ImageLoader.getInstance().displayImage(imageUrl,viewHolder.newLayout_image);
			}
		}
		
		// Status 1 shows the spinner, 2 or 4 hides both indicators, and 3 shows the failure icon.
		// Any other value leaves both indicators as the recycled row had them.
		if (chats.getStatus() == 1) { //发送中
			viewHolder.fssb.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.VISIBLE);
		}
		if (chats.getStatus() == 2 || chats.getStatus() == 4) { //发送成功
			viewHolder.fssb.setVisibility(View.GONE);
			viewHolder.pBar.setVisibility(View.GONE);
		}
		if (chats.getStatus() == 3) { //发送失败
			viewHolder.fssb.setVisibility(View.VISIBLE);
			viewHolder.pBar.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Null until setOnItemClicker is called. Until then, taps on the blocks do nothing.
	 */
	private OnItemClicker onItemClicker;

	public void setOnItemClicker(OnItemClicker onItemClicker) {
		this.onItemClicker = onItemClicker;
	}
	
	/**
	 * The tag set in getView holds the row position as an Integer. It is read back through
	 * toString and parseInt, and the case labels cover both the in and out ids of each block.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chatting_item_in_soundlayout:
		case R.id.chatting_item_out_soundlayout:
			if (onItemClicker != null) {
				onItemClicker.onClickSound(Integer.parseInt(view.getTag().toString()));
			}
			break;
		case R.id.chatting_item_in_imagelayout:
		case R.id.chatting_item_out_imagelayout:
			if (onItemClicker != null) {
				onItemClicker.onClickImage(Integer.parseInt(view.getTag().toString()));
			}
			break;
		case R.id.chatting_item_in_newslayout:
		case R.id.chatting_item_out_newslayout:
			if (onItemClicker != null) {
				onItemClicker.onClickNews(Integer.parseInt(view.getTag().toString()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each callback receives the list position of the tapped row, which the owner can use with
	 * getItem.
	 */
	public interface OnItemClicker {
		public void onClickSound(int position);
		
		public void onClickImage(int position);
		
		public void onClickError(int position);
		
		public void onClickNews(int position);
	}
}
