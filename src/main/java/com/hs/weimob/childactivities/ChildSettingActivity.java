/*
 * Shows the settings screen for the signed-in customer-service user: a profile header with name,
 * avatar and leave marker, two sync switches, and rows that open other settings screens. onCreate
 * loads the stored user and binds views once. Each onResume requests the server profile, refreshes
 * the header from the stored user and configures the switches by login type. The switch listeners
 * write changes back through UserCenter, so the stored user is the state shared by resume, the
 * listeners and other screens. The profile callback then replaces the header with the server's
 * nickname and avatar when the reply reports status 200.
 */
package com.hs.weimob.childactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.hs.weimob.R;
import com.hs.weimob.aboutus.WeimobAboutActivity;
import com.hs.weimob.assist.WeimobAssistActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.database.ShareDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.UserProfile;
import com.hs.weimob.json.GetCustomerServiceUsersByIdJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.settingauto.AutoReplyActivity;
import com.hs.weimob.settingcyy.SettingCyyActivity;
import com.hs.weimob.settingtz.SettingTzActivity;
import com.hs.weimob.url.GetCustomerServiceUsersByIdURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.usercenter.UserCenterActivity;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.hs.weimob.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChildSettingActivity extends ChildBaseActivity implements View.OnClickListener{
	private Context context;
	
	private ImageView leaveIcon;
	
	private RoundedImageView peopleIcon;
	private TextView peopleName;
	
	private SwitchButton switchButtonSyncPc,//拒绝作弊勾选框
						 switchButtonCyySync;//常用语同步勾选框
	
	private UserCenter userCenter;
	private User user;
	private ShareDB shareDB;
	/**
	 * Last profile parsed from a successful server reply; only getprofileCallback assigns it.
	 */
	private UserProfile userProfile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_setting_layout);
		userCenter = UserCenter.getInstance(context);
		user = userCenter.getUser();
		shareDB = new ShareDB(context);
		// Without a stored user there is nothing to show, so the screen closes before initView,
		// which reads the user's name and avatar.
		if(user == null){
			finish();
			return;
		}
		initView();
	}

	@Override
	public void onResume() {
		LogUtil.d("[ChildSettingActivity] -> onResume()");
		// The request uses the user loaded earlier (in onCreate or a previous resume), before that
		// field is reloaded below.
		HttpRequest.get(GetCustomerServiceUsersByIdURL.generate(user.getAid(), user.getId()), getprofileCallback);
		user = null;
		// Reloading picks up changes made on other screens, such as a new nickname or online
		// state, when the user comes back.
		user = userCenter.getUser();
		if(user != null){
			peopleName.setText(user.getNickNme());
			// Only LEAVE shows the marker; ONLINE, OFFLINE and FORCE_OFF all hide it.
			if(user.getOnlinetype() == Constant.OnLineType.LEAVE){
				leaveIcon.setVisibility(View.VISIBLE);
			}else{
				leaveIcon.setVisibility(View.GONE);
			}
			String url = user.getHeadUrl();
			// The placeholder is set first, so an empty URL or a load still in progress shows the
			// default avatar rather than the previous image.
			peopleIcon.setImageResource(R.drawable.icon_mengmei);
			if(!Util.isEmpty(url))
				ImageLoader.getInstance().displayImage(url, peopleIcon);
			
			/*登录方式变化处理，当为微盟号登录时，设置为不拒绝作弊、不同步常用语、名称文字变灰；*/
			LogUtil.d("user login type:"+user.getLogintype());
			if(user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB){
				LogUtil.d("user login type:"+user.getLogintype()+"【微盟号】");
				// Both switches are shown off and locked, so a Weimob-account user cannot change
				// either option here.
				switchButtonCyySync.setChecked(false);
				switchButtonCyySync.setEnabled(false);
				switchButtonSyncPc.setChecked(false);
				switchButtonSyncPc.setEnabled(false);
				((TextView)findViewById(R.id.setting_dnzdsz_nickname)).setTextColor(getResources().getColor(R.color.lightgrey));
				((TextView)findViewById(R.id.setting_tbdncyy_nickname)).setTextColor(getResources().getColor(R.color.lightgrey));
			}else{/*工号登录*/
				LogUtil.d("user login type:"+user.getLogintype()+"【工号】");
				// Work-number login re-enables the switches every time, undoing the lock in case
				// an earlier resume saw a Weimob login.
				switchButtonCyySync.setEnabled(true);
				switchButtonSyncPc.setEnabled(true);
				((TextView)findViewById(R.id.setting_dnzdsz_nickname)).setTextColor(Color.BLACK);
				((TextView)findViewById(R.id.setting_tbdncyy_nickname)).setTextColor(Color.BLACK);
				findViewById(R.id.setting_dnzdsz_layout).setOnClickListener(this);
				findViewById(R.id.setting_tbdncyy_layout).setOnClickListener(this);
				
                // The listener is detached while the switch mirrors the saved value, so restoring
                // state does not count as a user change; otherwise updateUser would run and a new
                // auto-refuse timestamp would be written on every resume.
                switchButtonSyncPc.setOnCheckedChangeListener(null);
                // Only the value 1 means on; 0 or any other value shows the switch off.
                if(user.getSet_use_pcset() == 1){
    				switchButtonSyncPc.setChecked(true);
    			}else{
    				 switchButtonSyncPc.setChecked(false);
    			}
    			switchButtonSyncPc.setOnCheckedChangeListener(syncPcChangeListener);
    			
    			// Same detach, set, reattach order for the common-phrase switch, driven by
    			// set_sync_pc.
    			switchButtonCyySync.setOnCheckedChangeListener(null);
    			LogUtil.d("user.getSet_sync_pc()"+user.getSet_sync_pc());
    			if(user.getSet_sync_pc() == 1){
    				switchButtonCyySync.setChecked(true);
    			}else{
    				 switchButtonCyySync.setChecked(false);
    			}
    			switchButtonCyySync.setOnCheckedChangeListener(syncCyyChangeListener);
            }
			
		}else{
			finish();
		}
		
        super.onResume();
	}
	
	@Override
	public void onPause() {
		LogUtil.d("[ChildSettingActivity] -> onPause()");
		super.onPause();
	}
	
	/**
	 * Runs once, from onCreate after the null check, so user is non-null here; it wires the six
	 * navigation rows and caches the views that onResume and the callback update.
	 */
	private void initView(){
		findViewById(R.id.setting_people_layout).setOnClickListener(this);
		findViewById(R.id.setting_cyy_layout).setOnClickListener(this);
		findViewById(R.id.setting_notification_layout).setOnClickListener(this);
		findViewById(R.id.setting_zdhfy_layout).setOnClickListener(this);
		findViewById(R.id.setting_fzgn_layout).setOnClickListener(this);
		findViewById(R.id.setting_gywm_layout).setOnClickListener(this);
		leaveIcon = (ImageView) findViewById(R.id.settingmain_leaveicon);
		switchButtonSyncPc = (SwitchButton) findViewById(R.id.setting_sydncysz_check);
		switchButtonCyySync = (SwitchButton) findViewById(R.id.setting_tbdncyy_check);
		
		peopleIcon = (RoundedImageView) findViewById(R.id.setting_people_icon);
		peopleName = (TextView) findViewById(R.id.setting_people_nickname);
		peopleName.setText(user.getNickNme());
		String url = user.getHeadUrl();
		peopleIcon.setImageResource(R.drawable.icon_mengmei);
		if(!Util.isEmpty(url))
			ImageLoader.getInstance().displayImage(url, peopleIcon);
	}
	
	@Override
	public void onClick(View v) {
		// A view id with no case here does nothing.
		switch(v.getId()){
		/* 进个人信息设置页面 */
		case R.id.setting_people_layout:
			Intent intent = new Intent(this,UserCenterActivity.class);
			iStartActivity(intent);
			break;
		/* 进消息通知设置页面 */
		case R.id.setting_notification_layout:
			Intent notificationIntent = new Intent(this, SettingTzActivity.class);
			iStartActivity(notificationIntent);
			break;
		/* 进常用语设置界面 */
		case R.id.setting_cyy_layout:
			Intent cyyIntent = new Intent(this,SettingCyyActivity.class);
			iStartActivity(cyyIntent);
			break;
		/* 进自动回复页面 */
		case R.id.setting_zdhfy_layout:
			Intent autoReplyIntent = new Intent(this,AutoReplyActivity.class);
			iStartActivity(autoReplyIntent);
			break;
		// Unlike the cases above, these two screens are started directly with a slide transition
		// instead of through iStartActivity.
		case R.id.setting_fzgn_layout:/*进助手页面*/
			startActivity(new Intent(this, WeimobAssistActivity.class));
			overridePendingTransition(R.anim.anim_start_slide_enter, R.anim.anim_start_slide_exit);
			break;
		case R.id.setting_gywm_layout:/*进关于微盟页面*/
			startActivity(new Intent(this, WeimobAboutActivity.class));
			overridePendingTransition(R.anim.anim_start_slide_enter, R.anim.anim_start_slide_exit);
			break;
		}
	}
	
	
	
	/**
	 * Any status other than 200, and failure, leave the header as onResume set it from the stored
	 * user.
	 */
	private HttpCallback getprofileCallback = new HttpCallback() {
		
		@Override
		public void success(String result) {
			if(GetCustomerServiceUsersByIdJSON.statusCode(result) == 200){
				userProfile = GetCustomerServiceUsersByIdJSON.getProfile(result);
				peopleName.setText(userProfile.getNickname());
				AQuery aq = new AQuery(peopleIcon);
				  
				String headUrl = userProfile.getHeadurl();
				if(headUrl != null && !headUrl.equals("")){
					// A bitmap already in AQuery's cache is shown at once; otherwise AQuery
					// downloads it with memory and file caching on (the two true flags).
					Bitmap bitmap = aq.getCachedImage(headUrl);
					if(bitmap != null){
						peopleIcon.setImageBitmap(bitmap);
					}else{
						aq.id(peopleIcon.getId()).image(headUrl, true, true);
					}
				}else{
					// A blank server avatar resets to the placeholder, even if the stored user had
					// a URL.
					peopleIcon.setImageResource(R.drawable.icon_mengmei);
				}
			}
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	private CompoundButton.OnCheckedChangeListener syncPcChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The current stored user is fetched so the flag is written onto the latest copy
			// rather than the one loaded at resume.
			user = userCenter.getUser();
			if(isChecked){
				user.setSet_use_pcset(1);
				// Only enabling refreshes the timestamp; turning the switch off keeps the old
				// value.
				shareDB.setAutoRefuseTimestamp(System.currentTimeMillis());/*记录打开作弊的时间戳*/
			}else{
				user.setSet_use_pcset(0);
			}
			userCenter.updateUser(user);
		}};
		
	/**
	 * Persists the common-phrase switch as set_sync_pc, 1 for on and 0 for off, with the same
	 * reload-then-update order.
	 */
	private CompoundButton.OnCheckedChangeListener syncCyyChangeListener = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				user = userCenter.getUser();
				if(isChecked){
					user.setSet_sync_pc(1);
				}else{
					user.setSet_sync_pc(0);
				}
				userCenter.updateUser(user);
				LogUtil.d("onCheckedChanged user.getSet_sync_pc()"+user.getSet_sync_pc());
			}};
}
