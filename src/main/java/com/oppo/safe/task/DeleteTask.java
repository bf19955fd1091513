/*
 * Runs on its own thread over a copied list of items, removing each item's files from its safe
 * folder and then its record. A progress dialog is shown meanwhile. addDeleteTask must supply a
 * non-empty list before start(). Whether the loop runs out or is stopped, the dialog is dismissed
 * and the listener is told on the creating thread.
 */
package com.oppo.safe.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes items from the safe box for good: the encrypted file, its thumbnail, what an open item
 * left beside it, and its record.
 */
public class DeleteTask extends Thread {
    private static final String TAG = "DeleteTask";

    private Context mContext;
    private Handler mHandler;
    private Dialog mDialog;
    private RecoverEncryptionFile mRecoverEncryptionFile;
    private ArrayList<EncryptionFileInfo> mTaskList;
    private boolean mStop = false;
    private OnDeleteCompleteListener mListener;

    public interface OnDeleteCompleteListener {
        public void onDeleteComplete();
    }

    public DeleteTask(Context context) {
        mContext = context;
        // new Handler() binds to the constructing thread's Looper, so the task must be built on a
        // thread that has one, normally the UI thread, and the dialog code runs there.
        mHandler = new Handler();
        mDialog = DialogFactory.getProgressDialog(context, context.getString(R.string.dialog_deleting));
        mRecoverEncryptionFile = RecoverEncryptionFile.getInstance(context);
    }

    @SuppressWarnings("unchecked")
    public boolean addDeleteTask(ArrayList<EncryptionFileInfo> files) {
        if (files == null || files.size() == 0) {
            return false;
        }
        // The shallow copy keeps later adds or removals in the caller's list from changing what
        // this run walks; the items themselves are shared.
        mTaskList = (ArrayList<EncryptionFileInfo>) files.clone();
        return true;
    }

    public void stopDeleteTask() {
        // Before start() or after the run ends, the flag is left unset. While the task is alive,
        // the item in progress still finishes and the completion post still runs.
        if (isAlive()) {
            mStop = true;
        }
    }

    public void setOnDeleteCompleteListener(OnDeleteCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });

        for (int i = 0; !mStop && i < mTaskList.size(); i++) {
            EncryptionFileInfo info = mTaskList.get(i);
            // an item waiting to be sealed again is not sealed any more; one being sealed is waited for
            mRecoverEncryptionFile.isCanUsed(info);
            while (mRecoverEncryptionFile.isNeedWait(info)) {
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt leaves the wait, and the item is deleted anyway.
                    break;
                }
            }
            String path = SafeUtils.getEncryptionPath(info.getRootPath(), info.getEncryptionName());
            File encryptionFile = new File(path);
            encryptionFile.delete();
            SafeUtils.getThumbFile(encryptionFile).delete();
            new File(SafeUtils.getEncrypContentHeadFilePath(path)).delete();
            new File(SafeUtils.getEncrypContentTailFilePath(path)).delete();
            String name = SafeUtils.getOriginalFileName(info.getOriginalPath());
            if (name != null && name.lastIndexOf(".") >= 0) {
                // Removes a copy that carries the original extension; e.g. an original named b.jpg
                // gives path + ".jpg", and a name without a dot has no such copy to remove.
                new File(path + name.substring(name.lastIndexOf("."))).delete();
            }
            Log.v(TAG, "delete " + path);
            // The record is matched by encryption_name alone, after its files are gone.
            mContext.getContentResolver().delete(EncryptionColumns.FILE_URI, "encryption_name=?",
                    new String[] {info.getEncryptionName()});
        }

        // This is posted after the show on the same Handler, so it runs after the show and
        // isShowing sees the shown dialog.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (mListener != null) {
                    mListener.onDeleteComplete();
                }
            }
        });
    }
}
