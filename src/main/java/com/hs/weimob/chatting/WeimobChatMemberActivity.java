/*
 * Shows the stored member notices of the logged-in account in a list and marks them read each time
 * the screen comes to the front or a member notice arrives. onCreate opens MemberMsgDB, takes the
 * user from UserCenter and builds the view. The adapter is given the same list object that refresh
 * clears and refills, so notifyDataSetChanged is enough to redraw. The left title button closes
 * the screen and the right one opens WeimobAssistVipActivity.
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
import com.hs.weimob.adapters.PushMsgMemberAdapter;
import com.hs.weimob.assist.WeimobAssistVipActivity;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员消息列表
 */
public class WeimobChatMemberActivity extends WeimobBaseActivity implements View.OnClickListener {

	private User user;
	private ListView listView;
	private List<WeimobMessage> list;
	private PushMsgMemberAdapter adapter;
	private MemberMsgDB memberMsgDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_chatmember_layout);
		// The store and the user are set before initView, and refresh in onResume reads both of
		// them.
		memberMsgDB = new MemberMsgDB(this);
		user = UserCenter.getInstance(this).getUser();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.huiyuanxiaoxi));
		((ImageView) findViewById(R.id.common_toplayout_right)).setImageResource(R.drawable.icon_setting_new);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.weimob_chatmember_listview);
		// The adapter keeps this exact instance, so refresh changes it in place and never assigns
		// a new list.
		list = new ArrayList<WeimobMessage>();
		adapter = new PushMsgMemberAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// This runs on every return to the screen, so notices stored while it was hidden are shown
		// and marked read.
		refresh();
		super.onResume();
	}

	/**
	 * Reloads the stored member notices of this account and marks them read.
	 */
	private void refresh() {
		list.clear();
		list.addAll(memberMsgDB.list(user.getAid()));
		// Only the stored rows get readflag 1, matched by orderid; the loaded objects keep the
		// flag they were read with, so this pass still draws them with their earlier state.
		for (WeimobMessage weimobMessage : list) {
			memberMsgDB.updateReadFlag(weimobMessage.getOrderid());
		}
		adapter.notifyDataSetChanged();
		// The list is oldest first, so this jumps to the newest row; for example, with 5 notices
		// the selection is 4, and with one notice or none nothing scrolls.
		if (list.size() > 1) {
			listView.setSelection(list.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			iStartActivity(new Intent(this, WeimobAssistVipActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void member_msg(WeimobMessage member_msg) {
		// A pushed member notice is reloaded from the store together with the rest, and then
		// handled by the base class.
		refresh();
		super.member_msg(member_msg);
	}
}
