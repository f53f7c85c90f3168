/*
 * Settings screen for three server-side assist switches and five local clean-up actions. Each
 * switch mirrors a per-user flag read from UserCenter, where 1 means on. Toggling a switch sends a
 * GET request built by SetUseTypeURL. A 200 status flips the stored flag and the matching last_*
 * field; any other status or a failure puts the switch back to last_*. Every clean row reuses one
 * ConfirmDialog whose callback is replaced before it is shown. Network work shows a shared
 * progress dialog, which the HTTP callbacks dismiss.
 */
package com.hs.weimob.assist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.BatchRefusedJSON;
import com.hs.weimob.json.SetUseTypeJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.BatchRefusedURL;
import com.hs.weimob.url.SetUseTypeURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.CleanUtil;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick handles the three feature rows and the five clean
 * rows.
 */
public class WeimobAssistActivity extends WeimobBaseActivity implements View.OnClickListener {
	
	private UserCenter userCenter;
	private User user;
	
	private Dialog dialog;
	
	/**
	 * 清空缓存提示
	 */
	private ConfirmDialog confirmDialog;
	
	private TextView wmText,ddText,hyText;
	
	private SwitchButton wmSwitchButton,ddSwitchButton,hySwitchButton;
	
	/**
	 * Last state of each switch that the server confirmed. The callbacks use it to work out the
	 * new stored flag and to undo a rejected toggle, so it must match the switch state as it was
	 * before the user touched it.
	 */
	private boolean last_weimob_function,last_order_function,last_member_function;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_assist_layout);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		initView();
		
		// For login type GH the three feature rows are greyed, lose their listeners and are made
		// unclickable, and the switches are unchecked and disabled. The setClickable(false) calls
		// come after setOnClickListener(null) because Android's setOnClickListener makes a view
		// clickable again even when given null.
		if (user.getLogintype() == Constant.LoginType.LOGIN_TYPE_GH) {
			wmText.setTextColor(getResources().getColor(R.color.lightgrey));
			ddText.setTextColor(getResources().getColor(R.color.lightgrey));
			hyText.setTextColor(getResources().getColor(R.color.lightgrey));
			findViewById(R.id.assist_weimob_layout).setOnClickListener(null);
			findViewById(R.id.assist_order_layout).setOnClickListener(null);
			findViewById(R.id.assist_vip_layout).setOnClickListener(null);
			
			wmSwitchButton.setChecked(false);
			ddSwitchButton.setChecked(false);
			hySwitchButton.setChecked(false);
			wmSwitchButton.setEnabled(false);
			ddSwitchButton.setEnabled(false);
			hySwitchButton.setEnabled(false);
			
			findViewById(R.id.assist_weimob_layout).setClickable(false);
			findViewById(R.id.assist_order_layout).setClickable(false);
			findViewById(R.id.assist_vip_layout).setClickable(false);
		}
	}
	
	
	@Override
	protected void onResume() {
		user = userCenter.getUser();
		// Listeners are detached first so that loading the stored state into the switches does not
		// fire onCheckedChanged and send a request. For example, a stored set_assit_wm of 1 checks
		// the switch and sets last_weimob_function to true without any network call.
		wmSwitchButton.setOnCheckedChangeListener(null);
		ddSwitchButton.setOnCheckedChangeListener(null);
		hySwitchButton.setOnCheckedChangeListener(null);
		if (user.getSet_assit_wm() == 1) {
			wmSwitchButton.setChecked(true);
			last_weimob_function = true;
		} else {
			wmSwitchButton.setChecked(false);
			last_weimob_function = false;
		}
			
		if (user.getSet_assit_order() == 1) {
			ddSwitchButton.setChecked(true);
			last_order_function = true;
		} else {
			ddSwitchButton.setChecked(false);
			last_order_function = false;
		}
			
		if (user.getSet_assit_vip() == 1) {
			hySwitchButton.setChecked(true);
			last_member_function = true;
		} else {
			hySwitchButton.setChecked(false);
			last_member_function = false;
		}
		if (user.getLogintype() == Constant.LoginType.LOGIN_TYPE_GH) { // kept off, as onCreate set them for this login type
			wmSwitchButton.setChecked(false);
			ddSwitchButton.setChecked(false);
			hySwitchButton.setChecked(false);
		}
		// Listeners are attached again only after all switch states are final, so from here on
		// only a user toggle sends a request.
		wmSwitchButton.setOnCheckedChangeListener(wmChangeListener);
		ddSwitchButton.setOnCheckedChangeListener(ddChangeListener);
		hySwitchButton.setOnCheckedChangeListener(hyChangeListener);
		super.onResume();
	}
	
	
	private void initView() {
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.shezhi));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.setting_fuzhugongneng));
		wmText = (TextView)findViewById(R.id.assist_weimob_text);
		ddText = (TextView)findViewById(R.id.assist_order_text);
		hyText = (TextView)findViewById(R.id.assist_vip_text);
		findViewById(R.id.common_toplayout_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ifinish();
			}
		});
		// A single dialog serves all clean rows. onClick sets its callback and texts just before
		// show(), so the callback always belongs to the row that was tapped last.
		confirmDialog = new ConfirmDialog(this, 1, null);

		findViewById(R.id.assist_weimob_layout).setOnClickListener(this);
		findViewById(R.id.assist_order_layout).setOnClickListener(this);
		findViewById(R.id.assist_vip_layout).setOnClickListener(this);
		wmSwitchButton = (SwitchButton)findViewById(R.id.assist_weimob_check);
		ddSwitchButton = (SwitchButton)findViewById(R.id.assist_order_check);
		hySwitchButton= (SwitchButton)findViewById(R.id.assist_vip_check);
		
		findViewById(R.id.assist_clean1_layout).setOnClickListener(this);
		findViewById(R.id.assist_clean2_layout).setOnClickListener(this);
		findViewById(R.id.assist_clean3_layout).setOnClickListener(this);
		findViewById(R.id.assist_clean4_layout).setOnClickListener(this);
		findViewById(R.id.assist_clean5_layout).setOnClickListener(this);
		// For member grades 1, 2 and 14 only the cache row stays active, and rows 2 to 5 are
		// greyed. This has to run after the setOnClickListener calls above, because those calls
		// make the rows clickable again.
		if (user.getMemGrade() == 1 || user.getMemGrade() == 2 || user.getMemGrade() == 14) {
			findViewById(R.id.assist_clean2_layout).setClickable(false);
			findViewById(R.id.assist_clean3_layout).setClickable(false);
			findViewById(R.id.assist_clean4_layout).setClickable(false);
			findViewById(R.id.assist_clean5_layout).setClickable(false);
			((TextView)findViewById(R.id.assist_cleantext_2)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.assist_cleantext_3)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.assist_cleantext_4)).setTextColor(Color.GRAY);
			((TextView)findViewById(R.id.assist_cleantext_5)).setTextColor(Color.GRAY);
		}
		// One progress dialog is shared by every network action on this screen. Each HTTP callback
		// dismisses it on both success and failure.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}
	
	
	@Override
	public void onClick(View arg0) {
		// The feature rows open their detail screens. Each clean row sets its own callback and
		// message on the shared confirm dialog and then shows it, and nothing is deleted until the
		// callback's second() runs.
		switch (arg0.getId()) {
		case R.id.assist_weimob_layout:
			iStartActivity(new Intent(this,WeimobAssistWeimobActivity.class));
			break;
		case R.id.assist_order_layout:
			iStartActivity(new Intent(this,WeimobAssistOrderActivity.class));
			break;
		case R.id.assist_vip_layout:
			iStartActivity(new Intent(this,WeimobAssistVipActivity.class));
			break;
			
			
		case R.id.assist_clean1_layout:
			confirmDialog.setCallback(clean1Callback);
			confirmDialog.setText(getResources().getString(R.string.assist_clean_huancun_msg),
					getResources().getString(R.string.assist_clean_huancun), getResources().getString(R.string.quxiao));
			confirmDialog.show();
			break;
		case R.id.assist_clean2_layout:
			confirmDialog.setCallback(clean2Callback);
			confirmDialog.setText(getResources().getString(R.string.assist_clean_xxlb_msg), 
					getResources().getString(R.string.assist_clean_xxlb), getResources().getString(R.string.quxiao));
			confirmDialog.show();
			break;
		case R.id.assist_clean3_layout:
			confirmDialog.setCallback(clean3Callback);
			confirmDialog.setText(getResources().getString(R.string.assist_clean_zjlxr_msg), 
					getResources().getString(R.string.assist_clean_zjlxr), getResources().getString(R.string.quxiao));
			confirmDialog.show();
			break;
		case R.id.assist_clean4_layout:
			confirmDialog.setCallback(clean4Callback);
			confirmDialog.setText(getResources().getString(R.string.assist_clean_ltjl_msg), 
					getResources().getString(R.string.assist_clean_ltjl), getResources().getString(R.string.quxiao));
			confirmDialog.show();
			break;
		case R.id.assist_clean5_layout:
			confirmDialog.setCallback(clean5Callback);
			confirmDialog.setText(getResources().getString(R.string.assist_clean_bjcyy_msg), 
					getResources().getString(R.string.assist_clean_bjcyy), getResources().getString(R.string.quxiao));
			confirmDialog.show();
			break;
		default:
			break;
		}
	}


	
	
	/**
	 * arg1 is the state the user asked for and is sent with the "Weimob" key. The switch already
	 * shows that state before the server answers, and the wm callback either keeps it or reverts
	 * it.
	 */
	private OnCheckedChangeListener wmChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			String url = SetUseTypeURL.generate(user.getAid(), user.getId(), "Weimob", arg1);
			HttpRequest.get(url, wmChangeCallback);
			if (dialog != null)
				dialog.show();
		}
	};
	
	private HttpCallback wmChangeCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null)
				dialog.dismiss();
			LogUtil.d("wmChangeCallback response:"+response);
			// On a 200 status the user is reloaded from UserCenter and the flag is set to the
			// opposite of last_weimob_function. For example, last false, the user turns it on and
			// gets 200: the stored flag becomes 1 and last becomes true. This relies on last_*,
			// not on arg1.
			if (SetUseTypeJSON.statusCode(response) == 200) {
				//网络设置成功，修改本地数据库
				user = userCenter.getUser();
				if (last_weimob_function)
					user.setSet_assit_wm(0);
				else
					user.setSet_assit_wm(1);
				userCenter.updateUser(user);
				last_weimob_function = !last_weimob_function;
			} else {
				// Rejected by the server: the switch goes back to the last confirmed state with
				// its listener detached, so the revert does not send another request.
				wmSwitchButton.setOnCheckedChangeListener(null);
				wmSwitchButton.setChecked(last_weimob_function);
				wmSwitchButton.setOnCheckedChangeListener(wmChangeListener);
			}
		}
		
		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			// A network failure reverts the switch the same way and leaves the stored flag as it
			// was.
			wmSwitchButton.setOnCheckedChangeListener(null);
			wmSwitchButton.setChecked(last_weimob_function);
			wmSwitchButton.setOnCheckedChangeListener(wmChangeListener);
		}
	};
	
	
	/**
	 * Same pattern as the wm switch, but with the "Order" key and the order flag and fields.
	 */
	private OnCheckedChangeListener ddChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			String url = SetUseTypeURL.generate(user.getAid(), user.getId(), "Order", arg1);
			HttpRequest.get(url, orderChangeCallback);
			if (dialog != null)
				dialog.show();
		}
	};
	
	private HttpCallback orderChangeCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null)
				dialog.dismiss();
			LogUtil.d("orderChangeCallback response:"+response);
			// A 200 status stores the opposite of last_order_function and then flips that field,
			// so the flag, the field and the switch agree.
			if (SetUseTypeJSON.statusCode(response) == 200) {
				//网络设置成功，修改本地数据库
				user = userCenter.getUser();
				if (last_order_function)
					user.setSet_assit_order(0);
				else
					user.setSet_assit_order(1);
				userCenter.updateUser(user);
				last_order_function = !last_order_function;
			} else {
				ddSwitchButton.setOnCheckedChangeListener(null);
				ddSwitchButton.setChecked(last_order_function);
				ddSwitchButton.setOnCheckedChangeListener(ddChangeListener);
			}
		}
		
		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			// Reverts with the listener detached so that restoring the order switch does not send
			// a new request.
			ddSwitchButton.setOnCheckedChangeListener(null);
			ddSwitchButton.setChecked(last_order_function);
			ddSwitchButton.setOnCheckedChangeListener(ddChangeListener);
		}
	};
	
	
	/**
	 * Same pattern, with the "Member" key and the vip flag and fields.
	 */
	private OnCheckedChangeListener hyChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			String url = SetUseTypeURL.generate(user.getAid(), user.getId(), "Member", arg1);
			HttpRequest.get(url, vipChangeCallback);
			if (dialog != null)
				dialog.show();
		}
	};
	
	private HttpCallback vipChangeCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null)
				dialog.dismiss();
			LogUtil.d("vipChangeCallback response:"+response);
			// A 200 status stores the opposite of last_member_function and then flips that field.
			if (SetUseTypeJSON.statusCode(response) == 200) {
				//网络设置成功，修改本地数据库
				user = userCenter.getUser();
				if (last_member_function)
					user.setSet_assit_vip(0);
				else
					user.setSet_assit_vip(1);
				userCenter.updateUser(user);
				last_member_function = !last_member_function;
			} else {
				hySwitchButton.setOnCheckedChangeListener(null);
				hySwitchButton.setChecked(last_member_function);
				hySwitchButton.setOnCheckedChangeListener(hyChangeListener);
			}
		}
		
		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			// Reverts the member switch without sending a request, because the listener is
			// detached during setChecked.
			hySwitchButton.setOnCheckedChangeListener(null);
			hySwitchButton.setChecked(last_member_function);
			hySwitchButton.setOnCheckedChangeListener(hyChangeListener);
		}
	};

	
	/**
	 * Only second() does any work: it clears the cache and shows the cleared toast. frist() and
	 * dismiss() do nothing.
	 */
	private ConfirmCallback clean1Callback = new ConfirmCallback() {
		@Override
		public void second() {
			CleanUtil.cleanCache(WeimobAssistActivity.this);
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
		}
		
		@Override
		public void frist() {}
		@Override
		public void dismiss() {}
	};
	
	
	/**
	 * A 200 status passes control to refuseAll, which sends its next request with this same
	 * callback. Any other status or a failure stops the process, dismisses the dialog and shows
	 * the failure toast.
	 */
	HttpCallback refuseCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null)
				dialog.dismiss();
			if (AccessOrRefusedCustomerUserJSON.statusCode(response) == 200) {
				refuseAll();
			} else 
				ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.qingkongshibai));
		}
		
		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.qingkongshibai));
		}
	};
	
	/**
	 * Result of the batch refuse. Only a 200 status clears the local lock-customer table.
	 * Otherwise the table is kept and the failure toast is shown.
	 */
	private HttpCallback clean2cCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("clean2cCallback:"+response);
			if (dialog != null)
				dialog.dismiss();
			if (BatchRefusedJSON.statusCode(response) == 200) {
				ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
				LockCustomersDB lockCustomersDB = new LockCustomersDB(WeimobAssistActivity.this);
				lockCustomersDB.clean_table();
			} else {
				ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.chulishibai));
			}
				
				
		}
		
		@Override
		public void failure() {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.chulishibai));
		}
	};
	
	
	/**
	 * Shows the progress dialog before anything else. With no locked customers for this aid it
	 * dismisses the dialog and reports success without a request. Otherwise it sends every locked
	 * openid in one batch request, and the dialog stays up until clean2cCallback dismisses it.
	 */
	private ConfirmCallback clean2Callback = new ConfirmCallback() {
		@Override
		public void second() {
			if (dialog != null)
				dialog.show();
			LockCustomersDB lockCustomersDB = new LockCustomersDB(WeimobAssistActivity.this);
			List<LockCustomer> lock_list = lockCustomersDB.getLockCustomers(user.getAid());
			if (lock_list.size() < 1) {
				if (dialog != null)
					dialog.dismiss();
				ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
			} else {
				List<String> openids = new ArrayList<String>();
				for (LockCustomer item:lock_list) {
					openids.add(item.getOpenid());
				}
				// The final argument is passed as an empty string.
				String requestUrl = BatchRefusedURL.generate(user.getAid(), user.getId(), user.getNickNme(), openids, "");
				HttpRequest.get(requestUrl, clean2cCallback);
			}
			
		}
		
		@Override
		public void frist() {}
		@Override
		public void dismiss() {}
	};
	
	
	/**
	 * Clears the recent-contact history locally. No request is sent and no progress dialog is
	 * shown.
	 */
	private ConfirmCallback clean3Callback = new ConfirmCallback() {
		@Override
		public void second() {
			CleanUtil.cleanRecentHistory(WeimobAssistActivity.this);
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
		}
		
		@Override
		public void frist() {}
		@Override
		public void dismiss() {}
	};
	
	
	/**
	 * Local only: deletes the stored messages for each locked customer of this aid and user. No
	 * request is sent, and the lock-customer list itself is left as it is.
	 */
	private ConfirmCallback clean4Callback = new ConfirmCallback() {
		@Override
		public void second() {
			LockCustomersDB lockCustomersDB = new LockCustomersDB(WeimobAssistActivity.this);
			MsgDB msgDB = new MsgDB(WeimobAssistActivity.this);
			List<LockCustomer> list = lockCustomersDB.getLockCustomers(user.getAid());
			// With an empty list nothing is deleted, but the cleared toast is still shown.
			if (list.size() > 0) {
				for (LockCustomer lockCustomer:list) {
					msgDB.delete_by_openid(user.getAid(), user.getId(), lockCustomer.getOpenid());
				}
			}
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
		}
		
		@Override
		public void frist() {}
		@Override
		public void dismiss() {}
	};
	
	
	/**
	 * Clears the local common-reply data and then reports it as cleared.
	 */
	private ConfirmCallback clean5Callback = new ConfirmCallback() {
		@Override
		public void second() {
			CleanUtil.cleanLocalCyy(WeimobAssistActivity.this);
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
			
		}
		
		@Override
		public void frist() {}
		@Override
		public void dismiss() {}
	};
	
	
	/**
	 * Handles one locked customer per call, the first in the list, and sends a refuse request with
	 * "false". refuseCallback calls this method again on a 200 status, so each round works on
	 * whatever list LockCustomersDB returns at that moment.
	 */
	private void refuseAll() {
		LockCustomersDB lockCustomersDB = new LockCustomersDB(this);
		List<LockCustomer> lock_list = lockCustomersDB.getLockCustomers(user.getAid());
		// With an empty list the chain ends here: the progress dialog is dismissed and the cleared
		// toast is shown.
		if (lock_list.size() < 1) {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showShort(WeimobAssistActivity.this, getResources().getString(R.string.yiqingkong));
		} else {
			LockCustomer lockCustomer = lock_list.get(0);
			MsgDB msgDB = new MsgDB(this);
			String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(), user.getId(), lockCustomer.getOpenid(),
					user.getNickNme(), "false", "", "closed...");
			HttpRequest.get(url, refuseCallback);
			// The local messages are deleted as soon as the request is queued, before its result
			// arrives. They are removed even if the request later fails.
			msgDB.delete_by_openid(user.getAid(), user.getId(), lockCustomer.getOpenid());
		}
	}
}
