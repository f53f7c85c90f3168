package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.message.MessageSenderService;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** PNG probe (jobs7, not for commit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPngProbe extends BackendTestBase {

	@Test
	public void png() throws Exception {
		StartRunner.allowEmbeddedActivities();
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		Application app = RuntimeEnvironment.getApplication();
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, call(LoginUrl.generate(0, 0, app, "kf01", "123456", "1")), "kf01", "123456"));
		MessageSenderService sender = Robolectric.buildService(MessageSenderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageSenderService.class), sender.onBind(null));
		LockCustomer2 c = new LockCustomer2();
		c.setAid(101); c.setOpenid("o-zhang"); c.setNickname("张三"); c.setMarkname("老客户"); c.setHeadimageurl("");
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "你好/::)在吗");
		Activity chat = build(WeimobChattingActivity.class, new Intent(app, WeimobChattingActivity.class).putExtra("item", c));
		await(() -> false);
		new File("/tmp/png-jobs7").mkdirs();
		StartRunner.screenshot(chat, "/tmp/png-jobs7/chat.png");
		System.out.println("TEXTS " + texts(chat.getWindow().getDecorView()));
		chat.findViewById(R.id.chatting_face).performClick();
		StartRunner.screenshot(chat, "/tmp/png-jobs7/chat-face.png");
		chat.findViewById(R.id.chatting_tw).performClick();
		StartRunner.screenshot(chat, "/tmp/png-jobs7/chat-multi.png");
	}
}
