/*
 * Shows and drives one conversation with the customer passed in the "item" extra: the message list
 * is reloaded from MsgDB by refresh, and outgoing text, face, image, voice and news messages go
 * through the bound MessageSenderService. Every send fills the shared chatsItem template, hands it
 * to the service and then builds a fresh template, and the list is redrawn from the database
 * afterwards. A bottom panel below the input is switched between keyboard, cyy list, face pagers,
 * the multi menu and voice input by setButtomStatus, which tracks the current mode in
 * buttomStatus. While resumed, the activity sits in the static listener lists of
 * MessageSenderService and SingleSocketService, so their send_success, send_failure and
 * single_message callbacks redraw the list. On creation it also requests pending messages for this
 * openid over HTTP and stores them before redrawing.
 */
package com.hs.weimob.chatting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.ChatCyyAdapter;
import com.hs.weimob.adapters.ChattingAdapter;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.TWItem;
import com.hs.weimob.entities.User;
import com.hs.weimob.face.CirclePageIndicator;
import com.hs.weimob.face.FacePageAdeapter;
import com.hs.weimob.face.JazzyViewPager;
import com.hs.weimob.face.Tab1FaceAdapter;
import com.hs.weimob.face.Tab2FaceAdapter;
import com.hs.weimob.face.Tab3FaceAdapter;
import com.hs.weimob.gif.GifView;
import com.hs.weimob.image.ImageViewerActivity;
import com.hs.weimob.json.GetSocketNewMsgForOpenIdJSON;
import com.hs.weimob.media.AudioRecorder2Mp3Util;
import com.hs.weimob.media.SoundPlayer;
import com.hs.weimob.media.SoundRecorder;
import com.hs.weimob.message.MessageSenderService;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.url.GetSocketNewMsgForOpenIdURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.FaceUtil;
import com.hs.weimob.utils.ImageUtils;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click and touch listener for its own widgets and as the service's SendHandler; the
 * handler callbacks are delivered only while it is registered in onResume.
 */
public class WeimobChattingActivity extends WeimobBaseActivity implements View.OnClickListener, View.OnTouchListener, MessageSenderService.SendHandler {

	//表情编辑框
	private EditText editText;
	//表情编辑框右侧的按钮
	private ImageButton cyyBtn, faceBtn, twBtn;
	//上方聊天监听view
	private ListView listView;
	/**
	 * Three views inflated once in initButtomHiddenViews; setButtomStatus swaps one of them at a
	 * time into buttomLayout.
	 */
	private LinearLayout mulitLayout, //多功能布局
							cyyLayout, //快捷语
							faceTextLayout; //表情栏
	//底部隐藏布局的容器
	private FrameLayout buttomLayout;

	//文本显示框
	private TextView textView;
	//cyy listview
	private ListView cyyListview;
	//adapter
	private ChattingAdapter adapter;
	/**
	 * Backs the cyy ListView with localCyyList; onResume fills that list in place and notifies
	 * this adapter.
	 */
	private ChatCyyAdapter cyyAdapter;
	/**
	 * One pager adapter per face tab; all three are built again each time initFaceLayout runs.
	 */
	private FacePageAdeapter faceTab1Adapter, faceTab2Adapter, faceTab3Adapter;
	/**
	 * Keys of each face map in map iteration order; a grid cell's page and position index into
	 * these lists, so their order must match the order of FaceUtil's maps.
	 */
	private List<String> faceTab1Keys, faceTab2Keys, faceTab3Keys;
	//list
	private List<Chats> list;
	/**
	 * Kept as the same list object for the adapter's lifetime, so reloading clears and refills it
	 * rather than replacing it.
	 */
	private List<CyyItem> localCyyList;
	/**
	 * Copied from the user's set_sync_pc flag on every resume; it chooses which cyy set (1 or 0)
	 * is loaded from CyyDB.
	 */
	private boolean isSyncOnline = false;
	//布局填充器
	private LayoutInflater inflater;
	//输入法管理
	private InputMethodManager imm;
	
	/**
	 * 底部按钮状态常量
	 */
	private int buttomStatus = BUTTOM_STATUS_TEXT;
	/**
	 * SHOW and HIDDEN values come in pairs per panel; onClick compares buttomStatus with the SHOW
	 * value to decide whether the next tap opens or closes that panel.
	 */
	private static final int BUTTOM_STATUS_SHOW_CYY = 11; //显示CYY
	private static final int BUTTOM_STATUS_HIDDEN_CYY = 12; //隐藏CYY
	private static final int BUTTOM_STATUS_SHOW_FACE = 31; 
	private static final int BUTTOM_STATUS_HIDDEN_FACE = 32;
	private static final int BUTTOM_STATUS_SHOW_TW = 41;
	private static final int BUTTOM_STATUS_HIDDEN_TW = 42;
	/**
	 * Keyboard mode with no panel, set after a cyy phrase is picked so typing can continue at
	 * once.
	 */
	private static final int BUTTOM_STATUS_KEY_BROAD = 20; //键盘开放
	private static final int BUTTOM_STATUS_TEXT = 21; //文字输入
	/**
	 * Voice mode hides the edit box and shows the hold-to-talk view; the tw icon turns into the
	 * keyboard icon so the next tw tap leaves it.
	 */
	private static final int BUTTOM_STATUS_SOUND = 22; //语音输入
	
	/**
	 * True only between start and stop; it blocks a second start during one gesture and tells the
	 * finger-up handler whether anything was recorded.
	 */
	private boolean isRecording = false;
	/**
	 * This is 0 until the voice menu item sets it to 4; setButtomStatus sets it back, so voice
	 * touch handling is active only in voice input.
	 */
	private int msgType = 0;
	
	/**
	 * Stays null until onServiceConnected runs; every send path checks it and skips the send while
	 * it is null.
	 */
	private MessageSenderService messageSenderService;
	
	private WindowManager.LayoutParams params;
	
	/**
	 * 语音输入
	 */
	private TextView soundInput;
	private GifView recoderCancel, recordingGif;
	private RelativeLayout recoderDoing;
	private LinearLayout soundPopLayout;
	private TextView recoderText;
	private SoundRecorder soundRecorder;
	
	/**
	 * 语音播放变量 start
	 */
	private SoundPlayer soundPlayer;
	
