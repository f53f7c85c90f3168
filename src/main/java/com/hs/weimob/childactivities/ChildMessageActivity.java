package com.hs.weimob.childactivities;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hs.weimob.R;
import com.hs.weimob.adapters.MessageSliderAdapter;
import com.hs.weimob.chatting.ChattingUtil;
import com.hs.weimob.chatting.WeimobChatMemberActivity;
import com.hs.weimob.chatting.WeimobChatOrderActivity;
import com.hs.weimob.chatting.WeimobChatWeimobActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.database.AutoReplyDB;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.database.ShareDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.BatchAccessJSON;
import com.hs.weimob.json.BatchRefusedJSON;
import com.hs.weimob.json.DeleteMarkJSON;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.json.GetPushMessageJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpEntity;
import com.hs.weimob.net.HttpEntityCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.socket.SocketCenter;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.BatchAccessURL;
import com.hs.weimob.url.BatchRefusedURL;
import com.hs.weimob.url.DeleteMarkURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.url.GetPushMessageURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.NotificationUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;
import com.hs.weimob.view.SlideView;
import com.hs.weimob.view.TabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChildMessageActivity extends ChildBaseActivity implements View.OnClickListener, SlideView.OnSlideListener, AdapterView.OnItemClickListener, INotificationReceiver.INotificationHandler, SingleSocketService.SocketMsgHandler{
	/** 适配器 */
	private MessageSliderAdapter adapter;
	/** 正在滑动的item */
	private SlideView mLastSlideViewWithStatusOn;
	/** 列表 */
	private PullToRefreshSlideListView mListView;
	/**
	 * 确认框
	 */
	private ConfirmDialog confirmDialog = null;
	/**
	 * 按钮点击事件回调
	 */
	private ConfirmCallback confirmCallback = new ConfirmCallback() {
		@Override
		public void second() {
			// The socket is stopped before finishing, so leaving through this dialog also ends the
			// connection.
			socketCenter.stopSocket();
			finish();
		}

		@Override
		public void frist() {
		}

		@Override
		public void dismiss() {
		}
	};
	
	//数据库
	//锁定的访客
	private LockCustomersDB lockCustomersDB;
	//最近
	private RecentDB recentDB;
	//自动回复
	private AutoReplyDB autoReplyDB;
	
	//微盟消息，aid为2
	private WeimobMsgDB weimobMsgDB;
	//会员消息，aid为4
	private MemberMsgDB memberMsgDB;
	//订单消息，aid为3
	private OrderMsgDB orderMsgDB;
	//消息通用表
	private MsgDB msgDB;
	// 置顶
	private TopDB topDB;

	//分享
	private ShareDB shareDB;
	//列表中的会话不弹出通知
	private NewsTipDB newsTipDB;
	//socket链接
	private SocketCenter socketCenter;
	
	/**标题搜索框*/
	private View searchView;
	/**标题搜索内容输入框*/
	private EditText searchText;
	/**标题搜索框盒子*/
	private LinearLayout searchLayout;
	
	private boolean isSearching=false;
	private TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (Util.isEmpty(searchText.getText().toString())) {
				isSearching=false;
			}else{
				isSearching=true;
			}
			// The list is filtered in place, so it is reloaded in full before each filter pass.
			// Without this, deleting characters could never bring back rows dropped by an earlier
			// keystroke.
			refresh_local();
			if(mMessageItems != null && mMessageItems.size() >=1) {
				if(searchResults.size()>0){
					searchResults.clear();
				}
				for(LockCustomer item : mMessageItems) {
					
					// Case-sensitive substring match on nickname or mark name. Empty text matches
					// every row with a non-empty name, and the aid 2/3/4 entries are filtered by
					// their display names too.
					if((!Util.isEmpty(item.getNickname()) && item.getNickname().contains(s)) || (!Util.isEmpty(item.getMarkname()) && item.getMarkname().contains(s))) {
						searchResults.add(item);
					}
				}
				if(mMessageItems.size()>0){
					mMessageItems.clear();
				}
				mMessageItems.addAll(searchResults);

				adapter.notifyDataSetChanged();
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
	 * The adapter is built with this list. Every update clears and refills it in place, then calls
	 * notifyDataSetChanged, and the list is never reassigned.
	 */
	private List<LockCustomer> mMessageItems = new ArrayList<LockCustomer>();
	private List<LockCustomer> mMessageAlways = new ArrayList<LockCustomer>();
	private List<LockCustomer> searchResults= new ArrayList<LockCustomer>();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
		if (isKeyDown) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back opens the exit confirmation. Choosing the second button stops the socket
				// and finishes the activity.
				confirmDialog.show();
				handled = true;
				break;
			}
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private Timer timer;
	private User user;
	private UserCenter userCenter;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message_layout);
		
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		lockCustomersDB=new LockCustomersDB(this);
		msgDB=new MsgDB(this);
		weimobMsgDB=new WeimobMsgDB(this);
		memberMsgDB=new MemberMsgDB(this);
		orderMsgDB=new OrderMsgDB(this);
		topDB = new TopDB(this);
		recentDB=new RecentDB(this);
		shareDB=new ShareDB(this);
		newsTipDB=new NewsTipDB(this);
		
		autoReplyDB=new AutoReplyDB(this);
		
		confirmDialog = new ConfirmDialog(this, 1, confirmCallback);
		confirmDialog.setText(getResources().getString(R.string.alert_exit_msg),
				getResources().getString(R.string.alert_exit_ok),
				getResources().getString(R.string.quxiao));
		socketCenter = SocketCenter.getInstance(this);
		initView();
		
		//启动定时器
		timer = new Timer();
		// Polls every 5000 ms after a first delay of 5000 ms. TimerTask runs off the UI thread, so
		// list and view work is posted to the UI thread. Ticks do nothing while paused, and
		// nothing for a user whose online type is 4.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!isPasued) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(userCenter ==null || userCenter.isLogin()) {
								user = userCenter.getUser();
								if(user != null && user.getOnlinetype() == Constant.OnLineType.FORCE_OFF) {
									return;
								}
								// While a search is active, polling is skipped, because
								// refresh_local and update_count_items would replace the filtered
								// rows with the full list.
								if(!isSearching){
									refresh();
									auto_refuse_function();
									auto_access_function();
									
									update_count_items();
									update_tab_count();
									if(user.getLogintype ()== Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_wm() == 1) {
										refresh_weimob_message();
									}
									if(user.getLogintype ()== Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_order() == 1) {
										refresh_order_message();
									}
									if(user.getLogintype ()== Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_vip() == 1) {
										refresh_member_message();
									}
								}
							}
						}
					});
				}
			}
		}, 5000, 5000);
	}

	private boolean isPasued=false;

	@Override
	protected void onPause() {
		super.onPause();
		isPasued=true;
	}
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// setText("") fires the watcher, which reloads the unfiltered list and ends search mode.
		clearSearchAction();
		user = userCenter.getUser();
		if (null != user && userCenter != null && userCenter.isLogin()) {
			slidePosition=-1;
			refresh_local();
			refresh();
			// Polling resumes only when a logged-in user is present. Otherwise the flag set in
			// onPause stays on and the timer stays idle.
			isPasued=false;
		}
	}
	//清除搜索内容及焦点
	private void clearSearchAction() {
		searchText.setText("");
		searchText.clearFocus();
		
	}
	
	private InputMethodManager imm;
	private void initView() {
		dialog = DialogUtil.getProgressDialog(this,
				getResources().getString(R.string.loading_process_message));
		dialog.setCanceledOnTouchOutside(false);
		
		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		mListView = (PullToRefreshSlideListView) findViewById(R.id.list);
		adapter = new MessageSliderAdapter(this, mMessageItems);
		adapter.setOnSlideListener(this);
		adapter.SetMsgSliderCallback(msgSliderCallback);
		mListView.getRefreshableView().setAdapter(adapter);
		
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(onRefreshListener);
		
		//加入搜索框
		searchView=LayoutInflater.from(this).inflate(R.layout.common_search_layout, null);
		searchLayout=(LinearLayout) searchView.findViewById(R.id.common_search_layout);
		searchText=(EditText) searchView.findViewById(R.id.common_search_edit);
		
		searchText.addTextChangedListener(textWatcher);
		mListView.getRefreshableView().addHeaderView(searchView, null, false);
		
		mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(ChildMessageActivity.this.getCurrentFocus()!=null&&ChildMessageActivity.this.getCurrentFocus().getWindowToken()!=null){
						if(imm!=null){
							imm.hideSoftInputFromWindow(ChildMessageActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
						}
					
					}
				}
				return false;
			}
		});

	}
	
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clearing the search first makes the watcher reload the full list, so the network
			// result is not shown filtered.
			searchText.setText("");
			ChildMessageActivity.this.refresh();
		}
	};

	private void refresh(){
		String url=GetLockingWaitNewMsgUrl.generate(userCenter.getUser().getAid(),userCenter.getUser().getId());
		HttpRequest.get(url, httpCallback);
	}
	/**
	 * 网络刷新访客列表回调
	 */
	HttpCallback httpCallback = new HttpCallback() {
		@Override
		public void success(String data) {
			int status_code=GetLockingWaitNewMsgJSON.statusCode(data);
			if (status_code == 200) {
				// dblocks holds the rows as last loaded by refresh_local, and is passed along with
				// the server response.
				List<LockCustomer> data_lock_customers= GetLockingWaitNewMsgJSON.getLockCustomers(data,dblocks);
				lockCustomersDB.update(data_lock_customers);
				List<Chats> chats=GetLockingWaitNewMsgJSON.getNewChats(user,data);
				if(chats.size()>0){
					LogUtil.d("有新的手动消息："+ chats.size());
					for(int i=0;i<chats.size();i++){
						Chats chatsItem=chats.get(i);
						msgDB.add(chatsItem);
						// Each new chat moves the visitor's timestamp to now. This affects the
						// sort order and restarts the visitor's auto-refuse idle clock.
						lockCustomersDB.updateTimestamp(chatsItem.getOpenid(), user.getAid(), System.currentTimeMillis());
						// No notification for openids listed in newsTipDB for this account.
						if(!newsTipDB.list(user.getAid()).contains(chatsItem.getOpenid())){
							NotificationUtil.notice_single_message(ChildMessageActivity.this, chatsItem.getMsgtype(), chatsItem.getContent());
						}
						LogUtil.d("有新的手动消息["+i+"]："+ chats.get(i).getContent());
						// auto_reply sends nothing unless the user's online type is 2.
						auto_reply(chatsItem.getFansheadurl(),chatsItem.getOpenid(),chatsItem.getReplyuserid(),chatsItem.getReplyyuername());
					}
				}
				refresh_local();
			}else{
				update_count_items();
				update_tab_count();
			}
			// Ends the pull-to-refresh indicator on every outcome, failure included.
			if(mListView != null) {
				mListView.onRefreshComplete();
			}
		}
		@Override
		public void failure() {
			if(mListView != null) {
				mListView.onRefreshComplete();
			}
			update_count_items();
			update_tab_count();
		}
	};
	private List<LockCustomer> dblocks=new ArrayList<LockCustomer>();
	private List<LockCustomer> recentList=new ArrayList<LockCustomer>();
	private void refresh_local(){
		
		if(user==null){
			return;
		}
		
		if(mMessageItems.size()!=0){
			mMessageItems.clear();
		}
		if(mMessageAlways.size()!=0){
			mMessageAlways.clear();
		}
		if(dblocks.size()>0){
			dblocks.clear();
		}
		// Two separate reads, so dblocks and the displayed list are filled from their own query
		// results.
		dblocks.addAll(lockCustomersDB.getLockCustomers(user.getAid()));
		mMessageItems.addAll(lockCustomersDB.getLockCustomers(user.getAid()));

		if(mMessageItems.size()>0){
			if(recentList.size()>0){
				recentList.clear();
			}
			recentList.addAll(recentDB.list(user.getAid()));
			// Any locked visitor not yet in recentDB is added with the current time as its
			// timestamp.
			for(LockCustomer current:mMessageItems){
				boolean isInRecent=false;
				for(LockCustomer recent: recentList){
					if(recent.getOpenid().equals(current.getOpenid())){
						isInRecent=true;
					}
				}
				if (!isInRecent) {
					current.setTimestamp(System.currentTimeMillis());
					recentDB.add(current);
				}
			}
		}
		//微盟消息
		LockCustomer weimobAlways = new LockCustomer();
		weimobAlways.setIsalways(true);
		weimobAlways.setAid(2);
		weimobAlways.setOpenid("openid_ofweimob2");
		weimobAlways.setMsgtime(R.drawable.icon_t3);
		weimobAlways.setNickname(getResources().getString(R.string.weimobxiaoxi));
		weimobAlways.setNewmsgsize(weimobMsgDB.getUnreadCount(user.getAid()));
		weimobAlways.setLastmsg(weimobMsgDB.getLastMsg(user.getAid()));
		
		//订单消息
		LockCustomer ddxxAlways=new LockCustomer();
		ddxxAlways.setIsalways(true);
		ddxxAlways.setAid(3);
		ddxxAlways.setOpenid("openid_oforder3");
		ddxxAlways.setMsgtime(R.drawable.icon_t1);
		ddxxAlways.setNickname(getResources().getString(R.string.dingdanxiaoxi));
		ddxxAlways.setNewmsgsize(orderMsgDB.getUnreadCount());
		ddxxAlways.setLastmsg(orderMsgDB.getLastMsg());
	
		//会员消息
		LockCustomer hyxxAlways=new LockCustomer();
		hyxxAlways.setIsalways(true);
		hyxxAlways.setAid(4);
		hyxxAlways.setOpenid("openid_ofmember4");
		hyxxAlways.setMsgtime(R.drawable.icon_t2);
		hyxxAlways.setNickname(getResources().getString(R.string.huiyuanxiaoxi));
		hyxxAlways.setNewmsgsize(memberMsgDB.getUnreadCount());
		hyxxAlways.setLastmsg(memberMsgDB.getLastMsg());
		
		// Each fixed entry is listed only for login type 1 with the matching assist setting on.
		// The timer polls the same three categories under the same conditions.
		if(user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_wm() == 1) {
			mMessageAlways.add(weimobAlways);
		}
		if(user.getLogintype ()== Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_order() == 1) {
			mMessageAlways.add(ddxxAlways);
		}
		if(user.getLogintype ()== Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_vip() == 1) {
			mMessageAlways.add(hyxxAlways);
		}
		mMessageItems.addAll(mMessageAlways);
		
		// Runs before the sort because it sets the timestamps of the aid 2/3/4 entries from their
		// own tables, and the comparator sorts on those timestamps.
		update_count_items();
		
		Collections.sort(mMessageItems, comparator);//排序 
		
		// Pinned openids from topDB go to the front. Each group keeps the timestamp order from the
		// sort above, so pinned rows are newest first, then the rest newest first.
		List<String> topList=topDB.list(user.getAid());
		List<LockCustomer> orderedList=new ArrayList<LockCustomer>();
		
		if(mMessageItems.size() >0) {
			for(LockCustomer item:mMessageItems) {
				if(topList.contains(item.getOpenid())){
					orderedList.add(item);
				}
			}
		}
		if(mMessageItems.size() >0) {
			for(LockCustomer item:mMessageItems) {
				if(!topList.contains(item.getOpenid())){
					orderedList.add(item);
				}
			}
		}
		if(mMessageItems.size()>0){
			mMessageItems.clear();
		}
		mMessageItems.addAll(orderedList);
		
		update_tab_count();
	}
	private Comparator<LockCustomer> comparator = new Comparator<LockCustomer>() {
		
		@Override
		public int compare(LockCustomer lhs, LockCustomer rhs) {
			// Sorts newest first by comparing timestamps as decimal strings. For two 13-digit
			// millisecond values, such as 1700000000000 and 1600000000000, string order matches
			// numeric order.
			return String.valueOf(rhs.getTimestamp()).compareTo(String.valueOf(lhs.getTimestamp()));
		}
	};

	/**
	 * Unread counts and last message for ordinary visitors come from msgDB, and an empty last
	 * message is stored as "". Fixed entries take count, timestamp and last message from their own
	 * tables.
	 */
	private void update_count_items(){
		for(LockCustomer item:mMessageItems){
			if(item.getAid()!=2 && item.getAid()!=3 && item.getAid() !=4 ) {
				int count=msgDB.getUnReadCount(user.getAid(), user.getId(),item.getOpenid());
				item.setNewmsgsize(count);
				
				String last_msg_text=msgDB.getLastMsg(user.getAid(), user.getId(), item.getOpenid());
				if(!Util.isEmpty(last_msg_text)) {
					item.setLastmsg(last_msg_text);
				}else{
					item.setLastmsg("");
				}
			}
			if(item.getAid() ==2){
				int count = weimobMsgDB.getUnreadCount(user.getAid());
				item.setNewmsgsize(count);
				item.setTimestamp(weimobMsgDB.getLastMsgTimestamp(user.getAid()));
				item.setLastmsg(weimobMsgDB.getLastMsg(user.getAid()));
			}
			if(item.getAid() ==3) {
				int count = orderMsgDB.getUnreadCount();
				item.setNewmsgsize(count);
				item.setTimestamp(orderMsgDB.getLastMsgTimestamp(user.getAid()));
				item.setLastmsg(orderMsgDB.getLastMsg());
			}
			if(item.getAid() ==4) {
			
				int count = memberMsgDB.getUnreadCount();
				item.setNewmsgsize(count);
				item.setTimestamp(memberMsgDB.getLastMsgTimestamp(user.getAid()));
				item.setLastmsg(memberMsgDB.getLastMsg());
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 在这里更新底部菜单的消息提示
	 */
	private int tab_count = 0;
	/**
	 * Recomputes the badge from the tables for the rows currently listed. The activity must be
	 * hosted in an ActivityGroup whose window has maingroup_tablayout.
	 */
	public void update_tab_count() {
		tab_count = 0;
		for(LockCustomer item: mMessageItems) {
			if(item.getAid()!=2 && item.getAid()!=3 && item.getAid()!=4) {
				int count=msgDB.getUnReadCount(user.getAid(), user.getId(),item.getOpenid());
				tab_count += count;
			}
			
			if(item.getAid() ==2){
				int count = weimobMsgDB.getUnreadCount(user.getAid());
				tab_count += count;
			}
			if(item.getAid() ==3){
				int count=orderMsgDB.getUnreadCount();
				tab_count += count;
			}
			if(item.getAid() ==4){
				int count = memberMsgDB.getUnreadCount();
				tab_count += count;
			}
			
		}
		TabView tabView = (TabView) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.maingroup_tablayout);
		tabView.setTab1Count(tab_count);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 列表前有两个头部视图
		position=position-2;
		// A tap while a row is slid open only closes that row and does not open a chat.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn.getSlideStatus() != SlideView.SLIDE_STATUS_OFF) {
			mLastSlideViewWithStatusOn.shrink();
		} else if (view != null && ((SlideView) view).getSlideStatus() != SlideView.SLIDE_STATUS_OFF){
			((SlideView) view).shrink();
		} else {
			Intent goChatting = null;
			// The fixed entries open their own screens. Every other row opens the chat screen with
			// the visitor's data.
			if(mMessageItems.get(position).isIsalways()) {
				if( mMessageItems.get(position).getAid() == 2) {
					goChatting = new Intent(this,WeimobChatWeimobActivity.class);
				}
				if( mMessageItems.get(position).getAid() == 3) {
					goChatting = new Intent(this,WeimobChatOrderActivity.class);
				}
				if( mMessageItems.get(position).getAid() == 4) {
					goChatting = new Intent(this,WeimobChatMemberActivity.class);
				}
			} else {
				goChatting = new Intent(this,WeimobChattingActivity.class);
			}
			LockCustomer lockCustomer= mMessageItems.get(position);
			LockCustomer2 lockCustomer2 = Util.lockCustomer_2(lockCustomer);
			goChatting.putExtra("item", lockCustomer2);
			
			// Clears the search so the list comes back unfiltered when the user returns.
			searchText.setText("");
			
			iStartActivity(goChatting);
		}
	}

	// 当前正在解锁的SlideView
	@Override
	public void onSlide(View view, int status) {
		// Only one row stays open: opening another closes the previous one. Only a status of 2 is
		// recorded as the open row.
		if (mLastSlideViewWithStatusOn != null 
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		if(status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	private int slidePosition=-1;
	private MessageSliderAdapter.MsgSliderCallback msgSliderCallback = new MessageSliderAdapter.MsgSliderCallback() {
		@Override
		public void onClickFlag(int position) {
			LockCustomer lockCustomer= mMessageItems.get(position);
			// With no mark (flag 0), opens the mark screen with request code 206. Otherwise the
			// mark is deleted on the server, and the row index is kept for deleteCallback.
			if ((lockCustomer.getFlag()==0)) {	
				Intent markIntent=new Intent(ChildMessageActivity.this,UserMarkActivity.class);
				LockCustomer2 lockCustomer2 = Util.lockCustomer_2(lockCustomer);
				markIntent.putExtra("position", position);
				markIntent.putExtra("item", lockCustomer2);
				markIntent.putExtra("from", "message");
				startActivityForResult(markIntent, REQUEST_CODE);
				overridePendingTransition(R.anim.anim_start_slide_enter,R.anim.anim_start_slide_exit);
			}else{
				deleteFlag(lockCustomer);
				deletePosition=position;
				deleteOpenid=lockCustomer.getOpenid();
			}
		}
		
		@Override
		public void onClickDelete(int position) {
			slidePosition=position;
			LockCustomer lockCustomer= mMessageItems.get(slidePosition);
			slideOpenid=lockCustomer.getOpenid();
			refuseCustomer(lockCustomer);
		}
	};
	
	@Override
	public void single_message(Chats chat) {
		update_count_items();
	}
	
	private void deleteFlag(LockCustomer lockCustomer){
		String url = DeleteMarkURL.generate(this,String.valueOf(lockCustomer.getAid()),lockCustomer.getOpenid(),String.valueOf(user.getId()));
		HttpRequest.get(url, deleteCallback);
	
		if(dialog != null) {
			dialog.show();
		}
	}
	
	private int deletePosition=-1;
	/** The customers of the requests in flight: the list may be reloaded and re-sorted meanwhile. */
	private String deleteOpenid, slideOpenid;
	private HttpCallback deleteCallback = new HttpCallback() {
		@Override
		public void success(String data) {
			if (dialog != null) {
				dialog.dismiss();
			}
			int status_code=DeleteMarkJSON.statusCode(data);
			if (status_code == 200) {
				ToastUtil.showShort(ChildMessageActivity.this, getResources().getString(R.string.yishanchu));
				// An index of -1 means no deletion is pending. The index is reset after use, so
				// one response updates one row.
				if (deletePosition!=-1 && (deletePosition=Util.position(mMessageItems, deleteOpenid))!=-1) {
					LockCustomer lockCustomer= mMessageItems.get(deletePosition);
					lockCustomer.setFlag(0);
					lockCustomer.setFlagmark("");
					lockCustomersDB.updateFlag(lockCustomer);
					mMessageItems.get(deletePosition).setFlag(0);
					adapter.notifyDataSetChanged();
					deletePosition=-1;
				}
			}else{
				ToastUtil.showLong(ChildMessageActivity.this, getResources().getString(R.string.shanchushibai));
			}
		}
		
		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showLong(ChildMessageActivity.this, getResources().getString(R.string.shanchushibai));
		}
	};
	
	private void refuseCustomer(LockCustomer lockCustomer){
		if(dialog != null) {
			dialog.show();
		}
		String url=AccessOrRefusedCustomerUserURL.generate(user.getAid(), user.getId(),lockCustomer.getOpenid(), user.getNickNme(),"false","","");
		HttpRequest.get(url, refuseCallback);
    }

	private HttpCallback refuseCallback = new HttpCallback() {
		@Override
		public void success(String data) {
			if (dialog != null) {
				dialog.dismiss();
			}
			int status_code=AccessOrRefusedCustomerUserJSON.statusCode(data);
			if (status_code == 200) {
				
				if (slidePosition!=-1 && (slidePosition=Util.position(mMessageItems, slideOpenid))!=-1) {
					if (mLastSlideViewWithStatusOn != null) {
						mLastSlideViewWithStatusOn.shrink();
					}

					// The timer may have reloaded the list while the request was in flight, so a
					// stale index past the end is ignored. In that case the toast and the tab
					// count are not updated either.
					if(mMessageItems.size()<=slidePosition){
						return;
					}
					String openid = mMessageItems.get(slidePosition).getOpenid() ;
					
					String headurl= mMessageItems.get(slidePosition).getHeadimageurl() ;
					if(Util.isEmpty(headurl)){
						headurl="";
					}
					// Marks the visitor's stored chats as read before the row is removed, so the
					// tab badge computed just after no longer includes them.
					if(!Util.isEmpty(openid)) {
						List<Chats> db_msgs = msgDB.list(user.getAid(), user.getId(), openid, headurl);
						for(Chats chats: db_msgs) {
							msgDB.update_read_flag(chats);
						}
					}
					
					mMessageItems.remove(slidePosition);
					adapter.notifyDataSetChanged();
				}
				// the store still holds the refused customer until the server's list replaces it
				refresh();
				ToastUtil.showShort(ChildMessageActivity.this, getResources().getString(R.string.yishanchu));
				update_tab_count();
			}else{
				ToastUtil.showShort(ChildMessageActivity.this, getResources().getString(R.string.shanchushibai));
			}
		}
		
		@Override
		public void failure() {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(ChildMessageActivity.this, getResources().getString(R.string.shanchushibai));
		}
	};
	
	private HttpCallback refuseBatchCallback = new HttpCallback() {
		@Override
		public void success(String data) {
			LogUtil.d("refuseBatchCallbackresponse:" + data);
			int status_code=BatchRefusedJSON.statusCode(data);
			if (status_code==200) {
				refresh(); 
				update_tab_count();
			}
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	private HttpCallback autoAccessCallback = new HttpCallback() {
		@Override
		public void success(String data) {
			LogUtil.d("autoAccessCallback response:" + data);
			int status_code = BatchAccessJSON.statusCode(data);
			if (status_code==200) {
				refresh(); 
			}
		}
		@Override
		public void failure() {
		}
	};
	
	private HttpCallback get_push_weimob_message_callback = new HttpCallback() {
		@Override
		public void success(String data) {
			int status_code=GetPushMessageJSON.statusCode(data);
			if (status_code==200) {
				List<WeimobMessage> msgs = GetPushMessageJSON.list_weimobs(data);
				if (msgs.size() >=1) {
					LogUtil.d("get_push_weimob_message_callback response:" + data);
					// Each category raises its own notification id.
					if(!newsTipDB.list(user.getAid()).contains("openid_ofweimob2"))
					NotificationUtil.notice (ChildMessageActivity.this, NotificationUtil.TYPE_NEW_WEIMOB);
					for(int i=0;i<msgs.size();i++) {
						WeimobMessage weimobMessage=msgs.get(i);
						WeimobMsgDB weimobMsgDB= new WeimobMsgDB(ChildMessageActivity.this);
						weimobMsgDB.addWeimobMsg(user.getAid(),weimobMessage);
					}
					update_count_items();
					update_tab_count();
				}
			}
		}
		@Override
		public void failure() {
			
		}
	};
	
	private HttpCallback get_push_order_message_callback = new HttpCallback() {
		@Override
		public void success(String data) {
			int status_code=GetPushMessageJSON.statusCode(data);
			if (status_code==200) {
				List<WeimobMessage> msgs = GetPushMessageJSON.list_order(data);
				if (msgs.size() >= 1) {
					LogUtil.d("get_push_order_message_callback response:" + data);
					if(!newsTipDB.list(user.getAid()).contains("openid_oforder3"))
					NotificationUtil.notice (ChildMessageActivity.this, NotificationUtil.TYPE_NEW_ORDER);
					for(int i=0;i<msgs.size();i++) {
						WeimobMessage weimobMessage = msgs.get(i);
						// Order messages are stamped with the time of arrival. Any stored message
						// with the same order id is deleted first, so each order keeps one entry.
						weimobMessage.setTimestamp(System.currentTimeMillis());
						new OrderMsgDB(ChildMessageActivity.this).delete(weimobMessage.getOrderid());
						new OrderMsgDB(ChildMessageActivity.this).addOrderMsg(user.getAid(), weimobMessage);
					}
					update_count_items();
					update_tab_count();
				}
			}
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	private HttpCallback get_push_member_message_callback = new HttpCallback() {
		@Override
		public void success(String data) {
			int status_code=GetPushMessageJSON.statusCode(data);
			if (status_code==200) {
				List<WeimobMessage> msgs = GetPushMessageJSON.list_members(data);
				if (msgs.size()>=1) {
					LogUtil.d("get_push_member_message_callback response:" + data);
					if(!newsTipDB.list(user.getAid()).contains("openid_ofmember4"))
					NotificationUtil.notice (ChildMessageActivity.this, NotificationUtil.TYPE_NEW_MEMBER);
					for(int i=0;i<msgs.size();i++) {
						WeimobMessage weimobMessage=msgs.get(i);
						weimobMessage.setTimestamp(System.currentTimeMillis());
						MemberMsgDB memberMsgDB= new MemberMsgDB(ChildMessageActivity.this);
						memberMsgDB.addMsg(user.getAid(),weimobMessage);
					}
					update_tab_count();
					update_count_items();
				}
			}
			
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	@Override
	public void weimob_msg(WeimobMessage weimobMessage) {
		update_count_items();
	}

	@Override
	public void order_msg(WeimobMessage weimobMessage) {
		update_count_items();
	}

	@Override
	public void member_msg(WeimobMessage weimobMessage) {
		update_count_items();
	}
	
	
	
	private void auto_refuse_function() {
		user = userCenter.getUser();
		int autoRefuseTime = user.getAutoCloseMin();
		String autoRefuseMessage = user.getAutoCloseReply();
		// Auto refusal applies only when the login type is not 1 and the PC settings flag is on.
		// An autoRefuseTime of 0 turns it off.
		if(user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB || user.getSet_use_pcset() == 0) {
			return;
		}
		
		if(autoRefuseTime==0) {
			LogUtil.d("autoRefuseTime:" + autoRefuseTime);
			return;
		}
		// Minutes to milliseconds, for example 30 min gives 1,800,000 ms. The product is computed
		// in int before widening, so it stays correct up to 35,791 minutes.
		long refuseDistance = autoRefuseTime * 60 * 1000;
		if(mMessageItems!=null && mMessageItems.size()>=1) {
			List<String> openids=new ArrayList<String>();
			for(LockCustomer item: mMessageItems) {
				// The idle clock starts at whichever is later, the stored auto-refuse start time
				// or the customer's timestamp. Idle time before that start time never counts
				// toward a refusal.
				long default_start_timestamp = shareDB.getAutoRefuseTimestamp();
				long lock_customer_timestamp = item.getTimestamp();
				if(default_start_timestamp > lock_customer_timestamp) {
					lock_customer_timestamp = default_start_timestamp;
				}
				long distance = System.currentTimeMillis() - lock_customer_timestamp;
				if(distance >= refuseDistance) {
					openids.add(item.getOpenid());
				}
			}
			if (openids.size()>0) {
				LogUtil.d("openids:" + openids.toString());
				String refuse_url=BatchRefusedURL.generate(user.getAid(),user.getId(),user.getNickNme(),openids, autoRefuseMessage);
				HttpRequest.get(refuse_url, refuseBatchCallback);
			}
		}
	}

	private void auto_access_function() {
		user = userCenter.getUser();
		int autoGetTimes= user.getAutoGetTimes();
		// Auto accept is skipped for login type 1, when PC settings are off, or when online type
		// is 2, the same away state that triggers auto reply.
		if(user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB || user.getSet_use_pcset() == 0 || user.getOnlinetype ()==Constant.OnLineType.LEAVE) {
			return;
		}
		
		if(autoGetTimes==0) {
			LogUtil.d("autoRefuseTime:" + autoGetTimes);
			return;
		}
		
		LogUtil.d("autoGetTimes:" + autoGetTimes);
		List<LockCustomer> locks= lockCustomersDB.getLockCustomers(user.getAid());
		
		// Requests only the shortfall. For example, autoGetTimes 5 with 3 locked customers asks
		// for 2 more. Nothing is requested once the limit is reached.
		if (autoGetTimes > locks.size()) {
			int count = autoGetTimes-locks.size();
			String auto_access_url =  BatchAccessURL.generate(user.getAid(),user.getId(),user.getNickNme(),count,"");
			HttpRequest.get(auto_access_url, autoAccessCallback);
		}
	}
	
	private void refresh_weimob_message() {
		String request_weimob_url=GetPushMessageURL.generate(user.getAid(), user.getId(),"Weimob");
		HttpRequest.get(request_weimob_url, get_push_weimob_message_callback);
	}
	
	private void refresh_order_message() {
		String request_order_url=GetPushMessageURL.generate(user.getAid(), user.getId(),"Order");
		HttpRequest.get(request_order_url, get_push_order_message_callback);
	}
	
	private void refresh_member_message() {
		String request_member_url=GetPushMessageURL.generate(user.getAid(), user.getId(),"Member");
		HttpRequest.get(request_member_url, get_push_member_message_callback);
	}

	@Override
	public void queue_changed() {
		
	}
	@Override
	public void off_line() {
		
	}

	@Override
	public void onNetworkChange(int status) {
		
	}
	
	private void auto_reply(String headImageUrl,String openid,int userid,String nickname){
		user=userCenter.getUser();
		LogUtil.d("=========================自动回复==========================="+ user.getOnlinetype());
		// Online type 2 means away. With no stored text the reply falls back to "离开状态".
		if(user.getOnlinetype()==Constant.OnLineType.LEAVE){ //离开状态
			LogUtil.d("=========================getOnlinetype 2===========================");
			String auto_text=autoReplyDB.getAutoText(getCurrentUser().getId());
			LogUtil.d("auto_text:" + auto_text);
			if(Util.isEmpty(auto_text)){
				auto_text="离开状态";
			}
			LogUtil.d("=========================自动回复auto_text===========================" + auto_text);
			final Chats chatsItem_auto = new Chats();
			chatsItem_auto.setMsgtype("text");
			chatsItem_auto.setIo_type(2);
			chatsItem_auto.setContent(auto_text);
			chatsItem_auto.setNews_title("");
			chatsItem_auto.setNews_description("");
			chatsItem_auto.setNews_image("");
			chatsItem_auto.setFormat("");
			chatsItem_auto.setStream("");
			chatsItem_auto.setCustomerServiceId(user.getId());
			chatsItem_auto.setCustomerServiceName(user.getName());
			chatsItem_auto.setCustomerServiceHeadUrl(user.getHeadUrl());
			chatsItem_auto.setAid(user.getAid());
			chatsItem_auto.setFansheadurl(headImageUrl);
			chatsItem_auto.setOpenid(openid);
			chatsItem_auto.setPicUrl("");
			chatsItem_auto.setBigPicUrl("");
			chatsItem_auto.setLoca_x("");
			chatsItem_auto.setLoca_y("");
			chatsItem_auto.setScale("");
			chatsItem_auto.setLabel("");
			chatsItem_auto.setReplyuserid(userid);
			chatsItem_auto.setReplyyuername(nickname);
			chatsItem_auto.setReadflag(200);
			chatsItem_auto.setIsauto(200);
			chatsItem_auto.setStatus(2);
			// Moves the visitor's timestamp to now and refreshes the counts before sending. Either
			// send result refreshes them again with the returned chat item.
			lockCustomersDB.updateTimestamp(chatsItem_auto.getOpenid(), user.getAid(), System.currentTimeMillis());
			single_message(chatsItem_auto);
			ChattingUtil.sendAutoMsg(ChildMessageActivity.this,chatsItem_auto,new HttpEntityCallback() {
						@Override
						public void success(HttpEntity entity) {
							single_message(entity.getChatItem());
						}
						@Override
						public void failure(HttpEntity entity) {
							single_message(entity.getChatItem());
						}});
			LogUtil.d("=========================自动回复=sendMsg==========================");
		}
	}
}
