/*
 * Lists waiting, transferred and browsing customers in a pull-to-refresh expandable list. On
 * resume it joins SingleSocketService.list and reloads, and a queue change reloads again. Each
 * reload replaces the children from the address book answer. A tapped child is kept in current,
 * and the dialog callbacks build accept or refuse requests from it. The shared progress dialog
 * covers each request until its callback dismisses it. A successful accept records the customer in
 * LockCustomersDB and opens the chat screen.
 */
package com.hs.weimob.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.hs.weimob.R;
import com.hs.weimob.adapters.GroupAdapter;
import com.hs.weimob.chatting.CustomerDetailActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.GroupItem;
import com.hs.weimob.entities.GroupTag;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.GetAddressBookListJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshExpandableListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.GetAddressBookListURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmCallback2;
import com.hs.weimob.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组：等待中、转接中、浏览中的客户（点击：开始对话即接入，或查看资料；转接来的客户还可拒绝转接）
 */
public class WeimobGroupFragment extends WeimobBaseFragment implements SingleSocketService.SocketMsgHandler {
	private PullToRefreshExpandableListView mListView;
	private GroupAdapter adapter;
	/**
	 * The three tags are fixed in onCreateView, and their order sets the group positions; the
	 * adapter holds this same list.
	 */
	private List<GroupTag> groups = new ArrayList<GroupTag>();
	/**
	 * The adapter was given this list object, so loads clear and refill it rather than assigning a
	 * new list.
	 */
	private List<List<GroupItem>> childs = new ArrayList<List<GroupItem>>();
	private LockCustomersDB lockCustomersDB;
	private UserCenter userCenter;
	private ConfirmDialog confirmDialog;
	private ConfirmDialog transferDialog;
	private Dialog dialog;
	/**
	 * The last tapped customer. Every dialog callback reads it, so it must be set before a dialog
	 * opens.
	 */
	private GroupItem current;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_layout, container, false);
		userCenter = UserCenter.getInstance(getActivity());
		lockCustomersDB = new LockCustomersDB(getActivity());
		// Order here is waiting, transferring, browsing.
		int[] titles = { R.string.dengdaizhong, R.string.zhuanjiezhong, R.string.liulanzhong };
		for (int title : titles) {
			GroupTag tag = new GroupTag();
			tag.setTitle(getResources().getString(title));
			groups.add(tag);
		}
		adapter = new GroupAdapter(getActivity(), groups, childs);
		mListView = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
		ExpandableListView listView = mListView.getRefreshableView();
		// Hides the default expand arrow.
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// The state is kept on the tag and followed by a redraw so the group views reflect
				// it.
				groups.get(groupPosition).setExpanding(true);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				groups.get(groupPosition).setExpanding(false);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Type 2 customers get transferDialog, which adds the refuse choice; all others
				// get confirmDialog.
				current = childs.get(groupPosition).get(childPosition);
				(current.getType() == 2 ? transferDialog : confirmDialog).show();
				// True consumes the click.
				return true;
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		confirmDialog = new ConfirmDialog(getActivity(), 2, confirmCallback);
		confirmDialog.setText(getResources().getString(R.string.kaishiduihua),
				getResources().getString(R.string.chakanziliao),
				getResources().getString(R.string.quxiao));
		// This dialog's buttons reach transferCallback through setCallback2, not the constructor.
		// Its four labels line up with frist, second, thrid and cancel.
		transferDialog = new ConfirmDialog(getActivity(), 3, null);
		transferDialog.setCallback2(transferCallback);
		transferDialog.setText(getResources().getString(R.string.kaishiduihua),
				getResources().getString(R.string.jujuezhuanjie),
				getResources().getString(R.string.chakanziliao),
				getResources().getString(R.string.quxiao));
		// One progress dialog serves both accept and refuse, and each result callback dismisses
		// it.
		dialog = DialogUtil.getProgressDialog(getActivity(), getResources().getString(R.string.chulizhong));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check keeps this fragment from being listed twice.
		if (!SingleSocketService.list.contains(this)) {
			SingleSocketService.list.add(this);
		}
		// Reloads on every return so the groups are current.
		refresh();
	}

	@Override
	public void onPause() {
		// Leaves the socket list while paused, so queue events don't reload a hidden screen.
		SingleSocketService.list.remove(this);
		super.onPause();
	}

	private void refresh() {
		User user = userCenter.getUser();
		// With no user nothing is requested, but the pull indicator must still be stopped.
		if (user == null) {
			mListView.onRefreshComplete();
			return;
		}
		HttpRequest.get(GetAddressBookListURL.generate(user.getAid(), user.getId()), listCallback);
	}

	private HttpCallback listCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			// Stops the spinner on every answer, before the status check.
			mListView.onRefreshComplete();
			User user = userCenter.getUser();
			// The user is read again, since the answer arrives later than the request.
			if (user != null && GetAddressBookListJSON.statusCode(response) == 200) {
				List<LockCustomer> locks = lockCustomersDB.getLockCustomers(user.getAid());
				childs.clear();
				// Children are replaced only on code 200; any other answer keeps the previous
				// list.
				childs.addAll(GetAddressBookListJSON.list(response, locks));
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void failure() {
			mListView.onRefreshComplete();
		}
	};

	private ConfirmCallback confirmCallback = new ConfirmCallback() {
		/** 开始对话：接入该客户 */
		@Override
		public void frist() {
			User user = userCenter.getUser();
			// "true" accepts the customer; "Browse" is sent only for type 3 customers and is blank
			// otherwise.
			String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(), user.getId(),
					current.getOpenid(), user.getNickNme(), "true", current.getType() == 3 ? "Browse" : "", "");
			HttpRequest.get(url, accessCallback);
			// Stays up until accessCallback dismisses it.
			dialog.show();
		}

		/** 查看资料 */
		@Override
		public void second() {
			iStartActivity(new Intent(getActivity(), CustomerDetailActivity.class).putExtra("openid", current.getOpenid()));
		}

		@Override
		public void dismiss() {
		}
	};

	/** 转接来的客户：接入、拒绝转接或查看资料 */
	private ConfirmCallback2 transferCallback = new ConfirmCallback2() {
		@Override
		public void frist() {
			// Accepting a transferred customer sends the same request as confirmDialog's first
			// button.
			confirmCallback.frist();
		}

		@Override
		public void second() {
			User user = userCenter.getUser();
			String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(), user.getId(),
					current.getOpenid(), user.getNickNme(), "false", "", "");
			HttpRequest.get(url, refuseCallback);
			dialog.show();
		}

		@Override
		public void thrid() {
			// The third button opens the profile, like confirmDialog's second.
			confirmCallback.second();
		}

		@Override
		public void dismiss() {
		}
	};

	private HttpCallback refuseCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			dialog.dismiss();
			// Both outcomes reload the list after the toast.
			boolean refused = AccessOrRefusedCustomerUserJSON.statusCode(response) == 200;
			ToastUtil.showShort(getActivity(), getResources().getString(refused ? R.string.yijujue : R.string.jujueshibai));
			refresh();
		}

		@Override
		public void failure() {
			dialog.dismiss();
			// A failed request shows the refusal error and does not reload.
			ToastUtil.showShort(getActivity(), getResources().getString(R.string.jujueshibai));
		}
	};

	private HttpCallback accessCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			dialog.dismiss();
			// On code 200 the returned customer is stored locally before the chat opens, and then
			// the groups reload.
			if (AccessOrRefusedCustomerUserJSON.statusCode(response) == 200) {
				LockCustomer customer = AccessOrRefusedCustomerUserJSON.getCustomer(response);
				lockCustomersDB.add(customer);
				iStartActivity(new Intent(getActivity(), WeimobChattingActivity.class).putExtra("item", Util.lockCustomer_2(customer)));
				refresh();
			} else {
				// Any other code shows the server's message in an alert.
				new AlertDialog.Builder(getActivity()).setTitle(R.string.jierushibai)
						.setMessage(AccessOrRefusedCustomerUserJSON.getErrorMsg(response))
						.setPositiveButton(R.string.queding, null).show();
			}
		}

		@Override
		public void failure() {
			dialog.dismiss();
			ToastUtil.showShort(getActivity(), getResources().getString(R.string.jierushibai));
		}
	};

	/** 有新客户等待、转接或浏览时刷新 */
	@Override
	public void queue_changed() {
		// Socket queue changes trigger a reload; the other socket events below are not used here.
		refresh();
	}

	@Override
	public void single_message(Chats chatsItem) {
	}

	@Override
	public void off_line() {
	}

	@Override
	public void weimob_msg(WeimobMessage msg) {
	}

	@Override
	public void order_msg(WeimobMessage msg) {
	}

	@Override
	public void member_msg(WeimobMessage msg) {
	}
}
