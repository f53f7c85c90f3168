/*
 * Shows the sound and vibration settings: five switches, each kept in step with one 0/1 flag of
 * the cached user record, and three sound rows of which one is highlighted as the chosen type.
 * Each switch listener re-reads the user from UserCenter, sets its flag and saves it. Tapping a
 * switch's row toggles that switch, so the save still goes through the listener. Tapping a sound
 * row plays that sound, stores its type and redraws the highlight from the stored value.
 */
package com.hs.weimob.settingtz;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.entities.User;
import com.hs.weimob.sound.SoundHelper;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.view.SwitchButton;

public class SettingTzModeActivity extends WeimobBaseActivity implements OnClickListener {
	/**
	 * Each switch is paired with one flag: zd with set_msg_zd, and xx, fk, dh and zj with
	 * set_msg_sy_1 to set_msg_sy_4 in that order.
	 */
	private SwitchButton zdSwitchButton,xxSwitchButton,fkSwitchButton,dhSwitchButton,zjSwitchButton;
	private SoundHelper soundHelper;
	private User user;
	private UserCenter userCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tzmode_layout);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		// Used only to play a sound when a sound row is tapped.
		soundHelper = SoundHelper.getInstance(this);
		initView();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.setting_tongzhishezhi));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.syzd));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		
		findViewById(R.id.tzsz_zdtx_layout).setOnClickListener(this);
		
		zdSwitchButton = (SwitchButton) findViewById(R.id.tzsz_zdtx_check);
		// Here the listener is attached before the initial setChecked, so any listener call it
		// triggers saves the value just read from the user, leaving the stored flag unchanged.
		zdSwitchButton.setOnCheckedChangeListener(zdChangeListener);
		if(user.getSet_msg_zd()==1)
			zdSwitchButton.setChecked(true);
		else
			zdSwitchButton.setChecked(false);
		
		findViewById(R.id.tzsz_sy_xx_layout).setOnClickListener(this);
		xxSwitchButton = (SwitchButton) findViewById(R.id.tzsz_xdytxx_check);
		xxSwitchButton.setOnCheckedChangeListener(xxChangeListener);
		if(user.getSet_msg_sy_1()==1)
			xxSwitchButton.setChecked(true);
		else
			xxSwitchButton.setChecked(false);
		
		findViewById(R.id.tzsz_sy_fk_layout).setOnClickListener(this);
		fkSwitchButton = (SwitchButton) findViewById(R.id.tzsz_xdygfk_check);
		fkSwitchButton.setOnCheckedChangeListener(fkChangeListener);
		if(user.getSet_msg_sy_2()==1)
			fkSwitchButton.setChecked(true);
		else
			fkSwitchButton.setChecked(false);
		
		findViewById(R.id.tzsz_sy_dh_layout).setOnClickListener(this);
		dhSwitchButton = (SwitchButton) findViewById(R.id.tzsz_xdyghh_check);
		dhSwitchButton.setOnCheckedChangeListener(dhChangeListener);
		if(user.getSet_msg_sy_3()==1)
			dhSwitchButton.setChecked(true);
		else
			dhSwitchButton.setChecked(false);
		
		findViewById(R.id.tzsz_sy_zj_layout).setOnClickListener(this);
		zjSwitchButton = (SwitchButton) findViewById(R.id.tzsz_xdygzj_check);
		zjSwitchButton.setOnCheckedChangeListener(zjChangeListener);
		if(user.getSet_msg_sy_4()==1)
			zjSwitchButton.setChecked(true);
		else
			zjSwitchButton.setChecked(false);
		
		findViewById(R.id.tzsz_sy_bz_layout).setOnClickListener(this);
		findViewById(R.id.tzsz_sy_hx_layout).setOnClickListener(this);
		findViewById(R.id.tzsz_sy_bmh_layout).setOnClickListener(this);
		
		// Highlights the sound type stored for the user when the screen opens.
		setSoundType(user.getSet_msg_sy_type());
	}
	
	/**
	 * 高亮选中的提示音（1、2、3），其余恢复默认
	 */
	private void setSoundType(int type){
		((TextView)findViewById(R.id.tzsz_sy_bz_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.tzsz_sy_hx_text)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.tzsz_sy_bmh_text)).setTextColor(Color.BLACK);
		findViewById(R.id.tzsz_sy_bz_icon).setVisibility(View.INVISIBLE);
		findViewById(R.id.tzsz_sy_hx_icon).setVisibility(View.INVISIBLE);
		findViewById(R.id.tzsz_sy_bmh_icon).setVisibility(View.INVISIBLE);
		// All three rows are first reset to black text with hidden icons, so at most one stays
		// highlighted; a type that matches no case leaves all three plain.
		switch(type){
		case Constant.Sound.TYPE_BZ:
			((TextView)findViewById(R.id.tzsz_sy_bz_text)).setTextColor(getResources().getColor(R.color.tab_selected));
			findViewById(R.id.tzsz_sy_bz_icon).setVisibility(View.VISIBLE);
			break;
		case Constant.Sound.TYPE_HX:
			((TextView)findViewById(R.id.tzsz_sy_hx_text)).setTextColor(getResources().getColor(R.color.tab_selected));
			findViewById(R.id.tzsz_sy_hx_icon).setVisibility(View.VISIBLE);
			break;
		case Constant.Sound.TYPE_BMH:
			((TextView)findViewById(R.id.tzsz_sy_bmh_text)).setTextColor(getResources().getColor(R.color.tab_selected));
			findViewById(R.id.tzsz_sy_bmh_icon).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Re-reads the stored user, sets set_msg_zd to 1 or 0 and saves it. The four listeners below
	 * follow the same steps, each for its own flag.
	 */
	private OnCheckedChangeListener zdChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_zd(1);
			}else{//关闭
				user.setSet_msg_zd(0);
			}
			userCenter.updateUser(user);
		}
	};
	private OnCheckedChangeListener xxChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_sy_1(1);
			}else{//关闭
				user.setSet_msg_sy_1(0);
			}
			userCenter.updateUser(user);
		}
	};
	private OnCheckedChangeListener fkChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_sy_2(1);
			}else{//关闭
				user.setSet_msg_sy_2(0);
			}
			userCenter.updateUser(user);
		}
	};
	private OnCheckedChangeListener dhChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_sy_3(1);
			}else{//关闭
				user.setSet_msg_sy_3(0);
			}
			userCenter.updateUser(user);
		}
	};
	
	private OnCheckedChangeListener zjChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			user = userCenter.getUser();
			if(isChecked){//开
				user.setSet_msg_sy_4(1);
			}else{//关闭
				user.setSet_msg_sy_4(0);
			}
			userCenter.updateUser(user);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// Row taps for the five switches only call toggle(); saving happens in the switch's
		// listener, which toggle() triggers through the change of checked state.
		switch(v.getId()){
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.tzsz_zdtx_layout:
			zdSwitchButton.toggle();
			break;
		case R.id.tzsz_sy_xx_layout:
			xxSwitchButton.toggle();
			break;
		case R.id.tzsz_sy_fk_layout:
			fkSwitchButton.toggle();
			break;
		case R.id.tzsz_sy_dh_layout:
			dhSwitchButton.toggle();
			break;
		case R.id.tzsz_sy_zj_layout:
			zjSwitchButton.toggle();
			break;
		// Plays the sound as a preview, saves it as the chosen type, then redraws from the saved
		// value. Example: tapping the hx row plays TYPE_HX, stores TYPE_HX, shows the hx icon and
		// text colour, and hides the bz and bmh highlights.
		case R.id.tzsz_sy_bz_layout:
			soundHelper.play(Constant.Sound.TYPE_BZ);
			user = userCenter.getUser();
			user.setSet_msg_sy_type(Constant.Sound.TYPE_BZ);
			userCenter.updateUser(user);
			// Reads the type back from the user rather than passing the constant, so the highlight
			// shows what was actually saved.
			setSoundType(user.getSet_msg_sy_type());
			break;
		case R.id.tzsz_sy_hx_layout:
			soundHelper.play(Constant.Sound.TYPE_HX);
			user = userCenter.getUser();
			user.setSet_msg_sy_type(Constant.Sound.TYPE_HX);
			userCenter.updateUser(user);
			setSoundType(user.getSet_msg_sy_type());
			break;
		// Same steps as the two rows above, for TYPE_BMH.
		case R.id.tzsz_sy_bmh_layout:
			soundHelper.play(Constant.Sound.TYPE_BMH);
			user = userCenter.getUser();
			user.setSet_msg_sy_type(Constant.Sound.TYPE_BMH);
			userCenter.updateUser(user);
			setSoundType(user.getSet_msg_sy_type());
			break;
		}
	}
}
