/*
 * Single-choice dialog for the file list sort mode. onCreate reads the key to use from the
 * "record_mode" argument and loads the current mode from FileSettings. A click maps the item
 * position to a mode value, saves it under that key, and tells the optional listener.
 */
package com.oppo.filemanager.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.FileSettings;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog for choosing the sort mode of the file list.
 */
public class SortDialogFragment extends DialogFragment {

    protected static final String TAG = "SortDialogFragment";
    private Context mContext;
    private int mRecordSortMode;
    private String mCategoryMode;

    // Sort modes in the order of the dialog items
    private List<Integer> FILE_ORDER_INDEX_ARRAY = Arrays.asList(0, 7, 2, 9);
    
    public interface SortCompleteListener {
        public void onSortComplete(int sortMode);
    }

    private SortCompleteListener mListener;

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, or without the "record_mode" key, the preference key is "category".
        if (args == null) {
            mCategoryMode = "category";
        } else {
            mCategoryMode = args.getString(
                    "record_mode",
                    "category");
        }
        Log.v(TAG, "mCategoryMode = " + mCategoryMode);
        mRecordSortMode = FileSettings.getSharedSortMode(mContext, mCategoryMode);
        Log.v(TAG, "mRecordSortMode = " + mRecordSortMode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(mContext,
                201523207).setTitle(R.string.menu_file_list_sort)
                .setIcon(android.R.drawable.ic_menu_more)
                .setSingleChoiceItems(R.array.sort_dialog_items,
                        FILE_ORDER_INDEX_ARRAY.indexOf(mRecordSortMode),
                        new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                int selectSortMode = FILE_ORDER_INDEX_ARRAY.get(which);
                                SharedPreferences.Editor shEdit = FileSettings
                                        .getSharedPreferences(mContext)
                                        .edit();
                                // Choosing the mode that is already set only closes the dialog.
                                if (selectSortMode != mRecordSortMode) {
                                    // When moving away from mode 0 or 9 in "browser" mode, the old
                                    // mode is also saved under "browser_last".
                                    if (mRecordSortMode == 0
                                            || mRecordSortMode == 9) {
                                        if (mCategoryMode.equals("browser")) {
                                            shEdit.putInt(
                                                    "browser_last",
                                                    mRecordSortMode);
                                        }
                                    }
                                    mRecordSortMode = selectSortMode;
                                    if (shEdit != null) {
                                        // The new mode is saved under the key named by
                                        // mCategoryMode and written with commit before the
                                        // listener is called.
                                        shEdit.putInt(mCategoryMode, mRecordSortMode);
                                        shEdit.commit();
                                    }
                                    if (mListener != null) {
                                        mListener.onSortComplete(mRecordSortMode);
                                    }
                                } 
                            }
                        }).setNegativeButton(R.string.dialog_cancel, null).create();
    }

    public void setSortCompleteListener(SortCompleteListener listener) {
        mListener = listener;
    }
}
