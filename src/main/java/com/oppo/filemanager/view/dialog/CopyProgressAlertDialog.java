/*
 * Alert dialog wrapping an inflated copy-progress layout. Each setter updates one view, and the
 * caller drives all of them as the copy advances. The single negative button forwards the press to
 * the listener given to init(); an AlertDialog button also dismisses the dialog. init() may be
 * called any time before the press, since the listener is looked up only when the button is
 * clicked.
 */
package com.oppo.filemanager.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oppo.filemanager.R;

/**
 * @information Progress dialog of a copy or cut: the whole task, the current file, the bytes done
 * and a cancel button.
 *
 */
public class CopyProgressAlertDialog extends AlertDialog {

    /**
     * Told when the user presses the dialog's cancel button.
     */
    public interface OnCanlceClickListener {
        void OnCanlceClick();
    }

    private TextView mTotalFileInfo;
    private TextView mFileInfo;
    private TextView mFileSizeInfo;
    private TextView mFileCountInfo;
    private TextView mProgressInfo;
    private ProgressBar mProgress;
    /**
     * Null until init() is called; a cancel press before then only dismisses the dialog.
     */
    private OnCanlceClickListener mListener;

    public CopyProgressAlertDialog(Context context) {
        super(context, 201523207);
        View view = LayoutInflater.from(context).inflate(R.layout.copy_progress_dialog, null);
        mTotalFileInfo = (TextView) view.findViewById(R.id.total_file_info);
        mFileInfo = (TextView) view.findViewById(R.id.file_info);
        mFileSizeInfo = (TextView) view.findViewById(R.id.file_size_info);
        mFileCountInfo = (TextView) view.findViewById(R.id.file_count_info);
        mProgressInfo = (TextView) view.findViewById(R.id.progrecess_info);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        setView(view);
        // Labelled with the platform's own cancel string.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.OnCanlceClick();
                }
            }
        });
    }

    /**
     * @param listener told when the cancel button is pressed
     */
    public void init(OnCanlceClickListener listener) {
        mListener = listener;
    }

    public void hideSingleFileSizeInfo() {
        // GONE removes the size row from the layout instead of leaving blank space.
        mFileSizeInfo.setVisibility(View.GONE);
    }

    public void setIndeterminate(boolean indeterminate) {
        mProgress.setIndeterminate(indeterminate);
    }

    /**
     * The bar fills as progress over max; for example setMax(200) followed by setProgress(50)
     * shows a quarter.
     */
    public void setMax(int max) {
        mProgress.setMax(max);
    }

    public void setProgress(int value) {
        // Switching indeterminate mode off first makes the first real value visible after
        // setIndeterminate(true).
        mProgress.setIndeterminate(false);
        mProgress.setProgress(value);
    }

    public void setProgressInfo(String info) {
        mProgressInfo.setText(info);
    }

    public void setFileCountInfo(String info) {
        mFileCountInfo.setText(info);
    }

    public void setTotalFileInfo(String info) {
        mTotalFileInfo.setText(info);
    }

    public void setFileInfo(String info) {
        mFileInfo.setText(info);
    }
}
