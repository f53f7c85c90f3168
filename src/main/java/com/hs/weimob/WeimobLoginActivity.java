package com.hs.weimob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.hs.weimob.entities.User;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;

import java.util.List;

public class WeimobLoginActivity extends Activity{
	private InputMethodManager imm;
	
	private UserCenter userCenter = null;

	private String usernameStr;
	private String passwordStr;

	private EditText username;
	private EditText password;
	private ImageButton submit;

	private boolean isUsernameNull = true;
	private boolean isPasswordNull = true;

	private Dialog dialog;
	
	private SocketCenter socketCenter;
	
    /**
     * 花哨了一下（输入法收起）
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null){
				if(imm != null){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				}
			}
		}
		return super.onTouchEvent(event);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_login_layout);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		userCenter = UserCenter.getInstance(this);
		socketCenter = SocketCenter.getInstance(this);
		initView();
	}

	@Override
	protected void onResume() {
		/**
		 * 如果登录已退出，则清空密码，以便下次手输（安全）
		 */
		if(userCenter != null && !userCenter.isLogin()){
			password.setText("");
		}
		super.onResume();
	}

	private void initView() {
		username = (EditText)findViewById(R.id.login_username);
		username.addTextChangedListener(usernameWatcher);

		password = (EditText)findViewById(R.id.login_password);
		password.addTextChangedListener(passwordWatcher);

		submit = (ImageButton)findViewById(R.id.login_submit);
		submit.setOnClickListener(onClickListener);

		disableSubmit();

		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.login_process_message));
		dialog.setCanceledOnTouchOutside(false);   
	}

	private void enableSubmit() {
		submit.setEnabled(true);
		submit.setImageDrawable(getResources().getDrawable(R.drawable.login_button_btn_selector));
	}

	private void disableSubmit() {
		submit.setEnabled(true);
		submit.setImageDrawable(getResources().getDrawable(R.drawable.login_pressed));
		submit.setEnabled(false);
	}

	private TextWatcher usernameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			onTextChange();
		}

		@Override
		public void afterTextChanged(Editable s) {}
		
		
	};

	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			onTextChange();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};   

	private void onTextChange() {
		usernameStr = username.getText().toString();
		passwordStr = password.getText().toString();

		if(!Util.isEmpty(usernameStr) 
				&& !Util.isEmpty(passwordStr)){
			submit.setImageResource(R.drawable.login_button_btn_selector);
			submit.setEnabled(true);
		}else{
			submit.setImageResource(R.drawable.login_pressed);
			submit.setEnabled(false);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			usernameStr = username.getText().toString();
			passwordStr = password.getText().toString();

			login(usernameStr, passwordStr);
		}
	};

	private HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("login_httpCallback:" + response);
			if(dialog != null){
				dialog.dismiss();
			}
			
			int status = LoginJSON.statusCode(response);
			LogUtil.d("status:" + status);
			if(status == LoginJSON.STATUS_600){
				ToastUtil.showLong(WeimobLoginActivity.this,  LoginJSON.errorMessage(response));
				LogUtil.d("status:show:"+LoginJSON.errorMessage(response));

			}else if(status == LoginJSON.STATUS_300){
				ToastUtil.showLong(WeimobLoginActivity.this,  LoginJSON.errorMessage(response));
			}else if(status == LoginJSON.STATUS_200){
				List<User> listUsers = LoginJSON.getLists(WeimobLoginActivity.this, response,username.getText().toString(),password.getText().toString());
				userCenter.saveUsers(listUsers);
				
				int loginType = LoginJSON.getLoginType(response);
				if(loginType==LoginJSON.LOGIN_TYPE_WM){
					LogUtil.d("============LOGIN_TYPE_WM===============");

					Intent intent = new Intent(WeimobLoginActivity.this,WeimobUserSelectActivity.class);
					intent.putExtra("flag", 200);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_start_endtop_enter,R.anim.anim_no_effect);
					WeimobLoginActivity.this.finish();
				}
				if(loginType==LoginJSON.LOGIN_TYPE_GH){
					LogUtil.d("============LOGIN_TYPE_GH===============");
					/**
					 * 启动Socket
					 */
					if(socketCenter != null){
						socketCenter.startSocket();
					}
					
					Intent intent = new Intent(WeimobLoginActivity.this,WeimobMainGroupActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_start_slide_enter,R.anim.anim_start_slide_exit);
					WeimobLoginActivity.this.finish();
				}
				
				WeimobLoginActivity.this.finish();
			}else{
				ToastUtil.showShort(WeimobLoginActivity.this, getResources().getString(R.string.login_failure_message));
			}
		}

		@Override
		public void failure() {
			ToastUtil.showShort(WeimobLoginActivity.this, getResources().getString(R.string.login_failure_message));
			if(dialog != null){
				dialog.dismiss();
			}

		}
	};

	private void login(String username,String password) {
		String url = LoginUrl.generate(0, 0,this, username, password,"1");		
		HttpRequest.get(url, httpCallback);

		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			Process.killProcess(Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
