package com.oppo.filemanager.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.util.OppoThailandCalendarUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * @information This class creates a series of dialogs.
 *
 */
public class AlertDialogFactory {

    /**
     * This method will create a prompted dialog of update ota.
     *
     * @param context
     *            Environment context.
     * @param listener
     *            something during user in put option
     * @param name
     *            The title of the dialog
     */
    public static void showSystemUpgradeDialog(Context context, DialogInterface.OnClickListener listener, String name) {
        new AlertDialog.Builder(context, 201523207).setTitle(name)
                .setMessage(context.getResources().getString(R.string.update_confirm_tip_not_wipe))
                .setPositiveButton(R.string.update_now, listener).setNegativeButton(R.string.alert_dialog_no, null)
                .show();
    }

	public static void showSystemUpgradeDialog(Context context, DialogInterface.OnClickListener listener, String name,
            boolean wipe) {
	    if(!wipe){
	        showSystemUpgradeDialog(context, listener, name);
	    }else{
	        new AlertDialog.Builder(context, 201523207).setTitle(name)
	                .setMessage(context.getResources().getString(R.string.update_confirm_tip_wipe))
	                .setPositiveButton(R.string.update_now, listener).setNegativeButton(R.string.alert_dialog_no, null)
	                .show();
	    }
    }

    /**
     * This method to show a Dialog for ask user whether to delete this file.
     *
     * @param context
     *            Environment context.
     * @param listener
     *            some operation during user put option.
     * @param msg
     *            what you want to show in dialog.
     * @param title
     *            the title of the dialog.
     */
    public static void showDeleteFileAlertDialog(
                        Context context, DialogInterface.OnClickListener listener, String msg,String title) {
        new AlertDialog.Builder(context, 201523207)
            .setTitle(title).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg).setPositiveButton(R.string.alert_dialog_yes, listener)
                    .setNegativeButton(R.string.alert_dialog_no, null).show();
    }

    /**
     * delete message notify.
     *
     * @param context
     *            Environment context.
     * @param listener
     *            user put some options.
     * @return Dialog
     *            to show to user.
     */
    public static Dialog getDeleteFileProgressDialog(Context context, DialogInterface.OnKeyListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_deleting));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(listener);
        return dialog;
    }

    /**
     * Reading file Dialog which tells user some job is running.
     *
     * @param context
     *            context Environment context.
     * @param listener
     *            user operation
     * @return Dialog
     *            to show to user.
     */
    public static Dialog getReadingFileProgressDialog(Context context, DialogInterface.OnKeyListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_reading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(listener);
        return dialog;
    }

    /**
     * Rename file Dialog which user choose a file to rename.
     *
     * @param context
     *            context Environment context.
     * @param listener
     *            user operation.
     * @return Dialog
     *            to show to user.
     */
    public static Dialog getRenameFileProgressDialog(Context context, DialogInterface.OnKeyListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_renaming));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(listener);
        return dialog;
    }

    /**
     * File name unique Dialog which user choose a file to give it a unique
     * name.
     *
     * @param context
     *            context Environment context.
     * @return Dialog to show to user.
     */
    public static NameFileDialog getNameFileDialog(Context context, int type) {
        return new NameFileDialog(context, type);
    }

    /**
     * file details Dialog to show the file detail information.
     *
     * @param context
     *            Environment context.
     * @param file
     *            The displayed file object.
     * @return DetailDialog what you want to show .
     */
    public static DetailDialog getDirectoryDetailAlertDialog(Context context, FileWrapper file) {
        return (new DetailDialog.DirectoryStatusDialog(context, file));
    }

    /**
     * multiple file details Dialog to show the multiple file detail
     * information.
     *
     * @param context
     *            context Environment context.
     * @param files
     *            ArrayList<File> object.
     * @return Dialog to show to user.
     */
    public static DetailDialog getMultipleFileDetailAlertDialog(Context context, ArrayList<FileWrapper> files) {
        return (new DetailDialog.MultipleFileDetailDialog(context, files));
    }

    /**
     * copy Dialog per second to update.
     *
     * @param context
     *            Environment context.
     * @return Dialog to show to use.
     */
    public static CopyProgressAlertDialog getCopyFileProgressDialog(Context context) {
        CopyProgressAlertDialog dialog = new CopyProgressAlertDialog(context);
        dialog.setIndeterminate(true);
        dialog.setInverseBackgroundForced(true);
        dialog.setMax(100);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Move Dialog to per second to update.
     *
     * @param context
     *            Environment context.
     * @return the progress dialog to show move progress
     */
    public static Dialog getMoveFileProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.dialog_cutting_message));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * to show Dialog while user operate file paste from one place to another.
     *
     * @param context
     *            Environment context.
     * @param listener handles the yes and no buttons.
     * @return Dialog to show to user
     */
    public static FileAlertDialog getCopyReplacedDialog(Context context,
            DialogInterface.OnClickListener listener) {
        FileAlertDialog replacedDialog = new FileAlertDialog(context);
        replacedDialog.setTitle(R.string.replace_file_title);
        replacedDialog.setCancelable(true);
        replacedDialog.setCanceledOnTouchOutside(false);
        replacedDialog.setCanDissmissed(true);
        replacedDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.alert_dialog_yes), listener);
        replacedDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.alert_dialog_no), listener);
        return replacedDialog;
    }

    /**
     * Sending file Dialog tells user some job is running.
     *
     * @param context
     *            Environment context.
     * @param listener
     *            Interface monitor keyboard event.
     * @return Dialog to operate by user
     */
    public static Dialog getSendFileProgressDialog(Context context,
            DialogInterface.OnKeyListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(null);
        dialog.setMessage(context.getString(R.string.send_file_message));
        dialog.setCancelable(true);
        dialog.setOnKeyListener(listener);
        return dialog;
    }

    public static AlertDialog getFileDetailAlertDialog(Context context, FileWrapper file) {
        Date d = new Date(file.lastModified());
        String system_date_format = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        String pattern = TextUtils.isEmpty(system_date_format) ? "yyyy-MM-dd" : system_date_format;
        OppoThailandCalendarUtil.OppoJavaSimpleDateFormat formater =
                new OppoThailandCalendarUtil.OppoJavaSimpleDateFormat(pattern);
        String date_info = formater.format(d);
        String file_size_info = Utils.byteCountToDisplaySize(file.length());
        LayoutInflater factory = LayoutInflater.from(context);
        View view_file_status = factory.inflate(R.layout.dialog_status_file, null);
        TextView file_date_info = (TextView) view_file_status.findViewById(R.id.file_date_info);
        TextView file_size_info_text = (TextView) view_file_status.findViewById(R.id.file_size_info);
        TextView file_location_info = (TextView) view_file_status.findViewById(R.id.file_location_info);
        file_date_info.setText(date_info);
        file_size_info_text.setText(file_size_info);
        file_location_info.setText(Utils.getVirtualPathString(context,file.getAbsolutePath()));
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                201523207).
                setTitle(file.getName()).
                setIcon(android.R.drawable.ic_dialog_info).
                setView(view_file_status).
                setPositiveButton(R.string.dialog_ok, null).
                setInverseBackgroundForced(true);
        return builder.create();
    }
}
