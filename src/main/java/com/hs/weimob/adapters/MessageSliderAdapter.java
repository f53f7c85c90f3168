/*
 * Binds LockCustomer entries into conversation list rows, each inflated item wrapped in a
 * SlideView. getView builds or reuses the SlideView with a ViewHolder in its tag and checks
 * TopDB's pinned list for the current user's aid to pick the background. It then fills in the
 * avatar, name, last message, time, unread badge and colour flag. Rows marked isIsalways are drawn
 * from fixed fields and get no button handlers. Other rows store their SlideView on the item and
 * send flag and delete taps, with the row position, to the MsgSliderCallback. Slide events from
 * every row go on to the listener given to setOnSlideListener.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.FaceUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.hs.weimob.view.SlideView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageSliderAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener {

	private Context context;
	private LayoutInflater inflater;
	private List<LockCustomer> list;
	private UserCenter userCenter;
	/**
	 * Read once at construction, so pinned lookups use the aid of the user held when the adapter
	 * was made.
	 */
	private User user;
	private SlideView.OnSlideListener onSlideListener;
	public MsgSliderCallback msgSliderCallback;
	
	private TopDB topDB;

	public MessageSliderAdapter(Context context, List<LockCustomer> list) {
		this.context = context;

		inflater = LayoutInflater.from(context);

		this.list = list;

		userCenter = UserCenter.getInstance(context);
		user = userCenter.getUser();
		
		topDB = new TopDB(context);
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

		// convertView is cast directly because every row this adapter returns is a SlideView
		// carrying its holder in the tag.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder = null;

		if (slideView == null) {// 如果传进来的是空就RE_LOADVIEW
			View itemView = inflater.inflate(R.layout.list_item, null);
			slideView = new SlideView(context, 2);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			// The adapter listens to each row's slide events and passes them on in onSlide.
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		LockCustomer item = list.get(position);
		// 判断时候是置顶
		List<String> escustomers = topDB.list(user.getAid());
		if(escustomers.contains(item.getOpenid())){
			holder.layout.setBackgroundResource(R.drawable.zhiding_bg);
		}else{
			holder.layout.setBackgroundResource(R.drawable.expandable_child_background);
		}
		
		//设置消息大于0的值
		if (item.getNewmsgsize() > 0) {
			holder.iconCount.setVisibility(View.VISIBLE);
			// Counts above 99 show "N" to keep the badge short, so 100 shows N and 42 shows 42. A
			// count of 0 or less hides the badge.
			if (item.getNewmsgsize() > 99) {
				holder.iconCount.setText("N");
			} else {
				holder.iconCount.setText(String.valueOf(item.getNewmsgsize()));
			}

		} else {
			holder.iconCount.setVisibility(View.GONE);
		}

		if (item.isIsalways()) {// 是否固定布局
			// a recycled row drops the listeners of the customer row it showed before
			holder.flag.setOnClickListener(null);
			holder.delete.setOnClickListener(null);
			// nor its flag icon or open slide
			holder.flag.setImageResource(R.drawable.msg_icon_flag);
			slideView.shrink();

			// In fixed rows, getMsgtime() is used as a drawable resource id for the icon and the
			// nickname is shown without checking markname.
			holder.icon.setImageResource(item.getMsgtime());
			holder.title.setText(item.getNickname());
			holder.vip.setVisibility(View.GONE);
			holder.msg.setText(item.getLastmsg());
			if (item.getTimestamp() == 0) {
				holder.time.setText("");
			} else {
				holder.time.setText(Util.timestamp2str(item.getTimestamp()));
			}
			holder.msgflag.setBackgroundColor(context.getResources().getColor(R.color.white));

		} else {
			// Storing the SlideView on the item lets holders of the item reach its current row;
			// shrink is called on every bind, as for fixed rows.
			item.setSlideView(slideView);

			item.getSlideView().shrink();

			String imageurl = item.getHeadimageurl();
			holder.icon.setImageResource(R.drawable.icon_mengmei);
			if(!Util.isEmpty(imageurl)){
				ImageLoader.getInstance().displayImage(item.getHeadimageurl(), holder.icon);
			}
			// 显示设置了备注名的备注名 否则显示 NickName
			 if(!Util.isEmpty(item.getMarkname())&& !item.getMarkname().equals("null")){
				 holder.title.setText(item.getMarkname());
			}else{
				holder.title.setText(item.getNickname());
			}

			if(!Util.isEmpty(item.getVip())){
				holder.vip.setVisibility(View.VISIBLE);
			}else{
				holder.vip.setVisibility(View.GONE);
			}

			holder.msg.setText(FaceUtil.conver_for_in4messageadpater(context, item.getLastmsg()));

			// With no timestamp, lastaddtime is parsed as "yyyy-MM-dd HH:mm:ss" and its
			// milliseconds are formatted. A string in any other form leaves date null and shows
			// "-".
			if (item.getTimestamp() == 0) {
				SimpleDateFormat sdf=   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = sdf.parse(item.getLastaddtime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (date != null) {
					holder.time.setText(Util.timestamp2str(date.getTime()));
				}else{
					holder.time.setText("-");
				}
				 
			} else {
				holder.time.setText(Util.timestamp2str(item.getTimestamp()));
			}

			// Flag values 1 to 5 pick the matching small marker and large button image. Any other
			// value gets a white marker and the default flag icon.
			if (item.getFlag() == 1) {
				// 红色
				holder.msgflag.setBackgroundResource(R.drawable.flag_red_small);
				holder.flag.setImageResource(R.drawable.flag_red_large);
			} else if (item.getFlag() == 2) {
				// 橙色
				holder.msgflag.setBackgroundResource(R.drawable.flag_orange_small);
				holder.flag.setImageResource(R.drawable.flag_orange_large);
			} else if (item.getFlag() == 3) {
				// 黄色
				holder.msgflag.setBackgroundResource(R.drawable.flag_yellow_small);
				holder.flag.setImageResource(R.drawable.flag_yellow_large);
			} else if (item.getFlag() == 4) {
				// 绿色
				holder.msgflag.setBackgroundResource(R.drawable.flag_green_small);
				holder.flag.setImageResource(R.drawable.flag_green_large);
			} else if (item.getFlag() == 5) {
				// 蓝色
				holder.msgflag.setBackgroundResource(R.drawable.flag_blue_small);
				holder.flag.setImageResource(R.drawable.flag_blue_large);
			} else {
				holder.msgflag.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.flag.setImageResource(R.drawable.msg_icon_flag);
			}

			holder.flag.setOnClickListener(this);
			// onClick parses this position back out of the tag for the callback.
			holder.flag.setTag(position);

			holder.delete.setOnClickListener(this);
			holder.delete.setTag(position);

		}

		return slideView;
	}

	class ViewHolder {
		public RelativeLayout layout;
		public ImageView vip;
		public RoundedImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public TextView iconCount;
		public ImageView delete;

		// 消息标记
		public ImageView msgflag;

		// 标记按钮
		public ImageView flag;

		ViewHolder(View view) {
			layout = (RelativeLayout) view.findViewById(R.id.list_item_layout);
			vip = (ImageView) view.findViewById(R.id.item_vip);
			icon = (RoundedImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			time = (TextView) view.findViewById(R.id.time);
			msgflag = (ImageView) view.findViewById(R.id.msgflag);// 消息标记
			iconCount = (TextView) view.findViewById(R.id.icon_count_text);
			delete = (ImageView) view.findViewById(R.id.delete);
			flag = (ImageView) view.findViewById(R.id.flag);
		}
	}

	/**
	 * attach a OnListener
	 * 
	 * @param onSlideListener
	 */

	public void setOnSlideListener(SlideView.OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	
	public void SetMsgSliderCallback(MsgSliderCallback msgSliderCallback){
		this.msgSliderCallback = msgSliderCallback;
	}


	@Override
	public void onClick(View v) {

		// Only non-fixed rows have these listeners set. Without a MsgSliderCallback the tap is
		// dropped.
		switch (v.getId()) {

		// 标记按钮
		case R.id.flag:

			if (msgSliderCallback != null) {
				msgSliderCallback.onClickFlag(Integer.parseInt(v.getTag().toString()));
			}
			break;

		// 删除按钮
		case R.id.delete:
			if (msgSliderCallback != null) {
				msgSliderCallback.onClickDelete(Integer.parseInt(v.getTag().toString()));
			}
			break;

		}

	}

	/**
	 * Forwards every row's slide event unchanged; when no listener is set, the event goes nowhere.
	 */
	@Override
	public void onSlide(View view, int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(view, status);
		}

	}

	/**
	 * index is the list position that getView stored on the tapped button.
	 */
	public interface MsgSliderCallback {
		abstract void onClickFlag(int index);

		abstract void onClickDelete(int index);
	}

}
