package com.oppo.filemanager.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * @information Do some changed on general dialog .
 *
 * The dialog is only dismissed when dismissing is allowed.
 *
 */
public class FileAlertDialog extends AlertDialog {
    private boolean mCanDismissed;
    private boolean mHandled;

    /**
     * Constructor to create object.
     * @param context the context to manager
     */
    public FileAlertDialog(Context context) {
        super(context, 201523207);
    }

    /**
     * Dismiss the dialog .
     * Nothing happens unless dismissing is allowed.
     *
     */
    @Override
    public void dismiss() {
        if (mCanDismissed) {
            super.dismiss();
        }
    }

    /**
     * OnBackPressed.
     *
     * Allows the dialog to be dismissed when back is pressed.
     */
    @Override
    public void onBackPressed() {
        mCanDismissed = true;
        super.onBackPressed();
    }

    /**
     * SetCanDismissed manager dialog's disappear.
     * @param canDismissed the can status
     *
     */
    public void setCanDissmissed(boolean canDismissed) {
        mCanDismissed = canDismissed;
    }

    public void setCanHandled(boolean handled) {
        mHandled = handled;
    }

    public boolean canHandled() {
        return mHandled;
    }

    public boolean canDissmissed() {
        return mCanDismissed;
    }
}
