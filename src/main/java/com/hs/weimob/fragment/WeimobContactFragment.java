/*
 * Shows the logged-in account's recent contacts and marks which ones can still be contacted by
 * checking each against the locked-customer table and a one-day window. The adapter shares the
 * single list that refresh() clears and refills in place, and the search watcher narrows that same
 * list. Tapping a row opens one of two confirm dialogs, whose buttons call goDetail() or
 * accessCustomer() (or delete the row). Those send HTTP GETs behind a progress dialog and open an
 * activity on status 200. While resumed, the fragment is registered in SingleSocketService.list,
 * so incoming single messages refresh the list.
 */
package com.hs.weimob.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hs.weimob.R;
import com.hs.weimob.adapters.ContactAdapter;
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
import com.hs.weimob.view.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 最近联系人
 */
public class WeimobContactFragment extends WeimobBaseFragment implements
		SingleSocketService.SocketMsgHandler {
	private View fragmentView;
	private LinearLayout searchLayout;
	private View searchView;
	private ListView listView;
	private ContactAdapter adapter;
	private List<LockCustomer> list;
	private EditText searchText;
	private List<LockCustomer> searchResults = new ArrayList<LockCustomer>();
	private Context context;
	private User user;
	private InputMethodManager imm;
	private RecentDB recentDB;
	private LockCustomersDB lockCustomersDB;
	private ConnectedableDB connectedableDB;
	private Dialog dialog;

	private UserCenter userCenter;

	/** 操作对话框 */
	private ConfirmDialog confirmDialog, confirmDialogDelete;
	/** 当前项 */
	private LockCustomer currentLockCustomer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("WeimobContactFragment -> onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("WeimobContactFragment -> onCreateView()");
		context = getActivity().getApplicationContext();
		fragmentView = inflater.inflate(R.layout.fragment_contact_layout,
				container, false);
		userCenter = UserCenter.getInstance(context);
		user = userCenter.getUser();
		recentDB = new RecentDB(context);
		lockCustomersDB = new LockCustomersDB(context);
		connectedableDB = new ConnectedableDB(context);
		// initView() must run before refresh(), because it creates the list and adapter that
		// refresh() fills and notifies.
		initView();
		refresh();
		return fragmentView;
	}

	/**
	 * 刷新 可约束是否和lockCustomers表的数据ID相同，如相同，显示联系，否则超过一天显示不可联系
	 */
	private void refresh() {
		// The list is cleared and refilled rather than replaced, because the adapter holds this
		// same reference and would stop seeing a new list.
		if (list.size() > 0) {
			list.clear();
		}
		list.addAll(recentDB.list(user.getAid()));
		// 如果锁定过
		for (LockCustomer list_item : list) {
			// A row found in the locked table is always shown as contactable, and its time and
			// flag are taken from the locked record.
			LockCustomer lockCustomer = lockCustomersDB.getItemByOpenId(
					user.getAid(), list_item.getOpenid());
			if (lockCustomer != null) {
				list_item.setLastmsg(getResources().getString(R.string.kelianxi));
				list_item.setLastaddtime(lockCustomer.getLastaddtime());
				list_item.setFlag(lockCustomer.getFlag());
				list_item.setIsdel(false);
			} else {
				// Unlocked rows expire after 86,400,000 ms (24 hours): a row stamped 25 hours ago
				// gives 90,000,000 and is marked deleted, while one stamped 23 hours ago gives
				// 82,800,000 and stays contactable with its own timestamp formatted.
				long distance_time = System.currentTimeMillis() - list_item.getTimestamp();
				LogUtil.d("\u3010\u3010\u3010\u3010\u3010\u3010distance_time:" + distance_time);
				LogUtil.d("\u3010\u3010\u3010\u3010\u3010\u3010distance_time:old:86400000");
				boolean isOutTime = distance_time > 86400000L ? true
						: false;
				if (!isOutTime) {
					list_item.setLastmsg(getResources().getString(R.string.kelianxi));
					SimpleDateFormat formater = new SimpleDateFormat(
							"yyyy-MM-dd  HH:mm:ss");
					list_item.setLastaddtime(formater.format(new Date(list_item
							.getTimestamp())));
					list_item.setIsdel(false);
				} else {
					list_item.setLastmsg(getResources().getString(R.string.bukelianxi));
					list_item.setIsdel(true);
				}

			}
		}
		// Rows were modified in place, so a single notify redraws every row.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Setting the text also passes through the watcher, which refreshes and then filters with an
	 * empty query.
	 */
	private void clearSearchAction() {
		searchText.setText("");
		searchText.clearFocus();

	}

	@Override
	public void onResume() {
		LogUtil.d("WeimobContactFragment onResume");
		clearSearchAction();
		// This second refresh restores the full list after the empty-query filter, which drops
		// rows whose nickname and markname are both empty.
		refresh();
		// Registration lasts only while resumed; onPause removes it, so socket events never
		// refresh a paused fragment.
		SingleSocketService.list.add(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtil.d("WeimobContactFragment onPause");
		SingleSocketService.list.remove(this);
		super.onPause();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke filters from a freshly loaded full list, so deleting characters
			// brings rows back instead of narrowing the previous result further.
			refresh();
			// With an empty list nothing is filtered and no extra notify happens.
			if (list.size() >= 1) {
				if (searchResults.size() > 0)
					searchResults.clear();
				for (LockCustomer item : list) {
					// The match is a case-sensitive substring test on either name, so the query
					// "ab" matches a nickname of "Tab" but not "TAB".
					if ((!Util.isEmpty(item.getNickname()) && item
							.getNickname().contains(s))
							|| (!Util.isEmpty(item.getMarkname()) && item
									.getMarkname().contains(s))) {
						searchResults.add(item);
					}
				}

				// searchResults is a separate list, so clearing the shared list before copying
				// keeps the matches.
				if (list.size() > 0) {
					list.clear();
				}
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

	private void initView() {
		searchText = (EditText) fragmentView
				.findViewById(R.id.common_search_edit);
		searchText.addTextChangedListener(textWatcher);
		listView = (ListView) fragmentView.findViewById(R.id.contact_listview);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// handle clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					if (getActivity().getCurrentFocus() != null
							&& getActivity().getCurrentFocus().getWindowToken() != null
							&& imm != null) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
		listView.setOnItemClickListener(onItemClickListener);
		// This list object is the one the adapter displays for the fragment's whole life.
		list = new ArrayList<LockCustomer>();
		adapter = new ContactAdapter(context, list);
		listView.setAdapter(adapter);
		// The same callbacks are reused for every row, so they act on whatever row
		// currentLockCustomer holds at the time.
		confirmDialog = new ConfirmDialog(getActivity(), 2, confirmCallback);
		confirmDialog.setText(
				context.getResources().getString(R.string.kaishiduihua),
				context.getResources().getString(R.string.chakanziliao),
				context.getResources().getString(R.string.quxiao));
		confirmDialogDelete = new ConfirmDialog(getActivity(), 2,
				confirmCallbackDelete);
		confirmDialogDelete.setText(
				context.getResources().getString(R.string.shanchu),
				context.getResources().getString(R.string.chakanziliao),
				context.getResources().getString(R.string.quxiao));
		// This progress dialog is shown while each request runs and is dismissed in both success
		// and failure.
		dialog = DialogUtil.getProgressDialog(getActivity(),
				context.getResources().getString(R.string.chulizhong));

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the list as currently shown, which may be filtered, and the
			// chosen row is kept for the dialog callbacks.
			currentLockCustomer = list.get(position);
			if (currentLockCustomer.isIsdel()) {
				confirmDialogDelete.show();
			} else {
				confirmDialog.show();
			}
		}
	};

	/** 删除或查看资料操作 */
	private ConfirmCallback confirmCallbackDelete = new ConfirmCallback() {

		@Override
		public void second() {
			goDetail();
		}

		@Override
		public void frist() {
			// The row is deleted by openid alone, then the list is reloaded from the database.
			recentDB.delete(currentLockCustomer.getOpenid());
			refresh();
			// A search still typed is applied again (the watcher refreshes, then filters).
			if (searchText.length() > 0)
				textWatcher.onTextChanged(searchText.getText(), 0, 0, 0);
		}

		@Override
		public void dismiss() {
		}

	};
	/** 接入用户操作 */
	private ConfirmCallback confirmCallback = new ConfirmCallback() {

		@Override
		public void second() {
			goDetail();
		}

		@Override
		public void frist() {
			accessCustomer();
		}

		@Override
		public void dismiss() {
		}

	};

	@Override
	public void queue_changed() {
	}

	@Override
	public void single_message(Chats chat) {
		// Reloading clears any filter, so the typed query is applied again afterward.
		refresh();
		if (searchText.length() > 0)
			textWatcher.onTextChanged(searchText.getText(), 0, 0, 0);
	}

	@Override
	public void weimob_msg(WeimobMessage weimobMessage) {
	}

	@Override
	public void member_msg(WeimobMessage weimobMessage) {
	}

	@Override
	public void order_msg(WeimobMessage weimobMessage) {

	}

	@Override
	public void off_line() {
	}

	private void goDetail() {
		// The request goes to the server rather than local tables, so the detail screen gets
		// current data.
		String url = GetCustomerUserByOpenIdURL.generate(user.getAid(),
				currentLockCustomer.getOpenid());
		HttpRequest.get(url, goDetailCallback);
		if (dialog != null) {
			dialog.show();
		}
	}

	/** 访问当前客户参数回调 */
	private HttpCallback goDetailCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only status 200 opens the detail screen; any other status, like a network failure,
			// just shows a toast.
			int status = GetCustomerUserByOpenIdJSON.statusCode(response);
			if (status == 200) {
				Intent intent = new Intent(getActivity(),
						CustomerDetailActivity.class);
				intent.putExtra("item",
						GetCustomerUserByOpenIdJSON.parse(response));
				// Clearing the search runs the watcher, which reloads the list before the new
				// screen opens.
				searchText.setText("");
				iStartActivity(intent);
			} else {
				ToastUtil.showShort(
						context,
						context.getResources().getString(
								R.string.huoqushibai));
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(context,
					context.getResources().getString(R.string.huoqushibai));
		}
	};

	/**
	 * 接入当前客户
	 */
	private void accessCustomer() {
		// The request is built from the account id, user id, the chosen customer's openid and the
		// user's nickname, with the remaining arguments passed as literals.
		String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(),
				user.getId(), currentLockCustomer.getOpenid(),
				user.getNickNme(), "true", "", "");
		HttpRequest.get(url, accessCustomerCallback);
		if (dialog != null) {
			dialog.show();
		}
	}

	/** 接入当前客户的参数回调 */
	private HttpCallback accessCustomerCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			LogUtil.d("access response:" + response);
			int status = AccessOrRefusedCustomerUserJSON.statusCode(response);
			if (status == 200) {
				Intent intent = new Intent(getActivity(),
						WeimobChattingActivity.class);
				LockCustomer item = AccessOrRefusedCustomerUserJSON
						.getCustomer(response);

				// The chatting screen receives the customer converted to LockCustomer2 under the
				// "item" key.
				LockCustomer2 customer2 = Util.lockCustomer_2(item);
				intent.putExtra("item", customer2);
				searchText.setText("");
				iStartActivity(intent);
			} else {
				ToastUtil.showShort(
						context,
						context.getResources().getString(R.string.jierushibai));
			}
		}

		// On network failure the progress dialog is closed and the same message as a non-200
		// status is shown.
		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(context,
					context.getResources().getString(R.string.jierushibai));
		}
	};

}
