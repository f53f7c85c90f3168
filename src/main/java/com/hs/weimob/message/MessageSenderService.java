/*
 * Sends outgoing chat messages as an Android bound service and tracks each one's delivery state.
 * send() stamps a Chats item with status, id and time, builds form parameters for its message
 * type, posts them through HttpRequest and stores the item in MsgDB. The shared httpEntityCallback
 * then reads the server reply and writes status 2 (reply code 200) or 3 (anything else or no
 * reply) back to MsgDB, with image links or voice length where they apply. It then notifies every
 * SendHandler in the static list. onCreate must run before any reply arrives, because the callback
 * uses the database fields created there.
 */
package com.hs.weimob.message;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.json.SendMessageJSON;
import com.hs.weimob.net.HttpEntity;
import com.hs.weimob.net.HttpEntityCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.SendMessageUrl;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

public class MessageSenderService extends Service implements INotificationReceiver.INotificationHandler {

	/**
	 * Both are created in onCreate and used only by httpEntityCallback; they stay null until the
	 * service is created.
	 */
	private MsgDB msgDB;
	private LockCustomersDB lockCustomersDB;

	/**
	 * Called after the database row is updated, with the same Chats object that was passed to
	 * send, so listeners see the final state.
	 */
	public static interface SendHandler {
		public void send_success(Chats chats);

		public void send_failure(Chats chats);
	}

	private static List<Chats> sendQueue = new ArrayList<Chats>();
	/**
	 * Static, so listeners stay registered across service instances; every success or failure
	 * reply walks the whole list in order.
	 */
	public static List<SendHandler> list = new ArrayList<SendHandler>();

