/*
 * Connects a raw TCP socket to the socket IP and port taken from a login answer, sends the
 * SocketJSON login payload encoded in GBK, and reads GBK lines back. Before any event is
 * simulated, the loop polls for up to 500 × 10 ms until the backend counts a connection for agent
 * 1. Each sim call is then followed by one readLine, whose message type is checked.
 */
package com.hs.weimob.net;

import static org.junit.Assert.assertEquals;

import com.hs.weimob.entities.User;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.json.SocketJSON;
import com.hs.weimob.json.SocketMessageTypeJSON;
import com.hs.weimob.json.SocketMsgJSON;
import com.hs.weimob.url.LoginUrl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push socket: a client that logged in and sent the login payload to the address of the
 * login answer receives one line per customer or platform event.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSocketTest extends BackendTestBase {

	@Test
	public void eventsReachTheAgentThatSentTheLoginPayload() throws Exception {
		User user = LoginJSON.getUser(call(LoginUrl.generate(0, 0, null, "kf01", "123456", "1")), 101, 1);
		Socket socket = new Socket(user.getSocketIp(), Integer.parseInt(user.getPort()));
		// With a 5 s read timeout, a missing event makes readLine fail instead of hanging the
		// test.
		socket.setSoTimeout(5000);
		socket.getOutputStream().write(SocketJSON.generate(user).getBytes("GBK"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
		for (int i = 0; i < 500 && backend.connections(1) == 0; i++) {
			Thread.sleep(10);
		}

		// Two writes by different customers are expected as different types, 1 and then 2. Only
		// the first line is also checked for its openid list.
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "在吗");
		String line = reader.readLine();
		assertEquals(1, SocketMessageTypeJSON.parse(line));
		assertEquals(Arrays.asList("o-zhang"), SocketMsgJSON.getOpenId(line));
		sim("Write", "aid", 101, "openid", "o-qian", "content", "又来了");
		assertEquals(2, SocketMessageTypeJSON.parse(reader.readLine()));
		sim("Visit", "aid", 101, "openid", "o-new", "nickname", "访客", "page", "http://127.0.0.1/shop");
		assertEquals(4, SocketMessageTypeJSON.parse(reader.readLine()));
		sim("Notice", "aid", 101, "module", "Order", "title", "新订单", "describe", "");
		assertEquals(6, SocketMessageTypeJSON.parse(reader.readLine()));
		sim("Elsewhere", "id", 1);
		assertEquals(8, SocketMessageTypeJSON.parse(reader.readLine()));
		// Closing the socket here ends the connection before stopBackend runs.
		socket.close();
	}
}
