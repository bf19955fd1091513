/*
 * Background service whose only job is to keep a WifiStateChangeReceiver registered while it
 * lives: registered in onCreate, unregistered in onDestroy. onBind returns null, so it can be
 * started but not bound.
 */
package com.oppo.filemanager.dlna.ui;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

public class WifiStateChangeService extends Service {
    
    private WifiStateChangeReceiver mWifiStateChangeReceiver;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        mWifiStateChangeReceiver = new WifiStateChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only connectivity changes are registered here, so through this registration the receiver
        // runs only its connectivity branch.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiStateChangeReceiver, intentFilter);
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        if (mWifiStateChangeReceiver != null) {
            unregisterReceiver(mWifiStateChangeReceiver);
        }
        super.onDestroy();
    }

}
