/*
 * Shows the chat history between the agent passed in as "user" and the customer passed in as
 * "item", ten messages per page, with page navigation, text search, voice playback, image viewing
 * and a clear action. request() either refills currentList from the page cache or fetches the page
 * over HTTP. httpCallback caches the result, stores new rows in MsgHistoryDB and, on the first
 * response only, fixes the total count, page count and anchor id. pages and historys are parallel
 * lists in fetch order, so a page's cache index is its position in pages, not its page number.
 * resetStatus() runs after each page change to refresh the title and navigation buttons, and
 * search scans only pages already cached.
 */
package com.hs.weimob.chatting;

import android.app.Dialog;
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
import com.hs.weimob.adapters.HistoryChattingAdapter;
import com.hs.weimob.adapters.HistoryResultAdapter;
import com.hs.weimob.database.MsgHistoryDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.HistoryResultItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.image.ImageViewerActivity;
import com.hs.weimob.json.GetHistoryChatMsgByAIdAndOpenIdJSON;
import com.hs.weimob.media.SoundPlayer;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.GetHistoryChatMsgByAIdAndOpenIdURL;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ChattingHistoryActivity extends WeimobBaseActivity implements View.OnClickListener{

	private int aid;
	private int cid;
	private String openid;
	private ListView listView;
	/**
	 * Rows of the page on screen; the adapter holds this same list, so it is cleared and refilled
	 * in place and never reassigned.
	 */
	private List<Chats> currentList;
	/**
	 * Fetched pages in the order they arrived; entry i belongs to the page number stored at
	 * pages.get(i).
	 */
	private List<List<Chats>> historys;
	/**
	 * Page numbers already fetched, parallel to historys; a page in here is served from memory and
	 * never requested again.
	 */
	private List<Integer> pages=new ArrayList<Integer>();
	private ImageView historyBackAll;
	private ImageView historyBack;
	private ImageView historyTowards;
	private ImageView historyTowardsAll;
	private ImageView historyDelete;
	private ConfirmDialog confirmDialog;
	private ConfirmCallback callback;
	private HistoryChattingAdapter adapter;
	private MsgHistoryDB msgHistoryDB;
	private SoundPlayer soundPlayer;
	private Chats playing=new Chats();//the row whose clip plays, whichever page is shown
	/**
	 * True until the first successful response, which alone sets sum_count, sum_page and
	 * index_position_id.
	 */
	private boolean isFristEnter=true;
	/**
	 * Zero-based page shown; the title displays page+1.
	 */
	private int page=0;
	/**
	 * Offset sent to the server, page times REQUEST_TIME_COUNT; for example page 2 gives offset
	 * 20.
	 */
	private int index_position;
	/**
	 * Starts at 0 for the first request, then stays fixed at the id of the first row of the first
	 * response and goes into every later URL.
	 */
	private int index_position_id;
	private Dialog dialog;
	private LockCustomer lockCustomer;
	private User user;
	
	private List<User> users;
	
	private int sum_count=0;
	private int sum_page=0;
	/**
	 * Page size used both for the request offset and for working out sum_page.
	 */
	private static final int REQUEST_TIME_COUNT=10;
	
	private ListView resultListview;
	private EditText searchText;
	private LinearLayout buttomLayout;
	/**
	 * Search hits rebuilt on each text change; each item remembers its page number and its row
	 * index within that page.
	 */
	private List<HistoryResultItem> historyItems;
	private HistoryResultAdapter historyResultAdapter;
	
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_history_layout);
		// All three extras must be present: user and lockCustomer are dereferenced right away.
		user=(User) this.getIntent().getSerializableExtra("user");
		users=(List<User>) this.getIntent().getSerializableExtra("users");
		lockCustomer=(LockCustomer) this.getIntent().getSerializableExtra("item");
		msgHistoryDB=new MsgHistoryDB(ChattingHistoryActivity.this);
		aid=user.getAid();
		cid=user.getId();
		openid=lockCustomer.getOpenid();
		LogUtil.d("entry:AID:"+aid);
		LogUtil.d("entry:CID:"+cid);
		LogUtil.d("entry:Openid:"+openid);
		historys=new ArrayList<List<Chats>>();
		currentList=new ArrayList<Chats>();
		soundPlayer=SoundPlayer.getInstance(this);
		// Built before initView() because initView() hands it to the ConfirmDialog.
		callback=new ConfirmCallback() {
			@Override
			public void second() {//清空
				ToastUtil.showShort(ChattingHistoryActivity.this, ChattingHistoryActivity.this.getResources().getString(R.string.yiqingkong));
				if(historys.size()>0){
					for(List<Chats> item:historys){
						if(item!=null&&item.size()>0){
							item.clear();
						}
					}
				}
				if(currentList.size()>0){
					currentList.clear();
				}
				// Clearing only affects the in-memory lists; rows already written to MsgHistoryDB
				// are left alone.
				adapter.notifyDataSetChanged();
				sum_count=0;
				// With sum_count 0 and sum_page 1 the title reads (1/1) and resetStatus() disables
				// all four navigation buttons.
				sum_page=1;
				page=0;
				resetStatus();
			}
			@Override
			public void frist() {

			}

			@Override
			public void dismiss() {
			}
		};
		// initView() must run before request() so that the adapter and progress dialog exist when
		// the response arrives.
		initView();
		request();
	}
	
	/**
	 * Serves the current page from the cache when it was fetched before, otherwise fetches it
	 * asynchronously and leaves the rest to httpCallback.
	 */
	private void request(){
		if(dialog!=null){
			dialog.show();
		}
		index_position=page*REQUEST_TIME_COUNT;
		String url=GetHistoryChatMsgByAIdAndOpenIdURL.generate(aid, cid, openid, index_position, REQUEST_TIME_COUNT, index_position_id);
		// The loop below maps the page number to its cache index by searching pages, because pages
		// are cached in fetch order rather than page order.
		if(pages.contains(page)){
			for(int i=0;i<pages.size();i++){
				if(pages.get(i)==page){
					if(currentList.size()>0){
						currentList.clear();
					}
					if(historys.size()>i){
						currentList.addAll(historys.get(i));
						adapter.notifyDataSetChanged();
						resetStatus();
					}
				}
			}
			if(dialog!=null){
				dialog.dismiss();
			}
		}else{
			// The dialog shown above stays up until httpCallback dismisses it on success or
			// failure.
			HttpRequest.get(url, httpCallback);	
		}
	}
	
	/**
	 * Handles both the first load and every later uncached page. On failure or a status other than
	 * 200 it only closes the dialog, so the list shows the rows it showed before.
	 */
	private HttpCallback httpCallback=new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("Reponse:"+response);
			if(dialog!=null){
				dialog.dismiss();
			}
			if(GetHistoryChatMsgByAIdAndOpenIdJSON.statusCode(response)==200){
				List<Chats> chats=GetHistoryChatMsgByAIdAndOpenIdJSON.parse(response,lockCustomer,users);
				// The page is cached only once, keeping pages and historys the same length so
				// their indexes stay aligned.
				if(!pages.contains(page)){
					pages.add(page);
					historys.add(chats);
					if(chats.size()>0){
						for(int i=0;i<chats.size();i++){
							chats.get(i).setAid(aid);
							chats.get(i).setCustomerServiceId(cid);
							// The id list is re-read for every row, so a row added earlier in this
							// same loop also counts as already stored.
							List<Integer> ids=msgHistoryDB.listIds(aid, cid, openid);
							if(!ids.contains(chats.get(i).getId())){
								msgHistoryDB.add(chats.get(i));
							}
						}
					}
				}
				// currentList is emptied and refilled rather than replaced, because the adapter
				// holds a reference to it.
				if(currentList.size()>0){
					currentList.clear();
				}
				currentList.addAll(chats);
				adapter.notifyDataSetChanged();
				if(isFristEnter){
					if(chats.size()>0){
						index_position_id=chats.get(0).getId();
					}
					sum_count=GetHistoryChatMsgByAIdAndOpenIdJSON.count(response);
					// Rounds up, for example 25 messages give 25/10 = 2 plus 1 for the remainder,
					// so 3 pages; 0 messages are forced to 1 page so the title never shows a zero
					// page count.
					sum_page=sum_count/REQUEST_TIME_COUNT;
					if(sum_count%REQUEST_TIME_COUNT!=0){
						sum_page++;
					}
					if(sum_count==0){
						sum_page=1;
					}
					isFristEnter=false;
				}
				resetStatus();
			}
		}
		
		@Override
		public void failure() {
			if(dialog!=null){
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Sets the title to "(page+1/sum_page)", resets all buttons to enabled with the active images,
	 * then disables the ends that do not apply.
	 */
	private void resetStatus(){
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.liaotianjilu)+"("+(page+1)+"/"+sum_page+")");
		historyBackAll.setImageResource(R.drawable.icon_history_backall_1);
		historyBack.setImageResource(R.drawable.icon_history_back_1);
		historyTowards.setImageResource(R.drawable.icon_history_forward_1);
		historyTowardsAll.setImageResource(R.drawable.icon_history_forwardall_1);
		historyDelete.setImageResource(R.drawable.icon_history_delete_1);
		historyBackAll.setEnabled(true);
		historyBack.setEnabled(true);
		historyTowards.setEnabled(true);
		historyTowardsAll.setEnabled(true);
		// Ten or fewer messages fit on one page, so all four navigation buttons are disabled.
		if(sum_count<REQUEST_TIME_COUNT+1){
			historyBackAll.setImageResource(R.drawable.icon_history_backall_2);
			historyBack.setImageResource(R.drawable.icon_history_back_2);
			historyTowards.setImageResource(R.drawable.icon_history_forward_2);
			historyTowardsAll.setImageResource(R.drawable.icon_history_forwardall_2);
			historyBackAll.setEnabled(false);
			historyBack.setEnabled(false);
			historyTowards.setEnabled(false);
			historyTowardsAll.setEnabled(false);
			historyDelete.setImageResource(R.drawable.icon_history_delete_1);
		}else{
			// On the first page only backward movement is disabled; on a middle page both checks
			// fail and all buttons stay enabled.
			if(page==0){
				historyBackAll.setImageResource(R.drawable.icon_history_backall_2);
				historyBack.setImageResource(R.drawable.icon_history_back_2);
				historyTowards.setImageResource(R.drawable.icon_history_forward_1);
				historyTowardsAll.setImageResource(R.drawable.icon_history_forwardall_1);
				historyBackAll.setEnabled(false);
				historyBack.setEnabled(false);
				historyTowards.setEnabled(true);
				historyTowardsAll.setEnabled(true);
				historyDelete.setImageResource(R.drawable.icon_history_delete_1);
			}
			// On the last page only forward movement is disabled; when the first page is also the
			// last, this branch runs second and its settings win.
			if(page==sum_page-1){
				historyBackAll.setImageResource(R.drawable.icon_history_backall_1);
				historyBack.setImageResource(R.drawable.icon_history_back_1);
				historyTowards.setImageResource(R.drawable.icon_history_forward_2);
				historyTowardsAll.setImageResource(R.drawable.icon_history_forwardall_2);
				historyBackAll.setEnabled(true);
				historyBack.setEnabled(true);
				historyTowards.setEnabled(false);
				historyTowardsAll.setEnabled(false);
				historyDelete.setImageResource(R.drawable.icon_history_delete_1);
			}
		}
	}
	
	
	/**
	 * Wires the title bar, search box, navigation buttons, both lists and the progress dialog. The
	 * navigation buttons start with the inactive images until the first resetStatus().
	 */
	private void initView(){
		((TextView)findViewById(R.id.common_toplayout_left)).setText(this.getResources().getString(R.string.fanhui));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.liaotianjilu));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		searchText=(EditText) findViewById(R.id.common_search_edit);
		searchText.addTextChangedListener(textWatcher);
		buttomLayout=(LinearLayout) findViewById(R.id.chat_history_buttomlayout);
		historyBackAll=(ImageView) findViewById(R.id.history_backall);
		historyBack=(ImageView) findViewById(R.id.history_back);
		historyTowards=(ImageView) findViewById(R.id.history_towards);
		historyTowardsAll=(ImageView) findViewById(R.id.history_towardsall);
		historyDelete=(ImageView) findViewById(R.id.history_delete);
		
		historyBackAll.setOnClickListener(this);
		historyBack.setOnClickListener(this);
		historyTowards.setOnClickListener(this);
		historyTowardsAll.setOnClickListener(this);
		historyDelete.setOnClickListener(this);
		historyBackAll.setImageResource(R.drawable.icon_history_backall_2);
		historyBack.setImageResource(R.drawable.icon_history_back_2);
		historyTowards.setImageResource(R.drawable.icon_history_forward_2);
		historyTowardsAll.setImageResource(R.drawable.icon_history_forwardall_2);
		historyDelete.setImageResource(R.drawable.icon_history_delete_1);
		confirmDialog=new ConfirmDialog(this, 1, callback);
		confirmDialog.setText(getResources().getString(R.string.qingkongxiaoxijilu), getResources().getString(R.string.qinkong), getResources().getString(R.string.quxiao));
		listView=(ListView) findViewById(R.id.chathistory_listview);
		resultListview=(ListView) findViewById(R.id.chathistory_resultlistview);
		// Touching either list hides the soft keyboard opened by the search box.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					  if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null)  
					  {  
					    if(imm!=null){
							 imm.hideSoftInputFromWindow(ChattingHistoryActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						}
					  }
				}
				// Returning false lets the list still handle the touch for scrolling and clicks.
				return false;
			}
		});
		
		resultListview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					  if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null)  
					  {  
					    if(imm!=null){
							 imm.hideSoftInputFromWindow(ChattingHistoryActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						}
					  }
				}
				return false;
			}
		});
		resultListview.setOnItemClickListener(onItemClickListener);
		historyItems=new ArrayList<HistoryResultItem>();
		historyResultAdapter=new HistoryResultAdapter(this, historyItems);
		resultListview.setAdapter(historyResultAdapter);
		listView.setVisibility(View.VISIBLE);
		resultListview.setVisibility(View.GONE);
		// imm is set only after the touch listeners are attached, which is why they check it for
		// null.
		imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		adapter=new HistoryChattingAdapter(this, currentList);
		adapter.setOnItemClicker(onItemClicker);
		listView.setAdapter(adapter);
		dialog=DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}
	/**
	 * Opens the page that holds a search hit and scrolls to the hit's row.
	 */
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Clearing the box fires the text watcher's empty branch, which shows the main list
			// again but keeps historyItems, so the delayed scroll below can still read the clicked
			// item.
			searchText.setText("");
			// Search hits come only from cached pages, so the loop below always finds this page in
			// the cache.
			page=historyItems.get(position).getPage();
			if(pages.size()>0){
				for(int i=0;i<pages.size();i++){
					if(pages.get(i)==page){
						if(currentList.size()>0){
							currentList.clear();
						}
						if(historys.size()>i){
							currentList.addAll(historys.get(i));
							adapter.notifyDataSetChanged();
							resetStatus();
						}
					}
				}
			}
			// jump to the matched message once the list has been refilled
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(historyItems.get(position).getPosition());
				}
			}, 10);
		}
	};
	
	/**
	 * Switches between the paged list and the search results as the search text changes.
	 */
	private TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String textKey=searchText.getText().toString();
			// Empty text brings back the main list and bottom bar and scrolls to the top;
			// historyItems keeps its contents.
			if(s==null||s.equals("")||Util.isEmpty(textKey)){
				listView.setVisibility(View.VISIBLE);
				buttomLayout.setVisibility(View.VISIBLE);
				resultListview.setVisibility(View.GONE);
				if(currentList.size()>0){
					listView.setSelection(0);
				}
			}else{
				if(currentList==null){
					LogUtil.d("【【【【What the fuck....");
				}
				// Search runs only while the page on screen has at least one row; otherwise the
				// views stay as they are.
				if(currentList.size()>=1){
					listView.setVisibility(View.GONE);
					buttomLayout.setVisibility(View.GONE);
					((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.liaotianjilu));
					resultListview.setVisibility(View.VISIBLE);
					if(historyItems.size()>0){
						historyItems.clear();
					}
					// Scans every cached page in fetch order, keeping only text messages whose
					// content contains the typed text.
					for(int i=0;i<historys.size();i++){
						for(int j=0;j<historys.get(i).size();j++){
							Chats chats=historys.get(i).get(j);
							if(chats.getMsgtype().equals("text")){
								if(!Util.isEmpty(chats.getContent())&&chats.getContent().contains(s)){
									HistoryResultItem historyResultItem=new HistoryResultItem();
									String headUrl="";
									String nickName="";
									// io_type 1 takes its name from lockCustomer and io_type 2
									// from its agent. Any other value leaves the head url and name
									// empty.
									if(chats.getIo_type()==1){
										headUrl=chats.getFansheadurl();
										nickName=lockCustomer.getNickname();
										historyResultItem.setIotype(1);
									}
									if(chats.getIo_type()==2){
										headUrl=chats.getCustomerServiceHeadUrl();
										nickName=chats.getCustomerServiceName();
										historyResultItem.setIotype(2);
									}
									historyResultItem.setHeadimg(headUrl);
									historyResultItem.setMessage(chats.getContent());
									historyResultItem.setTitle(nickName);
									historyResultItem.setTime(chats.getAddtime());
									// Stores the page number from pages rather than the cache
									// index i, so onItemClickListener can look the page up the
									// same way request() does.
									historyResultItem.setPage(pages.get(i));
									historyResultItem.setPosition(j);
									historyItems.add(historyResultItem);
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
	
	/**
	 * Whether playback finishes or fails, the row last started is given event key "2" and the list
	 * is redrawn.
	 */
	private SoundPlayer.SoundPlayCallback soundPlayCallback=new SoundPlayer.SoundPlayCallback() {
		@Override
		public void onOver(int position) {
            playing.setEventKey("2");
    		adapter.notifyDataSetChanged();
		}
		@Override
		public void onError(int position) {
            playing.setEventKey("2");
    		adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Handles taps on voice, image, news and error items in the history list; only voice and image
	 * taps do anything.
	 */
	private HistoryChattingAdapter.OnItemClicker onItemClicker=new HistoryChattingAdapter.OnItemClicker() {
		@Override
		public void onClickSound(int position) {
			// Voice rows with io_type 1 or 2 are handled the same way; any other value plays
			// nothing and only redraws the list.
			if(currentList.get(position).getIo_type()==1){
				// The player is shared, so a clip still playing is stopped and its row given event
				// key "2" before the new clip starts.
				int stop_position=soundPlayer.isPlaying();
				if (stop_position!=-1) {
					soundPlayer.stop();
					playing.setEventKey("2");
				}
				soundPlayer.play(position,currentList.get(position).getContent(),soundPlayCallback);
	            currentList.get(position).setEventKey("1");
	            playing=currentList.get(position);
			}
			if(currentList.get(position).getIo_type()==2){
				int stop_position=soundPlayer.isPlaying();
				if (stop_position!=-1) {
					soundPlayer.stop();
					playing.setEventKey("2");
				}
				soundPlayer.play(position,currentList.get(position).getContent(),soundPlayCallback);
	            currentList.get(position).setEventKey("1");
	            playing=currentList.get(position);
			}
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onClickNews(int position) {
			
		}
		@Override
		public void onClickImage(int position) {
			Intent imageviewerIntent=new Intent(ChattingHistoryActivity.this,ImageViewerActivity.class);
			Chats item=currentList.get(position);
			// Status 2 or 4 opens the picture by its URL as type 2; any other status opens the
			// image URI as type 3.
			if(item.getStatus()==2||item.getStatus()==4){
				imageviewerIntent.putExtra("type", 2);
				imageviewerIntent.putExtra("imageUrl",item.getPicUrl());
			}else{
				imageviewerIntent.putExtra("type",3);
				imageviewerIntent.putExtra("imageUri", item.getImageUri());
			}
			startActivity(imageviewerIntent);
		}
		@Override
		public void onClickError(int position) {
			
		}
	};
	

	@Override
	protected void onDestroy() {
		soundPlayer.stop();//its callback would touch this screen after it is gone
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The four navigation buttons only change page and call request(), which picks the cache
		// or the network.
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.history_backall:
			page=0;
			request();
			break;
		case R.id.history_back:
			// Backward movement is clamped at page 0.
			page--;
			if(page<0){
				page=0;
			}
			request();
			break;
		case R.id.history_towards:
			page++;
			// Forward movement is clamped at the last page, for example sum_page 3 keeps page at
			// 2.
			if(page>sum_page-1){
				page=sum_page-1;
			}
			request();
			break;
		case R.id.history_towardsall:
			page=sum_page-1;
			request();
			break;
		case R.id.history_delete:
			// The list is cleared only if the user confirms, through callback.second().
			confirmDialog.show();
			break;
		default:
			break;
		}
	}

}
