/*
 * Shows a single-choice list of chat users and opens a chat history screen for the chosen one. The
 * list starts with a placeholder entry with id 0, followed by users cached in HistoryUserDB for
 * the current account's aid. It is then replaced by a fresh server list, which is also written
 * back to the cache. On confirm, the first selected user is sent to the online history screen when
 * a network is available, or to the local one otherwise.
 */
package com.hs.weimob.chatting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.UserSelectAdapter;
import com.hs.weimob.database.HistoryUserDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetCustomerServiceUsersByAIdJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.GetCustomerServiceUsersByAIdURL;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.NetUtil;
import com.hs.weimob.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChattingHistoryUserActivity extends WeimobBaseActivity implements View.OnClickListener {

	/**
	 * The adapter is built on this same list object, so clearing or adding here followed by
	 * notifyDataSetChanged updates the view without a new adapter.
	 */
	private List<User> list = new ArrayList<User>();
	
	private ListView listView;
	
	private UserSelectAdapter adapter;
	
	private Dialog dialog;
	
	private LockCustomer lockCustomer;
	
	private HistoryUserDB historyUserDB;
	
	private HttpCallback httpCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			LogUtil.d("history users:" + response);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A 200 response rebuilds the list from scratch, so any selection made while the
			// request was pending is reset to the placeholder.
			if (GetCustomerServiceUsersByAIdJSON.statusCode(response) == 200) {
				if (list.size() > 0) {
					list.clear();
				}
				// The first entry stands for "all users" and is selected by default
				User init_user = new User();
				init_user.setAid(getCurrentUser().getAid());
				init_user.setId(0);
				init_user.setBid(getCurrentUser().getBid());
				init_user.setName(getResources().getString(R.string.quanbu));
				init_user.setUserName(getResources().getString(R.string.quanbu));
				init_user.setNickNme(getResources().getString(R.string.quanbu));
				init_user.setSelected(true);
				list.add(init_user);
				List<User> netList = GetCustomerServiceUsersByAIdJSON.parse(response);
				if (list.size() > 0) {
					list.addAll(netList);
					// Only the server users go to the cache; the placeholder is rebuilt in code
					// each time and never stored.
					historyUserDB.add(init_user.getAid(), netList);
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showShort(ChattingHistoryUserActivity.this, GetCustomerServiceUsersByAIdJSON.errorMessage(response));
			}
		}
		
		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			// On failure the cached list stays on screen and can still be confirmed.
			ToastUtil.showShort(ChattingHistoryUserActivity.this, getResources().getString(R.string.chulishibai));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_historyuser_layout);
		lockCustomer = (LockCustomer) getIntent().getSerializableExtra("item");
		// Must exist before initView, which reads cached users from it, and before any response,
		// since success writes to it.
		historyUserDB = new HistoryUserDB(this);
		initView();
		// requestData runs after initView because it relies on the progress dialog that initView
		// creates.
		requestData();
	}
	
	private void requestData() {
		String url = GetCustomerServiceUsersByAIdURL.generate(getCurrentUser().getAid());
		// The call only starts the request; the dialog is shown right after and dismissed in
		// either callback.
		HttpRequest.get(url, httpCallback);
		if (dialog != null) {
			dialog.show();
		}
	}

	private void initView() {
		((TextView)this.findViewById(R.id.common_toplayout_left)).setText(this.getResources().getString(R.string.fanhui));
		this.findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		((TextView)this.findViewById(R.id.common_toplayout_title)).setText(this.getResources().getString(R.string.xuanzheduihuaren));
		((TextView)this.findViewById(R.id.common_toplayout_right)).setText(this.getResources().getString(R.string.queding));
		this.findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.history_user_select_listview);
		
		User init_user = new User();
		init_user.setAid(getCurrentUser().getAid());
		init_user.setId(0);
		init_user.setBid(getCurrentUser().getBid());
		init_user.setName(this.getResources().getString(R.string.quanbu));
		init_user.setUserName(this.getResources().getString(R.string.quanbu));
		init_user.setNickNme(this.getResources().getString(R.string.quanbu));
		init_user.setSelected(true);
		list.add(init_user);
		list.addAll(historyUserDB.list(init_user.getAid()));
		adapter = new UserSelectAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		dialog = DialogUtil.getProgressDialog(this, this.getResources().getString(R.string.chulizhong));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			this.ifinish();
			break;
		case R.id.common_toplayout_right:
			// The item click listener keeps at most one entry selected, so the first match is the
			// only one; null stops navigation.
			User result = null;
			for (User user : list) {
				if (user.isSelected()) {
					result = user;
					break;
				}
			}
			if (result == null) {
				return;
			}
			Intent localIntent = new Intent(this, ChattingLocalHistoryActivity.class);
			localIntent.putExtra("item", lockCustomer);
			// Both targets receive the full list, including the placeholder, along with the chosen
			// user and the customer passed in as "item".
			localIntent.putExtra("users", (Serializable) list);
			localIntent.putExtra("user", result);
			Intent netIntent = new Intent(this, ChattingHistoryActivity.class);
			netIntent.putExtra("item", lockCustomer);
			netIntent.putExtra("users", (Serializable) list);
			netIntent.putExtra("user", result);
			// Online history when a network is available, otherwise the local one
			if (NetUtil.isNetWorking(this)) {
				this.iStartActivity(netIntent);
			} else {
				this.iStartActivity(localIntent);
			}
			break;
		default:
			break;
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears every flag and sets only the tapped one. For example, with three entries and
			// position 2, indices 0 and 1 end up false and 2 true. Positions past the end are
			// ignored.
			if (list != null && list.size() > position) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setSelected(false);
					if (i == position) {
						list.get(position).setSelected(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		
	};
	
}
