/*
 * Binds a list of WeimobMessage items to list rows, each showing a title, a date, an HTML-rendered
 * description and a block of key/value rows built at runtime from the message's attributes.
 * getView inflates a row only when the list offers no recycled view, and caches its child views in
 * a ViewHolder kept as the row's tag. Every bind first resets the attribute block, so a recycled
 * row never keeps another message's attributes.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.entities.MessageAttribute;
import com.hs.weimob.entities.WeimobMessage;

import java.util.List;

public class PushMsgMemberAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Kept by reference, not copied, so changes to the caller's list show up once the adapter is
	 * told its data changed.
	 */
	private List<WeimobMessage> list;
	private LayoutInflater inflater;
	
	public PushMsgMemberAdapter(Context context, List<WeimobMessage> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids do not follow an item when the list is reordered.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Child lookups happen once per inflated row; later binds reuse the holder's references.
		if(arg1==null){
			viewHolder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.pushmsg_member_listitem, null);
			viewHolder.title = (TextView) arg1.findViewById(R.id.pushmsg_member_listitem_title);
			viewHolder.date = (TextView) arg1.findViewById(R.id.pushmsg_member_listitem_date);
			viewHolder.describe = (TextView) arg1.findViewById(R.id.pushmsg_member_listitem_describe);
			viewHolder.attrs_layout = (LinearLayout) arg1.findViewById(R.id.pushmsg_member_listitem_attrs_layout);
			arg1.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) arg1.getTag();
		}
		WeimobMessage item=list.get(arg0);
		viewHolder.title.setText(item.getTitle());
		viewHolder.date.setText(item.getAddtime());

		// The text arrives with its tags escaped. Only &lt; and &gt; are turned back so
		// Html.fromHtml renders them as markup. Other entities are left to fromHtml. The text must
		// be non-null here, or replace throws.
		String replaced_describe = item.getDescribe().replace("&lt;", "<").replace("&gt;", ">"); 
		viewHolder.describe.setText(Html.fromHtml(replaced_describe));
		
		// Hidden first because a recycled row may still hold an earlier message's attribute rows;
		// with no attributes they stay hidden.
		viewHolder.attrs_layout.setVisibility(View.GONE);
		if(item.getAttribute().size()>0){
			viewHolder.attrs_layout.setVisibility(View.VISIBLE);
			// Clears rows added for a previous message, or each rebind would append duplicates.
			viewHolder.attrs_layout.removeAllViews();
			for (int i = 0; i < item.getAttribute().size(); i++) {
				LinearLayout attrs_item_layout = new LinearLayout(this.context);
				// These params go unused when the row is added below, since addView without params
				// then keeps them as the row's own.
				attrs_item_layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				attrs_item_layout.setOrientation(LinearLayout.HORIZONTAL);
				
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
				// Example: a name of "&lt;p&gt;Phone&lt;/p&gt;" becomes "<p>Phone</p>", then
				// "<br>Phone&nbsp;&nbsp;" before rendering.
				String attrs_key = attr_item.getName().replace("&lt;", "<").replace("&gt;", ">");
				String attrs_value = attr_item.getValue().replace("&lt;", "<").replace("&gt;", ">");
				
				// Only a type of exactly "Tel" gets tappable phone links; the comparison is
				// case-sensitive and getType must not be null.
				if(attr_item.getType().equals("Tel")){
					textview_value.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				}
				
				// Each <p> becomes <br> and </p> is dropped, so paragraphs break lines without
				// fromHtml's extra spacing. The two &nbsp; keep a visible gap before the value.
				textview_key.setText(Html.fromHtml(attrs_key.replace("<p>", "<br>").replace("</p>", "")+"&nbsp;&nbsp;"));
				textview_value.setText(Html.fromHtml(attrs_value.replace("<p>", "<br>").replace("</p>", "")));
				
				// These params, passed to addView, replace the FILL_PARENT ones set on each
				// TextView, so key and value wrap their text and sit side by side.
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				attrs_item_layout.addView(textview_key,layoutParams);
				attrs_item_layout.addView(textview_value,layoutParams);
				
				viewHolder.attrs_layout.addView(attrs_item_layout);
			}
		}
		
		return arg1;
	}
	
	/**
	 * Holds the views of one inflated row so rebinding skips findViewById.
	 */
	class ViewHolder{
		TextView title;
		TextView date;
		TextView describe;
		LinearLayout attrs_layout;
	}

}
