/*
 * Shows the notification settings screen with three switches, each first set from the cached user
 * record that UserCenter returns. The message push and message detail switches only update that
 * local record. The night mode (no-disturb) switch sends its new value to the server and stores it
 * locally only after a status of 200, turning the switch back otherwise. On creation the screen
 * also asks the server for the current no-disturb flag and applies it to the switch and the cached
 * record.
 */
package com.hs.weimob.settingtz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetMessageSettingJSON;
import com.hs.weimob.json.UpdateNoTroubleJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.GetMessageSettingURL;
import com.hs.weimob.url.UpdateNoTroubleURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.view.SwitchButton;

public class SettingTzActivity extends WeimobBaseActivity  implements OnClickListener  {
	/**
	 * 设置通知开关
	 */
	
	private SwitchButton xxxtzSwitchButton,xsxxxqswSwitchButton,yjfsrmsSwitchButton;
	private User user;
	private UserCenter userCenter;
	
	/**
	 * Handles the reply to refresh(): only a status of 200 changes anything, and a failure leaves
	 * the switch showing the cached value.
	 */
	private HttpCallback httpCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			if(GetMessageSettingJSON.statusCode(response)==200){
				// The listener is detached while the switch is set from the server value, so that
				// setChecked does not run yjfssms and send the same value straight back to the
				// server.
				yjfsrmsSwitchButton.setOnCheckedChangeListener(null);
				// Re-reads the user from UserCenter before editing, so the save below starts from
				// the latest stored record rather than the copy held in the field.
				user = userCenter.getUser();
				if(GetMessageSettingJSON.NoTrouble(response)==1){
					yjfsrmsSwitchButton.setChecked(true);
					user.setSet_nightmode(1);
				}else{
					yjfsrmsSwitchButton.setChecked(false);
					user.setSet_nightmode(0);
				}
				yjfsrmsSwitchButton.setOnCheckedChangeListener(yjfssms);
				userCenter.updateUser(user);
			}
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tz_layout);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		initView();
		// Must run after initView(), because the reply handler uses yjfsrmsSwitchButton, which is
		// only assigned there.
		refresh();
	}
	
	private void refresh(){
		String url = GetMessageSettingURL.generate(user.getAid(), user.getId());
		HttpRequest.get(url, httpCallback);
	}
	
	private void initView() {
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.shezhi));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.setting_tongzhishezhi));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
	
		findViewById(R.id.tz_syhzd_layout).setOnClickListener(this);
		
		findViewById(R.id.tz_xxxq_layout).setOnClickListener(this);
		findViewById(R.id.tz_new_layout).setOnClickListener(this);
		findViewById(R.id.tz_yjms_layout).setOnClickListener(this);
		
		xxxtzSwitchButton = (SwitchButton) findViewById(R.id.setting_tz_xxx_check);
		xsxxxqswSwitchButton = (SwitchButton) findViewById(R.id.setting_tz_xxxq_check);
		yjfsrmsSwitchButton = (SwitchButton) findViewById(R.id.setting_tz_yyms_check);
		
		
		// The initial states are set before any listener is attached, so these setChecked calls
		// neither write back to UserCenter nor send a request.
		if(user.getSet_msg_push()==1)
			xxxtzSwitchButton.setChecked(true);
		else
			xxxtzSwitchButton.setChecked(false);
		if(user.getSet_msg_detail()==1)
			xsxxxqswSwitchButton.setChecked(true);
		else
			xsxxxqswSwitchButton.setChecked(false);
		if(user.getSet_nightmode()==1)
			yjfsrmsSwitchButton.setChecked(true);
		else
			yjfsrmsSwitchButton.setChecked(false);
		
		xxxtzSwitchButton.setOnCheckedChangeListener(xxxtz);
		xsxxxqswSwitchButton.setOnCheckedChangeListener(tzxsxxxq);
		yjfsrmsSwitchButton.setOnCheckedChangeListener(yjfssms);
		
	}
	/**
	 * 接收推送消息开关切换
	 */
	private OnCheckedChangeListener xxxtz = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Re-reads the stored user, sets the single flag to 1 or 0 and saves it; the other
			// stored fields are left as they were.
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_push(1);
			}else{//关闭
				user.setSet_msg_push(0);
			}
			userCenter.updateUser(user);
		}
	};
	/**
	 * 接收推送消息详情开关切换
	 */
	private OnCheckedChangeListener tzxsxxxq = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_detail(1);
			}else{//关闭
				user.setSet_msg_detail(0);
			}
			userCenter.updateUser(user);
		}
	};
	
	/**
	 * Handles the reply to a no-disturb update. A status of 200 saves `current` as the night mode
	 * flag; any other status or a failure turns the switch back to the opposite of `current`.
	 * Example: the user switches it on, so current = true, and the server answers 500, so the
	 * switch is set back to off.
	 */
	private HttpCallback dr_cCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			LogUtil.d("dr_cCallback response"+response);
			if(UpdateNoTroubleJSON.statusCode(response)==200){
				user =userCenter.getUser();
				if(current){
					user.setSet_nightmode(1);
				}else{
					user.setSet_nightmode(0);
				}
				userCenter.updateUser(user);
			}else{
				// The listener is detached during the revert so that turning the switch back does
				// not itself send another update request.
				yjfsrmsSwitchButton.setOnCheckedChangeListener(null);
				if(current){
					yjfsrmsSwitchButton.setChecked(false);
				}else{
					yjfsrmsSwitchButton.setChecked(true);
				}
				yjfsrmsSwitchButton.setOnCheckedChangeListener(yjfssms);
			}
		}
		
		@Override
		public void failure() {
			LogUtil.d("dr_cCallback response failure");
			yjfsrmsSwitchButton.setOnCheckedChangeListener(null);
			if(current){
				yjfsrmsSwitchButton.setChecked(false);
			}else{
				yjfsrmsSwitchButton.setChecked(true);
			}
			yjfsrmsSwitchButton.setOnCheckedChangeListener(yjfssms);
		}
	};
	
	/*
	 * 发送免打扰给服务器
	 */
	private boolean current = false;
	
	private OnCheckedChangeListener yjfssms = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stored before the request is sent, so that the callback knows which value it is
			// confirming or undoing.
			current = isChecked;
			if(isChecked){
				// Uses the aid and id from the user field and sends 1 for on and 0 for off.
				String url = UpdateNoTroubleURL.generate(user.getAid(), user.getId(), 1);
				HttpRequest.get(url, dr_cCallback);
			}else{
				String url = UpdateNoTroubleURL.generate(user.getAid(), user.getId(), 0);
				HttpRequest.get(url, dr_cCallback);
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_toplayout_left:
			ifinish();
			break;
		// Opens the sound and vibration settings screen; on return this screen's switches are not
		// read again.
		case R.id.tz_syhzd_layout://设置通知声音
			Intent clintent = new Intent(this,SettingTzModeActivity.class);
			iStartActivity(clintent);
			break;
		}
	}
}
