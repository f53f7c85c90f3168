/*
 * Binds a list of WeimobMessage items to rows showing title, date, optional HTML description,
 * runtime-built attribute rows and a bottom bar of up to three actions: connect, cancel and OK.
 * Each bind resets every optional part before revealing what the current message needs, so
 * recycled rows carry nothing over. The adapter is itself the click listener for all three action
 * views. getView stores the row position in each visible action's tag, and onClick reads it back
 * and passes it to the OnButtonClicker set through setOnButtonClicker.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.MessageAttribute;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.utils.Util;

import java.util.List;

public class PushMsgOrderAdapter extends BaseAdapter implements OnClickListener{
	private Context context;
	private List<WeimobMessage> list;
	private LayoutInflater inflater;
	
	public PushMsgOrderAdapter(Context context, List<WeimobMessage> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position, so it is not stable if the list is reordered.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if(arg1==null){
			viewHolder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.pushmsg_order_listitem, null);
			viewHolder.title = (TextView) arg1.findViewById(R.id.pushmsg_order_listitem_title);
			viewHolder.date = (TextView) arg1.findViewById(R.id.pushmsg_order_listitem_date);
			viewHolder.describe = (TextView) arg1.findViewById(R.id.pushmsg_order_listitem_describe);
			viewHolder.attrsLayout = (LinearLayout) arg1.findViewById(R.id.pushmsg_order_listitem_attrs_layout);
			viewHolder.buttomLine = (ImageView) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_line);
			viewHolder.buttomLine1 = (ImageView) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_line1);
			viewHolder.buttomLine2 = (ImageView) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_line2);
			viewHolder.bottomConnect = (TextView) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_connect);
			viewHolder.bottomCancel = (TextView) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_cancel);
			viewHolder.bottomOk = (TextView) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_ok);
			viewHolder.connectLayout = (LinearLayout) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_connect_layout);
			viewHolder.cancelLayout = (LinearLayout) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_cancel_layout);
			viewHolder.okLayout = (LinearLayout) arg1.findViewById(R.id.pushmsg_order_listitem_bottom_ok_layout);
			// Listeners are attached once per inflated row; since one listener serves all rows,
			// the row is known only from the tag set at bind time.
			viewHolder.bottomConnect.setOnClickListener(this);
			viewHolder.bottomCancel.setOnClickListener(this);
			viewHolder.bottomOk.setOnClickListener(this);
			arg1.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) arg1.getTag();
		}
		WeimobMessage item=list.get(arg0);
		viewHolder.title.setText(item.getTitle());
		viewHolder.date.setText(item.getAddtime());

		// The description view is hidden when Util.isEmpty reports no text, so HTML parsing only
		// runs on actual text.
		if (!Util.isEmpty(item.getDescribe())) {
			// Escaped tags are turned back into real ones so Html.fromHtml renders them as markup.
			String replaced_describe = item.getDescribe().replace("&lt;", "<").replace("&gt;", ">"); 
			viewHolder.describe.setVisibility(View.VISIBLE);
			viewHolder.describe.setText(Html.fromHtml(replaced_describe));
		} else {
			viewHolder.describe.setVisibility(View.GONE);
		}
		
		// Reset before rebinding, since a recycled row may show an earlier message's attributes.
		viewHolder.attrsLayout.setVisibility(View.GONE);
		if(item.getAttribute().size()>0) {
			viewHolder.attrsLayout.setVisibility(View.VISIBLE);
			// Without clearing, each rebind would append another copy of the attribute rows.
			viewHolder.attrsLayout.removeAllViews();
			for (int i = 0; i < item.getAttribute().size(); i++) {
				LinearLayout attrsitemLayout = new LinearLayout(this.context);
				attrsitemLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				attrsitemLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView textview_key = new TextView(this.context);
				textview_key.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				textview_key.setPadding(0, 3, 0, 3);
				textview_key.setTextColor(Color.BLACK);
				textview_key.setTextSize(18);	
				
				TextView textview_value = new TextView(this.context);
				textview_value.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				textview_value.setPadding(0, 4, 0, 4);
				textview_value.setTextColor(Color.BLACK);
				textview_value.setTextSize(18);	
				
				MessageAttribute attr_item=item.getAttribute().get(i);
				String attrs_key = attr_item.getName().replace("&lt;", "<").replace("&gt;", ">");
				String attrs_value = attr_item.getValue().replace("&lt;", "<").replace("&gt;", ">");
				
				// Only an exact, case-sensitive "Tel" type makes the value's phone numbers
				// tappable.
				if(attr_item.getType().equals("Tel")){
					textview_value.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				}
				
				// Each <p> becomes <br> and </p> is dropped; two &nbsp; keep a gap before the
				// value. Example: "&lt;p&gt;Total&lt;/p&gt;" renders as a line break, then "Total"
				// and two spaces.
				textview_key.setText(Html.fromHtml(attrs_key.replace("<p>", "<br>").replace("</p>", "")+"&nbsp;&nbsp;"));
				textview_value.setText(Html.fromHtml(attrs_value.replace("<p>", "<br>").replace("</p>", "")));
				
				// Passing these params to addView makes key and value wrap their text side by
				// side, overriding the FILL_PARENT params set on them above.
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				attrsitemLayout.addView(textview_key,layoutParams);
				attrsitemLayout.addView(textview_value,layoutParams);
				
				viewHolder.attrsLayout.addView(attrsitemLayout);
			}
		}
		
		// Everything in the bar starts hidden and is revealed piece by piece, so a recycled row
		// drops actions the current message lacks.
		if (item.getButton().size() > 0) {
			viewHolder.buttomLine.setVisibility(View.VISIBLE);
			viewHolder.buttomLine1.setVisibility(View.GONE);
			viewHolder.buttomLine2.setVisibility(View.GONE);
			viewHolder.connectLayout.setVisibility(View.GONE);
			viewHolder.cancelLayout.setVisibility(View.GONE);
			viewHolder.okLayout.setVisibility(View.GONE);
			
			// Connect appears only when the message has an openid, and its separator goes with it.
			if(!Util.isEmpty(item.getOpenid())){
				viewHolder.connectLayout.setVisibility(View.VISIBLE);
				// The tag holds the position as an Integer; onClick turns it back through toString
				// and parseInt.
				viewHolder.bottomConnect.setTag(arg0);
				viewHolder.buttomLine1.setVisibility(View.VISIBLE);
			}
			
			// Every button whose type is not exactly "OK" fills the cancel slot, and two buttons
			// of one kind overwrite each other, so the last name wins. Example: buttons OK
			// "Accept" and other "Reject" show both slots plus the second separator.
			for (int i = 0; i < item.getButton().size(); i++) {
				MessageAttribute tmp = item.getButton().get(i);
				if (tmp.getType().equals("OK")) {
					viewHolder.okLayout.setVisibility(View.VISIBLE);
					viewHolder.bottomOk.setText(tmp.getName());
					viewHolder.bottomOk.setTag(arg0);
				} else {
					viewHolder.cancelLayout.setVisibility(View.VISIBLE);
					viewHolder.bottomCancel.setText(tmp.getName());
					viewHolder.bottomCancel.setTag(arg0);
					viewHolder.buttomLine2.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With no buttons the whole bar is hidden, connect included, even when an openid is
			// present.
			viewHolder.buttomLine.setVisibility(View.GONE);
			viewHolder.buttomLine1.setVisibility(View.GONE);
			viewHolder.buttomLine2.setVisibility(View.GONE);
			viewHolder.connectLayout.setVisibility(View.GONE);
			viewHolder.cancelLayout.setVisibility(View.GONE);
			viewHolder.okLayout.setVisibility(View.GONE);
		}
		return arg1;
	}
	
	@Override
	public void onClick(View v){
		// The three id checks are separate, and a view matches at most one; with no
		// OnButtonClicker set, the click is ignored.
		if(v.getId() == R.id.pushmsg_order_listitem_bottom_connect){
			if(onButtonClicker!=null){
				onButtonClicker.onConnect(Integer.parseInt(v.getTag().toString()));
			}
		}
		if(v.getId() == R.id.pushmsg_order_listitem_bottom_cancel){
			if(onButtonClicker!=null){
				onButtonClicker.onCancel(Integer.parseInt(v.getTag().toString()));
			}
		}
		if(v.getId() == R.id.pushmsg_order_listitem_bottom_ok){
			if(onButtonClicker!=null){
				onButtonClicker.onOk(Integer.parseInt(v.getTag().toString()));
			}
		}
	}
	
	class ViewHolder{
		TextView title;
		TextView date;
		TextView describe;
		LinearLayout attrsLayout;
		ImageView buttomLine;
		ImageView buttomLine1;
		ImageView buttomLine2;
		TextView bottomConnect;
		TextView bottomCancel;
		TextView bottomOk;
		LinearLayout connectLayout;
		LinearLayout cancelLayout;
		LinearLayout okLayout;
	}
	
	/**
	 * Null until setOnButtonClicker is called; onClick checks it before each call.
	 */
	private OnButtonClicker onButtonClicker;

	public void setOnButtonClicker(OnButtonClicker onButtonClicker) {
		this.onButtonClicker = onButtonClicker;
	}

	/**
	 * Each position is an index into the list given to the constructor, so a receiver can fetch
	 * the message with getItem.
	 */
	public interface OnButtonClicker{
		public void onConnect(int position);
		public void onCancel(int position);
		public void onOk(int position);
	}

}