	/**
	 * Both outcomes reset the item's eventKey to "2", the value also set when playback is stopped
	 * by hand, and redraw the list.
	 */
	private SoundPlayer.SoundPlayCallback soundPlayCallback = new SoundPlayer.SoundPlayCallback() {
		
		@Override
		public void onOver(int position) {
			list.get(position).setEventKey("2");
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onError(int position) {
			list.get(position).setEventKey("2");
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Receives clicks from the chat adapter by position in list, so each handler reads the item
	 * from list directly.
	 */
	private ChattingAdapter.OnItemClicker onItemClicker = new ChattingAdapter.OnItemClicker() {
		
		@Override
		public void onClickSound(int position) {
			// Only one clip plays at a time: tapping the playing row stops it, and tapping another
			// row first stops the playing one and marks it "2". For io_type 1 the clip is read
			// from content, for io_type 2 (the value createChatsItem gives to messages sent from
			// here) from bigPicUrl.
			if(list.get(position).getIo_type() == 1) {
				// isPlaying returns the position of the clip now playing, and -1 is treated as
				// nothing playing.
				int stop_position = soundPlayer.isPlaying();
				if(stop_position == position) {
					soundPlayer.stop();
					list.get(position).setEventKey("2");
					adapter.notifyDataSetChanged();
					return;
				}else if(stop_position != -1){
					soundPlayer.stop();
					list.get(stop_position).setEventKey("2");
				}
				soundPlayer.play(position, list.get(position).getContent(), soundPlayCallback);
				list.get(position).setEventKey("1");
			}
			if(list.get(position).getIo_type() == 2) {
				int stop_position = soundPlayer.isPlaying();
				if(stop_position == position) {
					soundPlayer.stop();
					list.get(position).setEventKey("2");
					adapter.notifyDataSetChanged();
					return;
				} else if(stop_position != -1) {
					soundPlayer.stop();
					list.get(stop_position).setEventKey("2");
				}
				// An io_type 2 clip starts only when its status is 2; after the previous clip has
				// been stopped the method returns here without starting playback or redrawing.
				if(list.get(position).getStatus() != 2) {
					return;
				}
				soundPlayer.play(position, list.get(position).getBigPicUrl(), soundPlayCallback);
				list.get(position).setEventKey("1");
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onClickError(int position) {}

		@Override
		public void onClickImage(int position) {
			Intent imageviewerIntent = new Intent(WeimobChattingActivity.this, ImageViewerActivity.class);
			Chats item = list.get(position);
			// The viewer gets the server url for status 2 or 4, and the local picture while the
			// image is sending or after it failed.
			if(item.getStatus() == 2 ||
					item.getStatus() == 4) {
				imageviewerIntent.putExtra("type", 2);
				imageviewerIntent.putExtra("imageUrl", item.getPicUrl());
			} else {
				imageviewerIntent.putExtra("type", 3);
				imageviewerIntent.putExtra("imageUri", item.getImageUri());
			}
			startActivity(imageviewerIntent);
		}

		@Override
		public void onClickNews(int position) {
			// Passes both the customer and the clicked chat to NewsActivity.
			Intent newsIntent = new Intent(WeimobChattingActivity.this, NewsActivity.class);
			newsIntent.putExtra("item", lockCustomer2);
			newsIntent.putExtra("chats", list.get(position));
			iStartActivity(newsIntent);
		}
	};
	/**
	 * 语音播放变量 end
	 */
	
	ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Keeps the service instance; disconnection leaves this reference untouched.
			messageSenderService = ((MessageSenderService.SenderBinder)service).getService();
		}
	};
	
	/**
	 * Customer of this chat, read once from the "item" extra in onCreate; its openid keys every
	 * query and every outgoing template.
	 */
	private LockCustomer2 lockCustomer2;
	private LockCustomersDB lockCustomersDB;
	
	/**
	 * database
	 */
	private CyyDB cyyDB;
	private MsgDB msgDB;
	private RecentDB recentDB;
	
	private UserCenter userCenter;
	private User user;
	
	/**
	 * Unbinds the service bound in onCreate, so onCreate and onDestroy must stay paired.
	 */
	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		stop(); // a recording still running lets go of the microphone
		super.onDestroy();
	}
	
	/**
	 * 表情使用的变量 start
	 */
	private LinearLayout faceJDContent, faceDLContent, faceXTContent; //三个表情
	/**
	 * Tab buttons of the face panel; onClick highlights one and greys the other two.
	 */
	private LinearLayout jdLayout, dlLayout, xtLayout; //三个按钮
	private ImageView jdIcon, dlIcon, xtIcon;
	private TextView jdText, dlText, xtText;
	private TextView faceSend;
	
	private CirclePageIndicator faceTab1CirclePageIndicator, faceTab2CirclePageIndicator, faceTab3CirclePageIndicator;
	/**
	 * Last page shown per face tab; the page listeners update these, initFaceLayout reopens each
	 * pager on them, and face index arithmetic multiplies them by the page size.
	 */
	private int faceTab1CurrentPage = 0,
				faceTab2CurrentPage = 0,
				faceTab3CurrentPage = 0;
	private JazzyViewPager faceTab1JazzyViewPager, faceTab2JazzyViewPager, faceTab3JazzyViewPager;
	
	/**
	 * Only the first entry, Standard, is applied to the pagers.
	 */
	private JazzyViewPager.TransitionEffect[] mEffects = {
			JazzyViewPager.TransitionEffect.Standard,      // 0
		    JazzyViewPager.TransitionEffect.Tablet,        // 1
		    JazzyViewPager.TransitionEffect.CubeIn,        // 2
		    JazzyViewPager.TransitionEffect.CubeOut,       // 3
		    JazzyViewPager.TransitionEffect.FlipVertical,  // 4
		    JazzyViewPager.TransitionEffect.FlipHorizontal,// 5
		    JazzyViewPager.TransitionEffect.Stack,         // 6
		    JazzyViewPager.TransitionEffect.ZoomIn,        // 7
		    JazzyViewPager.TransitionEffect.ZoomOut,       // 8
		    JazzyViewPager.TransitionEffect.RotateUp,      // 9
		    JazzyViewPager.TransitionEffect.RotateDown,    // 10
		    JazzyViewPager.TransitionEffect.Accordion,    // 11
	};
	/** 表情使用变量 end **/
	
	/**
	 * 快捷语使用的点击事件
	 */
	private AdapterView.OnItemClickListener cyyOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Appends the phrase at the end of the input rather than at the cursor, then closes
			// the panel and raises the keyboard.
			editText.append(localCyyList.get(position).getDetail());
			setButtomStatus(BUTTOM_STATUS_KEY_BROAD);
		}
	};
	
	/**
	 * 输入框的按钮监听，主要在于点击“发送”后触发的事件
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Both the IME send action and a hardware Enter key count as send, and the action is
			// reported handled even when the input is empty and only a toast is shown.
			boolean result = false;
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				result = true;
				// isEdittextEmpty is kept by textWatcher, so text made only of spaces still counts
				// as non-empty and is sent.
				if (!isEdittextEmpty) {//将输入框内的内容进行发送
					chatsItem.setMsgtype("text");
					String text = editText.getText().toString();
					chatsItem.setContent(text);
					// With no bound service nothing is sent, yet the input is still cleared below.
					if(messageSenderService != null) {
						messageSenderService.send(chatsItem);
						createChatsItem();
					}
					editText.setText("");
					refresh();
				} else {
					ToastUtil.showShort(WeimobChattingActivity.this, getResources().getString(R.string.xiaoxibunengweikong));
				}
			}
			return result;
		}
	};
	
	/**
	 * Starts true because the input is empty when the activity opens; only textWatcher changes it.
	 */
	private boolean isEdittextEmpty = true;
	/**
	 * 输入监听，主要用于监听输入框是否为空
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Length is all that counts here: one typed space makes the input non-empty.
			if (s.length() > 0) {
				isEdittextEmpty = false;
			} else {
				isEdittextEmpty = true;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Template for the next outgoing message; each send path sets msgtype and payload on it,
	 * passes it to the service and then replaces it through createChatsItem.
	 */
	private Chats chatsItem;
	
