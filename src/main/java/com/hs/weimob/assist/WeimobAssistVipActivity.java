/*
 * Shows and edits one chat assistant's settings for the signed-in account. The enabled state comes
 * from the cached User, and the screen can switch the function on or off, switch new-message
 * notices, pin the fixed id "openid_ofmember4" in TopDB, and clear messages after a confirm
 * dialog. The two toggles that reach the server go through SetPushMsgStateURL and HttpRequest.get.
 * last_function_status and last_newmsg_status are shared by both request builders, so each request
 * resends the other flag unchanged. onCreate must run initView before refresh_status_view, because
 * the refresh uses views and drawables that initView assigns.
 */
package com.hs.weimob.assist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.chatting.WeimobChatMemberActivity;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.SetPushMsgStateJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.SetPushMsgStateURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.CleanUtil;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ShareUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.SwitchButton;

/**
 * Handles the header and function-row clicks itself; the two switches, two HTTP replies and the
 * confirm dialog each use their own listener field.
 */
public class WeimobAssistVipActivity extends WeimobBaseActivity implements View.OnClickListener {

	private TopDB topDB;
	private NewsTipDB newsTipDB;
	private UserCenter userCenter;
	private User user;

	private ConfirmDialog cleanConfirmDialog;

	private RelativeLayout clean_layout;
	private RelativeLayout top_layout;
	private RelativeLayout new_layout;

	private TextView status;
	private TextView on_off_button;
	private SwitchButton topSwitchButton;
	private SwitchButton newSwitchButton;
	
	private ImageView line1, line2, line3, line4, line5;
	private Drawable ICON_OFF;
	private Drawable ICON_ON;

	private Dialog dialog;

