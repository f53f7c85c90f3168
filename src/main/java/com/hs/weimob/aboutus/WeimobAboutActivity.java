/*
 * Shows the about screen and checks the server for a newer app version, once when the screen opens
 * and again on taps of the update row. onCreate builds the views and both dialogs in initView,
 * then sends the first request. The shared httpCallback hides the progress dialog, clears
 * isChecking and compares the server's version code with the installed one. From that it sets the
 * status label and may offer an optional update dialog or call updatemust for a required one. The
 * other rows open the guide, function, feedback and stipulation screens, or a confirm dialog whose
 * second button places a phone call.
 */
package com.hs.weimob.aboutus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.WeimobGuideActivity;
import com.hs.weimob.entities.UpdateVersion;
import com.hs.weimob.json.GetVersionInfoJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.GetVersionInfoURL;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;

public class WeimobAboutActivity extends WeimobBaseActivity implements View.OnClickListener {
	private TextView updateInfoText;

	//通用加载框
	private Dialog dialog;
	/**
	 * Starts true because onCreate sends a request at once. onClick only sends another request
	 * while this is false, so taps during a check just show the progress dialog, and both callback
	 * paths reset it.
	 */
	private boolean isChecking = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_layout);
		initView();
		// Must run after initView, because the callback writes to updateInfoText and dismisses
		// dialog, and both are set there.
		checkUpdatelocal();
	}


	private void checkUpdatelocal() {
		String url = GetVersionInfoURL.generate();
		HttpRequest.get(url, httpCallback);
	}

	/**
	 * A reply that reaches success but carries a status code other than 200 in its body shows the
	 * same failure text as an unreadable local version.
	 */
	private HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void success(String resultStr) {
			//dismiss dialog
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isChecking = false;

			final int status_code = GetVersionInfoJSON.statusCode(resultStr);
			if (status_code == 200) {
				final UpdateVersion updateVersion = GetVersionInfoJSON.parse(resultStr);
				int localVersionCode = Util.getVersionCode(WeimobAboutActivity.this);
				// -1 means the installed version code could not be read, so no comparison is made.
				if (localVersionCode != -1) {
					// Example: a server code of 12 against an installed 12 or 13 counts as
					// current. Only a strictly greater server code counts as new.
					if (updateVersion.getVersionCode() <= localVersionCode) { //最新版本
						updateInfoText.setText(getResources().getString(R.string.yishizuixinbanben));
						updateInfoText.setTextColor(getResources().getColor(R.color.tab_selected));
					} else { //有新版本
						updateInfoText.setText(updateVersion.getVersionName());
						updateInfoText.setTextColor(getResources().getColor(R.color.red));

						// Example: with installed 5, server minimum 7 and server code 9, the
						// update is forced. With installed 8 and the same server numbers, the
						// optional dialog appears instead.
						if (localVersionCode < updateVersion.getMinversionCode()) { //强制更新
							updatemust(updateVersion.getDownloadUrl());
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(WeimobAboutActivity.this);
							// Not cancelable, so the user must press update or cancel. Cancel only
							// closes the dialog.
							builder.setCancelable(false);

							builder.setTitle(getResources().getString(R.string.youxindebanbenfdabu));
							builder.setMessage(getResources().getString(R.string.xindebanben)+updateVersion.getVersionName()+"\n"+getResources().getString(R.string.banbenxinxi)+updateVersion.getMessage());
							builder.setPositiveButton(getResources().getString(R.string.gengxin), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									update(updateVersion.getDownloadUrl());
								}
							});
							builder.setNegativeButton(getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					}
				} else { //获取不到本地版本号
					updateInfoText.setText(getResources().getString(R.string.jianceshibai));
					updateInfoText.setTextColor(getResources().getColor(R.color.red));
				}
			} else { //不成功
				updateInfoText.setText(getResources().getString(R.string.jianceshibai));
				updateInfoText.setTextColor(getResources().getColor(R.color.red));
			}
		}

		@Override
		public void failure() {
			//dismiss dialog
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// On failure the label keeps its previous text. Clearing the flag lets the next tap on
			// the update row retry.
			isChecking = false;
		}
	};

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.setting_guanyuweimeng));

		findViewById(R.id.about_update_layout).setOnClickListener(this);
		findViewById(R.id.about_welcome_layout).setOnClickListener(this);
		findViewById(R.id.about_function_layout).setOnClickListener(this);
		findViewById(R.id.about_feedback_layout).setOnClickListener(this);
		findViewById(R.id.about_copyright_contact_1).setOnClickListener(this);
		findViewById(R.id.about_copyright_contact_2).setOnClickListener(this);

		findViewById(R.id.common_toplayout_left).setOnClickListener(this);

		TextView versionTxtView = (TextView) findViewById(R.id.versionTxtView);
		versionTxtView.setText("V " + Util.getVersionName(this));

		updateInfoText = (TextView) findViewById(R.id.about_update_info);
		// Created here but shown only from onClick, so the first check started by onCreate runs
		// without a progress dialog.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.checking));

		// function1Callback is a field initialiser that runs when the object is constructed,
		// before onCreate, so it is already set when passed here.
		confirmDialog = new ConfirmDialog(WeimobAboutActivity.this,1, function1Callback);
		confirmDialog.setText(getResources().getString(R.string.about_call_info), getResources().getString(R.string.boda), getResources().getString(R.string.quxiao));
		
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.about_welcome_layout: //欢迎页面
			intent = new Intent(this, WeimobGuideActivity.class);
			iStartActivity(intent.putExtra("flag", "about"));
			break;
		case R.id.about_update_layout: //检查更新
			// The dialog is shown even while a check is running, and it stays up until that
			// request's callback dismisses it.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			if (!isChecking) {
				checkUpdatelocal();
			}
			break;
		case R.id.about_function_layout: //功能说明
			intent = new Intent(this, WeimobFunctionActivity.class);
			iStartActivity(intent);
			break;
		case R.id.about_feedback_layout: //意见反馈
			intent = new Intent(this, WeimobFeedbackActivity.class);
			iStartActivity(intent);
			break;
		case R.id.common_toplayout_left: //返回上一个页面
			ifinish();
			break;
		case R.id.about_copyright_contact_1: //版权声明
			intent = new Intent(this, WeimobStipulationActivity.class);
			iStartActivity(intent);
			break;
		case R.id.about_copyright_contact_2: //联系我们
			confirmDialog.show();
			break;
		default:
			break;
		}
	}
	
	private ConfirmDialog confirmDialog;
	private ConfirmCallback function1Callback = new ConfirmCallback(){
		@Override
		public void frist() {
		}

		@Override
		public void second() {
			// ACTION_CALL dials straight away instead of opening the dialer, and Android allows it
			// only when the app holds the phone call permission.
			String uri = "tel:" + "400-000-0000"; 
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(intent);
		}

		@Override
		public void dismiss() {
		}
	};
}
