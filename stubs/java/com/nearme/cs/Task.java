/*
 * Stand-in for the cloud disk SDK (com.nearme.cs): one upload or download between this device and the cloud
 * store kept by CloudServiceHelper. The transfer runs on the helper's transfer thread, a chunk at a time.
 */
package com.nearme.cs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Task {
    public static final int TYPE_UPLOAD_FILE = 0;
    public static final int TYPE_DOWNLOAD_FILE = 1;
    public static final int TYPE_UPLOAD_DIR = 2;
    public static final int TYPE_DOWNLOAD_DIR = 3;

    public static final int STATE_WAITING = 100;
    public static final int STATE_RUNNING = 104;
    public static final int STATE_PAUSED = 105;
    public static final int STATE_FAILED = 106;
    public static final int STATE_FINISHED = 110;

    private static final int CHUNK = 64 * 1024;

    int mTaskId;
    int mType;
    volatile int mState = STATE_WAITING;
    volatile boolean mRemoved;
    volatile long mOffset;
    volatile long mSize;
    final String mLocalPath;
    /** path in the store, relative to the app's folder */
    String mRemote;
    final TaskListener mListener;

    Task(int type, String localPath, String remote, TaskListener listener) {
        mType = type;
        mLocalPath = localPath;
        mRemote = CloudServiceHelper.relative(remote);
        mListener = listener;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public int getType() {
        return mType;
    }

    public int getCurrentState() {
        return mState;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getRemotePath() {
        return CloudServiceHelper.absolute(mRemote);
    }

    public String getFileName() {
        return mRemote.substring(mRemote.lastIndexOf('/') + 1);
    }

    public long getOffset() {
        return mOffset;
    }

    public long getSize() {
        return mSize;
    }

    /** Does the transfer; returns 0, or the error code to report. Stops early when paused or removed. */
    abstract int transfer() throws IOException;

    boolean stopped() {
        return mRemoved || mState != STATE_RUNNING;
    }

    static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Copies a file or a folder tree, counting the bytes into the offset. */
    void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (stopped()) {
                        return;
                    }
                    copy(child, new File(to, child.getName()));
                }
            }
            return;
        }
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[CHUNK];
            int read;
            while (!stopped() && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                mOffset += read;
                CloudServiceHelper.progress(this);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
