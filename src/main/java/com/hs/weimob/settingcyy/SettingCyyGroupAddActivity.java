package com.hs.weimob.settingcyy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.AddQuickReplyFolderJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.AddQuickReplyFolderURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ToastUtil;

/**
 * 增加分组: adds a quick-phrase folder of the current agent: a local one (type 0), or with sync on
 * one that the server keeps (type 1), stored here under the server's id once it accepts it.
 */
public class SettingCyyGroupAddActivity extends WeimobBaseActivity implements View.OnClickListener {

	static final int LIMIT = 10;

	private EditText editText;
	private TextView limitText;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cyy_group_add_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fenzu));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.zenjiafenzu));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.cyy_group_add_text);
		limitText = (TextView) findViewById(R.id.cyy_group_add_limit_text);
		editText.addTextChangedListener(new LimitWatcher(limitText));
		limitText.setText(getResources().getString(R.string.limit_10, 0));
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}

	/**
	 * Shows the name length against the limit, in red past it.
	 */
	static class LimitWatcher implements TextWatcher {
		private TextView limitText;

		LimitWatcher(TextView limitText) {
			this.limitText = limitText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			limitText.setText(limitText.getResources().getString(R.string.limit_10, s.length()));
			limitText.setTextColor(s.length() > LIMIT ? Color.RED : Color.GRAY);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * The toast for an empty or too long name, or null when the name can be saved.
	 */
	static String check(Context context, String name) {
		if (name.trim().length() == 0) {
			return context.getResources().getString(R.string.bukeyiweikong);
		}
		if (name.length() > LIMIT) {
			return context.getResources().getString(R.string.zishucaochufanwei);
		}
		return null;
	}

	private void save() {
		final String name = editText.getText().toString();
		String error = check(this, name);
		if (error != null) {
			ToastUtil.showShort(this, error);
			return;
		}
		final User user = UserCenter.getInstance(this).getUser();
		if (user.getSet_sync_pc() != 1) {
			store(user, name, 0, 0);
			return;
		}
		dialog.show();
		HttpRequest.get(AddQuickReplyFolderURL.generate(user.getAid(), user.getId(), name, 1), new HttpCallback() {

			@Override
			public void success(String response) {
				dialog.dismiss();
				if (AddQuickReplyFolderJSON.statusCode(response) == 200) {
					store(user, name, 1, AddQuickReplyFolderJSON.getId(response));
				} else {
					ToastUtil.showShort(SettingCyyGroupAddActivity.this, getResources().getString(R.string.baocunshibai));
				}
			}

			@Override
			public void failure() {
				dialog.dismiss();
				ToastUtil.showShort(SettingCyyGroupAddActivity.this, getResources().getString(R.string.baocunshibai));
			}
		});
	}

	/**
	 * A synced folder is stored under the server's id; a local one under a new id.
	 */
	private void store(User user, String name, int type, int id) {
		CyyDB cyyDB = new CyyDB(this);
		if (type == 0) {
			// 临时id: the timestamp in seconds, as for new phrases, but above every local folder's
			// id, since phrases find their folder by this id (two folders added in one second).
			id = (int) (System.currentTimeMillis() / 1000);
			for (CyyGroup other : cyyDB.listGroups(user.getAid(), user.getId(), type)) {
				if (other.getId() >= id) {
					id = other.getId() + 1;
				}
			}
		}
		CyyGroup group = new CyyGroup();
		group.setId(id);
		group.setAid(user.getAid());
		group.setKfid(user.getId());
		group.setDetail(name);
		group.setParantid(0);
		group.setType(type);
		group.setAddtime(String.valueOf(System.currentTimeMillis()));
		cyyDB.addGroup(group);
		ToastUtil.showShort(this, getResources().getString(R.string.yibaochun));
		ifinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			save();
			break;
		default:
			break;
		}
	}
}