	@Override
	public void onCreate() {
		LogUtil.d("[MessageSenderService] -> onCreate()");
		super.onCreate();
		msgDB = new MsgDB(this);
		lockCustomersDB = new LockCustomersDB(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("[MessageSenderService] -> onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d("[MessageSenderService] -> onBind()");
		// Each bind gets a new binder, but every binder returns this one service instance.
		return new SenderBinder();
	}

	public class SenderBinder extends Binder {
		/**
		 * Lets a client in the same process cast the IBinder and call send() directly, without an
		 * Intent.
		 */
		public MessageSenderService getService() {
			LogUtil.d("[MessageSenderService] -> SenderBinder getService()");
			return MessageSenderService.this;// 返回本地服务

		}
	}

	public void send(Chats chatitem) {
		// Status 1 is the state stored with the row before any reply; the callback later moves it
		// to 2 or 3.
		chatitem.setStatus(1);
		// Whole seconds since the epoch, so two messages sent within the same second get the same
		// id, while event keeps the full millisecond value.
		int id = (int) (System.currentTimeMillis() / 1000);
		chatitem.setEvent(String.valueOf(System.currentTimeMillis()));
		chatitem.setId(id);
		// Formatted in the device's default time zone as year-month-day hour:minute:second; a new
		// formatter is made per call.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String addtime = sDateFormat.format(new Date());
		chatitem.setAddtime(addtime);

		List<NameValuePair> postPramas = null;
		// The content is sent as a file name by appending ".png"; the content "12" becomes
		// "12.png".
		if (chatitem.getMsgtype().equals("faceimg")) {
			LogUtil.d("--------send MSG_FACEIMG----------");
			postPramas = SendMessageUrl.getPostParams(chatitem.getId(), chatitem.getAid(), chatitem.getOpenid(),
					"faceimg", chatitem.getCustomerServiceId(), "", "", chatitem.getContent() + ".png", "", "",
					"", "", "");
		}
		if (chatitem.getMsgtype().equals("text")) {
			LogUtil.d("--------send text----------");
			// Brackets are stripped first, so "[/:12/]" becomes "/:12" before the code table runs.
			// Numeric codes are replaced from high to low, so "/:10" through "/:19" are rewritten
			// before "/:1" could match their first two characters.
			postPramas = SendMessageUrl
					.getPostParams(chatitem.getId(), chatitem.getAid(), chatitem.getOpenid(), "text",
							chatitem.getCustomerServiceId(), "", "",

							chatitem.getContent().replace("[/", "/").replace("/]", "").replace("/:99", "/::)")
									.replace("/:98", "/::~").replace("/:97", "/::B").replace("/:96", "/::|")
									.replace("/::I", "/:8-)").replace("/:94", "/::<").replace("/:93", "/::$")
									.replace("/:92", "/::X").replace("/:91", "/::Z").replace("/:90", "/::'(")
									.replace("/:89", "/::-|").replace("/:88", "/::@").replace("/:87", "/::P")
									.replace("/:86", "/::D").replace("/:85", "/::O").replace("/:84", "/::(")
									.replace("/:83", "/::+").replace("/:82", "/:--b").replace("/:81", "/::Q")
									.replace("/:80", "/::T").replace("/:79", "/:,@P").replace("/:78", "/:,@-D")
									.replace("/:77", "/::d").replace("/:76", "/:,@o").replace("/:75", "/::g")
									.replace("/:74", "/:|-)").replace("/:73", "/::!").replace("/:72", "/::L")
									.replace("/:71", "/::>").replace("/:70", "/::,@").replace("/:69", "/:,@f")
									.replace("/:68", "/::-S").replace("/:67", "/:?").replace("/:66", "/:,@x")
									.replace("/:65", "/:,@@").replace("/::J", "/::8").replace("/:63", "/:,@!")
									.replace("/:62", "/:!!!").replace("/:61", "/:xx").replace("/:60", "/:bye")
									.replace("/:59", "/:wipe").replace("/:58", "/:dig").replace("/:57", "/:handclap")
									.replace("/:56", "/:&-(").replace("/:55", "/:B-)").replace("/:54", "/:<@")
									.replace("/:53", "/:@>").replace("/:52", "/::-O").replace("/:51", "/:>-|")
									.replace("/:50", "/:P-(").replace("/:49", "/::'|").replace("/:48", "/:X-)")
									.replace("/:47", "/::*").replace("/:46", "/:@x").replace("/::K", "/:8*")
									.replace("/:44", "/:pd").replace("/:43", "/:<W>").replace("/:42", "/:beer")
									.replace("/:41", "/:basketb").replace("/:40", "/:oo").replace("/:39", "/:coffee")
									.replace("/:38", "/:eat").replace("/:37", "/:pig").replace("/:36", "/:rose")
									.replace("/:35", "/:fade").replace("/:34", "/:showlove").replace("/:33", "/:heart")
									.replace("/:32", "/:break").replace("/:31", "/:cake").replace("/:30", "/:li")
									.replace("/:29", "/:bome").replace("/:28", "/:kn").replace("/:27", "/:footb")
									.replace("/:26", "/:ladybug").replace("/:25", "/:shit").replace("/:24", "/:moon")
									.replace("/:23", "/:sun").replace("/:22", "/:gift").replace("/:21", "/:hug")
									.replace("/:20", "/:strong").replace("/:19", "/:weak").replace("/:18", "/:share")
									.replace("/:17", "/:v").replace("/:16", "/:@)").replace("/:15", "/:jj")
									.replace("/:14", "/:@@").replace("/:13", "/:bad").replace("/:12", "/:lvu")
									.replace("/:11", "/:no").replace("/:10", "/:ok").replace("/:9", "/:love")
									.replace("/::M", "/:<L>").replace("/:7", "/:jump").replace("/:6", "/:shake")
									.replace("/:5", "/:<O>").replace("/:4", "/:circle").replace("/:3", "/:kotow")
									.replace("/:2", "/:turn").replace("/:1", "/:skip").replace("/:0", "/:oY")
									.replace("/::A", "/:#-0").replace("/::C", "[街舞]").replace("/::E", "/:kiss")
									.replace("/::F", "/:<&").replace("/::H", "/:&>"),

							"", "", "", "", "");
		}
		if (chatitem.getMsgtype().equals("image")) {
			LogUtil.d("--------send image----------");
			postPramas = SendMessageUrl.getPostParams(chatitem.getId(), chatitem.getAid(), chatitem.getOpenid(),
					"image", chatitem.getCustomerServiceId(), "", "", "", "", "", "", chatitem.getStream(),
					"jpg");
			// Cleared after the Base64 data is copied into the parameters, so the row added to
			// MsgDB below does not hold the image data.
			chatitem.setStream("");
		}
		if (chatitem.getMsgtype().equals("voice")) {
			// get sound stream
			String streamPath = Environment.getExternalStorageDirectory() + "/weimob/sound/"
					+ chatitem.getContent();
			LogUtil.d("【read voice stream:】" + streamPath);

			// A missing file ends send() before anything is posted or stored, so no row or
			// callback exists for this item.
			File file = new File(streamPath);
			if (!file.exists()) {
				return;
			}
			String soundStream = readStream(streamPath);
			if (soundStream.length() == 0) { // unreadable: not sent, as a missing file is not
				return;
			}

			LogUtil.d("--------send voice----------" + soundStream);
			postPramas = SendMessageUrl.getPostParams(chatitem.getId(), chatitem.getAid(), chatitem.getOpenid(),
					"voice", chatitem.getCustomerServiceId(), "", "", "", "", "", "", soundStream, "mp3");
		}
		if (chatitem.getMsgtype().equals("news")) {
			LogUtil.d("--------send news----------");
			// The content must be a decimal integer; Integer.parseInt throws NumberFormatException
			// otherwise, and the parsed value replaces the time-based id.
			chatitem.setId(Integer.parseInt(chatitem.getContent()));

			postPramas = SendMessageUrl.getPostParams(chatitem.getId(), chatitem.getAid(), chatitem.getOpenid(),
					"news", chatitem.getCustomerServiceId(), "", "", chatitem.getContent(),
					chatitem.getNews_title(), chatitem.getNews_description(), chatitem.getNews_image(), "", "");
		}
		// The entity carries the id and the item so the callback can find the row again when the
		// reply arrives.
		HttpEntity he = new HttpEntity();
		he.setId(chatitem.getId());
		he.setUrl(SendMessageUrl.getUrl());
		he.setChatItem(chatitem);

		HttpRequest.post(he, postPramas, httpEntityCallback);

		// 入库
		MsgDB msgDB = new MsgDB(this);
		// Added after the request is handed to HttpRequest.post.
		msgDB.add(chatitem);

	}

	/**
	 * The success callback covers any received reply, whatever its status; failure covers a
	 * request that got no usable reply.
	 */
	private HttpEntityCallback httpEntityCallback = new HttpEntityCallback() {
		@Override
		public void success(final HttpEntity entity) {
			LogUtil.d("MessageSenderService HttpEntityCallback success getResponse:" + entity.getResponse());
			LogUtil.d("MessageSenderService HttpEntityCallback success getOpenid:" + entity.getChatItem().getOpenid());

			final Chats chats = entity.getChatItem();

			// Runs for every reply, before its status is checked, so a rejected message still
			// refreshes the customer's timestamp.
			lockCustomersDB.updateTimestamp(chats.getOpenid(), chats.getAid(), System.currentTimeMillis());
			LogUtil.d("【getOpenid】" + chats.getOpenid());

			// Only a parsed code of exactly 200 counts as delivered; any other code takes the else
			// branch and marks the row 3.
			int statusCode = SendMessageJSON.statusCode(entity.getResponse());
			if (statusCode == 200) {
				if (chats.getMsgtype().equals("faceimg")) {
					// 更新数据库
					msgDB.updateStatus(chats, entity.getId(), 2);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_success(chats);
					}
				}

				if (chats.getMsgtype().equals("text")) {
					// 更新数据库
					msgDB.updateStatus(chats, entity.getId(), 2);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_success(chats);
					}
				}

				if (chats.getMsgtype().equals("image")) {
					// get bigPic
					String url = SendMessageJSON.getPicUrl(entity.getResponse());
					String bigurl = SendMessageJSON.getBigPicUrl(entity.getResponse());
					// 更新数据库
					msgDB.updateImage(chats, entity.getId(), 2, url, bigurl);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_success(chats);
					}
				}

				if (chats.getMsgtype().equals("voice")) {
					// voice url
					final String bigurl = SendMessageJSON.getBigPicUrl(entity.getResponse());

					LogUtil.d("Voice URL:" + bigurl);

					// With no voice URL in the reply, nothing is written to the database and no
					// listener is told, so the row keeps status 1.
					if (!Util.isEmpty(bigurl)) {
						// 获取时长
						final MediaPlayer mediaPlayer = new MediaPlayer();

						// The no-argument Handler binds to the Looper of the thread running this
						// callback, so handleMessage runs there once the duration is known.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								int duration = msg.what;
								// 更新数据库
								String sound_leng = duration / 1000 + "";
								msgDB.updateSound(chats, entity.getId(), 2, sound_leng, bigurl);

								// 发送气球回调
								for (SendHandler Sendhandler : list) {
									Sendhandler.send_success(chats);
								}
							}
						};

						try {
							// Marks the row delivered with a length of "1" at once, so the status
							// is stored even if preparing the player fails.
							msgDB.updateSound(chats, entity.getId(), 2, "1", bigurl);
							mediaPlayer.setDataSource(bigurl);
							// Preparation is asynchronous; the real length is written only when
							// onPrepared fires.
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer arg0) {
									int duration = arg0.getDuration();
									// The player is released before the duration is passed on,
									// since it is only used to read the length.
									arg0.release();
									handler.sendEmptyMessage(duration);
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (chats.getMsgtype().equals("news")) {
					// 更新数据库
					msgDB.updateStatus(chats, entity.getId(), 2);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_success(chats);
					}
				}

			} else {
				// A rejected reply clears the image links and voice data for those types.
				if (chats.getMsgtype().equals("faceimg")) {
					// 更新数据库
					msgDB.updateStatus(chats, entity.getId(), 3);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_failure(chats);
					}
				}
				if (chats.getMsgtype().equals("text")) {
					// 更新数据库
					msgDB.updateStatus(chats, entity.getId(), 3);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_failure(chats);
					}
				}
				if (chats.getMsgtype().equals("image")) {
					// 更新数据库
					msgDB.updateImage(chats, entity.getId(), 3, "", "");

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_failure(chats);
					}
				}
				if (chats.getMsgtype().equals("voice")) {
					// 更新数据库
					msgDB.updateSound(chats, entity.getId(), 3, "", "");

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_failure(chats);
					}
				}
				if (chats.getMsgtype().equals("news")) {
					// 更新数据库
					msgDB.updateStatus(chats, entity.getId(), 3);

					// 发送气球回调
					for (SendHandler Sendhandler : list) {
						Sendhandler.send_failure(chats);
					}
				}

			}

		}

		@Override
		public void failure(HttpEntity entity) {
			LogUtil.d("MessageSenderService HttpEntityCallback success getResponse:" + entity.getResponse());
			LogUtil.d("MessageSenderService HttpEntityCallback success getOpenid:" + entity.getChatItem().getOpenid());

			final Chats chats = entity.getChatItem();
			if (chats.getMsgtype().equals("faceimg")) {
				// 更新数据库
				msgDB.updateStatus(chats, entity.getId(), 3);
			}
			if (chats.getMsgtype().equals("text")) {
				// 更新数据库
				msgDB.updateStatus(chats, entity.getId(), 3);
			}
			if (chats.getMsgtype().equals("image")) {
				// 更新数据库
				msgDB.updateImage(chats, entity.getId(), 3, "", "");

			}
			if (chats.getMsgtype().equals("voice")) {
				// 更新数据库
				msgDB.updateSound(chats, entity.getId(), 3, "", "");

			}
			if (chats.getMsgtype().equals("news")) {
				// 更新数据库
				msgDB.updateStatus(chats, entity.getId(), 3);
			}
			// Unlike the success path, one notification loop covers all message types.
			for (SendHandler Sendhandler : list) {
				Sendhandler.send_failure(chats);
			}

		}
	};

	/**
	 * Reads the whole file into memory in 1024-byte chunks; a 2048-byte file takes two reads of
	 * 1024 before read returns -1. It then returns the bytes as Base64 text.
	 */
	public static String readStream(String filePath) {
		File file = new File(filePath);

		try {
			InputStream inStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			// Base64.DEFAULT inserts line breaks into the output; the string is sent as it stands.
			String streamBase64 = new String(Base64.encode(data, Base64.DEFAULT));
			outStream.close();
			inStream.close();
			return streamBase64;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty string signals a file that could not be opened or read; send() checks for it
		// before posting voice data.
		return "";
	}

	@Override
	public void onDestroy() {
		LogUtil.d("[MessageSenderService] -> onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onNetworkChange(int status) {
		LogUtil.d("[MessageSenderService] -> onNetworkChange()");
	}
}
