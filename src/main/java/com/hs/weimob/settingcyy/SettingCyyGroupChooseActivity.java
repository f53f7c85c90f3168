/*
 * Lets the user pick one group for a phrase and returns it as the "item" extra with RESULT_OK.
 * Groups are reloaded from CyyDB in each onResume, filtered by the sync setting. The sort field
 * serves as the selection mark: 200 for the chosen group and 0 for the rest. The incoming "group"
 * extra sets the first mark, a row tap moves it, and Done returns the marked group.
 */
package com.hs.weimob.settingcyy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.CyyChooseGroupAdapter;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.User;
import com.hs.weimob.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择常用语所要保存的分组
 */
public class SettingCyyGroupChooseActivity extends WeimobBaseActivity implements View.OnClickListener{
	
	private CyyDB cyyDBManager;
	
	private int aid;
	private boolean isSyncOnline = false;
	private ListView listView;
	private CyyChooseGroupAdapter adapter;
	private List<CyyGroup> groups;
	private CyyGroup cyyGroup;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyy_addchild_choosegroup_layout);
		// Can be null, in which case onResume marks the first listed group instead.
		cyyGroup = (CyyGroup) getIntent().getSerializableExtra("group");
		cyyDBManager = new CyyDB(this);
		user = UserCenter.getInstance(this).getUser();
		aid = user.getAid();
		isSyncOnline = user.getSet_sync_pc() == 1 ;
		initView();
	}
	
	@Override
	protected void onResume() {
		if(groups.size()>0)
			groups.clear();
		// type 1: synced online groups, type 0: local groups
		if(isSyncOnline){
			groups.addAll(cyyDBManager.listGroups(aid, user.getId(),1));
		}else{
			groups.addAll(cyyDBManager.listGroups(aid, user.getId(),0));
		}
		// sort 200 marks the selected group
		if(cyyGroup != null){
			for(CyyGroup item:groups){
				if(item.getId() == cyyGroup.getId()){
					item.setSort(200);
				}
			}
		}else{
			if(groups.size() > 0){
				groups.get(0).setSort(200);
			}
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}
		
	private void initView(){
		((TextView)findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.setting_changyongyushezhi));
		((TextView)findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.fenzu));
		((TextView)findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.cyy_addchild_choosegroup_listview);
		listView.setOnItemClickListener(onItemClickListener);
		groups = new ArrayList<CyyGroup>();
		adapter = new CyyChooseGroupAdapter(this, groups);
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
			// Returns the marked group and finishes. With no mark, for example when the list is
			// empty, the button does nothing.
			for(int i=0;i<groups.size();i++){
				if(groups.get(i).getSort() == 200){
					Intent intent = new Intent();
					intent.putExtra("item", groups.get(i));
					setResult(WeimobBaseActivity.RESULT_OK, intent);
					ifinish();
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Clears every mark before setting the tapped one, so exactly one group carries 200 after a
	 * tap. These sort values change only the loaded objects, and nothing here writes them back to
	 * CyyDB.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			for(int i=0;i<groups.size();i++){
				groups.get(i).setSort(0);
			}
			groups.get(position).setSort(200);
			adapter.notifyDataSetChanged();
		}
	};
}
