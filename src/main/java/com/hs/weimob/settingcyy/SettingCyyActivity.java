/*
 * Shows the user's saved quick replies as an expandable list of groups and their items, with a
 * search box above the list and a top-right menu for managing groups or adding a reply. Data comes
 * from the local CyyDB; for users whose sync flag is 1, the server list is fetched first, stored
 * in the database, and then re-read through refreshLcoal. The groups and childs lists are handed
 * to the adapter once and then changed in place, with notifyDataSetChanged after each change.
 * befaoreSearch keeps the full per-group item lists so that each keystroke can filter from it and
 * restore it.
 */
package com.hs.weimob.settingcyy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.adapters.CyyAdapter;
import com.hs.weimob.database.CyyDB;
import com.hs.weimob.entities.CyyGroup;
import com.hs.weimob.entities.CyyItem;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.AppQuickReplyFolderAndAllJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshExpandableListView;
import com.hs.weimob.url.AppQuickReplyFolderAndAllURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.ConfirmCallback;
import com.hs.weimob.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingCyyActivity extends WeimobBaseActivity implements View.OnClickListener {

	private ConfirmDialog confirmDialog;
	private InputMethodManager imm;

	private LinearLayout searchLayout;

	private EditText searchText;

	private View searchView;

	private boolean isSyncOnline = false;// 授权用户是否同步PC端
	/**
	 * Shared with the adapter; childs holds one item list per group, in the same order, and the
	 * search loop and child clicks depend on that alignment.
	 */
	private List<CyyGroup> groups;
	private List<List<CyyItem>> childs;
	/**
	 * Holds the same inner list objects as childs after a load, so copying them back into childs
	 * restores the unfiltered view.
	 */
	private List<List<CyyItem>> befaoreSearch = new ArrayList<List<CyyItem>>();// 搜索之前的list结构
	/**
	 * Reused on each keystroke; it is cleared and filled with one filtered list per group.
	 */
	private List<List<CyyItem>> searchResults = new ArrayList<List<CyyItem>>();// 搜索结果

	private User user;

	private CyyAdapter adapter;

	private UserCenter userCenter;

	private CyyDB cyyDB;

	/**
	 * Puts the full lists back into childs before each search, so a new query filters everything
	 * rather than the result of the previous query.
	 */
	private void search_refresh() {
		if (childs.size() > 0)
			childs.clear();
		childs.addAll(befaoreSearch);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cyy_layout);
		userCenter = UserCenter.getInstance(SettingCyyActivity.this);
		user = userCenter.getUser();
		cyyDB = new CyyDB(SettingCyyActivity.this);
		// Only the value 1 turns on server sync; any other value keeps this screen on local data.
		isSyncOnline = user.getSet_sync_pc() == 1 ? true : false;
		initView();
	}

	private void clearSearchAction() {
		searchText.setText("");
		searchText.clearFocus();
	}

	@Override
	protected void onResume() {
		// The search is cleared before reloading, so the text watcher restores childs and the
		// reload does not start from filtered lists.
		clearSearchAction();
		refresh();
		super.onResume();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_toplayout_left))
				.setText(getResources().getString(R.string.shezhi));
		((TextView) findViewById(R.id.common_toplayout_title))
				.setText(getResources().getString(R.string.setting_changyongyushezhi));
		((ImageView) findViewById(R.id.common_toplayout_right))
				.setBackgroundResource(R.drawable.icon_setting_cyy_more);
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		confirmDialog = new ConfirmDialog(SettingCyyActivity.this, 2, confirmCallback);
		confirmDialog.setText(getResources().getString(R.string.guanlifenzu), getResources()
				.getString(R.string.xinjianchangyy), getResources().getString(R.string.quxiao));

		expandableListView = (PullToRefreshExpandableListView) findViewById(R.id.cyy_expandablelistview);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		expandableListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when a touch starts on the list; returning false lets
				// the list still scroll and handle clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null
						&& imm != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		expandableListView.getRefreshableView().setGroupIndicator(null);
		expandableListView.getRefreshableView().setOnGroupExpandListener(onGroupExpandListener);
		expandableListView.getRefreshableView().setOnGroupCollapseListener(onGroupCollapseListener);
		expandableListView.setOnRefreshListener(onRefreshListener);
		// search part
		searchView = LayoutInflater.from(SettingCyyActivity.this).inflate(
				R.layout.common_search_layout, null);
		searchLayout = (LinearLayout) searchView.findViewById(R.id.common_search_layout);
		searchText = (EditText) searchView.findViewById(R.id.common_search_edit);
		searchText.addTextChangedListener(textWatcher);
		// The search box is added as a list header, so it scrolls with the list rather than
		// staying fixed above it.
		expandableListView.getRefreshableView().addHeaderView(searchView);
		expandableListView.setEmptyView(LayoutInflater.from(SettingCyyActivity.this).inflate(
				R.layout.common_empty_layout, null));
		expandableListView.getRefreshableView().setOnChildClickListener(onChildClickListener);
		groups = new ArrayList<CyyGroup>();
		childs = new ArrayList<List<CyyItem>>();
		// The adapter is given these exact list instances, which is why every later load clears
		// and refills them instead of replacing them.
		adapter = new CyyAdapter(SettingCyyActivity.this, groups, childs);
		expandableListView.getRefreshableView().setAdapter(adapter);
		expandableListView.setRefreshing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_toplayout_left:
				ifinish();
				break;
			case R.id.common_toplayout_right:
				if (confirmDialog != null)
					confirmDialog.show();
				break;

			default:
				break;
		}
	}

	private PullToRefreshExpandableListView expandableListView;

	/**
	 * Reloads the list: local users read type-0 rows straight from the database; sync users see an
	 * emptied list until syncCallback finishes and calls refreshLcoal.
	 */
	private void refresh() {
		if (groups.size() > 0)
			groups.clear();
		if (childs.size() > 0)
			childs.clear();
		if (!isSyncOnline) {
			groups.addAll(cyyDB.listGroups(user.getAid(), user.getId(), 0));
			childs.addAll(cyyDB.listChilds(user.getAid(), user.getId(), groups, 0));
			expandableListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			if (befaoreSearch.size() > 0)
				befaoreSearch.clear();
			// Snapshot of the freshly loaded lists, used later to undo a search.
			befaoreSearch.addAll(childs);
		} else {
			// Redraws the now-empty lists at once, so stale rows are not shown while the request
			// is in flight.
			adapter.notifyDataSetChanged();
			String url = AppQuickReplyFolderAndAllURL.generate(user.getAid(), user.getId());
			HttpRequest.get(url, syncCallback);
		}
	}

	/**
	 * Reads the lists back from the database with type 0 for local users or type 1 for synced
	 * users, records the search snapshot and ends the pull-to-refresh spinner; all three outcomes
	 * of syncCallback go through here.
	 */
	private void refreshLcoal() {
		if (groups.size() > 0)
			groups.clear();
		if (childs.size() > 0)
			childs.clear();
		if (!isSyncOnline) {
			groups.addAll(cyyDB.listGroups(user.getAid(), user.getId(), 0));
			childs.addAll(cyyDB.listChilds(user.getAid(), user.getId(), groups, 0));
		} else {
			groups.addAll(cyyDB.listGroups(user.getAid(), user.getId(), 1));
			childs.addAll(cyyDB.listChilds(user.getAid(), user.getId(), groups, 1));
		}
		if (befaoreSearch.size() > 0)
			befaoreSearch.clear();
		befaoreSearch.addAll(childs);
		adapter.notifyDataSetChanged();
		expandableListView.onRefreshComplete();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change rebuilds childs from befaoreSearch, filtered by whether an item's detail
			// contains the typed text. For example, with groups [A, B], items [["hello", "hi"],
			// ["bye"]] and the text "h", the result is [["hello", "hi"], []]. Group B stays in the
			// list with no children.
			search_refresh();
			if (childs.size() >= 1) {
				if (searchResults.size() > 0) {
					searchResults.clear();
				}
				// Loops over groups but reads childs.get(i), so it needs one child list per group.
				for (int i = 0; i < groups.size(); i++) {
					List<CyyItem> result_item = new ArrayList<CyyItem>();
					List<CyyItem> item = childs.get(i);
					if (item.size() > 0) {
						for (CyyItem cyyItem : item) {
							// Items with an empty detail never match; when the text is empty,
							// every other item matches, because contains("") is true.
							if (!Util.isEmpty(cyyItem.getDetail())) {
								if (cyyItem.getDetail().contains(s)) {
									result_item.add(cyyItem);
								}
							}
						}
					}
					searchResults.add(result_item);
				}
				if (childs.size() > 0)
					childs.clear();
				childs.addAll(searchResults);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * anto sync
	 */
	private HttpCallback syncCallback = new HttpCallback() {
		@Override
		public void success(String response) {
			LogUtil.d("sync:" + response);
			// On a 200 status, the server's groups and items are written into the database before
			// the list is re-read. Any other status, or a failed request, only re-reads what is
			// already stored.
			if (AppQuickReplyFolderAndAllJSON.statusCode(response) == 200) {
				List<CyyGroup> onlineGroups = AppQuickReplyFolderAndAllJSON.parseGroups(response);
				List<CyyItem> onlineItems = AppQuickReplyFolderAndAllJSON.parseChilds(response);
				LogUtil.d("onlineGroups size:" + onlineGroups.size());
				LogUtil.d("onlineItems size:" + onlineItems.size());
				cyyDB.addGroups(onlineGroups);
				cyyDB.addChilds(onlineItems);
				refreshLcoal();
			} else {
				refreshLcoal();
			}
		}

		@Override
		public void failure() {
			refreshLcoal();
		}
	};

	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clears the search so the pull starts from the full lists, then reloads.
			searchText.setText("");
			refresh();
		}
	};

	private ConfirmCallback confirmCallback = new ConfirmCallback() {

		@Override
		public void second() {
			// A new reply needs a group to belong to, so without groups an alert is shown instead,
			// and its OK button does nothing.
			if (groups == null || groups.size() < 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingCyyActivity.this);
				builder.setTitle(getResources().getString(R.string.meiyoufenzu));
				builder.setMessage(getResources().getString(R.string.xianjianfenzu));
				builder.setPositiveButton(getResources().getString(R.string.queding),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				builder.show();
			} else {
				iStartActivity(new Intent(SettingCyyActivity.this, SettingCyyAddActivity.class));
			}
		}

		@Override
		public void frist() {
			// The first dialog button opens group management; the second, handled above, opens the
			// add screen.
			iStartActivity(new Intent(SettingCyyActivity.this, SettingCyyGroupActivity.class));

		}

		@Override
		public void dismiss() {
		}

	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				ToastUtil.showShort(SettingCyyActivity.this, "huic");
				handled = true;
			}
			return handled;
		}
	};

	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// The expanded flag is stored on the group itself and the list is redrawn, so the
			// adapter can read the current state from the model.
			groups.get(groupPosition).setExpanding(true);
			adapter.notifyDataSetChanged();
		}
	};

	private ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {

		@Override
		public void onGroupCollapse(int groupPosition) {
			groups.get(groupPosition).setExpanding(false);
			adapter.notifyDataSetChanged();
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			LogUtil.d("group:" + groups.get(groupPosition).toString());
			LogUtil.d("childs:" + childs.get(groupPosition).get(childPosition).toString());
			Intent editIntent = new Intent(SettingCyyActivity.this, SettingCyyEditActivity.class);
			// The positions index the childs list as currently shown, so during a search they pick
			// the item from the filtered list.
			editIntent.putExtra("group", groups.get(groupPosition));
			editIntent.putExtra("child", childs.get(groupPosition).get(childPosition));
			// The search is cleared before leaving, so returning to this screen shows the full
			// list.
			searchText.setText("");
			iStartActivity(editIntent);
			return false;
		}
	};

}
