/*
 * Shows the current account's stored order push messages in a list and lets the user answer a
 * message's buttons or take over the customer who sent it. Both onResume and order_msg call
 * refresh, which rebuilds the shared list from OrderMsgDB, marks each loaded row read and redraws
 * the adapter. The adapter's button callbacks build a URL from the user and the chosen row, send a
 * GET and show the progress dialog. The matching HttpCallback dismisses the dialog and acts on the
 * response: on status 200 it replaces the stored row and refreshes, and otherwise it shows a
 * toast. A successful connect stores the returned customer and opens the chatting screen.
 */
package com.hs.weimob.chatting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.PushMsgOrderAdapter;
import com.hs.weimob.assist.WeimobAssistOrderActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.MessageAttribute;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.GetPushMessageJSON;
import com.hs.weimob.json.UpdatePushMessageStateJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.UpdatePushMessageStateURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class WeimobChatOrderActivity extends WeimobBaseActivity implements View.OnClickListener {

	private User user;
	private UserCenter userCenter;
	private ListView listView;
	/**
	 * Backing list handed to the adapter; refresh clears and refills this same instance, so the
	 * adapter shows changes only after notifyDataSetChanged.
	 */
	private List<WeimobMessage> list;
	private PushMsgOrderAdapter adapter;
	private OrderMsgDB orderMsgDB;
	private RecentDB recentDB;
	private LockCustomersDB lockCustomersDB;
	/**
	 * One progress dialog is shared by all three requests; it is shown when a request is sent and
	 * dismissed in both success and failure of whichever callback answers.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_chatorder_layout);
		// The databases and user must be set here, before onResume runs refresh, which reads
		// user.getAid().
		orderMsgDB = new OrderMsgDB(this);
		recentDB = new RecentDB(this);
		lockCustomersDB = new LockCustomersDB(this);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.dingdanxiaoxi));
		((ImageView) findViewById(R.id.common_toplayout_right)).setImageResource(R.drawable.icon_setting_new);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.weimob_chatorder_listview);
		list = new ArrayList<WeimobMessage>();
		adapter = new PushMsgOrderAdapter(this, list);
		adapter.setOnButtonClicker(onButtonClicker);
		listView.setAdapter(adapter);
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}

	@Override
	protected void onResume() {
		// Reloading on every resume makes rows stored while another screen was in front appear
		// here.
		refresh();
		super.onResume();
	}

	private void refresh() {
		if (list.size() > 0) {
			list.clear();
		}
		List<WeimobMessage> dbList = orderMsgDB.list(user.getAid());
		list.addAll(dbList);
		// Every row loaded here is marked read by its order id, so showing the list counts as
		// reading all of it.
		for (WeimobMessage weimobMessage : list) {
			orderMsgDB.updateReadFlag(weimobMessage.getOrderid());
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest (last) row only when there are two or more; for example, 5 rows
		// select index 4, while 0 or 1 rows leave the scroll as is.
		if (list.size() > 1) {
			listView.setSelection(list.size() - 1);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			iStartActivity(new Intent(this, WeimobAssistOrderActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Each position indexes into list, so it must match the rows from the last refresh.
	 */
	private PushMsgOrderAdapter.OnButtonClicker onButtonClicker = new PushMsgOrderAdapter.OnButtonClicker() {

		@Override
		public void onOk(int position) {
			WeimobMessage weimobMessage = list.get(position);
			// EventKey ends as the value of the last button whose type is "OK"; for buttons [OK:a,
			// NO:b] it becomes "a".
			String EventKey = "";
			if (weimobMessage.getButton().size() > 0) {
				for (MessageAttribute attribute : weimobMessage.getButton()) {
					if (attribute.getType().equals("OK")) {
						EventKey = attribute.getValue();
					}
				}
			}
			String url = UpdatePushMessageStateURL.generate(user.getAid(), user.getId(), weimobMessage.getModule(), weimobMessage.getModuletype(), weimobMessage.getOrderid(), EventKey);
			HttpRequest.get(url, okCallback);
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		public void onConnect(int position) {
			String openid = list.get(position).getOpenid();
			// Only the row's openid is taken from the message; the other arguments come from the
			// user or are constants passed to the URL builder as they stand.
			String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(), user.getId(), openid, user.getNickNme(), "true", "Browse", "");
			HttpRequest.get(url, accessCustomer);
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		public void onCancel(int position) {
			WeimobMessage weimobMessage = list.get(position);
			String EventKey = "";
			if (weimobMessage.getButton().size() > 0) {
				for (MessageAttribute attribute : weimobMessage.getButton()) {
					// The opposite test from onOk: the last button whose type is not "OK" wins, so
					// buttons [OK:a, NO:b, X:c] give "c".
					if (!attribute.getType().equals("OK")) {
						EventKey = attribute.getValue();
					}
				}
			}
			String url = UpdatePushMessageStateURL.generate(user.getAid(), user.getId(), weimobMessage.getModule(), weimobMessage.getModuletype(), weimobMessage.getOrderid(), EventKey);
			HttpRequest.get(url, cancelCallback);
			if (dialog != null) {
				dialog.show();
			}
		}
	};

	private HttpCallback cancelCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("response:" + response);
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only status 200 counts as success; any other code shows the failure toast and leaves
			// the stored rows as they are.
			int statusCode = UpdatePushMessageStateJSON.statusCode(response);
			if (statusCode == 200) {
				// The response carries the updated message; deleting by order id before adding
				// keeps one stored row per order, and refresh then reloads the list from the
				// database.
				WeimobMessage weimobMessage = GetPushMessageJSON.parse_order(response);
				weimobMessage.setReadflag(1);
				new OrderMsgDB(WeimobChatOrderActivity.this).delete(weimobMessage.getOrderid());
				new OrderMsgDB(WeimobChatOrderActivity.this).addOrderMsg(user.getAid(), weimobMessage);
				refresh();
			} else {
				ToastUtil.showShort(WeimobChatOrderActivity.this, getResources().getString(R.string.chulishibai));
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(WeimobChatOrderActivity.this, getResources().getString(R.string.chulishibai));
		}
	};

	/**
	 * Does the same work as cancelCallback; the two differ only in which button started the
	 * request.
	 */
	private HttpCallback okCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("response:" + response);
			if (dialog != null) {
				dialog.dismiss();
			}
			int statusCode = UpdatePushMessageStateJSON.statusCode(response);
			if (statusCode == 200) {
				WeimobMessage weimobMessage = GetPushMessageJSON.parse_order(response);
				weimobMessage.setReadflag(1);
				new OrderMsgDB(WeimobChatOrderActivity.this).delete(weimobMessage.getOrderid());
				new OrderMsgDB(WeimobChatOrderActivity.this).addOrderMsg(user.getAid(), weimobMessage);
				refresh();
			} else {
				ToastUtil.showShort(WeimobChatOrderActivity.this, getResources().getString(R.string.chulishibai));
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(WeimobChatOrderActivity.this, getResources().getString(R.string.chulishibai));
		}
	};

	private HttpCallback accessCustomer = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			LogUtil.d("access response:" + response);
			if (AccessOrRefusedCustomerUserJSON.statusCode(response) == 200) {// 接入成功
				Intent goChatting = new Intent(WeimobChatOrderActivity.this, WeimobChattingActivity.class);
				LockCustomer lockCustomer = AccessOrRefusedCustomerUserJSON.getCustomer(response);
				// The timestamp is set after the lock-table add and before the recent-table add,
				// so the current time is on the object when recentDB.add runs.
				lockCustomersDB.add(lockCustomer);
				lockCustomer.setTimestamp(System.currentTimeMillis());
				recentDB.add(lockCustomer);
				// The customer is converted to LockCustomer2 and passed to the chatting screen as
				// the "item" extra.
				LockCustomer2 item = Util.lockCustomer_2(lockCustomer);
				goChatting.putExtra("item", item);
				iStartActivity(goChatting);
			} else {
				String message = AccessOrRefusedCustomerUserJSON.getErrorMsg(response);
				AlertDialog.Builder builder = new AlertDialog.Builder(WeimobChatOrderActivity.this);
				builder.setTitle(getResources().getString(R.string.jierushibai));
				builder.setMessage(message);
				// The alert's only button has a null listener, so it just closes the dialog.
				builder.setPositiveButton(getResources().getString(R.string.queding), null);
				builder.show();
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(WeimobChatOrderActivity.this, getResources().getString(R.string.jierushibai));
		}
	};

	@Override
	public void order_msg(WeimobMessage weimobMessage) {
		refresh();
		super.weimob_msg(weimobMessage);
	}

}
