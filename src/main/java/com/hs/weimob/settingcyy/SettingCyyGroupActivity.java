/*
 * Lists the user's quick-reply groups from CyyDB and opens the screens that add or edit them. The
 * list is filled in onResume rather than onCreate, so groups added or edited in those screens show
 * up on return. A single ArrayList, created in initView, is shared with CyyGroupAdapter and
 * refilled in place, which is why notifyDataSetChanged is enough to redraw it.
 */
package com.hs.weimob.settingcyy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.CyyGroupAdapter;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.User;
import com.hs.weimob.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class SettingCyyGroupActivity extends WeimobBaseActivity implements View.OnClickListener{
	
	private CyyDB cyyDBManager;
	/**
	 * The same list instance the adapter holds; it is never reassigned after initView.
	 */
	private List<CyyGroup> groups;
	private int aid;
	private User user;
	private boolean isSyncOnline = false;
	
	private ListView listView;
	private CyyGroupAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cyy_group_layout);
		cyyDBManager = new CyyDB(this);
		user = UserCenter.getInstance(this).getUser();
		aid = user.getAid();
		isSyncOnline = user.getSet_sync_pc() == 1;
		initView();
	}
	
	@Override
	protected void onResume() {
		// onResume runs after onCreate, so groups already exists here. Clearing it first keeps
		// each reload from appending duplicates.
		if(groups.size() > 0)
			groups.clear();
		// type 1: synced online groups, type 0: local groups
		if(isSyncOnline){
			groups.addAll(cyyDBManager.listGroups(aid, user.getId(),1));
		}else{
			groups.addAll(cyyDBManager.listGroups(aid, user.getId(),0));
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.setting_changyongyushezhi));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.fenzu));
		((ImageView)findViewById(R.id.common_toplayout_right)).setImageResource(R.drawable.icon_setting_cyy_add);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.cyy_group_listview);
		listView.setOnItemClickListener(onItemClickListener);
		groups = new ArrayList<CyyGroup>();
		adapter = new CyyGroupAdapter(this, groups);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left: {
			ifinish();
			break;
		}
		case R.id.common_toplayout_right: {
			Intent intent = new Intent(this,SettingCyyGroupAddActivity.class);
			iStartActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Passes the tapped group as the "item" extra. position indexes groups directly, because
	 * groups is the list the adapter shows.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SettingCyyGroupActivity.this,SettingCyyGroupEditActivity.class);
			intent.putExtra("item", groups.get(position));
			iStartActivity(intent);
		}
	};
	
}
