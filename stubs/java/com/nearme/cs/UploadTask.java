/*
 * Stand-in for the cloud disk SDK (com.nearme.cs): uploads a local file or folder into the cloud store.
 */
package com.nearme.cs;

import java.io.File;
import java.io.IOException;

public class UploadTask extends Task {
    /** the target was written by this task (a paused upload starts again over its part) */
    private boolean mTargetOwned;

    /** Uploads a file to the given cloud path (relative to the app's folder, the name included). */
    public UploadTask(String localFile, String remoteFilePath, TaskListener listener) {
        super(TYPE_UPLOAD_FILE, localFile, remoteFilePath, listener);
    }

    /** Uploads a folder into the given cloud folder (null: the app's folder), under its own name. */
    public UploadTask(String localDir, String remoteParentDir, boolean isDir, TaskListener listener) {
        super(isDir ? TYPE_UPLOAD_DIR : TYPE_UPLOAD_FILE, localDir,
                isDir ? CloudServiceHelper.relative(remoteParentDir) + "/" + new File(localDir).getName()
                        : remoteParentDir, listener);
    }

    @Override
    int transfer() throws IOException {
        File local = new File(mLocalPath);
        File target = CloudServiceHelper.file(mRemote);
        if (!local.exists() || target == null) {
            return -1;
        }
        if (mType == TYPE_UPLOAD_FILE && target.exists() && !mTargetOwned) {
            return 31061;
        }
        mTargetOwned = true;
        mSize = sizeOf(local);
        copy(local, target);
        return 0;
    }
}
