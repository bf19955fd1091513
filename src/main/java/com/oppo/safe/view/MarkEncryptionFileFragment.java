/*
 * Drives a multi-select list of encrypted-file entries, keeping the action mode, the option menu
 * bar, the empty-state view and the list view in step with the adapter's selection. onAttach wires
 * action-mode events (select all, cancel all, destroy) back into this fragment, and onCreateView
 * hooks adapter updates, but only if mAdapter is already set by then. From the option bar, delete
 * asks for confirmation and runs a DeleteTask, while decryption first opens a folder picker and
 * runs a DencryptionTask when onActivityResult gets the chosen path. A SELECT_FILE result runs an
 * EncryptionTask on the shared list from SafeUtils.getEncrypFileList. Every task completion ends
 * in the empty protected hook onDeleteComplete.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;
import com.oppo.filemanager.view.mark.SelectionListener;
import com.oppo.filemanager.view.mark.UpdateSelectionListener;
import com.oppo.filemanager.view.picker.FolderPickerActivity;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.task.DeleteTask;
import com.oppo.safe.task.DencryptionTask;
import com.oppo.safe.task.EncryptionTask;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;

public class MarkEncryptionFileFragment extends Fragment implements
        SelectionListener,
        OppoOptionMenuBar.OnOptionsItemSelectedListener {
    private static final String TAG = "MarkEncryptionFileFragment";
    protected Activity mActivity;
    /**
     * Starts and finishes the action mode; it is null-checked before each use, so select mode can
     * run without it and simply shows no action mode.
     */
    protected OppoMultiSelectHelper mOppoMultiSelectHelper;
    protected MarkActionModeCallback mModeCallback;
    protected com.oppo.filemanager.view.mark.SelectionAdapter mAdapter;
    /**
     * setSelectEnabled, selectAll, cancelAll and switchItemSelection call this without a null
     * check, so it must be set before select mode is used.
     */
    protected OppoOptionMenuBar mOppoOptionMenuBar;

    protected OppoListView mOppoListView;
    protected OppoEmptyBottle mOppoEmptyBottle;
    /**
     * Request code for the result that triggers encryption; it must differ from SELECT_PATH, which
     * is 1, because onActivityResult tells the two flows apart only by this code.
     */
    protected static final int SELECT_FILE = 2;
    private DencryptionTask mDencryptionTask;
    private DeleteTask mDeleteTask;

    /**
     * Both dialogs are kept as fields only so that onDestroy can dismiss them if they are still
     * showing.
     */
    private Dialog mDencryptionTaskDialog;
    private Dialog mEncryptionTaskDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mModeCallback = new MarkActionModeCallback(activity);
        mModeCallback
                .setOnMarkModeOperateListener(new MarkActionModeCallback.OnMarkModeOperateListener() {

                    @Override
                    public void selectAll() {
                        MarkEncryptionFileFragment.this.selectAll();
                    }

                    @Override
                    public void destroyActionMode() {
                        // Only leaves select mode and does not call finishMulMode, unlike the
                        // fragment's public destroyActionMode.
                        if (isSelectEnabled()) {
                            setSelectEnabled(false);
                        }

                    }

                    @Override
                    public void cancelAll() {
                        MarkEncryptionFileFragment.this.cancelAll();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mAdapter != null) {
            // Runs whenever the adapter reports a change and chooses between the empty and
            // non-empty layouts by the adapter's total count.
            mAdapter.setUpdateSelectionListener(new UpdateSelectionListener() {

                @Override
                public void update() {
                    if (null != mAdapter) {
                        // For example, deleting the last remaining item makes the count 0, so
                        // select mode and the action mode are closed and the empty view replaces
                        // the list.
                        if (0 == mAdapter.getAllCount()) {
                            if (mAdapter.isSelectEnabled()) {
                                setSelectEnabled(false);
                                finishMulMode();
                            }

                            updateOppoOptionMenuBar(true);

                            setEmptyBottleVisible(true);

                            setOppoListViewVisible(false);
                        } else {
                            // In the non-empty case the subtitle, the select-all state and the
                            // option bar enablement are refreshed from the current selection.
                            updateActionModeTitle();
                            updateMenuItem();
                            updateOppoOptionMenuBar(false);

                            setEmptyBottleVisible(false);

                            setOppoListViewVisible(true);
                        }
                    }
                }

            });
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mDeleteTask) {
            mDeleteTask.stopDeleteTask();
        }

        if (mDencryptionTaskDialog != null && mDencryptionTaskDialog.isShowing()) {
            mDencryptionTaskDialog.dismiss();
        }
        if (mEncryptionTaskDialog != null && mEncryptionTaskDialog.isShowing()) {
            mEncryptionTaskDialog.dismiss();
        }

    }

    /**
     * The animation starts only when the view changes from not shown to visible, so repeated
     * updates do not restart it.
     */
    private void setEmptyBottleVisible(boolean visible) {
        if (null != mOppoEmptyBottle) {
            if (visible) {
                if (!mOppoEmptyBottle.isShown()) {
                    mOppoEmptyBottle.setVisibility(View.VISIBLE);

                    mOppoEmptyBottle.startAnim();
                }
            } else {
                mOppoEmptyBottle.setVisibility(View.GONE);
            }
        }
    }

    private void setOppoListViewVisible(boolean visible) {
        if (null != mOppoListView) {
            if (visible) {
                if (!mOppoListView.isShown()) {
                    mOppoListView.setVisibility(View.VISIBLE);

                }
            } else {
                mOppoListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only in select mode: the bar is enabled exactly when at least one item is selected, and
     * outside select mode it is left unchanged.
     */
    protected void updateOppoOptionMenuBar(boolean isEmpty) {

        if (null != mOppoOptionMenuBar && mAdapter.isSelectEnabled()) {
            if (mAdapter.getSelectionArray() != null
                    && mAdapter.getSelectionArray().size() > 0) {
                mOppoOptionMenuBar.setEnabled(true);
            } else {
                mOppoOptionMenuBar.setEnabled(false);
            }
        }
    }

    /**
     * Reports whether every item is selected, for example 3 of 3 gives true and 2 of 3 gives
     * false, so the callback can show select-all or cancel-all.
     */
    private void updateMenuItem() {
        if (null != mModeCallback && mAdapter.isSelectEnabled()) {
            int count = mAdapter.getSelectCount();

            if (count == mAdapter.getAllCount()) {
                mModeCallback.updateMenuSelectState(true);
            } else {
                mModeCallback.updateMenuSelectState(false);
            }
        }
    }

    /**
     * Sets the subtitle to the selected and total counts, for example "2 / 5"; it does nothing if
     * there is no active action mode.
     */
    private void updateActionModeTitle() {
        if (null != mAdapter && mAdapter.isSelectEnabled() && null != mModeCallback
                && null != mModeCallback.getActionMode()) {
            mModeCallback.getActionMode().setSubtitle(mAdapter.getSelectCount()
                    + " / " + mAdapter.getAllCount());
        }
    }

    /**
     * Public exit from select mode that also closes the action mode through the helper.
     */
    public void destroyActionMode() {
        if (null != mAdapter && mAdapter.isSelectEnabled()) {
            setSelectEnabled(false);
            finishMulMode();
        }
    }

    public void finishMulMode() {
        if (null != mOppoMultiSelectHelper) {
            mOppoMultiSelectHelper.finishActionMode();
        }
    }

    @Override
    public boolean isSelectEnabled() {
        return ((null != mAdapter) ? mAdapter.isSelectEnabled() : false);
    }

    @Override
    public boolean onOptionsItemSelected(OppoMenuItem menuItem) {
        if (null != menuItem) {
            if (null == mAdapter || null == mAdapter.getSelectionArray()) {
                Log.w(TAG, "null == mAdapter or null == mAdapter.mSelectionArray");
                return super.onOptionsItemSelected(menuItem);
            }

            int id = menuItem.getItemId();
            switch (id) {

                case R.id.action_delete:
                    // The list returned by getSelectionArray is held here and handed to the task
                    // only when the user confirms in the dialog.
                    final ArrayList<EncryptionFileInfo> deleteFileArray = mAdapter.getSelectionArray();
                    AlertDialogFactory.showDeleteFileAlertDialog(mActivity,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    mDeleteTask = new DeleteTask(mActivity);
                                    mDeleteTask
                                            .setOnDeleteCompleteListener(new DeleteTask.OnDeleteCompleteListener() {

                                                @Override
                                                public void onDeleteComplete() {
                                                    // Leaves select mode before running the completion
                                                    // hook.
                                                    destroyActionMode();
                                                    MarkEncryptionFileFragment.this.onDeleteComplete();

                                                }
                                            });
                                    // The task is started only when addDeleteTask accepts the
                                    // list.
                                    if (mDeleteTask.addDeleteTask(deleteFileArray)) {
                                        mDeleteTask.start();
                                    }

                                }
                            },
                            mActivity.getString(R.string.dialog_confirm_delete_file_muti_text),
                            mActivity.getString(R.string.dialog_confirm_delete_file_muti_title));

                    break;
                case R.id.action_decryption:
                    // The chosen folder comes back in onActivityResult under SELECT_PATH, where
                    // decryption of the current selection begins.
                    Intent intent = new Intent(mActivity, FolderPickerActivity.class);
                    intent.putExtra("isFromOtherApp", true);
                    intent.putExtra("isFromSafe", true);
                    startActivityForResult(intent, SELECT_PATH);

                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Shows a progress dialog through the task and, on completion, clears the shared SafeUtils
     * list so a later SELECT_FILE result does not encrypt the same entries again.
     */
    private void onActionEncryp(ArrayList<FileWrapper> encrypFileWrapper) {
        mEncryptionTaskDialog = DialogFactory.getProgressDialog(mActivity, mActivity.getResources()
                .getString(R.string.encryp_progress_text));
        EncryptionTask encryptionTask = new EncryptionTask(mActivity, mEncryptionTaskDialog);

        if (null != encryptionTask) {
            encryptionTask.setOnEncryptionCompleteListener(new EncryptionTask.OnEncryptionCompleteListener() {

                @Override
                public void onEncryptionComplete() {
                    if (SafeUtils.getEncrypFileList() != null) {
                        SafeUtils.getEncrypFileList().clear();
                    }
                    onDeleteComplete();
                }

            });
            // If addEncryptionTask rejects the list, nothing runs and only an error is logged.
            if (encryptionTask.addEncryptionTask(encrypFileWrapper)) {
                encryptionTask.start();
            } else {
                Log.e(TAG, "no select file or file not in sd or phone.");
            }
        }
    }

    /** 选择完成 */
    private static final int SELECT_PATH = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SELECT_PATH) {
                String uriPath = data.getStringExtra("SAVE_PATH");
                if (uriPath != null) {
                    String savePath = uriPath.substring("file://".length());
                    Log.v(TAG, "savePath = " + savePath);
                    mDencryptionTaskDialog = DialogFactory.getProgressDialog(mActivity, mActivity
                            .getResources().getString(R.string.dencryp_progress_text));
                    mDencryptionTask = new DencryptionTask(mActivity, mDencryptionTaskDialog);

                    // On completion the selection is cleared before the hook runs.
                    mDencryptionTask.setOnDencryptionCompleteListener(new DencryptionTask.OnDencryptionCompleteListener() {
                        @Override
                        public void onDencryptionComplete(
                                EncryptionFileInfo encryptionFileInfo) {
                            if (null != mAdapter.getSelectionArray()) {
                                mAdapter.getSelectionArray().clear();
                            }
                            onDeleteComplete();
                        }
                    });
                    // Decrypts whatever is selected in the adapter at the time the result arrives,
                    // writing into savePath.
                    if (mDencryptionTask.addDecryptionTask(mAdapter.getSelectionArray(), savePath)) {
                        mDencryptionTask.start();
                    }

                }
            } else if (requestCode == SELECT_FILE) {
                if (SafeUtils.getEncrypFileList() != null) {
                    onActionEncryp(SafeUtils.getEncrypFileList());
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDeleteComplete() {
        return;
    }

    @Override
    public void setSelectEnabled(boolean isEnable) {
        // The position -1 fails the range check in the two-argument form, so no item is
        // preselected.
        setSelectEnabled(isEnable, -1);
    }

    @Override
    public void setSelectEnabled(boolean isEnable, int position) {
        if (null != mAdapter) {
            if (null != mAdapter.getSelectionArray()) {
                mAdapter.getSelectionArray().clear();
            }

            mAdapter.setSelectEnabled(isEnable);
        }

        if (isEnable) {
            // mAdapter is used here without a null check, so enabling requires an adapter.
            if (position >= 0 && position < mAdapter.getCount()) {
                mAdapter.switchItemSelection(position);
            }

            // Entering select mode loads the marking menu, shows its major operation and routes
            // its clicks to onOptionsItemSelected.
            mOppoOptionMenuBar.setMenuItems(R.menu.safe_file_list_mark_option, false);
            mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);

            mOppoOptionMenuBar.setOnOptionsItemSelectedListener(this);

            if (getSelectCount() > 0) {
                mOppoOptionMenuBar.setEnabled(true, false);
            } else {
                mOppoOptionMenuBar.setEnabled(false, false);
            }

            if (null != mOppoMultiSelectHelper) {
                // The list is redrawn only after the action mode starts, so rows show their
                // selection state.
                mOppoMultiSelectHelper.startActionMode(mModeCallback);

                mAdapter.notifyDataSetChanged();
            }

            updateActionModeTitle();

            updateMenuItem();

        } else {
            // Leaving select mode re-enables the bar, whose enablement during selection follows
            // the selection count.
            mOppoOptionMenuBar.setEnabled(true);
        }
    }

    @Override
    public void selectAll() {
        if (null != mAdapter) {
            mAdapter.selectAll();

            updateActionModeTitle();

            if (isSelectEnabled() && getSelectCount() > 0) {
                mOppoOptionMenuBar.setEnabled(true);
            }
        }
    }

    @Override
    public void cancelAll() {
        if (null != mAdapter) {
            mAdapter.cancelAll();

            updateActionModeTitle();

            if (isSelectEnabled()) {
                mOppoOptionMenuBar.setEnabled(false);
            }
        }
    }

    @Override
    public void switchItemSelection(int position) {
        if (null != mAdapter) {
            mAdapter.switchItemSelection(position);
            updateActionModeTitle();

            if (0 == getSelectCount()) {
                mOppoOptionMenuBar.setEnabled(false);
            } else {
                mOppoOptionMenuBar.setEnabled(true);
            }

            updateMenuItem();
        }
    }

    @Override
    public int getSelectCount() {
        return ((null != mAdapter) ? mAdapter.getSelectCount() : 0);
    }
}
