/*
 * Collects content URIs for the given files on a background AsyncTask and shares them with one
 * combined MIME type. doInBackground adds a URI per existing file, recursing into folders, and
 * narrows mimeType through getMimeType; onPostExecute shares the list, or shows a toast when
 * nothing was collected or the list exceeds MAX_SEND_COUNT.
 */
package com.oppo.filemanager.helper.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;

import java.util.ArrayList;

public class SendTask extends AsyncTask<FileWrapper, Integer, Boolean> implements DialogInterface.OnKeyListener{
    
    private ArrayList<Uri> mUris = null;
    
    private String mimeType = null;
    
    private Dialog sendFileProgressDialog;
    
    private Context mContext;
    
    /**
     * Upper bound on shared URIs; 51 or more shows toast_send_beyond_count instead of sharing.
     */
    private int MAX_SEND_COUNT = 50;
    
    public SendTask(Context context){
        super();
        mContext = context;
        mUris = new ArrayList<Uri>();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        sendFileProgressDialog.dismiss();
        if(result){
            if(mUris.size() > MAX_SEND_COUNT){
                TOAST.SHORT_SHOW(mContext, R.string.toast_send_beyond_count);
            }else{
                Utils.share(mContext, mUris, mimeType);
            }
        }else{
            TOAST.SHORT_SHOW(mContext, R.string.toast_send_file_error);
        }
    }

    @Override
    protected Boolean doInBackground(FileWrapper... params) {

        // Top-level media files get MediaHelper's URI, while files found under folders always get
        // file URIs; missing files are skipped.
        for (FileWrapper file : params) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    traversalFile(file, mUris);
                } else {
                    getMimeType(file.getType());
                    if (TypeHelper.isMediaType(file.getType())) {
                        Uri uri = MediaHelper.getUri(mContext, file);
                        mUris.add(uri);
                    } else {
                        Uri uri = Uri.fromFile(file);
                        mUris.add(uri);
                    }
                }
            }
        }
        Log.v("SendTask", "size =" + mUris.size());
        // Returns false when nothing was collected, e.g. only missing files or empty folders,
        // which leads to the error toast.
        return mUris.size() > 0 ? true : false;
    }

    private void traversalFile(FileWrapper root, ArrayList<Uri> uris) {

        FileWrapper[] files = root.listFiles();

        // A null listing ends this branch without adding anything.
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            FileWrapper file = files[i];
            // skip hidden entries
            if (file.getName().startsWith(".") || !file.exists()) {
                continue;
            }
            if (file.isDirectory()) {
                traversalFile(file, uris);
            } else {
                getMimeType(file.getType());
                Uri uri = Uri.fromFile(file);
                uris.add(uri);
            }
        }
    }

    private void getMimeType(int type) {

        if (mimeType == null) {
            mimeType = TypeHelper.getMimeType(type);
            if (mimeType == null) {
                mimeType = "*/*";
            }
            return;
        }

        if (mimeType.equals("*/*")) {
            return;
        }

        String tempType = TypeHelper.getMimeType(type);
        if (!mimeType.equals(tempType)) {
            mimeType = "*/*";
        }
    }

    @Override
    protected void onPreExecute() {
        sendFileProgressDialog = AlertDialogFactory.getSendFileProgressDialog(mContext, this);
        sendFileProgressDialog.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back or Search cancels the task and closes the dialog; AsyncTask then calls onCancelled
        // instead of onPostExecute, so nothing is shared.
        if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_SEARCH){
            cancel(true);
            dialog.dismiss();
            return true;
        }
        return false;
    }

}
