/*
 * Drives the list's multi-choice action mode. It inflates a menu with one select-all toggle, keeps
 * the toggle's state in mSelectAll and reports clicks and teardown to the registered listener.
 * Outside code sets the subtitle with updateTitle and can resync the toggle with
 * updateMenuSelectState. onCreateActionMode must run first, because updateTitle uses the action
 * mode stored there.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.oppo.filemanager.R;

// menu icons 201850948 (select all) and 201850947 (deselect all) come from the system framework resources
public class NetdiskModeCallback implements AbsListView.MultiChoiceModeListener {
    private ActionMode mActionMode;
    private Activity mActivity;
    private NetdiskMenuSelectStateChangeListener mListener;
    /**
     * True while the toggle shows the deselect-all title and icon. Each click flips it and swaps
     * the title and icon.
     */
    private boolean mSelectAll;
    private MenuItem mSelectAllItem;

    public NetdiskModeCallback(Activity activity) {
        mActivity = activity;
    }

    public ActionMode getActionMode() {
        return this.mActionMode;
    }

    /**
     * Every item click is reported as handled by returning true. Only the select-all item changes
     * state.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
            {
                // In the deselect-all look, a click switches to select-all and passes true to the
                // listener. In the select-all look, it switches back and passes false. The
                // listener may be null.
                if (mSelectAll) {
                    item.setTitle(R.string.file_list_editor_select_all);
                    item.setIcon(201850948);
                    if (mListener != null) {
                        mListener.onMenuSelectStateChange(true);
                    }
                    mSelectAll = false;
                    break;
                } else {
                    item.setTitle(R.string.file_list_editor_deselect_all);
                    item.setIcon(201850947);
                    mSelectAll = true;
                    if (mListener != null) {
                        mListener.onMenuSelectStateChange(false);
                    }
                    break;
                }
            }
            default:
                break;
        }
        return true;
    }

    public boolean onCreateActionMode( ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.menu_select_all, menu);
        menu.findItem(R.id.action_select_all).setVisible(true);
        menu.findItem(R.id.action_select_all).setIcon(201850947);
        // Kept so updateMenuSelectState can restyle the item after the menu is built.
        mSelectAllItem = menu.findItem(R.id.action_select_all);
        mActionMode = mode;
        mode.setTitle(R.string.activity_mark);
        // The toggle starts in the deselect-all look, matching the icon set above.
        mSelectAll = true;
        return true;
    }

    public void onDestroyActionMode(ActionMode paramActionMode) {
        if (mListener != null) {
            mListener.onMenuDestroy();
        }
    }

    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    public void setOnMenuSelectStateChange(NetdiskMenuSelectStateChangeListener listener) {
        mListener = listener;
    }

    public void updateTitle(int checkedCount, int totalCount) {
        // For example, 3 checked out of 10 gives the subtitle "3/10".
        this.mActionMode.setSubtitle(checkedCount + "/" + totalCount);
    }

    /**
     * Applies the same title, icon and flag that a click would, but does not call the listener.
     * The flag is updated even when the menu item does not exist yet.
     */
    public void updateMenuSelectState(boolean selectState) {
        if (selectState) {
            if (this.mSelectAllItem != null) {
                this.mSelectAllItem.setTitle(R.string.file_list_editor_select_all);
                this.mSelectAllItem.setIcon(201850948);
            }
            mSelectAll = false;
        } else {
            if (this.mSelectAllItem != null) {
                this.mSelectAllItem.setTitle(R.string.file_list_editor_deselect_all);
                this.mSelectAllItem.setIcon(201850947);
            }
            mSelectAll = true;
        }
    }
}
