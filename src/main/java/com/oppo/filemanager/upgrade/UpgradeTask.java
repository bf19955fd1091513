/*
 * Runs a package install in the background while a progress dialog that cannot be cancelled stays
 * on screen. onPreExecute shows the dialog, doInBackground passes the package file, and a wipe
 * marker when requested, to the recovery-system install call, and onPostExecute dismisses the
 * dialog. A short toast appears only when the install call throws. The dialog is built in the
 * constructor, so the Context passed in must be able to host a dialog.
 */
package com.oppo.filemanager.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Log;
import com.oppo.ota.OppoRecoverySystem;

import java.io.File;
import java.util.ArrayList;

public class UpgradeTask extends AsyncTask <UpgradeVersionCheck.PackageInfo, Void, Boolean> {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private static final String TAG = "UpgradeTask";
    
    public UpgradeTask(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.system_update));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }
    
    private void showDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    @Override
    protected void onPreExecute() {
        showDialog();
    }
    
    @Override
    protected Boolean doInBackground(UpgradeVersionCheck.PackageInfo... params) {
        // Only the first PackageInfo is used; calling execute with no arguments throws here.
        UpgradeVersionCheck.PackageInfo info = params[0];
        Log.v(TAG, "UpgradeTask doInBackground path= " + info.path);
        ArrayList<File> packages = new ArrayList<File>();
        packages.add(new File(info.path));
        if(packages.isEmpty()){
            return false;
        } else {
            Log.i(TAG, "UpgradeTask doInBackground wipe = " + info.wipe);
            if (info.wipe) {
                // The wipe request travels as a second File entry whose path is the literal
                // "--wipe_data", placed after the package path.
                packages.add(new File("--wipe_data"));
            }
            try {
                // Any exception becomes false; true means only that this call returned without
                // throwing.
                OppoRecoverySystem.installOppoOtaPackage(mContext,packages);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        dismissDialog();
        Log.v(TAG, "result.booleanValue()=" + result.booleanValue());
        // A true result shows nothing; false shows the verify-failed toast.
        if (!result.booleanValue()) {
            TOAST.SHORT_SHOW(mContext, R.string.verify_data_failed_local);
        } 
    }
}
