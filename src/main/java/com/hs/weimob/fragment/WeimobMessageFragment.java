/*
 * Shows the signed-in account's conversation list: locked customers loaded from the local
 * database, plus up to three fixed assistant rows for Weimob, order and member messages. Pinned
 * rows are sorted to the top, and the list can be filtered by a search header. Rows slide open for
 * a flag action and a remove action. Pull-to-refresh and onResume fetch fresh data from the
 * server, store it with SyncService, then rebuild the list from the databases. While resumed, the
 * fragment is registered with the notification receiver and the socket service, and each incoming
 * message event recounts unread messages per row.
 */
package com.hs.weimob.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.chatting.WeimobChatMemberActivity;
import com.hs.weimob.chatting.WeimobChatOrderActivity;
import com.hs.weimob.chatting.WeimobChatWeimobActivity;
import com.hs.weimob.chatting.WeimobChattingActivity;
import com.hs.weimob.childactivities.ChildBaseActivity;
import com.hs.weimob.common.Constant;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.RefreshLabelDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.LockCustomer2;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.json.AccessOrRefusedCustomerUserJSON;
import com.hs.weimob.json.DeleteMarkJSON;
import com.hs.weimob.mark.UserMarkActivity;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.pulllib.PullToRefreshBase;
import com.hs.weimob.pulllib.PullToRefreshSlideListView;
import com.hs.weimob.socket.SingleSocketService;
import com.hs.weimob.sync.SyncService;
import com.hs.weimob.url.AccessOrRefusedCustomerUserURL;
import com.hs.weimob.url.DeleteMarkURL;
import com.hs.weimob.url.GetLockingWaitNewMsgUrl;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.hs.weimob.view.SlideView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WeimobMessageFragment extends WeimobBaseFragment implements View.OnClickListener,
        SlideView.OnSlideListener, AdapterView.OnItemClickListener, INotificationReceiver.INotificationHandler,
        SingleSocketService.SocketMsgHandler {

    private Dialog dialog;
    private View fragmentView;
    private PullToRefreshSlideListView mListView;
    private View searchView;
    private EditText searchText;
    private LinearLayout searchLayout;
    private Context context;
    private UserCenter userCenter;
    private User user;
    private SlideAdapter slideAdapter;
    private LockCustomersDB lockCustomersDB;// 联系人的数据源
    private MsgDB msgDB; // 微信消息
    private WeimobMsgDB weimobMsgDB; // 微盟消息
    private MemberMsgDB memberMsgDB; // 会员消息
    private OrderMsgDB orderMsgDB; // 订单消息
    private TopDB topDB;
    private RefreshLabelDB refreshLabelDB;
    private InputMethodManager imm;

    /**
     * Backing list of the adapter; reloads and search results replace its contents in place with
     * clear and addAll, so the adapter keeps the same list object.
     */
    private List<LockCustomer> mMessageItems = new ArrayList<LockCustomer>();//总的联系人列表信息
    /**
     * Assistant rows rebuilt by each refresh_local call and appended after the customers before
     * pinned rows are sorted.
     */
    private List<LockCustomer> mMessageAlways = new ArrayList<LockCustomer>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d("WeimobMessageFragment -> onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("WeimobMessageFragment -> onCreateView()");
        context = getActivity().getApplicationContext();
        fragmentView = inflater.inflate(R.layout.fragment_message_layout, container, false);

        userCenter = UserCenter.getInstance(context);
        user = userCenter.getUser();

        lockCustomersDB = new LockCustomersDB(context);
        msgDB = new MsgDB(context);
        weimobMsgDB = new WeimobMsgDB(context);
        memberMsgDB = new MemberMsgDB(context);
        orderMsgDB = new OrderMsgDB(context);
        topDB = new TopDB(context);
        refreshLabelDB = new RefreshLabelDB(context);

        initView();

        if (mListView != null) {
            mListView.setRefreshing();
        }

        return fragmentView;
    }

    /**
     * Setting empty text fires textWatcher, so this also rebuilds the list through refresh_local.
     */
    private void clearSearchAction() {
        searchText.setText("");
        searchText.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("WeimobMessageFragment onResume");

        clearSearchAction();

        // The user is read again on every resume, and nothing is registered or refreshed unless
        // someone is logged in.
        user = userCenter.getUser();
        if (user != null && userCenter != null && userCenter.isLogin()) {
            // Clears any remove request left from before the fragment was paused, so a late
            // refuseCallback skips its local row removal.
            slidePosition = -1;

            //注册handler
            INotificationReceiver.list.add(this);
            SingleSocketService.list.add(this);

            refresh_local();
            refresh();
        }
    }

    /**
     * Rebuilds mMessageItems from the local databases: customers first, then the enabled assistant
     * rows, then a stable split that puts pinned openids first. Unread counts and last messages
     * are refreshed at the end by update_count_items.
     */
    private void refresh_local() {

        if (user != null) {
            if (mMessageItems.size() != 0)
                mMessageItems.clear();
            if (mMessageAlways.size() != 0)
                mMessageAlways.clear();

            // Customers of the current account id; any later search filter is lost here and
            // reapplied by textWatcher.
            mMessageItems.addAll(lockCustomersDB.getLockCustomers(user.getAid()));//正常联系人

            // Assistant rows use aid 2, 3 and 4 as their kind, and other code checks these values
            // to route clicks and recount messages.
            LockCustomer weimobAlways = new LockCustomer();
            weimobAlways.setIsalways(true);
            weimobAlways.setAid(2);
            weimobAlways.setOpenid("openid_ofweimob2");
            // The msgtime field carries a drawable resource here; getView sets it as the icon of
            // assistant rows.
            weimobAlways.setMsgtime(R.drawable.icon_t3);
            weimobAlways.setNickname(context.getResources().getString(R.string.weimobxiaoxi));
            weimobAlways.setNewmsgsize(weimobMsgDB.getUnreadCount(user.getAid()));
            weimobAlways.setLastmsg(weimobMsgDB.getLastMsg(user.getAid()));

            LogUtil.d("微盟消息：" + "user.getSet_assit_wm() == " + user.getSet_assit_wm());
            LogUtil.d("订单消息：" + "user.getSet_assit_order() == " + user.getSet_assit_order());
            LogUtil.d("会员消息：" + "user.getSet_assit_vip() == " + user.getSet_assit_vip());
            // Each assistant row is added only for the Weimob login type with its own setting
            // equal to 1; otherwise it is built but dropped.
            if (user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_wm() == 1) { // 条件成熟
                LogUtil.d("user.getSet_assit_wm() == 1");
                mMessageAlways.add(weimobAlways);
            }

            LockCustomer ddxxAlways = new LockCustomer();
            ddxxAlways.setIsalways(true);
            ddxxAlways.setAid(3);
            ddxxAlways.setOpenid("openid_oforder3");
            ddxxAlways.setMsgtime(R.drawable.icon_t1);
            ddxxAlways.setNickname(context.getResources().getString(R.string.dingdanxiaoxi));
            // Unlike the Weimob row, order and member counts are read without an account id.
            ddxxAlways.setNewmsgsize(orderMsgDB.getUnreadCount());
            ddxxAlways.setLastmsg(orderMsgDB.getLastMsg());

            if (user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_order() == 1) { // 条件成熟
                LogUtil.d("user.getSet_assit_order() == 1");
                mMessageAlways.add(ddxxAlways);
            }

            LockCustomer hyxxAlways = new LockCustomer();
            hyxxAlways.setIsalways(true);
            hyxxAlways.setAid(4);
            hyxxAlways.setOpenid("openid_ofmember4");
            hyxxAlways.setMsgtime(R.drawable.icon_t2);
            hyxxAlways.setNickname(context.getResources().getString(R.string.huiyuanxiaoxi));
            hyxxAlways.setNewmsgsize(memberMsgDB.getUnreadCount());
            hyxxAlways.setLastmsg(memberMsgDB.getLastMsg());

            if (user.getLogintype() == Constant.LoginType.LOGIN_TYPE_WEIMOB && user.getSet_assit_vip() == 1) { // 条件成熟
                LogUtil.d("user.getSet_assit_vip() == 1");
                mMessageAlways.add(hyxxAlways);
            }

            mMessageItems.addAll(mMessageAlways);

            // Stable partition: with rows A, B, C and a pinned list holding only C's openid, the
            // result is C, A, B, because each pass keeps list order.
            List<String> topList = topDB.list(user.getAid());
            List<LockCustomer> list_t = new ArrayList<LockCustomer>();

            if (mMessageItems.size() > 0) {
                for (LockCustomer customer : mMessageItems) {

                    if (topList.contains(customer.getOpenid())) // 置顶
                        list_t.add(customer);
                }
            }

            if (mMessageItems.size() > 0) {
                for (LockCustomer customer : mMessageItems) {

                    if (!topList.contains(customer.getOpenid())) // 普通
                        list_t.add(customer);
                }
            }

            // Replaces the contents instead of the reference, so the adapter sees the sorted list.
            if (mMessageItems.size() > 0)
                mMessageItems.clear();
            mMessageItems.addAll(list_t);

            slideAdapter.notifyDataSetChanged();

            update_count_items(); // 界面刷新

        }
    }

    /**
     * Unregisters before super.onPause so that no socket or notification event updates the list
     * after the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        LogUtil.d("WeimobMessageFragment onPause");

        //卸载handler
        INotificationReceiver.list.remove(this);
        SingleSocketService.list.remove(this);

        super.onPause();
    }

    /**
     * Caches the child views of one row; it is stored as the SlideView's tag and reused when the
     * row is recycled.
     */
    private static class ViewHolder {
        public RelativeLayout layout;
        public RoundedImageView icon;
        public ImageView vip;
        public TextView title;
        public TextView msg;
        public TextView time;
        public ImageView delete;
        public ImageView flag;

        public ImageView msgflag;
        public TextView iconCount;

        ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.list_item_layout);
            vip = (ImageView) view.findViewById(R.id.item_vip);
            icon = (RoundedImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            msgflag = (ImageView) view.findViewById(R.id.msgflag);
            iconCount = (TextView) view.findViewById(R.id.icon_count_text);
            delete = (ImageView) view.findViewById(R.id.delete);
            flag = (ImageView) view.findViewById(R.id.flag);
        }
    }

    /**
     * Adapts mMessageItems to SlideView rows; the item id is simply the position.
     */
    private class SlideAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        SlideAdapter() {
            super();
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder = null;
            if (slideView == null) {
                View itemView = mInflater.inflate(R.layout.list_item, null);

                slideView = new SlideView(context, 2);
                slideView.setContentView(itemView);

                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(WeimobMessageFragment.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            LockCustomer item = mMessageItems.get(position);

            // Reads the pinned list from topDB once per bound row, to pick the highlighted
            // background.
            List<String> topList = topDB.list(user.getAid());
            if (topList.contains(item.getOpenid())) {
                holder.layout.setBackgroundResource(R.drawable.list_child_item_background_selected);
            } else
                holder.layout.setBackgroundResource(R.drawable.expandable_child_background);

            if (item.getNewmsgsize() > 0) {
                holder.iconCount.setVisibility(View.VISIBLE);
                // Counts above 99 show "N", for example 150 unread shows "N" and 42 shows "42".
                if (item.getNewmsgsize() > 99) {
                    holder.iconCount.setText("N");
                } else {
                    holder.iconCount.setText(String.valueOf(item.getNewmsgsize()));
                }
            } else {
                holder.iconCount.setVisibility(View.GONE);
            }

            if (item.isIsalways()) {
                // a recycled customer row leaves no listeners, flag icon or open slide here
                holder.flag.setOnClickListener(null);
                holder.delete.setOnClickListener(null);
                holder.flag.setImageResource(R.drawable.msg_icon_flag);
                slideView.shrink();
                holder.icon.setImageResource(item.getMsgtime());
                holder.title.setText(item.getNickname());
                holder.vip.setVisibility(View.GONE);
                holder.msg.setText(item.getLastmsg());
                holder.time.setText("");
                holder.msgflag.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                // The item keeps a reference to its current row view, which is then closed so a
                // recycled row never appears half slid.
                item.setSlideView(slideView);

                item.getSlideView().shrink();

                //icon
                String imageUrl = item.getHeadimageurl();
                // The default avatar is set first so that a recycled row does not show the
                // previous customer's picture while the new image loads or when there is no URL.
                holder.icon.setImageResource(R.drawable.icon_mengmei);
                if (!Util.isEmpty(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
                }
                //nickname or markname
                if (!Util.isEmpty(item.getMarkname()) && !item.getMarkname().equals("null"))
                    holder.title.setText(item.getMarkname());
                else
                    holder.title.setText(item.getNickname());

                if (!Util.isEmpty(item.getVip())) {
                    holder.vip.setVisibility(View.VISIBLE);
                } else {
                    holder.vip.setVisibility(View.GONE);
                }

                //msg
                holder.msg.setText(item.getLastmsg());
                holder.time.setText(item.getLastaddtime());

                // Flag values 1 to 5 map to red, orange, yellow, green and blue; any other value,
                // including 0, shows the empty flag icon.
                if (item.getFlag() == 1) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_red_small);
                    holder.flag.setImageResource(R.drawable.flag_red_large);
                } else if (item.getFlag() == 2) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_orange_small);
                    holder.flag.setImageResource(R.drawable.flag_orange_large);
                } else if (item.getFlag() == 3) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_yellow_small);
                    holder.flag.setImageResource(R.drawable.flag_yellow_large);
                } else if (item.getFlag() == 4) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_green_small);
                    holder.flag.setImageResource(R.drawable.flag_green_large);
                } else if (item.getFlag() == 5) {
                    holder.msgflag.setBackgroundResource(R.drawable.flag_blue_small);
                    holder.flag.setImageResource(R.drawable.flag_blue_large);
                } else {
                    holder.msgflag.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.flag.setImageResource(R.drawable.msg_icon_flag);
                }

                // The tags hold the adapter position, which onClick uses to index mMessageItems.
                holder.flag.setOnClickListener(WeimobMessageFragment.this);
                holder.flag.setTag(position);


                holder.delete.setOnClickListener(WeimobMessageFragment.this);
                holder.delete.setTag(position);
            }
            return slideView;
        }

    }

    /**
     * Live search: each keystroke reloads the full list from the databases and then narrows it to
     * the matching rows.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refresh_local();

            // If the reload yields no rows, nothing is filtered and searchResults keeps its old
            // contents.
            if (mMessageItems.size() >= 1) {
                if (searchResults.size() > 0) {
                    searchResults.clear();
                }

                // A row matches if its nickname or markname contains the typed text; an empty
                // query keeps every row with a non-empty nickname or markname.
                for (LockCustomer Item : mMessageItems) {
                    if (!Util.isEmpty(Item.getNickname()) && Item.getNickname().contains(s)
                            || !Util.isEmpty(Item.getMarkname()) && Item.getMarkname().contains(s)) {
                        searchResults.add(Item);
                    }
                }

                if (mMessageItems.size() > 0)
                    mMessageItems.clear();
                mMessageItems.addAll(searchResults);

                slideAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Scratch list for textWatcher, cleared before each filter pass.
     */
    private List<LockCustomer> searchResults = new ArrayList<LockCustomer>();

    /**
     * Clearing the search text first triggers a local reload through textWatcher; the network
     * fetch follows.
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {
            searchText.setText(""); // 搜索内容

            refresh();
        }

    };

    /**
     * Handles the server reply to refuseCustomer: on status 200 it removes the row locally, then
     * refetches from the server.
     */
    private HttpCallback refuseCallback = new HttpCallback() {
        @Override
        public void success(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // The progress dialog is dismissed before the status is checked, so it closes on both
            // success and error replies.
            int statusCode = AccessOrRefusedCustomerUserJSON.statusCode(result);
            if (statusCode == 200) {
                // The row is found again by slideOpenid, because the list may have been reloaded
                // or re-sorted since the tap; a result of -1 skips the local removal.
                if (slidePosition != -1 && (slidePosition = Util.position(mMessageItems, slideOpenid)) != -1) {
                    // An open slide is closed before the row goes away, so the open state is not
                    // left on a recycled view.
                    if (mLastSlideViewWithStatusOn != null)
                        mLastSlideViewWithStatusOn.shrink();

                    mMessageItems.remove(slidePosition);
                    slideAdapter.notifyDataSetChanged();
                }
                refresh();

                ToastUtil.showShort(context, getResources().getString(R.string.yishanchu));
            } else {
                ToastUtil.showShort(context, getResources().getString(R.string.shanchushibai));
            }
        }

        @Override
        public void failure() {
            if (dialog != null) {
                dialog.dismiss();
            }

            ToastUtil.showShort(context, getResources().getString(R.string.shanchushibai));
        }
    };

    /**
     * Handles the server reply to deleteFlag: on status 200 it clears the flag and flag mark of
     * the row, persists them, and redraws.
     */
    private HttpCallback deleteCallback = new HttpCallback() {
        @Override
        public void success(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            int statusCode = DeleteMarkJSON.statusCode(result);
            if (statusCode == 200) {
                ToastUtil.showLong(context, context.getResources().getString(R.string.yishanchu));

                // As in refuseCallback, the position is looked up again by deleteOpenid before
                // indexing the list.
                if (deletePosition != -1 && (deletePosition = Util.position(mMessageItems, deleteOpenid)) != -1) {
                    LockCustomer customer = mMessageItems.get(deletePosition);
                    customer.setFlag(0);
                    customer.setFlagmark("");
                    lockCustomersDB.updateFlag(customer);

                    mMessageItems.get(deletePosition).setFlag(0);
                    slideAdapter.notifyDataSetChanged();

                    // Reset so that a repeated reply does not touch the row again.
                    deletePosition = -1;
                }
            } else {
                ToastUtil.showLong(context, context.getResources().getString(R.string.shanchushibai));
            }
        }

        @Override
        public void failure() {
            if (dialog != null) {
                dialog.dismiss();
            }

            ToastUtil.showLong(context, context.getResources().getString(R.string.shanchushibai));
        }
    };

    /**
     * Fetches new and waiting conversations for the account; on success SyncService stores the
     * reply and the list is rebuilt from the databases. Both outcomes end the pull-to-refresh
     * animation.
     */
    private void refresh() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void success(String result) {
                SyncService.store(context, user, result);
                refresh_local();
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void failure() {
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }
        };
        HttpRequest.get(GetLockingWaitNewMsgUrl.generate(user.getAid(), user.getId()), callback);

    }

    /**
     * Builds the progress dialog, list, adapter and search header; it must run before any refresh,
     * since refresh_local and the callbacks use slideAdapter and searchText.
     */
    private void initView() {
        dialog = DialogUtil.getProgressDialog(getActivity(), context.getResources().getString(R.string.loading_process_message));
        dialog.setCanceledOnTouchOutside(false);

        mListView = (PullToRefreshSlideListView) fragmentView.findViewById(R.id.list);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when a touch starts on the list.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                // Returning false lets the list handle the same touch for scrolling, sliding and
                // clicks.
                return false;
            }
        });

        slideAdapter = new SlideAdapter();
        mListView.getRefreshableView().setAdapter(slideAdapter);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.setOnRefreshListener(onRefreshListener);

        searchView = LayoutInflater.from(context).inflate(R.layout.common_search_layout, null);
        searchLayout = (LinearLayout) searchView.findViewById(R.id.common_search_layout);
        searchText = (EditText) searchView.findViewById(R.id.common_search_edit);
        searchText.addTextChangedListener(textWatcher);

        // Passing false as the last argument makes the search header row not selectable, so
        // tapping it does not open a chat.
        mListView.getRefreshableView().addHeaderView(searchView, null, false);

    }

    /**
     * The row whose slide was last opened; onSlide and onItemClick use it so at most one row stays
     * open.
     */
    private SlideView mLastSlideViewWithStatusOn;

    /**
     * A tap first closes any open slide, whether on another row or on the tapped one; only a tap
     * while everything is closed opens a chat screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count two rows before the first data row, one of them the search header,
        // so position 2 is mMessageItems index 0.
        position = position - 2;

        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn.getSlideStatus() != SlideView.SLIDE_STATUS_OFF) {
            mLastSlideViewWithStatusOn.shrink();
        } else if (view != null && ((SlideView) view).getSlideStatus() != SlideView.SLIDE_STATUS_OFF) {
            ((SlideView) view).shrink();
        } else {
            Intent intent = null;
            // Assistant rows open the screen matching their aid (2, 3 or 4); every customer row
            // opens the chat screen.
            if (mMessageItems.get(position).isIsalways()) {
                if (mMessageItems.get(position).getAid() == 2) { // 微盟小助手
                    intent = new Intent(getActivity(), WeimobChatWeimobActivity.class);
                }

                if (mMessageItems.get(position).getAid() == 3) { // 订单消息
                    intent = new Intent(getActivity(), WeimobChatOrderActivity.class);
                }

                if (mMessageItems.get(position).getAid() == 4) { // 会员消息
                    intent = new Intent(getActivity(), WeimobChatMemberActivity.class);
                }
            } else {
                intent = new Intent(getActivity(), WeimobChattingActivity.class);
            }
            LockCustomer customer = mMessageItems.get(position);
            LockCustomer2 customer2 = Util.lockCustomer_2(customer);
            intent.putExtra("item", customer2);

            // Clearing the search also reloads the full list through textWatcher before the chat
            // screen opens.
            searchText.setText("");
            iStartActivity(intent);
        }
    }

    // implements SlideView.OnSlideListener-->onSlide
    @Override
    public void onSlide(View view, int status) {
        // Opening a slide on one row closes the previously opened row, and the row that reports
        // the on state is remembered.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        if (status == SlideView.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * Row index of a pending flag deletion, or -1 when none is pending.
     */
    private int deletePosition = -1;
    /** The customers of the requests in flight: the list may be reloaded and re-sorted meanwhile. */
    private String deleteOpenid, slideOpenid;

    /**
     * The view tag holds the row position set in getView. A flag tap on an unflagged customer
     * opens the marking screen for a result; on a flagged one it deletes the flag on the server. A
     * remove tap refuses the customer on the server.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flag) {
            LockCustomer customer = mMessageItems.get(Integer.parseInt(v.getTag().toString()));
            if (customer.getFlag() == 0) {
                Intent intent = new Intent(getActivity(), UserMarkActivity.class);
                LockCustomer2 customer2 = Util.lockCustomer_2(customer);
                intent.putExtra("position", Integer.parseInt(v.getTag().toString()));
                intent.putExtra("item", customer2);
                startActivityForResult(intent, ChildBaseActivity.REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.anim_start_slide_enter,
                        R.anim.anim_start_slide_exit);
            } else {
                deleteFlag(customer);
                // The position and openid are saved so deleteCallback can find the row again after
                // the reply.
                deletePosition = Integer.parseInt(v.getTag().toString());
                deleteOpenid = customer.getOpenid();
            }
        }

        // The openid is saved as well as the index, because refuseCallback finds the row again by
        // openid.
        if (v.getId() == R.id.delete) {
            slidePosition = Integer.parseInt(v.getTag().toString());
            LockCustomer customer = mMessageItems.get(slidePosition);
            slideOpenid = customer.getOpenid();
            refuseCustomer(customer);
        }
    }

    /**
     * Shows the progress dialog and sends a refusal for this customer, with the account id, user
     * id and the user's nickname; refuseCallback handles the reply.
     */
    private void refuseCustomer(LockCustomer customer) {
        if (dialog != null) {
            dialog.show();
        }

        String url = AccessOrRefusedCustomerUserURL.generate(user.getAid(),
                user.getId(),
                customer.getOpenid(),
                user.getNickNme(), "false", "", "");
        HttpRequest.get(url, refuseCallback);
    }

    /**
     * Sends the flag deletion for the customer and shows the progress dialog, which deleteCallback
     * dismisses.
     */
    private void deleteFlag(LockCustomer customer) {
        String url = DeleteMarkURL.generate(context, String.valueOf(customer.getAid()),
                customer.getOpenid(), String.valueOf(user.getId()));
        HttpRequest.get(url, deleteCallback);

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Result code 3 from the marking screen sets a new flag and flag mark; result code 4 marks the
     * customer complete. Both are written through lockCustomersDB.updateFlag and redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The returned position indexes mMessageItems as it was when the marking screen was
        // started; -1 for the flag or the position means nothing was chosen.
        if (requestCode == ChildBaseActivity.REQUEST_CODE && resultCode == 3) {
            int flag = data.getIntExtra("flag", -1);
            int position = data.getIntExtra("position", -1);
            String flagmark = data.getStringExtra("flagmark");
            if (flag != -1 && position != -1) {
                LockCustomer customer = mMessageItems.get(position);
                customer.setFlag(flag);
                customer.setFlagmark(flagmark);
                lockCustomersDB.updateFlag(customer);

                mMessageItems.get(position).setFlag(flag);
                slideAdapter.notifyDataSetChanged();
            }
        }

        if (requestCode == ChildBaseActivity.REQUEST_CODE && resultCode == 4) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                LockCustomer customer = mMessageItems.get(position);
                customer.setIscomplete(true);
                lockCustomersDB.updateFlag(customer);

                mMessageItems.get(position).setIscomplete(true);
                slideAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row index of a pending remove request, or -1; onResume resets it, and refuseCallback
     * replaces it with the index looked up by openid.
     */
    private int slidePosition = -1;

    @Override
    public void onNetworkChange(int network_status) {

    }

    /**
     * Recomputes the unread count and last message of every row from the databases and redraws;
     * this is cheaper than refresh_local because it keeps the current order and any search filter.
     */
    private void update_count_items() { // 消息界面刷新

        for (LockCustomer model : mMessageItems) {
            // Customer rows are counted per openid in msgDB; a stored last message replaces the
            // current one only when it is not empty.
            if ((model.getAid() != 2) && (model.getAid() != 3) && (model.getAid() != 4)) {

                //单个客户的所有信息（query database）
                int cnt = msgDB.getUnReadCount(user.getAid(), user.getId(), model.getOpenid());
                model.setNewmsgsize(cnt);
                String last_msg_text = msgDB.getLastMsg(user.getAid(), user.getId(), model.getOpenid());
                if (!Util.isEmpty(last_msg_text))
                    model.setLastmsg(last_msg_text);
            }

            // Assistant rows read their own database; these use the same sources as refresh_local.
            if (model.getAid() == 2) {
                int wm_count = weimobMsgDB.getUnreadCount(user.getAid());
                model.setNewmsgsize(wm_count);
                model.setLastmsg(weimobMsgDB.getLastMsg(user.getAid()));
            }

            if (model.getAid() == 3) {
                int wm_count = orderMsgDB.getUnreadCount();
                model.setNewmsgsize(wm_count);
                model.setLastmsg(orderMsgDB.getLastMsg());
            }

            if (model.getAid() == 4) {
                int wm_count = memberMsgDB.getUnreadCount();
                model.setNewmsgsize(wm_count);
                model.setLastmsg(memberMsgDB.getLastMsg());
            }

        }

        slideAdapter.notifyDataSetChanged();
    }

    /**
     * Every socket and notification message event just recounts the rows; the message itself is
     * not used.
     */
    @Override
    public void single_message(Chats chat) {
        update_count_items(); // 界面数量刷新
    }

    @Override
    public void weimob_msg(WeimobMessage msg) {
        update_count_items(); // 微盟消息刷新
    }

    @Override
    public void member_msg(WeimobMessage msg) {
        update_count_items(); // 会员消息刷新
    }

    @Override
    public void order_msg(WeimobMessage msg) {
        update_count_items(); // 订单消息刷新
    }

    @Override
    public void queue_changed() {

    }

    @Override
    public void off_line() {

    }

}
