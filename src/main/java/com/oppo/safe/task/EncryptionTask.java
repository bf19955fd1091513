/*
 * Encrypts a batch of files or folders on a background thread, moving each one into an encrypted
 * store and recording it through a content provider. The caller hands over the file list, may set
 * a password and a completion listener, and then starts the thread. run shows the progress dialog,
 * works through a snapshot of the list, and at the end posts the dialog dismissal and the
 * completion callback to the handler's thread. Single files of a direct-encrypt type are renamed
 * into place and encrypted, with an encrypted thumbnail when the type has one; other entries are
 * compressed to the target path and then encrypted. When storage looks short, the worker blocks on
 * mLock until the user answers a continue dialog, whose click listener sets mIsContinue and wakes
 * it.
 */
package com.oppo.safe.task;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.dialog.FileAlertDialog;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;

public class EncryptionTask extends Thread {

    private static final String TAG = "EncryptionTask";
    /**
     * Largest total size, in bytes, accepted for one entry. It equals Integer.MAX_VALUE, so an
     * entry over about 2 GiB is skipped with a toast.
     */
    private static final long MAX_SIZE = 0x7FFFFFFFL;
    /**
     * Snapshot of the caller's list taken in addEncryptionTask; mTaskCount caches its size and
     * bounds the loop in run.
     */
    private ArrayList<FileWrapper> mTaskList;
    private int mTaskCount = 0;
    private Context mContext;
    private String mPassword;
    /**
     * Volatile because stopThread writes it from another thread while run reads it before each
     * entry. run also sets it when no password can be found.
     */
    private volatile boolean mStop = false;
    private FileAlertDialog mContinueDialog = null;
    private Handler mHandler;
    /**
     * Monitor that the worker waits on in doStorageNotEnough and that the continue dialog's click
     * listener notifies.
     */
    private Object mLock = new Object();
    /**
     * Set only by the continue dialog. Once true it is never reset during the run, so later
     * entries skip the storage check entirely.
     */
    private boolean mIsContinue = false;
    private Dialog mDialog;
    private OnEncryptionCompleteListener mListener;

