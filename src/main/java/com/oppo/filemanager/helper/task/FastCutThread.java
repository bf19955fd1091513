/*
 * Moves queued files into a target directory on a background thread while progress and prompt
 * dialogs run on the main thread. addCopyTask records how many tasks to expect and fills the
 * blocking queue; run takes tasks until that count is reached, renaming each source into the
 * target and asking the user through a replace dialog whenever a same-named file already exists
 * there. The worker blocks on this object's monitor until the dialog's click handler stores the
 * answer in mReplaced and notifies it. When the loop ends, the moved paths are media-scanned, list
 * views are told to refresh, and a completion toast may appear.
 */
package com.oppo.filemanager.helper.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Controller;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;
import com.oppo.filemanager.view.dialog.FileAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class used to cut files into a target directory.
 */
public class FastCutThread extends Thread {

    private static final String TAG = "FastCutThread";

    /**
     * Shared instance created by getInstance; once it exists, later calls only swap its context.
     */
    private static FastCutThread mFastCutThread;
    private BlockingQueue<CutTask> mBlockingQueue;
    private Context mContext;
    private boolean mReplaced;
    private FileAlertDialog mReplacedDialog;
    private Dialog mProgressDialog;
    /**
     * Bound to the main looper and used for the dialog and toast work posted from inside the loop
     * in run.
     */
    private Handler mHandler;
    /**
     * Number of tasks run consumes before it stops; the loop compares its processed count against
     * this value, so addCopyTask must set it before run checks it, and zero ends the loop at once.
     * Reset to zero when a run finishes.
     */
    private int mTaskCount;
    private ScanFile mScanFile;
    /**
     * Sources that existed when queued; together with mRealMoveFileCount it decides whether the
     * completion toast is shown.
     */
    private int mExistFileCount;
    private int mRealMoveFileCount;
    private FileWrapper mTargetFile;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built this object, and construction throws on a thread without a looper.
     */
    private Handler mHander;
    /**
     * Target paths of successful moves, scanned once the run ends; cleared by addCopyTask.
     */
    private ArrayList<String> mScanList;

    /**
     * Get instance of <code>FastCutThread</code>.
     *
     * @param context
     *            the context
     * @return instance of <code>FastCutThread</code>
     */
    private static FastCutThread getInstance(Context context) {
        // The thread is started only when first created; Thread.start may be called once, so an
        // existing instance is never started again here.
        if (mFastCutThread == null) {
            mFastCutThread = new FastCutThread(context);
            mFastCutThread.start();
        } else {
            mFastCutThread.setContext(context);
        }
        return mFastCutThread;
    }

