package com.hs.weimob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.hs.weimob.common.Constant;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.UpdateInfo;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.fragment.WeimobContactFragment;
import com.hs.weimob.fragment.WeimobFlagFragment;
import com.hs.weimob.fragment.WeimobGroupFragment;
import com.hs.weimob.fragment.WeimobMessageFragment;
import com.hs.weimob.fragment.WeimobSettingFragment;
import com.hs.weimob.json.GetIosVersionJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.sync.SyncService;
import com.hs.weimob.url.GetIosVersionURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.NotificationUtil;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.LabelView;
import com.hs.weimob.view.TabView;

import java.util.ArrayList;
import java.util.List;

public class WeimobMainActivity extends WeimobFragmentBaseActivity implements SingleSocketService.SocketMsgHandler{
	private UserCenter userCenter = null;
	private User user;

	private InputMethodManager imm;

	private TabView tabView;
	private LabelView labelView;
	private LinearLayout container;

	private boolean isTab1Left = true;
	private boolean isTab2Left = true;

	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	private Fragment messageFragment;
	private Fragment flagFragment;
	private Fragment groupFragment;
	private Fragment contactFragment;
	private Fragment settingFragment;

	private List<Fragment> fragmrnt_list = new ArrayList<Fragment>();

	private ConfirmDialog confirmDialog = null;

	private MsgDB msgDB;
	private WeimobMsgDB weimobMsgDB;
	private OrderMsgDB orderMsgDB;
	private MemberMsgDB memberMsgDB;
	private LockCustomersDB lockCustomersDB;
	private List<LockCustomer> lockCustomers = new ArrayList<LockCustomer>();
	private SocketCenter socketCenter;

	private ConfirmCallback confirmCallback = new ConfirmCallback() {
		@Override
		public void second() {
			NotificationUtil.cancelALLNotification(WeimobMainActivity.this);
			socketCenter.stopSocket();
			finish();
		}

		@Override
		public void frist() {}

		@Override
		public void dismiss() {}
	};

	/**
	 * 层切换回调
	 */
	private LabelView.OnLabelChangeListener onLabelChangeListener = new LabelView.OnLabelChangeListener() {
		@Override
		public void right() {
			if(tabView.position() == 1){
				isTab1Left = false;
				labelView.setPosition(2);
				switchFragment(currentFragment, flagFragment);
			}
			if(tabView.position() == 2){
				isTab2Left = false;
				labelView.setPosition(4);
				switchFragment(currentFragment, contactFragment);
			}
		}

		@Override
		public void left() {
			if(tabView.position() == 1){
				isTab1Left = true;
				labelView.setPosition(1);
				switchFragment(currentFragment, messageFragment);
			}
			if(tabView.position() == 2){
				isTab2Left = true;
				labelView.setPosition(3);
				switchFragment(currentFragment, groupFragment);
			}
		}
	};

	/**
	 * Tab切换回调
	 */
	private TabView.OnTabChangeListener onTabChangeListener = new TabView.OnTabChangeListener() {
		@Override
		public void tab3() {
			labelView.setPosition(5);
			switchFragment(currentFragment, settingFragment);
		}

		@Override
		public void tab2() {
			if(isTab2Left){
				labelView.setPosition(3);
				switchFragment(currentFragment, groupFragment);
			}else{
				labelView.setPosition(4);
				switchFragment(currentFragment, contactFragment);
			}
		}

		@Override
		public void tab1() {
			if(isTab1Left){
				labelView.setPosition(1);
				switchFragment(currentFragment, messageFragment);
			}else{
				labelView.setPosition(2);
				switchFragment(currentFragment, flagFragment);
			}
		}
	};

