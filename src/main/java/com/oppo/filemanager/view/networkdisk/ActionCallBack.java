/*
 * Receives a netdisk operation's outcome (a failure message, an exception, or the resulting files
 * with an error code), together with the directory paths to refresh.
 */
package com.oppo.filemanager.view.networkdisk;

import java.util.ArrayList;

public interface ActionCallBack {
    public void onFailure(String failMessage, final ArrayList<String> updateList); 
    public void onException(final ArrayList<String> updateList);
    public void onSuccess(final ArrayList<NetdiskFile> resultPathList, final ArrayList<String> updateList, int errorCode);
}
