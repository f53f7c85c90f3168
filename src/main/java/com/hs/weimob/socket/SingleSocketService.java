/*
 * Keeps one long-lived TCP connection to a push server for the logged-in account and turns each
 * line it receives into stored messages, notifications and listener callbacks. A timer started in
 * onCreate calls connectSocket every five seconds. connectSocket tries the account's Slb address
 * first and then its direct one. Meanwhile a reader thread (run) reads GBK lines and posts them to
 * a main-thread Handler, which calls analysisMessage. By message type, the service refreshes
 * queues, fetches pushed Weimob, Order or Member items or new chats over HTTP, or marks the
 * account forced offline. The flags isConnected, isConnecting, isNetWorking and isExit are shared
 * by the timer, the reader thread and the network callback, and they decide when a reconnect may
 * start.
 */
package com.hs.weimob.socket;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.hs.weimob.chatting.ChattingUtil;
import com.hs.weimob.common.Constant;
import com.hs.weimob.database.AutoReplyDB;
import com.hs.weimob.database.LockCustomersDB;
import com.hs.weimob.database.MemberMsgDB;
import com.hs.weimob.database.MsgDB;
import com.hs.weimob.database.NewsTipDB;
import com.hs.weimob.database.OrderMsgDB;
import com.hs.weimob.database.RecentDB;
import com.hs.weimob.database.WeimobMsgDB;
import com.hs.weimob.entities.Chats;
import com.hs.weimob.entities.LockCustomer;
import com.hs.weimob.entities.User;
import com.hs.weimob.entities.WeimobMessage;
import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.json.GetPushMessageJSON;
import com.hs.weimob.json.GetSocketNewMsgForOpenIdJSON;
import com.hs.weimob.json.SocketJSON;
import com.hs.weimob.json.SocketMessageTypeJSON;
import com.hs.weimob.json.SocketMsgJSON;
import com.hs.weimob.message.MessageSenderService;
import com.hs.weimob.net.HttpCallback;
import com.hs.weimob.net.HttpEntity;
import com.hs.weimob.net.HttpEntityCallback;
import com.hs.weimob.net.HttpRequest;
import com.hs.weimob.url.GetPushMessageURL;
import com.hs.weimob.url.GetSocketNewMsgForOpenIdURL;
import com.hs.weimob.user.UserCenter;
import com.hs.weimob.utils.LogUtil;
import com.hs.weimob.utils.NetUtil;
import com.hs.weimob.utils.NotificationUtil;
import com.hs.weimob.utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so the service itself is the reader thread's body. Implements
 * INotificationHandler so it hears of connectivity changes once onCreate adds it to
 * INotificationReceiver.list.
 */
public class SingleSocketService extends Service implements Runnable, INotificationReceiver.INotificationHandler {
    /**
     * socket, reader and writer are replaced together in connectSocket and closed together by
     * close_all_connection.
     */
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    private UserCenter userCenter;
    /**
     * Cached account, re-read in onStartCommand, connectSocket, case 8 and before each auto-reply
     * check; run's loop condition reads this field.
     */
    private User user;
    private Timer timer;
    /**
     * Set only in onDestroy; it ends the reader loop and makes connectSocket call stopSelf instead
     * of connecting.
     */
    private boolean isExit = false;
    /**
     * Starts from NetUtil in onCreate and then follows onNetworkChange; while false, neither the
     * timer nor connectSocket opens a socket.
     */
    private boolean isNetWorking = true;
    /**
     * True from a flushed handshake until the reader sees end of stream, an error or an unusable
     * socket, or the network drops; isSocketNormal requires it.
     */
    private boolean isConnected = false;
    /**
     * Held true while connectSocket(ip, port) runs, so the timer does not start an overlapping
     * attempt.
     */
    private boolean isConnecting = false;
    private AutoReplyDB autoReplyDB;

