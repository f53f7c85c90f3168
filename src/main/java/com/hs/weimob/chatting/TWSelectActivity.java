/*
 * Shows a paged, pull-to-refresh list of TWItem entries for the account so the user can pick
 * several. refresh loads page 1 and replaces the list. Each time the last row becomes visible,
 * loadMore appends the next page; isLoading and isOver keep those requests from overlapping or
 * running past the end. Taps toggle a row's selection and update the count badge. The send area
 * returns the selected items in the "list" extra with result code 900, then finishes.
 */
package com.hs.weimob.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.TWSelectAdapter;
import com.hs.weimob.entities.TWItem;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetTuWenJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshListView;
import com.hs.weimob.url.GetTuWenURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TWSelectActivity extends WeimobBaseActivity implements View.OnClickListener {

	private PullToRefreshListView listView;
	private List<TWItem> list;
	private TWSelectAdapter adapter;
	private TextView countText;
	/**
	 * page holds the number of the last page requested. loadMore raises it before sending, and the
	 * callbacks lower it again whenever nothing was appended, so it ends up equal to the last page
	 * actually loaded.
	 */
	private int page = 1;
	/**
	 * Set before loadMore runs and cleared by every callback path, so at most one request is in
	 * flight from scrolling.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true once a later page comes back empty; after that, scrolling stops requesting
	 * until refresh resets it.
	 */
	private boolean isOver = false;
	private User user;
	
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			if(!isLoading && !isOver){
				isLoading = true;
				//加载更多
                loadMore();
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refresh();
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position is shifted down by one before indexing list, so position 3
			// toggles list.get(2).
			int realPosition = arg2-1;
			if(list.size()>realPosition){
				if(list.get(realPosition).isSelected()){
					list.get(realPosition).setSelected(false);
				}else{
					list.get(realPosition).setSelected(true);
				}
				LogUtil.d("TW:"+list.get(realPosition).getUrl());
				adapter.notifyDataSetChanged();
			}
			// The count is rebuilt from the whole list on every tap. For example, two selected
			// rows show "2", while zero hides the badge.
			int count=0;
			if(list.size()>0){
				for(TWItem item:list){
					if(item.isSelected()){
						count++;
					}
				}
			}
			if(count>0){
				countText.setVisibility(View.VISIBLE);
				countText.setText(String.valueOf(count));
			}else{
				countText.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Page-1 results replace the whole list.
	 */
	private HttpCallback refreshCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			LogUtil.d("response:"+response);
			listView.onRefreshComplete();
			isLoading = false;
			List<TWItem> netList = GetTuWenJSON.list(response);
			if(list.size()>0){
				list.clear();
			}
			list.addAll(netList);
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void failure() {
			listView.onRefreshComplete();
			isLoading = false;
		}
	};
	
	private HttpCallback loadMoreCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			isLoading = false;
			if(GetTuWenJSON.statusCode(response)==200){
				List<TWItem> netList = GetTuWenJSON.list(response);
				if(netList.size()>0){
					list.addAll(netList);
					adapter.notifyDataSetChanged();
				}else{
					// An empty page marks the end. If page 3 comes back empty, isOver becomes true
					// and page returns to 2.
					isOver = true;
					page--;
				}
			} else {
				// On an error status the page number is rolled back, so the next time the last row
				// shows, the same page is requested again.
				page--;
			}
		}
		
		@Override
		public void failure() {
			isLoading = false;
			page--;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_select_layout);
		user = UserCenter.getInstance(this).getUser();
		initView();
		refresh();
	}

	private void initView(){
		((TextView)findViewById(R.id.tw_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		findViewById(R.id.tw_toplayout_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tw_toplayout_title)).setText(getResources().getString(R.string.xuanzetuwen));
		((TextView)findViewById(R.id.tw_toplayout_right)).setText(getResources().getString(R.string.fasong));
		// onClick treats tw_rightlayout, not the tw_toplayout_right text, as the send action.
		findViewById(R.id.tw_rightlayout).setOnClickListener(this);
		findViewById(R.id.tw_toplayout_left).setOnClickListener(this);
		countText = (TextView) findViewById(R.id.tw_topright_count);
		listView = (PullToRefreshListView) findViewById(R.id.tw_select_listview);
		list = new ArrayList<TWItem>();
		adapter = new TWSelectAdapter(this, list);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLastItemVisibleListener(onLastItemVisibleListener);
		listView.setRefreshing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_toplayout_left:
			ifinish();
			break;
		case R.id.tw_rightlayout:
			List<TWItem> selectList = new ArrayList<TWItem>();
			if(list.size()>0){
				for(int i=0;i<list.size();i++){
					if(list.get(i).isSelected()){
						selectList.add(list.get(i));
					}
				}
			}
			Intent resultIntent = new Intent();
			// The cast is needed because putExtra has no List overload; ArrayList implements
			// Serializable.
			resultIntent.putExtra("list", (Serializable)selectList);
			setResult(900, resultIntent);
			ifinish();
			break;
		default:
			break;
		}
	}
	
	private void refresh(){
		// Resets paging so a refresh after reaching the end can load further pages again.
		page = 1;
		String url = GetTuWenURL.generate(user.getAid(), page);
		LogUtil.d("URL:"+url);
		HttpRequest.get(url, refreshCallback);
		isLoading = true;
		isOver = false;
	}
	private void loadMore(){
		page++;
		String url = GetTuWenURL.generate(user.getAid(), page);
		HttpRequest.get(url, loadMoreCallback);
	}
}
