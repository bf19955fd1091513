/*
 * Spinner dialog titled and labelled "reading", created from the Activity stored in onAttach. The
 * fragment is set non-cancelable, and DialogFragment applies that to its dialog, which takes the
 * place of the dialog's own setCancelable(true).
 */
package com.oppo.filemanager.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.oppo.filemanager.R;

public class ReadingProgressDialogFragment extends DialogFragment {

    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        ProgressDialog mReadingProgressDialog = new ProgressDialog(mContext,
                ProgressDialog.STYLE_SPINNER);
        mReadingProgressDialog.setTitle(R.string.dialog_reading);
        mReadingProgressDialog.setMessage(getString(R.string.dialog_reading));
        mReadingProgressDialog.setCancelable(true);
        return mReadingProgressDialog;
    }
}
