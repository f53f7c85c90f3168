/*
 * Shows the chat settings for one customer, found by the "openid" extra under the current
 * account's aid. The customer record is looked up in the lock list first and then in the recent
 * list, once in onCreate and again on every onResume, and each resume also asks the server for
 * that customer's tag names. Two switches mirror per-account local lists. The zdtl switch is on
 * while the openid is in TopDB's list, and the xxxtz switch is on while the openid is absent from
 * NewsTipDB's list; each toggle writes straight back to its list. Row taps open other screens with
 * the customer as the "item" extra, and onActivityResult uses the reply from the bz screen to
 * redraw the name and note.
 */
package com.hs.weimob.chatting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.database.TopDB;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.json.GetIsNoticeJSON;
import com.hs.weimob.json.GetWeTagsByOpenIdJSON;
import com.hs.weimob.json.SetIsNoticeJSON;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.GetWeTagsByOpenIdURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.DialogUtil;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.Util;
import com.hs.weimob.view.RoundedImageView;
import com.hs.weimob.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @Description 聊天设置
 */
public class ChatSettingActivity extends WeimobBaseActivity implements
        View.OnClickListener {

    private Dialog dialog;

    private RecentDB recentDB;
    private LockCustomersDB lockCustomersDB;
    /**
     * The customer this screen acts on. It is re-read in onResume from the same two lists in the
     * same order, so it reflects what is stored each time the screen comes back to the foreground.
     */
    private LockCustomer lockCustomer;

    /**
     * Kept as a field because onResume repeats the lookup by this openid and cannot rely on the
     * intent alone.
     */
    private String openid;

    private TopDB topDB;
    private NewsTipDB newsTipDB;

    private UserCenter userCenter;
    private User user;

    private RoundedImageView headIcon;
    private TextView nickname;
    private TextView vipinfo;
    private TextView beizhu;
    private TextView biaoqian;
    private SwitchButton zdtlSwitchButton;
    private SwitchButton xxxtzSwitchButton;

    /**
     * On a 200 reply the listener is detached while the switch is set from the server value, so
     * setting it does not write to NewsTipDB. lastBoolean keeps that value for rolling the switch
     * back later.
     */
    private HttpCallback httpCallback = new HttpCallback() {

        @Override
        public void success(String jsonString) {
            LogUtil.d("onResume->success:" + jsonString);
            int status = GetIsNoticeJSON.statusCode(jsonString);
            if (status == 200) {
                xxxtzSwitchButton.setOnCheckedChangeListener(null);
                if (GetIsNoticeJSON.isNotice(jsonString)) {
                    xxxtzSwitchButton.setChecked(true);
                    lastBoolean = true;
                } else {
                    xxxtzSwitchButton.setChecked(false);
                    lastBoolean = false;
                }
                xxxtzSwitchButton.setOnCheckedChangeListener(xxxtzOnCheckedChangeListener);
            }
        }

        @Override
        public void failure() {
            LogUtil.d("onResume->failure");
        }
    };

    /******
     * 贴标签获取接口回调
     ******/
    private HttpCallback tagCallback = new HttpCallback() {

        @Override
        public void success(String jsonString) {
            LogUtil.d("tags response:" + jsonString);
            int code = GetWeTagsByOpenIdJSON.statusCode(jsonString);
            if (code == 200) {
                List<String> taglist = GetWeTagsByOpenIdJSON.getTagNames(jsonString);
                // Non-200 replies leave the previous label text in place. Network
                // failures do the same.
                biaoqian.setText(""); // an empty tag list shows no tags
                if (taglist.size() > 0) {
                    // Joins the names with commas, then drops the trailing comma: ["vip","new"]
                    // gives "vip,new," and then "vip,new".
                    StringBuilder sb = new StringBuilder();
                    for (String string : taglist) {
                        sb.append(string + ",");
                    }
                    // The size check above means the loop ran at least once, so there is always a
                    // trailing comma to remove here.
                    sb.deleteCharAt(sb.length() - 1);
                    String biaoqian_text = "";
                    if (!Util.isEmpty(sb.toString())) {
                        biaoqian_text = sb.toString();
                    }
                    biaoqian.setText(biaoqian_text + "");
                }
            }
        }

        @Override
        public void failure() {

        }
    };

    /**
     * Expects an "openid" extra and a LockCustomer stored for it under the current account, in the
     * lock list or else in the recent list (the chat screen adds it there when it opens).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatsetting_layout);
        userCenter = UserCenter.getInstance(this);
        user = userCenter.getUser();
        openid = getIntent().getStringExtra("openid");
        lockCustomersDB = new LockCustomersDB(this);
        recentDB = new RecentDB(this);
        // The lock list wins; the recent list is read only when the lock list has no entry for
        // this aid and openid.
        lockCustomer = lockCustomersDB.getItemByOpenId(user.getAid(), openid);
        if (lockCustomer == null) {
            lockCustomer = recentDB.getItemByOpenId(user.getAid(), openid);
        }

        topDB = new TopDB(this);
        newsTipDB = new NewsTipDB(this);

        // initView reads lockCustomer and the TopDB and NewsTipDB lists, so it has to run after
        // the lookup and after both DB helpers are created.
        initView();
    }

    /**
     * Sends the tag request for the current customer under the account's aid. tagCallback writes
     * the result into the biaoqian label, so lockCustomer must already be loaded.
     */
    private void refreshTags() {
        String url = GetWeTagsByOpenIdURL.generate(user.getAid(),
                lockCustomer.getOpenid());
        HttpRequest.get(url, tagCallback);
    }

    @Override
    protected void onResume() {
        // The user is re-read from UserCenter on each resume so the lookup below uses the current
        // account's aid.
        user = userCenter.getUser();
        lockCustomer = lockCustomersDB.getItemByOpenId(user.getAid(), openid);
        if (lockCustomer == null) {
            lockCustomer = recentDB.getItemByOpenId(user.getAid(), openid);
        }
        // Runs on every resume, including the first one right after onCreate, so tags edited on
        // another screen show when the user returns here.
        refreshTags();
        super.onResume();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
        findViewById(R.id.common_toplayout_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.liaotianshezhi));
        findViewById(R.id.chatsetting_head_layout).setOnClickListener(this);
        findViewById(R.id.chatsetting_zdlt_layout).setOnClickListener(this);
        findViewById(R.id.chatsetting_xxxtz_layout).setOnClickListener(this);
        findViewById(R.id.chatsetting_bz_layout).setOnClickListener(this);
        findViewById(R.id.chatsetting_bq_layout).setOnClickListener(this);
        findViewById(R.id.chatsetting_ckltjl_layout).setOnClickListener(this);
        findViewById(R.id.chatsetting_zjdh_layout).setOnClickListener(this);

        headIcon = (RoundedImageView) findViewById(R.id.chatsetting_headicon);
        String iconUrl = lockCustomer.getHeadimageurl();
        // The placeholder is set first, so it stays when the URL is empty and is visible while
        // ImageLoader fetches the real image.
        headIcon.setImageResource(R.drawable.icon_mengmei);
        if (!Util.isEmpty(iconUrl)) {
            ImageLoader.getInstance().displayImage(iconUrl, headIcon);
        }

        nickname = (TextView) findViewById(R.id.chatsetting_name);
        String nameText = lockCustomer.getNickname();
        // A markname goes in front, with the nickname in grey parentheses: markname "Amy" and
        // nickname "amy88" show as "Amy (amy88)". An empty markname or the literal text "null"
        // shows the nickname alone.
        if (!Util.isEmpty(lockCustomer.getMarkname()) && !lockCustomer.getMarkname().equals("null")) {
            nameText = lockCustomer.getMarkname() + "<font color='#c0c0c0'> (" + nameText
                    + ")</font>";
        }
        nickname.setText(Html.fromHtml(nameText));

        vipinfo = (TextView) findViewById(R.id.chatsetting_vipinfo);
        // Without a vip value the label is GONE, not just empty, so it takes no space in the
        // layout.
        if (!Util.isEmpty(lockCustomer.getVip())) {
            vipinfo.setVisibility(View.VISIBLE);
            vipinfo.setText(lockCustomer.getVip());
        } else {
            vipinfo.setVisibility(View.GONE);
        }

        zdtlSwitchButton = (SwitchButton) findViewById(R.id.chatsetting_zdlt_switch);
        xxxtzSwitchButton = (SwitchButton) findViewById(R.id.chatsetting_xxxtz_switch);
        // The zdtl switch starts on only when this customer's openid is in TopDB's list for the
        // current aid.
        List<String> topList = topDB.list(user.getAid());
        if (topList.contains(lockCustomer.getOpenid())) {
            zdtlSwitchButton.setChecked(true);
        } else {
            zdtlSwitchButton.setChecked(false);
        }
        List<String> newstipList = newsTipDB.list(user.getAid());
        // This check is inverted: if the openid is listed in NewsTipDB, the xxxtz switch starts
        // off, and otherwise on.
        if (newstipList.contains(lockCustomer.getOpenid())) {
            xxxtzSwitchButton.setChecked(false);
        } else {
            xxxtzSwitchButton.setChecked(true);
        }
        // The listeners are attached only after the initial setChecked calls, so loading the saved
        // state does not write it back to TopDB or NewsTipDB.
        zdtlSwitchButton
                .setOnCheckedChangeListener(zdtlOnCheckedChangeListener);
        xxxtzSwitchButton
                .setOnCheckedChangeListener(xxxtzOnCheckedChangeListener);

        beizhu = (TextView) findViewById(R.id.chatsetting_bz);
        biaoqian = (TextView) findViewById(R.id.chatsetting_bq);

        // As with the markname, the literal text "null" counts as no note and clears the label.
        if (!Util.isEmpty(lockCustomer.getMark())
                && !lockCustomer.getMark().equals("null")) {
            beizhu.setText("" + lockCustomer.getMark());
        } else {
            beizhu.setText("");
        }

        dialog = DialogUtil.getProgressDialog(this, getResources().getString(R.string.chulizhong));
    }

    private CompoundButton.OnCheckedChangeListener zdtlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Each toggle writes at once: on adds the openid to TopDB under the current aid, and
            // off removes it.
            if (isChecked) {
                topDB.add(user.getAid(), lockCustomer.getOpenid());
            } else {
                topDB.delete(user.getAid(), lockCustomer.getOpenid());
            }
        }
    };
    private boolean lastBoolean = false;
    private CompoundButton.OnCheckedChangeListener xxxtzOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // This mirrors the inversion in initView: turning the switch off adds the openid to
            // NewsTipDB, and turning it on removes it.
            if (!isChecked) {
                newsTipDB.add(user.getAid(), lockCustomer.getOpenid());
            } else {
                newsTipDB.delete(user.getAid(), lockCustomer.getOpenid());
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        // The head row passes both "openid" and "item"; the other rows pass only the customer as
        // "item". The back button finishes the screen.
        switch (v.getId()) {
            case R.id.chatsetting_head_layout:
                intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("openid", lockCustomer.getOpenid());
                intent.putExtra("item", lockCustomer);
                iStartActivity(intent);
                break;
            case R.id.chatsetting_bz_layout:
                intent = new Intent(this, CustomerBZActivity.class);
                intent.putExtra("item", lockCustomer);
                // This is the only row started for a result; its reply is handled in
                // onActivityResult.
                iStartActivityForResult(intent);
                break;
            case R.id.chatsetting_bq_layout:
                intent = new Intent(this, CustomerTagActivity.class);
                intent.putExtra("item", lockCustomer);
                iStartActivity(intent);
                break;
            case R.id.chatsetting_ckltjl_layout:
                intent = new Intent(this, ChattingHistoryUserActivity.class);
                intent.putExtra("item", lockCustomer);
                iStartActivity(intent);
                break;
            case R.id.chatsetting_zjdh_layout:
                intent = new Intent(this, ChattingChangeActivity.class);
                intent.putExtra("item", lockCustomer);
                iStartActivity(intent);
                break;
            case R.id.common_toplayout_left:
                ifinish();
                break;
            default:
                break;
        }
    }

    private HttpCallback setCallback = new HttpCallback() {

        @Override
        public void success(String jsonString) {
            // The listener is detached around the rollback so restoring lastBoolean does not write
            // to NewsTipDB.
            LogUtil.d("setCallback" + jsonString);
            if (dialog != null) {
                dialog.dismiss();
            }

            int status = SetIsNoticeJSON.statusCode(jsonString);
            if (status != 200) {
                xxxtzSwitchButton.setOnCheckedChangeListener(null);
                xxxtzSwitchButton.setChecked(lastBoolean);
                xxxtzSwitchButton.setOnCheckedChangeListener(xxxtzOnCheckedChangeListener);
            }

        }

        @Override
        public void failure() {
            if (dialog != null) {
                dialog.dismiss();
            }

            xxxtzSwitchButton.setOnCheckedChangeListener(null);
            xxxtzSwitchButton.setChecked(lastBoolean);
            xxxtzSwitchButton.setOnCheckedChangeListener(xxxtzOnCheckedChangeListener);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CODE_1 is handled. The "bz" extra replaces the markname prefix in the same
        // format as initView: "Amy" with nickname "amy88" gives "Amy (amy88)", and an empty bz
        // shows the nickname alone.
        if (resultCode == RESULT_CODE_1) {
            String bzText = data.getStringExtra("bz");
            String nameText = lockCustomer.getNickname();
            if (!Util.isEmpty(bzText)) {
                nameText = bzText + "<font color='#c0c0c0'> (" + nameText + ")</font>";
            }
            nickname.setText(Html.fromHtml(nameText));

            // A missing or empty "bzmsg" extra clears the note label.
            String bzMsgText = data.getStringExtra("bzmsg");
            if (Util.isEmpty(bzMsgText)) {
                bzMsgText = "";
            }
            beizhu.setText("" + bzMsgText);
        }
        // super is called for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
