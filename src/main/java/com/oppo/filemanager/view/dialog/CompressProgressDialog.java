/*
 * Alert dialog wrapping an inflated layout that holds a description text, a progress bar and a
 * percent text. The caller fills the two texts through their setters. The bar's maximum is fixed
 * at 100, so setProgress takes a percent directly.
 */
package com.oppo.filemanager.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oppo.filemanager.R;

/**
 * Untitled progress dialog of a compression or decompression: what is done, a bar and the percent.
 */
public class CompressProgressDialog extends AlertDialog {

    private TextView mCompressInfo;

    private ProgressBar mProgressBar;

    private TextView mProgressInfo;

    public CompressProgressDialog(Context context) {
        super(context, 201523207);
        View view = LayoutInflater.from(context).inflate(R.layout.compress_progress_dialog, null);
        mCompressInfo = (TextView) view.findViewById(R.id.compress_info);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mProgressInfo = (TextView) view.findViewById(R.id.progrecess_info);
        // With a maximum of 100, setProgress(37) fills 37 percent of the bar; the ProgressBar
        // clamps values outside 0 to 100.
        mProgressBar.setMax(100);
        setView(view);
    }

    public void setCompressInfo(String info) {
        mCompressInfo.setText(info);
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setProgressInfo(String info) {
        mProgressInfo.setText(info);
    }
}
