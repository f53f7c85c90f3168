/*
 * Shows the user centre's accounts as a single-choice list whose tick lives in each User's
 * selected flag. Tapping a row moves the tick. The confirm button takes the first ticked account,
 * makes it current, restarts the socket and opens the main group with CLEAR_TOP.
 */
package com.hs.weimob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.adapters.UserSelectAdapter;
import com.hs.weimob.entities.User;
import com.hs.weimob.socket.SocketCenter;

import java.util.List;

/**
 * 选择公众号：平台账号登录后（flag=200）或从个人资料切换账号时，选中的账号成为当前账号，重启socket并进入主界面
 */
public class WeimobUserSelectActivity extends WeimobBaseActivity implements View.OnClickListener {
	private List<User> users;
	private UserSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_userselect_layout);
		TextView left = (TextView) findViewById(R.id.common_toplayout_left);
		TextView right = (TextView) findViewById(R.id.common_toplayout_right);
		((TextView) findViewById(R.id.common_toplayout_title)).setText(R.string.xuanzhegongzhonghao);
		right.setText(R.string.queding);
		right.setOnClickListener(this);
		// 登录后选择时没有可返回的页面
		if (getIntent().getIntExtra("flag", 0) == 200) {
			left.setVisibility(View.INVISIBLE);
		} else {
			left.setText(R.string.fanhui);
			left.setOnClickListener(this);
		}

		users = getUserCenter().getUsers();
		adapter = new UserSelectAdapter(this, users);
		ListView listView = (ListView) findViewById(R.id.user_select_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every other row, so at most one account stays ticked; tapping row 2 of 4
				// leaves only index 2 selected.
				for (int i = 0; i < users.size(); i++) {
					users.get(i).setSelected(i == position);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_toplayout_left) {
			finish();
			overridePendingTransition(R.anim.anim_no_effect, R.anim.anim_top2end);
			return;
		}
		// With nothing ticked the loop finds no match and the screen stays open.
		for (User user : users) {
			if (user.isSelected()) {
				getUserCenter().selectUser(user);
				SocketCenter socketCenter = SocketCenter.getInstance(this);
				// Stopping and then starting restarts the connection after selectUser has changed
				// the current account.
				socketCenter.stopSocket();
				socketCenter.startSocket();
				// CLEAR_TOP removes activities above an existing main group instance, so the user
				// lands on a single main screen.
				startActivity(new Intent(this, WeimobMainGroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				overridePendingTransition(R.anim.anim_start_slide_enter, R.anim.anim_start_slide_exit);
				finish();
				return;
			}
		}
	}
}