    public EncryptionTask(Context context, Dialog dialog) {
        super();
        mContext = context;
        // A no-argument Handler is bound to the looper of the constructing thread, so every posted
        // dialog and toast action runs on that thread.
        mHandler = new Handler();
        mDialog = dialog;
        // The continue dialog is built once and reused for every storage prompt. Its listener
        // records the user's choice, then notifies mLock so the worker blocked in
        // doStorageNotEnough resumes.
        mContinueDialog = DialogFactory.getAlertDialog(mContext, context
                .getString(R.string.encryp_disk_space_not_enough_title), null,
                context.getString(R.string.dialog_ok), context
                        .getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mIsContinue = true;
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            mIsContinue = false;
                        }
                        // The flag is set before notifying inside the lock, so the woken worker
                        // reads the answer after it reacquires mLock.
                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                        dialog.cancel();
                    }
                });
    }

    /**
     * Takes a shallow copy so later changes to the caller's list do not affect the task. Returns
     * false for null or empty input and leaves any earlier task list in place.
     */
    public boolean addEncryptionTask(ArrayList<FileWrapper> files) {
        boolean result = true;
        if (files != null && files.size() != 0) {
            mTaskList = (ArrayList<FileWrapper>) files.clone();
            mTaskCount = mTaskList.size();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * If this is never called, run falls back to SafeUtils.getPasswordWithoutEncryption.
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void run() {
        // Showing is only posted, so the loop may start before the dialog appears.
        showDialog();
        mStop = false;
        ContentValues cv = null;
        boolean handleSuss = false;
        File thumbFile = null;

        Cipher cipher = null;
        FileWrapper file = null;
        long fileLength;
        String rootPath;
        File encryptionFile = null;
        // Without a password mStop becomes true, so the loop runs zero times but the completion
        // callback below is still posted.
        if (mPassword == null) {
            mPassword = SafeUtils.getPasswordWithoutEncryption(mContext);
            if (mPassword == null) {
                mStop = true;
                Log.e(TAG, "password do not exist");
            }
        }

        for (int i = 0; !interrupted() && !mStop && i < mTaskCount; i++) {
            handleSuss = false;
            file = mTaskList.get(i);
            if (!file.exists()) {
                continue;
            }
            // For a folder this sums every nested file length. Example: files of 1 GiB and 1.5 GiB
            // total 2.5 GiB, which is above MAX_SIZE, so the folder is skipped with a toast.
            fileLength = detectFile(file);
            if (fileLength > MAX_SIZE) {
                showToast(file);
                continue;
            }

            // One ContentValues is reused and cleared so that no column from the previous entry
            // leaks into this row.
            if (cv == null) {
                cv = new ContentValues();
            } else {
                cv.clear();
            }

            // The cipher is created lazily on the first entry that passes the size check and
            // shared by all later entries and thumbnails. Its key string is the listener's
            // constant prefix plus the password.
            if (cipher == null) {
                cipher = SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY + mPassword,
                        Cipher.ENCRYPT_MODE);
            }

            rootPath = SafeUtils.fetchRootPathByFile(mContext, file
                    .getAbsolutePath());
            Log.v(TAG, "run rootPath = " + rootPath);
            Log.v(TAG, "run fileLength = " + fileLength);
            // When space is short, doStorageNotEnough blocks for an answer. A decline breaks the
            // loop, and so does a root that matches neither storage, because no dialog is shown
            // and mIsContinue stays false.
            if (!mIsContinue
                    && !SafeUtils.isStorageEnable(mContext, file.getType(),
                            fileLength, rootPath)) {
                doStorageNotEnough(rootPath);
                if (!mIsContinue) {
                    break;
                }
            }

            cv.put("orignal_path", file.getAbsolutePath());
            cv.put("orignal_size", fileLength);
            cv.put("original_type", file.getType());
            cv.put("root_path", rootPath);

            // The stored name is the MD5 of the source path, so encrypting the same path again
            // collides. fetchEncryptionFileName then appends a number, giving "abc" → "abc1".
            String encryptionName = SafeUtils.getMD5(file.getAbsolutePath());
            String encryptionPath = SafeUtils.getEncryptionPath(rootPath,
                    encryptionName);
            Log.v(TAG, "run encryptionPath = " + encryptionPath);
            encryptionFile = new File(encryptionPath);
            if (encryptionFile.exists()) {
                encryptionPath = fetchEncryptionFileName(encryptionPath);
                encryptionFile = new File(encryptionPath);
                encryptionName = encryptionFile.getName();
            }
            cv.put("encryption_name", encryptionName);
            // Direct branch: the thumbnail is written beside the encrypted path and encrypted
            // before the source is moved.
            if (SafeUtils.isDirectlyEncryp(file.getType())) {
                if (SafeUtils.isExistThumb(file.getType())) {
                    String thumbPath = SafeUtils.getThumbPath(encryptionPath);
                    thumbFile = saveBitmap(file.getAbsolutePath(), thumbPath);
                    if (thumbFile != null && thumbFile.exists()) {
                        SafeUtils.encryptFile(thumbFile, cipher);
                    }
                }
                // If encryption fails after the move, the file is renamed back to its source path
                // and the thumbnail is dropped, which restores the original state.
                if (file.renameTo(encryptionFile)) {
                    handleSuss = SafeUtils.encryptFile(encryptionFile, cipher);
                    if (!handleSuss) {
                        encryptionFile.renameTo(new File(file.getAbsolutePath()));
                        if (thumbFile != null && thumbFile.exists()) {
                            thumbFile.delete();
                        }
                    }
                } else {
                    Log.w(TAG, "move fail");
                    if (thumbFile != null && thumbFile.exists()) {
                        thumbFile.delete();
                    }
                }
            } else {
                // Compress branch: on IOException any partial output is deleted and the entry is
                // skipped with the source kept.
                try {
                    SafeUtils.doCompress(file.getAbsolutePath(), encryptionPath);
                } catch (IOException e) {
                    if (encryptionFile.exists()) {
                        encryptionFile.delete();
                    }
                    e.printStackTrace();
                    continue;
                }
                // The source is deleted only after its compressed copy has been encrypted
                // successfully.
                handleSuss = SafeUtils.encryptFile(encryptionFile, cipher);
                if (handleSuss) {
                    FileHelper.delete(file, mContext);
                }
            }
            // Only successful entries get a provider row and have their media database record
            // removed.
            if (handleSuss) {
                mContext.getContentResolver().insert(EncryptionColumns.FILE_URI,
                        cv);
                MediaHelper.deleteMediaDBFile(mContext, file);
            }
        }

        // Posted however the loop ended: finished, stopped, interrupted or declined.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    try {
                        mDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The listener is called on the handler's thread after the progress dialog is
                // dismissed.
                mListener.onEncryptionComplete();
            }
        });
    }

    private void showDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.show();
                }
            }
        });
    }

    /**
     * A message is built only for the internal or external storage root. For any other root the
     * method returns without prompting and without changing mIsContinue.
     */
    private void doStorageNotEnough(String rootPath) {
        Log.v(TAG, "doStorageNotEnough rootPath = " + rootPath);
        if (mContinueDialog != null && rootPath != null) {
            String message = null;
            if (rootPath.equalsIgnoreCase(Environment
                    .getInternalSdPath(mContext))) {
                message = mContext.getString(R.string.disk_space_not_enough,
                        mContext.getString(R.string.storage_internal));
            } else if (rootPath.equalsIgnoreCase(Environment
                    .getExternalSdPath(mContext))) {
                message = mContext.getString(R.string.disk_space_not_enough,
                        mContext.getString(R.string.storage_external));
            }

            if (message != null) {
                message += mContext
                        .getString(R.string.encryp_disk_space_not_enough);
                Log.v(TAG, "doStorageNotEnough message = " + message);
                mContinueDialog.setMessage(message);
                // The progress dialog is hidden so the continue dialog is the one the user sees.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        mContinueDialog.show();
                    }
                });

                // Block the worker until the user answers the continue dialog
                synchronized (mLock) {
                    try {
                        // Waits until the continue dialog's listener calls notifyAll.
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Log.v(TAG, "doStorageNotEnough mIsContinue = " + mIsContinue);
                // After the answer, closes the continue dialog and shows the progress dialog again
                // only if the user chose to continue.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContinueDialog != null
                                && mContinueDialog.isShowing()) {
                            mContinueDialog.dismiss();

                        }
                        if (mIsContinue) {
                            mDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the toast text from the entry's name plus a folder or file label, then shows it on
     * the handler's thread.
     */
    private void showToast(FileWrapper file) {
        final String head = file.getName()
                + (file.isDirectory() ? mContext.getString(R.string.name_folder)
                        : mContext.getString(R.string.name_file));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TOAST.LONG_SHOW(mContext, mContext.getString(
                        R.string.file_size_too_large, head));
            }
        });
    }

    /**
     * Tries suffixes 1 through 9999 and returns the first path that does not exist. Example: if
     * "p" and "p1" exist, it returns "p2".
     */
    private String fetchEncryptionFileName(String encryptionPath) {
        new File(encryptionPath);
        File file = null;
        String renameFile = null;
        int i = 1;
        for (; i < 10000; i++) {
            renameFile = encryptionPath + i;
            file = new File(renameFile);
            if (!file.exists()) {
                break;
            }
        }

        if (i == 10000) {
            Log.v(TAG, "the same file name too much");
        }
        return renameFile;
    }

    /**
     * Sets the flag only while the thread is alive. The loop checks it before each entry, so the
     * current entry still completes.
     */
    public void stopThread() {
        if (isAlive()) {
            mStop = true;
        }
    }

    /**
     * Writes a JPEG thumbnail at quality 75, replacing any existing target file. Returns null when
     * no thumbnail is available or the write fails, and the bitmap is recycled in both cases.
     */
    private File saveBitmap(String sourcePath, String targetPath) {
        File f = null;

        if (sourcePath != null && targetPath != null) {
            Bitmap bitmap = ThumbnailHelper.getThumb(sourcePath,
                    TypeHelper.getMimeType(sourcePath), mContext);
            if (bitmap != null) {
                ByteArrayOutputStream baos = null;
                FileOutputStream fos = null;
                byte[] bitmapByte = null;
                try {
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    bitmapByte = baos.toByteArray();

                    f = new File(targetPath);
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();
                    fos = new FileOutputStream(f);
                    fos.write(bitmapByte);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (f.exists()) {
                        f.delete();
                    }
                    f = null;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

            }
        }

        if (f != null) {
            Log.v(TAG, "targetFile.length = " + f.length());
        }
        return f;
    }

    /**
     * Returns 0 for null or missing entries and for empty or unlistable folders. Subfolders are
     * summed recursively.
     */
    private long detectFile(FileWrapper file) {
        long fileSize = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                FileWrapper[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    for (FileWrapper child : children) {
                        if (child.isDirectory()) {
                            fileSize += detectFile(child);
                        } else {
                            fileSize += child.length();
                        }
                    }
                }
                Log.v(TAG, "file.path = " + file.getAbsolutePath()
                        + "|| size = " + fileSize);
            } else {
                fileSize = file.length();
            }
        }
        return fileSize;
    }

    /**
     * Implemented by the caller and invoked once per run, after the loop ends.
     */
    public interface OnEncryptionCompleteListener {
        public void onEncryptionComplete();
    }

    public void setOnEncryptionCompleteListener(
            OnEncryptionCompleteListener listener) {
        mListener = listener;
    }

}
