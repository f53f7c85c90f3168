/*
 * Edits one quick-reply phrase from the "child" extra, together with its group from the "group"
 * extra, and either saves or deletes it. When the user syncs with the PC and the target group is
 * an online one (type 1), save() sends a change or add request and httpCallback completes the
 * save; otherwise only the local CyyDB row is written. delete() splits the same way, with
 * deleteCallback completing the online path. textWatcher keeps the isEmpty and isOutsize flags
 * current, and the Done button checks them before calling save(). The group can be replaced by
 * picking one in SettingCyyGroupChooseActivity, and the pick comes back through onActivityResult.
 */
package com.hs.weimob.settingcyy;

import android.app.Dialog;
import android.content.Intent;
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
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.ChangeQuickReplyJSON;
import com.hs.weimob.json.DelQuickReplyJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.AddQuickReplyURL;
import com.hs.weimob.url.ChangeQuickReplyURL;
import com.hs.weimob.url.DelQuickReplyURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;

public class SettingCyyEditActivity extends WeimobBaseActivity implements
		View.OnClickListener {

	/**
	 * Only textWatcher writes these two flags, and Done refuses to save while either one is true.
	 */
	private boolean isEmpty = true;
	private boolean isOutsize = false;
	/**
	 * Read once in onCreate from the user's set_sync_pc value (1 means on), and it decides whether
	 * save and delete go to the server.
	 */
	private boolean isSyncOnline = false;
	/** A local phrase (type 0) moved into a server group: the server has no row of its id. */
	private boolean isLocalMoved = false;
	
	private EditText editText;
	private TextView textView;
	private TextView fzTextView;
	private CyyItem cyyItem;// 常用语
	private CyyGroup cyyGroup;// 常用语分组
	private CyyDB cyyDBManager;
	private Dialog dialog;
	private UserCenter userCenter;
	private User user;

	/**
	 * Runs on every edit. For example, 201 characters sets isOutsize and turns the counter red.
	 * Clearing the field to 0 sets only isEmpty and leaves isOutsize as it was, which Done never
	 * reaches because it tests isEmpty first.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int size = s.length();
			textView.setText(getResources().getString(R.string.limit_200, size));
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
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cyy_child_edit_layout);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		cyyDBManager = new CyyDB(this);

		cyyGroup = (CyyGroup) getIntent().getSerializableExtra("group");
		cyyItem = (CyyItem) getIntent().getSerializableExtra("child");
		isSyncOnline = user.getSet_sync_pc() == 1;
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left))
				.setText(getResources().getString(R.string.changyongyu));
		((TextView) findViewById(R.id.common_toplayout_title))
				.setText(getResources().getString(R.string.bianjichangyy));
		((TextView) findViewById(R.id.common_toplayout_right))
				.setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.cyy_childedit_choose_group).setOnClickListener(this);
		findViewById(R.id.cyy_childedit_delete).setOnClickListener(this);
		fzTextView = (TextView) findViewById(R.id.cyy_childedit_choose_group_text);
		fzTextView.setText(cyyGroup.getDetail());
		editText = (EditText) findViewById(R.id.cyy_childedit_add_text);
		editText.addTextChangedListener(textWatcher);
		textView = (TextView) findViewById(R.id.cyy_childedit_add_limit_text);
		textView.setText(getResources().getString(R.string.limit_200,0));
		// Setting the loaded text fires textWatcher, so textView must already be bound above. This
		// call also sets the flags for the existing phrase: for example, 12 characters leaves both
		// false.
		editText.setText(cyyItem.getDetail());
		// One dialog serves both save and delete requests, and touching outside it does not close
		// it, so the user waits for the callback.
		dialog = DialogUtil.getProgressDialog(this,
				getResources().getString(R.string.chulizhong));
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left: {
			ifinish();
			break;
		}
		// The checks run in order: a group is chosen, the text is not empty, and the text has at
		// most 200 characters. The first check that fails shows its toast, and save() is skipped.
		case R.id.common_toplayout_right: {
			if (cyyGroup == null) {
				ToastUtil.showShort(this, getResources().getString(R.string.qxzfz));
				break;
			}
			if (isEmpty) {
				ToastUtil.showShort(this, getResources().getString(R.string.bukeyiweikong));
				break;
			}
			if (isOutsize) {
				ToastUtil.showShort(this, getResources().getString(R.string.zishucaochufanwei));
				break;
			}
			save();
			break;
		}
		case R.id.cyy_childedit_choose_group: {
			Intent intent = new Intent(this, SettingCyyGroupChooseActivity.class);
			intent.putExtra("group", cyyGroup);
			iStartActivityForResult(intent);
			break;
		}
		case R.id.cyy_childedit_delete:{
			delete();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The text and group id are copied into cyyItem first, so both branches and httpCallback work
	 * on the edited values.
	 */
	public void save() {
		cyyItem.setDetail(editText.getText().toString());
		cyyItem.setParentid(cyyGroup.getId());
		// type 1: synced online, type 0: local only
		if(isSyncOnline&&(cyyGroup.getType() == 1)){
			// The flag is OR-ed because the next line sets type 1. If this request fails and Done
			// is tapped again, getType() is already 1, yet the phrase still has no server row and
			// must be added rather than changed.
			isLocalMoved = isLocalMoved || cyyItem.getType() == 0;
			cyyItem.setType(1);
			String url = ChangeQuickReplyURL.generate(cyyItem.getId(), cyyItem
					.getAid(), cyyItem.getDetail(), 0, cyyItem.getParentid());
			// Its temporary id is unknown there, so it is added to the group as a new phrase.
			if (isLocalMoved)
				url = AddQuickReplyURL.generate(user.getAid(), user.getId(), cyyItem.getDetail(), cyyItem.getParentid(), 1);
			// The dialog stays open until httpCallback dismisses it. A successful change writes no
			// local row here.
			HttpRequest.get(url, httpCallback);
			if (dialog != null)
				dialog.show();
		}else{
			// When sync is off or the group is local, the phrase is kept only in CyyDB as type 0,
			// even if it was type 1 before.
			cyyItem.setType(0);
			LogUtil.d("item:"+cyyItem.toString());
			cyyDBManager.updateChild(cyyItem);
			ToastUtil.showShort(this, getResources().getString(R.string.yibaochun));
			ifinish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replaces cyyGroup and its label, and any other result keeps the earlier
		// group.
		if (requestCode == REQUEST_CODE
				&& resultCode == WeimobBaseActivity.RESULT_OK) {
			cyyGroup = (CyyGroup) data.getSerializableExtra("item");
			fzTextView.setText(cyyGroup.getDetail());
		}
	}

	/**
	 * Handles both the change response and the add response through ChangeQuickReplyJSON. Only
	 * status 200 counts as saved. Any other status, or a failure, keeps the screen open so Done
	 * can be tapped again.
	 */
	private HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("response:"+response);
			if (dialog != null)
				dialog.dismiss();
			int statusCode = ChangeQuickReplyJSON.statusCode(response);
			if (statusCode == 200) {
				// The moved local row goes; the next sync lists the phrase in its server group.
				if (isLocalMoved)
					cyyDBManager.deleteChild(cyyItem);
				ToastUtil.showShort(SettingCyyEditActivity.this, getResources()
						.getString(R.string.yibaochun));
				ifinish();
			} else {
				ToastUtil.showShort(SettingCyyEditActivity.this, getResources()
						.getString(R.string.baocunshibai));
			}
		}

		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(SettingCyyEditActivity.this, getResources()
					.getString(R.string.baocunshibai));
		}
	};
	
	/**
	 * Goes to the server only for a type 1 phrase with sync on. Otherwise, for example for a type
	 * 0 phrase, only the local row is removed and the screen closes at once.
	 */
	private void delete(){
		LogUtil.d("【delete item:】"+cyyItem.toString());
		if((cyyItem.getType() == 1)&&isSyncOnline){
			String url = DelQuickReplyURL.generate(cyyItem.getId(), user.getAid());
			HttpRequest.get(url, deleteCallback);
			if(dialog != null)
				dialog.show();
		}else{
			cyyDBManager.deleteChild(cyyItem);
			ToastUtil.showShort(this, getResources().getString(R.string.yishanchu));
			ifinish();
		}
	}
	

	/**
	 * The local row is removed only after the server answers 200, so a failed delete leaves the
	 * phrase both online and in CyyDB.
	 */
	private HttpCallback deleteCallback = new HttpCallback(){

		@Override
		public void success(String response) {
			if(dialog != null)
				dialog.dismiss();
			int statusCode =DelQuickReplyJSON.statusCode(response);
			if(statusCode == 200){
				cyyDBManager.deleteChild(cyyItem);
				ToastUtil.showShort(SettingCyyEditActivity.this, getResources().getString(R.string.yishanchu));
				ifinish();
			}else{
				ToastUtil.showShort(SettingCyyEditActivity.this, getResources().getString(R.string.shanchushibai));
			}
		}

		@Override
		public void failure() {
			if(dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(SettingCyyEditActivity.this, getResources().getString(R.string.shanchushibai));
		}
		
	};
}
