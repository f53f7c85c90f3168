/*
 * Shows the locally stored chat history between the signed-in user and one customer, ten messages
 * per page, with paging buttons, a text search across all pages, voice clip playback and image
 * viewing. onCreate reads the user and customer from the intent, then initView loads every page
 * from MsgHistoryDB into historys at once. refresh copies the page at index page into currentList,
 * the list that the adapter displays. The search watcher scans historys and fills historyItems,
 * and tapping a result sets page and scrolls to that row. Voice playback marks rows through their
 * event key and the shared playing field.
 */
package com.hs.weimob.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.HistoryResultAdapter;
import com.hs.weimob.adapters.LocalHistoryChattingAdapter;
import com.hs.weimob.database.MsgHistoryDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.HistoryResultItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.image.ImageViewerActivity;
import com.hs.weimob.media.SoundPlayer;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ChattingLocalHistoryActivity extends WeimobBaseActivity implements
		View.OnClickListener {

	/**
	 * aid, cid and openid are set once in onCreate and are the keys passed to
	 * MsgHistoryDB.getCount to count this conversation's rows.
	 */
	private int aid;
	private int cid;
	private String openid;
	private MsgHistoryDB msgHistoryDB;
	private ListView listView;
	private ListView resultListview;
	private LinearLayout buttomLayout;
	private List<Chats> currentList = new ArrayList<Chats>();
	private LocalHistoryChattingAdapter adapter;
	private HistoryResultAdapter historyResultAdapter;
	private List<HistoryResultItem> historyItems;

	/**
	 * Every page of history, loaded once in initView: index i holds what msgHistoryDB.page(i, ...)
	 * returned, and each search result stores a (page, position) pair that indexes into it.
	 */
	private List<List<Chats>> historys = new ArrayList<List<Chats>>();
	private LockCustomer lockCustomer;
	private User user;
	private List<User> users;

	private EditText searchText;

	private ImageView historyBackAll;
	private ImageView historyBack;
	private ImageView historyTowards;
	private ImageView historyTowardsAll;
	private ImageView historyDelete;

	/**
	 * 全部记录处于第几页
	 */
	private int page = 0;

	/**
	 * 全部记录共有多少页
	 */
	private int sun_page = 0;

	/**
	 * Total row count from getCount; sun_page is this divided by ten and rounded up, so 23 rows
	 * give 2 + 1 = 3 pages.
	 */
	private int sum_count = 0;

	private UserCenter userCenter;
	private SoundPlayer soundPlayer;
	/** The row whose clip plays, kept because the page shown may change before it ends. */
	private Chats playing = new Chats();
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_history_layout);
		// The "user" and "item" extras are dereferenced right below, so the caller must supply
		// both.
		user = (User) getIntent().getSerializableExtra("user");
		users = (List<User>) getIntent().getSerializableExtra("users");
		lockCustomer = (LockCustomer) getIntent().getSerializableExtra("item");
		aid = user.getAid();
		cid = user.getId();
		openid = lockCustomer.getOpenid();

		msgHistoryDB = new MsgHistoryDB(this);
		soundPlayer = SoundPlayer.getInstance(this);
		// initView queries msgHistoryDB, so it has to run after the database helper is created.
		initView();
	}

	private void initView() {

		((TextView) findViewById(R.id.common_toplayout_left))
				.setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title))
				.setText(getResources().getString( R.string.liaotianjilu));

		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.common_search_edit);
		searchText.addTextChangedListener(textWatcher);

		buttomLayout = (LinearLayout) findViewById(R.id.chat_history_buttomlayout);

		historyBackAll = (ImageView) findViewById(R.id.history_backall);
		historyBack = (ImageView) findViewById(R.id.history_back);
		historyTowards = (ImageView) findViewById(R.id.history_towards);
		historyTowardsAll = (ImageView) findViewById(R.id.history_towardsall);
		historyDelete = (ImageView) findViewById(R.id.history_delete);

		historyBackAll.setOnClickListener(this);
		historyBack.setOnClickListener(this);
		historyTowards.setOnClickListener(this);
		historyTowardsAll.setOnClickListener(this);
		historyDelete.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.chathistory_listview);
		resultListview = (ListView) findViewById(R.id.chathistory_resultlistview);
		// On a touch down, hides the soft keyboard from the focused view; returning false leaves
		// scrolling and clicks to the list. imm is assigned later in initView, but touches only
		// arrive after it is set.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (ChattingLocalHistoryActivity.this.getCurrentFocus() != null)
						if (ChattingLocalHistoryActivity.this.getCurrentFocus()
								.getWindowToken() != null) {
							if (imm != null) {
								imm.hideSoftInputFromWindow(
										ChattingLocalHistoryActivity.this
												.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
				}
				return false;
			}
		});

		// Same keyboard hiding for the search result list, so the keyboard closes whichever list
		// is showing.
		resultListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (ChattingLocalHistoryActivity.this.getCurrentFocus() != null)
						if (ChattingLocalHistoryActivity.this.getCurrentFocus()
								.getWindowToken() != null) {
							if (imm != null) {
								imm.hideSoftInputFromWindow(
										ChattingLocalHistoryActivity.this
												.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
				}
				return false;
			}
		});

		resultListview.setOnItemClickListener(onItemClickListener);

		historyItems = new ArrayList<HistoryResultItem>();
		historyResultAdapter = new HistoryResultAdapter(this, historyItems);
		resultListview.setAdapter(historyResultAdapter);

		// The paged list starts visible and the result list hidden; the text watcher swaps the two
		// as the search text changes.
		listView.setVisibility(View.VISIBLE);
		resultListview.setVisibility(View.GONE);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Page count is the ceiling of sum_count / 10; for example, 20 rows give exactly 2 pages
		// and 21 rows give 3.
		sum_count = msgHistoryDB.getCount(aid, cid, openid);
		sun_page = sum_count / 10;
		if ((sum_count % 10) != 0) {
			sun_page++;
		}
		// With no rows, adapter stays null and historys stays empty, which makes refresh return
		// early.
		if (sun_page > 0) {
			for (int i = 0; i < sun_page; i++) {
				List<Chats> list = new ArrayList<Chats>();
				list.addAll(msgHistoryDB.page(i, user.getAid(), user.getId(),
						lockCustomer.getOpenid(), lockCustomer.getHeadimageurl()));
				historys.add(list);
				LogUtil.d("list Size list Size:" + list.size());
			}
			// The adapter holds currentList itself, so refresh must change that list in place and
			// must not replace it.
			adapter = new LocalHistoryChattingAdapter(this, currentList);
			adapter.setOnItemClicker(onItemClicker);
			listView.setAdapter(adapter);
			refresh();
		}
	}

	/**
	 * Shows the page at index page: it writes "(page+1/sun_page)" into the title, sets the paging
	 * icons and copies the page's rows into currentList. Callers keep page within 0..sun_page-1,
	 * because historys.get(page) would throw outside that range.
	 */
	private void refresh() {
		LogUtil.d("sum_count:" + sum_count);
		LogUtil.d("sun_page:" + sun_page);
		LogUtil.d("page:" + page);

		// 没有记录时没有可显示的页
		if (historys.isEmpty() || adapter == null) {
			return;
		}

		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.liaotianjilu)+"("
				+ (page + 1) + "/" + sun_page + ")");

		// All five icons are first reset to their _1 variants, and the branches below swap only
		// the ones that differ.
		historyBackAll.setImageResource(R.drawable.icon_history_backall_1);
		historyBack.setImageResource(R.drawable.icon_history_back_1);
		historyTowards.setImageResource(R.drawable.icon_history_forward_1);
		historyTowardsAll.setImageResource(R.drawable.icon_history_forwardall_1);
		historyDelete.setImageResource(R.drawable.icon_history_delete_1);

		// 全部不超过10条
		if (sum_count < 11) {
			historyBackAll.setImageResource(R.drawable.icon_history_backall_2);
			historyBack.setImageResource(R.drawable.icon_history_back_2);
			historyTowards.setImageResource(R.drawable.icon_history_forward_2);
			historyTowardsAll
					.setImageResource(R.drawable.icon_history_forwardall_2);
			historyDelete.setImageResource(R.drawable.icon_history_delete_1);
		} else {
			// On page 0 the backward icons take _2; on the last page the forward icons take _2
			// instead. A middle page keeps the _1 reset.
			if (page == 0) {
				historyBackAll
						.setImageResource(R.drawable.icon_history_backall_2);
				historyBack.setImageResource(R.drawable.icon_history_back_2);
				historyTowards
						.setImageResource(R.drawable.icon_history_forward_1);
				historyTowardsAll
						.setImageResource(R.drawable.icon_history_forwardall_1);
				historyDelete.setImageResource(R.drawable.icon_history_delete_1);
			}

			if (page == (sun_page - 1)) {
				historyBackAll
						.setImageResource(R.drawable.icon_history_backall_1);
				historyBack.setImageResource(R.drawable.icon_history_back_1);
				historyTowards
						.setImageResource(R.drawable.icon_history_forward_2);
				historyTowardsAll
						.setImageResource(R.drawable.icon_history_forwardall_2);
				historyDelete.setImageResource(R.drawable.icon_history_delete_1);
			}
		}
		// The list is cleared before copying, so the adapter never shows rows from two pages at
		// once.
		if (currentList.size() > 0) {
			currentList.clear();
		}
		currentList.addAll(historys.get(page));
		LogUtil.d("Item Size:" + currentList.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 查询结果列表监听
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		// Clearing the search text fires the watcher, which shows the paged list again using the
		// old page in the title; refresh then loads the chosen page and corrects the title.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			searchText.setText("");
			page = historyItems.get(position).getPage();
			refresh();
			LogUtil.d("position:" + historyItems.get(position).getPosition());
			// The selection is posted with a short delay, after the relayout that
			// notifyDataSetChanged requests, so the jump lands in the newly loaded page.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(historyItems.get(position)
							.getPosition());
				}
			}, 10);

		}
	};

	private SoundPlayer.SoundPlayCallback soundPlayCallback = new SoundPlayer.SoundPlayCallback() {
		@Override
		public void onOver(int position) {
			// The playing row may be on another page than the one shown; "2" marks a row as
			// not playing, "1" as playing.
			playing.setEventKey("2");
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(int position) {
			// Same reset as onOver, so a clip that fails is not left marked as playing.
			playing.setEventKey("2");
			adapter.notifyDataSetChanged();
		}
	};

	private LocalHistoryChattingAdapter.OnItemClicker onItemClicker = new LocalHistoryChattingAdapter.OnItemClicker() {
		@Override
		public void onClickError(int position) {

		}

		@Override
		public void onClickSound(int position) {
			// position is a row index within the current page. The steps for io_type 1 and 2 are
			// identical, and any other io_type plays nothing but still refreshes the list.
			if (historys.get(page).get(position).getIo_type() == 1) {

				// 首先查看主动的播放器是否在工作，如果在工作，则停止，目前是只有一个播放器
				int stop_position = soundPlayer.isPlaying();
				if (stop_position != -1) {
					soundPlayer.stop();
					// The old row is unmarked through playing, because it may sit on a page other
					// than the one shown.
					playing.setEventKey("2");
				}
				// The row's content is handed to the player as the clip source, along with the
				// callback that clears the mark when playback ends.
				soundPlayer.play(position, historys.get(page).get(position)
						.getContent(), soundPlayCallback);
				historys.get(page).get(position).setEventKey("1");
				playing = historys.get(page).get(position);
			}
			if (historys.get(page).get(position).getIo_type() == 2) {

				// 首先查看主动的播放器是否在工作，如果在工作，则停止，目前是只有一个播放器
				int stop_position = soundPlayer.isPlaying();
				if (stop_position != -1) {
					soundPlayer.stop();
					playing.setEventKey("2");
				}
				soundPlayer.play(position, historys.get(page).get(position)
						.getContent(), soundPlayCallback);
				historys.get(page).get(position).setEventKey("1");
				playing = historys.get(page).get(position);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onClickNews(int position) {

		}

		@Override
		public void onClickImage(int position) {
			Intent imageviewerIntent = new Intent(
					ChattingLocalHistoryActivity.this,
					ImageViewerActivity.class);
			Chats item = historys.get(page).get(position);
			// Status 2 or 4 sends type 2 with the row's picture URL; every other status sends type
			// 3 with its local image URI.
			if(item.getStatus() == 2 || item.getStatus() == 4)
			{
				imageviewerIntent.putExtra("type", 2); // 网络
				imageviewerIntent.putExtra("imageUrl", item.getPicUrl());
			}
			else
			{
				imageviewerIntent.putExtra("type", 3); //本地
				imageviewerIntent.putExtra("imageUri", item.getImageUri());
			}
			startActivity(imageviewerIntent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_backall:
			page = 0;
			refresh();
			break;
		case R.id.history_back:
			// Going back from page 0 clamps to 0, so refresh stays on the first page.
			page--;
			if (page < 0) {
				page = 0;
			}
			refresh();
			break;
		case R.id.history_towards:
			// Forward is clamped to the last index; with sun_page 3 and page 2, page++ gives 3,
			// which is clamped back to 2.
			page++;
			if (page >= (sun_page - 1)) {
				page = (sun_page - 1);
			}
			refresh();
			break;
		case R.id.history_towardsall:
			// Jumps straight to the last page's index, sun_page - 1.
			page = (sun_page - 1);
			refresh();
			break;
		case R.id.common_toplayout_left:
			this.ifinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		soundPlayer.stop(); // its callback would touch this screen after it is gone
		super.onDestroy();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The whole field is read, so every keystroke reruns the full search from scratch.
			String textKey = searchText.getText().toString();
			if (s == null || s.equals("") || Util.isEmpty(textKey)) {
				// Empty text restores the paged list, the bottom bar and the page title, then
				// scrolls to the first row of the current page.
				listView.setVisibility(View.VISIBLE);
				buttomLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.common_toplayout_title))
						.setText(getResources().getString(R.string.liaotianjilu)+"("
								+ (page + 1) + "/" + sun_page + ")");
				resultListview.setVisibility(View.GONE);
				if (currentList.size() > 0) {
					listView.setSelection(0);
				}

			} else {
				if (currentList == null) {
					LogUtil.d("【【【【What the fuck....");
				}
				// The search only runs while the current page holds rows, so with no history,
				// typing leaves the paged view showing.
				if (currentList.size() >= 1) {

					listView.setVisibility(View.GONE);
					buttomLayout.setVisibility(View.GONE);
					((TextView) findViewById(R.id.common_toplayout_title))
							.setText(getResources().getString(R.string.liaotianjilu));
					resultListview.setVisibility(View.VISIBLE);

					// Results from the previous keystroke are dropped before the scan refills the
					// shared list.
					if(historyItems.size()>0){
						historyItems.clear();
					}

					for (int i = 0; i < historys.size(); i++) {

						for (int j = 0; j < historys.get(i).size(); j++) {

							Chats chats = historys.get(i).get(j);

							// Only rows whose msgtype is "text" and whose content is not empty can
							// match, and matching uses String.contains, which is case-sensitive.
							if (chats.getMsgtype().equals("text")) {

								if (!Util.isEmpty(chats.getContent())) {

									if (chats.getContent().contains(s)) {

										HistoryResultItem historyResultItem = new HistoryResultItem();

										String headUrl = "";
										String username = "";
										// io_type 1 takes the customer's nickname and the fans
										// head URL; io_type 2 takes the customer-service name and
										// head URL. Any other value leaves both empty and the
										// iotype unset.
										if (chats.getIo_type() == 1) {
											headUrl = chats.getFansheadurl();
											username = lockCustomer
													.getNickname();
											historyResultItem.setIotype(1);
										}
										if (chats.getIo_type() == 2) {
											headUrl = chats
													.getCustomerServiceHeadUrl();
											username = chats.getCustomerServiceName();
											historyResultItem.setIotype(2);
										}

										historyResultItem.setHeadimg(headUrl);
										historyResultItem.setMessage(chats
												.getContent());
										historyResultItem.setTitle(username);
										historyResultItem.setTime(chats
												.getAddtime());
										// The page index i and row index j are stored so that
										// tapping this result can open that page and scroll to
										// that row.
										historyResultItem.setPage(i);
										historyResultItem.setPosition(j);
										historyItems.add(historyResultItem);
									}
								}
							}
						}
					}
					historyResultAdapter.notifyDataSetChanged();
				}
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

}
