/*
 * Lists the account's stored Weimob push messages and opens a tapped entry's link in
 * WeimobChatWeimobWebActivity. refresh runs from onResume and from weimob_msg when a new message
 * arrives; it rebuilds the adapter's list from WeimobMsgDB and marks loaded rows read. The right
 * top-bar button opens WeimobAssistWeimobActivity.
 */
package com.hs.weimob.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.PushMsgWeimobAdapter;
import com.hs.weimob.assist.WeimobAssistWeimobActivity;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WeimobChatWeimobActivity extends WeimobBaseActivity implements View.OnClickListener {

	private User user;
	private UserCenter userCenter;
	private ListView listView;
	/**
	 * Shared with the adapter; refresh clears and refills this instance rather than replacing it.
	 */
	private List<WeimobMessage> list;
	private PushMsgWeimobAdapter adapter;
	private WeimobMsgDB weimobMsgDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_chatweimob_layout);
		weimobMsgDB = new WeimobMsgDB(this);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.weimobxiaoxi));
		((ImageView) findViewById(R.id.common_toplayout_right)).setImageResource(R.drawable.icon_setting_new);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.weimob_chatweimob_listview);
		list = new ArrayList<WeimobMessage>();
		adapter = new PushMsgWeimobAdapter(this, list);
		// The adapter reports taps on an entry's link through this listener.
		adapter.setOnClickItem(onPushWeimobMsgOnCLicker);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Reloading on each resume picks up rows stored while another screen was in front.
		refresh();
		super.onResume();
	}

	/**
	 * Rows are marked read only after being loaded. When the DB returns null the list is left
	 * cleared, and the adapter is told so.
	 */
	private void refresh() {
		if (list.size() > 0) {
			list.clear();
		}
		// Rows are read per account, keyed by the user's aid.
		List<WeimobMessage> dbList = weimobMsgDB.list(user.getAid());
		if (dbList != null) {
			list.addAll(dbList);
			adapter.notifyDataSetChanged();
			for (WeimobMessage weimobMessage : list) {
				weimobMsgDB.updateReadFlag(weimobMessage.getOrderid());
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			iStartActivity(new Intent(this, WeimobAssistWeimobActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the tapped URL unchanged as the "url" extra; the web screen decodes and extends it.
	 */
	PushMsgWeimobAdapter.OnPushWeimobMsgOnCLicker onPushWeimobMsgOnCLicker = new PushMsgWeimobAdapter.OnPushWeimobMsgOnCLicker() {
		@Override
		public void onClick(PushMsgWeimobAdapter.PushClick pushClick) {
			LogUtil.d("URL:" + pushClick.getUrl());
			Intent intent = new Intent(WeimobChatWeimobActivity.this, WeimobChatWeimobWebActivity.class);
			intent.putExtra("url", pushClick.getUrl());
			iStartActivity(intent);
		}
	};

	@Override
	public void weimob_msg(WeimobMessage weimobMessage) {
		refresh();
		super.weimob_msg(weimobMessage);
	}

}
