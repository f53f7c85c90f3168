/*
 * Creates one new quick reply: the user types up to 200 characters, picks a group through
 * SettingCyyGroupChooseActivity, and taps done. The text watcher keeps the isEmpty and isOutsize
 * flags and the character counter up to date, and onClick checks the group, then emptiness, then
 * length before calling save. save stores the reply in CyyDB for local users or non-server groups.
 * For a sync user with a type-1 group, it sends the reply to the server behind a progress dialog,
 * and httpCallback decides whether the screen closes.
 */
package com.hs.weimob.settingcyy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.AddQuickReplyJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.AddQuickReplyURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;

public class SettingCyyAddActivity extends WeimobBaseActivity implements View.OnClickListener {

	private TextView textView;
	private EditText editText;
	private TextView fzTextView;
	private CyyGroup cyyGroup;
	/**
	 * Starts true because the field is empty on entry, so done is rejected until something is
	 * typed.
	 */
	private boolean isEmpty = true;
	private boolean isOutsize = false;
	private boolean isSyncOnline = false;// 是否为联网同步用户
	private CyyDB cyyDBManager; // 数据库操作者
	/**
	 * add dialog
	 */
	private Dialog dialog;
	private InputMethodManager imm;
	private boolean isNetGrounp = false;
	private User user;
	private UserCenter userCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cyy_child_add_layout);
		userCenter = UserCenter.getInstance(SettingCyyAddActivity.this);
		user = userCenter.getUser();
		cyyDBManager = new CyyDB(SettingCyyAddActivity.this);
		isSyncOnline = user.getSet_sync_pc() == 1 ? true : false;
		initView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when a touch starts on the scroll area; returning false leaves
		// the touch to the normal view handling.
		findViewById(R.id.cyy_addchild_scrolllayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null
						&& imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left))
				.setText(getResources().getString(R.string.changyongyu));
		((TextView) findViewById(R.id.common_toplayout_title))
				.setText(getResources().getString(R.string.xinjianchangyy));
		((TextView) findViewById(R.id.common_toplayout_right))
				.setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.cyy_child_choose_group).setOnClickListener(this);
		fzTextView = (TextView) findViewById(R.id.cyy_child_choose_group_text);
		editText = (EditText) findViewById(R.id.cyy_child_add_text);
		editText.addTextChangedListener(textWatcher);
		textView = (TextView) findViewById(R.id.cyy_child_add_limit_text);
		textView.setText(getResources().getString(R.string.limit_200, 0));
		dialog = DialogUtil.getProgressDialog(SettingCyyAddActivity.this,
				getResources().getString(R.string.chulizhong));
		dialog.setCanceledOnTouchOutside(false);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int size = s.length();
			textView.setText(getResources().getString(R.string.limit_200, size));
			// Sets the flags from the new length: 0 marks the text empty, 201 or more marks it too
			// long and turns the counter red, and 1 to 200 clears both flags and turns it gray. An
			// empty text leaves isOutsize as it was, but onClick checks isEmpty first.
			if (size == 0) {
				isEmpty = true;
			} else if (size > 200) {
				isOutsize = true;
				isEmpty = false;
				textView.setTextColor(Color.RED);
			} else {
				isOutsize = false;
				isEmpty = false;
				textView.setTextColor(Color.GRAY);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_toplayout_left:
				ifinish();
				break;
			case R.id.common_toplayout_right:
				// A group must be chosen first; only after that are the empty and length checks
				// run.
				if (cyyGroup == null) {
					ToastUtil.showShort(SettingCyyAddActivity.this, getResources()
							.getString(R.string.qxzfz));
					break;
				}
				if (isEmpty) {
					ToastUtil.showShort(SettingCyyAddActivity.this, getResources()
							.getString(R.string.bukeyiweikong));
				} else if (isOutsize) {
					ToastUtil.showShort(SettingCyyAddActivity.this, getResources()
							.getString(R.string.zishucaochufanwei));
				} else {
					save();
				}
				break;
			case R.id.cyy_child_choose_group:
				Intent chooseGroupIntent = new Intent(SettingCyyAddActivity.this,
						SettingCyyGroupChooseActivity.class);
				// Passes the current choice, or null before the first pick, so the chooser can
				// show it.
				chooseGroupIntent.putExtra("group", cyyGroup);
				iStartActivityForResult(chooseGroupIntent);
				break;
			default:
				break;
		}
	}

	public void save() {
		CyyItem cyyItem = new CyyItem();
		// 生成id,目前用时间戳转换的整型作为临时id
		int id = (int) (System.currentTimeMillis() / 1000);
		cyyItem.setId(id);
		cyyItem.setAid(user.getAid());
		cyyItem.setKfid(user.getId());
		cyyItem.setParentid(cyyGroup.getId());
		cyyItem.setAddtime(String.valueOf(System.currentTimeMillis()));
		cyyItem.setDetail(editText.getText().toString());
		// Items are saved locally as type 0 unless the user syncs and the group is a type-1
		// (server) group; only that combination goes to the network.
		if (!isSyncOnline || cyyGroup.getType() != 1) {
			cyyItem.setType(0);
			cyyDBManager.addChild(cyyItem);
			ToastUtil.showShort(SettingCyyAddActivity.this, getResources()
					.getString(R.string.yibaochun));
			// The local save finishes at once, with no progress dialog.
			ifinish();
		} else {
			cyyItem.setType(1);
			String url = AddQuickReplyURL.generate(user.getAid(), user.getId(),
					cyyItem.getDetail(), cyyGroup.getId(), 1);
			// On the network path the item object is not written to the database; only its detail,
			// the group id and the user ids go into the request URL.
			HttpRequest.get(url, httpCallback);
			LogUtil.d("insert ---------------URL:" + url);
			if (dialog != null)
				dialog.show();
		}
	}

	/**
	 * 添加一条常用语网络请求回调
	 */
	private HttpCallback httpCallback = new HttpCallback() {

		@Override
		public void success(String response) {
			LogUtil.d("response:" + response);
			if (dialog != null)
				dialog.dismiss();
			// The screen closes only on a 200 status; on any other status or a failed request it
			// stays open with a failure toast, so the user can try again.
			if (AddQuickReplyJSON.statusCode(response) == 200) {
				ToastUtil.showShort(SettingCyyAddActivity.this, getResources()
						.getString(R.string.yibaochun));
				ifinish();
			} else {
				ToastUtil.showShort(SettingCyyAddActivity.this,
						getResources().getString(R.string.baocunshibai));
			}
		}

		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			LogUtil.d("add failure");
			ToastUtil.showShort(SettingCyyAddActivity.this,
					getResources().getString(R.string.baocunshibai));
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the group-chooser result is handled; a cancelled choice keeps the earlier group and
		// label.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The chosen group comes back under the "item" key, while the chooser was started
				// with it under "group".
				cyyGroup = (CyyGroup) data.getSerializableExtra("item");
				fzTextView.setText(cyyGroup.getDetail());
			}
		}
	}
}
