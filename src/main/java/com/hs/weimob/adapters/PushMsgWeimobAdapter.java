/*
 * Binds a list of WeimobMessage records to list rows. Each row shows either a plain layout or a
 * news layout, and a news layout is either a single picture-text item or a head image followed by
 * extra items. getView reuses rows through a ViewHolder kept in the view tag. Every tappable news
 * view gets a PushClick tag holding the row position, item index and URL. The adapter is itself
 * the click listener for those views: onClick reads the tag back and passes it to the callback set
 * through setOnClickItem, if there is one.
 */
package com.hs.weimob.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import com.hs.weimob.entities.MessageAttributeNews;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推送消息基本数据列表适配器
 */

public class PushMsgWeimobAdapter extends BaseAdapter implements OnClickListener{

	private Context context;
	/**
	 * Stored as given, so getCount, getItem and getView all read this same list instance.
	 */
	private List<WeimobMessage> list;
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 * @param context
	 * @param list
	 */
	public PushMsgWeimobAdapter(Context context, List<WeimobMessage> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView, which do not check for null, are
		// never asked for a row.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than message identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A layout is inflated only for a new row; a recycled row gets its views back from the
		// ViewHolder tag without further findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pushmsg_weimob_listitem, null);
			holder.normalLayout = (LinearLayout) convertView.findViewById(R.id.pushmsg_weimob_normal_layout);
			holder.title = (TextView) convertView.findViewById(R.id.pushmsg_weimob_listitem_title);
			holder.date = (TextView) convertView.findViewById(R.id.pushmsg_weimob_listitem_date);
			holder.describe = (TextView) convertView.findViewById(R.id.pushmsg_weimob_listitem_describe);
			holder.attrs_layout = (LinearLayout) convertView.findViewById(R.id.pushmsg_weimob_listitem_attrs_layout);
			
			holder.newsSingleLayout = (LinearLayout) convertView.findViewById(R.id.pushmsg_weimob_news_single_layout);
			holder.newsSingleLayout_title = (TextView) convertView.findViewById(R.id.pushmsg_weimob_news_single_layout_title);
			holder.newsSingleLayout_time = (TextView) convertView.findViewById(R.id.pushmsg_weimob_news_single_layout_time);
			holder.newsSingleLayout_desc = (TextView) convertView.findViewById(R.id.pushmsg_weimob_news_single_layout_desc);
			holder.newsSingleLayout_image = (ImageView) convertView.findViewById(R.id.pushmsg_weimob_news_single_layout_image);
			
			holder.newsMultiLayout = (LinearLayout) convertView.findViewById(R.id.pushmsg_weimob_news_multi_layout);
			holder.newsMultiLayout_image = (ImageView) convertView.findViewById(R.id.pushmsg_weimob_news_multi_layout_image);
			holder.newsMultiLayout_text = (TextView) convertView.findViewById(R.id.pushmsg_weimob_news_multi_layout_text);
			holder.newsMultiLayout_news = (LinearLayout) convertView.findViewById(R.id.pushmsg_weimob_news_multi_layout_news);
			
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WeimobMessage weimobMessage = list.get(position);
		
		// 处理News图文消息类型的显示
		if (weimobMessage.getModuletype().equals("News")) 
		{
			// The equals call requires a non-null module type. News rows hide the plain layout.
			holder.normalLayout.setVisibility(View.GONE);
			
			// Exactly one item selects the single layout and more than one selects the multi
			// layout. Both branches set both layouts' visibility because the row may be recycled
			// from a different message type.
			List<MessageAttributeNews> news = weimobMessage.getAttributeNews();
			// 单图文消息类型
			if (news.size() == 1) 
			{
				holder.newsSingleLayout.setVisibility(View.VISIBLE);
				holder.newsMultiLayout.setVisibility(View.GONE);
				
				MessageAttributeNews messageAttributeNews = news.get(0);
				
				holder.newsSingleLayout_title.setText(messageAttributeNews.getTitle());
				holder.newsSingleLayout_time.setText(Util.timestamp2str(messageAttributeNews.getTimestamp()));
				holder.newsSingleLayout_desc.setText(messageAttributeNews.getKeyword());
				String imageUrl = messageAttributeNews.getPicurl();
				if (!Util.isEmpty(imageUrl)) 
				{
					// Images load only for non-empty URLs, and the URL passes through Uri.parse
					// and back to a string before ImageLoader receives it.
					ImageLoader.getInstance().displayImage(Uri.parse(imageUrl).toString(), holder.newsSingleLayout_image);
				}
				
				// A single item always reports index 0. The tag goes on the whole single layout,
				// so a tap anywhere on it reaches onClick.
				PushClick pushClick = new PushClick();
				pushClick.setPosition(position);
				pushClick.setIndex(0);
				pushClick.setUrl(messageAttributeNews.getUrl());
				
				// onClick casts the tag to PushClick, so every view given this listener must carry
				// a PushClick tag.
				holder.newsSingleLayout.setOnClickListener(this);
				holder.newsSingleLayout.setTag(pushClick);
				
			}
			// 多图文消息类型
			else if (news.size() > 1) 
			{
				holder.newsSingleLayout.setVisibility(View.GONE);
				holder.newsMultiLayout.setVisibility(View.VISIBLE);
				
				// The first item becomes the head entry, showing its picture and its title.
				MessageAttributeNews messageAttributeNews = news.get(0);
				
				String imageUrl = messageAttributeNews.getPicurl();
				if (!Util.isEmpty(imageUrl)) 
				{
					ImageLoader.getInstance().displayImage(Uri.parse(imageUrl).toString(), holder.newsMultiLayout_image);
				}
				
				holder.newsMultiLayout_text.setText(messageAttributeNews.getTitle());
				
				PushClick pushClick = new PushClick();
				pushClick.setPosition(position);
				pushClick.setIndex(0);
				pushClick.setUrl(messageAttributeNews.getUrl());
				
				// Only the head image is clickable, not the head text beside it.
				holder.newsMultiLayout_image.setOnClickListener(this);
				holder.newsMultiLayout_image.setTag(pushClick);
				
				if (news.size() > 1)
				{
					
					// A recycled row may still hold item views from another message; clearing them
					// first keeps the extra items from piling up.
					holder.newsMultiLayout_news.removeAllViews();
					
					// The loop starts at 1 because item 0 is the head. With three items, two rows
					// are added, tagged with indexes 1 and 2.
					for (int i = 1; i < news.size(); i++) 
					{
						View newitemView = LayoutInflater.from(context).inflate(R.layout.pushmsg_weimob_multilayout, null);
						ImageView itemImageView = (ImageView) newitemView.findViewById(R.id.pushmsg_weimob_news_multi_layout_newsitem_image);
						TextView itemTextView = (TextView) newitemView.findViewById(R.id.pushmsg_weimob_news_multi_layout_newsitem_text);
						
						MessageAttributeNews newItem = news.get(i);
						
						String imageUrL = newItem.getPicurl();
						if (!Util.isEmpty(imageUrL)) 
						{
							ImageLoader.getInstance().displayImage(Uri.parse(imageUrL).toString(), itemImageView);
						}
						
						// Extra items show their keyword, while the head shows its title.
						itemTextView.setText(newItem.getKeyword());
						
						holder.newsMultiLayout_news.addView(newitemView,
								new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
						PushClick itemPushClick = new PushClick();
						itemPushClick.setPosition(position);
						itemPushClick.setIndex(i);
						itemPushClick.setUrl(newItem.getUrl());
						
						newitemView.setOnClickListener(this);
						newitemView.setTag(itemPushClick);
					}
					
				}
				
			}
			
			
			
		}

		// 其它类型
		else {
			
			// Any other module type shows the plain layout and hides both news layouts.
			holder.normalLayout.setVisibility(View.VISIBLE);
			holder.newsSingleLayout.setVisibility(View.GONE);
			holder.newsMultiLayout.setVisibility(View.GONE);
		}
		
		// Title, date, description and attributes are filled for every row, News rows included.
		holder.title.setText(weimobMessage.getTitle());
		holder.date.setText(weimobMessage.getAddtime());

		// 将&lt;替换成<
		// 将&gt;替换成>

		String replaced_describe = weimobMessage.getDescribe().replace("&lt;", "<").replace("&gt;", ">");
		// Escaped tags are unescaped first so they are parsed as real markup. For example,
		// "&lt;b&gt;x&lt;/b&gt;" is shown as a bold x.
		holder.describe.setText(Html.fromHtml(replaced_describe));

		
		// Hidden first so that a recycled row does not keep showing attributes from its previous
		// message when this message has none.
		holder.attrs_layout.setVisibility(View.GONE);
		// 附加处理 属性值
		if (weimobMessage.getAttribute().size() > 0) {
			holder.attrs_layout.setVisibility(View.VISIBLE);
			// Old attribute rows are cleared before rebuilding, for the same recycling reason as
			// the news items.
			holder.attrs_layout.removeAllViews();

			for (int i = 0; i < weimobMessage.getAttribute().size(); i++) {

				// Each attribute becomes a horizontal row, built in code, holding a key TextView
				// and a value TextView.
				LinearLayout attrsitemLayout = new LinearLayout(context);
				attrsitemLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				attrsitemLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView attrs_keyTextView = new TextView(context);
				attrs_keyTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				attrs_keyTextView.setPadding(0, 3, 0, 3);
				attrs_keyTextView.setTextColor(Color.BLACK);
				attrs_keyTextView.setTextSize(18f);

				TextView attrs_valueTextView = new TextView(context);
				attrs_valueTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				attrs_valueTextView.setPadding(0, 4, 0, 4);
				attrs_valueTextView.setTextColor(Color.BLACK);
				attrs_valueTextView.setTextSize(18f);

				MessageAttribute messageAttrs = weimobMessage.getAttribute().get(i);

				// The name and value are unescaped the same way as the description, so both must
				// be non-null.
				String attrs_key = messageAttrs.getName().replace("&lt;", "<").replace("&gt;", ">");
				String attrs_value = messageAttrs.getValue().replace("&lt;", "<").replace("&gt;", ">");

				// 将电话号码转换为可以点击的超链接

				if (messageAttrs.getType().equals("Tel")) {

					// The mask is set before setText because auto-linking is applied when text is
					// set. Only the value of a Tel attribute gets clickable phone numbers.
					attrs_valueTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				}

				// Paragraph tags become line breaks, and two non-breaking spaces separate the key
				// from the value. For example, "<p>Phone</p>" renders as a break followed by
				// "Phone" and two spaces.
				attrs_keyTextView.setText(Html.fromHtml((attrs_key.replace("<p>",
						"<br>").replace("</p>", "")) + "&nbsp;&nbsp;"));
				attrs_valueTextView.setText(Html.fromHtml(attrs_value.replace("<p>", "<br>").replace("</p>", "")));

				// Passing these params to addView replaces the MATCH_PARENT params set earlier on
				// each TextView, so the key and value sit side by side at their natural widths.
				LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				attrsitemLayout.addView(attrs_keyTextView, itemParams);
				attrsitemLayout.addView(attrs_valueTextView, itemParams);

				holder.attrs_layout.addView(attrsitemLayout);

			}
		}
		
		return convertView;
	}

	/**
	 * Holds the views of one inflated row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout normalLayout;
		TextView title, date, describe;			// 标题、时间、详细内容
		LinearLayout attrs_layout;				// 消息的属性列表
		
		LinearLayout newsSingleLayout;			// News的单图文显示布局
		TextView newsSingleLayout_title;		// 单图文标题
		TextView newsSingleLayout_time;			// 单图文时间
		TextView newsSingleLayout_desc;			// 单图文简介
		ImageView newsSingleLayout_image;		// 单图文图片
		
		LinearLayout newsMultiLayout;			// News的多图文显示布局
		ImageView newsMultiLayout_image;		// 多图文首图
		TextView newsMultiLayout_text;			// 多图文首图文字
		LinearLayout newsMultiLayout_news;		// 多图文多图文集合
	}
	
	/**
	 * Stays null until setOnClickItem is called; until then, taps are ignored.
	 */
	private OnPushWeimobMsgOnCLicker onPushWeimobMsgOnCLicker;
	
	// 设置图文点击的回调
	public void setOnClickItem(
			OnPushWeimobMsgOnCLicker onPushWeimobMsgOnCLicker) 
	{
		this.onPushWeimobMsgOnCLicker = onPushWeimobMsgOnCLicker;
	}
	
	public interface OnPushWeimobMsgOnCLicker 
	{
		void onClick(PushClick v);
	}
	
	@Override
	public void onClick(View v) {
		if (this.onPushWeimobMsgOnCLicker != null) {
			// Returns the tag attached in getView, whose fields give the row, the item within the
			// row, and the URL to open.
			this.onPushWeimobMsgOnCLicker.onClick((PushClick)v.getTag());
		}
	}
	
	//第几行 点击URL
	public class PushClick
	{
		/**
		 * Row position in the adapter at the time the row was bound.
		 */
		int position;		// 第几行
		/**
		 * 0 for the single item or the head image, and 1 upward for the extra items in a multi
		 * layout.
		 */
		int index;			// 第几图文
		/**
		 * Copied from the news item's getUrl when the row is bound; no check is made for empty
		 * values.
		 */
		String url;
		
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		
		
	}
}
