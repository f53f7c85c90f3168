/*
 * Shows the current user's marked customers, those whose flag is 1 to 5, read from LockCustomersDB
 * and listed in a pull-to-refresh list of swipeable rows with a search box as a header. refresh()
 * rebuilds mMessageItems in place from the database, and the adapter reads that same list. The
 * search watcher, the pull-down listener and onResume all run refresh() first. Tapping a row opens
 * UserMarkActivity, and its result codes update the item and the database. The row's flag button
 * asks the server to remove the mark, and deleteCallback then resets the item locally.
 */
package com.hs.weimob.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.childactivities.ChildBaseActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.DeleteMarkJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.url.DeleteMarkURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.hs.weimob.view.SlideView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*
 * 标记列表
 *
 * */
public class WeimobFlagFragment extends WeimobBaseFragment implements SlideView.OnSlideListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View fragmentView;
	private User user;

	private Context context;
	private UserCenter userCenter;// 用户数据中心

	/**
	 * The same list instance is passed to FlagGroupAdapter, so it must only be cleared and
	 * refilled, never reassigned, or the adapter would keep showing a stale list.
	 */
	private List<LockCustomer> mMessageItems;
	private List<LockCustomer> searchResults;

	/**
	 * The one row that is currently swiped open, so that opening another row or tapping the list
	 * can close it first.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private PullToRefreshSlideListView mListView;

	private LinearLayout searchLayout;
	private EditText searchText;
	private FlagGroupAdapter flagGroupAdapter;

	private View searchView;

	private InputMethodManager imm;

	private LockCustomersDB lockCustomersDB;

	private Dialog dialog;

	public WeimobFlagFragment() {
		super();
		mMessageItems = new ArrayList<LockCustomer>();
		searchResults = new ArrayList<LockCustomer>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("WeimobFlagFragment -> onCreate()");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("WeimobFlagFragment -> onCreateView()");
		// The application context, not the activity, is used for the database, the adapter
		// inflater and the toasts.
		context = getActivity().getApplicationContext();
		fragmentView = inflater.inflate(R.layout.fragment_flag_layout,
				container, false);

		userCenter = UserCenter.getInstance(context);
		user = userCenter.getUser();
		initView();

		return fragmentView;
	}

	private void clearSearchAction() {
		searchText.setText("");
		searchText.clearFocus();
	}

	@Override
	public void onResume() {
		LogUtil.d("WeimobFlagFragment onResume");
		// Setting the text to empty fires the text watcher, which already calls refresh(). The
		// refresh() that follows reloads the list once more from the database.
		clearSearchAction();
		refresh();
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtil.d("WeimobFlagFragment onPause");
		super.onPause();
	}

	private void refresh() {
		// Requires initView() to have created lockCustomersDB, flagGroupAdapter and mListView, so
		// this can only run after onCreateView.
		List<LockCustomer> dbList = lockCustomersDB.getLockCustomers(user.getAid());
		List<LockCustomer> addList = new ArrayList<LockCustomer>();
		for (int i = 0; i < dbList.size(); i++) {
			// Keeps only flags 1 to 5, the values getView draws as red, orange, yellow, green or
			// blue. Items with flag 0, which a removed or completed mark gets, drop out of the
			// list.
			if (dbList.get(i).getFlag() == 1 || dbList.get(i).getFlag() == 2 || dbList.get(i).getFlag() == 3
					|| dbList.get(i).getFlag() == 4 || dbList.get(i).getFlag() == 5) {
				addList.add(dbList.get(i));
			}
		}
		if (mMessageItems.size() > 0) {
			mMessageItems.clear();
		}
		mMessageItems.addAll(addList);
		flagGroupAdapter.notifyDataSetChanged();
		// Also ends the pull-to-refresh spinner, so every caller, not only the pull gesture,
		// passes through here.
		mListView.onRefreshComplete();
	}

	private void initView() {
		// The progress dialog needs the activity, not the application context, and it is shown
		// while a delete request is in flight.
		dialog = DialogUtil.getProgressDialog(getActivity(), context.getResources().getString(R.string.chulizhong));
		dialog.setCanceledOnTouchOutside(false);
		mListView = (PullToRefreshSlideListView) fragmentView.findViewById(R.id.flag_fragment_list);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸列表时收起软键盘
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getActivity().getCurrentFocus() != null &&
							getActivity().getCurrentFocus().getWindowToken() != null) {
						if (imm != null) {
							imm.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}

					}
				}
				// Returning false lets the list still handle the touch as a scroll or an item
				// click after the keyboard is hidden.
				return false;
			}
		});

		lockCustomersDB = new LockCustomersDB(context);
		List<LockCustomer> dbList = lockCustomersDB.getLockCustomers(user.getAid());
		List<LockCustomer> addList = new ArrayList<LockCustomer>();
		for (int i = 0; i < dbList.size(); i++) {
			if (dbList.get(i).getFlag() == 1 || dbList.get(i).getFlag() == 2 || dbList.get(i).getFlag() == 3
					|| dbList.get(i).getFlag() == 4 || dbList.get(i).getFlag() == 5) {
				addList.add(dbList.get(i));
			}
		}
		if (mMessageItems.size() > 0) {
			mMessageItems.clear();
		}
		mMessageItems.addAll(addList);
		// The adapter is created here and not in refresh(), because refresh() only notifies an
		// existing adapter.
		flagGroupAdapter = new FlagGroupAdapter(context, mMessageItems);
		mListView.getRefreshableView().setAdapter(flagGroupAdapter);
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(onRefreshListener);

		searchView = LayoutInflater.from(context).inflate(R.layout.common_search_layout, null);
		searchLayout = (LinearLayout) searchView.findViewById(R.id.common_search_layout);
		searchText = (EditText) searchView.findViewById(R.id.common_search_edit);

		searchText.addTextChangedListener(textWatcher);
		// This header adds a row ahead of the data rows, which is one reason onItemClick shifts
		// positions.
		mListView.getRefreshableView().addHeaderView(searchView);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke first reloads the full flagged list, so the search filters all
			// flagged items and not the results of the last search.
			refresh();
			// If nothing is flagged there is nothing to filter, and the reloaded empty list stays
			// as it is.
			if (mMessageItems.size() >= 1) {
				if (searchResults.size() > 0) {
					searchResults.clear();
				}
				for (LockCustomer item : mMessageItems) {
					// The match is case-sensitive on nickname or markname. Typing "an" keeps "Dan"
					// but not "Anna". An empty query matches every item that has a non-empty name.
					if (!Util.isEmpty(item.getNickname()) && item.getNickname().contains(s) ||
							!Util.isEmpty(item.getMarkname()) && item.getMarkname().contains(s)) {// 标记
						searchResults.add(item);
					}
				}
				if (mMessageItems.size() > 0) {
					mMessageItems.clear();
				}
				mMessageItems.addAll(searchResults);
				flagGroupAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 下拉刷新
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clearing the text already triggers a refresh through the watcher, and refresh() then
			// runs again explicitly.
			searchText.setText("");
			refresh();
		}
	};

	@Override
	public void onSlide(View view, int status) {
		// Closes the previously opened row when a different row reports a slide, so at most one
		// row stays open.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 已滑开
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}

	}

	/**
	 * The index in mMessageItems of the row being deleted, or -1 when no deletion is pending.
	 * deleteCallback reads it to find the item.
	 */
	private int deletePosition = -1;

	private void deleteFlag(LockCustomer lockCustomer) {
		String url = DeleteMarkURL.generate(context, String.valueOf(lockCustomer.getAid()), lockCustomer.getOpenid(),
				String.valueOf(user.getId()));
		// The request runs asynchronously. Only after a server status of 200 does deleteCallback
		// change the item and the database.
		HttpRequest.get(url, deleteCallback);
		if (dialog != null) {
			dialog.show();
		}

	}

	private HttpCallback deleteCallback = new HttpCallback() {

		public void success(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Any status other than 200 counts as a failure, and the item stays flagged.
			int code = DeleteMarkJSON.statusCode(result);
			if (code == 200) {
				ToastUtil.showLong(context, context.getResources().getString(R.string.yishanchu));
				if (deletePosition != -1) {
					LockCustomer lockCustomer = mMessageItems.get(deletePosition);
					LogUtil.d("item:" + lockCustomer.getNickname());
					// Setting the flag to 0 and clearing the mark, then saving, makes the next
					// refresh() leave this customer out of the list.
					lockCustomer.setFlag(0);
					lockCustomer.setFlagmark("");
					lockCustomersDB.updateFlag(lockCustomer);
					refresh();
					deletePosition = -1;
				}
			} else {
				ToastUtil.showLong(context, context.getResources().getString(R.string.shanchushibai));
			}
		}

		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showLong(context, context.getResources().getString(R.string.shanchushibai));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flag:
			// The tag holds the row's adapter position as an Integer, set in getView, and it is
			// parsed back here as an index into mMessageItems.
			LockCustomer lockCustomer = mMessageItems.get(Integer.parseInt(v.getTag().toString()));
			deleteFlag(lockCustomer);
			deletePosition = Integer.parseInt(v.getTag().toString());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the two rows ahead of the first data row, so list position 2 becomes
		// mMessageItems index 0.
		int i = position - 2;
		// 0: 未滑开
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn.getSlideStatus() != SlideView.SLIDE_STATUS_OFF) {
			mLastSlideViewWithStatusOn.shrink();
		} else {
			LockCustomer lockCustomer = mMessageItems.get(i);
			Intent markIntent = new Intent(getActivity(), UserMarkActivity.class);
			LockCustomer2 lockCustomer2 = Util.lockCustomer_2(lockCustomer);
			// This index comes back in the result Intent, and onActivityResult uses it to find the
			// same item.
			markIntent.putExtra("position", i);
			markIntent.putExtra("item", lockCustomer2);
			startActivityForResult(markIntent, ChildBaseActivity.REQUEST_CODE);
			getActivity().overridePendingTransition(R.anim.anim_start_slide_enter,
					R.anim.anim_start_slide_exit);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 修改标记
		if (requestCode == ChildBaseActivity.REQUEST_CODE && resultCode == 3) {
			int flag = data.getIntExtra("flag", -1);
			int position = data.getIntExtra("position", -1);
			String flagMark = data.getStringExtra("flagmark");
			if (!(flag == -1 || position == -1)) {
				LockCustomer lockCustomer = mMessageItems.get(position);
				lockCustomer.setFlag(flag);
				lockCustomer.setFlagmark(flagMark);
				lockCustomersDB.updateFlag(lockCustomer);
				mMessageItems.get(position).setFlag(flag);
				mMessageItems.get(position).setFlagmark(flagMark);
				flagGroupAdapter.notifyDataSetChanged();
			}
		}
		// 发起服务完成
		if (requestCode == ChildBaseActivity.REQUEST_CODE && resultCode == 4) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				LockCustomer lockCustomer = mMessageItems.get(position);
				lockCustomer.setIscomplete(true);
				lockCustomer.setFlag(0);
				lockCustomersDB.updateFlag(lockCustomer);
				mMessageItems.get(position).setIscomplete(true);
				flagGroupAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 通过这个类来缓存当前正在使用的view
	 * 
	 * 提高列表的加载速度
	 * 
	 */
	class ViewHolder {
		public ImageView vip;
		public RoundedImageView icon;
		public TextView iconCount;
		public TextView title;
		public TextView msg;
		public TextView time;
		public ImageView msgflag;
		public ImageView delete;
		public ImageView flag;

		/**
		 * Looks up each child view once per inflated row. getView stores the holder as the
		 * SlideView tag and reuses it for recycled rows.
		 */
		ViewHolder(View view) {
			vip = (ImageView) view.findViewById(R.id.item_vip);
			icon = (RoundedImageView) view.findViewById(R.id.icon);
			iconCount = (TextView) view.findViewById(R.id.icon_count_text);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			time = (TextView) view.findViewById(R.id.time);
			msgflag = (ImageView) view.findViewById(R.id.msgflag);
			delete = (ImageView) view.findViewById(R.id.delete);
			flag = (ImageView) view.findViewById(R.id.flag);
		}
	}

	class FlagGroupAdapter extends BaseAdapter {
		private Context context;
		private List<LockCustomer> list;
		private LayoutInflater mInflater;

		public FlagGroupAdapter(Context context, List<LockCustomer> list) {
			this.context = context;
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (list != null) ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.list_item, null);
				itemView.setBackgroundResource(R.drawable.expandable_child_background);
				// Each row's layout is wrapped in a SlideView, which can be swiped to reveal the
				// flag and delete buttons. The fragment listens for slides so it can keep only one
				// row open.
				slideView = new SlideView(context, 1);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(WeimobFlagFragment.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			LockCustomer item = list.get(position);
			// Rows marked isIsalways show only a name, and their getMsgtime() value is used
			// directly as the icon resource id.
			if (item.isIsalways()) {
				holder.icon.setImageResource(item.getMsgtime());
				holder.title.setText(item.getNickname());
				holder.msg.setText("");
				holder.time.setText("");
			} else {
				item.setSlideView(slideView);
				// Shrinks the row because a recycled view may still be swiped open from the item
				// it showed before.
				item.getSlideView().shrink();
				holder.icon.setImageResource(R.drawable.app_icon);
				String imageUrl = item.getHeadimageurl();
				// The placeholder is set first, so a recycled row never shows the previous item's
				// avatar while ImageLoader fetches the new one.
				holder.icon.setImageResource(R.drawable.icon_mengmei);
				if (!Util.isEmpty(imageUrl)) {
					ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
				}
				// A markname that is the literal text "null" counts as missing, and the nickname
				// is shown instead.
				if (!Util.isEmpty(item.getMarkname()) && !item.getMarkname().equals("null")) {
					holder.title.setText(item.getMarkname());
				} else {
					holder.title.setText(item.getNickname());
				}
				holder.iconCount.setVisibility(View.GONE);
				if (!Util.isEmpty(item.getVip())) {
					holder.vip.setVisibility(View.VISIBLE);
				} else {
					holder.vip.setVisibility(View.GONE);
				}
				if (item.getFlag() == 1) {
					holder.msgflag.setBackgroundResource(R.drawable.flag_red_small);
				} else if (item.getFlag() == 2) {
					holder.msgflag.setBackgroundResource(R.drawable.flag_orange_small);
				} else if (item.getFlag() == 3) {
					holder.msgflag.setBackgroundResource(R.drawable.flag_yellow_small);
				} else if (item.getFlag() == 4) {
					holder.msgflag.setBackgroundResource(R.drawable.flag_green_small);
				} else if (item.getFlag() == 5) {
					holder.msgflag.setBackgroundResource(R.drawable.flag_blue_small);
				} else {
					holder.msgflag.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				holder.msg.setText(item.getLastmsg());
				holder.time.setText(item.getLastaddtime());
				holder.flag.setBackgroundColor(Color.RED);
				holder.flag.setImageResource(R.drawable.msg_icon_delete);
				holder.flag.setOnClickListener(WeimobFlagFragment.this);
				// The position is stored as the tag so onClick can find the item, and it is reset
				// on every bind because views are recycled.
				holder.flag.setTag(position);
				holder.delete.setOnClickListener(WeimobFlagFragment.this);
				holder.delete.setTag(position);
			}
			return slideView;
		}
	}

}
