package com.oppo.safe.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.oppo.filemanager.R;
import com.oppo.filemanager.view.dialog.FileAlertDialog;

public class DialogFactory { 

    /**
     * 
     * get a progressdialog object.
     * @param context :context
     * @param msg :prompt information
     * @return dialog.you can use the method show to show.
     */
    public static Dialog getProgressDialog(final Context context, 
        final String msg) {
        ProgressDialog dialog = new ProgressDialog(context); 
        dialog.setMessage(msg); 
        dialog.setCancelable(false); 
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 
     * get a progressdialog object.
     * @param context :context
     * @param msg :prompt information
     * @param keyListener :can take over back key press event
     * @return dialog.you can use the method show to show.
     */
    public static Dialog getProgressDialog(final Context context, 
        final String msg, final DialogInterface.OnKeyListener keyListener) { 
        ProgressDialog dialog = new ProgressDialog(context); 
        dialog.setMessage(msg); 
        dialog.setCancelable(false); 
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        return dialog; 
    }

    /**
     * 
     * show alert dialog for confirm encryption
     * @param context:context
     * @param okListener:press button okListener
     */
    public static void showEncryptionAlertDialog(final Context context, 
        final DialogInterface.OnClickListener okListener) { 
        new AlertDialog.Builder(context, 201523207)
        .setTitle(context.getResources().getString(R.string.encryp_confirm_dialog_title))
        .setMessage(context.getResources().getString(R.string.encryp_confirm_dialog_message))
        .setPositiveButton(R.string.alert_dialog_yes, okListener)     
	    .setNegativeButton(R.string.alert_dialog_no, (DialogInterface.OnClickListener)null)
	    .show();
    }

    /**
     * 
     * prompt the message that input
     * @param context:context
     * @param title:alert dialog title
     * @param msg:alert dialog message
     * @param okListener:press yes button okListener
     * @param cancelListener press no button cancelListener
     */
    public static void showAlertDialog(final Context context,
        final String title, final String msg,
        final DialogInterface.OnClickListener okListener, 
        final DialogInterface.OnClickListener cancelListener) { 
        new AlertDialog.Builder(context, 201523207)
        .setTitle(title).setMessage(msg)
        .setPositiveButton(R.string.alert_dialog_yes, okListener)
        .setNegativeButton(R.string.alert_dialog_no, cancelListener)
        .show();
    }

    /**
     * 
     * get FileAlertDialog instance
     * @param context:The Context the view
     * @param title:The title of dialog you will show
     * @param msg:the content of dialog
     * @param yes:yes button text
     * @param no:no button text
     * @param listener:The listener of the dialog
     * @return file alert dialog
     */
    public static FileAlertDialog getAlertDialog(final Context context, 
        final String title, 
        final String msg,
        final String yes,
        final String no,
        final DialogInterface.OnClickListener listener) {
        FileAlertDialog dialog = new FileAlertDialog(context);
        dialog.setTitle(title);
        if (msg != null) {
            dialog.setMessage(msg);
        }
        dialog.setCancelable(false); 
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanDissmissed(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, yes, 
            listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, no, listener);
        return dialog;
    }
}