    /**
     * Set context.
     *
     * @param context
     *            the context
     */
    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * Construction for FastCutThread.
     *
     * @param context
     *            the context
     */
    public FastCutThread(Context context) {
        mHander = new Handler();
        mBlockingQueue = new LinkedBlockingQueue<CutTask>();
        mScanList = new ArrayList<String>();
        mHandler = new Handler(Looper.getMainLooper());
        mReplacedDialog = null;
        mProgressDialog = null;
        mContext = context;
        mTaskCount = 0;
        mExistFileCount = 0;
        mRealMoveFileCount = 0;
        mScanFile = new ScanFile(mContext);
        mScanFile.setOnMediaScanListener(new ScanFile.OnMediaScanListener() {
            @Override
            public void onScanEnd(String path) {
                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_CATEGORY_LIST_UPDATE);
            }
            @Override
            public void onScanBegin(String path) {
            }

        });
    }

    /**
     * Show replaced dialog.
     * @param  fileName name of the file that already exists in the target.
     */
    private void showReplacedDialog(final String fileName) {
        // Built once and reused, so the click listener below serves every conflict prompt.
        if (mReplacedDialog == null) {
            mReplacedDialog = AlertDialogFactory.getCopyReplacedDialog(mContext,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // mReplaced is written before entering the monitor; the worker
                                // reads it after wait returns and re-acquires that monitor, which
                                // makes the new value visible to it.
                                mReplaced = true;
                            } else {
                                mReplaced = false;
                            }
                            synchronized (FastCutThread.this) {
                                // Wakes the worker blocked in run's wait; any button other than
                                // the positive one counts as skip.
                                FastCutThread.this.notify();
                            }
                            dialog.cancel();
                        }
                    });
        }

        // show message
        mReplacedDialog.setMessage(mContext.getString(R.string.replace_file_text, fileName));
        mReplacedDialog.show();
    }

    /**
     * Show progress dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = AlertDialogFactory
                    .getMoveFileProgressDialog(mContext);
        }
        mProgressDialog.show();
    }

    /**
     * Hide progress dialog.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Add cut task into blocking queue.
     *
     * @param task
     *            the cut task
     */
    public void addTask(CutTask task) {
        mBlockingQueue.add(task);
    }

    /**
     * Add cut task actually to queue.
     * @param sources sources
     * @param target target
     */
    public void addCopyTask(ArrayList<FileWrapper> sources, FileWrapper target) {
        final FileWrapper targetTemp = target;
        // Overwrites the expected count instead of adding to it, so it must match the tasks the
        // next run takes.
        mTaskCount = sources.size();
        mExistFileCount = 0;
        for (int i = 0; i < mTaskCount; i++) {
            FileWrapper sourceFileWrapper = sources.get(i);
            // Existence is checked at queue time only; a source that vanishes later still counts
            // here.
            if (sourceFileWrapper.exists()) {
                mExistFileCount++;
            }
            addTask(new CutTask(sourceFileWrapper, targetTemp));
        }
        // Cleared after queuing, so scan paths from an earlier run do not carry into this one.
        mScanList.clear();
        mTargetFile = targetTemp;
    }

    @Override
    public void run() {
        int count = 0;
        mRealMoveFileCount = 0;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                showProgressDialog();
            }
        });

        // Thread.interrupted is static and clears the current thread's interrupt flag as it tests
        // it.
        while (!this.interrupted() && count < mTaskCount) {
            CutTask task = null;
            try {
                // take blocks until a task arrives; an interrupt here ends the loop early and
                // leaves any remaining tasks in the queue.
                task = mBlockingQueue.take();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
            if (task == null) {
                continue;
            }
            // The conflict check looks for dest/sourceName, the path the moved file would take.
            File checkFile = new File(task.dest.getAbsoluteFile()
                    + File.separator + task.source.getName());
            // if the target file exists, ask the user whether to replace it.
            if (checkFile.exists()) {
                final String fileName = task.source.getName();
                mHandler.post(new Runnable() {

                       @Override
                    public void run() {
                        hideProgressDialog();
                        showReplacedDialog(fileName);
                    }
                });
                try {
                    // wait before user click a button.
                    synchronized (FastCutThread.this) {
                        // Blocks until the replace dialog's click handler calls notify on this
                        // same object.
                        FastCutThread.this.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });

                // A declined replace moves nothing yet still increments count, so the run can
                // still reach mTaskCount.
                if (mReplaced) {
                    boolean copySucc = Controller.fileRenameTo(task.source, task.dest);
                    Log.v(TAG, "move success" + copySucc);
                    if (copySucc) {
                        if (task.source.exists()) {
                            Log.v(TAG, "source file exist");
                            // If the source is still present after a rename reported success, it
                            // is removed explicitly.
                            FileHelper.delete(task.source, mContext);
                        }
                        MediaHelper.deleteMediaDBFile(mContext, task.source);
                        mScanList.add(task.dest.getAbsolutePath()
                        		+ File.separator + task.source.getName());
                        mRealMoveFileCount++;
                    } else {
                        final String finalFileName = task.source.getName();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TOAST.SHORT_SHOW(mContext,
                                        mContext.getResources().getString(
                                                R.string.move_failure, finalFileName));
                            }
                        });
                    }
                }
                count++;
            } else {
                // A failed rename without a conflict shows no toast, but the task still counts as
                // processed.
                if (Controller.fileRenameTo(task.source, task.dest)) {
                    MediaHelper.deleteMediaDBFile(mContext, task.source);
                    mScanList.add(task.dest.getAbsolutePath()
                    		+ File.separator + task.source.getName());
                    mRealMoveFileCount++;
                }
                count++;
            }

        }

        Log.v(TAG, "complete");
        mTaskCount = 0;
        // Finishing work goes through mHander, the handler tied to the constructing thread, rather
        // than mHandler.
        mHander.post(new Runnable() {

               @Override
            public void run() {
                hideProgressDialog();
                // Scanning runs only when Utils.isOperateDatabase accepts the target path; any
                // exception from the scanner is swallowed so the list update and toast still
                // happen.
                if (Utils.isOperateDatabase(mContext,
                        mTargetFile.getAbsolutePath())) {
                    try {
                    	mScanFile.setScanPath(mScanList.toArray(new String[mScanList
                              .size()]));
                    	mScanFile.beginScanFile();
                    } catch (Exception e) {
                       // scan failures are ignored.
                    }
                }
                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_BROWSER_LIST_VIEW);
                // Example: two existing sources, one replace declined and the other moved, give
                // counts 2 and 1, so the toast shows; if both are declined the moved count stays 0
                // and no toast appears.
                if (mExistFileCount > 0 && mRealMoveFileCount > 0) {
                    TOAST.SHORT_SHOW(mContext, R.string.cut_complete);
                }
            }
        });
    }

    /**
     * Used to save cut task.
     *
     */
    public class CutTask {
        /**
         * Read directly by run through the enclosing class, which may access these private fields.
         */
        private FileWrapper source;
        private FileWrapper dest;

        /**
         * Construction.
         *
         * @param source
         *            source location
         * @param dest
         *            destination location
         */
        public CutTask(FileWrapper source, FileWrapper dest) {
            this.source = source;
            this.dest = dest;
        }

    }

}
