/*
 * Base activity shared by the app's screens. onCreate sets up the keyboard manager, a home-key
 * watcher, a login progress dialog and the user store. onResume adds the activity to the static
 * socket and network listener lists, and onPause removes it, so those events reach only the
 * resumed screen. When the socket reports off_line, a log-off prompt either logs in again over
 * HTTP and restarts the socket, or logs off and returns to the login screen. It also wraps
 * activity starts and finishes in slide animations, and downloads an update package on a
 * background task with a progress dialog before handing it to the system installer.
 */
package com.hs.weimob;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.handler.HomeKeyHandler;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogOffUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.NetUtil;
import com.hs.weimob.utils.NotificationUtil;
import com.hs.weimob.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 应用统一Activity 类 集成抽象 便于处理一些公共业务
 */
public class WeimobBaseActivity extends Activity implements SingleSocketService.SocketMsgHandler,
		INotificationReceiver.INotificationHandler {

	/**
	 * Request code that iStartActivityForResult always uses, so subclasses can match it in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE = 0xcb;

	public static final int RESULT_CODE_1 = 2001;
	public static final int RESULT_CODE_2 = 2002;
	/**
	 * Watches the home key only between onResume and onPause; pressing home shows the persistent
	 * background notification, which the next onResume cancels.
	 */
	private HomeKeyHandler homeKeyHandler;
	private InputMethodManager imm;
	/**
	 * Login progress dialog built in onCreate; onClickYes shows it and either re-login callback
	 * dismisses it.
	 */
	private Dialog dialog;
	private UserCenter userCenter;
	/**
	 * Copy of the stored user, refreshed in each onResume; the re-login URL and the response
	 * parsing read its aid and id, so off_line handling relies on onResume having run first.
	 */
	private User user;

	private HomeKeyHandler.OnHomePressedListener onHomePressedListener = new HomeKeyHandler.OnHomePressedListener() {

		@Override
		public void onHomePressed() {
			NotificationUtil.showAlwayNotification(WeimobBaseActivity.this);
		}

		@Override
		public void onHomeLongPressed() {
		}
	};

	/**
	 * Receives the re-login response started from logOffCallback.onClickYes.
	 */
	private HttpCallback httpCallback = new HttpCallback() {

		@Override
		public void success(String response) {
			LogUtil.d("【 baseActivity 重新登录返回】" + response);
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only status 200 counts as success; any other status shows the failure toast but
			// leaves the user logged in and the process running.
			int statusCode = LoginJSON.statusCode(response);
			if (statusCode == 200) {
				// The reply is parsed with the cached user's aid and id; its socket info is
				// stored, then the stored user is marked online.
				User responseuser = LoginJSON.getUser(response, user.getAid(),
						user.getId());
				if (userCenter != null && responseuser != null) {
					userCenter.updateSocketInfo(responseuser);
					User user = userCenter.getUser();
					user.setOnlinetype(Constant.OnLineType.ONLINE);
					userCenter.updateUserOnlineType(user);
				}
				ToastUtil.showShort(
						WeimobBaseActivity.this,
						WeimobBaseActivity.this.getResources().getString(
								R.string.login_success_message));
				// The socket is restarted on any 200 reply, even when the parsed user was null and
				// nothing was stored.
				SocketCenter.getInstance(WeimobBaseActivity.this).startSocket();
			} else {
				ToastUtil.showShort(
						WeimobBaseActivity.this,
						WeimobBaseActivity.this.getResources().getString(
								R.string.login_failure_message));
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(WeimobBaseActivity.this, WeimobBaseActivity.this
					.getResources().getString(R.string.login_failure_message));
			// A request that fails outright, unlike a non-200 reply, logs off and then kills the
			// whole process.
			UserCenter.getInstance(WeimobBaseActivity.this).logoff();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	/**
	 * 当前用户状态回调
	 */
	public LogOffUtil.LogOffCallback logOffCallback = new LogOffUtil.LogOffCallback() {

		// Logs in again with the cached login name and password; the reply goes to httpCallback.
		@Override
		public void onClickYes() {
			if (dialog != null) {
				dialog.show();
			}
			String url = LoginUrl.generate(user.getAid(), user.getId(), WeimobBaseActivity.this,
					user.getLoginname(), user.getLoginpwd(), "1");
			HttpRequest.get(url, httpCallback);
		}

		// Declining logs off, clears every notification, opens the login screen and finishes this
		// one.
		@Override
		public void onClickNo() {
			UserCenter.getInstance(WeimobBaseActivity.this).logoff();
			NotificationUtil.cancelALLNotification(WeimobBaseActivity.this);
			startActivity(new Intent(WeimobBaseActivity.this,
					WeimobLoginActivity.class));
			finish();
		}
	};
	
	/**
	 * 软件更新
	 */
	private ProgressDialog pDialog;
	/**
	 * Dialog ids for onCreateDialog: type 1 builds a cancellable progress dialog, and type 2 one
	 * that can be neither cancelled nor closed by touching outside.
	 */
	public static final int progress_bar_type_notmust = 1;
	public static final int progress_bar_type_must = 2;
	/**
	 * Set by update or updatemust just before the download task starts; onPreExecute reads it to
	 * choose the dialog id.
	 */
	private boolean isMust = false;

	/**
	 * Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space hides
	 * the soft keyboard of the focused window before the default handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The shared helpers are set up before super.onCreate, so a subclass can use them as soon as
	 * its own call to super returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		homeKeyHandler = new HomeKeyHandler(this);
		homeKeyHandler.setOnHomePressedListener(onHomePressedListener);
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.login_process_message));
		userCenter = UserCenter.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		homeKeyHandler.startWatch();
		//添加socket消息
		SingleSocketService.list.add(this);
		// 取消后台运行提示
		NotificationUtil.cancelAlwayNotification(this);
		INotificationReceiver.list.add(this);

		// The network tip is looked up by id in the subclass's layout; on a screen without it,
		// findViewById returns null and the exception is caught and printed.
		try {
			if (!NetUtil.isNetWorking(this)) {
				findViewById(R.id.common_net_error_tiplayout).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.common_net_error_tiplayout).setVisibility(
						View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Refreshes the cached user that the log-off callbacks read.
		user = userCenter.getUser();
		LogUtil.d("WeimobBaseActivity -> onResume()");
		super.onResume();
	}

	@Override
	protected void onPause() {
		homeKeyHandler.stopWatch();
		// Taking the activity out of the static lists stops socket and network events from
		// reaching a paused screen.
		SingleSocketService.list.remove(this);
		INotificationReceiver.list.remove(this);
		LogUtil.d("WeimobBaseActivity -> onPause()");
		super.onPause();
	}

	/**
	 * 友好页面跳转
	 * 
	 * @param intent
	 */
	public void iStartActivity(Intent intent) {
		// A null intent is ignored; otherwise the slide-in animation pair is applied right after
		// the start.
		if (intent != null) {
			startActivity(intent);
			this.overridePendingTransition(R.anim.anim_start_slide_enter,
					R.anim.anim_start_slide_exit);
		}
	}
	
	/**
	 * 友好页面跳转
	 * 
	 * @param intent
	 */
	public void iStartActivityForResult(Intent intent) {
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CODE);
			this.overridePendingTransition(R.anim.anim_start_slide_enter,
					R.anim.anim_start_slide_exit);
		}
	}

	/**
	 * 友好页面跳转 (自定义动画效果)
	 * 
	 * @param intent
	 */
	public void iStartActivity(Intent intent, int in, int out) {
		if (intent != null) {
			startActivity(intent);
			this.overridePendingTransition(in, out);
		}
	}

	/**
	 * 友好结束页面
	 */
	public void ifinish() {
		// overridePendingTransition is called after finish so the slide-out pair replaces the
		// default close animation.
		finish();
		this.overridePendingTransition(R.anim.anim_finish_slide_enter,
				R.anim.anim_finish_slide_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes with the same slide-out animation as ifinish and consumes the event; every
		// other key goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.anim_finish_slide_enter,
					R.anim.anim_finish_slide_exit);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/************************ socket消息监听 **************************/
	@Override
	public void weimob_msg(WeimobMessage weimobMessage) {
		
	}
	@Override
	public void order_msg(WeimobMessage weimobMessage) {

	}

	@Override
	public void member_msg(WeimobMessage member_msg) {
		
	}
	
	@Override
	public void queue_changed() {

	}

	/**
	 * Of the socket callbacks here, only off_line has base behaviour; the others are empty hooks
	 * for subclasses. It shows the log-off prompt, whose answer goes to logOffCallback.
	 */
	@Override
	public void off_line() {
		LogUtil
				.d(">>>>>>>>>>>>>>>>>>>>>>>>>>> baseActivity off_line()");
		LogOffUtil.show(this, logOffCallback);
	}

	@Override
	public void single_message(Chats chat) {

	}

	/**
	 * 实时更新
	 * 
	 * @param file_url
	 */
	public void updatemust(String file_url) {
		// Forced update: the progress dialog shown during the download cannot be cancelled.
		isMust = true;
		new DownloadFileFromURL().execute(file_url);
	}

	/**
	 * 非实时更新
	 * 
	 * @param file_url
	 */
	public void update(String file_url) {
		// Optional update: the progress dialog can be cancelled or closed by touching outside.
		isMust = false;
		new DownloadFileFromURL().execute(file_url);
	}

	// Show Dialog Progress...
	@Override
	protected Dialog onCreateDialog(int id) {
		// Reached through showDialog from the download task. Each known id builds a new
		// ProgressDialog with a 0 to 100 scale and stores it in pDialog, which onProgressUpdate
		// then drives; unknown ids return null.
		switch (id) {
		case progress_bar_type_notmust: {
			pDialog = new ProgressDialog(this);
			pDialog.setTitle(getResources().getString(R.string.gengxin));
			pDialog.setCanceledOnTouchOutside(true);
			pDialog.setMessage(getResources().getString(R.string.wenjianxiazaizhong));
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		}
		case progress_bar_type_must: {
			pDialog = new ProgressDialog(this);
			pDialog.setTitle(getResources().getString(R.string.gengxin));
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setMessage(getResources().getString(R.string.wenjianxiazaizhong));
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			return pDialog;
		}
		default:
			return null;
		}
	}

	/**
	 * Looks up the singleton on each call instead of using the userCenter field.
	 */
	public UserCenter getUserCenter() {
		return UserCenter.getInstance(this);
	}
	
	public User getCurrentUser(){
		return getUserCenter().getUser();
	}
	
	/**
	 * Called through INotificationReceiver.list while resumed; STATUS_NONE shows the no-network
	 * tip, and any other status hides it.
	 */
	@Override
	public void onNetworkChange(int statuInt) {
		try {
			//-1表示网络断开
			if (statuInt == INotificationReceiver.STATUS_NONE) {
				findViewById(R.id.common_net_error_tiplayout). setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.common_net_error_tiplayout). setVisibility(View.GONE); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Background Async Task to download file
	 * */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/** 
		 * Before starting background thread
		 * Show Progress Bar Dialog
		 * **/
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download and picks the dialog id from isMust.
			super.onPreExecute();
			if(isMust == true){//实时更新
				showDialog(progress_bar_type_must);
			} else {//非实时更新
				showDialog(progress_bar_type_notmust);
			}
		}

		/** 
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				// Only the first URL argument is used.
				URL url = new URL(f_url[0]);
				URLConnection connection = url.openConnection();
				// The content length read from this connection drives the percentage; it is -1
				// when the server sends none.
				connection.connect();
				// this will be useful so that you can show a typical 0-100% progress bar
				int lenghtOfFile = connection.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream(), 8192);

				// The download always goes to weimob/download/update.apk on external storage, and
				// the directory is created when missing.
				String filepath = Environment.getExternalStorageDirectory().toString()+"/weimob/download/";
				File file = new File(filepath);
				if (!file.exists()) {
					file.mkdirs();
					filepath = filepath + "update.apk";
					file = new File(filepath);
					if(!file.exists()){
						file.createNewFile();
					}
				}
				// Output stream
				output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/weimob/download/update.apk");

				// Copies in 1 KB chunks, publishing progress after each write.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					// For example, 512000 bytes of a 1024000-byte file gives 512000*100/1024000 =
					// 50; total is a long, so the product stays exact for large files.
					total += count;
					// writing data to file
					output.write(data, 0, count);
					// publishing the progress....
					// after this onProgressUpdate will be called
					// 100 (the installer) only once the file is closed; an unknown length (-1) shows 0
					publishProgress(""+(int)(lenghtOfFile > 0 ? Math.min(99, (total*100)/lenghtOfFile) : 0));
					LogUtil.d("Max length:"+lenghtOfFile);
					LogUtil.d("while downloading..." +total);
				}
				LogUtil.d("download over");
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				publishProgress("100");

			} catch (Exception e) {
				LogUtil.d("downloading Exception");
				Log.e("Error: ", e.getMessage());
				// The streams are closed on a best-effort basis, and errors while closing are
				// ignored.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception ignored) {
				}
				// -1 closes the progress dialog (a forced update's can't be cancelled)
				publishProgress("-1");
			}

			// The result is unused; the outcome travels only through the progress values -1 and
			// 100.
			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			int position = Integer.parseInt(progress[0]);
			LogUtil.d("onProgressUpdate position:"+position);
			// Values arrive as strings and are parsed back: a negative value means failure,
			// exactly 100 means done and starts the install, and anything else moves the bar.
			if(position < 0){//下载失败
				pDialog.dismiss();
				return;
			}
			if(position == 100){
				LogUtil.d("onProgressUpdate over");
				pDialog.dismiss();
				String filepath = Environment.getExternalStorageDirectory().toString()+"/weimob/download/update.apk";
				// ACTION_VIEW with the package-archive MIME type and a file Uri passes the saved
				// file to the system installer.
				Intent intent=new Intent(); 
				//执行动作 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";

				intent.setDataAndType(Uri.fromFile(new File(filepath)), type); 

				startActivity(intent);
			} else {
				pDialog.setProgress(position);
			}
			
		}

	}
}
