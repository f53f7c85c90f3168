/*
 * Lets the user edit one customer's tags. refresh fetches every tag for the account's aid, and
 * httpCallback puts them into list and chains refreshTags. refreshTags fetches the tag ids this
 * customer already has, by openid, and tagCallback marks the matching rows as selected. Taps
 * toggle a row's selection. The right top button sends the chosen ids through commit only when one
 * to eight are selected. saveCallback finishes the screen once the save returns status 200. list
 * is the same object TagAdapter shows, so every change to it is followed by notifyDataSetChanged.
 */
package com.hs.weimob.chatting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.TagAdapter;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.Tag;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetWeTagsByAIdJSON;
import com.hs.weimob.json.GetWeTagsByOpenIdJSON;
import com.hs.weimob.json.SetWeTagsJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshListView;
import com.hs.weimob.url.GetWeTagsByAIdURL;
import com.hs.weimob.url.GetWeTagsByOpenIdURL;
import com.hs.weimob.url.SetWeTagsURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerTagActivity extends WeimobBaseActivity{
	private Dialog dialog;
	private User user;
	private UserCenter userCenter;
	private PullToRefreshListView pullToRefreshListView;
	private TagAdapter adapter;
	private List<Tag> list;
	private LockCustomer lockCustomer;
	/**
	 * Handles the response with all the account's tags. On status 200 it does not stop the refresh
	 * indicator, because tagCallback does that after the second request. On any other status the
	 * indicator is stopped here.
	 */
	private HttpCallback httpCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			if(GetWeTagsByAIdJSON.statusCode(response)==200){
				// The contents are replaced, not appended, so a pull-to-refresh does not duplicate
				// rows.
				if(list.size()>0){
					list.clear();
				}
				list.addAll(GetWeTagsByAIdJSON.list(response));
				refreshTags();
			}else{
				pullToRefreshListView.onRefreshComplete();
				ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.huoqushibai));
			}
		}
		
		@Override
		public void failure() {
			pullToRefreshListView.onRefreshComplete();
			ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.huoqushibai));
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position is shifted down by one before indexing list, so a click at
			// position 3 toggles list.get(2). The size check ignores positions past the end of the
			// data.
			int realPosition = arg2-1;
			if(list.size()>realPosition){
				if(list.get(realPosition).isSelected()){
					list.get(realPosition).setSelected(false);
				}else{
					list.get(realPosition).setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refresh();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.common_toplayout_left){
				ifinish();
			}
			if(v.getId()==R.id.common_toplayout_right){
				// Counts the selected tags. When list is empty the whole block is skipped, so the
				// tap does nothing and shows no toast.
				int count = 0;
				if(list.size()>0){
					for(int i=0;i<list.size();i++){
						if(list.get(i).isSelected()){
							count++;
						}
					}
					// Only counts from 1 to 8 reach commit. For example, 9 selected shows the
					// biaoqianguo8 toast, 0 shows biaoqianguo0, and 3 saves.
					if(count>8){
						ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.biaoqianguo8));
					}else if(count<1){
						ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.biaoqianguo0));
					}else{
						commit();
					}
				}
			}
		}
	};
	
	/**
	 * Dismisses the progress dialog on both paths before reporting the result, so the dialog never
	 * stays up after a save attempt.
	 */
	private HttpCallback saveCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			LogUtil.d("response new:"+response);
			if(dialog!=null){
				dialog.dismiss();
			}
			if(SetWeTagsJSON.statusCode(response)==200){
				ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.yibaochun));
				ifinish();
			}else{
				ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.baocunshibai));
			}
		}
		
		@Override
		public void failure() {
			if(dialog!=null){
				dialog.dismiss();
			}
			ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.baocunshibai));
		}
	};
	
	/**
	 * Second step of the load chain. Each tag is set to selected or unselected by whether its id
	 * is in the customer's list, so selections left from an earlier load are overwritten.
	 */
	private HttpCallback tagCallback = new HttpCallback() {
		
		@Override
		public void success(String response) {
			LogUtil.d("tags response:"+response);
			pullToRefreshListView.onRefreshComplete();
			if(GetWeTagsByOpenIdJSON.statusCode(response)==200){
				List<Integer> tags = GetWeTagsByOpenIdJSON.getTags(response);
				if(list.size()>0){
					for(int i=0;i<list.size();i++){
						if(tags.contains(list.get(i).getTagid())){
							list.get(i).setSelected(true);
						}else{
							list.get(i).setSelected(false);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.huoqushibai));
			}
		}
		
		@Override
		public void failure() {
			pullToRefreshListView.onRefreshComplete();
			ToastUtil.showShort(CustomerTagActivity.this, getResources().getString(R.string.huoqushibai));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_tag_layout);
		userCenter = UserCenter.getInstance(this);
		user = userCenter.getUser();
		// The customer comes from the "item" extra; its openid is required by both refreshTags and
		// commit.
		lockCustomer = (LockCustomer) getIntent().getSerializableExtra("item");
		initView();
		refresh();
	}

	private void refresh(){
		String url = GetWeTagsByAIdURL.generate(user.getAid());
		HttpRequest.get(url, httpCallback);
	}
	
	private void refreshTags(){
		String url = GetWeTagsByOpenIdURL.generate(user.getAid(), lockCustomer.getOpenid());
		HttpRequest.get(url, tagCallback);
	}
	
	private void initView(){
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.gerenziliao));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.biaoqian));
		((TextView)findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(clickListener);
		findViewById(R.id.common_toplayout_right).setOnClickListener(clickListener);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.customer_tag_listview);
		// list must exist before refresh runs, since all the callbacks and the adapter read it;
		// onCreate calls initView before refresh for this reason.
		list = new ArrayList<Tag>();
		adapter = new TagAdapter(this, list);
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(onItemClickListener);
		pullToRefreshListView.setRefreshing();
		// One progress dialog is created here. commit shows it and saveCallback dismisses it.
		dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
	}
	
	private void commit(){
		if(dialog!=null){
			dialog.show();
		}
		// Builds the JSON-style id array. With ids 5 and 12 selected, the loop yields "[5,12,".
		// deleteCharAt then drops the trailing comma, and the result is "[5,12]".
		StringBuilder sb = new StringBuilder();
    	sb.append("[");
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).isSelected()){
					sb.append(list.get(i).getTagid()).append(",");
				}
			}
			sb.deleteCharAt(sb.length()-1);
		}
		sb.append("]");
		// The selected ids go in the URL of a GET request, together with aid and the customer's
		// openid.
		String url = SetWeTagsURL.generate(user.getAid(), sb.toString(), lockCustomer.getOpenid());
		HttpRequest.get(url, saveCallback);
	}
}
