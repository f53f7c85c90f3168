/*
 * Settings screen for the order assistant: it shows whether the order function is on, switches it
 * and its new-message notice on the server, pins it through topDB and clears order messages after
 * a confirmation. onCreate loads the user and databases, builds the views in initView, then
 * refresh_status_view draws everything from the user's stored flags. Each server change goes
 * through SetPushMsgStateURL with both flags, one new and one unchanged. The success callbacks
 * flip the matching flag in UserCenter. last_function_status and last_newmsg_status hold the state
 * the screen treats as current; the news switch writes newsTipDB before the reply and rolls back
 * on failure.
 */
package com.hs.weimob.assist;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.chatting.WeimobChatOrderActivity;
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

public class WeimobAssistOrderActivity extends WeimobBaseActivity implements
		OnClickListener {

	private User user;
	private UserCenter userCenter;
	private ConfirmDialog cleanConfirmDialog;
	private Dialog dialog;

	private ImageView line1, line2, line3, line4, line5;

	private RelativeLayout clean_layout, top_layout, new_layout;

	private SwitchButton topSwitchButton, newSwitchButton;

	private TextView on_off_button;

	private TextView status;

	private Drawable ICON_OFF, ICON_ON;

	private TopDB topDB;
	private NewsTipDB newsTipDB;

	/**
	 * Mirror user's set_assit_order_news and set_assit_order as booleans (1 means true). They
	 * supply the unchanged flag in each request and decide which value a success callback stores.
	 */
	private boolean last_newmsg_status = false;
	private boolean last_function_status = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_order_layout);
		// The user, topDB and newsTipDB must exist before initView reads the switch states from
		// them, and refresh_status_view needs the views initView finds, so this order matters.
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		topDB = new TopDB(this);
		newsTipDB = new NewsTipDB(this);
		initView();
		refresh_status_view();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left))
				.setText(getResources().getString(R.string.dingdanxiaoxi));
		((TextView) findViewById(R.id.common_toplayout_title))
				.setText(getResources().getString(R.string.xiangxiziliao));
		((ImageView) findViewById(R.id.common_toplayout_right))
				.setImageResource(R.drawable.icon_share);

		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		findViewById(R.id.order_detail_function_1).setOnClickListener(this);
		findViewById(R.id.order_detail_function_2).setOnClickListener(this);
		findViewById(R.id.order_detail_function_clean).setOnClickListener(this);
		findViewById(R.id.order_detail_function_onoff).setOnClickListener(this);

		line1 = (ImageView) findViewById(R.id.assist_order_line_1);
		line2 = (ImageView) findViewById(R.id.assist_order_line_2);
		line3 = (ImageView) findViewById(R.id.assist_order_line_3);
		line4 = (ImageView) findViewById(R.id.assist_order_line_4);
		line5 = (ImageView) findViewById(R.id.assist_order_line_5);

		clean_layout = (RelativeLayout) findViewById(R.id.order_detail_function_clean);
		top_layout = (RelativeLayout) findViewById(R.id.order_detail_function_top);
		new_layout = (RelativeLayout) findViewById(R.id.order_detail_function_new);

		on_off_button = (TextView) findViewById(R.id.order_detail_function_onoff_text);

		topSwitchButton = (SwitchButton) findViewById(R.id.order_detail_function_top_switch);
		// A "openid_oforder3" row in topDB for this aid means pinned, so the switch starts
		// checked.
		if (topDB.list(user.getAid()).contains("openid_oforder3")) {
			topSwitchButton.setChecked(true);
		} else {
			topSwitchButton.setChecked(false);
		}
		// The listener is attached only after the initial setChecked, so setting the start state
		// writes nothing back to topDB.
		topSwitchButton.setOnCheckedChangeListener(topCheckedChangeListener);

		newSwitchButton = (SwitchButton) findViewById(R.id.order_detail_function_new_switch);
		// Storage is inverted here: a row in newsTipDB means notices are off, so a present row
		// gives an unchecked switch and a missing row a checked one.
		if (newsTipDB.list(user.getAid()).contains("openid_oforder3")) {
			newSwitchButton.setChecked(false);
		} else {
			newSwitchButton.setChecked(true);
		}
		// Attaching after setChecked keeps the start state from firing newCheckedChangeListener,
		// which would write newsTipDB and send a request when the screen opens.
		newSwitchButton.setOnCheckedChangeListener(newCheckedChangeListener);

		status = (TextView) findViewById(R.id.order_detail_status);

		ICON_OFF = (getResources().getDrawable(R.drawable.icon_pushmsg_btn_del));
		ICON_ON = (getResources().getDrawable(R.drawable.icon_pushmsg_btn_yes));

		cleanConfirmDialog = new ConfirmDialog(WeimobAssistOrderActivity.this,
				1, cleanCallback);
		cleanConfirmDialog.setText(
				getResources().getString(R.string.qingkongorderxiaoxi),
				getResources().getString(R.string.queding),
				getResources().getString(R.string.quxiao));
		// One progress dialog is shared by both requests; each callback dismisses it on success
		// and on failure.
		dialog = DialogUtil.getProgressDialog(WeimobAssistOrderActivity.this,
				getResources().getString(R.string.chulizhong));
	}

	/**
	 * Resyncs both last_ flags from the stored user, then draws one of two layouts. Only a value
	 * of exactly 1 counts as on; for example a stored 2 takes the off branch and hides the option
	 * rows.
	 */
	private void refresh_status_view() {
		last_function_status = user.getSet_assit_order() == 1;
		last_newmsg_status = user.getSet_assit_order_news() == 1;
		if (user.getSet_assit_order() == 1) {
			status.setText(getResources().getString(R.string.yikaiqi));
			// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
			// size first or the icon would not show.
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
			on_off_button
					.setText(getResources().getString(R.string.tingyong));
			on_off_button.setTextColor(getResources().getColor(R.color.red));
		} else {
			status.setText(getResources().getString(R.string.weikaiqi));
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
			on_off_button.setText(getResources()
					.getString(R.string.qiyonggaign));
			on_off_button.setTextColor(getResources().getColor(
					R.color.tab_selected));
		}
	}

	/**
	 * second() clears the order messages and shows a toast; frist() and dismiss() do nothing.
	 */
	private ConfirmCallback cleanCallback = new ConfirmCallback() {

		@Override
		public void second() {
			CleanUtil.cleanOrderMessage(WeimobAssistOrderActivity.this);
			ToastUtil.showShort(
					WeimobAssistOrderActivity.this,
					getResources().getString(R.string.yiqingkong));
		}

		@Override
		public void frist() {
		}

		@Override
		public void dismiss() {
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.order_detail_function_1:
			break;
		case R.id.order_detail_function_2:
			iStartActivity(new Intent(WeimobAssistOrderActivity.this,
					WeimobChatOrderActivity.class));
			break;
		case R.id.order_detail_function_clean:
			cleanConfirmDialog.show();
			break;
		case R.id.order_detail_function_onoff:
			// Asks the server for the opposite of the current state; the screen changes only once
			// the success callback gets a 200.
			set_onoff_status_over_line(!(last_function_status));
			break;
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			ShareUtil.share(WeimobAssistOrderActivity.this);
			break;
		}
	}

	private HttpCallback set_onoff_http_callback = new HttpCallback() {

		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Any status other than 200 leaves the user and the view unchanged.
			if (SetPushMsgStateJSON.statusCode(response) == 200) {
				user = userCenter.getUser();
				// Example: with last_function_status true it stores 0; refresh_status_view then
				// sets last_function_status to false and hides the rows.
				if (last_function_status) {
					user.setSet_assit_order(0);
				} else {
					user.setSet_assit_order(1);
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

	/**
	 * Pinning is local only: it adds or deletes the topDB row with no server call.
	 */
	private OnCheckedChangeListener topCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				topDB.add(user.getAid(), "openid_oforder3");
			} else {
				topDB.delete(user.getAid(), "openid_oforder3");
			}
		}
	};

	private OnCheckedChangeListener newCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The unchecked state stores a row, matching the inverted reading in initView. The row
			// is written before the request, and set_news_http_callback undoes it if the server
			// does not accept the change.
			if (!isChecked) {
				newsTipDB.add(user.getAid(), "openid_oforder3");
			} else {
				newsTipDB.delete(user.getAid(), "openid_oforder3");
			}
			set_news_status_over_line(isChecked);
		}
	};

	private HttpCallback set_news_http_callback = new HttpCallback() {

		@Override
		public void success(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (SetPushMsgStateJSON.statusCode(response) == 200) {
				user = userCenter.getUser();
				// Flips the stored news flag against the old value, then flips last_newmsg_status
				// to match. The switch already shows the new state, so refresh_status_view is not
				// called.
				if (last_newmsg_status) {
					user.setSet_assit_order_news(0);
				} else {
					user.setSet_assit_order_news(1);
				}
				userCenter.updateUser(user);
				last_newmsg_status = !last_newmsg_status;
			} else {
				// Detach the listener before rolling the switch back, so the revert sends no request;
				// the newsTipDB row the tap wrote is put back by hand. Reattach it afterwards.
				newSwitchButton.setOnCheckedChangeListener(null);
				newSwitchButton.setChecked(last_newmsg_status);
				// Example: if last_newmsg_status is true, the switch goes back to checked and the
				// row is deleted, so a missing row again means notices on.
				if (last_newmsg_status) {
					newsTipDB.delete(user.getAid(), "openid_oforder3");
				} else {
					newsTipDB.add(user.getAid(), "openid_oforder3");
				}
				newSwitchButton
						.setOnCheckedChangeListener(newCheckedChangeListener);
			}
		}

		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Same rollback as the non-200 branch: restore the last known state (switch and
			// newsTipDB row) without firing the listener.
			newSwitchButton.setOnCheckedChangeListener(null);
			newSwitchButton.setChecked(last_newmsg_status);
			if (last_newmsg_status) {
				newsTipDB.delete(user.getAid(), "openid_oforder3");
			} else {
				newsTipDB.add(user.getAid(), "openid_oforder3");
			}
			newSwitchButton
					.setOnCheckedChangeListener(newCheckedChangeListener);
		}
	};

	/**
	 * Sends the requested function state together with the unchanged news flag, then shows the
	 * progress dialog until a callback dismisses it.
	 */
	private void set_onoff_status_over_line(boolean UseType) {
		String url = SetPushMsgStateURL.generate(user.getAid(), user.getId(),
				"Order", last_newmsg_status, UseType);
		HttpRequest.get(url, set_onoff_http_callback);
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Mirrors set_onoff_status_over_line: the requested news state goes with the unchanged
	 * last_function_status, and set_news_http_callback handles the reply.
	 */
	private void set_news_status_over_line(boolean IsNotice) {
		String url = SetPushMsgStateURL.generate(user.getAid(), user.getId(),
				"Order", IsNotice, last_function_status);
		HttpRequest.get(url, set_news_http_callback);
		if (dialog != null) {
			dialog.show();
		}
	}
}
