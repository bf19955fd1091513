/*
 * An alert dialog that ignores dismiss() until setCanDissmissed(true) allows it, except that the
 * back key always turns dismissal on and closes the dialog. A separate handled flag is stored and
 * read back but not used here otherwise.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class FileAlertDialog extends AlertDialog {
    private boolean mCanDismissed;
    private boolean mHandled;

    protected FileAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        // While the flag is false, any dismiss() call, from a button or from code, leaves the
        // dialog open.
        if (mCanDismissed) {
            super.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        mCanDismissed = true;
        super.onBackPressed();
    }

    public void setCanDissmissed(boolean canDismissed) {
        mCanDismissed = canDismissed;
    }

    public void setCanHandled(boolean canHandled) {
        mHandled = canHandled;
    }

    public boolean canHandled() {
        return mHandled;
    }

    public boolean canDissmissed() {
        return mCanDismissed;
    }

}
