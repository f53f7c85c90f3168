/*
 * Shows the Weimob assistant settings screen for the logged-in user, and closes at once when no
 * user is logged in. A pin switch and a new-message switch are backed by TopDB and NewsTipDB,
 * which store the marker "openid_ofweimob2" under the user's aid. The pin switch changes only
 * local storage, while the new-message switch also sends a push-state request. Each request built
 * through SetPushMsgStateURL carries both the notice flag and the enable flag, so the two last_
 * fields hold the confirmed values to send alongside whichever flag is changing. A progress dialog
 * covers each request, and the replies update the stored User or roll the switch back.
 */
package com.hs.weimob.assist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.chatting.WeimobChatWeimobActivity;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.SetPushMsgStateJSON;
import com.hs.weimob.location.WeimobMapViewActivity;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.SetPushMsgStateURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.CleanUtil;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ShareUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.SwitchButton;

public class WeimobAssistWeimobActivity extends WeimobBaseActivity implements
		View.OnClickListener {
	
	private User user;
	private UserCenter userCenter;
	private ImageView line1, line2, line3, line4 ,line5;
	private TopDB topDB;
	private NewsTipDB newsTipDB;
	private SwitchButton topSwitchButton, newSwitchButton;
	private RelativeLayout clean_layout, top_layout, new_layout;
	private Dialog dialog;
	/**
	 * Confirmed server value of the new-message setting, used as the rollback target when a
	 * request does not succeed and sent unchanged when only the enable flag is toggled.
	 */
	private boolean last_newmsg_status = false; //之前的开关状态，目的是恢复用的
	/**
	 * Confirmed server value of the enable flag, sent unchanged with new-message requests and
	 * inverted by the on/off button.
	 */
	private boolean last_function_status = false; //之前的接收状态.
	private TextView status, on_off_button;
	private Drawable ICON_OFF, ICON_ON;
	private ConfirmDialog function1ConfirmDialog, cleanConfirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.assist_weimob_layout);
		userCenter = UserCenter.getInstance(this);
		// Login is checked before any field is set up, because initView and refresh_status_view
		// both read user.
		if (!userCenter.isLogin()) {
			ifinish();
		} else {
			user = userCenter.getUser();
			topDB=new TopDB(this);
			newsTipDB=new NewsTipDB(this);
			// initView must run first, because refresh_status_view uses the views and icons it
			// looks up.
			initView();
			refresh_status_view();
		}
	}

	private void initView() {
		((TextView) this.findViewById(R.id.common_toplayout_left))
				.setText(getResources().getString(R.string.weimobxiaoxi));
		((TextView) this.findViewById(R.id.common_toplayout_title))
				.setText(getResources().getString(R.string.xiangxiziliao));
		((ImageView) this.findViewById(R.id.common_toplayout_right))
		.setImageResource(R.drawable.icon_share);
		line1 = (ImageView) this.findViewById(R.id.assist_weimob_line_1);
		line2 = (ImageView) this.findViewById(R.id.assist_weimob_line_2);
		line3 = (ImageView) this.findViewById(R.id.assist_weimob_line_3);
		line4 = (ImageView) this.findViewById(R.id.assist_weimob_line_4);
		line5 = (ImageView) this.findViewById(R.id.assist_weimob_line_5);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.weimob_detail_function_1).setOnClickListener(this);
		findViewById(R.id.weimob_detail_function_2).setOnClickListener(this);
		findViewById(R.id.weimob_detail_function_3).setOnClickListener(this);
		findViewById(R.id.weimob_detail_function_clean).setOnClickListener(
				this);
		findViewById(R.id.weimob_detail_function_onoff).setOnClickListener(
				this);
		clean_layout = (RelativeLayout) this
				.findViewById(R.id.weimob_detail_function_clean);
		top_layout = (RelativeLayout) this
				.findViewById(R.id.weimob_detail_function_top);
		new_layout = (RelativeLayout) this
				.findViewById(R.id.weimob_detail_function_new);
		on_off_button = (TextView) this
				.findViewById(R.id.weimob_detail_function_onoff_text);
		topSwitchButton = (SwitchButton) this
				.findViewById(R.id.weimob_detail_function_top_switch);
		if (topDB.list(user.getAid()).contains("openid_ofweimob2")) { // 数据库已经存了，说明已置顶
			topSwitchButton.setChecked(true);
		} else { // 去掉置顶标志
			topSwitchButton.setChecked(false);
		}
		// Attached only after the initial setChecked, so loading the stored state cannot reach the
		// listener and write to TopDB.
		topSwitchButton
				.setOnCheckedChangeListener(topCheckedChangeListener);
		newSwitchButton = (SwitchButton) this
				.findViewById(R.id.weimob_detail_function_new_switch); 
		if (newsTipDB.list(user.getAid()).contains("openid_ofweimob2")) { // 数据库已经存了，说明已关闭新消息提醒
			newSwitchButton.setChecked(false);
		} else { // 新消息提醒开启
			newSwitchButton.setChecked(true);
		}
		// Attached after the initial state for the same reason; here a stray call would also send
		// a network request.
		newSwitchButton
				.setOnCheckedChangeListener(newCheckedChangeListener);
		function1ConfirmDialog = new ConfirmDialog(this,
				1, function1Callback);
		function1ConfirmDialog.setText(getResources().getString(
				R.string.about_call_info), getResources().getString(
				R.string.boda), getResources().getString(R.string.quxiao));
		cleanConfirmDialog = new ConfirmDialog(this,
				1, cleanCallback);
		cleanConfirmDialog.setText(getResources().getString(
				R.string.qingkongweimobxiaoxi), getResources().getString(
				R.string.queding), getResources().getString(R.string.quxiao));
		// One progress dialog is shared by both requests, and each callback dismisses it on both
		// success and failure.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(
				R.string.chulizhong));
		status = (TextView) this
				.findViewById(R.id.weimob_detail_status);
		ICON_OFF = getResources().getDrawable(R.drawable.icon_pushmsg_btn_del);
		ICON_ON = getResources().getDrawable(R.drawable.icon_pushmsg_btn_yes);
	} 
	
	private void refresh_status_view() {
		// Only the value 1 counts as on; any other value, such as 0, is treated as off.
		last_function_status = (user.getSet_assit_wm() == 1 ? true : false);
		last_newmsg_status = (user.getSet_assit_wm_news() == 1 ? true : false);
		// When enabled, the clean, new-message and pin rows and all five divider lines are shown,
		// and the button offers stopping in red; otherwise they are all hidden and the button
		// offers enabling.
		if (user.getSet_assit_wm() == 1) {
			status.setText(this.getResources().getString(R.string.yikaiqi));
			// setCompoundDrawables draws with the drawable's existing bounds, so the bounds are
			// first set to its minimum size.
			ICON_ON.setBounds(0, 0, ICON_ON.getMinimumWidth(),
					ICON_ON.getMinimumHeight());
			status.setCompoundDrawables(ICON_ON, null, null, null);
			clean_layout.setVisibility(View.VISIBLE);
			new_layout.setVisibility(View.VISIBLE);
			top_layout.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);
			on_off_button.setText(this.getResources().getString(R.string.tingyong));
			on_off_button.setTextColor(this.getResources().getColor(R.color.red));
		} else {
			status.setText(this.getResources().getString(R.string.weikaiqi));
			ICON_OFF.setBounds(0, 0, ICON_OFF.getMinimumWidth(),
					ICON_OFF.getMinimumHeight());
			status.setCompoundDrawables(ICON_OFF, null, null, null);
			clean_layout.setVisibility(View.GONE);
			new_layout.setVisibility(View.GONE);
			top_layout.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
			on_off_button.setText(this.getResources().getString(R.string.qiyonggaign));
			on_off_button.setTextColor(this.getResources().getColor(R.color.tab_selected));
		}
	}
	
	private CompoundButton.OnCheckedChangeListener topCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Pinning is stored only locally, and no request is sent.
			if (isChecked) {
				topDB.add(user.getAid(),"openid_ofweimob2");
			} else {
				topDB.delete(user.getAid(),"openid_ofweimob2");
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener newCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The local marker is written before the server answers, and the HTTP callback undoes
			// it if the request does not succeed.
			if (!isChecked) {
				newsTipDB.add(user.getAid(),"openid_ofweimob2");  //关闭推送
			} else {
				newsTipDB.delete(user.getAid(),"openid_ofweimob2"); //打开推送
			}
			// Sends the new notice value together with the unchanged enable flag.
			set_news_status_over_line(isChecked);
		}
	};
	
	private HttpCallback set_news_http_callback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("response:" + response);
			if(dialog != null)dialog.dismiss();
			// Only status 200 counts as success; any other reply is rolled back like a failed
			// request.
			if (SetPushMsgStateJSON.statusCode(response) == 200) { // 设置成功了
				// The user is re-read from UserCenter and the stored flag is flipped from the
				// confirmed value; for example, last true means the switch was turned off, so the
				// news flag becomes 0 and last becomes false.
				user = userCenter.getUser();
				if (last_newmsg_status) {
					user.setSet_assit_wm_news(0);
				} else {
					user.setSet_assit_wm_news(1);
				}
				userCenter.updateUser(user);
				last_newmsg_status = !last_newmsg_status;
			} else { //设置失败
				// The listener is removed while the switch is reset, so the rollback itself does
				// not write to the database or send another request.
				newSwitchButton
						.setOnCheckedChangeListener(null);
				newSwitchButton.setChecked(last_newmsg_status);
				// Restores the marker to match the confirmed value: on means no marker, and off
				// means the marker is present.
				if (last_newmsg_status) {
					newsTipDB.delete(user.getAid(), "openid_ofweimob2");
				} else {
					newsTipDB.add(user.getAid(), "openid_ofweimob2");
				}
				newSwitchButton
						.setOnCheckedChangeListener(newCheckedChangeListener);
			}
		}

		@Override
		public void failure() {  // 请求失败
			if(dialog != null) dialog.dismiss();
			// Same rollback as a non-200 reply.
			newSwitchButton
					.setOnCheckedChangeListener(null);
			newSwitchButton.setChecked(last_newmsg_status);
			if (last_newmsg_status) {
				newsTipDB.delete(user.getAid(), "openid_ofweimob2");
			} else {
				newsTipDB.add(user.getAid(), "openid_ofweimob2");
			}
			newSwitchButton
					.setOnCheckedChangeListener(newCheckedChangeListener);
		}
	};
	
	private void set_news_status_over_line(boolean IsNotice) {
		String url = SetPushMsgStateURL.generate(user.getAid(), user.getId(),
				"Weimob", IsNotice,last_function_status);
		HttpRequest.get(url, set_news_http_callback);
		if(dialog != null)dialog.show();
	}

	
	private ConfirmCallback function1Callback = new ConfirmCallback() {
		@Override
		public void frist() {
		}
		@Override
		public void second() {
			// ACTION_CALL places the call directly instead of opening the dialer with the number
			// filled in.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:000-000-0000"));
			startActivity(intent);
		}
		@Override
		public void dismiss() {
		}
	};
	
	private ConfirmCallback cleanCallback = new ConfirmCallback() {
		@Override
		public void frist() {
		}
		@Override
		public void second() {
			// Runs when the confirm dialog reports its second choice; it clears the stored Weimob
			// messages and confirms with a toast.
			CleanUtil.cleanWeimobMessage(WeimobAssistWeimobActivity.this);
			ToastUtil.showShort(WeimobAssistWeimobActivity.this,WeimobAssistWeimobActivity.this.getResources().getString(R.string.yiqingkong));
		}
		@Override
		public void dismiss() {
		}
	};
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.weimob_detail_function_1:
			function1ConfirmDialog.show();
			break;
		case R.id.weimob_detail_function_2:
			iStartActivity(new Intent(this, WeimobChatWeimobActivity.class));
			break;
		case R.id.weimob_detail_function_3:
			iStartActivity(new Intent(this, WeimobMapViewActivity.class));
			break;
		case R.id.weimob_detail_function_clean:
			cleanConfirmDialog.show();
			break;
		case R.id.weimob_detail_function_onoff:
			// Requests the opposite of the confirmed enable state; the screen changes only after
			// the server confirms.
			set_onoff_status_over_line(!last_function_status); //之前的取反
			break;
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			ShareUtil.share(this);
			break;
		default:
			break;
		}
	}
	
	private HttpCallback set_onoff_http_callback = new HttpCallback() {
		@Override
		public void success(String response) {
			if(dialog != null)dialog.dismiss();
			// A non-200 reply changes nothing beyond dismissing the dialog; nothing was changed
			// before the request, so there is nothing to roll back.
			if (SetPushMsgStateJSON.statusCode(response) == 200) { // 设置成功了
				user = userCenter.getUser();
				if (last_function_status) {
					user.setSet_assit_wm(0);
				} else {
					user.setSet_assit_wm(1);
				}
				userCenter.updateUser(user);
				// refresh_status_view re-reads both confirmed flags from user and shows or hides
				// the rows to match.
				refresh_status_view();//刷新整个界面
			}
		}

		@Override
		public void failure() {  // 请求失败
			if(dialog != null) dialog.dismiss();
		}
	};
	
	private void set_onoff_status_over_line(boolean UseType) {
		String url = SetPushMsgStateURL.generate(user.getAid(), user.getId(),
				"Weimob", last_newmsg_status, UseType);
		HttpRequest.get(url, set_onoff_http_callback);
		if(dialog != null)dialog.show();
	}
}
