/*
 * Binds a list of Chats records into chat bubble rows. Each row uses an incoming or an outgoing
 * layout, chosen by io_type (1 in, 2 out), and shows at most one content block, picked by msgtype:
 * text, faceimg, image, voice or news. getView keeps a ViewHolder on each inflated row under a tag
 * key for its direction. On every bind it hides all content blocks, then shows and fills the one
 * that matches. Image, voice and news blocks carry their list position as a tag, and onClick
 * passes that position to the OnItemClicker given to setOnItemClicker.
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

public class LocalHistoryChattingAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * getCount and getView read this list on every call, so a caller that changes it must have the
	 * list redrawn for the rows to follow.
	 */
	private List<Chats> list;

	private ShareDB sharedDB;

	public LocalHistoryChattingAdapter(Context context, List<Chats> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		sharedDB = new ShareDB(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn and getView is never asked for one.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chats data = list.get(position);
		ViewHolder holder = null;

		// 进入
		if (data.getIo_type() == 1) {
			// Incoming rows keep their holder under the app_icon_small key and outgoing rows under
			// appicon_cricle. A recycled outgoing row has no holder under this key, so a fresh
			// incoming layout is inflated instead of reusing the wrong bubble.
			if (convertView != null && convertView.getTag(R.drawable.app_icon_small) != null) {
				holder = (ViewHolder) convertView.getTag(R.drawable.app_icon_small);
			}
			else {
				convertView = inflater.inflate(R.layout.chatting_itemlayout_in, null);
				holder = new ViewHolder();
				holder.toptime = (TextView) convertView.findViewById(R.id.chatting_item_in_toptime);
				holder.headimg = (RoundedImageView) convertView.findViewById(R.id.chatting_item_in_headimg);
				holder.pBar = (ProgressBar) convertView.findViewById(R.id.chatting_item_in_loading);
				holder.soundSeconds = (TextView) convertView.findViewById(R.id.chatting_item_in_soundseconds);
				holder.fssb = (ImageView) convertView.findViewById(R.id.chatting_item_in_fssb);
				holder.textLayout = (TextView) convertView.findViewById(R.id.chatting_item_in_textlayout);
				holder.facetextLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_facetextlayout);
				holder.facetextLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_in_facetextlayout_image);
				holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_imagelayout);
				holder.imageLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_in_imagelayout_image);
				holder.soundLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_soundlayout);
				holder.soundLayout_icon = (ImageView) convertView.findViewById(R.id.chatting_item_in_soundlayout_icon);
				holder.gifWebView = (GifView) convertView.findViewById(R.id.chatting_item_in_soundlayout_gif);
				holder.newsLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_in_newslayout);
				holder.newLayout_title = (TextView) convertView.findViewById(R.id.chatting_item_in_newslayout_title);
				holder.newLayout_time = (TextView) convertView.findViewById(R.id.chatting_item_in_newslayout_time);
				holder.newLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_in_newslayout_image);
				holder.newLayout_desc = (TextView) convertView.findViewById(R.id.chatting_item_in_newslayout_desc);

				convertView.setTag(R.drawable.app_icon_small, holder);
			}
		}

		// 发送
		if (data.getIo_type() == 2) {
			// Same lookup as for incoming rows, but under the outgoing key, so a recycled incoming
			// row is never reused here.
			if (convertView != null && convertView.getTag(R.drawable.appicon_cricle) != null) {
				holder = (ViewHolder) convertView.getTag(R.drawable.appicon_cricle);
			}
			else {
				convertView = inflater.inflate(R.layout.chatting_itemlayout_out, null);
				holder = new ViewHolder();
				holder.toptime = (TextView) convertView.findViewById(R.id.chatting_item_out_toptime);
				holder.headimg = (RoundedImageView) convertView.findViewById(R.id.chatting_item_out_headimg);
				holder.pBar = (ProgressBar) convertView.findViewById(R.id.chatting_item_out_loading);
				holder.soundSeconds = (TextView) convertView.findViewById(R.id.chatting_item_out_soundseconds);
				holder.fssb = (ImageView) convertView.findViewById(R.id.chatting_item_out_fssb);
				holder.textLayout = (TextView) convertView.findViewById(R.id.chatting_item_out_textlayout);
				holder.facetextLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_facetextlayout);
				holder.facetextLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_out_facetextlayout_image);
				holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_imagelayout);
				holder.imageLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_out_imagelayout_image);
				holder.soundLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_soundlayout);
				holder.soundLayout_icon = (ImageView) convertView.findViewById(R.id.chatting_item_out_soundlayout_icon);
				holder.gifWebView = (GifView) convertView.findViewById(R.id.chatting_item_out_soundlayout_gif);
				holder.newsLayout = (LinearLayout) convertView.findViewById(R.id.chatting_item_out_newslayout);
				holder.newLayout_title = (TextView) convertView.findViewById(R.id.chatting_item_out_newslayout_title);
				holder.newLayout_time = (TextView) convertView.findViewById(R.id.chatting_item_out_newslayout_time);
				holder.newLayout_image = (ImageView) convertView.findViewById(R.id.chatting_item_out_newslayout_image);
				holder.newLayout_desc = (TextView) convertView.findViewById(R.id.chatting_item_out_newslayout_desc);

				convertView.setTag(R.drawable.appicon_cricle, holder);
			}
		}

		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		SimpleDateFormat format_older = new SimpleDateFormat("MM-dd HH:mm");

		// 时间显示
		holder.toptime.setVisibility(View.VISIBLE);
		// The addtime string goes through Util.timestr2timestamp to a millisecond Date and is
		// shown as month-day hour:minute, e.g. 3 March at 09:05 reads "03-03 09:05". It is made
		// visible on every bind because news rows hide it.
		holder.toptime.setText(format_older.format(new Date(Util.timestr2timestamp(data.getAddtime()))));

		// 设置头像
		String headurl = "";
		// 进入头像
		if (data.getIo_type() == 1) {
			headurl = data.getFansheadurl();
		}
		// 客服头像
		if (data.getIo_type() == 2) {
			headurl = data.getCustomerServiceHeadUrl();
		}

		// Avatar visibility and the placeholder are reset on each bind, because a recycled news
		// row has the avatar hidden. The placeholder also stays when headurl is empty, and it
		// covers the previous row's avatar while the loader fetches the new one.
		holder.headimg.setVisibility(View.VISIBLE);
		holder.headimg.setImageResource(R.drawable.icon_mengmei);
		if (!Util.isEmpty(headurl)) {
			ImageLoader.getInstance().displayImage(headurl, holder.headimg);
		}

		// 处理消息内容
		holder.textLayout.setVisibility(View.GONE);
		holder.facetextLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.soundLayout.setVisibility(View.GONE);
		holder.newsLayout.setVisibility(View.GONE);
		holder.soundSeconds.setText("");

		// 文字消息
		if (data.getMsgtype().equals("text")) {
			holder.textLayout.setVisibility(View.VISIBLE);


			// 到出信息编辑Html
			if (data.getIo_type() == 2) {
				// Text goes through the FaceUtil converter for its direction and is set as
				// SPANNABLE, so the spans that come back are kept.
				holder.textLayout.setText(FaceUtil.conver_for_out(context, data.getContent()), TextView.BufferType.SPANNABLE);
			}

			// 进入编辑Html
			if (data.getIo_type() == 1) {
				holder.textLayout.setText(FaceUtil.conver_for_in(context, data.getContent()), TextView.BufferType.SPANNABLE);
			}

		}

		// 表情图片消息
		if (data.getMsgtype().equals("faceimg")) {
			holder.facetextLayout.setVisibility(View.VISIBLE);
			String imageUri = data.getContent();
			if (!Util.isEmpty(imageUri)) {
				// For faceimg messages the content field itself holds the image address.
				ImageLoader.getInstance().displayImage(Uri.parse(imageUri).toString(), holder.facetextLayout_image);
			}

		}

		// 图片消息
		if (data.getMsgtype().equals("image")) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			// onClick reads this tag back and parses it into the index it hands to the listener.
			holder.imageLayout.setTag(position);
			holder.imageLayout.setOnClickListener(this);

			// 本地未上传图片
			if (data.getStatus() == 1 || data.getStatus() == 3) {
				String imageUri = data.getImageUri();
				if (!Util.isEmpty(imageUri)) {
					ImageLoader.getInstance().displayImage(Uri.parse(imageUri).toString(), holder.imageLayout_image);
				} else { // no picture: the one a recycled row showed goes
					ImageLoader.getInstance().cancelDisplayTask(holder.imageLayout_image);
					holder.imageLayout_image.setImageDrawable(null);
				}
			}
			// 在线
			else {
				if (!Util.isEmpty(data.getPicUrl())) {
					ImageLoader.getInstance().displayImage(data.getPicUrl(), holder.imageLayout_image);
				} else { // no picture: the one a recycled row showed goes
					ImageLoader.getInstance().cancelDisplayTask(holder.imageLayout_image);
					holder.imageLayout_image.setImageDrawable(null);
				}

			}
		}

		// 语音消息
		if (data.getMsgtype().equals("voice")) {
			holder.soundLayout.setVisibility(View.VISIBLE);
			holder.soundLayout.setTag(position);
			holder.soundLayout.setOnClickListener(this);

			if (data.getStatus() == 2) {
				// 设置布局宽度
				int widthInPixels = 120;
				try {
				if (!Util.isEmpty(data.getPicUrl()))
					if (Integer.parseInt(data.getPicUrl()) > 1) {
						widthInPixels = widthInPixels + Integer.parseInt(data.getPicUrl()) * 20;
					}
				} catch (NumberFormatException e) { // no number keeps 120; the label below shows 1"
				}
				widthInPixels = widthInPixels < 120 ? 120 : widthInPixels;
				widthInPixels = widthInPixels > 400 ? 400 : widthInPixels;
				ViewGroup.LayoutParams params = holder.soundLayout.getLayoutParams();
				params.width = widthInPixels;
			}

			// 进入消息
			if (data.getIo_type() == 1) {

				// 播放动画
				try {
					holder.gifWebView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
					holder.gifWebView.setGifImage(R.drawable.icon_sound_in_playing);
				} catch (Exception e) {
					// Todo GIF 加载错误处理
				}

				// 设置默认图标
				if (!Util.isEmpty(data.getEventKey()) && data.getEventKey().equals("1")) {
					holder.soundLayout_icon.setVisibility(View.GONE);
					holder.gifWebView.setVisibility(View.VISIBLE);
				}
				else {
					holder.soundLayout_icon.setVisibility(View.VISIBLE);
					holder.gifWebView.setVisibility(View.GONE);
					holder.soundLayout_icon.setImageResource(R.drawable.icon_sound_in);
				}

				// Incoming seconds use the tab_selected colour and outgoing ones white, set on
				// each bind because the label view is shared by both directions' holders.
				holder.soundSeconds.setTextColor(context.getResources().getColor(R.color.tab_selected));

				// A picUrl that parses to 0 or less, or does not parse, is rewritten to "1" on the
				// Chats item itself. The label then reads at least 1" and later binds see the
				// corrected value; an empty picUrl leaves the label blank.
				if (!Util.isEmpty(data.getPicUrl())) {
					try {
						if (Integer.parseInt(data.getPicUrl()) <= 0) {
							data.setPicUrl("1");
						}
					} catch (Exception e) {
						data.setPicUrl("1");
						e.printStackTrace();
					}

					holder.soundSeconds.setText(data.getPicUrl() + "\"");
				}
			}
			// 出客服消息
			if (data.getIo_type() == 2) {

				// 播放动画
				try {
					holder.gifWebView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
					holder.gifWebView.setGifImage(R.drawable.icon_sound_out_playing);
				} catch (Exception e) {
					// Todo GIF 加载错误处理
				}

				// 设置默认图标
				if (!Util.isEmpty(data.getEventKey()) && data.getEventKey().equals("1")) {
					holder.soundLayout_icon.setVisibility(View.GONE);
					holder.gifWebView.setVisibility(View.VISIBLE);
				}
				else {
					holder.soundLayout_icon.setVisibility(View.VISIBLE);
					holder.gifWebView.setVisibility(View.GONE);
					holder.soundLayout_icon.setImageResource(R.drawable.icon_sound_out);
				}

				holder.soundSeconds.setTextColor(Color.WHITE);

				// Same clamp as for incoming voice: a value of 0 or less, or a non-number, becomes
				// "1" on the item before the label is set.
				if (!Util.isEmpty(data.getPicUrl())) {
					try {
						if (Integer.parseInt(data.getPicUrl()) <= 0) {
							data.setPicUrl("1");
						}
					} catch (Exception e) {
						data.setPicUrl("1");
						e.printStackTrace();
					}
					holder.soundSeconds.setText(data.getPicUrl() + "\"");
				}
			}

		}

		// 图文消息
		if (data.getMsgtype().equals("news")) {
			// News rows hide the time and avatar. Both are made visible again at the top of the
			// next bind, so a recycled row gets them back.
			holder.toptime.setVisibility(View.GONE);
			holder.headimg.setVisibility(View.GONE);
			holder.newsLayout.setVisibility(View.VISIBLE);
			holder.newsLayout.setTag(position);
			holder.newsLayout.setOnClickListener(this);

			holder.newLayout_title.setText(data.getNews_title());
			// News time goes through Util.newstimestyle instead of the month-day format used
			// above.
			holder.newLayout_time.setText(Util.newstimestyle(data.getAddtime()));
			holder.newLayout_desc.setText(data.getNews_description());
			String imageUrl = data.getNews_image();
			if (!Util.isEmpty(imageUrl)) {
				ImageLoader.getInstance().displayImage(imageUrl, holder.newLayout_image);
			}
		}

		// 处理当前消息状态
		if (data.getStatus() == 1) {
			holder.fssb.setVisibility(View.GONE);
			holder.pBar.setVisibility(View.VISIBLE);
		}
		if (data.getStatus() == 2 || data.getStatus() == 4) {
			holder.fssb.setVisibility(View.GONE);
			holder.pBar.setVisibility(View.GONE);
		}
		if (data.getStatus() == 3) {
			holder.fssb.setVisibility(View.VISIBLE);
			holder.pBar.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Stays null until setOnItemClicker is called; onClick checks for null, so taps before then do
	 * nothing.
	 */
	private OnItemClicker onItemClicker;

	public void setOnItemClicker(OnItemClicker onItemClicker) {
		this.onItemClicker = onItemClicker;
	}

	/**
	 * Each callback receives the list position of the tapped row. onClick calls onClickImage,
	 * onClickSound and onClickNews.
	 */
	public interface OnItemClicker {
		abstract void onClickImage(int index);

		abstract void onClickSound(int index);

		abstract void onClickNews(int index);

		abstract void onClickError(int index);
	}

	@Override
	public void onClick(View v) {
		// The in and out layouts give the same block different ids, so each kind has two cases.
		// The tag holds the position that getView stored on the block.
		switch (v.getId()) {

		case R.id.chatting_item_in_imagelayout:
			if (onItemClicker != null)
				onItemClicker.onClickImage(Integer.parseInt(v.getTag().toString()));
			break;

		case R.id.chatting_item_out_imagelayout:
			if (onItemClicker != null)
				onItemClicker.onClickImage(Integer.parseInt(v.getTag().toString()));
			break;

		case R.id.chatting_item_in_soundlayout:
			if (onItemClicker != null)
				onItemClicker.onClickSound(Integer.parseInt(v.getTag().toString()));
			break;

		case R.id.chatting_item_out_soundlayout:
			if (onItemClicker != null)
				onItemClicker.onClickSound(Integer.parseInt(v.getTag().toString()));
			break;

		case R.id.chatting_item_in_newslayout:
			if (onItemClicker != null)
				onItemClicker.onClickNews(Integer.parseInt(v.getTag().toString()));
			break;

		case R.id.chatting_item_out_newslayout:
			if (onItemClicker != null)
				onItemClicker.onClickNews(Integer.parseInt(v.getTag().toString()));
			break;

		default:
			break;
		}

	}

	/**
	 * One set of fields serves both layouts; getView fills them from the in or the out ids
	 * depending on io_type.
	 */
	class ViewHolder {
		private TextView toptime;
		private RoundedImageView headimg;
		private ProgressBar pBar;
		private ImageView fssb;
		private TextView textLayout;

		private LinearLayout facetextLayout;
		private ImageView facetextLayout_image;

		private LinearLayout imageLayout;
		private ImageView imageLayout_image;

		private LinearLayout soundLayout;
		private ImageView soundLayout_icon;
		private TextView soundSeconds;
		private GifView gifWebView;

		private TextView newLayout_title;
		private TextView newLayout_time;
		private ImageView newLayout_image;
		private TextView newLayout_desc;
		private LinearLayout newsLayout;
	}

}
