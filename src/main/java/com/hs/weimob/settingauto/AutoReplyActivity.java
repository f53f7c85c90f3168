/*
 * Edits the away-mode auto-reply text for the logged-in agent and saves it from the done button. A
 * live counter shows the length and turns red past 200 characters. Saving refuses blank or
 * over-long text with a toast and keeps the screen open; otherwise it stores the text and closes.
 */
package com.hs.weimob.settingauto;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.database.AutoReplyDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.ToastUtil;

/**
 * 离开状态的自动回复语: the text sent to customers who write while the agent is away. It is kept
 * in AutoReplyDB under the agent id, which is where the socket service and the message list
 * read it.
 */
public class AutoReplyActivity extends WeimobBaseActivity implements View.OnClickListener {

	private static final int LIMIT = 200;

	private EditText editText;
	private TextView limitText;
	private AutoReplyDB autoReplyDB;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_auto_layout);
		autoReplyDB = new AutoReplyDB(this);
		user = UserCenter.getInstance(this).getUser();
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.shezhi));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.zdhfy));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.auto_text);
		limitText = (TextView) findViewById(R.id.auto_limit_text);
		// The watcher is attached before the stored text is set, so loading the text also runs
		// onTextChanged and colours the counter. The field is already set here because field
		// initializers run before onCreate.
		editText.addTextChangedListener(textWatcher);
		editText.setText(autoReplyDB.getAutoText(user.getId()));
		limitText.setText(getResources().getString(R.string.zdhfy_limit, editText.length()));
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			limitText.setText(getResources().getString(R.string.zdhfy_limit, s.length()));
			// Going over the limit only recolours the counter; typing is not blocked, and save()
			// rejects the text.
			limitText.setTextColor(s.length() > LIMIT ? Color.RED : Color.GRAY);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void save() {
		String text = editText.getText().toString();
		// Whitespace-only text counts as empty, but text that passes is stored untrimmed, spaces
		// included.
		if (text.trim().length() == 0) {
			ToastUtil.showShort(this, getResources().getString(R.string.bukeyiweikong));
		} else if (text.length() > LIMIT) {
			ToastUtil.showShort(this, getResources().getString(R.string.zishucaochufanwei));
		} else {
			autoReplyDB.setAutoText(user.getId(), text);
			ToastUtil.showShort(this, getResources().getString(R.string.yibaochun));
			ifinish();
		}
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
