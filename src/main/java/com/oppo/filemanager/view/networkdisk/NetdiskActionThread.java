/*
 * Runs one delete, move or copy over a batch of netdisk files on its own thread and reports the
 * batch result once through an ActionCallBack. run() first builds the list of relative directory
 * paths to refresh, then dispatches. Delete sends every path in one CloudServiceHelper.remove
 * call. Move and copy issue one request per item and let only the last item's callback report.
 * Results from earlier items collect in the volatile failure and error-code fields, and the last
 * item's success merges them into that single report. The static helpers search and start download
 * tasks without a thread instance.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.nearme.cs.Callback;
import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.CloudServiceResponse;
import com.nearme.cs.DownloadTask;
import com.nearme.cs.Task;
import com.nearme.cs.TaskListener;
import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 对网盘文件操作的线程
 */
public class NetdiskActionThread extends Thread {
    private static final String TAG = "NetDiskActionThread";

    private int mAction;
    private ArrayList<NetdiskFile> mSrcPath = new ArrayList<NetdiskFile>();
    private String mDstPath = null;
    private String mCurrentPath = null;
    /**
     * Relative directory paths passed to every callback as updateList; getUpdateList() replaces
     * this list at the start of run().
     */
    private ArrayList<String> mUpdateSrcList = new ArrayList<String>();
    /**
     * Set when any non-last move or copy item fails; read when the last item succeeds.
     */
    private volatile boolean mItemFailed = false;
    /**
     * Keeps the first failure message. It stays null when the earlier failures were only
     * exceptions, which are then reported as onException.
     */
    private volatile String mItemFailMessage = null;
    /**
     * First nonzero error code from a successful non-last item, used when the last item's own code
     * is zero.
     */
    private volatile int mItemErrorCode = 0;

    private ActionCallBack mActionCallBack;

    /**
     * Copies the elements of srcPath into its own list, so later changes to the caller's list do
     * not affect the batch; srcPath must not be null, or addAll throws.
     */
    public NetdiskActionThread(int action, ArrayList<NetdiskFile> srcPath, String dstPath, String currentPath) {
        mAction = action;
        mDstPath = dstPath;
        mCurrentPath = currentPath;
        if (mSrcPath.size() > 0) {
            mSrcPath.clear();
        }
        mSrcPath.addAll(srcPath);
    }

    public void setActionCallBack(ActionCallBack callback) {
        mActionCallBack = callback;
    }

    /**
     * Only the first message is kept, so later failures never overwrite it; a null message leaves
     * the field as it is but still marks the batch failed.
     */
    private void markItemFailed(String message) {
        if (mItemFailMessage == null) {
            mItemFailMessage = message;
        }
        mItemFailed = true;
    }

    /**
     * For the last item (callBack true), this sends the single report: a failure if any earlier
     * item failed, otherwise a success with the last response's files and error code, or with the
     * first earlier nonzero code if the last code is zero. For earlier items it only records the
     * first nonzero code. Example: codes 0, 7, 0 over three items report 7; codes 0, 7, 3 report
     * 3.
     */
    private void itemSucceeded(CloudServiceResponse response, boolean callBack) {
        if (callBack) {
            if (mActionCallBack != null) {
                if (mItemFailed) {
                    reportItemFailure();
                } else {
                    mActionCallBack.onSuccess(getResultPathList(response), mUpdateSrcList,
                            response.status.errorCode != 0 ? response.status.errorCode : mItemErrorCode);
                }
            }
        } else if (response.status.errorCode != 0 && mItemErrorCode == 0) {
            mItemErrorCode = response.status.errorCode;
        }
    }

    /**
     * Chooses onFailure when a message was captured and onException when only exceptions were
     * seen; callers have already checked mActionCallBack for null.
     */
    private void reportItemFailure() {
        if (mItemFailMessage != null) {
            mActionCallBack.onFailure(mItemFailMessage, mUpdateSrcList);
        } else {
            mActionCallBack.onException(mUpdateSrcList);
        }
    }

