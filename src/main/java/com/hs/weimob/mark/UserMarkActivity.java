/*
 * Lets the user set a customer's flag colour and note, or mark the customer as resolved, and
 * reports the outcome to the calling screen. The customer comes from the intent extra "item".
 * "Done" saves the flag and note and returns result code 3. The bottom bar sends a completion
 * request and returns result code 4. Both requests share one progress dialog, shown after the
 * request starts and dismissed in each callback. The flag chooser reports the picked colour back
 * through onActivityResult.
 */
package com.hs.weimob.mark;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.CompleteMarkJSON;
import com.hs.weimob.json.SaveMarksJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.CompleteMarkURL;
import com.hs.weimob.url.SaveMarksURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;

/**
 * 手动操作客户-员工标记
 * infoFromIntent:LockCustomer2 lockCustomer
 *
 */
public class UserMarkActivity extends WeimobBaseActivity implements View.OnClickListener {
	private EditText editText;
	private TextView numLimit;
	private ImageView flag;
	/**
	 * Codes 1 to 5 pick the flag drawable in setFlag; a customer flag of 0 is replaced by 1 in
	 * onCreate.
	 */
	private int flagCode;
	/**
	 * Row index of the customer in the caller's list, returned unchanged in both results; stays -1
	 * when the intent has no "position".
	 */
	private int position=-1;
	private LockCustomer2 lockCustomer;
	private TextView buttom;
	private Dialog dialog;
	private User user;
	private Drawable ICON_ON;
	private Drawable ICON_OFF;
	/**
	 * When this equals "message", the bottom resolve bar and its divider are hidden.
	 */
	private String fromWhere="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_mark_layout);
		lockCustomer = (LockCustomer2) getIntent().getSerializableExtra("item");
		fromWhere = getIntent().getStringExtra("from");
		LogUtil.d("fromWhere:"+fromWhere);
		LogUtil.d("mark:" + lockCustomer.toString());
		position = getIntent().getIntExtra("position", -1);
		flagCode = lockCustomer.getFlag();
		// A customer with flag 0 is shown with the red flag (code 1), and saving without picking a
		// colour sends 1.
		if (flagCode==0) {
			flagCode=1;
		}
		user = UserCenter.getInstance(this).getUser();
		initView();
	}

	private void initView() {
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.baocunzhong));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.biaoji));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.usermark_buttom_layout).setOnClickListener(this);
		// The isEmpty check comes first because getStringExtra returns null when "from" was not
		// passed.
		if (!Util.isEmpty(fromWhere) && fromWhere.equals("message")) {
			findViewById(R.id.usermark_buttom_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.usermark_buttom_line).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.usermark_flag_select).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.usermark_text);
		// The watcher is attached before the note is filled in, so setText below already updates
		// the counter, e.g. a 12-character note shows "12/200".
		editText.addTextChangedListener(textWatcher);
		numLimit = (TextView) findViewById(R.id.usermark_numhint);
		editText.setText(lockCustomer.getFlagmark());
		LogUtil.d("【标记内容】"+lockCustomer.getFlagmark());
		flag = (ImageView) findViewById(R.id.usermark_flag);
		setFlag();
		buttom = (TextView) findViewById(R.id.usermark_buttom_text);
		ICON_OFF = this.getResources().getDrawable(R.drawable.icon_mark_jjue_no);
		ICON_ON = this.getResources().getDrawable(R.drawable.icon_mark_jjue);
		if (lockCustomer.isIscomplete()) {
			// setCompoundDrawables draws using the drawable's bounds, so they are set to its
			// minimum size first.
			ICON_ON.setBounds(0, 0, ICON_ON.getMinimumWidth(), ICON_ON.getMinimumHeight());
			// 设置图片在左边
			buttom.setCompoundDrawables(ICON_ON, null, null, null);
			findViewById(R.id.usermark_buttom_layout).setClickable(false);
			buttom.setText(getResources().getString(R.string.yijiejue));
		} else {
			ICON_OFF.setBounds(0, 0, ICON_OFF.getMinimumWidth(), ICON_OFF.getMinimumHeight());
			// 设置图片在左边
			buttom.setCompoundDrawables(ICON_OFF, null, null, null);
		}
	}

	/**
	 * Any code outside 1 to 5 leaves the previously drawn flag in place.
	 */
	public void setFlag() {
		switch (flagCode) {
		case 1:
			flag.setBackgroundResource(R.drawable.flag_red_large);
			break;
		case 2:
			flag.setBackgroundResource(R.drawable.flag_orange_large);
			break;
		case 3:
			flag.setBackgroundResource(R.drawable.flag_yellow_large);
			break;
		case 4:
			flag.setBackgroundResource(R.drawable.flag_green_large);
			break;
		case 5:
			flag.setBackgroundResource(R.drawable.flag_blue_large);
			break;

		default:
			break;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The count parameter is overwritten with the whole text length, so the counter shows
			// the total rather than the changed characters; for example, 201 characters shows
			// "201/200" in red.
			count = s.length();
			numLimit.setText(count + "/200");
			if (count > 200) {
				numLimit.setTextColor(Color.RED);
			} else {
				numLimit.setTextColor(Color.GRAY);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void setMark() {
		// Notes over 200 characters are rejected with a toast, and no request is sent and no
		// dialog is shown.
		if(editText.getText().toString().length()>200) { 
			ToastUtil.showLong(this, getResources().getString(R.string.zishuchaoguole)); 
		}else{
			String url = SaveMarksURL.generate(lockCustomer, user, flagCode, editText.getText().toString());
			HttpRequest.get(url, saveMarkCallback);
			if (dialog!=null){dialog.show();}
		}
	}

	
	private HttpCallback saveMarkCallback = new HttpCallback() {
		@Override
		public void success(String json) {
			LogUtil.d("saveMarkCallback response:"+json);
			if (dialog!=null){dialog.dismiss();}
			// Only status 200 closes the screen; any other status shows a failure toast and keeps
			// the edits so the user can retry.
			if (200 == SaveMarksJSON.statusCode(json)) {
				ToastUtil.showLong(UserMarkActivity.this, getResources().getString(R.string.yibaochun));
				Intent intent=new Intent();
				intent.putExtra("flag", flagCode);
				intent.putExtra("position", position);
				intent.putExtra("flagmark", editText.getText().toString());
				// Result code 3 tells the caller this was a save, carrying the flag, position and
				// note, as opposed to code 4 for completion.
				setResult(3,intent);
				ifinish();
			} else {
				ToastUtil.showLong(UserMarkActivity.this, getResources().getString(R.string.baocunshibai));
			}
		}

		@Override
		public void failure() {
			if (dialog!=null){dialog.dismiss();}
			ToastUtil.showLong(UserMarkActivity.this, getResources().getString(R.string.baocunshibai));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			setMark();
			break;
		case R.id.usermark_buttom_layout:// 请客户决绝方法
		{
			// This request sends only the customer's aid and openid and the user id, so flag or
			// note edits not yet saved are not sent with it.
			String url = CompleteMarkURL.generate(this, lockCustomer.getAid(), lockCustomer.getOpenid(), user.getId());
			HttpRequest.get(url, jjcaCallback);
			if (dialog!=null){dialog.show();}
		}
			break;
		case R.id.usermark_flag_select:
			// The current code is passed so the chooser can start from it.
			Intent intent=new Intent(this,UserFlagActivity.class);
			intent.putExtra("flag", flagCode);
			iStartActivityForResult(intent);
			break;
		default:
			break;
		}
	}
	
	private HttpCallback jjcaCallback = new HttpCallback() {
		@Override
		public void success(String json) {
			LogUtil.d("yjj:" + json);
			if (dialog!=null){dialog.dismiss();}
			if (200 == CompleteMarkJSON.statusCode(json)) {
				ToastUtil.showLong(UserMarkActivity.this, getResources().getString(R.string.yibaochun));
				Intent intent=new Intent();
				intent.putExtra("iscompleted", 1);
				intent.putExtra("position", position);
				setResult(4,intent);
				ifinish();
			} else {
				ToastUtil.showLong(UserMarkActivity.this, getResources().getString(R.string.baocunshibai));
			}
		}

		@Override
		public void failure() {
			if (dialog!=null){dialog.dismiss();}
			ToastUtil.showLong(UserMarkActivity.this, getResources().getString(R.string.baocunshibai));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==REQUEST_CODE) {
			// The chooser's resultCode itself becomes the new flag code; a value outside 1 to 5
			// leaves the drawn flag unchanged but is still sent on the next save.
			flagCode=resultCode;
			setFlag();
		}
		
	};
}
