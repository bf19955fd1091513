/*
 * Deletes a batch of files on a background thread while a progress dialog is shown, then starts a
 * media rescan of the paths it visited and notifies a listener. onPreExecute clears the scan list,
 * raises the global operating flag and shows the dialog. doInBackground deletes each file in
 * order, first removing any companion files for type 4 entries, and stops at the first failed
 * delete. onPostExecute scans, lowers the flag, dismisses the dialog, calls the listener and shows
 * an error toast on failure. Pressing Back or Search on the dialog cancels the run, which then
 * ends in onCancelled instead.
 */
package com.oppo.filemanager.helper.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteTask extends AsyncTask<FileWrapper, Integer, Boolean>
                        implements DialogInterface.OnKeyListener {

    private Context mContext;
    private Dialog deleteFileProgressDialog;
    private DeleteCompleteListener mDeleteCompleteListener;
    /**
     * Set at the start of doInBackground and cleared by onKey; a key press only cancels the task
     * while it is true.
     */
    private boolean isDeleting;
    private ScanFile mScanFile;
    /**
     * Paths collected during one run, handed to the scanner and rescanned in onPostExecute;
     * cleared in onPreExecute so each execution starts empty.
     */
    private ArrayList<String> mScanList;
    private boolean mRealDelete = false;

    public DeleteTask(Context context) {
        mScanList = new ArrayList<String>();
        mContext = context;
        mScanFile = new ScanFile(mContext);
        // Both scan callbacks do nothing here; the scan itself is started from onPostExecute.
        mScanFile.setOnMediaScanListener(new ScanFile.OnMediaScanListener() {

            @Override
            public void onScanEnd(String path) {
            }

            @Override
            public void onScanBegin(String path) {
            }
        });
    }

    /**
     * Set delete task complete listener.
     *
     * @param deleteCompleteListener
     *            delete task complete listener
     */
    public void setDeleteCompleteListener(
            DeleteCompleteListener deleteCompleteListener) {
        this.mDeleteCompleteListener = deleteCompleteListener;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The list also holds the path of a file whose delete failed, since doInBackground adds
        // each path before deleting it.
        if (mScanList != null && mScanList.size() > 0) {
            mScanFile.beginScanFile();
        }
        Utils.setOperatingFlag(false);
        deleteFileProgressDialog.dismiss();
        if (mDeleteCompleteListener != null) {
            mDeleteCompleteListener.onDeleteComplete();
        }
        // AsyncTask calls onCancelled instead of this method for a cancelled task, so a false
        // result here comes from a failed delete.
        if (!result) {
            TOAST.SHORT_SHOW(mContext, R.string.toast_delete_file_error);
        }

    }

    @Override
    protected void onPreExecute() {
        mScanList.clear();
        Utils.setOperatingFlag(true);
        deleteFileProgressDialog = AlertDialogFactory
                .getDeleteFileProgressDialog(mContext, this);
        deleteFileProgressDialog.show();
    }

    // For type 4 files, deletes the matched companion files and returns the matched directory, if any.
    private FileWrapper deleleTempUbifocusFle(int fileType, String filePath) {
        String getDerectoryPath = null;
        FileWrapper kmlFile = null;
        if (fileType == 4) {
            List<String> getUbifocusPhotosPath = Utils.getMatchedFileForPath(
                    mContext, filePath);

            if (getUbifocusPhotosPath != null) {
                int size = getUbifocusPhotosPath.size();
                for (int i = 0; i < size; i++) {
                    String getPath = getUbifocusPhotosPath.get(i);
                    File tempFile = new File(getPath);
                    // When several matches are directories, the last one is returned and earlier
                    // ones are neither deleted nor returned.
                    if (tempFile.isDirectory()) {
                        getDerectoryPath = getPath;
                        kmlFile = new FileWrapper(tempFile);
                    } else {
                        // The delete result is not checked, so a companion file that stays behind
                        // does not fail the task.
                        tempFile.delete();
                    }
                }

                if (getDerectoryPath != null && kmlFile != null) {
                    Log.d("DeleteTask", "qrs deleleTempUbifocusFle getDerectoryPath = " + getDerectoryPath);
                }
            }
        }
        return kmlFile;
    }

    @Override
    protected Boolean doInBackground(FileWrapper... params) {
        isDeleting = true;
        for (FileWrapper fileWrapper : params) {
            // Checked before each file, so a cancel takes effect between files rather than partway
            // through a delete.
            if (isCancelled()) {
                return false;
            }
            String filePath = fileWrapper.getAbsolutePath();
            int type = fileWrapper.getType();
            mScanList.add(filePath);
            if (mScanList != null && mScanList.size() > 0) {
                // The scanner receives the whole list so far on each pass, so it holds every path
                // visited up to this point.
                mScanFile.setScanPath(mScanList.toArray(new String[mScanList
                        .size()]));
            }
            // Companions are removed before the main delete, so they are gone even if
            // FileHelper.delete then fails; only the returned directory waits for that delete to
            // succeed.
            FileWrapper getUbifoucsFileWrapper = deleleTempUbifocusFle(type, filePath);
            mRealDelete = FileHelper.delete(fileWrapper, mContext);

            // Stops at the first failure and leaves later files untouched. Example: with three
            // files and the second failing, the first is deleted, the third is never visited, and
            // the task returns false.
            if (!mRealDelete) {
                return false;
            } else {
                if (getUbifoucsFileWrapper != null) {
                    getUbifoucsFileWrapper.delete();
                    MediaHelper.deleteMediaDBFile(mContext, getUbifoucsFileWrapper);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

         if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
         && isDeleting) {
         // cancel(true) may interrupt the worker; doInBackground also sees isCancelled before the
         // next file, and AsyncTask then calls onCancelled. Returning true consumes the key so the
         // dialog does not handle it itself.
         cancel(true);
         isDeleting = false;
         Utils.setOperatingFlag(false);
         return true;
         }

        return false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The dialog is dismissed here because onPostExecute is not called for a cancelled task,
        // and the listener is not notified on this path.
        dismiss();
    }

    /**
     * Leaves the dialog alone when it is null or not showing, but clears the operating flag in
     * every case.
     */
    public void dismiss() {
        Log.v("DeleteTask", "dismiss: showing ="
                + (deleteFileProgressDialog == null ? false
                        : deleteFileProgressDialog.isShowing()));
        Utils.setOperatingFlag(false);
        if (deleteFileProgressDialog != null
                && deleteFileProgressDialog.isShowing()) {
            // An IllegalArgumentException from Dialog.dismiss is only printed, so this method does
            // not throw it to the caller.
            try {
                deleteFileProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

}