    /*
     * Get the dir list need to update after current task
     * 1.source dir after move and copy task
     * 2.destination dir after move, copy and delete task
     * 
     */
    private void getUpdateList() {
        // Example: a source directory /a/dir1, a file /a/f.txt and current path /a give
        // [getRelativePath("/a/dir1"), getRelativePath("/a")]. Files add nothing, and the current
        // directory is always last.
        mUpdateSrcList = new ArrayList<String>();
        int taskCount = mSrcPath.size();

        for (int i = 0; i < taskCount; i++) {
            if (mSrcPath.get(i).isDir()) {
                mUpdateSrcList.add(NetdiskBrowserFragment.getRelativePath(mSrcPath.get(i).getPath()));
            }
        }
        mUpdateSrcList.add(NetdiskBrowserFragment.getRelativePath(mCurrentPath));

    }

    private static ArrayList<NetdiskFile> getResultPathList(CloudServiceResponse response) {
        ArrayList<NetdiskFile> resultPathList = new ArrayList<NetdiskFile>();

        List<CloudServiceResponse.CSFileInfo> list = response.list;
        if (list == null || list.isEmpty()) {
            return resultPathList;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            CloudServiceResponse.CSFileInfo file = list.get(i);
            NetdiskFile ndf = new NetdiskFile(file);
            resultPathList.add(ndf);
        }

        return resultPathList;
    }

