/*
 * Reads the folder from the intent in onCreate, prefills its name, and reuses the add screen's
 * length counter and name check. Save and delete both branch on the folder type: a local folder
 * changes the database at once, while a synced one goes through send, whose callback reaches the
 * same renamed or deleted steps only after a 200 status. Both of those steps write the database,
 * show a toast and close the screen, so nothing local changes while the server refuses.
 */
package com.hs.weimob.settingcyy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.json.BaseJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.ChangeQuickReplyFolderURL;
import com.hs.weimob.url.DelQuickReplyFolderURL;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ToastUtil;

import java.util.Collections;

/**
 * 编辑分组: renames or deletes the folder passed as "item". A synced folder (type 1) is changed at
 * the server first and here once the server accepts.
 */
public class SettingCyyGroupEditActivity extends WeimobBaseActivity implements View.OnClickListener {

	private CyyGroup group;
	private CyyDB cyyDB;
	private EditText editText;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cyy_group_edit_layout);
		// Every method here reads this folder, so the screen can only start with an "item" extra
		// holding a CyyGroup.
		group = (CyyGroup) getIntent().getSerializableExtra("item");
		cyyDB = new CyyDB(this);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fenzu));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.bianjifenzu));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.cyy_group_delete).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.cyy_group_edit_text);
		TextView limitText = (TextView) findViewById(R.id.cyy_group_edit_limit_text);
		editText.addTextChangedListener(new SettingCyyGroupAddActivity.LimitWatcher(limitText));
		limitText.setText(getResources().getString(R.string.limit_10, 0));
		// Comes after the watcher and the zero count, so the watcher's onTextChanged replaces the
		// zero with the real length, for example 9 for a nine-character name.
		editText.setText(group.getDetail());
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}

	private void save() {
		String name = editText.getText().toString();
		String error = SettingCyyGroupAddActivity.check(this, name);
		if (error != null) {
			ToastUtil.showShort(this, error);
			return;
		}
		if (group.getType() == 1) {
			// The new name goes to send as well, so that the callback can hand it to renamed once
			// the server accepts.
			send(ChangeQuickReplyFolderURL.generate(group.getId(), group.getAid(), name), name);
		} else {
			renamed(name);
		}
	}

	/**
	 * Changes the in-memory folder before updating it, so the row written carries the new name.
	 */
	private void renamed(String name) {
		group.setDetail(name);
		cyyDB.updateGroup(group);
		ToastUtil.showShort(this, getResources().getString(R.string.yibaochun));
		ifinish();
	}

	private void delete() {
		if (group.getType() == 1) {
			// The null name tells send and its callback that this request is a delete, not a
			// rename.
			send(DelQuickReplyFolderURL.generate(group.getId(), group.getAid()), null);
		} else {
			deleted();
		}
	}

	/**
	 * Deletes the folder and its phrases, which would otherwise still show in the chat's phrase
	 * list.
	 */
	private void deleted() {
		// Given a one-folder list, listChilds is read at index 0 to get this folder's phrases,
		// which are removed before the folder itself.
		for (CyyItem item : cyyDB.listChilds(group.getAid(), group.getKfid(),
				Collections.singletonList(group), group.getType()).get(0)) {
			cyyDB.deleteChild(item);
		}
		cyyDB.deleteGroup(group);
		ToastUtil.showShort(this, getResources().getString(R.string.yishanchu));
		ifinish();
	}

	/**
	 * Sends a rename (the new name) or, with a null name, a delete of the synced folder.
	 */
	private void send(String url, final String name) {
		dialog.show();
		HttpRequest.get(url, new HttpCallback() {

			@Override
			public void success(String response) {
				dialog.dismiss();
				// A reply without status 200 takes the same path as a network failure, so the user
				// sees the failure toast and the database is left as it was.
				if (BaseJSON.statusCode(response) != 200) {
					failure();
				} else if (name == null) {
					deleted();
				} else {
					renamed(name);
				}
			}

			@Override
			public void failure() {
				dialog.dismiss();
				// The null name again picks the message: the delete-failed text for a delete, the
				// save-failed text for a rename.
				ToastUtil.showShort(SettingCyyGroupEditActivity.this,
						getResources().getString(name == null ? R.string.shanchushibai : R.string.baocunshibai));
			}
		});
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
		case R.id.cyy_group_delete:
			delete();
			break;
		default:
			break;
		}
	}
}
