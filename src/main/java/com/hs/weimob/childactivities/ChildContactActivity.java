/*
 * Shows the signed-in user's recent contacts, marks each as reachable or not, filters them by
 * typed search text, and lets the user open chat, history or detail screens from a tapped row.
 * refresh() rebuilds the shared list from RecentDB and LockCustomersDB. Resume, typing, deletion
 * and incoming socket messages all run it. A row tap stores the row in currentLockCustomer and
 * opens one of two ConfirmDialogs, whose callbacks read that field. Network actions show a
 * progress dialog, and the HTTP callbacks dismiss it before acting on the status code.
 */
package com.hs.weimob.childactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hs.weimob.R;
import com.hs.weimob.adapters.ContactAdapter;
import com.hs.weimob.chatting.ChattingHistoryUserActivity;
import com.hs.weimob.chatting.CustomerDetailActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.database.ConnectedableDB;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.GetCustomerUserByOpenIdJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.GetCustomerUserByOpenIdURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmCallback2;
import com.hs.weimob.view.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChildContactActivity extends ChildBaseActivity implements SingleSocketService.SocketMsgHandler{


	private Context context;
	private RecentDB recentDB;
	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * Shared with the ContactAdapter: it is emptied and refilled in place and never replaced, so
	 * notifyDataSetChanged shows its current content. During a search it holds only the matches.
	 */
	private List<LockCustomer> list;
	/**
	 * Row last tapped; the dialog and HTTP callbacks all act on it, so onItemClick must set it
	 * before any of them runs.
	 */
	private LockCustomer currentLockCustomer;

	private InputMethodManager imm;
	private EditText searchText;
	private LinearLayout searchLayout;
	private View searchView;
	private User user;
	private UserCenter userCenter;
	/**
	 * Scratch buffer for matches, cleared on each keystroke and then copied into list.
	 */
	private List<LockCustomer> searchResults = new ArrayList<LockCustomer>();
	private LockCustomersDB lockCustomersDB;

	private Dialog dialog;

	private ConfirmDialog confirmDialog;
	private ConfirmDialog confirmDialogDelete;
	private ConnectedableDB connectedableDB;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_layout);
		context = this;
		userCenter = UserCenter.getInstance(context);
		user = userCenter.getUser();
		recentDB = new RecentDB(context);
		lockCustomersDB = new LockCustomersDB(context);
		connectedableDB = new ConnectedableDB(context);
		// initView must run before refresh, because refresh fills list and notifies adapter, and
		// both are created in initView.
		initView();
		refresh();
	}



	/** 刷新联系人列表页面 */
	private void refresh() {

		if(list.size()>0){
			list.clear();
		}

		// Rows come from RecentDB for this user's aid; every row's display fields are then
		// recomputed below.
		list.addAll(recentDB.list(user.getAid()));


		for(LockCustomer list_item : list){

			/** 用于显示静态数据 */
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			/** 用于日志输出 */
			SimpleDateFormat format_tem = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

			long now = System.currentTimeMillis();
			long lasttime = list_item.getTimestamp();
			long distance = now - lasttime;

			LogUtil.d("====================================================================");
			LogUtil.d("---------------------[nickname]"+list_item.getNickname());
			LogUtil.d("---------------------[markname]"+list_item.getMarkname());
			LogUtil.d("now:"+now+"  FORMAT:"+format_tem.format(new Date(now)));
			LogUtil.d("lasttime:"+lasttime+"  FORMAT:"+format_tem.format(new Date(lasttime)));
			// Integer division gives whole hours, e.g. a distance of 7,200,000 ms logs 2.
			LogUtil.d("distance:"+distance+" FORMAT:"+((distance/1000)/60)/60);
			LogUtil.d("====================================================================");

			/** 可接待 */
			LockCustomer lockCustomer = lockCustomersDB.getItemByOpenId(user.getAid(), list_item.getOpenid());
			// A customer still found in LockCustomersDB is reachable whatever its age, and takes
			// its flag and mark name from that table.
			if(lockCustomer!=null){
				list_item.setLastmsg(getResources().getString(R.string.kelianxi));
				list_item.setLastaddtime(format.format(new Date(list_item.getTimestamp())));
				list_item.setFlag(lockCustomer.getFlag());
				list_item.setIsdel(false);
				list_item.setMarkname(lockCustomer.getMarkname());
				
			}
			else{

				/** 是否超过24小时 */
				long now_time = System.currentTimeMillis();
				long lastchat_time = list_item.getTimestamp();
				// 24*60*60*1000 is 86,400,000 ms; a last chat 90,000,000 ms ago is out of time, so
				// the row gets isdel true and a tap later opens the delete dialog.
				boolean isOutTime = (now_time - lastchat_time) > (24*60*60*1000);

				if(!isOutTime){ /** 可联系 */
					list_item.setLastmsg(getResources().getString(R.string.kelianxi));
					list_item.setLastaddtime(format.format(new Date(list_item.getTimestamp())));
					list_item.setIsdel(false);
				} else { /** 不可联系 */
					list_item.setLastmsg(getResources().getString(R.string.bukelianxi));
					list_item.setLastaddtime(format.format(new Date(list_item.getTimestamp())));
					list_item.setIsdel(true);
				}

			}
			LogUtil.d("Mark name:"+list_item.getMarkname());
		}
		// Display order is the reverse of the order RecentDB returned.
		Collections.reverse(list);
		adapter.notifyDataSetChanged();
	}

	private void clearSearchAction() {
		searchText.setText("");
		searchText.clearFocus();
	}


	@Override
	public void onResume() {
		LogUtil.d("[ChildContactActivity] -> onResume()");
		// Clearing the text runs the watcher, which filters with an empty string and drops rows
		// whose nickname and mark name are both empty; the refresh after it restores the full
		// list.
		clearSearchAction();
		refresh();
		super.onResume();
	}
	@Override
	public void onPause() {
		LogUtil.d("[ChildContactActivity] -> onPause()");
		super.onPause();
	}
	 
	private void initView() {

		searchText = (EditText) findViewById(R.id.common_search_edit);
		searchText.addTextChangedListener(textWatcher);

		listView = (ListView) findViewById(R.id.contact_listview);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Hides the keyboard on touch-down only when a focused window token exists.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN
						&& ChildContactActivity.this.getCurrentFocus() != null
						&& ChildContactActivity.this.getCurrentFocus().getWindowToken() != null
						&& imm != null) {
					imm.hideSoftInputFromWindow(ChildContactActivity.this
							.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the touch to the ListView, so scrolling and item clicks
				// still work after the keyboard is hidden.
				return false;
			}
		});

		listView.setOnItemClickListener(onItemClickListener);

		list = new ArrayList<LockCustomer>();
		adapter = new ContactAdapter(context, list);

		listView.setAdapter(adapter);




		// Dialog for rows with isdel false: its callback's frist starts accessCustomer and its
		// second opens the customer detail screen.
		confirmDialog = new ConfirmDialog(this, 2, confirmCallback);
		confirmDialog.setText(
				context.getResources().getString(R.string.kaishiduihua),
				context.getResources().getString(R.string.chakanziliao),
				context.getResources().getString(R.string.quxiao));

		// Dialog for rows with isdel true. It gets no ConfirmCallback and uses ConfirmCallback2
		// instead: frist opens history, second deletes the recent entry and thrid opens details.
		confirmDialogDelete = new ConfirmDialog(this, 3, null);
		confirmDialogDelete.setCallback2(confirmCallbackDelete);
		confirmDialogDelete.setText(
				context.getResources().getString(R.string.liaotjil), 
				context.getResources().getString(R.string.shanchujilu),
				context.getResources().getString(R.string.chakanziliao),
				context.getResources().getString(R.string.quxiao));

		// Single progress dialog shown by goDetail and accessCustomer and dismissed in both of
		// their HTTP callbacks.
		dialog = DialogUtil.getProgressDialog(this, context.getResources().getString(R.string.chulizhong));
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke first reloads the full list, so filtering always starts from every
			// contact rather than narrowing the previous matches. The match is a case-sensitive
			// substring test on nickname or mark name.
			refresh();
			// With no contacts, nothing is filtered and the adapter has already been notified by
			// refresh.
			if(list.size()>=1) {
				if(searchResults.size()>0){
					searchResults.clear();	
				}

				for(LockCustomer item:list) {
					if( (!Util.isEmpty(item.getNickname())&&item.getNickname().contains(s)) 
							|| ( !Util.isEmpty(item.getMarkname()) && item.getMarkname().contains(s)) ) {
						searchResults.add(item);
					}
				}
				if(list.size()>0) {
					list.clear();
				}
				// For example, typing "an" keeps the rows whose nickname or mark name contains
				// "an" until the text changes again.
				list.addAll(searchResults);
				adapter.notifyDataSetChanged();    
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/** 列表项点击监听 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View CustomerView, int position, long id) {

			// position indexes the list as currently shown, which during a search is the filtered
			// one.
			currentLockCustomer = list.get(position);
			if(currentLockCustomer.isIsdel()){
				confirmDialogDelete.show();
			} else {
				confirmDialog.show();
			}


		}
		
	};


	private ConfirmCallback2 confirmCallbackDelete = new ConfirmCallback2() {

		@Override
		public void thrid() {
			Intent intent = new Intent(ChildContactActivity.this, CustomerDetailActivity.class);
			intent.putExtra("openid", currentLockCustomer.getOpenid());
			// Clearing the search here runs the watcher, so list is rebuilt unfiltered before the
			// detail screen opens.
			ChildContactActivity.this.searchText.setText("");
			iStartActivity(intent);
		}

		@Override
		public void second() {
			// Deletes the recent entry by openid, then rebuilds the list so the row disappears.
			ChildContactActivity.this.recentDB.delete(currentLockCustomer.getOpenid());
			ChildContactActivity.this.refresh();
			// A search still typed is applied again (the watcher refreshes, then filters).
			if (searchText.length() > 0)
				textWatcher.onTextChanged(searchText.getText(), 0, 0, 0);
		}

		@Override
		public void frist() {
			Intent intent = new Intent(ChildContactActivity.this, ChattingHistoryUserActivity.class);
			intent.putExtra("item", currentLockCustomer);
			iStartActivity(intent);
		}

		@Override
		public void dismiss() {

		}
	};

	/** 确认回调 */
	private ConfirmCallback confirmCallback = new ConfirmCallback() {

		@Override
		public void second() {
			Intent intent = new Intent(ChildContactActivity.this, CustomerDetailActivity.class);
			intent.putExtra("openid", currentLockCustomer.getOpenid());
			ChildContactActivity.this.searchText.setText("");
			iStartActivity(intent);
		}

		@Override
		public void frist() {
			accessCustomer();
		}

		@Override
		public void dismiss() {

		}

	};

	/**
	 * Of the socket events, only single_message updates this screen; the others are left empty.
	 */
	@Override
	public void queue_changed() {

	}

	@Override
	public void single_message(Chats chat) {
		// An incoming chat can change the recent contacts, so the list is rebuilt and any typed
		// search is applied again.
		refresh();
		if (searchText.length() > 0)
			textWatcher.onTextChanged(searchText.getText(), 0, 0, 0);
	}

	@Override
	public void weimob_msg(WeimobMessage message) {

	}

	@Override
	public void member_msg(WeimobMessage message) {
	}

	@Override
	public void order_msg(WeimobMessage message) {
	}

	@Override
	public void off_line() {
	}

	/**
	 * 跳转到详细资料页面
	 */
	private void goDetail() {
		// Looks the customer up by aid and openid; goDetailCallback then opens the detail screen
		// with the openid taken from the response.
		String url = GetCustomerUserByOpenIdURL.generate(user.getAid(), currentLockCustomer.getOpenid());
		HttpRequest.get(url, goDetailCallback);
		if(dialog!=null){
			dialog.show();
		}
	}

	/**
	 * 接入当前顾客
	 */
	private void accessCustomer() {
		// Asks the server to connect the current customer to this user, sending the user's aid, id
		// and nickname with the customer's openid; accessCustomerCallback handles the reply.
		String url = AccessOrRefusedCustomerUserURL.generate(
				user.getAid(), 
				user.getId(), 
				currentLockCustomer.getOpenid(),
				user.getNickNme(),
				"true",
				"",
				"");
		HttpRequest.get(url, accessCustomerCallback);
		if(dialog!=null){
			dialog.show();
		}
	}

	/** 获取联系人信息回调 */
	private HttpCallback goDetailCallback = new HttpCallback() {

		@Override
		public void success(String responseInfo) {
			// The progress dialog closes before the status is checked, so it closes on every
			// outcome.
			if(dialog!=null){
				dialog.dismiss();
			}
			int statusCode = GetCustomerUserByOpenIdJSON.statusCode(responseInfo);
			// Any status other than 200 only shows a toast, and the screen stays as it is.
			if(statusCode!=200){
				ToastUtil.showShort(context, context.getResources().getString(R.string.huoqushibai));
				return;
			}
			Intent intent = new Intent(ChildContactActivity.this, CustomerDetailActivity.class);
			String openid = GetCustomerUserByOpenIdJSON.parse(responseInfo).getOpenid();
			intent.putExtra("openid", openid);
			ChildContactActivity.this.searchText.setText("");
			iStartActivity(intent);
		}

		@Override
		public void failure() {
			if(dialog!=null){
				dialog.dismiss();
			}
			ToastUtil.showShort(context, context.getResources().getString(R.string.huoqushibai));
		}

	};

	/** 接入用户回调函数 */
	private HttpCallback accessCustomerCallback = new HttpCallback() {

		@Override
		public void success(String responseInfo) {
			if(dialog!=null){
				dialog.dismiss();
			}
			int statusCode = AccessOrRefusedCustomerUserJSON.statusCode(responseInfo);
			if(statusCode!=200){

				/** 接入失败 */
				String error = AccessOrRefusedCustomerUserJSON.getErrorMsg(responseInfo);
				AlertDialog.Builder builder = new AlertDialog.Builder(ChildContactActivity.this);
				builder.setTitle(getResources().getString(R.string.jierushibai));
				builder.setMessage(error);
				builder.setPositiveButton(getResources().getString(R.string.queding), null);
				builder.show();

			} else {

				/** 接入顾客成功 */
				Intent intent = new Intent(ChildContactActivity.this, WeimobChattingActivity.class);
				LockCustomer customer = AccessOrRefusedCustomerUserJSON.getCustomer(responseInfo);
				// Saving the customer to LockCustomersDB makes later refreshes treat it as
				// reachable regardless of the 24-hour rule.
				lockCustomersDB.add(customer);
				// The chat screen receives the LockCustomer2 form produced by Util.lockCustomer_2,
				// not the LockCustomer itself.
				LockCustomer2 customer2 = Util.lockCustomer_2(customer);
				intent.putExtra("item", customer2);
				ChildContactActivity.this.searchText.setText("");
				iStartActivity(intent);
			}
		}

		@Override
		public void failure() {
			// On a transport failure the progress dialog is closed and a failure toast is shown;
			// no screen is opened.
			if(dialog!=null){
				dialog.dismiss();
			}
			ToastUtil.showShort(context, context.getResources().getString(R.string.jierushibai));
		}

	};




}
