/*
 * Lets the user choose another service user from a pull-to-refresh list and hand the current
 * customer, passed as the "item" extra, over to them. The list loads once in onCreate and again on
 * each pull. Its callback replaces the list contents in place and adopts any entry already marked
 * selected as the target. Tapping a row leaves that row as the only selected one, and the right
 * top-bar button sends the transfer request. saveCallback reports the outcome and, on success,
 * returns to the main group screen.
 */
package com.hs.weimob.chatting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.WeimobMainGroupActivity;
import com.hs.weimob.adapters.ChangeAdapter;
import com.hs.weimob.entities.ChangeItem;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetAllCustomerUsersListJSON;
import com.hs.weimob.json.GetWeTagsByAIdJSON;
import com.hs.weimob.json.TransferCustomerUsersJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshListView;
import com.hs.weimob.url.GetAllCustomerUsersListURL;
import com.hs.weimob.url.TransferCustomerUsersURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ChattingChangeActivity
 */
public class ChattingChangeActivity extends WeimobBaseActivity {

    private PullToRefreshListView pullToRefreshListView;
    private ChangeAdapter adapter;

    private UserCenter userCenter;
    private User user;
    private Dialog dialog;

    private LockCustomer lockCustomer;
    /**
     * The chosen transfer target. It stays null until a row is tapped or a loaded entry arrives
     * already marked selected, and commit does nothing while it is null.
     */
    private ChangeItem changeItem;

    /**
     * This list is shared with the adapter and only changed in place, so the adapter always reads
     * the same object.
     */
    private List<ChangeItem> list;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Every entry is cleared first, so at most one row is left selected after a valid tap.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
            // position 0 is the pull-to-refresh header
            int index = position - 1;
            // Positions count the refresh header as 0, so the second data row arrives as position
            // 2 and maps to index 1. A tap on the header gives -1 and is ignored.
            if (index >= 0 && list.size() > index) {
                list.get(index).setSelected(true);
                changeItem = list.get(index);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The two checks are independent; each top-bar button matches only its own id.
            if (v.getId() == R.id.common_toplayout_left) {
                ifinish();
            }
            if (v.getId() == R.id.common_toplayout_right) {
                commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting_change_layout);
        userCenter = UserCenter.getInstance(this);
        user = userCenter.getUser();
        lockCustomer = (LockCustomer) getIntent().getSerializableExtra("item");

        // initView must run before refresh, because the list callback uses the list, the adapter
        // and pullToRefreshListView that initView creates.
        initView();
        refresh();
    }

    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh();
        }
    };

    private void initView() {
        ((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
        ((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.xuanzekefu));
        ((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.wancheng));
        findViewById(R.id.common_toplayout_left).setOnClickListener(
                clickListener);
        findViewById(R.id.common_toplayout_right).setOnClickListener(
                clickListener);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.changelist_listview);
        list = new ArrayList<ChangeItem>();
        adapter = new ChangeAdapter(this, list);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(
                onItemClickListener);
        pullToRefreshListView.setRefreshing();

        dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
    }

    /****
     * 刷新列表
     ****/
    private void refresh() {
        // The list is requested by the account's aid and the current user's id.
        String url = GetAllCustomerUsersListURL.generate(user.getAid(),
                user.getId());
        HttpRequest.get(url, httpCallback);
    }

    /****
     * 转接服务
     ****/
    private void commit() {
        // With no target chosen the button does nothing: no dialog, no request and no message.
        if (changeItem == null) {
            return;
        }
        if (dialog != null) {
            dialog.show();
        }
        int userid = user.getId();
        String usernickname = user.getNickNme();
        int changeuserid = changeItem.getId();
        String changeusernickname = changeItem.getNickname();
        String wsid = "";
        // The request carries the customer's openid and nickname, plus the ids and nicknames of
        // both the current user and the chosen target.
        String url = TransferCustomerUsersURL.generate(user.getAid(),
                lockCustomer.getOpenid(), lockCustomer.getNickname(), userid,
                usernickname, changeuserid, changeusernickname, wsid);
        HttpRequest.get(url, saveCallback);
    }

    /****
     * 回调
     ****/
    private HttpCallback httpCallback = new HttpCallback() {

        @Override
        public void success(String jsonString) {
            LogUtil.d("GetAllCustomerUsersListURL:" + jsonString);
            // The refresh indicator is stopped in both success and failure, so a failed load does
            // not leave the list spinning.
            pullToRefreshListView.onRefreshComplete();
            int code = GetWeTagsByAIdJSON.statusCode(jsonString);
            if (code == 200) {
                if (list.size() > 0) {
                    list.clear();
                }
                // The old entries are cleared and the new ones added into the same list object, so
                // the adapter bound in initView picks them up.
                list.addAll(GetAllCustomerUsersListJSON.list(jsonString));

                // If the server marks more than one entry as selected, the last one becomes
                // changeItem.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {
                        changeItem = list.get(i);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showShort(ChattingChangeActivity.this, getResources().getString(R.string.huoqushibai));
            }
        }

        @Override
        public void failure() {
            pullToRefreshListView.onRefreshComplete();
            ToastUtil.showShort(ChattingChangeActivity.this, getResources().getString(R.string.huoqushibai));
        }
    };

    private HttpCallback saveCallback = new HttpCallback() {

        @Override
        public void success(String jsonString) {
            LogUtil.d("TransferCustomerUsersURL:" + jsonString);
            // The dialog shown in commit is dismissed before the status is checked, so it closes
            // on both outcomes.
            if (dialog != null) {
                dialog.dismiss();
            }
            int code = TransferCustomerUsersJSON.statusCode(jsonString);
            if (code == 200) {
                ToastUtil.showShort(ChattingChangeActivity.this, getResources().getString(R.string.yizhuanjie));
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing main group
                // screen in the task, including this one, and brings that screen back.
                startActivity(new Intent(ChattingChangeActivity.this,
                        WeimobMainGroupActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                ToastUtil.showShort(ChattingChangeActivity.this, getResources().getString(R.string.zhuanjieshibai));
            }
        }

        @Override
        public void failure() {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showShort(ChattingChangeActivity.this, getResources().getString(R.string.zhuanjieshibai));
        }
    };

}
