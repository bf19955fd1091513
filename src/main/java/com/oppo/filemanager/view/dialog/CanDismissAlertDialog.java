package com.oppo.filemanager.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * @information Do some changed on general dialog .
 *
 * A dismiss call can be skipped once when dismissing is not allowed.
 *
 */
public class CanDismissAlertDialog extends AlertDialog {
    private boolean mCanDismissed = true;

    /**
     * Constructor to create object.
     * @param context the context to manager
     */
    public CanDismissAlertDialog(Context context) {
        super(context, 201523207);
    }

    /**
     * Dismiss the dialog .
     * If dismissing is not allowed, this call is skipped
     * and the next one dismisses the dialog.
     *
     */
    @Override
    public void dismiss() {
        if (mCanDismissed) {
            super.dismiss();
        } else {
            mCanDismissed = true;
        }
    }

    /**
     * SetCanDismissed manager dialog's disappear.
     * @param can the can status
     *
     */
    public void setCanDissmissed(boolean can) {
        mCanDismissed = can;
    }
}
