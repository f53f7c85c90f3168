/*
 * Runs the chat screen end to end under Robolectric against a local backend that the base class
 * holds, reached through call and sim. Each test seeds server data with sim, logs in, and opens
 * WeimobChattingActivity with a LockCustomer2 "item" extra. It then clicks, types or touches and
 * waits with await until the chat list's adapter rows reach the expected count and status. Judging
 * by the assertions, status 1 means a message is still being sent, 2 means the server took it and
 * 3 means the send failed. setUp must run before any screen is built, and tearDown pauses every
 * activity StartRunner built so the next test starts clean.
 */
package com.hs.weimob;

import static com.hs.weimob.StartRunner.await;
import static com.hs.weimob.StartRunner.build;
import static com.hs.weimob.StartRunner.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.hs.weimob.chatting.ChatSettingActivity;
import com.hs.weimob.chatting.ChattingChangeActivity;
import com.hs.weimob.chatting.ChattingHistoryUserActivity;
import com.hs.weimob.chatting.CustomerBZActivity;
import com.hs.weimob.chatting.CustomerDetailActivity;
import com.hs.weimob.chatting.CustomerTagActivity;
import com.hs.weimob.chatting.MyWebViewActivity;
import com.hs.weimob.chatting.NewsActivity;
import com.hs.weimob.chatting.TWSelectActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.childactivities.ChildContactActivity;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.json.AppQuickReplyFolderAndAllJSON;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.json.LoginJSON;
import com.hs.weimob.image.ImageViewerActivity;
import com.hs.weimob.message.MessageSenderService;
import com.hs.weimob.net.BackendTestBase;
import com.hs.weimob.pulllib.PullToRefreshListView;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.AppQuickReplyFolderAndAllURL;
import com.hs.weimob.url.GetHistoryChatMsgByAIdAndOpenIdURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.url.LoginUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.ImageUtils;
import com.hs.weimob.view.SwitchButton;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat screen against the backend stand-in (J13-J21): open, send each kind, play, view, pick
 * news, chat settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends BackendTestBase {

	/** An address where no server answers. */
	private static final String DEAD = "http://127.0.0.1:9/";

	/**
	 * The one application that every database, binding and content resolver in these tests shares.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Only openFromMessageListAndContacts starts the socket service, so this stays null in every
	 * other test and tearDown checks for that.
	 */
	private ServiceController<SingleSocketService> socket;

	@Before
	public void setUp() {
		StartRunner.allowEmbeddedActivities();
		// Clearing the singleton makes the next getInstance build a fresh user store, so a login
		// from an earlier test cannot carry over.
		ReflectionHelpers.setStaticField(UserCenter.class, "instance", null);
		// The socket singleton is cleared for the same reason, so a new SingleSocketService starts
		// without a connection left from an earlier test.
		ReflectionHelpers.setStaticField(SocketCenter.class, "socketCenter", null);
		// the system's part of bindService: the chat screen gets the sender's binder
		MessageSenderService sender = Robolectric.buildService(MessageSenderService.class).create().get();
		// Registers the sender's own onBind binder for this component, so the chat screen's
		// bindService on the application gets a working MessageSenderService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageSenderService.class), sender.onBind(null));
		// every clip the players open lasts 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void tearDown() {
		// Pausing each controller stops the built screens before the list is cleared; controller()
		// searches this same list, so it has to be emptied between tests.
		StartRunner.built.forEach(c -> c.pause());
		StartRunner.built.clear();
		if (socket != null) {
			socket.destroy();
		}
	}

	private static ListView bubbles(Activity chat) {
		// The chat's message list, whose adapter items are Chats rows in the order shown.
		return (ListView) chat.findViewById(R.id.chatting_listview);
	}

	private static Chats last(Activity chat) {
		ListView list = bubbles(chat);
		// Reads the item at count minus one. With no rows this index is -1, so callers await a
		// non-zero count before they call it.
		return (Chats) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	/** Logs in kf01 as the login screen does. */
	private void login() {
		// Runs the same login request and parsing the login screen uses, then saves the parsed
		// users into UserCenter without showing any screen.
		UserCenter.getInstance(app).saveUsers(LoginJSON.getLists(app, call(LoginUrl.generate(0, 0, app, "kf01", "123456", "1")), "kf01", "123456"));
	}

	/** The chat with a customer, opened as the contact screens build it. */
	private Activity open(String openid, String nickname) {
		// The account id 101 matches the aid used in every sim and URL call, so the screen and the
		// server agree on the shop.
		LockCustomer2 customer = new LockCustomer2();
		customer.setAid(101);
		customer.setOpenid(openid);
		customer.setNickname(nickname);
		customer.setHeadimageurl("");
		// The customer goes in under the "item" key, the extra the chat screen reads its customer
		// from.
		return build(WeimobChattingActivity.class, new Intent(app, WeimobChattingActivity.class).putExtra("item", customer));
	}

	/** The newest messages the stand-in holds for the customer (its history answer). */
	private static String server(String openid) {
		// Asks the history URL for account 101 and this openid and returns the raw response body,
		// which the tests only search with contains.
		return call(GetHistoryChatMsgByAIdAndOpenIdURL.generate(101, 0, openid, 0, 5, 0));
	}

	private static boolean toast(String text) {
		// Checks for null first because getLatestToast returns null when no toast has been shown
		// yet. Only the latest toast is checked, so an earlier matching toast does not count.
		return ShadowToast.getLatestToast() != null && StartRunner.texts(ShadowToast.getLatestToast().getView(), false).contains(text);
	}

	/** The first page of a face tab's pager, once laid out. */
	private static GridView facePage(Activity chat, int pagerId) throws Exception {
		ViewPager pager = (ViewPager) chat.findViewById(pagerId);
		// The pager adds its pages only after layout, so this waits for the first child before
		// casting it to the page grid.
		await(() -> pager.getChildCount() > 0);
		return (GridView) pager.getChildAt(0);
	}

	/**
	 * J14: a customer's face code is drawn; a quick phrase and inline faces go out as text (sending,
	 * then sent); empty input and a refusal.
	 */
	@Test
	public void sendTextWithPhraseAndFaces() throws Exception {
		// Seeds an incoming message whose text ends in a face code, so the first bubble must show
		// one ImageSpan.
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "好的/:love");
		login();
		// the phrases as the phrase settings screen syncs them (PC sync is on for a staff login)
		new CyyDB(app).addChilds(AppQuickReplyFolderAndAllJSON.parseChilds(call(AppQuickReplyFolderAndAllURL.generate(101, 1))));
		Activity chat = open("o-zhang", "张三");
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 1));
		CharSequence in = ((TextView) bubble(chat, 0).findViewById(R.id.chatting_item_in_textlayout)).getText();
		assertEquals(1, ((Spanned) in).getSpans(0, in.length(), ImageSpan.class).length);
		EditText input = (EditText) chat.findViewById(R.id.chatting_msg);
		// Sending from the keyboard with an empty field only shows the "empty message" toast and
		// adds no row.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(toast("消息不能为空"));

		chat.findViewById(R.id.chatting_cyy).performClick();
		ListView phrases = (ListView) chat.findViewById(R.id.chatting_cyy_listview);
		assertEquals(3, phrases.getAdapter().getCount());
		// Position 1 puts that phrase into the input box.
		phrases.performItemClick(null, 1, 1);
		chat.findViewById(R.id.chatting_face).performClick();
		GridView faces = facePage(chat, R.id.facetab1_jazzyviewpage);
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 1, 1);
		// Position 20 acts as a delete. After two faces, the last whole code goes at once and the
		// phrase is left with one code and one ImageSpan.
		faces.performItemClick(null, 20, 20);
		assertEquals("感谢您的光临[/:99/]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		faces.performItemClick(null, 2, 2);
		// The phrase has 6 characters and the first code has 7, so offset 13 is just after the
		// first code. The delete there removes that code, not the one at the end.
		input.setSelection(13);
		faces.performItemClick(null, 20, 20);
		assertEquals("感谢您的光临[/:97/]", input.getText().toString());
		chat.findViewById(R.id.chatting_buttom_facelayout_send).performClick();
		// Right after the click the row is at status 1 and the box is empty. Status 2 comes only
		// after the server answers.
		assertEquals(1, last(chat).getStatus());
		assertEquals("", input.getText().toString());
		assertTrue(await(() -> last(chat).getStatus() == 2));
		// The server's history holds the phrase followed by the face in the text form that was
		// sent, not the bracketed code from the input box.
		assertTrue(server("o-zhang").contains("感谢您的光临/::B"));
		input.setText("好]"); // a "]" typed by hand goes alone, after a face code too
		input.setSelection(2);
		// With the cursor after "好]", the delete removes only the typed "]", since it is not the
		// end of a face code.
		faces.performItemClick(null, 20, 20);
		input.setText("[/:99/]" + input.getText() + "]");
		// The text is now "[/:99/]好]" and offset 9 is its end. The delete again removes just the
		// lone "]" and leaves the earlier code whole, as the next assertion shows.
		input.setSelection(9);
		faces.performItemClick(null, 20, 20);
		assertEquals("[/:99/]好", input.getText().toString());

		// The server does not accept messages for this openid, so a send here must end at status
		// 3.
		Activity refused = open("o-nobody", "无名");
		((EditText) refused.findViewById(R.id.chatting_msg)).setText("在吗");
		((EditText) refused.findViewById(R.id.chatting_msg)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(await(() -> last(refused).getStatus() == 3));
		// The failure mark is read from the list's laid-out first child, the row actually on
		// screen.
		assertEquals(View.VISIBLE, bubbles(refused).getChildAt(0).findViewById(R.id.chatting_item_out_fssb).getVisibility());
	}

	private static View bubble(Activity chat, int position) {
		ListView list = bubbles(chat);
		// Builds a fresh row with no view to recycle, so it reflects the item's current fields
		// rather than an older drawing.
		return list.getAdapter().getView(position, null, list);
	}

	private static void touch(Activity chat, int action, float x, float y) {
		// Sends the event through the activity, so the window's views and any touch handling in
		// the activity both get it, just as a real touch would.
		chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** J15: a big face and a bear face are sent at once and drawn from their key; one fails without a server. */
	@Test
	public void sendBigFaces() throws Exception {
		login();
		Activity chat = open("o-zhang", "张三");
		chat.findViewById(R.id.chatting_face).performClick();
		// Switches to the big-face tab. Picking a face there sends it straight away, with no send
		// button.
		chat.findViewById(R.id.chatting_buttom_facelayout_dl).performClick();
		facePage(chat, R.id.facetab2_jazzyviewpage).performItemClick(null, 1, 1);
		chat.findViewById(R.id.chatting_buttom_facelayout_xt).performClick();
		facePage(chat, R.id.facetab3_jazzyviewpage).performItemClick(null, 0, 0);
		// Both picks are sent, and the test waits for two rows with the last one accepted.
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 2 && last(chat).getStatus() == 2));
		assertEquals("smiley002", ((Chats) bubbles(chat).getAdapter().getItem(0)).getContent());
		assertEquals("xiong001", last(chat).getContent());
		// The bear face reaches the server as its image file name, while the row keeps only the
		// key.
		assertTrue(server("o-zhang").contains("xiong001.png"));
		assertEquals(View.VISIBLE, bubble(chat, 1).findViewById(R.id.chatting_item_out_facetextlayout).getVisibility());

		// Points the app at a port where no server answers, so the next big face ends at status 3.
		System.setProperty("weimob.server", DEAD);
		facePage(chat, R.id.facetab3_jazzyviewpage).performItemClick(null, 1, 1);
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 3 && last(chat).getStatus() == 3));
	}

	/** J16 and J19: a gallery photo and a camera photo are sent; the viewer shows and saves one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sendPhotosAndViewThem() throws Exception {
		login();
		Activity chat = open("o-zhang", "张三");
		// a photo that cannot be read is not sent
		chat.findViewById(R.id.chatting_tw).performClick();
		chat.findViewById(R.id.chatting_multi_pz).performClick();
		Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Writes three bytes that are not an image to the path the camera result is read from. The
		// screen shows the "fetch failed" toast and adds no row.
		Files.write(Paths.get(ImageUtils.imagepath), new byte[] { 1, 2, 3 });
		shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(toast("获取失败"));
		assertEquals(0, bubbles(chat).getAdapter().getCount());
		// A real 64 by 48 PNG is registered under the gallery Uri, so the screen can decode what
		// it is given. This needs the native graphics mode the test is annotated with.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		chat.findViewById(R.id.chatting_tw).performClick();
		chat.findViewById(R.id.chatting_multi_zp).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// a text sent before the photo's answer arrives
		EditText input = (EditText) chat.findViewById(R.id.chatting_msg);
		input.setText("图片收到了吗");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Item 0 is the photo, still at status 1 while its upload is pending, even though the text
		// was sent after it.
		Chats sending = (Chats) bubbles(chat).getAdapter().getItem(0);
		assertEquals(1, sending.getStatus());
		bubble(chat, 0).findViewById(R.id.chatting_item_out_imagelayout).performClick();
		// While the photo is unsent, tapping it opens the viewer with type 3 and the local Uri
		// rather than a server address.
		Intent local = shadowOf(app).getNextStartedActivity();
		assertEquals(3, local.getIntExtra("type", 0));
		assertEquals(picked.toString(), local.getStringExtra("imageUri"));
		// The test waits until the text and the photo both reach status 2.
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 2 && last(chat).getStatus() == 2
				&& ((Chats) bubbles(chat).getAdapter().getItem(0)).getStatus() == 2));
		Chats sent = (Chats) bubbles(chat).getAdapter().getItem(0);
		// Once sent, the photo's picture URL points at this backend's /file/ path on its current
		// port.
		assertTrue(sent.getPicUrl().startsWith("http://127.0.0.1:" + backend.httpPort() + "/file/"));

		Thread.sleep(1000); // row ids are seconds: a photo a second
		chat.findViewById(R.id.chatting_tw).performClick();
		chat.findViewById(R.id.chatting_multi_pz).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a real JPEG to the camera path before the result arrives, because the camera
		// branch reads that file.
		try (FileOutputStream out = new FileOutputStream(ImageUtils.imagepath)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 3 && last(chat).getStatus() == 2));
		assertEquals("image", last(chat).getMsgtype());
		// Fetching the stored URL returns bytes, which shows the camera photo was uploaded and not
		// only listed.
		try (InputStream photo = new URL(last(chat).getPicUrl()).openStream()) {
			assertTrue(photo.readAllBytes().length > 0);
		}

		bubble(chat, 0).findViewById(R.id.chatting_item_out_imagelayout).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		// Now that the photo is sent, the viewer gets its server URL under "imageUrl" instead of
		// the local Uri.
		assertEquals(sent.getPicUrl(), view.getStringExtra("imageUrl"));
		Activity viewer = build(ImageViewerActivity.class, view);
		ImageView image = (ImageView) viewer.findViewById(R.id.imageviewer_image);
		assertTrue(await(() -> image.getDrawable() != null));
		// The top-right button saves the shown image and shows the "saved" toast.
		viewer.findViewById(R.id.common_toplayout_right).performClick();
		assertTrue(toast("已保存"));
	}

	/** J17: a clip is recorded and sent (a slide up cancels one); incoming and outgoing bubbles play. */
	@Test
	public void recordSendAndPlayVoice() throws Exception {
		// Each read sleeps size/32 ms and reports size bytes. At 16 kHz and 16 bit that is 32
		// bytes per ms, so a 3200-byte read takes 100 ms.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 32); // a microphone's pace: 16 kHz, 16 bit
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		login();
		// An incoming voice clip of 600 zero bytes. Since setUp makes every clip last 3000 ms, its
		// stored length reads "3".
		sim("Write", "aid", 101, "openid", "o-zhang", "msgtype", "voice", "format", "mp3", "stream", Base64.encodeToString(new byte[600], Base64.NO_WRAP));
		Activity chat = open("o-zhang", "张三");
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 1));
		assertEquals("3", last(chat).getPicUrl());
		View in = bubble(chat, 0);
		// The width of the incoming sound bubble is 180 for this 3-second clip.
		assertEquals(180, in.findViewById(R.id.chatting_item_in_soundlayout).getLayoutParams().width);

		chat.findViewById(R.id.chatting_tw).performClick();
		chat.findViewById(R.id.chatting_multi_yy).performClick();
		View bar = chat.findViewById(R.id.chatting_msg_sound);
		assertTrue(await(() -> bar.isShown() && bar.getWidth() > 0));
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// The centre of the record bar in window coordinates, so the touches land on the bar.
		float x = at[0] + bar.getWidth() / 2f, y = at[1] + bar.getHeight() / 2f;
		touch(chat, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.sound_pop_layout).getVisibility());
		touch(chat, MotionEvent.ACTION_MOVE, x, y);
		Thread.sleep(300);
		// After a short recording, the finger moves 50 px above the bar's top edge. The tip
		// switches to the "release to cancel" text.
		touch(chat, MotionEvent.ACTION_MOVE, x, at[1] - 50);
		assertEquals("松开手指，取消发送", ((TextView) chat.findViewById(R.id.recorder_tip_text)).getText().toString());
		// Lifting the finger there cancels the recording, and the list still holds only the
		// incoming clip.
		touch(chat, MotionEvent.ACTION_UP, x, at[1] - 50);
		assertEquals(1, bubbles(chat).getAdapter().getCount());

		touch(chat, MotionEvent.ACTION_DOWN, x, y);
		touch(chat, MotionEvent.ACTION_MOVE, x, y);
		Thread.sleep(500);
		// A 500 ms hold released inside the bar sends a clip. Its length still reads "3" because
		// the media info provider gives every clip 3000 ms.
		touch(chat, MotionEvent.ACTION_UP, x, y);
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 2 && "3".equals(last(chat).getPicUrl())));
		assertTrue(last(chat).getBigPicUrl().endsWith(".mp3"));
		touch(chat, MotionEvent.ACTION_DOWN, x, y); // a tap that never moves records and sends nothing
		touch(chat, MotionEvent.ACTION_UP, x, y);
		assertEquals(2, bubbles(chat).getAdapter().getCount());

		// back to the keyboard: a touch there no longer records
		chat.findViewById(R.id.chatting_tw).performClick();
		// Calls the activity's own touch handler directly to check that it no longer opens the
		// recording pop-up once the keyboard mode is back.
		chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(View.GONE, chat.findViewById(R.id.sound_pop_layout).getVisibility());

		bubble(chat, 1).findViewById(R.id.chatting_item_out_soundlayout).performClick();
		// Tapping the outgoing clip shows its playing animation.
		assertEquals(View.VISIBLE, bubble(chat, 1).findViewById(R.id.chatting_item_out_soundlayout_gif).getVisibility());
		bubble(chat, 0).findViewById(R.id.chatting_item_in_soundlayout).performClick();
		// After the incoming clip is tapped, the outgoing row's mark reads "2" and the incoming
		// row's reads "1".
		assertEquals("2", last(chat).getEventKey());
		assertEquals("1", ((Chats) bubbles(chat).getAdapter().getItem(0)).getEventKey());
		// Advancing the looper 4 s runs past the 3-second clip, so the completion handler sets the
		// incoming row's mark to "2".
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("2", ((Chats) bubbles(chat).getAdapter().getItem(0)).getEventKey());

		// a stored clip with no play mark and a length that is no whole number still shows, as 1"
		Chats odd = (Chats) bubbles(chat).getAdapter().getItem(0);
		odd.setEventKey(null);
		odd.setPicUrl("2.5");
		// getView reads the item's fields afresh, so the edited item is drawn without any reload.
		View row = bubbles(chat).getAdapter().getView(0, null, bubbles(chat));
		assertEquals("1\"", ((TextView) row.findViewById(R.id.chatting_item_in_soundseconds)).getText().toString());
	}

	/** J18 and J20: two articles picked over two pages are sent; a news bubble opens its page. */
	@Test
	public void pickAndSendNews() throws Exception {
		// an account with 12 articles: a full page of 10, then 2
		backend.stop();
		// The server is stopped and restarted on a new seed: the stock seed plus nine articles,
		// 404 to 412. These make the account's 12 articles together with the 3 the stock seed
		// holds.
		File seed = File.createTempFile("seed", ".txt");
		StringBuilder articles = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.txt")), "UTF-8"));
		for (int i = 404; i <= 412; i++) {
			articles.append("article|Id=" + i + "|AId=101|KeyWord=k" + i + "|Title=文章" + i + "|PicUrl=|Url=http://127.0.0.1/news/" + i + "|CTime=2026-12-09 10:00:00\n");
		}
		Files.write(seed.toPath(), articles.toString().getBytes("UTF-8"));
		backend = new Backend(seed.getPath());
		// Ports 0 let the system pick free ports, so the server property is repointed to the new
		// HTTP port.
		backend.start(0, 0);
		System.setProperty("weimob.server", "http://127.0.0.1:" + backend.httpPort() + "/");
		login();
		Activity chat = open("o-zhang", "张三");
		chat.findViewById(R.id.chatting_tw).performClick();
		chat.findViewById(R.id.chatting_multi_tw).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity picker = build(TWSelectActivity.class, pick);
		PullToRefreshListView pull = (PullToRefreshListView) picker.findViewById(R.id.tw_select_listview);
		ListView list = pull.getRefreshableView();
		// 11 rows means the first page of 10 articles plus one more row the pull list itself adds.
		assertTrue(await(() -> list.getAdapter().getCount() == 11));
		Thread.sleep(1000); // page 1 is asked twice (onCreate and the pull list's setRefreshing): both answers land
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the article at position 2, the first of the two selections.
		list.performItemClick(null, 2, 2);

		// the next page fails once (no server), then comes on the next scroll
		String server = System.getProperty("weimob.server");
		System.setProperty("weimob.server", DEAD);
		// Reports the last of 11 rows as visible, and the idle state that follows triggers loading
		// the next page. With the dead address, this first attempt fails.
		pull.onScroll(list, 0, 11, 11);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(1000); // a refused connection fails at once
		shadowOf(Looper.getMainLooper()).idle();
		System.setProperty("weimob.server", server);
		// The same scroll with the real server restored loads page 2, bringing the rows to 12
		// articles plus the extra row.
		pull.onScroll(list, 0, 11, 11);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(await(() -> list.getAdapter().getCount() == 13));
		// Position 12 is the last row, article 412 from page 2, so the picks span both pages.
		list.performItemClick(null, 12, 12);
		assertEquals("2", ((TextView) picker.findViewById(R.id.tw_topright_count)).getText().toString());
		picker.findViewById(R.id.tw_rightlayout).performClick();
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back to the chat, the step the system performs
		// when a result activity finishes.
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Each picked article becomes its own news row, and both must reach status 2.
		assertTrue(await(() -> bubbles(chat).getAdapter().getCount() == 2 && last(chat).getStatus() == 2));
		Chats news = (Chats) bubbles(chat).getAdapter().getItem(0);
		assertEquals("双十二优惠", news.getNews_title());
		assertEquals("文章412", last(chat).getNews_title());

		bubble(chat, 0).findViewById(R.id.chatting_item_out_newslayout).performClick();
		Activity page = started();
		assertTrue(page instanceof NewsActivity);
		// The first news row opens NewsActivity, whose web view loads that article's URL.
		assertEquals("http://127.0.0.1/news/402", shadowOf((WebView) page.findViewById(R.id.newviewer_webview)).getLastLoadedUrl());
	}

	/** J21 and J20: the settings show the customer and keep pin and mute; the links open their screens. */
	@Test
	public void chatSettings() throws Exception {
		login();
		LockCustomersDB locks = new LockCustomersDB(app);
		// the lock list as the message list's poll stores it
		locks.update(GetLockingWaitNewMsgJSON.getLockCustomers(call(GetLockingWaitNewMsgUrl.generate(101, 1)), locks.getLockCustomers(101)));
		Activity chat = open("o-zhang", "张三");
		chat.findViewById(R.id.common_toplayout_right).performClick();
		Activity settings = started();
		assertTrue(settings instanceof ChatSettingActivity);
		TextView tags = (TextView) settings.findViewById(R.id.chatsetting_bq);
		// The tag arrives after the screen opens, so the test waits for it before reading the
		// other fields.
		assertTrue(await(() -> "老客户".equals(tags.getText().toString())));
		assertEquals("老客户 (张三)", ((TextView) settings.findViewById(R.id.chatsetting_name)).getText().toString());
		assertEquals("金卡", ((TextView) settings.findViewById(R.id.chatsetting_vipinfo)).getText().toString());
		assertEquals("喜欢红色", ((TextView) settings.findViewById(R.id.chatsetting_bz)).getText().toString());
		((SwitchButton) settings.findViewById(R.id.chatsetting_zdlt_switch)).setChecked(true);
		((SwitchButton) settings.findViewById(R.id.chatsetting_xxxtz_switch)).setChecked(false);
		// Turning the pin switch on adds the openid to TopDB, and turning the notice switch off
		// adds it to NewsTipDB. Both are written as soon as the switch changes.
		assertTrue(new TopDB(app).list(101).contains("o-zhang"));
		assertTrue(new NewsTipDB(app).list(101).contains("o-zhang"));

		// The rows and screens are parallel arrays: clicking each row must start the screen at the
		// same index, with the customer under "item".
		int[] rows = { R.id.chatsetting_bz_layout, R.id.chatsetting_bq_layout, R.id.chatsetting_ckltjl_layout, R.id.chatsetting_zjdh_layout };
		Class<?>[] screens = { CustomerBZActivity.class, CustomerTagActivity.class, ChattingHistoryUserActivity.class, ChattingChangeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("o-zhang", ((LockCustomer) next.getSerializableExtra("item")).getOpenid());
		}
		settings.findViewById(R.id.chatsetting_head_layout).performClick();
		Activity detail = started();
		assertTrue(detail instanceof CustomerDetailActivity);
		TextView web = (TextView) detail.findViewById(R.id.customerdetail_webaddress);
		// The web address loads after the detail screen opens, so the test waits for text starting
		// with "http".
		assertTrue(await(() -> web.getText().toString().startsWith("http")));
		web.performClick();
		Activity page = started();
		assertTrue(page instanceof MyWebViewActivity);
		// Clicking the address opens MyWebViewActivity with exactly that URL.
		assertEquals("http://127.0.0.1/shop/item?id=7&from=menu", shadowOf((WebView) page.findViewById(R.id.mywebview)).getLastLoadedUrl());

		// a customer outside the lock list (opened from the customer detail) has settings too
		Activity other = open("o-li", "李四");
		// This customer has no lock entry, so the name shows just the nickname with no tag before
		// it.
		other.findViewById(R.id.common_toplayout_right).performClick();
		Activity otherSettings = started();
		assertEquals("李四", ((TextView) otherSettings.findViewById(R.id.chatsetting_name)).getText().toString());
	}

	/** J13: from the message list (last 30, read), then live from the socket; then from the contacts. */
	@Test
	public void openFromMessageListAndContacts() throws Exception {
		// 32 messages, two more than the chat screen shows on opening.
		for (int i = 1; i <= 32; i++) {
			sim("Write", "aid", 101, "openid", "o-zhang", "content", "第" + i + "条");
		}
		// Logs in through the real login screen so the main tabs and the message-list polling
		// start as they do in use.
		Activity login = build(WeimobLoginActivity.class, null);
		((EditText) login.findViewById(R.id.login_username)).setText("kf01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_submit).performClick();
		WeimobMainGroupActivity main = (WeimobMainGroupActivity) started();
		MsgDB msgDB = new MsgDB(app);
		// The poll must first store all 32 messages as unread.
		assertTrue(await(() -> msgDB.getUnReadCount(101, 1, "o-zhang") == 32));
		Activity messages = main.getLocalActivityManager().getCurrentActivity();
		ListView rows = ((PullToRefreshSlideListView) messages.findViewById(R.id.list)).getRefreshableView();
		assertTrue(await(() -> row(rows, "o-zhang") >= 0));
		// The row is looked up by openid, since its position in the message list is not fixed.
		rows.performItemClick(null, row(rows, "o-zhang"), 0);
		Activity chat = started();
		// Pauses the main screen, since the chat screen now sits in front of it.
		controller(main).pause();
		// The second text in the chat window is the customer's tag from the lock list.
		assertEquals("老客户", StartRunner.texts(chat.getWindow().getDecorView()).get(1));
		assertEquals(30, bubbles(chat).getAdapter().getCount());
		assertEquals("第32条", last(chat).getContent());
		// Opening the chat shows the newest 30 and marks them read, which leaves 32 - 30 = 2
		// unread.
		assertEquals(2, msgDB.getUnReadCount(101, 1, "o-zhang"));

		socket = Robolectric.buildService(SingleSocketService.class).create().startCommand(0, 0);
		// The test waits until the server has a socket connection before writing, so the new
		// message is pushed live.
		assertTrue(await(() -> backend.connections(1) > 0));
		sim("Write", "aid", 101, "openid", "o-zhang", "content", "还在吗");
		// The message written after connecting shows in the open chat without any reload.
		assertTrue(await(() -> "还在吗".equals(last(chat).getContent())));

		chat.findViewById(R.id.common_toplayout_left).performClick();
		controller(chat).pause();
		// Returning from the chat pauses it and resumes the main screen in front.
		controller(main).resume();
		main.findViewById(R.id.tab_text_2).performClick();
		main.findViewById(R.id.labelview_right).performClick();
		ChildContactActivity contacts = (ChildContactActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView people = (ListView) contacts.findViewById(R.id.contact_listview);
		assertTrue(await(() -> people.getAdapter().getCount() > 0));
		people.performItemClick(null, 0, 0);
		// Choosing a contact asks for confirmation first, and the confirm button opens the chat.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_frist).performClick();
		Activity again = started();
		assertTrue(again instanceof WeimobChattingActivity);
		// The chat opened from the contacts shows the message that came in over the socket as its
		// last row.
		assertEquals("还在吗", last(again).getContent());
	}

	/** The host's part: the screen in front is resumed, the one behind it paused. */
	private static ActivityController<? extends Activity> controller(Activity activity) {
		// Finds the controller that built this activity. get() throws when the activity was not
		// built through StartRunner.
		return StartRunner.built.stream().filter(c -> c.get() == activity).findFirst().get();
	}

	private static int row(ListView rows, String openid) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			// Rows that are not LockCustomer items are skipped. The first match wins, and -1 means
			// no row has this openid.
			if (item instanceof LockCustomer && openid.equals(((LockCustomer) item).getOpenid())) {
				return i;
			}
		}
		return -1;
	}
}
