/*
 * Base Android service that refuses binding and gives subclasses shortcuts to the UserCenter for
 * this service and the account it currently holds.
 */
package com.hs.weimob.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hs.weimob.entities.User;
import com.hs.weimob.user.UserCenter;

public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public UserCenter getUserCenter(){
        return UserCenter.getInstance(this);
    }

    public User getCurrentUser(){
        return getUserCenter().getUser();
    }
}
