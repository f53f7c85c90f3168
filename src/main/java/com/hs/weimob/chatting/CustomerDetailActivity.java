/*
 * Shows one customer's profile and lets the agent open the remark, history and tag screens, or
 * take the customer into a chat. The shared lockCustomer field starts from the intent's item and
 * is replaced when the openid lookup succeeds. It gets a placeholder holding only the openid when
 * an action needs it, and it takes the remark returned from the remark screen. onCreate draws the
 * screen once with what the intent held, then, if an openid was passed, fires three GETs whose
 * callbacks fill in the profile, the agents who served the customer and a clickable location.
 * Taking the customer sends an access request and, on success, records the customer in the recent
 * list and opens the chat.
 */
package com.hs.weimob.chatting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.GetConnectedServiceNameJSON;
import com.hs.weimob.json.GetCustomerLocationJSON;
import com.hs.weimob.json.GetCustomerUserByOpenIdJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.GetConnectedServiceNameURL;
import com.hs.weimob.url.GetCustomerLocationURL;
import com.hs.weimob.url.GetCustomerUserByOpenIdURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback2;
import com.hs.weimob.view.ConfirmDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomerDetailActivity extends WeimobBaseActivity implements View.OnClickListener{
	/**
	 * When empty, none of the three lookups run and the screen shows only what the intent's item
	 * held.
	 */
	private String openid;  //从聊天界面中获取openid

	private User user;
	/**
	 * On a 200 it replaces lockCustomer with the parsed details and runs initView again, which
	 * refills every field and also rebuilds the menu and progress dialogs.
	 */
	private HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			LogUtil.d("GetCustomerUserByOpenIdURL response:" + response);
			if (GetCustomerUserByOpenIdJSON.statusCode(response) == 200) {
				lockCustomer = GetCustomerUserByOpenIdJSON.parse(response); //获取到详细的用户信息
				initView();  //初始化界面，将用户的信息显示到界面上
			} else {
				ToastUtil.showShort(CustomerDetailActivity.this,
						getResources().getString(R.string.huoqushibai));
			}
		}
		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(CustomerDetailActivity.this,
					getResources().getString(R.string.huoqushibai));
		}
	};

	/**
	 * 获取接待过该用户的客服名称
	 */
	private HttpCallback getConnectedStrsCallback = new HttpCallback() {
		@Override
		public void success(final String response) {
			LogUtil.d("getConnectedStrsCallback response:"+response);
			// Only a 200 changes the text; other statuses and failures leave the served-by field
			// as the layout had it.
			if(GetConnectedServiceNameJSON.statusCode(response) == 200) {
				((TextView) findViewById(R.id.customerdetail_kefu)).setText(GetConnectedServiceNameJSON.getStrs(response));
			}
		}

		@Override
		public void failure() {

		}
	};

	/**
	 * 获取用户位置的接口
	 */
	private HttpCallback getWebsiteStrsCallback = new HttpCallback() {
		@Override
		public void success(final String response) {
			LogUtil.d("getWebsiteStrsCallback response:" + response);
			// On a 200 the location text becomes a link. Tapping it opens MyWebViewActivity with
			// the shown text as its url, and an empty text opens nothing.
			if(GetCustomerLocationJSON.statusCode(response) == 200) {
				((TextView) findViewById(R.id.customerdetail_webaddress)).setText(GetCustomerLocationJSON.getStrs(response));
				((TextView) findViewById(R.id.customerdetail_webaddress))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(CustomerDetailActivity.this, MyWebViewActivity.class);
								String url = ((TextView) view).getText().toString();
								intent.putExtra("url", url);
								LogUtil.d("website url:" + url);
								if (!Util.isEmpty(url)) {
									iStartActivity(intent);
								}

							}
						});
			}
		}

		@Override
		public void failure() {

		}
	};

	private ConfirmDialog confirmDialog;
	/**
	 * Menu actions arrive as frist, second and thrid, in the order the labels are set in initView:
	 * remark, chat history, tags.
	 */
	private ConfirmCallback2 callback2 = new ConfirmCallback2() {

		@Override
		public void thrid() { //标签
			Intent intent = new Intent(CustomerDetailActivity.this, CustomerTagActivity.class);
			// The tags only need the openid, so a placeholder is built when no details were loaded.
			if (null == lockCustomer) {
				lockCustomer = new LockCustomer();
				lockCustomer.setOpenid(openid);
			}
			intent.putExtra("item", lockCustomer);
			iStartActivity(intent);
		}

		@Override
		public void second() { //聊天记录
			Intent intent = new Intent(CustomerDetailActivity.this,
					ChattingHistoryUserActivity.class);
			// Same openid-only placeholder as the tag action, so the history can be opened before
			// the details load.
			if (null == lockCustomer) {
				lockCustomer = new LockCustomer();
				lockCustomer.setOpenid(openid);
			}

			intent.putExtra("item", lockCustomer);  //将用户的信息的序列化传进去
			iStartActivity(intent);
		}
		@Override
		public void frist() { //备注
			Intent intent = new Intent(CustomerDetailActivity.this, CustomerBZActivity.class);
			// Unlike the other two actions, no placeholder is made here; lockCustomer is passed as
			// it stands.
			intent.putExtra("item", lockCustomer);
			// Started for a result so onActivityResult can apply the remark the screen returns.
			iStartActivityForResult(intent);
		}

		@Override
		public void dismiss() {

		}
	};
	
	private UserCenter userCenter;
	private RecentDB recentDB;
	private LockCustomer lockCustomer; //锁定用户信息
	private LockCustomersDB lockCustomersDB;

	/**
	 * Order matters. Extras and the user are read first. initView then draws the intent's data and
	 * creates the dialogs the callbacks dismiss. Only after that are the requests sent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_detail_layout);
		
		openid = getIntent().getStringExtra("openid");

		// A missing item leaves lockCustomer null. An item of another type throws
		// ClassCastException here, which is caught and also leaves it null.
		try {
			lockCustomer = (LockCustomer) getIntent()
					.getSerializableExtra("item");
		} catch (Exception e) {
			e.printStackTrace();
		}
		userCenter = UserCenter.getInstance(this);  //用户信息对象
		user = userCenter.getUser();   //当前登录用户
		
		recentDB = new RecentDB(this);   //最近的聊天记录对象
		lockCustomersDB = new LockCustomersDB(this);
		initView();
		if (!Util.isEmpty(openid)) {
			// All three lookups are keyed by the logged-in user's aid and the openid.
			String url = GetCustomerUserByOpenIdURL.generate(user.getAid(),
					openid);
			HttpRequest.get(url, httpCallback);

			String getConnectedStrsURL = GetConnectedServiceNameURL.generate(user.getAid(),
					openid);
			HttpRequest.get(getConnectedStrsURL, getConnectedStrsCallback); //获取接待过的客服

			String getWebsiteStrsURL = GetCustomerLocationURL.generate(user.getAid(),
					openid);
			HttpRequest.get(getWebsiteStrsURL, getWebsiteStrsCallback); //获取用户所在的位置
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.gerenziliao));
		((ImageView) findViewById(R.id.common_toplayout_right)).setBackgroundResource(R.drawable.icon_setting_cyy_more);
		
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.customer_detail_bottomlayout).setOnClickListener(this);

		//右上角菜单：备注、聊天记录、标签
		confirmDialog = new ConfirmDialog(this, 3, null);
		confirmDialog.setCallback2(callback2);
		// The first three labels line up with the frist, second and thrid callbacks.
		confirmDialog.setText(getResources().getString(R.string.beizhu), getResources().getString(R.string.liaotianjilu), getResources().getString(R.string.biaoqian), getResources().getString(R.string.quxiao));
		// accessCustomer shows this dialog, so initView must have run before the bottom button is
		// used; onCreate calls it before any click can happen.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
		// Without a customer, every profile field keeps its layout text.
		if (lockCustomer != null) {
			((TextView) findViewById(R.id.customerdetail_account))
					.setText(getResources().getString(R.string.zhanghao_) + lockCustomer.getWeimobid()); //微信号

			// The default icon is set first, and the loader replaces it only when an image URL is
			// present.
			String headimgurl = lockCustomer.getHeadimageurl();
			((ImageView) findViewById(R.id.customerdetail_icon))
					.setImageResource(R.drawable.icon_mengmei);
			if (!Util.isEmpty(headimgurl)) {   //头像地址
				ImageLoader.getInstance().displayImage(
						headimgurl,
						(ImageView) findViewById(R.id.customerdetail_icon));
			}
			
			((TextView) findViewById(R.id.customerdetail_address))
					.setText(lockCustomer.getCountry() + " "
							+ lockCustomer.getProvince() + " "
							+ lockCustomer.getCity()); //地址

			// Sex code "1" shows the male label, "2" the female one, and anything else a dash.
			if (lockCustomer.getSex().equals("1")) {
				((TextView) findViewById(R.id.customerdetail_sex))
						.setText(getResources().getString(R.string.nan));
			} else if (lockCustomer.getSex().equals("2")) {
				((TextView) findViewById(R.id.customerdetail_sex))
						.setText(getResources().getString(R.string.nv));
			} else {
				((TextView) findViewById(R.id.customerdetail_sex)).setText("-");
			}  //性别

			// The literal string "null" counts as missing, just like an empty value, so a vip of
			// "null" shows "-".
			if (Util.isEmpty(lockCustomer.getVip()) || lockCustomer.getVip().equals("null")) {
				((TextView) findViewById(R.id.customerdetail_vip)).setText("-");
			} else {
				((TextView) findViewById(R.id.customerdetail_vip)).setText(lockCustomer.getVip());
			}

			// The title shows the remark name when one exists and otherwise the nickname; the nick
			// line shows the nickname in both cases.
			if (Util.isEmpty(lockCustomer.getMarkname()) || lockCustomer.getMarkname().equals("null")) {
				((TextView) findViewById(R.id.customerdetail_name)).setText(lockCustomer.getNickname());
				((TextView) findViewById(R.id.customerdetail_nick))
						.setText(getResources().getString(R.string.nicheng_) + lockCustomer.getNickname());
			} else {
				((TextView) findViewById(R.id.customerdetail_name)).setText(lockCustomer.getMarkname());
				((TextView) findViewById(R.id.customerdetail_nick))
						.setText(getResources().getString(R.string.nicheng_) + lockCustomer.getNickname());
			} //昵称+备注

			if (Util.isEmpty(lockCustomer.getLastaddtime()) || lockCustomer.getLastaddtime().equals("null")) {
				((TextView) findViewById(R.id.customerdetail_lasttime)).setText("-");
			} else {
				((TextView) findViewById(R.id.customerdetail_lasttime)).setText(lockCustomer.getLastaddtime());
			}
		}   //用户信息;  以上都是添加用户信息;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return with REQUEST_CODE and RESULT_CODE_1 is handled; any other result leaves
		// the screen and the databases unchanged.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE_1) {  //返回后更新
			// An empty remark puts the nickname back as the title.
			if (Util.isEmpty(data.getStringExtra("bz"))) {
				((TextView) findViewById(R.id.customerdetail_name)).setText(lockCustomer.getNickname());
				((TextView) findViewById(R.id.customerdetail_nick))
						.setText(getResources().getString(R.string.nicheng_) + lockCustomer.getNickname());
			} else {
				((TextView) findViewById(R.id.customerdetail_name)).setText(data.getStringExtra("bz"));
				lockCustomer.setMarkname(data.getStringExtra("bz")); //修改备注
				lockCustomer.setMark(data.getStringExtra("bzmsg"));  //修改备注信息

				((TextView) findViewById(R.id.customerdetail_nick))
						.setText(getResources().getString(R.string.nicheng_) + lockCustomer.getNickname());
			}
			
			// These are written again whichever branch ran, so an empty remark also overwrites
			// markname and mark with the empty or absent values that came back.
			String bz = data.getStringExtra("bz");
			String bzmsg = data.getStringExtra("bzmsg");
			lockCustomer.setMarkname(bz);
			lockCustomer.setMark(bzmsg);
			// Both the recent-chat table and the locked-customer table are given the new remark.
			recentDB.updateMark(lockCustomer);   //更新用户信息
			lockCustomersDB.updateMarkmsg(lockCustomer);  //更新备注
			// These reads only log whether each table holds the customer, and its stored remark
			// name.
			LockCustomer recentItem = recentDB.getItemByOpenId(user.getAid(), lockCustomer.getOpenid());
			if (recentItem != null) {
				LogUtil.d("recentItem HAVE:"+recentItem.getMarkname());
			}
			LockCustomer lockItem = lockCustomersDB.getItemByOpenId(user.getAid(), lockCustomer.getOpenid());
			if (lockItem != null) {
				LogUtil.d("lockItem HAVE:"+lockItem.getMarkname());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			if (null != confirmDialog)
				confirmDialog.show();
			break;
		case R.id.customer_detail_bottomlayout:
			accessCustomer();
			break;
		default:
			break;
		}
	}
	
	private Dialog dialog;
	/**
	 * Sends the access request for lockCustomer's openid with the agent's aid, id and nickname.
	 * The progress dialog stays up until one of the callbacks below dismisses it.
	 */
	private void accessCustomer() {  //接入用户
		if (null == lockCustomer) { // a placeholder with the openid until the details arrive
			lockCustomer = new LockCustomer();
			lockCustomer.setOpenid(openid);
		}
		String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(),
				user.getId(), lockCustomer.getOpenid(), user.getNickNme(),
				"true", "", "");
		HttpRequest.get(url, accessCustomer);
		dialog.show();
	}
	
	private HttpCallback accessCustomer = new HttpCallback() {

		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			LogUtil.d("access response:" + response);
			if (AccessOrRefusedCustomerUserJSON.statusCode(response) == 200) {
				Intent intent = new Intent(CustomerDetailActivity.this,
						WeimobChattingActivity.class);
				// This local lockCustomer, built from the response, shadows the field, so the
				// profile held by the screen is not replaced by it.
				LockCustomer lockCustomer = AccessOrRefusedCustomerUserJSON.getCustomer(response);
				// Stamped with the current time in milliseconds before it goes into the recent
				// list.
				lockCustomer.setTimestamp(System.currentTimeMillis());
				recentDB.add(lockCustomer);
				// The chat screen takes a LockCustomer2, so the parsed customer is converted
				// before being passed.
				LockCustomer2 lockCustomer2 = Util.lockCustomer_2(lockCustomer);
				intent.putExtra("item", lockCustomer2);
				iStartActivity(intent);
			} else {
				// A refused request shows the server's error text in an alert whose single button
				// only closes it.
				String err = AccessOrRefusedCustomerUserJSON.getErrorMsg(response);
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerDetailActivity.this);
				builder.setTitle(getResources().getString(R.string.jierushibai));
				builder.setMessage(err);
				builder.setPositiveButton(getResources().getString(R.string.queding), null);
				builder.show();
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A network failure gives only a short toast, with no alert.
			ToastUtil.showShort(CustomerDetailActivity.this,
					getResources().getString(R.string.jierushibai));
		}
	};
}
