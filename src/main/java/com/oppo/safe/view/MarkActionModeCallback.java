/*
 * Runs the action mode for marking entries, with one menu item that alternates between selecting
 * and clearing everything through an OnMarkModeOperateListener. mSelectAll records which action
 * the next tap performs. updateMenuSelectState lets outside code move the item to match a
 * selection changed elsewhere, and ending the mode is forwarded to the listener.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.oppo.filemanager.R;

public class MarkActionModeCallback implements AbsListView.MultiChoiceModeListener {
	private Activity mActivity;
	private ActionMode mActionMode;
	private MenuItem mSelectAllItem;
	/**
	 * True means the next tap calls selectAll; false means it calls cancelAll.
	 */
	private boolean mSelectAll;
	private OnMarkModeOperateListener mListener;

	public MarkActionModeCallback(Activity activity) {
		mActivity = activity;
	}

	public ActionMode getActionMode() {
		return mActionMode;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_select_all:
			// For example, starting from true after creation, a tap calls selectAll, sets the
			// select_all title and flips the flag to false, so the next tap calls cancelAll.
			if (mSelectAll) {
				item.setTitle(R.string.file_list_editor_select_all);
				item.setIcon(201850948);
				if (mListener != null) {
					mListener.selectAll();
				}
				mSelectAll = false;
			} else {
				item.setTitle(R.string.file_list_editor_deselect_all);
				item.setIcon(201850947);
				if (mListener != null) {
					mListener.cancelAll();
				}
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
		// Kept so updateMenuSelectState can change the item outside a click; it is null until the
		// mode is created.
		mSelectAllItem = menu.findItem(R.id.action_select_all);
		mActionMode = mode;
		mode.setTitle(R.string.activity_mark);
		// Every new mode starts with the first tap selecting all, whatever updateMenuSelectState
		// set before.
		mSelectAll = true;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (mListener != null) {
			mListener.destroyActionMode();
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu needed no update.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
	}

	public void updateMenuSelectState(boolean selectAll) {
		// Passing true puts the item in the state reached after selectAll, so the next tap clears;
		// false does the reverse. The flag changes even when the item does not exist yet.
		if (selectAll) {
			if (mSelectAllItem != null) {
				mSelectAllItem.setTitle(R.string.file_list_editor_select_all);
				mSelectAllItem.setIcon(201850948);
			}
			mSelectAll = false;
		} else {
			if (mSelectAllItem != null) {
				mSelectAllItem
						.setTitle(R.string.file_list_editor_deselect_all);
				mSelectAllItem.setIcon(201850947);
			}
			mSelectAll = true;
		}
	}

	public void setOnMarkModeOperateListener(OnMarkModeOperateListener l) {
		mListener = l;
	}

	public interface OnMarkModeOperateListener {
		public void selectAll();

		public void cancelAll();

		public void destroyActionMode();
	}

}
