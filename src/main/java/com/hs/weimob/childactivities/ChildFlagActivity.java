/*
 * Shows the signed-in account's flagged customers in a pull-to-refresh list with swipe-to-delete
 * rows and a search header. On creation the list is filled from the local flag table; on resume
 * and on pull-down it is rebuilt from the server reply, with last messages from the message table
 * and mark names from the recent-contacts list. Swiping a row exposes a delete button that clears
 * the flag on the server and then in both local tables. Tapping a row opens the mark screen, whose
 * result code tells this screen whether to change the row's flag or mark it complete.
 */
package com.hs.weimob.childactivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.database.FlagsDB;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.entities.CustomerMark;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.DeleteMarkJSON;
import com.hs.weimob.json.GetLockingWaitNewMsgJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.url.DeleteMarkURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.hs.weimob.view.SlideView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 标记客户
 *
 */
public class ChildFlagActivity extends ChildBaseActivity implements SlideView.OnSlideListener,
        View.OnClickListener, AdapterView.OnItemClickListener{
    private User user;
    private UserCenter userCenter;
    private PullToRefreshSlideListView mListView;
    private FlagGroupAdapter flagGroupAdapter;
    /**
     * Backing list of the adapter: the same instance is handed to FlagGroupAdapter, so every
     * refresh clears and refills it in place rather than replacing it; reassigning it would detach
     * the adapter.
     */
    private List<LockCustomer> mMessageItems = new ArrayList<LockCustomer>();

    private MsgDB msgDB;
    private FlagsDB flagsDB;
    private RecentDB recentDB;
    private LockCustomersDB lockCustomersDB;
    /**
     * Recent contacts for this account, reloaded on each resume; used only to copy a mark name
     * onto server rows by matching openid.
     */
    private List<LockCustomer> locks = new ArrayList<LockCustomer>();
    /**
     * The row currently swiped open, if any, so only one row stays open and a tap can close it
     * instead of opening the row.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private InputMethodManager imm;
    private LinearLayout searchLayout;
    private EditText searchText;
    private View searchView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_flag_layout);

        userCenter = UserCenter.getInstance(this);
        user = userCenter.getUser();
        msgDB = new MsgDB(this);
        flagsDB = new FlagsDB(this);
        recentDB = new RecentDB(this);
        lockCustomersDB = new LockCustomersDB(this);

        initView();
    }

    public void onResume() {
        clearSearchAction();
        if(locks.size() > 0) {
            locks.clear();
        }
        // Recent contacts must be loaded before refresh() so the server reply can be matched
        // against them for mark names.
        locks.addAll(recentDB.list(user.getAid()));
        refresh();
        super.onResume();
    }

    /**
     * Rebuilds the backing list from the flag table alone, without the network, reversed to match
     * the order used after a server refresh; the search watcher relies on it to filter from the
     * full set each time.
     */
    private void refresh_local() {
        if(mMessageItems.size() > 0) {
            mMessageItems.clear();
        }
        mMessageItems.addAll(flagsDB.list(user.getAid()));
        Collections.reverse(mMessageItems);
        flagGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Pull-down first clears the search box, which fires the text watcher and restores the
     * unfiltered local list, then asks the server.
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        public void onRefresh() {
            searchText.setText("");
            refresh();
        }
    };

    /**
     * Fetches flagged customers for the account and user ids; the result arrives in httpCallback.
     */
    private void refresh() {
        String url = GetLockingWaitNewMsgUrl.generate(user.getAid(), user.getId());
        HttpRequest.get(url, httpCallback);
    }

    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void success(String response) {
            // The pull spinner is stopped whatever the status, so a non-200 reply leaves the old
            // rows visible.
            mListView.onRefreshComplete();
            if (GetLockingWaitNewMsgJSON.statusCode(response) == 200) {
                // Each CustomerMark is copied field by field into a LockCustomer because the
                // adapter, the tables and the mark screen all work on LockCustomer.
                List<CustomerMark> list = GetLockingWaitNewMsgJSON.getCustomerMarks(response,locks);
                if(mMessageItems.size() > 0) {
                    mMessageItems.clear();
                }
                if(list.size() > 0) {
                    for(CustomerMark customerMark : list) {
                        LockCustomer lockCustomer = new LockCustomer();
                        lockCustomer.setId(customerMark.getId());
                        lockCustomer.setAid(customerMark.getAid());
                        lockCustomer.setOpenid(customerMark.getOpenId());
                        lockCustomer.setNickname(customerMark.getNickName());
                        lockCustomer.setWeimobid(customerMark.getWeimobId());
                        lockCustomer.setFlag(customerMark.getFlag());
                        lockCustomer.setFlagmark(customerMark.getMark());
                        lockCustomer.setAddtime(customerMark.getAddtime());
                        lockCustomer.setIscomplete(customerMark.isComplete());
                        lockCustomer.setHeadimageurl(customerMark.getHeadUrl());
                        String lastmsg = msgDB.getLastMsg(user.getAid(), user.getId(), lockCustomer.getOpenid());
                        lockCustomer.setLastmsg(lastmsg);
                        // No break: if several recent contacts share an openid, the last one's
                        // mark name wins.
                        for(LockCustomer lock : locks) {
                            if(lock.getOpenid().equals(lockCustomer.getOpenid())) {
                                lockCustomer.setMarkname(lock.getMarkname());
                            }
                        }
                        mMessageItems.add(lockCustomer);
                    }
                }
                // The table is saved in server order before the reversal, matching refresh_local,
                // which reverses after reading; a 200 reply with no marks empties both the list
                // and the table.
                flagsDB.update(mMessageItems);
                Collections.reverse(mMessageItems);
                flagGroupAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void failure() {
            mListView.onRefreshComplete();
        }
    };

    /**
     * Binds LockCustomer rows to list_item views wrapped in SlideView; recycled views keep their
     * ViewHolder in the SlideView tag.
     */
    class FlagGroupAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<LockCustomer> list;
        private Context context;
        public FlagGroupAdapter(Context context, List<LockCustomer> list) {
            this.context = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A null list reports zero rows instead of failing.
            return list != null ? list.size() : 0;
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                View itemView = mInflater.inflate(R.layout.list_item, null);
                itemView.setBackgroundResource(R.drawable.expandable_child_background);
                slideView = new SlideView(context,1);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(ChildFlagActivity.this);
                slideView.setTag(holder);
            } else
                holder = (ViewHolder) slideView.getTag();
            LockCustomer item = list.get(position);
            // Rows with isIsalways set show only a title, with the item's msgtime value used as
            // the drawable resource for the icon; they get no slide handling or delete tag.
            if(item.isIsalways()) {
                holder.icon.setImageResource(item.getMsgtime());
                holder.title.setText(item.getNickname());
                holder.msg.setText("");
                holder.time.setText("");
            }else{
                // The row remembers its current SlideView, and shrink() closes it so a recycled
                // view that was swiped open does not show a stale delete button.
                item.setSlideView(slideView);
                item.getSlideView().shrink();
                holder.icon.setImageResource(R.drawable.app_icon);
                String imageUrl = item.getHeadimageurl();
                // A placeholder icon is set before loading so a recycled view never shows the
                // previous row's avatar while the image loads.
                holder.icon.setImageResource(R.drawable.icon_mengmei);
                if (!Util.isEmpty(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
                }
                // A mark name of the literal text "null" is treated as missing and the nickname is
                // shown.
                if(!Util.isEmpty(item.getMarkname()) && !item.getMarkname().equals("null")) {
                    holder.title.setText(item.getMarkname());
                }else{
                    holder.title.setText(item.getNickname());
                }
                holder.iconCount.setVisibility(View.GONE);

                if (!Util.isEmpty(item.getVip())) {
                    holder.vip.setVisibility(View.VISIBLE);
                }else{
                    holder.vip.setVisibility(View.GONE);
                }
                // Flag 1 to 5 pick red, orange, yellow, green and blue markers; anything else,
                // such as 0 after a delete or completion, paints a white background instead.
                if (item.getFlag() == 1) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_red_small);
                } else if (item.getFlag() == 2) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_orange_small);
                } else if (item.getFlag() == 3) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_yellow_small);
                } else if (item.getFlag() == 4) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_green_small);
                } else if (item.getFlag() == 5) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_blue_small);
                } else {
                    holder.msgflag.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                holder.msg.setText(item.getLastmsg());
                // addtime is a time string: it is parsed to a timestamp and formatted back for
                // display.
                holder.time.setText(Util.timestamp2str(Util.timestr2timestamp(item.getAddtime())));

                holder.flag.setBackgroundColor(Color.RED);
                holder.flag.setImageResource(R.drawable.msg_icon_delete);
                holder.flag.setOnClickListener(ChildFlagActivity.this);
                // The adapter position stored as the tag is how onClick finds the row to delete;
                // it indexes the backing list, not the list view, so it excludes the two headers.
                holder.flag.setTag(position);
                holder.delete.setOnClickListener(ChildFlagActivity.this);
                holder.delete.setTag(position);
            }
            return slideView;
        }
    }

    /**
     * Caches the child views of one row so getView avoids repeated lookups on recycled views.
     */
    class ViewHolder {
        public ImageView vip;
        public RoundedImageView icon;
        public TextView iconCount;
        public TextView title;
        public TextView msg;
        public TextView time;
        public ImageView msgflag;
        public ImageView delete;
        public ImageView flag;

        ViewHolder(View view) {
            vip = (ImageView) view.findViewById(R.id.item_vip);
            icon = (RoundedImageView) view.findViewById(R.id.icon);
            iconCount = (TextView) view.findViewById(R.id.icon_count_text);
            title = (TextView) view.findViewById(R.id.title);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            msgflag = (ImageView) view.findViewById(R.id.msgflag);
            delete = (ImageView) view.findViewById(R.id.delete);
            flag = (ImageView) view.findViewById(R.id.flag);
        }
    }

    private void initView() {
        // The progress dialog is shown only while a delete request is in flight.
        dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
        dialog.setCanceledOnTouchOutside(false);
        mListView = (PullToRefreshSlideListView) findViewById(R.id.flag_fragment_list);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the list hides the soft keyboard opened by the search box;
                // returning false lets scrolling and clicks continue normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && getCurrentFocus() != null
                        && getCurrentFocus().getWindowToken() != null
                        && imm != null){
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // Cached rows are shown at once, before any server reply arrives.
        mMessageItems.addAll(flagsDB.list(user.getAid()));

        Collections.reverse(mMessageItems);

        flagGroupAdapter = new FlagGroupAdapter(this, mMessageItems);
        mListView.getRefreshableView().setAdapter(flagGroupAdapter);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.setOnRefreshListener(onRefreshListener);

        searchView = LayoutInflater.from(this).inflate(R.layout.common_search_layout, null);
        searchLayout = (LinearLayout) searchView.findViewById(R.id.common_search_layout);
        searchText = (EditText) searchView.findViewById(R.id.common_search_edit);

        searchText.addTextChangedListener(textWatcher);

        // The search box is added as a header, which is why click positions are shifted by two in
        // onItemClick.
        mListView.getRefreshableView().addHeaderView(searchView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // skip the refresh header and the search header
        int index = position - 2;
        // A tap while some row is swiped open only closes it; the mark screen opens on the next
        // tap.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn.getSlideStatus() != SlideView.SLIDE_STATUS_OFF) {
            mLastSlideViewWithStatusOn.shrink();
        } else {
            LockCustomer lockCustomer = mMessageItems.get(index);
            Intent markIntent = new Intent(this, UserMarkActivity.class);
            LockCustomer2 lockCustomer2 = Util.lockCustomer_2(lockCustomer);
            // The row index is sent along and returned by the mark screen, so onActivityResult can
            // update the same entry.
            markIntent.putExtra("position", index);
            markIntent.putExtra("item", lockCustomer2);
            ChildFlagActivity.this.startActivityForResult(markIntent, REQUEST_CODE);
            ChildFlagActivity.this.overridePendingTransition(R.anim.anim_start_slide_enter, R.anim.anim_start_slide_exit);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A server refresh starts on every return, whatever the result, in addition to the
        // immediate local update below.
        refresh();
        // result 3: flag changed
        if(requestCode == REQUEST_CODE && resultCode == 3) {
            int flag = data.getIntExtra("flag", -1);
            int position = data.getIntExtra("position", -1);
            String flagMark = data.getStringExtra("flagmark");
            // Both extras must be present; -1 means the mark screen did not send them.
            if(flag != -1 && position != -1) {
                LockCustomer lockCustomer = mMessageItems.get(position);
                lockCustomer.setFlag(flag);
                lockCustomer.setFlagmark(flagMark);
                // The change is written to the lock-customer table and the flag table so both stay
                // in step with the visible row.
                lockCustomersDB.updateFlag(lockCustomer);
                flagsDB.updateFlag(lockCustomer);
                mMessageItems.get(position).setFlag(flag);
                mMessageItems.get(position).setFlagmark(flagMark);
                flagGroupAdapter.notifyDataSetChanged();
            }
        }
        // result 4: marked as complete
        if(requestCode == REQUEST_CODE && resultCode == 4) {
            int position = data.getIntExtra("position", -1);
            if(position != -1) {
                LockCustomer lockCustomer = mMessageItems.get(position);
                lockCustomer.setIscomplete(true);
                // Completion also clears the flag to 0, so the row's marker turns white.
                lockCustomer.setFlag(0);
                lockCustomersDB.updateFlag(lockCustomer);
                flagsDB.updateFlag(lockCustomer);
                mMessageItems.get(position).setIscomplete(true);
                flagGroupAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the swiped-in delete button is handled; its tag holds the row index set in getView.
        if (v.getId() == R.id.flag) {
            LockCustomer lockCustomer = mMessageItems.get(Integer.parseInt(v.getTag().toString()));
            deleteFlag(lockCustomer);
            // The index is kept for deleteCallback, which clears that row locally once the server
            // confirms.
            deletePosition = Integer.parseInt(v.getTag().toString());
        }
    }

    private HttpCallback deleteCallback = new HttpCallback() {
        @Override
        public void success(String response) {
            if(dialog != null) {
                dialog.dismiss();
            }
            // Only a 200 status counts as deleted; any other reply or a network failure shows the
            // failure toast and leaves local data unchanged.
            if (DeleteMarkJSON.statusCode(response) == 200) {
                ToastUtil.showLong(ChildFlagActivity.this, ChildFlagActivity.this.getResources().getString(R.string.yishanchu));
                if(deletePosition != -1) {
                    LockCustomer lockCustomer = mMessageItems.get(deletePosition);
                    // The row is reset to flag 0 with an empty mark in both tables, then reloaded
                    // from the server; deletePosition returns to -1 so a later reply cannot clear
                    // the same row again.
                    lockCustomer.setFlag(0);
                    lockCustomer.setFlagmark("");
                    lockCustomersDB.updateFlag(lockCustomer);
                    flagsDB.updateFlag(lockCustomer);
                    refresh();
                    deletePosition = -1;
                }
            } else {
                ToastUtil.showLong(ChildFlagActivity.this, ChildFlagActivity.this.getResources().getString(R.string.shanchushibai));
            }
        }

        @Override
        public void failure() {
            if(dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showLong(ChildFlagActivity.this, ChildFlagActivity.this.getResources().getString(R.string.shanchushibai));
        }
    };

    private Dialog dialog;
    /**
     * Builds the delete request from the customer's account id and openid plus the user's id, then
     * shows the progress dialog until a callback dismisses it.
     */
    private void deleteFlag(LockCustomer lockCustomer) {
        String url = DeleteMarkURL.generate(this, String.valueOf(lockCustomer.getAid()), lockCustomer.getOpenid(), String.valueOf(user.getId()));
        HttpRequest.get(url, deleteCallback);
        if(dialog != null) {
            dialog.show();
        }
    }

    private int deletePosition = -1;

    @Override
    public void onSlide(View view, int status) {
        // Sliding a different row closes the one that was open, keeping at most one open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // status 2: slid open
        if (status == SlideView.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke first reloads the full list from the flag table, so the filter never
            // narrows an already filtered list.
            refresh_local();
            if (mMessageItems.size() >= 1) {
                if(searchResults.size() > 0) {
                    searchResults.clear();
                }
                for(LockCustomer item : mMessageItems) {
                    // Matching is a case-sensitive substring test on nickname or mark name; for
                    // example typing "Li" keeps "Lily" but not "lily". With empty text, rows whose
                    // nickname and mark name are both empty are dropped.
                    if ( (!Util.isEmpty(item.getNickname()) && item.getNickname().contains(s)) ||
                            (!Util.isEmpty(item.getMarkname()) && item.getMarkname().contains(s)) ) {
                        searchResults.add(item);
                    }
                }
                if(mMessageItems.size() > 0) {
                    mMessageItems.clear();
                }
                // The filtered rows replace the backing list, so click and delete positions then
                // index the filtered set.
                mMessageItems.addAll(searchResults);
                flagGroupAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Scratch list reused by the text watcher to collect matches before they replace the backing
     * list.
     */
    private List<LockCustomer> searchResults = new ArrayList<LockCustomer>();

    private void clearSearchAction() {
        // Setting the text fires the text watcher, which reloads the local list; clearing focus
        // keeps the keyboard from reopening on resume.
        searchText.setText("");
        searchText.clearFocus();

    }

}
