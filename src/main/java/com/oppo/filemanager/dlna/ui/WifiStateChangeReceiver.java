/*
 * Reacts to Wi-Fi going away by cancelling notifications 12112 (the one DlanActivity posts) and
 * 123453, and stopping FTPServerService. It acts on a Wi-Fi state of disabling or disabled, on a
 * P2P connection change whose extra is 10 or 11, and on a connectivity change when WifiInfoHelper
 * reports no Wi-Fi connection.
 */
package com.oppo.filemanager.dlna.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.ftpfileshare.FTPServerService;

public class WifiStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra gives -1, which matches neither state, so nothing happens.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            if (wifiState == WifiManager.WIFI_STATE_DISABLING
                    || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                handleWifiStateChange(context);
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            int wifiP2pState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            if (wifiP2pState == 10
                    || wifiP2pState == 11) {
                handleWifiStateChange(context);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.endsWith(action)) {
            boolean isWifiReady = WifiInfoHelper.isWifiConnected(context);
            Log.d(TAG, "isWifiReady " + isWifiReady);
            if (!isWifiReady) {
                handleWifiStateChange(context);
            }
        }
    }

    /**
     * Both notifications are cancelled only when the manager is available, but the FTP service is
     * stopped either way; stopping a service that is not running does nothing.
     */
    private void handleWifiStateChange(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            Log.d(TAG, "isWifiReady false cancel");
            nm.cancel(12112);
            nm.cancel(123453);
        }
        Context con = context.getApplicationContext();
        Intent i = new Intent(con, FTPServerService.class);
        context.stopService(i);
    }

}
