package com.oppo.filemanager.view.networkdisk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tool class for network
 */
public class NetworkHelper {
    
    /**
     * Connection timeout
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Socket timeout
     */
    public static final int CONNECTION_SO_TIMEOUT = 30000;
    /**
     * Network not available
     */
    public static final int NETWORK_DISABLE = 0x00;
    /**
     * Type for wifi
     */
    public static final int TYPE_WIFI = 0x01;
    /**
     * Type for mobile network
     */
    public static final int TYPE_MOBILE = 0x02;
    /**
     * Type for China unicom wap
     */
    public static final int TYPE_CHN_UNICOM_WAP = 0x03;
    /**
     * Type for WIMAX
     */
    public static final int TYPE_WIMAX = 0x04;
    /**
     * Unknown type
     */
    public static final int TYPE_UNKNOWN = 0x05;
    /**
     * China unicom wap
     */
    public static final String CHN_UNICOM_WAP = "uniwap";
    /**
     * China unicom wap
     */
    public static final String CHN_UNICOM_3GWAP = "3gwap";
    /**
     * ConnectivityManager object
     */
    private ConnectivityManager connectManager;

    /**
     * Class construction
     * @param ac
     */
    public NetworkHelper(Context ac) {
        connectManager = (ConnectivityManager) ac
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Get current network type
     */
    public int getNetType() {
        int type = NETWORK_DISABLE;
        NetworkInfo netWorkInfo = connectManager.getActiveNetworkInfo();

        if ((netWorkInfo != null) && netWorkInfo.isAvailable()) {
            switch (netWorkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    String extraInfo = netWorkInfo.getExtraInfo();
                    if (CHN_UNICOM_WAP.equals(extraInfo)
                            || CHN_UNICOM_3GWAP.equals(extraInfo)) {
                        type = TYPE_CHN_UNICOM_WAP;
                    } else {
                        type = TYPE_MOBILE;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    type = TYPE_WIMAX;
                    break;
                default:
                    type = TYPE_UNKNOWN;
            }

        }
        return type;
    }

    /**
     * Network available
     * @return true for available
     */
    public boolean isNetEnable() {
        return getNetType() != NETWORK_DISABLE;
    }
    
    /**
     * If mobile network active
     * @return true if active
     */
    public boolean isMobileActive() {
        return getNetType() == TYPE_MOBILE;
    }
    
    /**
     * If wifi network active
     * @return true if active
     */
    public boolean isWifiActive() {
        return getNetType() == TYPE_WIFI;
    }
    
    /**
     * If China Unicom WAP network active
     * @return true if active
     */
    public boolean isChinaUniocomWap() {
        return getNetType() == TYPE_CHN_UNICOM_WAP;
    }

}