    @Override
    public synchronized void run() {
        int size = mSrcPath.size();
        Log.d(TAG, "NetDiskActionThread run task size = " + size);

        if (size != 0) {
            getUpdateList();
            switch (mAction) {
            case NetdiskBrowserFragment.ACTION_DELETE:
                Log.d(TAG, "NetDiskActionThread run,NetDiskDelete: size = " + size);
                NetDiskDelete(mSrcPath);
                break;
            case NetdiskBrowserFragment.ACTION_MOVE:
                if (mDstPath != null) {
                    // Only the final index passes callBack true, which gives one report per batch.
                    // Requests go out in list order, but when their callbacks fire depends on
                    // CloudServiceHelper, and only results that arrived before the last item's
                    // success are merged.
                    for (int i = 0; i < size; i++) {
                        netDiskMove(mSrcPath.get(i).getPath(), mSrcPath.get(i).isDir(),
                                mDstPath, (i == (size - 1)));
                    }
                }
                break;
            case NetdiskBrowserFragment.ACTION_COPY:
                if (mDstPath != null) {
                    for (int i = 0; i < size; i++) {
                        netDiskCopy(mSrcPath.get(i).getPath(), mSrcPath.get(i).isDir(),
                                mDstPath, (i == (size - 1)));
                    }
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Removes all sources in one request, so the outcome is reported straight through, without the
     * per-item merging that move and copy use.
     */
    private void NetDiskDelete(ArrayList<NetdiskFile> srcPath) {

        if (srcPath == null || srcPath.size() == 0) {
            return;
        }

        final ArrayList<String> srcFilePathList = new ArrayList<String>();
        int taskCount = srcPath.size();
        for (int i = 0; i < taskCount; i++) {

            srcFilePathList.add((NetdiskBrowserFragment.getRelativePath(srcPath.get(i).getPath())));
            // Directories are appended to mUpdateSrcList, on top of what getUpdateList() already
            // added, before the request is sent.
            if(srcPath.get(i).isDir()){
            	mUpdateSrcList.add(NetdiskBrowserFragment.getRelativePath(srcPath.get(i).getPath()));
            }
            
        }

        try {
            CloudServiceHelper.remove(srcFilePathList, new Callback<CloudServiceResponse>() {

                @Override
                protected void onSuccess(final CloudServiceResponse response) {
                    if (mActionCallBack != null) {
                        mActionCallBack.onSuccess(getResultPathList(response), mUpdateSrcList, response.status.errorCode);
                    }
                }

                @Override
                protected void onFailure(final String message) {
                    if (mActionCallBack != null) {
                        mActionCallBack.onFailure(message, mUpdateSrcList);
                    }
                }

            });
        } catch (Exception e) {
            // An exception thrown while issuing the request is reported as onException with the
            // same update list.
            e.printStackTrace();
            if (mActionCallBack != null) {
                mActionCallBack.onException(mUpdateSrcList);
            }
        }

    }

    /**
     * Builds the destination from the destination directory plus the source's last path segment.
     * On the last item, a failure is reported at once; on earlier items it is only recorded for
     * the last item to merge. A null argument returns without any callback, even on the last item.
     */
    private void netDiskMove(String srcPath, boolean isDir, String destPath, boolean callBack) {
        Log.d(TAG, "NetDiskMove: srcPath = " + srcPath + "; destPath = " + destPath);

        if (srcPath == null || destPath == null) {
            return;
        }

        final String src = NetdiskBrowserFragment.getRelativePath(srcPath);
        String destFilePath = null;
        // Example: a source a/b.txt moved to the root gives b.txt, and moved to a directory whose
        // relative path is c gives c/b.txt. A source with no slash keeps its whole name, since
        // lastIndexOf returns -1 and substring starts at 0.
        if (destPath.equals(NetdiskBrowserFragment.NETDISK_DEFAULT_PATH)) {
            destFilePath = src.substring(src.lastIndexOf("/") + 1);
        } else {
            destFilePath = NetdiskBrowserFragment.getRelativePath(destPath) + "/"
                    + src.substring(src.lastIndexOf("/") + 1);
        }
        final String dest = destFilePath;

        try {
            CloudServiceHelper.move(src, dest, new Callback<CloudServiceResponse>() {

                @Override
                protected void onSuccess(final CloudServiceResponse response) {
                    itemSucceeded(response, callBack);
                }

                @Override
                protected void onFailure(final String message) {
                    if (callBack) {
                        if (mActionCallBack != null) {
                            mActionCallBack.onFailure(message, mUpdateSrcList);
                        }
                    } else {
                        markItemFailed(message);
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            if (callBack) {
                if (mActionCallBack != null) {
                    mActionCallBack.onException(mUpdateSrcList);
                }
            } else {
                markItemFailed(null);
            }
        }

    }

    /**
     * Same destination naming and result handling as netDiskMove, but it issues a copy request.
     */
    private void netDiskCopy(String srcPath, Boolean isDir, String destPath, boolean callBack) {
        Log.d(TAG, "NetDiskCopy: srcPath = " + srcPath + "; destPath = " + destPath);

        if (srcPath == null || destPath == null) {
            return;
        }

        final String src = NetdiskBrowserFragment.getRelativePath(srcPath);

        String destFilePath = null;
        if (destPath.equals(NetdiskBrowserFragment.NETDISK_DEFAULT_PATH)) {
            destFilePath = src.substring(src.lastIndexOf("/") + 1);
        } else {
            destFilePath = NetdiskBrowserFragment.getRelativePath(destPath) + "/"
                    + src.substring(src.lastIndexOf("/") + 1);
        }
        final String dest = destFilePath;

        try {
            CloudServiceHelper.copy(src, dest, new Callback<CloudServiceResponse>() {

                @Override
                protected void onSuccess(final CloudServiceResponse response) {
                    itemSucceeded(response, callBack);
                }

                @Override
                protected void onFailure(final String message) {
                    if (callBack) {
                        if (mActionCallBack != null) {
                            mActionCallBack.onFailure(message, mUpdateSrcList);
                        }
                    } else {
                        markItemFailed(message);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack) {
                if (mActionCallBack != null) {
                    mActionCallBack.onException(mUpdateSrcList);
                }
            } else {
                markItemFailed(null);
            }
        }
    }

    /**
     * A standalone search whose results go straight to the given callback; updateList is always
     * null here.
     */
    public static void onSearch(String path, String keyString, boolean recursive, final ActionCallBack actionCallBack) {
        try {
            CloudServiceHelper.search(path, keyString, recursive, new Callback<CloudServiceResponse>() {

                @Override
                protected void onSuccess(final CloudServiceResponse response) {
                    if (actionCallBack != null) {
                        actionCallBack.onSuccess(getResultPathList(response), null, response.status.errorCode);
                    }
                }

                @Override
                public void onFailure(final String message) {
                    if (actionCallBack != null) {
                        actionCallBack.onFailure(message, null);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (actionCallBack != null) {
                actionCallBack.onException(null);
            }
        }
    }

    /**
     * Shows a toast, starts NetdiskTransferService, then starts one DownloadTask per source file
     * on a background thread. When Wi-Fi is off, the same work waits behind a confirm dialog, and
     * cancel does nothing. The thread reads the caller's list itself, not a copy, so the list must
     * stay unchanged until the loop ends.
     */
    public static void netDiskDownload(final Context context, ArrayList<NetdiskFile> srcFiles, String dstPath,
            final TaskListener listener) {
        Log.w(TAG, "dev NetdiskBrowserFragment NetDiskDownload = " + srcFiles);
        if (srcFiles == null || srcFiles.size() == 0) {
            return;
        }

        Log.d(TAG, "------------ NetDiskDownload srcFiles.size() = " + srcFiles.size());

        try {
            final ArrayList<NetdiskFile> src_Files = srcFiles;
            final String dst_Path = dstPath;
            if (!WifiInfoHelper.isWifiEnabled(context)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.netdisk_download_to_phone);
                builder.setMessage(R.string.netdisk_no_wifi_notifiction);
                builder.setPositiveButton(R.string.netdisk_download_file_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Toast.makeText(context, R.string.netdisk_download_to_phone_toast, Toast.LENGTH_LONG)
                                        .show();

                                Intent intent = new Intent(context, NetdiskTransferService.class);
                                context.startService(intent);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < src_Files.size(); i++) {
                                            String remotePath = NetdiskBrowserFragment.getRelativePath(src_Files.get(i)
                                                    .getPath());
                                            boolean isDir = src_Files.get(i).isDir();
                                            // Mirrors the remote tree under dstPath; e.g. dstPath
                                            // /sdcard/Download and remote path docs/a.txt give the
                                            // local file /sdcard/Download/docs/a.txt and the
                                            // folder /sdcard/Download/docs/, which checkFolder
                                            // gets before the task starts.
                                            String localPath = dst_Path + "/" + remotePath;
                                            String localFolder = localPath.substring(0,
                                                    localPath.lastIndexOf("/") + 1);
                                            NetdiskBrowserFragment.checkFolder(localFolder);

                                            Log.d(TAG, "DownloadTask[" + i + "]: localPath = " + localPath
                                                    + "; remotePath = " + remotePath + "; isDir = " + isDir);

                                            Task task = new DownloadTask(localPath, remotePath, isDir,
                                                    listener);
                                            CloudServiceHelper.startTask(task);

                                        }
                                    }
                                }).start();

                            }
                        });
                builder.setNegativeButton(R.string.netdisk_download_file_cancel, null);
                builder.show();

            } else {
                Toast.makeText(context, R.string.netdisk_download_to_phone_toast, Toast.LENGTH_LONG).show();

                Intent intent = new Intent(context, NetdiskTransferService.class);
                context.startService(intent);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < src_Files.size(); i++) {
                            String remotePath = NetdiskBrowserFragment.getRelativePath(src_Files.get(i).getPath());
                            boolean isDir = src_Files.get(i).isDir();
                            // Same local layout as in the confirm-dialog branch.
                            String localPath = dst_Path + "/" + remotePath;
                            String localFolder = localPath.substring(0, localPath.lastIndexOf("/") + 1);
                            NetdiskBrowserFragment.checkFolder(localFolder);

                            Log.d(TAG, "DownloadTask[" + i + "]: localPath = " + localPath + "; remotePath = "
                                    + remotePath + "; isDir = " + isDir);

                            Task task = new DownloadTask(localPath, remotePath, isDir,listener);
                            CloudServiceHelper.startTask(task);

                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            // Only exceptions raised while setting up are caught here; the work on the background
            // thread runs outside this try.
            e.printStackTrace();
        }
    }

}
