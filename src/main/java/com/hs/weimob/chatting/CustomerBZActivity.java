/*
 * Two text fields each have a live counter that turns red past its limit. save() refuses
 * over-limit text. With no customer it hands the text straight back. Otherwise it shows a progress
 * dialog and sends both values with the current account's aid and the customer's openid. On status
 * 200 it writes them into the customer object and the recent and locked-customer tables before
 * returning them. Any other status, or a network failure, only shows a toast and keeps the screen
 * open.
 */
package com.hs.weimob.chatting;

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
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.json.BaseJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.SetCustomerRemarkURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ToastUtil;

/**
 * 备注: edits a customer's remark name and remark text. Saving sends both to the server, which
 * keeps them; once it accepts, they are stored in the local customer tables and returned to the
 * caller as "bz" and "bzmsg" with RESULT_CODE_1.
 */
public class CustomerBZActivity extends WeimobBaseActivity implements View.OnClickListener {

	/**
	 * Limits count characters as String.length does: 20 for the remark name and 200 for the remark
	 * text.
	 */
	private static final int BZ_LIMIT = 20;
	private static final int BZMSG_LIMIT = 200;

	private LockCustomer lockCustomer;
	private EditText bzText, bzMsg;
	private TextView bzLimit, bzMsgLimit;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_bz_layout);
		// null when the caller had no customer loaded yet
		lockCustomer = (LockCustomer) getIntent().getSerializableExtra("item");
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.beizhu));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		bzText = (EditText) findViewById(R.id.customerbz_text);
		bzMsg = (EditText) findViewById(R.id.customerbz_msg);
		bzLimit = (TextView) findViewById(R.id.customerbz_text_limit);
		bzMsgLimit = (TextView) findViewById(R.id.customerbz_msg_limit);
		bzText.addTextChangedListener(new LimitWatcher(bzLimit, BZ_LIMIT));
		bzMsg.addTextChangedListener(new LimitWatcher(bzMsgLimit, BZMSG_LIMIT));
		// setText here also fires the watchers added just above.
		if (lockCustomer != null) {
			bzText.setText(lockCustomer.getMarkname());
			bzMsg.setText(lockCustomer.getMark());
		}
		// Needed when no customer was passed, since the watchers have not fired yet; in that case
		// the counters show 0/20 and 0/200.
		bzLimit.setText(bzText.length() + "/" + BZ_LIMIT);
		bzMsgLimit.setText(bzMsg.length() + "/" + BZMSG_LIMIT);
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}

	/**
	 * Static, so it holds only its counter view and limit and no activity reference.
	 */
	private static class LimitWatcher implements TextWatcher {
		private TextView limitView;
		private int limit;

		LimitWatcher(TextView limitView, int limit) {
			this.limitView = limitView;
			this.limit = limit;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows length over limit, e.g. 25 characters against 20 reads "25/20".
			limitView.setText(s.length() + "/" + limit);
			// Exactly at the limit stays gray, and one more character turns it red. This matches
			// the strict greater-than check in save().
			limitView.setTextColor(s.length() > limit ? Color.RED : Color.GRAY);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private void save() {
		final String bz = bzText.getText().toString();
		final String bzmsg = bzMsg.getText().toString();
		// If both fields are over, the toast names the remark-name limit, because that test comes
		// first.
		if (bz.length() > BZ_LIMIT || bzmsg.length() > BZMSG_LIMIT) {
			ToastUtil.showShort(this, getResources().getString(bz.length() > BZ_LIMIT ? R.string.beizhu_limt : R.string.beizhumsg_limt));
			return;
		}
		if (lockCustomer == null) {
			// Without a customer nothing is sent or stored; the text is only returned.
			saved(bz, bzmsg);
			return;
		}
		// Dismissed in both callbacks, so the dialog never outlives the request.
		dialog.show();
		HttpRequest.get(SetCustomerRemarkURL.generate(UserCenter.getInstance(this).getUser().getAid(),
				lockCustomer.getOpenid(), bz, bzmsg), new HttpCallback() {

			@Override
			public void success(String response) {
				dialog.dismiss();
				// Only status 200 counts as success; any other value keeps the local data
				// unchanged.
				if (BaseJSON.statusCode(response) == 200) {
					// what the server accepted, even if the fields were edited meanwhile
					lockCustomer.setMarkname(bz);
					lockCustomer.setMark(bzmsg);
					// Local tables change only after the server accepts, so they never hold a
					// value the server rejected.
					new RecentDB(CustomerBZActivity.this).updateMark(lockCustomer);
					new LockCustomersDB(CustomerBZActivity.this).updateMarkmsg(lockCustomer);
					ToastUtil.showShort(CustomerBZActivity.this, getResources().getString(R.string.yibaochun));
					saved(bz, bzmsg);
				} else {
					ToastUtil.showShort(CustomerBZActivity.this, getResources().getString(R.string.baocunshibai));
				}
			}

			@Override
			public void failure() {
				dialog.dismiss();
				ToastUtil.showShort(CustomerBZActivity.this, getResources().getString(R.string.baocunshibai));
			}
		});
	}

	/**
	 * Callers read "bz" and "bzmsg" under RESULT_CODE_1. The back button goes straight to ifinish
	 * and sets no result here.
	 */
	private void saved(String bz, String bzmsg) {
		Intent data = new Intent();
		data.putExtra("bz", bz);
		data.putExtra("bzmsg", bzmsg);
		setResult(RESULT_CODE_1, data);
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
