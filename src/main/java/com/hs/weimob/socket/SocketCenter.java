/*
 * Starts and stops SingleSocketService through explicit intents sent from the context captured by
 * the first getInstance call. Later calls return that instance and ignore their argument. Its
 * network handler does nothing, leaving reconnects to the service.
 */
package com.hs.weimob.socket;

import android.content.Context;
import android.content.Intent;

import com.hs.weimob.handler.INotificationReceiver;
import com.hs.weimob.utils.LogUtil;

import java.net.Socket;

public class SocketCenter implements INotificationReceiver.INotificationHandler {
    private Context context;
    private Socket socket;

    private static SocketCenter socketCenter;

    private SocketCenter(Context context) {
        this.context = context;
    }

    public static SocketCenter getInstance(Context context) {
        if (socketCenter == null) {
            socketCenter = new SocketCenter(context);
        }
        return socketCenter;
    }

    /**
     * Starting an already running service only delivers onStartCommand again, which starts a
     * reader if none is alive.
     */
    public void startSocket() {
        LogUtil.d("!!!!!!!   start Socket  !!!!!!!!");
        Intent startSocketIntent = new Intent(context, SingleSocketService.class);
        context.startService(startSocketIntent);
    }

    public void stopSocket() {
        LogUtil.d("!!!!!!!   stop Socket  !!!!!!!!");
        Intent stopSocketIntent = new Intent(context, SingleSocketService.class);
        context.stopService(stopSocketIntent);
    }

    @Override
    public void onNetworkChange(int status) {

    }
}
