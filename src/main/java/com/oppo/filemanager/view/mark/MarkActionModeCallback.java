/*
 * Runs the contextual action bar for marking items in a SelectionFragment. onCreateActionMode
 * inflates a menu holding a select-all item, keeps that item and the mode, and sets the bar's
 * title. Each tap on the item flips between selecting everything and clearing everything in the
 * fragment. updateMenuSelectState lets other code bring the item's label back in line when the
 * selection changes some other way. Ending the mode switches the fragment's selection mode off.
 */
package com.oppo.filemanager.view.mark;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.oppo.filemanager.R;

public class MarkActionModeCallback implements AbsListView.MultiChoiceModeListener {

    private Activity mActivity;

    private ActionMode mActionMode;

    private SelectionFragment mSelectionFragment;

    /**
     * True means the next tap on the select-all item selects everything, and false means it clears
     * everything. It is reset to true whenever a mode is created.
     */
    private boolean mSelectAll;

    /**
     * Null until onCreateActionMode runs, which is why updateMenuSelectState checks it before
     * touching the item.
     */
    private MenuItem mSelectAllItem;

    public MarkActionModeCallback(Activity activity, SelectionFragment fragment) {
        mActivity = activity;
        mSelectionFragment = fragment;
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Example: right after creation mSelectAll is true, so the first tap selects all
                // and relabels the item to deselect; a second tap clears everything and restores
                // the select label.
                if (mSelectAll) {
                    item.setTitle(R.string.file_list_editor_deselect_all);
                    item.setIcon(201850948);
                    mSelectionFragment.selectAll();
                    mSelectAll = false;
                } else {
                    item.setTitle(R.string.file_list_editor_select_all);
                    item.setIcon(201850947);
                    mSelectionFragment.cancelAll();
                    mSelectAll = true;
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.menu_select_all, menu);
        menu.findItem(R.id.action_select_all).setVisible(true);
        menu.findItem(R.id.action_select_all).setIcon(201850947);
        mSelectAllItem = menu.findItem(R.id.action_select_all);
        mActionMode = mode;
        mActionMode.setTitle(R.string.activity_mark);
        mSelectAll = true;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mSelectionFragment != null) {
            mSelectionFragment.enableItemMoreAnimation();
            // Selection is switched off only while it is still on.
            if (mSelectionFragment.isSelectEnabled()) {
                mSelectionFragment.setSelectEnabled(false);
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed during preparation.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

    }

    public void updateMenuSelectState(boolean allSelected) {
        if (allSelected) {
            if (mSelectAllItem != null) {
                mSelectAllItem.setTitle(R.string.file_list_editor_deselect_all);
                mSelectAllItem.setIcon(201850948);
            }
            mSelectAll = false;
        } else {
            if (mSelectAllItem != null) {
                mSelectAllItem.setTitle(R.string.file_list_editor_select_all);
                mSelectAllItem.setIcon(201850947);
            }
            mSelectAll = true;
        }
    }

}
