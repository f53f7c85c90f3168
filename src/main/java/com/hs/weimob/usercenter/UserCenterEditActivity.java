/*
 * Lets the logged-in user edit nickname, phone, mail and QQ. onCreate fills the four fields from
 * the serialized UserProfile in the intent, and the right title button calls save. save checks the
 * mail and sends one GET built from the stored user's aid and id plus the four texts. saveCallback
 * closes the progress dialog. On status 200 it copies the field texts into the stored User, passes
 * that to updateUser and finishes; any other status or a network failure only shows the failure
 * toast, so the stored user keeps its old values.
 */
package com.hs.weimob.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.UserProfile;
import com.hs.weimob.json.UpdateCustomerServiceUserJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.UpdateCustomerServiceUserURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 编辑个人资料: shows the profile passed as "userprofile" and saves the edited nickname, phone,
 * mail and QQ at the server (the user centre reloads the profile from there), then in the stored
 * account.
 */
public class UserCenterEditActivity extends WeimobBaseActivity implements View.OnClickListener {

	/**
	 * save reads these to build the request, and saveCallback reads them again when the answer
	 * comes, so the values stored locally are the field texts at that moment.
	 */
	private EditText nickname, tel, mail, qq;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_editlayout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.wodeziliao));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.gerenziliao));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.baocun));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		nickname = (EditText) findViewById(R.id.useredit_nickname_content);
		tel = (EditText) findViewById(R.id.useredit_tel_content);
		mail = (EditText) findViewById(R.id.useredit_mail_content);
		qq = (EditText) findViewById(R.id.useredit_qq_content);
		// The dialog is built once and reused by every save. A tap outside does not close it while
		// the request runs.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.baocunzhong));
		dialog.setCanceledOnTouchOutside(false);
		RoundedImageView icon = (RoundedImageView) findViewById(R.id.useredit_people_icon);
		icon.setImageResource(R.drawable.icon_mengmei);
		// Without this extra the four fields stay empty and the default head picture set above
		// remains. The default picture also stays when the profile has no head URL.
		UserProfile userProfile = (UserProfile) getIntent().getSerializableExtra("userprofile");
		if (userProfile != null) {
			if (!Util.isEmpty(userProfile.getHeadurl())) {
				ImageLoader.getInstance().displayImage(userProfile.getHeadurl(), icon);
			}
			nickname.setText(userProfile.getNickname());
			tel.setText(userProfile.getTel());
			mail.setText(userProfile.getMail());
			qq.setText(userProfile.getQq());
		}
	}

	private void save() {
		String mailText = mail.getText().toString();
		// An empty mail is accepted. A non-empty mail that fails the format check stops here with
		// a toast, and no request is sent.
		if (!Util.isEmpty(mailText) && !Util.emailFormat(mailText)) {
			ToastUtil.showShort(this, getResources().getString(R.string.youxianggeshibuzq));
			return;
		}
		// The request names the account by the stored user's aid and id, so a user must already be
		// saved in UserCenter.
		User user = UserCenter.getInstance(this).getUser();
		HttpRequest.get(UpdateCustomerServiceUserURL.generate(user.getAid(), user.getId(), nickname.getText().toString(),
				tel.getText().toString(), mailText, qq.getText().toString()), saveCallback);
		dialog.show();
	}

	private HttpCallback saveCallback = new HttpCallback() {

		@Override
		public void success(String response) {
			dialog.dismiss();
			// A reply that arrives but carries a status other than 200 is treated exactly like a
			// network failure.
			if (UpdateCustomerServiceUserJSON.statusCode(response) != 200) {
				failure();
				return;
			}
			UserCenter userCenter = UserCenter.getInstance(UserCenterEditActivity.this);
			User user = userCenter.getUser();
			// The local account changes only after the server has accepted the edit, so a failed
			// save leaves the stored user as it was.
			user.setNickNme(nickname.getText().toString());
			user.setTel(tel.getText().toString());
			user.setEmail(mail.getText().toString());
			user.setQq(qq.getText().toString());
			userCenter.updateUser(user);
			ToastUtil.showShort(UserCenterEditActivity.this, getResources().getString(R.string.yibaochun));
			ifinish();
		}

		@Override
		public void failure() {
			dialog.dismiss();
			ToastUtil.showShort(UserCenterEditActivity.this, getResources().getString(R.string.baocunshibai));
		}
	};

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