    private boolean isRunReading = false;
    private LockCustomersDB lockCustomersDB;
    private NewsTipDB newsTipDB;
    private MsgDB msgDB;
    /**
     * The reader thread. Each place that starts one first checks that the stored thread is not
     * alive, and isSocketNormal treats a dead reader as a broken connection.
     */
    private Thread thread;
    /**
     * Receivers of socket events, called in list order. The list is static, so code can add a
     * handler without a reference to the service.
     */
    public static List<SocketMsgHandler> list = new ArrayList<SingleSocketService.SocketMsgHandler>();
    /**
     * Receives the outcome of each auto-reply sent from getMessageByOpenIdCallback.
     */
    public static List<MessageSenderService.SendHandler> send_list = new ArrayList<MessageSenderService.SendHandler>();

    @Override
    public void onCreate() {
        // Foreground status, here with an empty Notification, makes the system less likely to kill
        // the service while the connection sits idle.
        startForeground(-1213, new Notification());
        userCenter = UserCenter.getInstance(this);
        user = userCenter.getUser();
        lockCustomersDB = new LockCustomersDB(this);
        newsTipDB = new NewsTipDB(this);
        msgDB = new MsgDB(this);
        autoReplyDB = new AutoReplyDB(this);
        if (!userCenter.isLogin()) {
            // stopSelf only requests a stop, so the rest of onCreate still runs; onDestroy later
            // cancels the timer and unregisters.
            stopSelf();
        }
        // Registration routes connectivity changes to onNetworkChange; onDestroy removes it.
        INotificationReceiver.list.add(this);
        isNetWorking = NetUtil.isNetWorking(this);
        timer = new Timer();
        // The first check runs after 1 s and then every 5 s. A TimerTask runs on the Timer's own
        // thread, so connects started here, including their blocking 3 s connect, block that
        // thread rather than the main one.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (!isSocketNormal() && isNetWorking && !isConnecting && !isConnected) {
                    // Online type 4 is what a type-8 message stores. While it holds, neither the
                    // timer nor the reader loop will reconnect. The timer reads the stored account
                    // each time, so a type set since (going online again) decides.
                    User current = userCenter.getUser();
                    if (null != current && current.getOnlinetype() != Constant.OnLineType.FORCE_OFF) {
                        connectSocket();
                    }
                }
            }
        }, 1000l, 5000l);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request re-reads the account (a new login replaces it) and, unless the
        // reader thread is still running, creates and starts a new one and stores it in thread,
        // which isSocketNormal checks.
        user = userCenter.getUser();
        if (thread != null && thread.isAlive()) {
            return super.onStartCommand(intent, 1, startId);
        }
        thread = new Thread(this);
        thread.start();
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        // Set first so that a connectSocket pass already running on the timer thread calls
        // stopSelf instead of opening another socket.
        isExit = true;
        INotificationReceiver.list.remove(this);
        if (null != timer) {
            timer.cancel();
        }
        // Closing the socket also unblocks a reader waiting in readLine, which then throws and
        // leaves run through its catch.
        close_all_connection();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Every condition must hold: the isConnected flag, an open and connected socket with both
     * directions open, and a live reader thread. If any one fails, the timer may reconnect.
     */
    public boolean isSocketNormal() {
        if (isConnected && socket != null // 判断socket是否存在
                && !socket.isClosed() && thread != null && thread.isAlive()
                && socket.isConnected() && !socket.isInputShutdown()
                && !socket.isOutputShutdown()) {
            return true;
        }
        return false;
    }

    /**
     * Tries up to two addresses: pass 0 uses the Slb ip and port, pass 1 the direct ones. If the
     * Slb connect times out, isConnected stays false, so pass 1 loads the direct address and
     * connects. If pass 0 succeeds, pass 1 sees a normal socket and makes no second connect.
     */
    public void connectSocket() {
        // Re-read so the addresses and the handshake come from the account as currently stored.
        user = userCenter.getUser();
        String socketIp = "";
        String socketPort = "";
        for (int i = 0; i < 2; i++) {

            if (i == 0) {
                if (!isSocketNormal()) {
                    socketIp = user.getSlbSocketIp();
                    socketPort = user.getSlbPort();
                }
            }
            if (i == 1) {
                if (!isSocketNormal()) {
                    socketIp = user.getSocketIp();
                    socketPort = user.getPort();
                }
            }
            // While the service is exiting, neither pass connects; stopSelf is requested instead.
            if (isExit) {
                stopSelf();
            } else {
                if (!isSocketNormal() && isNetWorking && !isConnected && !isConnecting) {
                    connectSocket(socketIp, socketPort);
                }
            }
        }
    }

    /**
     * Opens one connection and sends the handshake. Any failure is logged and leaves isConnected
     * false, so the timer tries again five seconds later; this includes a port string that is not
     * a number and a connect that takes over 3 s.
     */
    public void connectSocket(String socketIp, String socketPort) {
        LogUtil.d("[SingleSocketService]->connectSocket() ip:" + socketIp);
        isConnecting = true;
        // The previous (or failed) connection is closed before a new one replaces it.
        close_all_connection();
        try {
            socket = new Socket();
            SocketAddress socAddress = new InetSocketAddress(socketIp,
                    Integer.parseInt(socketPort));
            // connect waits at most 3000 ms. No read timeout is set afterwards, so readLine blocks
            // until a line arrives, the stream ends or the socket is closed.
            socket.connect(socAddress, 3000);
            // Both directions use GBK, so the server's lines are decoded, and the handshake
            // encoded, with that charset.
            reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "GBK"));

            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream(), "GBK")), true);

            // The PrintWriter's auto-flush acts only on println, so this print needs the explicit
            // flush below to reach the server.
            writer.print(SocketJSON.generate(user));
            writer.flush();
            // Set only after the handshake is flushed; from here isSocketNormal and the reader
            // loop accept the socket.
            isConnected = true;
            // A reader is started when none is alive. One case is a reader that ended while the
            // online type was 4 and that type has since changed.
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(this);
                thread.start();
            }
            LogUtil.d("++++++socket Success+++++");
        } catch (Exception ex) {
            LogUtil.d("++++++socket Exception+++++");
            isConnected = false;
            isConnecting = false;
            ex.printStackTrace();
        }
        isConnecting = false;
    }

    /**
     * Reader loop: each pass sleeps 1 s and then, if the socket is usable, blocks on one readLine.
     * Because the sleep precedes every read, lines are taken at most one per second, so a burst of
     * three lines is handed on over about three seconds.
     */
    @Override
    public void run() {
        try {
            // Because case 8 sets the online type on this same cached user, a type-8 message ends
            // the loop at the next check.
            while (!isExit && user != null && user.getOnlinetype() != Constant.OnLineType.FORCE_OFF) {

                isRunReading = true;
                Thread.sleep(1000);

                if (isSocketNormal()) {
                    if (reader != null) {
                        String content = reader.readLine();
                        if (content != null) {
                            LogUtil.d("socket _readLine_|" + content);
                            // Lines equal to "2:" are logged but not passed on.
                            if (!content.equals("2:")) {

                                // The line crosses to the main thread through handler, so
                                // analysisMessage and the listeners it calls run there rather than
                                // on this thread.
                                Message message = new Message();
                                message.what = 200;
                                message.obj = content;
                                handler.sendMessage(message);
                            }
                            // continue skips the disconnect below; only a line that was actually
                            // read keeps the connection marked up.
                            continue;
                        }
                    }
                    LogUtil.d("content = reader.readLine() NULLLLLLLLLLLLLLLLl");
                    // readLine returned null because the server closed the stream, or reader was
                    // null. Marking the connection down lets the timer reconnect while this thread
                    // keeps polling.
                    isConnected = false;
                } else {
                    // With an unusable socket this thread only polls each second; the timer opens
                    // the next connection.
                    isConnected = false;
                }
            }
        } catch (Exception e) {
            // A reset or other read error ends the connection as a closed stream does, so the
            // timer reconnects (and starts a reader again).
            isConnected = false;
            LogUtil.d("Thread.Exception:");
            e.printStackTrace();
        }

        // A loop that ends (exit, no account, online type 4) leaves the connection unused, so the
        // timer may reconnect.
        isConnected = false;
        isRunReading = false;
        LogUtil.d("Thread.over");
    }

    /**
     * Closes the socket and then its streams. The fields keep the closed objects until
     * connectSocket replaces them, and isSocketNormal reports the closed socket as not normal.
     */
    private void close_all_connection() {
        try {
            if (socket != null)
                socket.close();
            if (reader != null)
                reader.close();
            if (writer != null)
                writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkChange(int status) {
        // A status of -1 is taken as no network. Any other status marks the network up and starts
        // a reader thread unless one is still running.
        if (status == INotificationReceiver.STATUS_NONE) {
            close_all_connection();
            isNetWorking = false;
            isConnecting = false;
            isConnected = false;
        } else {
            isNetWorking = true;
            if (thread != null && thread.isAlive()) {
                return;
            }

            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Dispatches one server line by the type that SocketMessageTypeJSON reads from it. Types 2 to
     * 4 carry no data handled here: they only raise a notification and call queue_changed on every
     * handler. Types 5 to 7 fetch pushed items over HTTP, and types outside 1 to 8 are ignored.
     */
    private void analysisMessage(String response) {
        int msg_type = SocketMessageTypeJSON.parse(response);

        switch (msg_type) {
            case 1:
                getMessageByOpenId(response);
                break;
            case 2:
                NotificationUtil.notice(this, NotificationUtil.TYPE_NEW_WAIT);

                for (SocketMsgHandler socketMsgHandler : list) {
                    LogUtil.d("--------------queue_changed-------------------");
                    socketMsgHandler.queue_changed();
                }
                break;
            case 3:
                NotificationUtil.notice(this, NotificationUtil.TYPE_NEW_TRANSFER);
                for (SocketMsgHandler socketMsgHandler : list) {
                    LogUtil.d("--------------queue_changed-------------------");
                    socketMsgHandler.queue_changed();
                }
                break;
            case 4:

                NotificationUtil.notice(this, NotificationUtil.TYPE_NEW_BROWSE);
                for (SocketMsgHandler socketMsgHandler : list) {
                    LogUtil.d("--------------queue_changed-------------------");
                    socketMsgHandler.queue_changed();
                }
                break;
            case 5: {

                // Types 5, 6 and 7 share one URL builder and differ only in the category string
                // and in the callback that parses the reply.
                String request_weimob_url = GetPushMessageURL.generate(
                        user.getAid(), user.getId(), "Weimob");

                HttpRequest.get(request_weimob_url,
                        get_push_weimob_message_callback);
            }
            break;
            case 6: {

                String request_order_url = GetPushMessageURL.generate(
                        user.getAid(), user.getId(), "Order");

                HttpRequest.get(request_order_url,
                        get_push_order_message_callback);
            }
            break;

            case 7: {

                String request_member_url = GetPushMessageURL.generate(
                        user.getAid(), user.getId(), "Member");

                HttpRequest.get(request_member_url,
                        get_push_member_message_callback);
            }
            break;

            // Storing online type 4 stops the reader loop and blocks timer reconnects until the
            // stored type changes or a new login starts the service again.
            case 8:
                NotificationUtil.notice(this, NotificationUtil.TYPE_NEW_OFFLINE);
                // Re-read so the stored account, not only the cached copy, gets the new online
                // type; reassigning user also lets run's loop condition see it.
                user = userCenter.getUser();
                user.setOnlinetype(Constant.OnLineType.FORCE_OFF);
                userCenter.updateUserOnlineType(user);
                for (SocketMsgHandler socketMsgHandler : list) {
                    LogUtil.d("--------------TYPE_NEW_OFFLINE-------------------");
                    socketMsgHandler.off_line();
                }
                break;
        }
    }

    /**
     * The socket line names the open ids that have new messages. One HTTP request for all of them
     * returns the chats that getMessageByOpenIdCallback handles.
     */
    private void getMessageByOpenId(String response) {
        List<String> openIds = SocketMsgJSON.getOpenId(response);
        String url = GetSocketNewMsgForOpenIdURL.generate(
                String.valueOf(user.getAid()), openIds);
        HttpRequest.get(url, getMessageByOpenIdCallback);
    }

    /**
     * Each method is called on every entry of list: off_line for type 8, queue_changed for types 2
     * to 4, the three *_msg methods per pushed item, and single_message per stored chat and per
     * auto-reply.
     */
    public interface SocketMsgHandler {
        public void off_line();

        public void weimob_msg(WeimobMessage msg);

        public void order_msg(WeimobMessage msg);

        public void member_msg(WeimobMessage msg);

        public void single_message(Chats chatsItem);

        public void queue_changed();
    }

    /**
     * Handles a type-5 fetch. On statusCode 200, each item is stamped with the current time,
     * stored for the account and passed to weimob_msg. A notification follows unless the account's
     * news-tip list contains this category's fixed key. A non-200 reply or a failure does nothing.
     */
    private HttpCallback get_push_weimob_message_callback = new HttpCallback() {

        @Override
        public void success(String response) {
            LogUtil.d("get_push_weimob_message_callback response:" + response);
            if (GetPushMessageJSON.statusCode(response) == 200) {
                List<WeimobMessage> msgs = GetPushMessageJSON
                        .list_weimobs(response);
                if (msgs.size() > 0) {
                    for (int i = 0; i < msgs.size(); i++) {
                        WeimobMessage weimobMessage = msgs.get(i);
                        weimobMessage
                                .setTimestamp(System.currentTimeMillis());
                        new WeimobMsgDB(SingleSocketService.this)
                                .addWeimobMsg(user.getAid(), weimobMessage);

                        for (SocketMsgHandler socketMsgHandler : list) {
                            socketMsgHandler.weimob_msg(weimobMessage);
                        }
                        // The check repeats per item, so a reply with three items can raise three
                        // notifications.
                        if (!newsTipDB.list(user.getAid()).contains(
                                "openid_ofweimob2")) {
                            NotificationUtil.notice(SingleSocketService.this,
                                    NotificationUtil.TYPE_NEW_WEIMOB);
                        }
                    }
                }
            }
        }

        @Override
        public void failure() {
        }
    };

    /**
     * Same steps as the Weimob callback, for type 6, except that OrderMsgDB.delete is called with
     * the item's order id before the item is added.
     */
    private HttpCallback get_push_order_message_callback = new HttpCallback() {

        @Override
        public void success(String response) {
            LogUtil.d("get_push_order_message_callback response:" + response);
            if (GetPushMessageJSON.statusCode(response) == 200) {
                List<WeimobMessage> msgs = GetPushMessageJSON
                        .list_order(response);
                if (msgs.size() > 0) {
                    for (int i = 0; i < msgs.size(); i++) {
                        WeimobMessage weimobMessage = msgs.get(i);
                        weimobMessage
                                .setTimestamp(System.currentTimeMillis());
                        new OrderMsgDB(SingleSocketService.this)
                                .delete(weimobMessage.getOrderid());
                        new OrderMsgDB(SingleSocketService.this)
                                .addOrderMsg(user.getAid(), weimobMessage);

                        for (SocketMsgHandler socketMsgHandler : list) {
                            socketMsgHandler.order_msg(weimobMessage);
                        }
                        if (!newsTipDB.list(user.getAid()).contains(
                                "openid_oforder3")) {
                            NotificationUtil.notice(SingleSocketService.this,
                                    NotificationUtil.TYPE_NEW_ORDER);
                        }
                    }
                }
            }
        }

        @Override
        public void failure() {
        }
    };

    /**
     * Same steps for type 7, stored through MemberMsgDB and passed to member_msg.
     */
    private HttpCallback get_push_member_message_callback = new HttpCallback() {

        @Override
        public void success(String response) {
            LogUtil.d("get_push_member_message_callback response:" + response);
            if (GetPushMessageJSON.statusCode(response) == 200) {
                List<WeimobMessage> msgs = GetPushMessageJSON
                        .list_members(response);
                if (msgs.size() > 0) {
                    for (int i = 0; i < msgs.size(); i++) {
                        WeimobMessage weimobMessage = msgs.get(i);
                        weimobMessage
                                .setTimestamp(System.currentTimeMillis());
                        new MemberMsgDB(SingleSocketService.this)
                                .addMsg(user.getAid(),
                                        weimobMessage);

                        for (SocketMsgHandler socketMsgHandler : list) {
                            socketMsgHandler.member_msg(weimobMessage);
                        }

                        if (!newsTipDB.list(user.getAid()).contains(
                                "openid_ofmember4")) {
                            NotificationUtil.notice(SingleSocketService.this,
                                    NotificationUtil.TYPE_NEW_MEMBER);
                        }
                    }
                }
            }
        }

        @Override
        public void failure() {
        }
    };

    /**
     * Handles a type-1 fetch with no status check; an empty list does nothing. Each chat is
     * stamped, stored and announced, and its locked customer's recent entry is refreshed. While
     * the account is in LEAVE, an auto-reply is also built, shown to listeners and sent.
     */
    private HttpCallback getMessageByOpenIdCallback = new HttpCallback() {

        @Override
        public void success(String msg_response) {
            LogUtil.d("socket httpResponse:" + msg_response);
            final List<Chats> msgList = GetSocketNewMsgForOpenIdJSON.getChats(
                    user, msg_response);

            if (msgList.size() > 0) {
                for (int i = 0; i < msgList.size(); i++) {
                    final Chats chatsItem = msgList.get(i);


                    // The event field holds the arrival time in milliseconds as a string.
                    chatsItem.setEvent(String.valueOf(System.currentTimeMillis()));

                    LogUtil.d("有新的Socket消息：" + msgList.size());
                    LogUtil.d("有新的Socket消息：" + msgList.get(i).getContent());
                    // Voice items are stored only after their length is known; other types are
                    // stored at once in the else branch. A voice item with empty content is
                    // neither stored nor passed on.
                    if (chatsItem.getMsgtype().equals("voice")) {

                        /*获取语音长度后再保存*/
                        if (!Util.isEmpty(chatsItem.getContent())) {

                            // The player only measures the clip named by the content and is
                            // released once prepared.
                            final MediaPlayer mediaPlayer = new MediaPlayer();
                            //handle 异步返回语音播放长度

                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    //播放长度
                                    int duration = msg.what;
                                    String sound_leng = "" + duration / 1000;
                                    chatsItem.setPicUrl(sound_leng);
                                    // From here the steps match the non-voice branch, so a voice
                                    // chat reaches listeners only once its player has prepared,
                                    // possibly after text items from the same response.
                                    new MsgDB(getApplicationContext()).add(chatsItem);
                                    lockCustomersDB.updateTimestamp(
                                            chatsItem.getOpenid(), user.getAid(),
                                            System.currentTimeMillis());
                                    if (!newsTipDB
                                            .list(user.getAid())
                                            .contains(chatsItem.getOpenid())) {
                                        NotificationUtil.notice_single_message(SingleSocketService.this, chatsItem.getMsgtype(), chatsItem.getContent());
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).single_message(chatsItem);
                                    }
                                }
                            };

                            //异步准备，返回播放长度
                            try {
                                mediaPlayer.setDataSource(chatsItem.getContent());
                                // prepareAsync returns at once and the duration arrives later
                                // through onPrepared and handler. The locked-customer and
                                // auto-reply steps below therefore run before the voice chat is
                                // stored.
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        /*播放长度*/
                                        int duration = mp.getDuration();
                                        mp.release();
                                        handler.sendEmptyMessage(duration);
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        new MsgDB(getApplicationContext()).add(chatsItem);
                        lockCustomersDB.updateTimestamp(
                                chatsItem.getOpenid(), user.getAid(),
                                System.currentTimeMillis());
                        LogUtil.d("当前时间：" + System.currentTimeMillis());
                        if (!newsTipDB
                                .list(user.getAid())
                                .contains(chatsItem.getOpenid())) {
                            // As in the voice branch, the notification is skipped for open ids in
                            // the account's news-tip list.
                            NotificationUtil.notice_single_message(SingleSocketService.this, msgList.get(i).getMsgtype(), msgList.get(i).getContent());
                        }
                        for (int j = 0; j < list.size(); j++) {
                            list.get(j).single_message(msgList.get(i));
                        }
                    }



                    // Runs for every item, voice included, without waiting for the voice branch's
                    // handler.
                    String openid = chatsItem.getOpenid();

                    LogUtil.d("++++++++++++++++openid:" + openid);
                    LockCustomer lockCustomer = new LockCustomersDB(getApplicationContext())
                            .getItemByOpenId(user.getAid(), openid);

                    // Only open ids held in LockCustomersDB get a RecentDB entry, stamped with the
                    // current time.
                    if (null != lockCustomer) {
                        lockCustomer.setTimestamp(System.currentTimeMillis());
                        new RecentDB(getApplicationContext()).add(lockCustomer);
                    }

                    // Re-read per item so the auto-reply decision uses the stored online type
                    // rather than the cached one.
                    user = userCenter.getUser();
                    LogUtil.d("=========================自动回复===========================" + user.getOnlinetype());

                    // One auto-reply is sent per incoming item, not per customer. Three chats from
                    // one locked customer in one response while in LEAVE produce three replies,
                    // and open ids not in LockCustomersDB get none.
                    if (user.getOnlinetype() == Constant.OnLineType.LEAVE && null != lockCustomer) {
                        LogUtil.d("=========================getOnlinetype 2===========================");

                        String auto_text = autoReplyDB.getAutoText(user.getId());
                        // Without stored text for this account id, a fixed default text is sent.
                        if (Util.isEmpty(auto_text)) {
                            auto_text = "离开状态";
                        }
                        LogUtil.d("=========================自动回复auto_text===========================" + auto_text);
                        // The reply goes from the account to the locked customer as a text
                        // message, with its media and location fields set to empty strings.
                        Chats chatsItem_auto = new Chats();
                        chatsItem_auto.setMsgtype("text");
                        chatsItem_auto.setIo_type(2);
                        chatsItem_auto.setContent(auto_text);
                        chatsItem_auto.setNews_title("");
                        chatsItem_auto.setNews_description("");
                        chatsItem_auto.setNews_image("");
                        chatsItem_auto.setFormat("");
                        chatsItem_auto.setStream("");
                        chatsItem_auto.setCustomerServiceId(user.getId());
                        chatsItem_auto.setCustomerServiceName(user.getName());
                        chatsItem_auto.setCustomerServiceHeadUrl(user.getHeadUrl());
                        chatsItem_auto.setAid(user.getAid());
                        chatsItem_auto.setFansheadurl(lockCustomer
                                .getHeadimageurl());
                        chatsItem_auto.setOpenid(lockCustomer.getOpenid());
                        chatsItem_auto.setPicUrl("");
                        chatsItem_auto.setBigPicUrl("");
                        chatsItem_auto.setLoca_x("");
                        chatsItem_auto.setLoca_y("");
                        chatsItem_auto.setScale("");
                        chatsItem_auto.setLabel("");
                        chatsItem_auto.setReplyuserid(lockCustomer.getId());
                        chatsItem_auto.setReplyyuername(lockCustomer
                                .getNickname());
                        chatsItem_auto.setReadflag(200);
                        chatsItem_auto.setIsauto(200);
                        chatsItem_auto.setStatus(2);
                        lockCustomersDB.updateTimestamp(
                                chatsItem_auto.getOpenid(), user.getAid(),
                                System.currentTimeMillis());

                        // Listeners see the reply before ChattingUtil sends it; the send's outcome
                        // reaches send_list through the callback below.
                        for (int j = 0; j < list.size(); j++) {
                            list.get(j).single_message(chatsItem_auto);
                        }

                        ChattingUtil.sendAutoMsg(SingleSocketService.this, chatsItem_auto,
                                new HttpEntityCallback() {

                                    @Override
                                    public void success(HttpEntity httpEntity) {
                                        // Both outcomes pass the chat item carried by httpEntity
                                        // to every SendHandler.
                                        for (MessageSenderService.SendHandler sendHandler : send_list) {
                                            sendHandler.send_success(httpEntity.getChatItem());
                                        }
                                        LogUtil.d("=========================自动回复 success=============");
                                    }

                                    @Override
                                    public void failure(HttpEntity httpEntity) {
                                        for (MessageSenderService.SendHandler sendHandler : send_list) {
                                            sendHandler.send_failure(httpEntity.getChatItem());
                                        }
                                        LogUtil.d("=========================自动回复 failure=============");
                                    }

                                });
                        LogUtil.d("=========================自动回复=sendMsg===========================");
                    }
                }
            }

        }

        @Override
        public void failure() {

        }
    };

    /**
     * Created along with the service, which the system instantiates on the main thread, so
     * messages are handled on the main looper. Only what 200 is acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:
                    String response = msg.obj.toString();
                    analysisMessage(response);
            }
        }
    };

}
