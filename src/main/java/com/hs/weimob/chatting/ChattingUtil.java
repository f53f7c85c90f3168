/*
 * Builds and posts an outgoing chat message, then stores it in the local message database. sendMsg
 * and sendAutoMsg run the same steps and differ only in status: sendMsg records 1, or 2 when no
 * callback is given, while sendAutoMsg always records 2. Each method stamps the Chats with a
 * seconds-based id, a millisecond event string and a formatted add time. It then turns the msgtype
 * into form parameters through SendMessageUrl, posts them, and adds the record through MsgDB.
 * Voice messages are read from external storage through readStream, which returns the file as
 * Base64 text.
 */
package com.hs.weimob.chatting;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.hs.weimob.database.MsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.net.HttpEntity;
import com.hs.weimob.net.HttpEntityCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.SendMessageUrl;
import com.hs.weimob.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

public class ChattingUtil {
	/**
	 * Mutates the passed Chats in place, so the caller's object ends up holding the id, the times
	 * and, for images, the emptied stream that were stored.
	 */
	public static void sendAutoMsg(Context context, Chats chats, HttpEntityCallback call) {
		chats.setStatus(2);
		if (call == null) {
			chats.setStatus(2);
		}
		// Seconds since the epoch cast to int: 1700000000123 ms gives 1700000000, so two sends
		// within the same second get the same id.
		int ID = (int) (System.currentTimeMillis() / 1000);
		chats.setEvent(String.valueOf(System.currentTimeMillis()));
		chats.setId(ID);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String personSaveTime = sdf.format(date);
		chats.setAddtime(personSaveTime);  //添加时间

		List<NameValuePair> params = null;
		// The type checks are independent ifs. If msgtype is none of faceimg, text, image, voice
		// or news, params stays null, is still passed to the post, and the record is still stored.
		if (chats.getMsgtype().equals("faceimg")) { // 表情
			LogUtil.d("--------send MSG_FACEIMG----------");
			// Face images send the content with ".png" appended, so content "12" is sent as
			// "12.png".
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"faceimg", chats.getCustomerServiceId(), "", "", chats.getContent() + ".png", "", "",
					"", "", "");
		}
		if (chats.getMsgtype().equals("text")) { // 文本
			LogUtil.d("--------send text----------");
			// Emoticon markers are stripped: "[/abc/]" becomes "/abc/]" after the first replace
			// and "/abc" after the second.
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"text", chats.getCustomerServiceId(), "", "", chats.getContent().replace("[/", "/")
							.replace("/]", ""), "", "", "", "", "");
		}
		if (chats.getMsgtype().equals("image")) { // 图片
			LogUtil.d("--------send image----------");
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"image", chats.getCustomerServiceId(), "", "", "", "", "", "", chats.getStream(),
					"jpg");
			// Cleared only after params has captured the stream, so the post still carries the
			// image while the stored record does not.
			chats.setStream("");  //清空图片流
		}
		if (chats.getMsgtype().equals("voice")) { // 语音
			// The voice content is a file name under weimob/sound on external storage. A missing
			// file ends the method with nothing posted or stored.
			String path = Environment.getExternalStorageDirectory() + "/weimob/sound/"
					+ chats.getContent();
			LogUtil.d("【read voice stream:】"+path);
			File f = new File(path);
			if (!f.exists()) {
				return;
			}
			String stream = readStream(path);
			if (stream.length() == 0) { // unreadable: not sent, as a missing file is not
				return;
			}
			LogUtil.d("--------send voice----------" + stream);
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"voice", chats.getCustomerServiceId(), "", "", "", "", "", "", stream, "amr");
		}
		if(chats.getMsgtype().equals("news")){  	//图文消息
			LogUtil.d("--------send news----------");
			// News content must be a numeric string because it replaces the time-based id.
			// Non-numeric content throws NumberFormatException before anything is posted or
			// stored.
			chats.setId(Integer.parseInt(chats.getContent()));
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"news", chats.getCustomerServiceId(), "", "", chats.getContent(), chats.getNews_title(), chats.getNews_description(), chats.getNews_image(), "", "");
		}
		HttpEntity entity = new HttpEntity();
		// The entity carries the same id the record is stored with, which for news is the parsed
		// content.
		entity.setId(chats.getId());


		entity.setUrl(SendMessageUrl.getUrl());   //发送消息的接口
		HttpRequest.post(entity, params, call);

		MsgDB msgDb = new MsgDB(context);
		msgDb.add(chats);
	}
	
	public static void sendMsg(final Context context, final Chats chats, final HttpEntityCallback call) {
		chats.setStatus(1);
		if (call == null) {
			chats.setStatus(2);
		}
		int ID = (int) (System.currentTimeMillis() / 1000);
		chats.setEvent(String.valueOf(System.currentTimeMillis()));
		chats.setId(ID);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String personSaveTime = sdf.format(date);
		chats.setAddtime(personSaveTime);  //添加时间

		List<NameValuePair> params = null;
		if (chats.getMsgtype().equals("faceimg")) { // 表情
			LogUtil.d("--------send MSG_FACEIMG----------");
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"faceimg", chats.getCustomerServiceId(), "", "", chats.getContent() + ".png", "", "",
					"", "", "");
		}
		if (chats.getMsgtype().equals("text")) { // 文本
			LogUtil.d("--------send text----------");
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"text", chats.getCustomerServiceId(), "", "", chats.getContent().replace("[/", "/").replace("/]", ""),
					"", "", "", "", "");
		}
		if (chats.getMsgtype().equals("image")) { // 图片
			LogUtil.d("--------send image----------");

			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"image", chats.getCustomerServiceId(), "", "", "", "", "", "", chats.getStream(),
					"jpg");
			chats.setStream("");
		}
		if (chats.getMsgtype().equals("voice")) { // 语音
			String path = Environment.getExternalStorageDirectory() + "/weimob/sound/"
					+ chats.getContent();
			LogUtil.d("【read voice stream:】" + path);
			File f = new File(path);
			if (!f.exists()) {
				return;
			}
			String stream = readStream(path);
			if (stream.length() == 0) { // unreadable: not sent, as a missing file is not
				return;
			}
			LogUtil.d("--------send voice----------" + stream);
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"voice", chats.getCustomerServiceId(), "", "", "", "", "", "", stream, "amr");
		}
		if(chats.getMsgtype().equals("news")){  //图文消息
			LogUtil.d("--------send news----------");
			chats.setId(Integer.parseInt(chats.getContent()));
			params = SendMessageUrl.getPostParams(chats.getId(), chats.getAid(), chats.getOpenid(),
					"news", chats.getCustomerServiceId(), "", "", chats.getContent(), chats.getNews_title(), chats.getNews_description(), chats.getNews_image(), "", "");
		}
		HttpEntity entity = new HttpEntity();
		entity.setId(chats.getId());

		entity.setUrl(SendMessageUrl.getUrl());   //发送消息的接口
		HttpRequest.post(entity, params, call);

		MsgDB msgDb = new MsgDB(context);
		msgDb.add(chats);
	}
	
	/**
	 * Loads the whole file into memory in 1024-byte reads and returns it Base64-encoded with
	 * Android's DEFAULT flags, which wrap the output into lines; every 3 input bytes become 4
	 * characters. On a missing or unreadable file it prints the stack trace and returns an empty
	 * string, which both senders treat as "do not send".
	 */
	public static String readStream(String path) {
		File file = new File(path);
		try {
			InputStream inStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			String stream = new String(Base64.encode(data, Base64.DEFAULT));
			outStream.close();
			inStream.close();
			return stream;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
