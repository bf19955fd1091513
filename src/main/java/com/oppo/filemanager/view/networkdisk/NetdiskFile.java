package com.oppo.filemanager.view.networkdisk;

import com.nearme.cs.CloudServiceResponse;

/**
 * A file or folder of the network disk: its absolute cloud path, name, type (2 is a folder, else the type
 * of its name, see NetdiskUtils.getNetdiskFileType), size in bytes and time in seconds.
 */
public class NetdiskFile {
    public static final int TYPE_DIRECTORY = 2;

    private String mPath;
    private String mName;
    private int mType;
    private long mSize;
    private long mTime;

    public NetdiskFile() {
    }

    public NetdiskFile(String path, boolean isDir) {
        mPath = path;
        mName = path.substring(path.lastIndexOf("/") + 1);
        mType = isDir ? TYPE_DIRECTORY : NetdiskUtils.getNetdiskFileType(path);
    }

    public NetdiskFile(CloudServiceResponse.CSFileInfo info) {
        this(info.path, info.isdir);
        mSize = info.size;
        mTime = info.mtime;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public boolean isDir() {
        return mType == TYPE_DIRECTORY;
    }
}
