package com.oppo.filemanager.dlna.helper;

public interface WifiP2pConnectionListener {
    
    /**
     * obtain the wifip2p group connection status
     */
    public void obtainConnectionStatus(int connectionStatus);

}
