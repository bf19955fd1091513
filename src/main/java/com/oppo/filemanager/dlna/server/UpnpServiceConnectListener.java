/*
 * Callback told when the media server device has been registered with UPnP.
 */
package com.oppo.filemanager.dlna.server;

public interface UpnpServiceConnectListener {
    public void onServiceConnected();
}
