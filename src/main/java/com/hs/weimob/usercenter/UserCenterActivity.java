/*
 * Shows the logged-in account's profile. The fields stored on the user are filled in at once, then
 * each onResume fetches the server profile and draws the screen again. Tapping the online or leave
 * row sends a status request, and its callback saves the new status in the UserCenter and redraws
 * the indicators. Logout asks for confirmation first, then sends a logout request; on success it
 * stops the socket, logs the user off and opens the login screen. One progress dialog is shown
 * with each request and dismissed in that request's success and failure callbacks.
 */
package com.hs.weimob.usercenter;

import org.apache.http.HttpStatus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.WeimobLoginActivity;
import com.hs.weimob.WeimobUserSelectActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.UserProfile;
import com.hs.weimob.json.GetCustomerServiceUsersByIdJSON;
import com.hs.weimob.json.SetOnlineTypeJSON;
import com.hs.weimob.json.UserLogoutJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.GetCustomerServiceUsersByIdURL;
import com.hs.weimob.url.SetOnlineTypeURL;
import com.hs.weimob.url.UserLogoutURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The activity is its own click listener, and onClick dispatches on the view id for the title bar,
 * status rows, logout and account-switch rows.
 */
public class UserCenterActivity extends WeimobBaseActivity implements View.OnClickListener{
	private TextView topLeft,topTitle,topRight,count,ph,peopleId,peopleName,peopleTel,mail,qq,onlineText,offlineText;
	private UserCenter userCenter;
	private User user;
	private RoundedImageView peopleIcon;
	private ImageView onlineIcon,offlineIcon,leaveIcon;
	private RelativeLayout onlineLayout,offlineLayout,changeLayout;
	private ConfirmDialog confirmDialog = null;
	/**
	 * A single progress dialog is shared by all four requests, so if requests overlap, the first
	 * callback to return dismisses it for all of them.
	 */
	private Dialog dialog;
	/**
	 * Stays null until a profile response with status 200 is parsed; it is the extra handed to the
	 * edit screen.
	 */
	private UserProfile userProfile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_usercenter_layout);
		// Fetched before initView because initView reads the user count and the stored user.
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(userCenter != null && userCenter.isLogin()){
			user = userCenter.getUser();
			if(user != null){
				String url = GetCustomerServiceUsersByIdURL.generate(user.getAid(), user.getId());
				HttpRequest.get(url, httpCallback);
				if(dialog != null){
					dialog.show();
				}
			}else{
				ifinish();
			}
		}else{
			ifinish();
		}
	}

	/** 返回调用接口处理对象 */
	private HttpCallback httpCallback = new HttpCallback(){

		@Override
		public void success(String responseInfo) {
			LogUtil.d("GetCustomerServiceUsersByIdURL:"+responseInfo);
			if(dialog != null) dialog.dismiss();
			// Success is judged by the status code inside the response body, not only by the
			// transport succeeding; any code other than 200 keeps the old values and shows a
			// toast.
			if(GetCustomerServiceUsersByIdJSON.statusCode(responseInfo) == HttpStatus.SC_OK){
				userProfile = GetCustomerServiceUsersByIdJSON.getProfile(responseInfo);
				LogUtil.d("GetCustomerServiceUsersByIdJSON 200:"+userProfile.toString());
				setUserProfile();
				// The edit button is enabled only here, after a profile response with status 200
				// has been stored.
				topRight.setClickable(true);
			}else{
				ToastUtil.showShort(UserCenterActivity.this, getResources().getString(R.string.load_failure_message));
			}
		}

		@Override
		public void failure() {
			if(dialog != null) dialog.dismiss();
			ToastUtil.showShort(UserCenterActivity.this, getResources().getString(R.string.load_failure_message));
		}
		
	};
	
	/**
	 * Replaces the placeholder values written by initView with the server profile. For
	 * LOGIN_TYPE_WEIMOB logins the ID gets one prefix and the count and ranking are forced to 0;
	 * for other login types they come from the profile.
	 */
	private void setUserProfile(){
		//头像
		String iconUrl = userProfile.getHeadurl();
		LogUtil.d("image icon:"+iconUrl);
		// The default image is set first, so it stays when the URL is empty and sits as a
		// placeholder while the loader fetches the URL.
		peopleIcon.setImageResource(R.drawable.icon_mengmei);
		if(!Util.isEmpty(iconUrl)){
			ImageLoader.getInstance().displayImage(iconUrl, peopleIcon);
		}
		//名字
		peopleName.setText(userProfile.getNickname());
		if(user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB){
			peopleId.setText(getResources().getString(R.string.weimenghao_)+user.getLoginname());
		}else{
			peopleId.setText(getResources().getString(R.string.gonghao_)+user.getLoginname());
		}
		peopleTel.setText(userProfile.getTel());
		mail.setText(userProfile.getMail());	
		qq.setText(userProfile.getQq());
		if(user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB){
			count.setText(String.valueOf(0));
			ph.setText(String.valueOf(0));
		}else{
			count.setText(String.valueOf(userProfile.getAccesscount()));
			ph.setText(String.valueOf(userProfile.getAccessranking()));
		}
		//在线状态
		onlineCode = user.getOnlinetype();
		if(onlineCode != Constant.OnLineType.LEAVE){
			onlineCode = Constant.OnLineType.ONLINE;
		}
		setOnlineStatus();
	}
	/**
	 * The status the indicators currently show; the callbacks set it before calling
	 * setOnlineStatus.
	 */
	private int onlineCode = 0;
	/**
	 * Picks the indicator look from onlineCode. The third branch leaves leaveIcon's visibility as
	 * it was. Each call also writes onlineCode back to the stored user, so the callbacks' own
	 * update is repeated here.
	 */
	private void setOnlineStatus(){
		if(onlineCode == Constant.OnLineType.ONLINE){
			onlineIcon.setVisibility(View.VISIBLE);
			onlineText.setTextColor(getResources().getColor(R.color.tab_selected));
			
			offlineIcon.setVisibility(View.INVISIBLE);
			offlineText.setTextColor(Color.BLACK);
			leaveIcon.setVisibility(View.GONE);
		}else if(onlineCode == Constant.OnLineType.LEAVE){
			onlineIcon.setVisibility(View.INVISIBLE);
			onlineText.setTextColor(Color.BLACK);
			offlineIcon.setVisibility(View.VISIBLE);
			offlineText.setTextColor(getResources().getColor(R.color.tab_selected));
			leaveIcon.setVisibility(View.VISIBLE);
		}else{
			onlineIcon.setVisibility(View.INVISIBLE);
			onlineText.setTextColor(Color.BLACK);
			offlineIcon.setVisibility(View.INVISIBLE);
			offlineText.setTextColor(Color.BLACK);
		}
		// Re-read from the UserCenter so the freshest stored user is the one updated and saved.
		user = userCenter.getUser();
		user.setOnlinetype(onlineCode);
		userCenter.updateUser(user);
	}
	
	private void initView(){
		// Created first so onResume and the click handlers can show it.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
		dialog.setCanceledOnTouchOutside(false);
		topLeft = (TextView) findViewById(R.id.common_toplayout_left);
		topTitle = (TextView) findViewById(R.id.common_toplayout_title);
		topRight = (TextView) findViewById(R.id.common_toplayout_right);
		topLeft.setText(getResources().getString(R.string.shezhi));
		topTitle.setText(getResources().getString(R.string.wodeziliao));
		topRight.setText(getResources().getString(R.string.bianji));
		topLeft.setOnClickListener(this);
		topRight.setOnClickListener(this);
		// Stays disabled until the profile request succeeds.
		topRight.setClickable(false);
		
		peopleIcon = (RoundedImageView) findViewById(R.id.usercenter_people_icon);
		leaveIcon = (ImageView) findViewById(R.id.setting_leaveicon);
		peopleName = (TextView) findViewById(R.id.usercenter_people_name);
		peopleId = (TextView) findViewById(R.id.usercenter_people_id);
		peopleTel = (TextView) findViewById(R.id.usercenter_tel_content);
		mail = (TextView) findViewById(R.id.usercenter_mail_content);
		qq = (TextView) findViewById(R.id.usercenter_qq_content);
		count = (TextView) findViewById(R.id.usercenter_count_content);
		ph = (TextView) findViewById(R.id.usercenter_ph_content);
		onlineIcon = (ImageView) findViewById(R.id.usercenter_online_icon);
		offlineIcon = (ImageView) findViewById(R.id.usercenter_offline_icon);
		onlineText = (TextView) findViewById(R.id.usercenter_online_text);
		offlineText = (TextView) findViewById(R.id.usercenter_offline_text);
		onlineLayout = (RelativeLayout) findViewById(R.id.usercenter_online_layout);
		offlineLayout = (RelativeLayout) findViewById(R.id.usercenter_offline_layout);
		onlineLayout.setOnClickListener(this);
		offlineLayout.setOnClickListener(this);
		changeLayout = (RelativeLayout) findViewById(R.id.usercenter_change_layout);
		// The account-switch row is hidden when fewer than two users are stored.
		if(userCenter.getUserCount() < 2){
			changeLayout.setVisibility(View.GONE);
		}
		changeLayout.setOnClickListener(this);
		//退出确认
		confirmDialog = new ConfirmDialog(this,1,confirmCallback);
		confirmDialog.setText(getResources().getString(R.string.ninjiangtuichuweim), getResources().getString(R.string.zhuxiaodenglu), getResources().getString(R.string.quxiao));
		findViewById(R.id.usercenter_logout_layout).setOnClickListener(this);
		// With no stored user there is nothing to show; onResume closes the screen.
		if(user == null) return;
		//正式加载数据
		//头像
		String iconUrl = user.getHeadUrl();
        peopleIcon.setImageResource(R.drawable.icon_mengmei);
		if(!Util.isEmpty(iconUrl)){
			ImageLoader.getInstance().displayImage(iconUrl, peopleIcon);
		}
		//名字
		peopleName.setText(user.getNickNme());
		
		peopleId.setText(getResources().getString(R.string.gonghao_)+user.getId());
		
		peopleTel.setText(user.getTel());
		mail.setText(user.getEmail());	
		qq.setText(user.getQq());
		count.setText("0");
		ph.setText("0");
	}
	
	//退出确认对话框回调
	private ConfirmCallback confirmCallback = new ConfirmCallback(){
		// Selecting the other option only closes the dialog; nothing is sent.
		@Override
		public void frist() {
		}

		@Override
		public void second() {
			// Runs when logout is confirmed; it builds the logout URL from the current user's aid,
			// id and bid.
			String url = UserLogoutURL.generate(getCurrentUser().getAid(), getCurrentUser().getId(), getCurrentUser().getBid());
			HttpRequest.get(url, logoffcCallback);
			if(dialog != null) dialog.show();
		}

		@Override
		public void dismiss() {
			
		}};

	/** 返回调用接口处理对象 */
	private HttpCallback logoffcCallback = new HttpCallback(){

		@Override
		public void success(String responseInfo) {
			LogUtil.d(responseInfo);
			if(dialog != null) dialog.dismiss();
			// Only a body status of 200 logs out locally. The socket is stopped and the user is
			// logged off before the login screen starts, and finish removes this screen so Back
			// cannot return to it.
			if(UserLogoutJSON.statusCode(responseInfo) == HttpStatus.SC_OK){
				SocketCenter.getInstance(UserCenterActivity.this).stopSocket();
				UserCenter.getInstance(UserCenterActivity.this).logoff();
				startActivity(new Intent(UserCenterActivity.this,WeimobLoginActivity.class));
				finish();
			}else{
				// On failure the session is kept, and the user stays on this screen with a toast.
				ToastUtil.showLong(UserCenterActivity.this, getResources().getString(R.string.tuichushibai));
			}
		}

		@Override
		public void failure() {
			if(dialog != null) dialog.dismiss();
			ToastUtil.showLong(UserCenterActivity.this, getResources().getString(R.string.tuichushibai));
		}
		
	};

	/** 返回调用接口处理对象 */
	private HttpCallback onlineCallback = new HttpCallback(){

		@Override
		public void success(String responseInfo) {
			if(dialog != null) dialog.dismiss();
			LogUtil.d("onlineCallback:"+responseInfo);
			if(SetOnlineTypeJSON.statusCode(responseInfo) == HttpStatus.SC_OK){
				// The status changes only after the server accepts it, so a failed request leaves
				// the indicators as they were.
				onlineCode = Constant.OnLineType.ONLINE;
				user = userCenter.getUser();
				user.setOnlinetype(onlineCode);
				userCenter.updateUser(user);
				setOnlineStatus();
			}else{
				ToastUtil.showShort(UserCenterActivity.this, getResources().getString(R.string.shezhishibai));
			}
		}

		@Override
		public void failure() {
			if(dialog != null) dialog.dismiss();
			ToastUtil.showShort(UserCenterActivity.this, getResources().getString(R.string.shezhishibai));
		}
		
	};
	
	/** 返回调用接口处理对象 */
	private HttpCallback offlineCallback = new HttpCallback(){

		@Override
		public void success(String responseInfo) {
			LogUtil.d("offlineCallback:"+responseInfo);
			if(dialog != null) dialog.dismiss();
			if(SetOnlineTypeJSON.statusCode(responseInfo) == HttpStatus.SC_OK){
				// This mirrors onlineCallback, setting the status to LEAVE instead.
				onlineCode = Constant.OnLineType.LEAVE;
				user = userCenter.getUser();
				user.setOnlinetype(onlineCode);
				userCenter.updateUser(user);
				setOnlineStatus();
			}else{
				ToastUtil.showShort(UserCenterActivity.this, getResources().getString(R.string.shezhishibai));
			}
		}

		@Override
		public void failure() {
			if(dialog != null) dialog.dismiss();
			ToastUtil.showShort(UserCenterActivity.this, getResources().getString(R.string.shezhishibai));
		}
		
	};
	
	@Override
	public void onClick(View v) {
		String url;
		Intent userSelectIntent;
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			// userProfile is passed to the edit screen; the right button is clickable only once it
			// has been set.
			iStartActivity(new Intent(this,UserCenterEditActivity.class).putExtra("userprofile", userProfile));
			break;
		case R.id.usercenter_online_layout:
			// Uses the user field as refreshed by onResume, with the requested status passed as
			// ONLINE.
			url = SetOnlineTypeURL.generate(UserCenterActivity.this, user.getAid(), user.getId(), Constant.OnLineType.ONLINE);
			HttpRequest.get(url, onlineCallback);
			if(dialog != null) dialog.show();
			break;
		case R.id.usercenter_offline_layout:
			// The same request as the online row, with LEAVE; offlineCallback handles the reply.
			url = SetOnlineTypeURL.generate(UserCenterActivity.this, user.getAid(), user.getId(), Constant.OnLineType.LEAVE);
			HttpRequest.get(url, offlineCallback);
			if(dialog != null) dialog.show();
			break;
		case R.id.usercenter_logout_layout:
			// Only shows the confirmation; the logout request is sent from
			// confirmCallback.second().
			confirmDialog.show();
			break;
		case R.id.usercenter_change_layout:
			userSelectIntent = new Intent(this,WeimobUserSelectActivity.class);
			startActivity(userSelectIntent);
			// The account-selection screen enters with the custom enter animation while this
			// screen stays without any exit animation.
			overridePendingTransition(R.anim.anim_start_endtop_enter, R.anim.anim_no_effect);
			break;	
		default:
			break;
		}		
	}

}
