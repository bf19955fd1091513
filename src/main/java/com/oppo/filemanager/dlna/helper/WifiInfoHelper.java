/*
 * Queries Wi-Fi and Wi-Fi P2P state through Android system services, fetched from the given
 * Context on each call. Every check returns its answer directly except checkWifiP2pConnection.
 * That method opens its own P2P channel on the main looper and hands the group owner's status to a
 * WifiP2pConnectionListener once the framework replies.
 */
package com.oppo.filemanager.dlna.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WifiInfoHelper {
    
    protected static final String TAG = "WifiInfoHelper";
    
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
    
    /**
     * True only when Wi-Fi is on, an IP address is set, and the supplicant state maps to the
     * OBTAINING_IPADDR detailed state; WifiInfo.getDetailedStateOf does that mapping.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SupplicantState supplciantState = wifiInfo.getSupplicantState();
        DetailedState detailState = WifiInfo.getDetailedStateOf(supplciantState);
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        
        return wifiManager.isWifiEnabled() && ipAddress != 0 && DetailedState.OBTAINING_IPADDR == detailState;
    }
    
    /**
     * The device's address on the Wi-Fi network (WifiInfo keeps it as an int, low byte first).
     */
    public static InetAddress getWifiAddress(Context context) throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return InetAddress.getByAddress(new byte[] {
                (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
    }

    public static boolean isWifiP2pEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // network type 6 is used for the Wi-Fi P2P network on this platform
        NetworkInfo p2pState = connectivityManager.getNetworkInfo(6);
        // Reports whether the P2P network is available, not whether a group is formed;
        // checkWifiP2pConnection answers that.
        return p2pState.isAvailable();
    }
    
    public static void checkWifiP2pConnection(Context context, final WifiP2pConnectionListener listener) {
        WifiP2pManager wifiP2pManager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Passing the main looper makes the group-info callback run on the main thread; each call
        // creates a new channel.
        final Channel channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);
        wifiP2pManager.requestGroupInfo(channel, new GroupInfoListener() {
            
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                // Channel.close exists only from API level 27, so older releases skip it.
                if (android.os.Build.VERSION.SDK_INT >= 27) {
                    channel.close();
                }
                if(group != null) {  
                    WifiP2pDevice device = group.getOwner();
                    if(listener != null) {
                        // The owner's WifiP2pDevice.status goes to the listener unchanged, while
                        // -1 below marks the case with no group.
                        listener.obtainConnectionStatus(device.status);
                    } 
                } else {
                    Log.e(TAG, "checkWifiP2pConnection: requestGroupInfo null == WifiP2pGroup");
                    if(listener != null) {
                        listener.obtainConnectionStatus(-1);
                    } 
                }
            }
        });
    }
}
