/*
 * Shows a floating paste prompt over the SelectionFragment's list while Utils reports a non-empty
 * clipboard of FileWrapper items, and then runs or drops the paste. displayPopupWindow opens the
 * window centered on the list and calls updatePopupWindow. That method writes the clipboard count
 * and a file, folder or multi-file icon, or closes the window once the clipboard is empty. The OK
 * button hands the clipboard items to Controller.fileCopy with the controller's current folder as
 * target, after refusing to paste a folder into itself or its subtree. Cancel calls
 * Utils.clearClipBoard and closes the window.
 */
package com.oppo.filemanager.view.mark;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Controller;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Utils;

import java.util.ArrayList;

public class PopupWindowManager {

    private static final String TAG = "PopupWindowManager";

    private Context mContext;

    private SelectionFragment mFragment;

    private PopupWindow mPopupWindow;

    private ImageView mImageView;

    private TextView mTextView;

    private static final int width = 300;

    private static final int height = 250;

    /**
     * Both buttons share this listener, and the clicked view's id picks the branch.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popup_ok:
                    // isCanPaste shows its own toast when it refuses, so nothing else happens here
                    // in that case.
                    if (isCanPaste()) {
                        dismissPopupWindow();
                        if (Utils.isClipBoardEmpty())
                            return;
                        if (mFragment != null && mFragment.mController != null) {
                            // Works on a shallow copy of the clipboard list, so later additions to
                            // or removals from the clipboard do not alter the list handed to the
                            // copy.
                            ArrayList<FileWrapper> list = (ArrayList<FileWrapper>) Utils
                                    .getClipBoardData().clone();
                            String current = mFragment.mController.getCurrentPath();
                            String errorInfo = null;
                            boolean isCanContinue = true;
                            // A folder cannot be pasted into itself or into one of its subfolders
                            for (FileWrapper file : list) {
                                String filePath = file.getAbsolutePath();
                                if (filePath.equalsIgnoreCase(current)) {
                                    errorInfo = mContext.getResources().getString(
                                            R.string.paste_error_source_folder, current);
                                    isCanContinue = false;
                                } else if (current.startsWith(filePath + "/")) {
                                    errorInfo = mContext.getResources().getString(
                                            R.string.paste_error_sub_source_folder, filePath);
                                    isCanContinue = false;
                                }
                                // Stops at the first offending item, so only that item's message
                                // is shown.
                                if (!isCanContinue) {
                                    break;
                                }
                            }
                            if (isCanContinue) {
                                // Reached only when no clipboard item is the target folder or an
                                // ancestor of it.
                                Controller.fileCopy(mContext, list, new FileWrapper(current));
                            } else {
                                TOAST.LONG_SHOW(mContext, errorInfo);
                            }
                        }
                    }
                    break;
                case R.id.popup_cancel:
                    // Cancel clears the clipboard through Utils before closing, rather than only
                    // hiding the prompt.
                    Utils.clearClipBoard();
                    dismissPopupWindow();
                    break;
                default:
                    break;
            }
        }

    };

    public PopupWindowManager(Context c, SelectionFragment f) {
        mContext = c;
        mFragment = f;
        init();
    }

    private void init() {
        View mLayout = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
        Button okButton = (Button) mLayout.findViewById(R.id.popup_ok);
        okButton.setOnClickListener(mOnClickListener);
        Button cancelButton = (Button) mLayout.findViewById(R.id.popup_cancel);
        cancelButton.setOnClickListener(mOnClickListener);
        mImageView = (ImageView) mLayout.findViewById(R.id.icon);
        mTextView = (TextView) mLayout.findViewById(R.id.file_count);
        // Width and height come from dimension resources. The false argument makes the window
        // non-focusable, so it does not take focus from the activity.
        mPopupWindow = new PopupWindow(mLayout,
                mContext.getResources().getDimensionPixelSize(R.dimen.popupwindow_width), mContext
                        .getResources().getDimensionPixelSize(R.dimen.popupwindow_height), false);
    }

    /**
     * Pasting needs a fragment with a controller and its selection mode off; otherwise a short
     * toast is shown and false is returned.
     */
    private boolean isCanPaste() {
        if (mFragment != null && mFragment.mController != null && !mFragment.isSelectEnabled()) {
            return true;
        } else {
            Toast.makeText(mContext, R.string.popup_paste_error_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void displayPopupWindow() {
        if (mPopupWindow != null) {
            Log.v(TAG, "displayPopupWindow");
            // Nothing opens while the list view is missing or the clipboard is empty, and a window
            // that is already open is only refreshed.
            if (mFragment.mListView != null && !Utils.isClipBoardEmpty()) {
                if (!mPopupWindow.isShowing())
                    mPopupWindow.showAtLocation(mFragment.mListView, Gravity.CENTER, 0, 0);
                updatePopupWindow();
            }
        }
    }

    public void dismissPopupWindow() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                Log.v(TAG, "dismissPopupWindow");
                mPopupWindow.dismiss();
            }
        }
    }

    public void updatePopupWindow() {
        Log.v(TAG, "isShow = " + mPopupWindow.isShowing());
        if (mPopupWindow != null) {
            // A hidden window is left untouched, so calls made before displayPopupWindow have no
            // visible effect.
            if (mPopupWindow.isShowing()) {
                Log.v(TAG, "updatePopupWindow");
                if (Utils.isClipBoardEmpty()) {
                    mPopupWindow.dismiss();
                } else {
                    // A single item gets a folder or file icon chosen by isDirectory. Two or more
                    // items always get the multiple-file icon with the file-count text, so a mix
                    // of folders and files is counted as files. Example: three items give "3"
                    // followed by the file-count string.
                    if (Utils.getClipBoardDataCount() == 1) {
                        FileWrapper file = Utils.getClipBoardData().get(0);
                        int count = Utils.getClipBoardDataCount();
                        if (file.isDirectory()) {
                            mTextView.setText(count
                                    + mContext.getResources().getString(R.string.popup_folder_count));
                            mImageView.setImageResource(R.drawable.single_folder);
                        } else {
                            mTextView.setText(count
                                    + mContext.getResources().getString(R.string.popup_file_count));
                            mImageView.setImageResource(R.drawable.single_file);
                        }
                    } else {
                        mTextView.setText(Utils.getClipBoardDataCount()
                                + mContext.getResources().getString(R.string.popup_file_count));
                        mImageView.setImageResource(R.drawable.multiple_file);
                    }
                }
            }
        }
    }

}