	/**
	 * Copies of the flags last confirmed by the server, taken from the User; requests are built
	 * from them and failures revert to them.
	 */
	private boolean last_newmsg_status = false;
	private boolean last_function_status = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_member_layout);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		topDB = new TopDB(this);
		newsTipDB = new NewsTipDB(this);

		initView();
		refresh_status_view();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.huiyuanxiaoxi));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.xiangxiziliao));
		((ImageView) (findViewById(R.id.common_toplayout_right))).setImageResource(R.drawable.icon_share);

		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.member_detail_function_1).setOnClickListener(this);
		findViewById(R.id.member_detail_function_2).setOnClickListener(this);
		findViewById(R.id.member_detail_function_clean).setOnClickListener(this);
		findViewById(R.id.member_detail_function_onoff).setOnClickListener(this);

		line1 = (ImageView) findViewById(R.id.assist_vip_line_1);
		line2 = (ImageView) findViewById(R.id.assist_vip_line_2);
		line3 = (ImageView) findViewById(R.id.assist_vip_line_3);
		line4 = (ImageView) findViewById(R.id.assist_vip_line_4);
		line5 = (ImageView) findViewById(R.id.assist_vip_line_5);
		
		clean_layout = (RelativeLayout) findViewById(R.id.member_detail_function_clean);
		top_layout = (RelativeLayout) findViewById(R.id.member_detail_function_top);
		new_layout = (RelativeLayout) findViewById(R.id.member_detail_function_new);

		on_off_button = (TextView) findViewById(R.id.member_detail_function_onoff_text);

		topSwitchButton = (SwitchButton) findViewById(R.id.member_detail_function_top_switch);
		// The top switch is checked exactly when TopDB already lists the id for this account.
		if (topDB.list(user.getAid()).contains("openid_ofmember4")) {
			topSwitchButton.setChecked(true);
		} else {
			topSwitchButton.setChecked(false);
		}
		// The listener is attached only after the initial setChecked, so loading the saved state
		// writes nothing to TopDB.
		topSwitchButton.setOnCheckedChangeListener(topCheckedChangeListener);

		newSwitchButton = (SwitchButton) findViewById(R.id.member_detail_function_new_switch);
		// The check is inverted: an entry in NewsTipDB shows the switch off.
		if (newsTipDB.list(user.getAid()).contains("openid_ofmember4")) {
			newSwitchButton.setChecked(false);
		} else {
			newSwitchButton.setChecked(true);
		}
		// Attached after the initial setChecked so that opening the screen neither rewrites
		// NewsTipDB nor sends a notice request.
		newSwitchButton.setOnCheckedChangeListener(newCheckedChangeListener);

		status = (TextView) findViewById(R.id.member_detail_status);

		ICON_OFF = getResources().getDrawable(R.drawable.icon_pushmsg_btn_del);
		ICON_ON = getResources().getDrawable(R.drawable.icon_pushmsg_btn_yes);

		cleanConfirmDialog = new ConfirmDialog(this, 1, cleanCallback);
		cleanConfirmDialog.setText(getResources().getString(R.string.qingkongmemberxiaoxi), 
				getResources().getString(R.string.queding), 
				getResources().getString(R.string.quxiao));
		// One progress dialog is shared by both requests; it is shown when a request is sent and
		// dismissed in every callback path.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}

	private void refresh_status_view() {

		// Only the value 1 counts as on; 0 or any other value is off.
		last_function_status = (user.getSet_assit_vip() == 1) ? true : false;
		last_newmsg_status = (user.getSet_assit_vip_news() == 1) ? true : false;

		if (user.getSet_assit_vip() == 1) {
			status.setText(getResources().getString(R.string.yikaiqi));
			// setCompoundDrawables draws only with bounds already set, so bounds are set to the
			// drawable's minimum size first.
			ICON_ON.setBounds(0, 0, ICON_ON.getMinimumWidth(), ICON_ON.getMinimumHeight());
			status.setCompoundDrawables(ICON_ON, null, null, null);

			// The clean, new-message and top rows and their separator lines are shown only while
			// the function is on.
			clean_layout.setVisibility(View.VISIBLE);
			new_layout.setVisibility(View.VISIBLE);
			top_layout.setVisibility(View.VISIBLE);
			
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);

			on_off_button.setText(getResources().getString(R.string.tingyong));
			on_off_button.setTextColor(getResources().getColor(R.color.red));
		} else {
			status.setText(getResources().getString(R.string.weikaiqi));
			ICON_OFF.setBounds(0, 0, ICON_OFF.getMinimumWidth(), ICON_OFF.getMinimumHeight());
			status.setCompoundDrawables(ICON_OFF, null, null, null);

			clean_layout.setVisibility(View.GONE);
			new_layout.setVisibility(View.GONE);
			top_layout.setVisibility(View.GONE);
			
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);

			on_off_button.setText(getResources().getString(R.string.qiyonggaign));
			on_off_button.setTextColor(getResources().getColor(R.color.tab_selected));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.common_toplayout_left:
				ifinish();
				break;

			case R.id.common_toplayout_right:
				ShareUtil.share(WeimobAssistVipActivity.this);
				break;

			case R.id.member_detail_function_2:
				iStartActivity(new Intent(this, WeimobChatMemberActivity.class));
				break;
			case R.id.member_detail_function_clean:
				cleanConfirmDialog.show();
				break;
			case R.id.member_detail_function_onoff:
				// Asks for the opposite of the last confirmed state; the screen changes only when
				// set_onoff_http_callback gets a 200.
				set_onoff_status_over_line(!last_function_status);
				break;
			default:
				break;
		}
	}

	private CompoundButton.OnCheckedChangeListener topCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Pinning is local only: TopDB is changed at once and no request is sent.
				topDB.add(user.getAid(), "openid_ofmember4");
			} else {
				topDB.delete(user.getAid(), "openid_ofmember4");
			}
		}
	};

	// The news-tip table stores muted ids, so an unchecked switch adds the entry
	private CompoundButton.OnCheckedChangeListener newCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				newsTipDB.add(user.getAid(), "openid_ofmember4");
			} else {
				newsTipDB.delete(user.getAid(), "openid_ofmember4");
			}
			// NewsTipDB was already changed above, before the server answers;
			// set_news_http_callback puts it back if the request fails.
			set_news_status_over_line(isChecked);
		}
	};

	private void set_onoff_status_over_line(boolean UseType) {
		// last_newmsg_status is passed unchanged, so only the function flag changes on the server.
		String url = SetPushMsgStateURL.generate(user.getAid(), user.getId(), "Member", last_newmsg_status, UseType);
		HttpRequest.get(url, set_onoff_http_callback);
		if (dialog != null) {
			dialog.show();
		}
	}

	private void set_news_status_over_line(boolean IsNotice) {

		String url = SetPushMsgStateURL.generate(user.getAid(), user.getId(), "Member", IsNotice, last_function_status);
		HttpRequest.get(url, set_news_http_callback);
		if (dialog != null) {
			dialog.show();
		}
	}

	private HttpCallback set_onoff_http_callback = new HttpCallback() {

		@Override
		public void success(String str) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only status 200 counts as success; any other code leaves the User and the screen as
			// they were.
			int code = SetPushMsgStateJSON.statusCode(str);
			if (code == 200) {
				// Re-reads the User from UserCenter so the saved copy carries its other current
				// fields.
				user = userCenter.getUser();

				// Flips relative to last_function_status rather than using the requested value.
				// Example: the flag is 0 and true is requested, so on 200 it becomes 1;
				// refresh_status_view then sets last_function_status to true and shows the rows.
				if (last_function_status) {
					user.setSet_assit_vip(0);
				} else {
					user.setSet_assit_vip(1);
				}
				userCenter.updateUser(user);
				refresh_status_view();
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	private HttpCallback set_news_http_callback = new HttpCallback() {

		@Override
		public void success(String str) {
			if (dialog != null) {
				dialog.dismiss();
			}
			int code = SetPushMsgStateJSON.statusCode(str);
			if (code == 200) {
				user = userCenter.getUser();
				
				// Flips the saved notice flag relative to the last confirmed value, mirroring the
				// on/off callback.
				if (last_newmsg_status) {
					user.setSet_assit_vip_news(0);
				} else {
					user.setSet_assit_vip_news(1);
				}
				
				userCenter.updateUser(user);
				// Updated by hand because refresh_status_view is not called here; the switch
				// already shows the new state.
				last_newmsg_status = !last_newmsg_status;
			} else {
				// Detach the listener before reverting, or setChecked would fire
				// newCheckedChangeListener and send a request; the newsTipDB row is put back here.
				newSwitchButton.setOnCheckedChangeListener(null);
				newSwitchButton.setChecked(last_newmsg_status);
				// Example: if notices were confirmed on, the switch goes back to checked and the
				// muted row is deleted; if they were off, it goes back to unchecked and the row is
				// added again.
				if (last_newmsg_status) {
					newsTipDB.delete(user.getAid(), "openid_ofmember4");
				} else {
					newsTipDB.add(user.getAid(), "openid_ofmember4");
				}
				newSwitchButton.setOnCheckedChangeListener(newCheckedChangeListener);
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Same revert as a non-200 reply: restore the last confirmed state, newsTipDB row
			// included.
			newSwitchButton.setOnCheckedChangeListener(null);
			newSwitchButton.setChecked(last_newmsg_status);
			if (last_newmsg_status) {
				newsTipDB.delete(user.getAid(), "openid_ofmember4");
			} else {
				newsTipDB.add(user.getAid(), "openid_ofmember4");
			}
			newSwitchButton.setOnCheckedChangeListener(newCheckedChangeListener);
		}

	};

	/**
	 * Passed to cleanConfirmDialog in initView; only second() acts, and frist() and dismiss() do
	 * nothing.
	 */
	private ConfirmCallback cleanCallback = new ConfirmCallback() {

		@Override
		public void second() {
			// Clears the stored messages through CleanUtil, then confirms with a short toast; no
			// server request is made.
			CleanUtil.cleanMemberMessage(WeimobAssistVipActivity.this);
			ToastUtil.showShort(WeimobAssistVipActivity.this, getResources().getString(R.string.yiqingkong));
		}

		@Override
		public void frist() {
		}

		@Override
		public void dismiss() {
		}
	};
}