	/**
	 * 花哨了一下（输入法收起）
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
		setContentView(R.layout.weimob_main_layout);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		socketCenter = SocketCenter.getInstance(this);

		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();

		msgDB = new MsgDB(this);
		weimobMsgDB = new WeimobMsgDB(this);
		orderMsgDB = new OrderMsgDB(this);
		memberMsgDB = new MemberMsgDB(this);
		lockCustomersDB = new LockCustomersDB(this);

		//消息同步
		if(userCenter.isLogin()){
			LogUtil.d("--------------------------start sync-----------------------------------------");
			Intent intent = new Intent(this,SyncService.class);
			startService(intent);			
		}

		initView();
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onResume(){
		LogUtil.d("WeimobMainActivity onResume");
                if(!UserCenter.getInstance(this).isLogin()){
                  finish(); super.onResume(); return;
                }
		SingleSocketService.list.add(this);	
		if(lockCustomers.size()>0) lockCustomers.clear();
		lockCustomers.addAll(lockCustomersDB.getLockCustomers(user.getAid()));

		LockCustomer weimobAlways = new LockCustomer();
		weimobAlways.setIsalways(true);
		weimobAlways.setAid(2);
		weimobAlways.setOpenid("openid_ofweimob2");
		weimobAlways.setMsgtime(R.drawable.msg_icon_weimob);
		weimobAlways.setNickname(getResources().getString(R.string.weimobxiaoxi));
		weimobAlways.setNewmsgsize(weimobMsgDB.getUnreadCount(user.getAid()));
		weimobAlways.setLastmsg(weimobMsgDB.getLastMsg(user.getAid()));
		if(user.getLogintype()==Constant.LoginType.LOGIN_TYPE_WEIMOB&&user.getSet_assit_wm()==1){
			lockCustomers.add(weimobAlways);
		}

		LockCustomer ddxxAlways = new LockCustomer();
		ddxxAlways.setIsalways(true);
		ddxxAlways.setAid(3);
		ddxxAlways.setOpenid("openid_oforder3");
		ddxxAlways.setMsgtime(R.drawable.msg_icon_order);
		ddxxAlways.setNickname(getResources().getString(R.string.dingdanxiaoxi));
		ddxxAlways.setNewmsgsize(orderMsgDB.getUnreadCount());
		ddxxAlways.setLastmsg(orderMsgDB.getLastMsg());
		if(user.getLogintype()==Constant.LoginType.LOGIN_TYPE_WEIMOB&&user.getSet_assit_order()==1){
			lockCustomers.add(ddxxAlways);
		}

		LockCustomer hyxxAlways = new LockCustomer();
		hyxxAlways.setIsalways(true);
		hyxxAlways.setAid(4);
		hyxxAlways.setOpenid("openid_ofmember4");
		hyxxAlways.setMsgtime(R.drawable.msg_icon_vip);
		hyxxAlways.setNickname(getResources().getString(R.string.huiyuanxiaoxi));
		hyxxAlways.setNewmsgsize(memberMsgDB.getUnreadCount());
		hyxxAlways.setLastmsg(memberMsgDB.getLastMsg());
		if(user.getLogintype()==Constant.LoginType.LOGIN_TYPE_WEIMOB&&user.getSet_assit_vip()==1){
			lockCustomers.add(hyxxAlways);
		}	
		
		update_tab_count();
		super.onResume();
	}
	@Override
	public void onPause(){
		LogUtil.d("WeimobMainActivity onPause");
		SingleSocketService.list.remove(this);
		super.onPause();
	}

	private void initView() {
		//状态初始化
		userCenter = UserCenter.getInstance(this);

		tabView = (TabView)findViewById(R.id.main_tabview);
		tabView.setOnTabChangeListener(onTabChangeListener);

		container = (LinearLayout)findViewById(R.id.main_container);

		labelView = (LabelView)findViewById(R.id.main_labelview);
		labelView.setOnLabelChangeListener(onLabelChangeListener);
		labelView.setPosition(1);

		fragmentManager = getSupportFragmentManager();

		messageFragment = new WeimobMessageFragment();
		flagFragment = new WeimobFlagFragment();
		groupFragment = new WeimobGroupFragment();
		contactFragment = new WeimobContactFragment();
		settingFragment = new WeimobSettingFragment();

		fragmrnt_list.add(messageFragment);
		fragmrnt_list.add(flagFragment);
		fragmrnt_list.add(groupFragment);
		fragmrnt_list.add(contactFragment);
		fragmrnt_list.add(settingFragment);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();//如果使用V4包的话（android.support.v4.app.Fragment）
		fragmentTransaction.add(R.id.main_container, messageFragment).commit();

		currentFragment = messageFragment;

		confirmDialog = new ConfirmDialog(WeimobMainActivity.this, 1, confirmCallback);
		confirmDialog.setText(getResources().getString(R.string.alert_exit_msg), getResources().getString(R.string.alert_exit_ok), getResources().getString(R.string.quxiao));
	}
	
	public Fragment getCurrentFragment(){
		return currentFragment;
	}
	/**
	 * 显示fragment,隐藏上一次的fragment
	 * @param from
	 * @param to
	 */
	private void switchFragment(Fragment from,Fragment to) {
		if (from != to) {
			from.onPause();
			FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
			if (!to.isAdded()){    // 先判断是否被add过  
				fragmentTransaction.hide(from).add(R.id.main_container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中  
			} else {  
				fragmentTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
				to.onResume();
			}  
			currentFragment = to;  
		}  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			confirmDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkUpdate(){
		String url = GetIosVersionURL.generate();		
		HttpRequest.get(url, httpCallback);
	}
	private HttpCallback httpCallback=new HttpCallback(){
		@Override
		public void success(String response) {
			int status=GetIosVersionJSON.statusCode(response);
			if(status==200){
				final UpdateInfo updateInfo=GetIosVersionJSON.isNeedUpdate(response);
				if(!updateInfo.getVersion().equals(Constant.VERSION.CURRENT_VERSION)){
					AlertDialog.Builder builder =new AlertDialog.Builder(WeimobMainActivity.this);
					builder.setCancelable(false);
					builder.setTitle(getResources().getString(R.string.banbengengxin));
					builder.setMessage(updateInfo.getMessage());
					builder.setPositiveButton(getResources().getString(R.string.kaishixiazai),new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent it = new Intent("android.intent.action.VIEW", Uri.parse(updateInfo.getDownloadurl()));
							it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
							startActivity(it);
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.quxiao),new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}			
					});
					builder.show();
				}

			}
		}

