/*
 * Stand-in for the cloud disk SDK (com.nearme.cs): downloads a file or folder of the cloud store to this device.
 */
package com.nearme.cs;

import java.io.File;
import java.io.IOException;

public class DownloadTask extends Task {

    /** Downloads the cloud file or folder at remotePath (relative to the app's folder) to localPath. */
    public DownloadTask(String localPath, String remotePath, TaskListener listener) {
        super(TYPE_DOWNLOAD_FILE, localPath, remotePath, listener);
        File remote = CloudServiceHelper.file(mRemote);
        if (remote != null && remote.isDirectory()) {
            mType = TYPE_DOWNLOAD_DIR;
        }
    }

    public DownloadTask(String localPath, String remotePath, boolean isDir, TaskListener listener) {
        super(isDir ? TYPE_DOWNLOAD_DIR : TYPE_DOWNLOAD_FILE, localPath, remotePath, listener);
    }

    @Override
    int transfer() throws IOException {
        File remote = CloudServiceHelper.file(mRemote);
        if (remote == null || !remote.exists()) {
            return 31066;
        }
        mSize = sizeOf(remote);
        copy(remote, new File(mLocalPath));
        return 0;
    }
}