	/**
	 * Builds the screen in a fixed order: the customer and user must be loaded before the views
	 * and the template use them, initButtomHiddenViews must inflate faceTextLayout before
	 * initFaceLayout looks up views in it, and the list adapter from initView must exist before
	 * any refresh. Opening the chat also writes the customer to RecentDB with the current time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_chatting_layout);
		lockCustomer2 = (LockCustomer2) getIntent().getSerializableExtra("item");
		lockCustomersDB = new LockCustomersDB(this);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		Intent msgQueueIntent = new Intent(this, MessageSenderService.class);
		// Binding is asynchronous, so messageSenderService is still null while onCreate finishes.
		bindService(msgQueueIntent, serviceConnection, BIND_AUTO_CREATE);
		soundPlayer = SoundPlayer.getInstance(this);
		cyyDB = new CyyDB(this);
		msgDB = new MsgDB(this);
		recentDB = new RecentDB(this);
		
		LockCustomer lockCustomer = Util.lockCustomer(lockCustomer2);
		lockCustomer.setTimestamp(System.currentTimeMillis());
		recentDB.add(lockCustomer);
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();//初始化上部listview以及输入框
		initButtomHiddenViews();//初始化底部隐藏的表情，快捷语，更多菜单等
		initFaceLayout();
		createChatsItem();
		// The first list reload happens in onResume; this request fills the database and calls
		// refresh again when its answer is stored.
		getOldMessages();
	}
	
	/**
	 * Builds the three face tabs, each as a JazzyViewPager of GridView pages with a dot indicator.
	 * It runs once from onCreate and again every time the face panel opens, creating new pages,
	 * adapters and listeners each time while the saved current-page fields return each pager to
	 * its last page.
	 */
	private void initFaceLayout() {
		faceJDContent = (LinearLayout) faceTextLayout.findViewById(R.id.facelayout_tab1_layout);
		faceDLContent = (LinearLayout) faceTextLayout.findViewById(R.id.facelayout_tab2_layout);
		faceXTContent = (LinearLayout) faceTextLayout.findViewById(R.id.facelayout_tab3_layout);
		
		jdLayout = (LinearLayout) faceTextLayout.findViewById(R.id.chatting_buttom_facelayout_jd);
		dlLayout = (LinearLayout) faceTextLayout.findViewById(R.id.chatting_buttom_facelayout_dl);
		xtLayout = (LinearLayout) faceTextLayout.findViewById(R.id.chatting_buttom_facelayout_xt);
		
		jdIcon = (ImageView) faceTextLayout.findViewById(R.id.face_jd_icon);
		dlIcon = (ImageView) faceTextLayout.findViewById(R.id.face_dl_icon);
		xtIcon = (ImageView) faceTextLayout.findViewById(R.id.face_xt_icon);
		
		jdText = (TextView) faceTextLayout.findViewById(R.id.face_jd_text);
		dlText = (TextView) faceTextLayout.findViewById(R.id.face_dl_text);
		xtText = (TextView) faceTextLayout.findViewById(R.id.face_xt_text);
		
		faceSend = (TextView) faceTextLayout.findViewById(R.id.chatting_buttom_facelayout_send);
		
		jdLayout.setOnClickListener(this);
		dlLayout.setOnClickListener(this);
		xtLayout.setOnClickListener(this);
		faceSend.setOnClickListener(this);
		
		faceTab1Keys = new ArrayList<String>();
		// Tab 1 keys come from the JD map; the grid click code pairs these keys with that map's
		// values by the same index.
		faceTab1Keys.addAll(FaceUtil.getJDList().keySet());
		faceTab1JazzyViewPager = (JazzyViewPager) faceTextLayout.findViewById(R.id.facetab1_jazzyviewpage);
		faceTab1CirclePageIndicator = (CirclePageIndicator) faceTextLayout.findViewById(R.id.facetab1_circlepage);
		List<View> faceTab1Pages = new ArrayList<View>();
		// Tab 1 has six grid pages, tab 2 four and tab 3 thirteen; these counts are fixed here and
		// not derived from the maps' sizes.
		for(int i = 0; i < 6; i ++) {
			faceTab1Pages.add(getTab1GridView(i));
		}
		faceTab1Adapter = new FacePageAdeapter(faceTab1Pages, faceTab1JazzyViewPager);
		faceTab1JazzyViewPager.setAdapter(faceTab1Adapter);
		faceTab1JazzyViewPager.setCurrentItem(faceTab1CurrentPage);
		faceTab1JazzyViewPager.setTransitionEffect(mEffects[0]);
		faceTab1CirclePageIndicator.setViewPager(faceTab1JazzyViewPager);
		faceTab1Adapter.notifyDataSetChanged();
		// The listener is set on the indicator, which receives page changes once setViewPager has
		// run; it keeps faceTab1CurrentPage in step for the grid click arithmetic.
		faceTab1CirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				faceTab1CurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		faceTab2Keys = new ArrayList<String>();
		faceTab2Keys.addAll(FaceUtil.getDLList().keySet());
		faceTab2JazzyViewPager = (JazzyViewPager) faceTextLayout.findViewById(R.id.facetab2_jazzyviewpage);
		faceTab2CirclePageIndicator = (CirclePageIndicator) faceTextLayout.findViewById(R.id.facetab2_circlepage);
		List<View> faceTab2Pages = new ArrayList<View>();
		for(int i = 0; i < 4; i ++) {
			faceTab2Pages.add(getTab2GridView(i));
		}
		faceTab2Adapter = new FacePageAdeapter(faceTab2Pages, faceTab2JazzyViewPager);
		faceTab2JazzyViewPager.setAdapter(faceTab2Adapter);
		faceTab2JazzyViewPager.setCurrentItem(faceTab2CurrentPage);
		faceTab2JazzyViewPager.setTransitionEffect(mEffects[0]);
		faceTab2CirclePageIndicator.setViewPager(faceTab2JazzyViewPager);
		faceTab2Adapter.notifyDataSetChanged();
		faceTab2CirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				faceTab2CurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		faceTab3Keys = new ArrayList<String>();
		faceTab3Keys.addAll(FaceUtil.getXTList().keySet());
		faceTab3JazzyViewPager = (JazzyViewPager) faceTextLayout.findViewById(R.id.facetab3_jazzyviewpage);
		faceTab3CirclePageIndicator = (CirclePageIndicator) faceTextLayout.findViewById(R.id.facetab3_circlepage);
		List<View> faceTab3Pages = new ArrayList<View>();
		for(int i = 0; i < 13; i ++) {
			faceTab3Pages.add(getTab3GridView(i));
		}
		faceTab3Adapter = new FacePageAdeapter(faceTab3Pages, faceTab3JazzyViewPager);
		faceTab3JazzyViewPager.setAdapter(faceTab3Adapter);
		faceTab3JazzyViewPager.setCurrentItem(faceTab3CurrentPage);
		faceTab3JazzyViewPager.setTransitionEffect(mEffects[0]);
		faceTab3CirclePageIndicator.setViewPager(faceTab3JazzyViewPager);
		faceTab3Adapter.notifyDataSetChanged();
		faceTab3CirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				faceTab3CurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * Runs on every return to the chat: the title is re-read from LockCustomersDB, the list is
	 * reloaded, the cyy phrases are reloaded from CyyDB, and the activity joins the two static
	 * listener lists that onPause leaves.
	 */
	@Override
	protected void onResume() {
		LockCustomer item = lockCustomersDB.getItemByOpenId(user.getAid(), lockCustomer2.getOpenid());
		if(item != null) {
			String titleName = item.getNickname();
			// A markname that is empty or the text "null" is ignored and the nickname is shown.
			if (!Util.isEmpty(item.getMarkname()) && !item.getMarkname().equals("null")) {
				titleName = item.getMarkname();
			}
			TextView topTitle = (TextView) this.findViewById(R.id.common_toplayout_title);
			topTitle.setText(titleName);
		}
		refresh();//从数据库中查找新的消息，并刷新聊天listview
		// localCyyList is created in initButtomHiddenViews during onCreate, so this branch runs on
		// every resume; it is cleared first so phrases are not added twice.
		if(localCyyList != null) {
			if(localCyyList.size() > 0) {
				localCyyList.clear();
			}
			isSyncOnline = user.getSet_sync_pc() == 1;//判断是否开启了pc与手机同步的快捷语
			if(isSyncOnline) {
				localCyyList.addAll(cyyDB.listAllChilds(user.getAid(), user.getId(), 1));//加载在线的快捷语
			} else {
				localCyyList.addAll(cyyDB.listAllChilds(user.getAid(), user.getId(), 0));//显示本地快捷语
			}
			cyyAdapter.notifyDataSetChanged();
		}
		// Adding here and removing in onPause keeps this activity in the static lists only while
		// visible; skipping either side leaves a stale or missing listener.
		MessageSenderService.list.add(this);
		SingleSocketService.send_list.add(this);
		super.onResume();
	}
	
	/**
	 * 对应多功能，快捷语等底部隐藏的布局进行加载
	 */
	private void initButtomHiddenViews() {
		// Inflates the three bottom panels once with no parent, so setButtomStatus can add and
		// remove the same views from buttomLayout again and again.
		inflater = LayoutInflater.from(this);
		buttomLayout = (FrameLayout) findViewById(R.id.chatting_layout_buttom);
		
		//加载底部多功能布局
		mulitLayout = (LinearLayout) inflater.inflate(R.layout.chatting_buttom_multilayout, null);
		// The four multi menu entries are local images, camera, voice mode and tw selection; all
		// four go to onClick.
		mulitLayout.findViewById(R.id.chatting_multi_zp).setOnClickListener(this);
		mulitLayout.findViewById(R.id.chatting_multi_pz).setOnClickListener(this);
		mulitLayout.findViewById(R.id.chatting_multi_yy).setOnClickListener(this);
		mulitLayout.findViewById(R.id.chatting_multi_tw).setOnClickListener(this);
		
		//加载底部快捷语布局
		cyyLayout = (LinearLayout) inflater.inflate(R.layout.chatting_cyy_layout, null);
		cyyListview = (ListView) cyyLayout.findViewById(R.id.chatting_cyy_listview);
		localCyyList = new ArrayList<CyyItem>();
		cyyAdapter = new ChatCyyAdapter(this, localCyyList);
		cyyListview.setAdapter(cyyAdapter);
		cyyListview.setOnItemClickListener(cyyOnItemClickListener);
		
		//加载底部表情布局
		faceTextLayout = (LinearLayout) inflater.inflate(R.layout.chatting_buttom_facelayout, null);
	}
	
	@Override
	protected void onPause() {
		// Hides the keyboard, leaves both listener lists and stops any playing clip, so nothing
		// keeps playing or refreshing after the chat leaves the screen.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘
		MessageSenderService.list.remove(this);
		SingleSocketService.send_list.remove(this);
		if(soundPlayer != null) {
			soundPlayer.stop();
		}
		super.onPause();
	}

	/**
	 * 在已经选定一个聊天对象的情况下，进行一次该对象的模板建立
	 */
	private void createChatsItem() {
		// Each send takes a fresh template, because the sender keeps the sent object until its
		// answer arrives and reads its msgtype then.
		chatsItem = new Chats();
		// io_type 2 marks the message as sent from here, which the sound click handler uses to
		// pick bigPicUrl as the clip source. The sender fields come from the logged-in user and
		// the receiver fields from lockCustomer2, and every text field starts as an empty string.
		chatsItem.setIo_type(2);
		chatsItem.setContent("");
		chatsItem.setNews_title("");
		chatsItem.setNews_description("");
		chatsItem.setNews_image("");
		chatsItem.setFormat("");
		chatsItem.setStream("");
		chatsItem.setCustomerServiceId(user.getId());
		chatsItem.setCustomerServiceName(user.getName());
		chatsItem.setCustomerServiceHeadUrl(user.getHeadUrl());
		chatsItem.setAid(user.getAid());
		chatsItem.setFansheadurl(lockCustomer2.getHeadimageurl());
		chatsItem.setOpenid(lockCustomer2.getOpenid());
		chatsItem.setPicUrl("");
		chatsItem.setBigPicUrl("");
		chatsItem.setLoca_x("");
		chatsItem.setLoca_y("");
		chatsItem.setScale("");
		chatsItem.setLabel("");
		chatsItem.setReplyuserid(lockCustomer2.getId());
		chatsItem.setReplyyuername(lockCustomer2.getNickname());
	}
	
	/**
	 * 	添加对该好友聊天记录的加载
	 */
	private void refresh() {
		// Reloads the shown messages from MsgDB for this user and openid, replaces the contents of
		// list in place so the adapter keeps its reference, and marks each loaded message read in
		// the database. Every send, every service callback and the HTTP result call it, so the
		// view always follows the database and not the objects passed in.
		List<Chats> db_msgs = msgDB.list_limit(user.getAid(),
				user.getId(),
				lockCustomer2.getOpenid(),
				lockCustomer2.getHeadimageurl());//从数据库中获取到对应的聊天记录
		if(list.size() > 0) {
			list.clear();
		}
		list.addAll(db_msgs);
		for(Chats chats : list) {
			msgDB.update_read_flag(chats);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Looks up the input, the header, the voice input views, the bottom buttons and the message
	 * list, and creates list and its adapter; refresh and the sound handlers depend on that list
	 * existing.
	 */
	private void initView() {
		editText = (EditText) findViewById(R.id.chatting_msg);
		editText.addTextChangedListener(textWatcher);
		// Touching the edit box goes to onTouch, which closes any open panel and brings up the
		// keyboard.
		editText.setOnTouchListener(this);//对该文本输入框进行监听，在触碰后显示相关的功能（表情，快捷语等）
		editText.setOnEditorActionListener(onEditorActionListener);
		
		/**
		 * 文字聊天页面头部具体聊天人员标题显示
		 */
		TextView topLeftText = (TextView) this.findViewById(R.id.common_toplayout_left);
		topLeftText.setText(getResources().getString(R.string.xiaoxi));
		String titleName = lockCustomer2.getNickname();
		if (!Util.isEmpty(lockCustomer2.getMarkname()) && !lockCustomer2.getMarkname().equals("null")) {
			titleName = lockCustomer2.getMarkname();
		}
		TextView topTitle = (TextView) this.findViewById(R.id.common_toplayout_title);
		topTitle.setText(titleName);
		
		/**
		 * 文字聊天具体项右上方按钮
		 */
		ImageView topRightImage = (ImageView) this.findViewById(R.id.common_toplayout_right);
		topRightImage.setImageResource(R.drawable.icon_poeple_new);

		/**
		 * 语音输入控件
		 */
		soundInput = (TextView) findViewById(R.id.chatting_msg_sound);
		// The hold-to-talk view also reports to onTouch, but the recording itself is driven by
		// onTouchEvent once msgType is 4.
		soundInput.setOnTouchListener(this);
		soundPopLayout = (LinearLayout) findViewById(R.id.sound_pop_layout);
		recoderCancel = (GifView) findViewById(R.id.recorder_tip_cancel);
		recordingGif = (GifView) findViewById(R.id.recording_gif);
		/* 设置gif图显示类型 */
		recordingGif.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		// The recording gif is decoded synchronously so it is ready when the pop-up first appears.
		recordingGif.setGifImage(R.drawable.icon_recording_news);
		recoderDoing = (RelativeLayout) findViewById(R.id.recorder_tip_doing);
		recoderText = (TextView) findViewById(R.id.recorder_tip_text);
		
		/**
		 * 底部按钮实例化以及点击监听
		 */
		soundRecorder = new SoundRecorder();
		cyyBtn = (ImageButton) findViewById(R.id.chatting_cyy);
		faceBtn = (ImageButton) findViewById(R.id.chatting_face);
		twBtn = (ImageButton) findViewById(R.id.chatting_tw);
		cyyBtn.setOnClickListener(this);
		faceBtn.setOnClickListener(this);
		twBtn.setOnClickListener(this);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		
		// 获取中心List
		listView = (ListView) findViewById(R.id.chatting_listview);
		// Touches on the message list close the bottom panels and are forwarded to onTouchEvent.
		listView.setOnTouchListener(this);
		list = new ArrayList<Chats>();
		adapter = new ChattingAdapter(this, list);
		adapter.setOnItemClicker(onItemClicker);
		listView.setAdapter(adapter);
	}
	
	/**
	 * buttom需要显示的布局:
	 * @param buttomStatus
	 */
	public void setButtomStatus(int buttomStatus) {
		/**
		 * 默认显示文本输入具体布局
		 */
		editText.setVisibility(View.VISIBLE);
		// Resets every mode to plain text input first: edit box shown, voice view hidden, default
		// icons and msgType 0, so only the case below changes what it needs. A caller that wants
		// voice mode must set msgType to 4 after this call, as the voice menu item does.
		msgType = 0;
		soundInput.setVisibility(View.GONE);
		cyyBtn.setImageResource(R.drawable.icon_cyy);
		faceBtn.setImageResource(R.drawable.icon_face);
		twBtn.setImageResource(R.drawable.icon_tw);
		
		switch (buttomStatus) {
			case BUTTOM_STATUS_SHOW_CYY:
				this.buttomStatus = BUTTOM_STATUS_SHOW_CYY;
				cyyBtn.setImageResource(R.drawable.icon_chatting_cyy_back);
				buttomLayout.removeAllViews();
				buttomLayout.addView(cyyLayout);
				// Opening any panel hides the keyboard so the panel takes its place, and closing a
				// panel raises the keyboard with SHOW_FORCED.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
				break;
			case BUTTOM_STATUS_HIDDEN_CYY:
				this.buttomStatus = BUTTOM_STATUS_HIDDEN_CYY;
				cyyBtn.setImageResource(R.drawable.icon_cyy);
				buttomLayout.removeAllViews();
				editText.requestFocus();
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				break;
			case BUTTOM_STATUS_SHOW_FACE:
				this.buttomStatus = BUTTOM_STATUS_SHOW_FACE;
				faceBtn.setImageResource(R.drawable.icon_keybroad);
				buttomLayout.removeAllViews();
				buttomLayout.addView(faceTextLayout);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Opening the face panel rebuilds its pagers every time; the saved current-page
				// fields bring each tab back to its last page.
				initFaceLayout();
				break;
			case BUTTOM_STATUS_HIDDEN_FACE:
				this.buttomStatus = BUTTOM_STATUS_HIDDEN_FACE;
				faceBtn.setImageResource(R.drawable.icon_face);
				buttomLayout.removeAllViews();
				editText.requestFocus();
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				break;
			case BUTTOM_STATUS_SHOW_TW:
				this.buttomStatus = BUTTOM_STATUS_SHOW_TW;
				twBtn.setImageResource(R.drawable.icon_keybroad);
				buttomLayout.removeAllViews();
				buttomLayout.addView(mulitLayout);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
				break;
			case BUTTOM_STATUS_HIDDEN_TW:
				this.buttomStatus = BUTTOM_STATUS_HIDDEN_TW;
				twBtn.setImageResource(R.drawable.icon_tw);
				buttomLayout.removeAllViews();
				editText.requestFocus();
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				break;
			case BUTTOM_STATUS_KEY_BROAD:
				this.buttomStatus = BUTTOM_STATUS_KEY_BROAD;
				buttomLayout.removeAllViews();
				editText.setVisibility(View.VISIBLE);
				soundInput.setVisibility(View.GONE);
				editText.requestFocus();
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				break;
			case BUTTOM_STATUS_TEXT:
				this.buttomStatus = BUTTOM_STATUS_TEXT;
				buttomLayout.removeAllViews();
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
				editText.setVisibility(View.VISIBLE);
				soundInput.setVisibility(View.GONE);
				break;
			case BUTTOM_STATUS_SOUND:
				this.buttomStatus = BUTTOM_STATUS_SOUND;
				buttomLayout.removeAllViews();
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
				editText.setVisibility(View.GONE);
				soundInput.setVisibility(View.VISIBLE);
				twBtn.setImageResource(R.drawable.icon_keybroad);
				break;
			// Values not listed only apply the text-input reset above and leave buttomStatus
			// unchanged.
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three tab handlers show one content layout and hide the other two, and set the
		// matching background, icon and text colour for the selected tab.
		case R.id.chatting_buttom_facelayout_jd:
			faceJDContent.setVisibility(View.VISIBLE);
			faceDLContent.setVisibility(View.GONE);
			faceXTContent.setVisibility(View.GONE);
			jdLayout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
			dlLayout.setBackgroundColor(getResources().getColor(R.color.white));
			xtLayout.setBackgroundColor(getResources().getColor(R.color.white));
			jdIcon.setBackgroundResource(R.drawable.bq1_1);
			dlIcon.setBackgroundResource(R.drawable.bq2_2);
			xtIcon.setBackgroundResource(R.drawable.bq3_2);
			jdText.setTextColor(getResources().getColor(R.color.blue));
			dlText.setTextColor(getResources().getColor(R.color.lightgrey));
			xtText.setTextColor(getResources().getColor(R.color.lightgrey));
			break;
		case R.id.chatting_buttom_facelayout_dl:
			faceJDContent.setVisibility(View.GONE);
			faceDLContent.setVisibility(View.VISIBLE);
			faceXTContent.setVisibility(View.GONE);
			jdLayout.setBackgroundColor(getResources().getColor(R.color.white));
			dlLayout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
			xtLayout.setBackgroundColor(getResources().getColor(R.color.white));
			jdIcon.setBackgroundResource(R.drawable.bq1_2);
			dlIcon.setBackgroundResource(R.drawable.bq2_1);
			xtIcon.setBackgroundResource(R.drawable.bq3_2);
			jdText.setTextColor(getResources().getColor(R.color.lightgrey));
			dlText.setTextColor(getResources().getColor(R.color.blue));
			xtText.setTextColor(getResources().getColor(R.color.lightgrey));
			break;
		case R.id.chatting_buttom_facelayout_xt:
			faceJDContent.setVisibility(View.GONE);
			faceDLContent.setVisibility(View.GONE);
			faceXTContent.setVisibility(View.VISIBLE);
			jdLayout.setBackgroundColor(getResources().getColor(R.color.white));
			dlLayout.setBackgroundColor(getResources().getColor(R.color.white));
			xtLayout.setBackgroundColor(getResources().getColor(R.color.lightgrey));
			jdIcon.setBackgroundResource(R.drawable.bq1_2);
			dlIcon.setBackgroundResource(R.drawable.bq2_2);
			xtIcon.setBackgroundResource(R.drawable.bq3_1);
			jdText.setTextColor(getResources().getColor(R.color.lightgrey));
			dlText.setTextColor(getResources().getColor(R.color.lightgrey));
			xtText.setTextColor(getResources().getColor(R.color.blue));
			break;
		// Same send flow as the IME send action, started from the face panel's send button.
		case R.id.chatting_buttom_facelayout_send:
			if (!isEdittextEmpty) {
				chatsItem.setMsgtype("text");
				String text = editText.getText().toString();
				chatsItem.setContent(text);
				if(messageSenderService != null) {
					messageSenderService.send(chatsItem);
					createChatsItem();
				}
				editText.setText("");
				refresh();
			} else {
				ToastUtil.showShort(this,
						getResources().getString(R.string.xiaoxibunengweikong));
			}
			break;
		// 选择本地图片
		case R.id.chatting_multi_zp:
			ImageUtils.openLocalImage(WeimobChattingActivity.this);
			break;
		case R.id.chatting_multi_pz:
			// The file name embeds the current time in milliseconds so that each photo gets its
			// own name.
			String filename = "pic" + System.currentTimeMillis() + ".jpg";
			ImageUtils.openCameraImage(WeimobChattingActivity.this, filename);
			break;
		case R.id.chatting_multi_yy:
			setButtomStatus(BUTTOM_STATUS_SOUND);
			// Set after setButtomStatus because that call resets msgType to 0; with 4,
			// onTouchEvent starts handling recording gestures.
			msgType = 4;
			break;
		case R.id.chatting_multi_tw:
			Intent selectTWIntent = new Intent(WeimobChattingActivity.this, TWSelectActivity.class);
			// The selection comes back in onActivityResult with result code 900 and a "list"
			// extra.
			iStartActivityForResult(selectTWIntent);
			break;
		case R.id.common_toplayout_left:// 返回
			finish();
			overridePendingTransition(R.anim.anim_finish_slide_enter, R.anim.anim_finish_slide_exit);
			break;
		case R.id.common_toplayout_right:
			Intent chatsettingIntent = new Intent(WeimobChattingActivity.this, ChatSettingActivity.class);
			chatsettingIntent.putExtra("openid", lockCustomer2.getOpenid());
			iStartActivity(chatsettingIntent);
			break;
		case R.id.chatting_cyy:
			if(buttomStatus == BUTTOM_STATUS_SHOW_CYY) {
				setButtomStatus(BUTTOM_STATUS_HIDDEN_CYY);
			} else {
				setButtomStatus(BUTTOM_STATUS_SHOW_CYY);
			}
			break;
		case R.id.chatting_face:
			// A second tap while faces are shown switches to HIDDEN_CYY, which clears the panel
			// and raises the keyboard the same way HIDDEN_FACE does.
			if (buttomStatus != BUTTOM_STATUS_SHOW_FACE) {
				setButtomStatus(BUTTOM_STATUS_SHOW_FACE);
			} else {
				setButtomStatus(BUTTOM_STATUS_HIDDEN_CYY);
			}
			break;
		case R.id.chatting_tw:
			if(buttomStatus == BUTTOM_STATUS_SHOW_TW) {
				setButtomStatus(BUTTOM_STATUS_HIDDEN_TW);
			} else if (buttomStatus == BUTTOM_STATUS_SOUND) {
				setButtomStatus(BUTTOM_STATUS_HIDDEN_TW);
			} else {
				setButtomStatus(BUTTOM_STATUS_SHOW_TW);
			}
			break;
		}
	}
	
	/**
	 * Every result that is not RESULT_CANCELED first returns the bottom area to text mode. Then tw
	 * selections with result code 900 are sent as news messages, and local or camera images are
	 * read into a stream and sent as image messages.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode != RESULT_CANCELED) {
			setButtomStatus(BUTTOM_STATUS_TEXT);
			if(requestCode == REQUEST_CODE && resultCode == 900) {// 图文选择请求
				if(data != null) {
					// Each selected item becomes its own news message: the id goes into content,
					// title, picture and keyword into the news fields, and the url into label. A
					// fresh template after every send keeps the messages apart.
					List<TWItem> twList = (List<TWItem>) data.getSerializableExtra("list");
					if(twList.size() > 0) {
						for(int i = 0; i < twList.size(); i ++) {
							TWItem twItem = twList.get(i);
							chatsItem.setMsgtype("news");
							chatsItem.setContent(String.valueOf(twItem.getId()));
							chatsItem.setNews_title(twItem.getTitle());
							chatsItem.setNews_image(twItem.getPicurl());
							chatsItem.setNews_description(twItem.getKeyword());
							chatsItem.setLabel(twItem.getUrl());
							LogUtil.d("图文URL:" + twItem.getUrl());
							if(messageSenderService != null) {
								messageSenderService.send(chatsItem);
								createChatsItem();
							}
							refresh();
						}
					}
				}
			}
			switch (requestCode) {

			// The picked image is decoded from the content uri into the stream. Exceptions here
			// are logged, and a picture that could not be read is not sent.
			case ImageUtils.REQUEST_CODE_LOCAL:// 本地图片
				if (data != null && data.getData() != null) {
					chatsItem.setMsgtype("image");
					chatsItem.setImageUri(data.getData().toString());
					LogUtil.d("image data uri:" + data.getData().toString());
					Uri imageUri = data.getData();
					chatsItem.setStream("");
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
						chatsItem.setStream(ImageUtils.readStream(bitmap, false));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (Util.isEmpty(chatsItem.getStream())) { // the picture could not be read
						ToastUtil.showShort(this, getResources().getString(R.string.huoqushibai));
						break;
					}
					LogUtil.d("filegetStream:" + chatsItem.getStream());
					if(messageSenderService != null) {
						messageSenderService.send(chatsItem);
						createChatsItem();
					}
					refresh();
				} else {
					LogUtil.d("image failure");
				}
				break;
			case ImageUtils.REQUEST_CODE_CAMERA:// 拍照
				// imageUriFromCamera and imagepath are static fields of ImageUtils read at this
				// point; without a uri the result is ignored.
				if (ImageUtils.imageUriFromCamera != null) {
					chatsItem.setMsgtype("image");
					chatsItem.setImageUri(ImageUtils.imageUriFromCamera.toString());
					String imagepath = ImageUtils.imagepath;
					LogUtil.d("imagepath:" + imagepath);
					chatsItem.setStream("");
					try {
						chatsItem.setStream(ImageUtils.readStream(ImageUtils.imagepath, true));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Util.isEmpty(chatsItem.getStream())) { // the photo could not be read
						ToastUtil.showShort(this, getResources().getString(R.string.huoqushibai));
						break;
					}
					if(messageSenderService != null) {
						messageSenderService.send(chatsItem);
						createChatsItem();
					}
					refresh();
				}
				break;
			}
		}
	}
	/**
	 * Created on the first start and reused; it always writes the same raw and mp3 files under the
	 * sound folder on external storage.
	 */
	AudioRecorder2Mp3Util util = null;
	/**
	 * Always set to the mp3 name that util writes, so each voice message sent carries that same
	 * file name as content.
	 */
	private String soundTextName;
	/**
	 * A touch on the message list closes panels and keyboard and passes the event on to
	 * onTouchEvent; a touch on the edit box returns to text mode and asks for the keyboard. False
	 * is returned in every case, so the touched view still handles the event itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v.getId() == R.id.chatting_listview) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘 
			buttomLayout.removeAllViews();
			setButtomStatus(BUTTOM_STATUS_TEXT);
			onTouchEvent(event);
		}
		
		if(v.getId() == R.id.chatting_msg) {
			buttomStatus = BUTTOM_STATUS_TEXT;
			cyyBtn.setImageResource(R.drawable.icon_cyy);
			faceBtn.setImageResource(R.drawable.icon_face);
			twBtn.setImageResource(R.drawable.icon_tw);
			imm.showSoftInput(editText,  0); // 调出键盘 
			buttomLayout.removeAllViews();
		}
		
		return false;
	}
	
	
	/**
	 * 语音触屏事件
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Recording gestures are handled only in voice mode. Positions are compared against the
		// top-left corner of the voice view: right of and below it counts as inside, above its top
		// edge counts as cancel.
		if(msgType == 4) {
			int recoder_x, recoder_y;
			int[] recordlocation = new int[2];
			soundInput.getLocationInWindow(recordlocation);
			recoder_x = recordlocation[0];
			recoder_y = recordlocation[1];
			
			// Pressing inside only highlights the view and shows the pop-up; recording starts on
			// the first move inside, which is why a plain tap records nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > recoder_x && event.getY() > recoder_y) {
				soundInput.setBackgroundResource(R.drawable.sound_input_backgroud_focus);
				soundPopLayout.setVisibility(View.VISIBLE);
			}
			
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				// 手指移到输入框上方时提示松开取消
				if(event.getY() < recoder_y) {
					recoderCancel.setVisibility(View.VISIBLE);
					recoderDoing.setVisibility(View.GONE);
					recoderText.setText(getResources().getString(R.string.skqxfs));
				}
				if(event.getX() > recoder_x && event.getY() > recoder_y) {
					soundInput.setBackgroundResource(R.drawable.sound_input_backgroud_focus);
					recoderCancel.setVisibility(View.GONE);
					recoderDoing.setVisibility(View.VISIBLE);
					recoderText.setText(getResources().getString(R.string.xshdqxfs));
					if (isRecording == false) {
						soundTextName = "recorder_for_mp3.mp3";
						start(soundTextName);
					}
				}
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP){
				//调用停止录音的方法
				soundInput.setBackgroundResource(R.drawable.sound_input_backgroud);
				soundPopLayout.setVisibility(View.GONE);
				boolean recorded = isRecording; // a tap without a move records nothing
				stop();
				if(event.getY() < recoder_y) { //判断是在取消的情况下手机抬起
					soundRecorder.deleteFile(soundTextName);
				}
				// Sends only when something was recorded and the finger was lifted inside. The
				// size check divides bytes by 1000: a 500000-byte file gives 500, which is over
				// 480 and only shows a toast, while 480999 bytes gives 480 and is sent.
				if(recorded && event.getX() > recoder_x && event.getY() > recoder_y) {
					chatsItem.setMsgtype("voice");
					chatsItem.setContent(soundTextName);
					String filePath = Environment.getExternalStorageDirectory() + "/weimob/sound/" + soundTextName;
					File file = new File(filePath);
					if((file.length() / 1000) > 480) {
						ToastUtil.showShort(this, getResources().getString(R.string.yuyinwenjianguoda));
					} else if(messageSenderService != null) {
						messageSenderService.send(chatsItem);
						createChatsItem();
					}
					// Reloads even when the file was too large or no service was bound, so the
					// list always reflects the database after a finger-up.
					refresh();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void start(String name) {
		if (util == null) {
			String filePath = Environment.getExternalStorageDirectory() + "/weimob/sound";
			util = new AudioRecorder2Mp3Util(null,
					filePath + "/recorder_for_raw.raw",
					filePath + "/recorder_for_mp3.mp3");
		}
		// isRecording is set only after startRecording returns, so a throwing start leaves the
		// flag false.
		util.startRecording();
		isRecording = true;
	}
	
	private void stop() {
		// Does nothing when no recording is running, so onDestroy and finger-up handling can both
		// call it without checks.
		if (isRecording) {
			util.stopRecordingAndConvertFile();
			isRecording = false;
		}
	}
	
	/**
	 *  禁止表情GridView滑动
	 */
	private View.OnTouchListener forbidenScroll() {
		// Consumes move events so the grid itself does not scroll, and returns false for all
		// others so taps still reach the item click listener.
		return new View.OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Builds one seven-column page of tab 1. Tapping a face inserts its key into the input as an
	 * image span, and the cell at PAGE_SIZE, the last on each page, acts as a delete key.
	 */
	private GridView getTab1GridView(int pageIndex) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		
		gv.setAdapter(new Tab1FaceAdapter(this, pageIndex));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 每页最后一格为删除键
				if (position == Tab1FaceAdapter.PAGE_SIZE) {

					// Deletes backwards from the cursor. If the character before it is "]", the
					// text from the last "[" up to the cursor is removed when it is one of the tab
					// 1 keys; for text "ab[k]" with cursor 5 and "[k]" a key, "[k]" (positions 2
					// to 5) is removed. Otherwise only one character goes, and nothing happens at
					// cursor 0.
					int selection = editText.getSelectionStart();
					String text = editText.getText().toString();
					if (selection > 0) {
						String lastChar = text.substring(selection - 1, selection);
						if ("]".equals(lastChar)) {
							int start = text.lastIndexOf("[", selection - 1);
							if (start < 0 || !faceTab1Keys.contains(text.substring(start, selection))) {
								start = selection - 1; // a "]" typed by hand goes alone
							}
							int end = selection;
							editText.getText().delete(start, end);
						} else {
							editText.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// For example, cell 3 on page 2 gives index 2 * PAGE_SIZE + 3. The same index
					// picks the drawable from the map's values and the key from faceTab1Keys,
					// which only works while both follow the same map order.
					int faceIndex = faceTab1CurrentPage * Tab1FaceAdapter.PAGE_SIZE + position;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) FaceUtil.getJDList().values().toArray()[faceIndex]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 新建立的bitmap，用于显示表情图标
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
								rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(WeimobChattingActivity.this, bitmap);
						String emojiStr = faceTab1Keys.get(faceIndex);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The span covers the key from "[" through "]" and is exclusive at both
						// ends, so text typed next to the face does not join the span.
						spannableString.setSpan(imageSpan,  emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The face is appended at the end of the input, not at the cursor; only
						// the branch below, used when the drawable cannot be decoded, inserts the
						// plain key at the cursor.
						editText.append(spannableString);
					} else {
						String ori = editText.getText().toString();
						int index = editText.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, faceTab1Keys.get(faceIndex));
						editText.setText(stringBuilder.toString());
						editText.setSelection(index
								+ faceTab1Keys.get(faceIndex).length());
					}
				}
			}
		});
		return gv;
	}
	