		@Override
		public void failure() {

		}
	};
	
	@Override
	public void queue_changed() {
		
	}


	public void update_tab_count(){
		LogUtil.d("[[update_tab_count]]");
		tab_count = 0;
		for(LockCustomer item: lockCustomers){
			if(item.getAid()!=2&&item.getAid()!=3&&item.getAid()!=4){
				int count = msgDB.getUnReadCount(user.getAid(), user.getId(),item.getOpenid());
				
				tab_count += count;
			}
			if(item.getAid()==2){
				int count = weimobMsgDB.getUnreadCount(user.getAid());
				
				tab_count += count;
			}
			if(item.getAid()==3){
				int count = orderMsgDB.getUnreadCount();
				
				tab_count += count;
			}
			if(item.getAid()==4){
				int count = memberMsgDB.getUnreadCount();
				
				tab_count += count;
			}			
		}
		
		TabView ln = (TabView)this.findViewById(R.id.main_tabview);
		ln.setTab1Count(tab_count);
	}		
	
	
	private int tab_count = 0;
	@Override
	public void single_message(Chats chat) {
		update_tab_count();
	}

	@Override
	public void weimob_msg(WeimobMessage weimobMessage) {
		update_tab_count();
	}

	@Override
	public void member_msg(WeimobMessage weimobMessage) {
		update_tab_count();
	}

	@Override
	public void order_msg(WeimobMessage weimobMessage) {
		update_tab_count();
	}

	@Override
	public void off_line() {
		LogUtil.d(">>>>>>>>>>>>>>>>>>>>>>>>>>> WeimobMainActivity off_line()");		
	}
}
