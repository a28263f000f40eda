/*
 * Stand-in for the JPush SDK (cn.jpush.android), which no registry serves: the service the SDK
 * keeps its connection in. There is no push cloud here, so it holds no connection and can't be
 * bound.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
