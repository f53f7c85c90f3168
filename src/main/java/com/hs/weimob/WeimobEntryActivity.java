/*
 * Start-up screen: one second after creation it asks the server for version info and either
 * downloads an update through the base class or moves on. Moving on in nextStep sends a user who
 * is not logged in, or was forced off, to the guide screen. A logged-in user with no network goes
 * straight to the main screen, and anyone else is logged in again with stored credentials; success
 * restarts the socket and opens the main screen. A failed request, non-200 status, unreadable
 * installed version or declined optional update all lead to nextStep.
 */
package com.hs.weimob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.sharesdk.framework.ShareSDK;

import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.UpdateVersion;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetVersionInfoJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.GetVersionInfoURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.NetUtil;
import com.hs.weimob.utils.Util;

public class WeimobEntryActivity extends WeimobBaseActivity {
	private Handler handler     = null;
	private UserCenter userCenter = null;
	private SocketCenter socketCenter;
	/**
	 * Stored user read in onCreate and again in relogin; nextStep checks its online type, and
	 * loginCallback parses the reply with its aid and id.
	 */
	private User user             = null;

	/**
	 * 进入之前检查版本更新
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Posted through a Handler created on the main thread, so the check starts on the UI
			// thread.
			checkUpdate();
			
		}
	};

	/**
	 * 重新登录回调函数
	 */
	private HttpCallback loginCallback = new HttpCallback() {

		@Override
		public void success(String response) {
			// A non-200 status opens the guide screen with CLEAR_TOP, while a failed request opens
			// it without that flag.
			int statusCode = LoginJSON.statusCode(response);
			if (statusCode == 200) {
				User responseuser = LoginJSON.getUser(response, user.getAid(),user.getId());
				if (userCenter != null && responseuser != null) {
					userCenter.updateSocketInfo(responseuser);
					User user = userCenter.getUser();
					user.setOnlinetype(Constant.OnLineType.ONLINE);
					userCenter.updateUserOnlineType(user);
				}
				// Any existing socket is stopped before a new start, and errors while stopping are
				// ignored.
				if (socketCenter != null) {
					try {
						socketCenter.stopSocket();
					} catch (Exception e) {
					}
					socketCenter.startSocket();
				}
				iStartActivity(new Intent(WeimobEntryActivity.this,
						WeimobMainGroupActivity.class));
				finish();
			} else {
				iStartActivity(new Intent(WeimobEntryActivity.this,
						WeimobGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		}

		@Override
		public void failure() {
			iStartActivity(new Intent(WeimobEntryActivity.this, WeimobGuideActivity.class));
			finish();
		}
	};

	/**
	 * 根据后台版本号更新应用
	 */
	private HttpCallback httpCallback = new HttpCallback() {

		@Override
		public void success(String response) {
			LogUtil.d("checkUpdate:"+response);
			int statusCode = GetVersionInfoJSON.statusCode(response);
			if(statusCode == 200){
				// An installed version code of -1 skips the comparison and goes on to nextStep.
				int curVersioncode = Util.getVersionCode(WeimobEntryActivity.this);
				if(curVersioncode != -1){
					final UpdateVersion updateVersion = GetVersionInfoJSON.parse(response);
					// For example, with version 10 installed and the server at 12: a
					// minversionCode of 11 forces the download, 10 asks the user, and a server
					// code of 10 or less goes straight on.
					if(updateVersion.getVersionCode() <= curVersioncode){
						//不需要更新
						nextStep();
					} else {//需要更新
						//必须更新
						if(curVersioncode < updateVersion.getMinversionCode()) {
							updatemust(updateVersion.getDownloadUrl());
						} else {//非必须更新
							// Back cannot dismiss the dialog, so the user must press a button;
							// accepting downloads through updatemust, which makes the progress
							// dialog non-cancellable as well.
							AlertDialog.Builder builder = new AlertDialog.Builder(WeimobEntryActivity.this);
							builder.setCancelable(false);
							builder.setTitle(getResources().getString(R.string.youxindebanbenfdabu));
							builder.setMessage(getResources().getString(R.string.xindebanben)+updateVersion.getVersionName()+"\n"
									           +getResources().getString(R.string.banbenxinxi)+updateVersion.getMessage());
							builder.setPositiveButton(getResources().getString(R.string.gengxin),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											updatemust(updateVersion.getDownloadUrl());
										}
									});
							builder.setNegativeButton(getResources().getString(R.string.quxiao),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											nextStep();
										}
									});
							builder.show();
						}
					}
				} else {
					nextStep();
				}
			} else {
				nextStep();
			}
		}

		@Override
		public void failure() {
			nextStep();
		}
	};

	/**
	 * 重新登录
	 */
	private void relogin() {
		// Reads the stored user again; if none is stored, it logs off and shows the guide screen
		// instead of sending a request.
		user = UserCenter.getInstance(WeimobEntryActivity.this).getUser();
		if (user == null) {
			LogUtil.d("null->>>>>>");
			getUserCenter().logoff();
			iStartActivity(new Intent(WeimobEntryActivity.this, WeimobGuideActivity.class));
			finish();
		} else {
			String url = LoginUrl.generate(user.getAid(), user.getId(), this,
					user.getLoginname(), user.getLoginpwd(), "1");
			HttpRequest.get(url, loginCallback);
		}
	}

	/**
	 * 实现登录之后的页面跳转
	 */
	private  void nextStep(){
		LogUtil.d("next step -->");
		LogUtil.d("next step -->"+userCenter.isLogin());
		// The branches are checked in order, so the force-off and offline cases apply only to a
		// logged-in user.
		if (!userCenter.isLogin()) {
			iStartActivity(new Intent(WeimobEntryActivity.this, WeimobGuideActivity.class));
			finish();
		} else if (userCenter.isLogin() && user!=null && user.getOnlinetype() == Constant.OnLineType.FORCE_OFF) {
			iStartActivity(new Intent(WeimobEntryActivity.this, WeimobGuideActivity.class));
			finish();
		}  else if (userCenter.isLogin() && !NetUtil.isNetWorking(this)) {
			iStartActivity(new Intent(this, WeimobMainGroupActivity.class));
			finish();
		} else {
			relogin();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_entry_layout);
		userCenter = UserCenter.getInstance(WeimobEntryActivity.this);
		// 获取用户信息
		user = userCenter.getUser();
		// 获取Socket管理
		socketCenter = SocketCenter.getInstance(this);
		// 分享
		ShareSDK.initSDK(this);
		// 创建Handler
		handler = new Handler();
		// 如果不为空
		if (handler != null) {
			// Waits one second before the version check runs.
			handler.postDelayed(runnable, 1 * 1000);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 检查更新
	 * 获取服务器上最新版本
	 */
	private void checkUpdate(){
		LogUtil.d("Entry Check Update ...");
		String url = GetVersionInfoURL.generate();
		HttpRequest.get(url, httpCallback);
	}
}
