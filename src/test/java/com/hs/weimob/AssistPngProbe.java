package com.hs.weimob;

import static com.hs.weimob.StartRunner.build;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.hs.weimob.aboutus.*;
import com.hs.weimob.assist.*;
import com.hs.weimob.chatting.*;
import com.hs.weimob.database.*;
import com.hs.weimob.json.GetPushMessageJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.location.WeimobMapViewActivity;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.url.GetPushMessageURL;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.entities.WeimobMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** PNG probe (not to be committed). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssistPngProbe extends BackendTestBase {
	@Test
	public void pngs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartRunner.allowEmbeddedActivities();
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, call(LoginUrl.generate(0, 0, app, "shop", "888888", "1")), "shop", "888888"));
		sim("Notice", "aid", 201, "module", "Weimob", "moduletype", "News", "title", "活动", "news", "年终活动^活动^http://127.0.0.1:9/news/1?id=1^");
		sim("Notice", "aid", 201, "module", "Weimob", "moduletype", "News", "title", "合集", "news", "新品^新品上市^http://127.0.0.1:9/news/2?id=2^;教程^使用教程^http://127.0.0.1:9/news/3?id=3^");
		sim("Notice", "aid", 201, "module", "Weimob", "title", "平台公告", "describe", "&lt;p&gt;系统将于今晚升级&lt;/p&gt;");
		sim("Notice", "aid", 201, "module", "Order", "moduletype", "Order", "openid", "o-sun", "title", "新订单", "describe", "孙八下单", "attribute", "金额^99.00^Text,电话^13900000000^Tel".replace(',', ';'), "button", "确认发货^Confirm^OK;取消订单^Cancel^Cancel");
		sim("Notice", "aid", 201, "module", "Order", "moduletype", "Order", "openid", "o-x", "title", "待收款", "describe", "", "button", "确认收款^Paid^OK");
		sim("Notice", "aid", 201, "module", "Member", "moduletype", "Member", "title", "新会员", "describe", "孙八成为会员", "attribute", "等级^银卡^Text");
		for (WeimobMessage m : GetPushMessageJSON.list_weimobs(call(GetPushMessageURL.generate(201, 3, "Weimob")))) { m.setTimestamp(System.currentTimeMillis()); new WeimobMsgDB(app).addWeimobMsg(201, m); }
		for (WeimobMessage m : GetPushMessageJSON.list_order(call(GetPushMessageURL.generate(201, 3, "Order")))) new OrderMsgDB(app).addOrderMsg(201, m);
		for (WeimobMessage m : GetPushMessageJSON.list_members(call(GetPushMessageURL.generate(201, 3, "Member")))) new MemberMsgDB(app).addMsg(201, m);
		Class<?>[] screens = { WeimobAssistActivity.class, WeimobAssistWeimobActivity.class, WeimobAssistOrderActivity.class, WeimobAssistVipActivity.class,
				WeimobChatWeimobActivity.class, WeimobChatOrderActivity.class, WeimobChatMemberActivity.class, WeimobMapViewActivity.class,
				WeimobAboutActivity.class, WeimobFeedbackActivity.class, WeimobFunctionActivity.class, WeimobStipulationActivity.class };
		for (Class<?> c : screens) {
			Activity a = build(c.asSubclass(Activity.class), new Intent(app, c));
			StartRunner.await(() -> false == true || System.currentTimeMillis() % 1 == 0);
			StartRunner.screenshot(a, "/tmp/png-jobs11/" + c.getSimpleName() + ".png");
			if (c == WeimobAssistWeimobActivity.class) {
				a.findViewById(R.id.common_toplayout_right).performClick();
				Dialog d = ShadowDialog.getLatestDialog();
				StartRunner.screenshot(a, "/tmp/png-jobs11/share-behind.png");
				android.view.View root = d.getWindow().getDecorView();
				int w = 1080, h = 1200;
				root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
				android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				root.draw(new android.graphics.Canvas(b));
				try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/png-jobs11/share.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
				d.dismiss();
			}
		}
		Intent web = new Intent(app, WeimobChatWeimobWebActivity.class).putExtra("url", "http://127.0.0.1:9/x?a=1");
		StartRunner.screenshot(build(WeimobChatWeimobWebActivity.class, web), "/tmp/png-jobs11/WeimobChatWeimobWebActivity.png");
	}
}