	/**
	 * Builds one four-column page of tab 2. A tap sends the face at once as a "faceimg" message
	 * with the key as content, and there is no delete cell on these pages.
	 */
	private GridView getTab2GridView(int pageIndex) {
		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		
		gv.setAdapter(new Tab2FaceAdapter(this, pageIndex));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int faceIndex = faceTab2CurrentPage * Tab2FaceAdapter.PAGE_SIZE + position;
				
				String emojiStr = faceTab2Keys.get(faceIndex);
				chatsItem.setMsgtype("faceimg");
				chatsItem.setContent(emojiStr);
				if(messageSenderService != null) {
					messageSenderService.send(chatsItem);
					createChatsItem();
				}
				refresh();
			}
		});
		return gv;
	}
	
	/**
	 * Same as tab 2 but with tab 3's keys, page size and saved current page.
	 */
	private GridView getTab3GridView(int pageIndex) {
		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		
		gv.setAdapter(new Tab3FaceAdapter(this, pageIndex));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int faceIndex = faceTab3CurrentPage * Tab3FaceAdapter.PAGE_SIZE + position;
				
				String emojiStr = faceTab3Keys.get(faceIndex);
				chatsItem.setMsgtype("faceimg");
				chatsItem.setContent(emojiStr);
				if(messageSenderService != null) {
					messageSenderService.send(chatsItem);
					createChatsItem();
				}
				refresh();
			}
		});
		return gv;
	}

	/**
	 * Reloads the list from the database before handing the incoming message to the base class.
	 */
	@Override
	public void single_message(Chats chat) {
		refresh();
		super.single_message(chat);
	}

	/**
	 * Both outcomes only reload the list; the message status shown comes from the database, not
	 * from the object passed in.
	 */
	@Override
	public void send_success(Chats chats) {
		refresh();
	}
	@Override
	public void send_failure(Chats chats) {
		refresh();
	}
	
	/**
	 * Requests pending messages for this customer's openid only, under the user's aid; the answer
	 * arrives in httpCallback.
	 */
	private void getOldMessages() {
		List<String> openids = new ArrayList<String>();
		openids.add(lockCustomer2.getOpenid());
		String url = GetSocketNewMsgForOpenIdURL.generate(String.valueOf(user.getAid()), openids);
		HttpRequest.get(url, httpCallback);
	}
	
	/**
	 * On a response with status code 200 each message is marked with read flag 200 and the current
	 * time as its event, then stored in MsgDB with the customer's timestamp updated. Non-voice
	 * messages are stored right away; voice messages wait until their duration is known, and a
	 * voice message with empty content is not stored at all.
	 */
	private HttpCallback httpCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			if(GetSocketNewMsgForOpenIdJSON.statusCode(response) == 200) {
				List<Chats> msgList = GetSocketNewMsgForOpenIdJSON.getChats(user, response);
				if(msgList.size() > 0) {
					for(int i = 0; i < msgList.size(); i ++) {
						final Chats chatsItem = msgList.get(i);
						chatsItem.setReadflag(200);
						chatsItem.setEvent(String.valueOf(System.currentTimeMillis()));
						if (chatsItem.getMsgtype().equals("voice")) {
							if (!Util.isEmpty(chatsItem.getContent())) {
								// A voice message is stored only after its duration is known. If
								// setDataSource or preparing fails, the player is released and
								// the message is stored with a length of 0.
								final MediaPlayer mediaPlayer = new MediaPlayer();
								// 取得语音时长后再保存消息
								Handler handler = new Handler(){
									@Override
									public void handleMessage(Message msg) {
										int duration = msg.what;
										// Integer division keeps whole seconds: 5300 ms is stored
										// in picUrl as "5".
										String sound_leng = duration / 1000 + "";
										chatsItem.setPicUrl(sound_leng);
										MsgDB msgdb = new MsgDB(getApplicationContext());
										msgdb.add(chatsItem);
										lockCustomersDB.updateTimestamp(chatsItem.getOpenid(), user.getAid(), System.currentTimeMillis());
										
										refresh();
									}
								};
								final MediaPlayer.OnErrorListener failed = new MediaPlayer.OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp, int what, int extra) {
										mp.release();
										handler.sendEmptyMessage(0);
										return true;
									}
								};
								mediaPlayer.setOnErrorListener(failed);
								
								try {
									// The content of an incoming voice message is used directly as
									// the player's data source.
									mediaPlayer.setDataSource(chatsItem.getContent());
									mediaPlayer.prepareAsync();
									mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										
										@Override
										public void onPrepared(MediaPlayer mp) {
											int duration = mp.getDuration();
											mp.release();
											handler.sendEmptyMessage(duration);
										}
									});
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									failed.onError(mediaPlayer, 0, 0);
								} catch (SecurityException e) {
									e.printStackTrace();
									failed.onError(mediaPlayer, 0, 0);
								} catch (IllegalStateException e) {
									e.printStackTrace();
									failed.onError(mediaPlayer, 0, 0);
								} catch (IOException e) {
									e.printStackTrace();
									failed.onError(mediaPlayer, 0, 0);
								}
							}
						} else {
							MsgDB msgdb = new MsgDB(getApplicationContext());
							msgdb.add(chatsItem);
							lockCustomersDB.updateTimestamp(chatsItem.getOpenid(), user.getAid(), System.currentTimeMillis());
						}
					}
				}
				// Runs right after the non-voice messages are stored; voice messages appear only
				// when their handler calls refresh again.
				refresh();
			}
		}
		
		@Override
		public void failure() {
			
		}
	};
	
}
