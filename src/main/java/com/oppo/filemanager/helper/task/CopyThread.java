/*
 * Copies or moves a list of files and folders into one destination folder on a background thread,
 * showing progress, replace prompts and result toasts through dialogs driven by a UI-thread
 * Handler. A caller gets the shared instance with getInstance, records the request with
 * addCopyTask and then starts the thread. run calls addTask to queue one CopyTask per existing
 * source and total up file counts and bytes, then takes each task, checks free space, and walks it
 * with copyDirectory, which hands each file to copyFile for the byte copy and counter updates.
 * When a target already exists, the worker posts a prompt and waits on mReplectedLock until
 * onClick, a dialog key, a failed show or stopCopyTask stores the answer in mReplaced and wakes
 * it. At the end the dialog is dismissed, a toast chosen, a media scan of the written paths
 * started and the clipboard cleared.
 */
package com.oppo.filemanager.helper.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.helper.ScanFile.OnMediaScanListener;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;
import com.oppo.filemanager.view.dialog.CopyProgressAlertDialog;
import com.oppo.filemanager.view.dialog.CopyProgressAlertDialog.OnCanlceClickListener;
import com.oppo.filemanager.view.dialog.FileAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.FileUtils;

public class CopyThread extends Thread implements OnKeyListener, OnClickListener,
        OnCanlceClickListener, OnDismissListener {

    /**
     * One queued top-level item: the source, the destination path built from the destination
     * folder plus the source name, and whether it is a cut; run reads the fields directly.
     */
    public class CopyTask {
        private FileWrapper source;

        private FileWrapper dest;

        private boolean mCliped;

        public CopyTask(FileWrapper s, FileWrapper d, boolean cliped) {
            source = s;
            dest = d;
            mCliped = cliped;
        }
    }

    private static final String TAG = "CopyThread";

    /**
     * Message codes handled by mHandler; only UPDATE_PROGRESS, REPLACE_DIALOG_SHOW and
     * PROGRESS_DIALOG_SHOW do any work.
     */
    private static final int UPDATE_PROGRESS = 0;

    private static final int UPDATE_COPY_MESSAGE = 1;

    private static final int REPLACE_DIALOG_SHOW = 2;

    private static final int PROGRESS_DIALOG_SHOW = 3;

    /**
     * Minimum milliseconds between progress messages sent from the copy loops; mBeforeTime holds
     * the time of the last send, so chunks finishing within 500 ms of it post nothing.
     */
    private static final int MAX_TIME_INTERVALS = 500;

    private Context mContext = null;

    private Handler mHandler = null;

    private CopyProgressAlertDialog mProgressDialog = null;

    private FileAlertDialog mReplacedDialog = null;

    private FileWrapper mDestFile = null;

    private ArrayList<FileWrapper> mSourceFile = null;

    private ScanFile mScanFile = null;

    /**
     * Shared instance handed out by getInstance; run sets it back to null when it ends, so the
     * next getInstance builds a new thread, since a Thread can be started only once.
     */
    private static CopyThread mCopyThread = null;

    /**
     * Raised by the Back key on the progress dialog, the dialog's cancel button and
     * cancelCurrentCopyTask; every copy loop checks it, and run resets it to false at its start.
     */
    private boolean mCancel = false;

    /**
     * Answer to the replace prompt: true only after the positive button; the worker reads it after
     * waking from mReplectedLock and clears it once it has copied it into its local flag.
     */
    private boolean mReplaced = false;

    private boolean mCliped = false;

    /**
     * Set by stopCopyTask and cleared by addCopyTask; like mCancel it ends all loops, but it also
     * suppresses the failure toast for the partial file.
     */
    private boolean mStop = false;

    /**
     * Readable total size built once in addTask and shown after the slash in every progress text.
     */
    private String mTotalFileLengthString = "0B";

    // Statistics Information
    private int mHasCopyFileNum;

    private int mTotalFileNum;

    /**
     * Bytes already accounted for, including files skipped after a declined replace, so the bar
     * still advances past them.
     */
    private long mHasCopyFileLength;

    /**
     * Sum of source sizes from addTask, kept at least 1 so every percentage division has a
     * non-zero divisor.
     */
    private long mTotalFileLength;

    /**
     * Holds the source list size while addTask runs and then the number of tasks actually queued,
     * which run uses as its loop bound.
     */
    private int mTaskCount = 0;

    /**
     * Counts only files really written; run shows the completion toast only when it is above zero.
     */
    private int mFinishFileCount = 0;

    private long mCurrentCopyingFileLength;

    /**
     * Filled by addTask and drained by run on the same worker thread, then cleared at the end of
     * run.
     */
    private BlockingQueue<CopyTask> mBlockingQueue = new LinkedBlockingQueue<CopyTask>();

    /**
     * Monitor the worker waits on while the replace dialog is shown; every path that settles the
     * prompt sets mReplaced and calls notifyAll on it.
     */
    private Object mReplectedLock = new Object();

    /**
     * Files and created folders written in this run; handed to ScanFile after run when
     * Utils.isOperateDatabase allows it, and cleared by addCopyTask.
     */
    private ArrayList<String> mScanList = new ArrayList<String>();

    private long mBeforeTime = 0;
    
    // wake lock
    private WakeLock mWakeLock = null;

    /**
     * Must run on a thread with a Looper, usually the UI thread, because the no-argument Handler
     * binds to the current thread's Looper and all dialog work is posted there.
     */
    public CopyThread(Context c) {
        mContext = c;
        mScanFile = new ScanFile(mContext);
        mScanFile.setOnMediaScanListener(new OnMediaScanListener() {
            // When the media scan of the copied paths finishes, list views are told to refresh.
            public void onScanEnd(String path) {
                Log.v(TAG, "onScanEnd path = " + path);
                // send message to refresh list view
                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_CATEGORY_LIST_UPDATE);
            }

            public void onScanBegin(String path) {
            }
        });
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // arg1 carries the clamped percent and obj the bytes done as a Long; any
                    // exception from the dialog is logged so a bad dialog state cannot crash the
                    // UI thread.
                    case UPDATE_PROGRESS:
                        if (null == mProgressDialog) {
                            Log.e(TAG, "null == mProgressDialog");
                        }
                        try {
                            mProgressDialog.setProgress(msg.arg1);
                            mProgressDialog.setProgressInfo(msg.arg1 + "%");
                            mProgressDialog.setFileCountInfo(Utils.byteCountToDisplaySize(
                                    (Long)msg.obj)
                                    + "/" + mTotalFileLengthString);
                        } catch (Exception e) {
                            Log.d(TAG, "CopyThread UPDATE_PROGRESS e = " + e);
                        }
                        break;
                    case UPDATE_COPY_MESSAGE:

                        break;

                    // If the prompt cannot be shown, the copy is treated as declined and the
                    // worker is woken, so it does not wait forever on mReplectedLock.
                    case REPLACE_DIALOG_SHOW:
                       try {
                        mReplacedDialog.setMessage(mContext.getString(R.string.replace_file_text,
                                (String)msg.obj));
                        mReplacedDialog.show();
                       } catch (Exception e) {
                        Log.d(TAG, "CopyThread REPLACE_DIALOG_SHOW e = " + e);
                        mReplaced = false;
                        synchronized (mReplectedLock) {
                            mReplectedLock.notifyAll();
                        }
                       }
                        break;
                    // obj is the cut flag, which picks the cut or copy title and ready text;
                    // showing the dialog also takes the wake lock.
                    case PROGRESS_DIALOG_SHOW:
                         Log.v(TAG, mContext.getClass().toString());
                     try {
                         mProgressDialog.show();
                         acquireWakeLock(mContext);
                         if ((Boolean)msg.obj ) {
                             mProgressDialog.setTitle(mContext
                                     .getString(R.string.cut_file_dialog_title));
                             mProgressDialog.setTotalFileInfo(mContext
                                     .getString(R.string.ready_cut_file));

                         } else {
                             mProgressDialog.setTitle(mContext.getString(R.string.copy_file_dialog_title));
                             mProgressDialog.setTotalFileInfo(mContext.getString(R.string.ready_copy_file));
                         }
                     }  catch (Exception e) {
                         Log.d(TAG, "CopyThread PROGRESS_DIALOG_SHOW e = " + e);
                     }
                       
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        };

        dialogInit();
    }

    /**
     * Builds fresh dialogs for the current mContext; called from the constructor and from
     * setContext, so dialogs always belong to the latest Context.
     */
    private void dialogInit() {
        mProgressDialog = AlertDialogFactory.getCopyFileProgressDialog(mContext);
        mProgressDialog.init(this);
        mProgressDialog.hideSingleFileSizeInfo();
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Back on the progress dialog cancels the whole run instead of just closing the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mCancel = true;
                    ret = true;
                }
                return ret;
            }
        });

        mReplacedDialog = AlertDialogFactory.getCopyReplacedDialog(mContext, this);
        mReplacedDialog.setOnKeyListener(new OnKeyListener() {

            // Any key on the replace prompt counts as declining: mReplaced is cleared, the waiting
            // worker is woken and the key is consumed.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = true;
                mReplaced = false;
                synchronized (mReplectedLock) {
                    mReplectedLock.notifyAll();
                }
                dialog.cancel();
                return ret;
            }
        });
    }

    /**
     * Creates the shared instance on first use; every call, even for an existing instance, rebinds
     * the Context and rebuilds both dialogs.
     */
    public static CopyThread getInstance(Context mContext) {
        if (null == mCopyThread) {
            mCopyThread = new CopyThread(mContext);
        }
        mCopyThread.setContext(mContext);
        return mCopyThread;
    }

    private void setContext(Context c) {
        mContext = c;
        dialogInit();
    }

    /**
     * Only records the request and resets mStop and the scan list; nothing is queued or started
     * here, as run later reads these fields through addTask, so this must be called before start.
     */
    public void addCopyTask(ArrayList<FileWrapper> sFile, FileWrapper dFile, boolean clipd) {
        mSourceFile = sFile;
        mDestFile = dFile;
        mCliped = clipd;
        mScanList.clear();
        mStop = false;
        Log.v(TAG, "addCopyTask:targetPath =" + dFile.getAbsolutePath());
    }

    /**
     * Runs on the worker: asks the UI to show the progress dialog, then queues a CopyTask for each
     * source that still exists, adding up file counts and bytes. Example: destination
     * /sdcard/Music and source /sdcard/a.mp3 give the target /sdcard/Music/a.mp3.
     */
    private void addTask() {
        if ((null == mSourceFile) || (null == mDestFile)) {
            return;
        }
        mTaskCount = mSourceFile.size();
        if (0 == mTaskCount) {
            return;
        }
        Message message = new Message();
        message.what = PROGRESS_DIALOG_SHOW;
        message.obj  = mCliped; 
        mHandler.sendMessage(message);

        // Clear old information of statistics
        mTotalFileNum = 0;
        mTotalFileLength = 0;

        // A cancel or stop during counting ends the scan, leaving only the tasks queued so far.
        for (int i = 0; (i < mTaskCount) && (!mCancel) && (!mStop); i++) {
            FileWrapper copyFile = mSourceFile.get(i);
            Log.v(TAG, "addTask path = " + copyFile.getAbsolutePath());
            if (copyFile.exists()) {
                if (copyFile.isFile()) {
                    mTotalFileNum++;
                } else {
                    // For a folder, adds the count of regular files in its tree (index 0); the
                    // folders themselves are not counted.
                    mTotalFileNum = mTotalFileNum + getFileAndDirCount(copyFile)[0];
                }

                mTotalFileLength += FileHelper.getSize(copyFile);
                FileWrapper destFile = new FileWrapper(mDestFile.getAbsolutePath() + File.separator
                        + copyFile.getName());
                mBlockingQueue.add(new CopyTask(copyFile, destFile, mCliped));
            }
        }    

        // Resetting the count to the queue size matters because run calls take() that many times,
        // and take() blocks on an empty queue; missing sources would otherwise leave the worker
        // waiting forever.
        mTaskCount = mBlockingQueue.size();
        // Clamped to 1 so percentages never divide by zero; a lone empty folder has a total of 1
        // byte.
        if (mTotalFileNum < 1) {
            mTotalFileNum = 1;
        }
        if (mTotalFileLength < 1) {
            mTotalFileLength = 1;
        }

        mTotalFileLengthString = Utils.byteCountToDisplaySize(mTotalFileLength);
    }

    public void removeCopyTask() {
    }

    public void cancelCurrentCopyTask() {
        mCancel = true;
    }

    /**
     * Resets counters and the cancel flag, queues the work, then copies tasks one by one, leaving
     * the loop at the first failure; the final runnable posted to the UI thread reports the
     * outcome.
     */
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Statistics Information
        mHasCopyFileNum = 0;
        mHasCopyFileLength = 0;
        mFinishFileCount = 0;
        int i = 0;
        mCancel = false;

        // Initialize progress dialog
        addTask();

        // With nothing queued or a cancel during counting, the dialog shown by addTask is closed
        // right away.
        if ((mCancel || (0 == mTaskCount)) && (null != mProgressDialog)) {
            if (mProgressDialog.isShowing()) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        }

        Log.v(TAG, "run mTaskCount = " + mTaskCount);

        CopyTask copyTask = null;
        mBeforeTime = System.currentTimeMillis();
        for (i = 0; !interrupted() && i < mTaskCount && !mCancel && !mStop; i++) {
            copyTask = null;
            mReplaced = false;
            try {
                // take() has no wait here because the queue holds exactly mTaskCount items after
                // addTask.
                copyTask = mBlockingQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (null == copyTask) {
                continue;
            }

            final File sourceFile = copyTask.source;
            final File destFile = copyTask.dest;
            // Free space is checked per top-level task against that task's whole size; a shortfall
            // shows a toast and ends the run.
            int mToast = checkStorageStatus(sourceFile, destFile.getPath());
            if (mToast < 0) {
                break;
            }
            // Initialize progress dialog information
            mHandler.post(new Runnable() {
                public void run() {
                    // mCancel is read when the runnable runs on the UI thread, not when it was
                    // posted.
                    boolean ret = mCancel;
                    try {
                        if (!ret) {
                            if (!mProgressDialog.isShowing()) {
                                mProgressDialog.show();
                                acquireWakeLock(mContext);
                            }
                            if (mCliped) {
                                mProgressDialog.setTotalFileInfo(mContext
                                        .getString(R.string.num_order_pre)
                                        + (mHasCopyFileNum + 1) + "/" + mTotalFileNum
                                        + mContext.getString(R.string.cutting_count));
                            } else {
                                mProgressDialog.setTotalFileInfo(mContext
                                        .getString(R.string.num_order_pre)
                                        + (mHasCopyFileNum + 1)
                                        + "/"
                                        + mTotalFileNum
                                        + mContext.getString(R.string.copying_count));
                            }
                            mProgressDialog.setFileCountInfo(Utils
                                    .byteCountToDisplaySize(mHasCopyFileLength)
                                    + "/" + mTotalFileLengthString);
                            // Example: 30 MB done of 120 MB gives 25 percent.
                            int percent = (int) (mHasCopyFileLength * 100 / mTotalFileLength);
                            percent = validateProgress(percent);
                            mProgressDialog.setProgressInfo(percent + "%");
                            mProgressDialog.setProgress(percent);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "CopyThread run e = " + e);
                    }
                }
            });

            // On failure i keeps the index of the failed task, so completedTask stays below
            // mTaskCount and no completion toast appears.
            if (!copyDirectory(sourceFile, destFile, copyTask.mCliped, false)) {
                // copy
                break;
            }
        }

        // Equals mTaskCount only when every queued task went through the loop without a break.
        final int completedTask = i;
        mHandler.post(new Runnable() {
            public void run() {
                if (null != mProgressDialog) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_BROWSER_LIST_VIEW);

                // A completion toast needs every task processed, no stop or cancel, and at least
                // one file actually written; with nothing queued the user is told the file does
                // not exist.
                if (completedTask == mTaskCount || mCancel) {
                    if (mStop || mCancel || mTaskCount <= 0 || mFinishFileCount <= 0) {
                        if (mTaskCount <= 0) {
                            TOAST.SHORT_SHOW(mContext, R.string.toast_file_not_exist);
                        }
                    } else {
                        if (mCliped) {
                            TOAST.SHORT_SHOW(mContext, R.string.cut_complete);
                        } else {
                            TOAST.SHORT_SHOW(mContext, R.string.copy_complete);
                        }
                    }
                }

                if (Utils.isOperateDatabase(mContext, mDestFile.getAbsolutePath())) {
                    mScanFile.setScanPath(mScanList.toArray(new String[mScanList.size()]));
                    mScanFile.beginScanFile();
                }
                
                Utils.clearClipBoard();
            }
        });

        // Clearing the singleton lets the next getInstance make a new, startable thread.
        mCopyThread = null;
        mBlockingQueue.clear();
    }

    /**
     * Consumes Back and Search for any dialog this listener is attached to, so those keys do
     * nothing there.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode) {
            return true;
        }

        return false;
    }

    /**
     * Copies one file or a whole folder tree; returns false on any failure so run stops, and true
     * when the user declines replacing an existing folder, which skips it. The replaced flag
     * passes down to children, so one confirmation covers the subtree.
     */
    private boolean copyDirectory(File sourceFile, File destFile, boolean cliped, boolean replaced) {
        Log.v(TAG, "copyDirectory sourceFile.path = " + sourceFile.getAbsolutePath());
        Log.v(TAG, "copyDirectory destFile.path = " + destFile.getAbsolutePath());
        if (!sourceFile.exists()) {
            Log.e(TAG, "source folder does not exits!");
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (null != mProgressDialog) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                });
            }

            operateFailure(cliped, false);
            return false;
        }

        if (sourceFile.isFile()) {
            File targetFile = destFile;
            // The prompt message is sent while holding the lock; the UI thread needs that same
            // lock to call notifyAll, so it cannot wake the worker before wait() has released the
            // lock.
            if (targetFile.exists() && (!replaced)) {
                // dismiss dialog
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mProgressDialog) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                });
                // show replaced dialog
                try {
                    synchronized (mReplectedLock) {
                        Message message = mHandler.obtainMessage();
                        message.what = REPLACE_DIALOG_SHOW;
                        message.obj = targetFile.getName();
                        mHandler.sendMessage(message);
                        mReplectedLock.wait();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if ((null != mReplacedDialog) && mReplacedDialog.isShowing()) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mReplacedDialog.dismiss();
                    }
                });
            }

            // Moves the shared answer into the local flag and clears the shared one; on a decline
            // replaced stays false and copyFile's skip branch counts the file without writing it.
            if (mReplaced && !replaced) {
                replaced = true;
                mReplaced = false;
            }

            if (!copyFile(sourceFile, targetFile, cliped, replaced)) {
                return false;
            }
            
            mScanList.add(targetFile.toString());
        } else {
            // A null listing, checked further down, means the folder could not be read and counts
            // as a failure.
            File[] lists = sourceFile.listFiles();
            if (destFile.exists() && !replaced) {
                // show replaced dialog
                try {
                    synchronized (mReplectedLock) {
                        Message message = mHandler.obtainMessage();
                        message.what = REPLACE_DIALOG_SHOW;
                        message.obj = destFile.getName();
                        mHandler.sendMessage(message);
                        mReplectedLock.wait();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }

                // Declining an existing folder skips its whole tree but returns true, so the run
                // moves on to the next task.
                if (!mReplaced) {
                    return true;
                } else {
                    replaced = true;
                    mReplaced = false;
                }
            }

            if ((null != mReplacedDialog) && mReplacedDialog.isShowing()) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mReplacedDialog.dismiss();
                    }
                });
            }

            // The target folder is made only when missing, and its path is added to the scan list.
            if (!destFile.exists()) {
                if (sourceFile.isDirectory()) {
                    destFile.mkdir();
                    mScanList.add(destFile.toString());
                }
            }

            if (null == lists) {
                operateFailure(cliped, false);
                return false;
            }

            final int len = lists.length;
            for (int i = 0; i < len && !mCancel && !mStop; i++) {
                File filePath = lists[i];
                final String newPath = destFile.getAbsolutePath() + File.separator
                        + filePath.getName();

                Log.v(TAG, "copyDirectory:filePath:" + filePath.getAbsolutePath() + "\newPath =" + newPath);

                File targetFile = new File(newPath);
                // Subfolders recurse with the current replaced flag, and any failure inside ends
                // this walk too.
                if (filePath.isDirectory()) {
                    if (!copyDirectory(filePath, targetFile, cliped, replaced)) {
                        return false;
                    }
                } else {
                    // Each existing file in the folder gets its own prompt until a replace is
                    // confirmed.
                    if (targetFile.exists() && !replaced) {
                        // dismiss dialog
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (null != mProgressDialog) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            }
                        });

                        // show replaced dialog
                        try {
                            synchronized (mReplectedLock) {
                                Message message = mHandler.obtainMessage();
                                message.what = REPLACE_DIALOG_SHOW;
                                message.obj = targetFile.getName();
                                mHandler.sendMessage(message);
                                mReplectedLock.wait();
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    
                    if (null != mReplacedDialog) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                mReplacedDialog.dismiss();
                            }
                        });
                    }

                    // Once set here, replaced stays true for the remaining entries of this folder
                    // and their subfolders, so later existing files are overwritten without
                    // another prompt.
                    if (mReplaced && !replaced) {
                        replaced = true;
                        mReplaced = false;
                    }

                    if (!copyFile(filePath, new File(newPath), cliped, replaced)) {
                        return false;
                    }
                    mScanList.add(targetFile.toString());
                }
            }

            // Clear source folder if has no files.
            if (mCliped) {
                if ((null != sourceFile) && sourceFile.exists() && sourceFile.isDirectory()) {
                    try {
                        File[] listFiles = sourceFile.listFiles();
                        if (listFiles == null || listFiles.length == 0) {
                            FileUtils.deleteDirectory(sourceFile);
                        }
                    } catch (Exception e) {
                        Log.v(TAG, e.toString());
                        e.printStackTrace();
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Copies one file's bytes and updates the counters. A target that exists without a confirmed
     * replace is skipped but still counted toward progress; a cut deletes the source only after a
     * full copy.
     */
    private boolean copyFile(File srcFile, File destFile, boolean cliped, boolean replaced) {

        Log.v(TAG, "copyFile:srcFilePath =" + srcFile.getAbsolutePath());
        Log.v(TAG, "copyFile:destFilePath =" + destFile.getAbsolutePath());

        long fileSize = srcFile.length();
        // This branch is the declined-replace case: bytes and file number advance for the progress
        // display, mFinishFileCount does not, and true lets the walk go on.
        if (!replaced && destFile.exists()) {
            mHasCopyFileNum++;
            mHasCopyFileLength += fileSize;
            mHandler.post(new Runnable() {
                public void run() {

                    mProgressDialog.setFileInfo(srcFile.getName());
                    if (cliped) {
                        mProgressDialog.setTotalFileInfo(mContext.getString(R.string.num_order_pre)
                                + (mHasCopyFileNum + 1) + "/" + mTotalFileNum
                                + mContext.getString(R.string.cutting_count));
                        mProgressDialog
                                .setFileCountInfo(Utils.byteCountToDisplaySize(mHasCopyFileLength)
                                        + "/" + mTotalFileLengthString);
                        int percent = (int)(mHasCopyFileLength * 100 / mTotalFileLength);
                        percent = validateProgress(percent);
                        mProgressDialog.setProgressInfo(percent + "%");
                        mProgressDialog.setProgress(percent);
                    } else {
                        mProgressDialog.setTotalFileInfo(mContext.getString(R.string.num_order_pre)
                                + (mHasCopyFileNum + 1) + "/" + mTotalFileNum
                                + mContext.getString(R.string.copying_count));
                        mProgressDialog
                                .setFileCountInfo(Utils.byteCountToDisplaySize(mHasCopyFileLength)
                                        + "/" + mTotalFileLengthString);
                        int percent = (int)(mHasCopyFileLength * 100 / mTotalFileLength);
                        percent = validateProgress(percent);
                        mProgressDialog.setProgressInfo(percent + "%");
                        mProgressDialog.setProgress(percent);
                    }
                }
            });
            return true;
        }
        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        RandomAccessFile srcRAF = null;
        RandomAccessFile destRAF = null;
        int len = 0;
        long currentLen = 0;
        // replace file or new the file
        if (replaced) {
            destFile.delete();
        }

        mCurrentCopyingFileLength = fileSize;

        if (mHandler != null) {
            if (!mCancel)
                mHandler.post(new Runnable() {
                    public void run() {
                        if (!mProgressDialog.isShowing()) {
                            try {
                                mProgressDialog.show();
                                acquireWakeLock(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        if (cliped) {
                            mProgressDialog.setTotalFileInfo(mContext
                                    .getString(R.string.num_order_pre)
                                    + (mHasCopyFileNum + 1) + "/" + mTotalFileNum
                                    + mContext.getString(R.string.cutting_count));
                        } else {
                            mProgressDialog.setTotalFileInfo(mContext
                                    .getString(R.string.num_order_pre)
                                    + (mHasCopyFileNum + 1)
                                    + "/"
                                    + mTotalFileNum
                                    + mContext.getString(R.string.copying_count));
                        }
                        mProgressDialog
                                .setFileCountInfo(Utils.byteCountToDisplaySize(mHasCopyFileLength)
                                        + "/" + mTotalFileLengthString);
                        mProgressDialog.setFileInfo(srcFile.getName());
                        int percent = (int)(mHasCopyFileLength * 100 / mTotalFileLength);
                        percent = validateProgress(percent);
                        mProgressDialog.setProgressInfo(percent + "%");
                        mProgressDialog.setProgress(percent);
                    }
                });

        }
        long size = 0;
        try {

            destRAF = new RandomAccessFile(destFile, "rw");
            srcRAF = new RandomAccessFile(srcFile, "r");
            srcChannel = srcRAF.getChannel();
            destChannel = destRAF.getChannel();
            size = srcChannel.size();
            Message message = null;

            // Files below this size are copied with transferTo in 128 KB chunks; the last chunk is
            // trimmed. Example: 300 KB goes as 128, 128 and 44 KB.
            if (size < 2147483647L) {
                len = 1024 * 128;

                while (!interrupted() && !mCancel && !mStop) {
                    if (size == currentLen)
                        break;

                    if (size - currentLen < len) {
                        len = (int) (size - currentLen);
                    }
                    long transferred = srcChannel.transferTo(currentLen, len, destChannel);
                    // A transfer of zero bytes ends the loop; currentLen then stays below size and
                    // the check after the finally block treats the file as failed.
                    if (transferred <= 0) {
                        break;
                    }
                    currentLen = currentLen + transferred;
                    // Percent counts earlier files plus this file's progress. Example: 10 MB done
                    // before, 5 MB of this file, 60 MB total gives 25 percent.
                    if (System.currentTimeMillis() - mBeforeTime > MAX_TIME_INTERVALS) {
                        int percent = (int) ((mHasCopyFileLength + currentLen)*100 / mTotalFileLength);
                        percent = validateProgress(percent);
                        message = mHandler.obtainMessage(UPDATE_PROGRESS);
                        message.arg1 = percent;
                        message.obj = (mHasCopyFileLength + currentLen);
                        mHandler.sendMessage(message);
                        mBeforeTime = System.currentTimeMillis();
                    }

                }

                // The data is forced to storage only when the copy was not cancelled.
                if (!mCancel) {
                    destChannel.force(true);
                }

            } else {

                // Larger files are read into a 64 KB buffer and written back; flip prepares the
                // buffer for the write and clear readies it for the next read.
                len = 65536;
                ByteBuffer buff = ByteBuffer.allocate(len);
                currentLen = 0;

                while (!interrupted() && !mCancel && !mStop) {
                    len = srcChannel.read(buff);

                    if (-1 == len)
                        break;

                    buff.flip();
                    destChannel.write(buff);
                    buff.clear();
                    currentLen += len;

                    if (System.currentTimeMillis() - mBeforeTime > MAX_TIME_INTERVALS) {
                        int percent = (int) ((mHasCopyFileLength + currentLen)*100 / mTotalFileLength);
                        percent = validateProgress(percent);
                        message = mHandler.obtainMessage(UPDATE_PROGRESS);
                        message.arg1 = percent;
                        message.obj = (mHasCopyFileLength + currentLen);
                        mHandler.sendMessage(message);
                        mBeforeTime = System.currentTimeMillis();
                    }

                }
            }

        } catch (IOException e) {
            // On an I/O error the partial target is removed and a failure toast is posted; the
            // second argument picks the large-file text when the source length reaches the
            // threshold.
            if (destFile.exists()) {
                boolean delete = destFile.delete();
                Log.v(TAG, "destFile delete = " + delete);
            }

            e.printStackTrace();

            // update view in ui thread
            operateFailure(cliped, (srcFile.length() >= 4294967300.0F));
            return false;
        } finally {
            try {
                if (null != srcRAF) {
                    srcRAF.close();
                }
                if (null != srcChannel) {
                    srcChannel.close();
                }
                if (null != destChannel) {
                    destChannel.close();
                }
                if (null != destRAF) {
                    destRAF.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        // Cancel and stop
        if (mCancel || mStop || currentLen < size) {
            if (destFile.exists()) {
                destFile.delete();
            }
            if (!mCancel && !mStop) {
                operateFailure(cliped, false);
            }
            return false;
        }
        // Counters move only after a full copy, so the next progress text reflects this file.
        mHasCopyFileNum++;
        mFinishFileCount++;
        mHasCopyFileLength += fileSize;
        Log.v(TAG, "copy file complete path = " + srcFile.getAbsolutePath());
        // delete the source file
        if (cliped) {
            // For a cut, the media database entry is removed before the source file itself.
            MediaHelper.deleteMediaDBFile(mContext, new FileWrapper(srcFile.getAbsolutePath()));
            srcFile.delete();
        }

        return true;
    }

    /**
     * Ends a run from outside: releases the wake lock, raises mStop, closes both dialogs and wakes
     * a worker waiting on the prompt with a declined answer.
     */
    public void stopCopyTask() {
        Log.v(TAG, "stopCopyTask");
        releaseWakeLock(mContext);
        mStop = true;
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
        if(null != mReplacedDialog) {
            mReplacedDialog.dismiss();
        }
        mReplaced = false;
        synchronized (mReplectedLock) {
            mReplectedLock.notifyAll();
        }
        
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button means replace; every other button declines, and the waiting
        // worker is woken.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mReplaced = true;
        } else {
            mReplaced = false;
        }
        synchronized (mReplectedLock) {
            mReplectedLock.notifyAll();
        }
        dialog.cancel();
    }

    @Override
    public void OnCanlceClick() {
        mCancel = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.v(TAG, "onDiamiss");
        releaseWakeLock(mContext);
    }

    /**
     * Posts one of four failure toasts chosen by the cut flag and the large-file flag.
     */
    private void operateFailure(final boolean isClip, final boolean isLarge) {
        mHandler.post(new Runnable() {
            public void run() {
                if (isClip) {
                    if (isLarge) {
                        TOAST.SHORT_SHOW(mContext, R.string.toast_cut_large_file_error);
                    } else {
                        TOAST.SHORT_SHOW(mContext, R.string.toast_cut_file_error);
                    }
                } else {
                    if (isLarge) {
                        TOAST.SHORT_SHOW(mContext, R.string.toast_copy_large_file_error);
                    } else {
                        TOAST.SHORT_SHOW(mContext, R.string.toast_copy_file_error);
                    }
                }
            }
        });
    }
    
    /**
     * Kept as a field so the toast runnable posted from checkStorageStatus can read the message
     * after the method returns.
     */
    private String msg_error;

    /**
     * Check SDcard space
     * 
     * @param currentFile
     * @param path
     * @return -1 if the space is not enough, 0 if the space is enough.
     */
    private int checkStorageStatus(File currentFile, String path) {
        Log.v(TAG, "checkStorageStatus path = " + path);
        long size = -1L;
        String rootPath = null;
        msg_error = null;
        if (Utils.getStorageByPath(mContext, path) == 0) {
            rootPath = Environment.getInternalSdPath(mContext);
            String tag = mContext.getResources().getString(R.string.storage_internal);
            msg_error = mContext.getResources().getString(R.string.disk_space_not_enough, tag);
        } else if (1 == Utils.getStorageByPath(mContext, path)) {
            rootPath = Environment.getExternalSdPath(mContext);
            String tag = mContext.getResources().getString(R.string.storage_external);
            msg_error = mContext.getResources().getString(R.string.disk_space_not_enough, tag);
        } else {
            String[] pathTemp = path.split("/");
            rootPath = File.separator + pathTemp[1] + File.separator + pathTemp[2];
            Log.v(TAG, "checkStorageStatus rootPath = " + rootPath);
            String tag = pathTemp[2];
            msg_error = mContext.getResources().getString(R.string.disk_space_not_enough, tag);
        }

        // get available data.
        size = Utils.getStorageAvailableSize(rootPath);
        
        long currentFileLength;
        if (currentFile.isFile()) {
        	currentFileLength = FileUtils.sizeOf(currentFile);
        } else {
        	currentFileLength = FileUtils.sizeOfDirectory(currentFile);
        }
       
        Log.v(TAG, "currentFileLength =" + currentFileLength + "../size =" + size);
        if (size < currentFileLength) {
            mHandler.post(new Runnable() {
                public void run() {
                    TOAST.SHORT_SHOW(mContext, msg_error);
                }
            });

            return -1;
        }

        return 0;
    }

    /**
     * @param directory the dir to count
     * @return the int array of file and dir count
     */
    public int[] getFileAndDirCount(File directory) {
        int[] result = new int[2];
        getFileAndDirCount(directory, result);
        return result;
    }

    /**
     * @param f the dir to count
     * @param result the int array of file and dir count
     */
    private void getFileAndDirCount(File f,int[] result) {
        // A path that is not a folder counts as one file; an unreadable folder adds nothing.
        if (!f.isDirectory()) {
            result[0]++;
        } else {
            File[] files = f.listFiles();
            if (null != files) {
                for (File sf : files) {
                    if (sf.isDirectory()) {
                        result[1]++;
                        getFileAndDirCount(sf,result);
                    } else {
                        result[0]++;
                    }
                }
            }
        }
    }
    
    /**
     * Creates and takes a partial wake lock only when none exists, so the CPU keeps running while
     * the screen may turn off; repeated calls while a lock is held do nothing.
     */
    private void acquireWakeLock(Context context) {
        Log.d(TAG, "acquireWakeLock prepare");
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    getClass().getCanonicalName());
            if (mWakeLock != null) {
                Log.d(TAG, "acquireWakeLock acquire");
                mWakeLock.acquire();
            }
        }
    }
    
    /**
     * Clamps a percent to 0 through 100; for example 104, reached when more bytes are copied than
     * addTask counted, becomes 100.
     */
    private int validateProgress(int progress) {
        Log.d(TAG, "percent = " + progress);
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        return progress;
    }

    /**
     * Releases only a held lock and then nulls it, so the next acquireWakeLock builds a fresh one.
     */
    private void releaseWakeLock(Context context) {
        Log.d(TAG, "releaseWakeLock prepare");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            Log.d(TAG, "releaseWakeLock release");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    
}
