/*
 * Holds an upload action code and two shared locks: one for transfer-task path lists, one guarding
 * the netdisk cache table.
 */
package com.oppo.filemanager.view.networkdisk;

public class FileManager {
    public static final int UPLOAD_TO_NETDISK = 5;
    public static Object mNetdiskTransferTaskPathListLock = new Object();
    public static Object mNetdiskLocalDatebaseLock = new Object();
}
