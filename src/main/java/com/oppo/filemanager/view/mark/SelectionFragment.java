/*
 * Runs bulk file actions on the items picked in a multi-select list and keeps the adapter's
 * selection, the option menu bar and the action mode subtitle in step with each other. A selection
 * change, whether it comes from the adapter's update listener, a row toggle or select-all,
 * refreshes the subtitle, the select-all state, the enabled menu items and the empty view. A menu
 * tap in onOptionsItemSelected leads to share, delete, copy or cut, compress or decompress,
 * rename, details, encryption or net-disk backup. Copy and cut, the lock check and the net-disk
 * target picker start other activities with request codes 4, 10 and 5, and mAction records which
 * action a returned result belongs to. Finished actions clear the selection, leave selection mode
 * and send list-refresh messages through Messager. When mController is null, the static Controller
 * helpers and internal storage are used instead.
 */
package com.oppo.filemanager.view.mark;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.CloudServiceResponse;
import com.nearme.cs.Task;
import com.nearme.cs.TaskListener;
import com.nearme.cs.UploadTask;
import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.compress.CompressHelper;
import com.oppo.filemanager.compress.DeCompressHelper;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.Controller;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.helper.task.CopyThread;
import com.oppo.filemanager.helper.task.DeleteCompleteListener;
import com.oppo.filemanager.helper.task.DeleteTask;
import com.oppo.filemanager.helper.task.RenameCompleteListener;
import com.oppo.filemanager.helper.task.RenameTask;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;
import com.oppo.filemanager.view.dialog.NameFileDialog;
import com.oppo.filemanager.view.networkdisk.NetdiskBrowserFragment;
import com.oppo.filemanager.view.networkdisk.NetdiskSingleSelectActivity;
import com.oppo.filemanager.view.networkdisk.NetdiskTransferService;
import com.oppo.filemanager.view.networkdisk.NetdiskUtils;
import com.oppo.filemanager.view.pager.OppoFragment;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.task.EncryptionTask;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.safe.view.GraphLockSetAndCheckActivity;
import com.oppo.safe.view.LockModeSelectionActivity;
import com.oppo.safe.view.WordLockSetAndCheckActivity;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses are expected to set mAdapter before calling super.onCreateView, and to set mListView,
 * mViewGroup and mOppoOptionMenuBar. Several methods below use the adapter and the menu bar
 * without null checks.
 */
public abstract class SelectionFragment extends OppoFragment implements SelectionListener,
        OppoOptionMenuBar.OnOptionsItemSelectedListener {
    protected SelectionListView mListView;
    protected SelectionAdapter mAdapter;
    protected Activity mActivity;
    protected OppoMultiSelectHelper mOppoMultiSelectHelper;
    private static final String TAG = "SelectionFragment";

    private NameFileDialog mNameFileDialog;
    private PopupWindowManager mPopupWindowManager;
    /**
     * Holds the last bulk action picked, as one of the ITEM_ codes, or -1 before any.
     * handleActivityResult reads it to decide what a returned destination path means, so it has to
     * be set before the picker activity starts.
     */
    private int mAction = -1;

    /**
     * Codes stored in mAction. ITEM_COPY and ITEM_CUT are also put into the Action extra of the
     * result intent when the host is not Main, so the receiving activity sees these numbers.
     */
    private static final int ITEM_SET_AS = 0;
    private static final int ITEM_RENAME = 1;
    private static final int ITEM_SHARE = 2;
    private static final int ITEM_CONPRESS = 5;
    private static final int ITEM_COPY = 12;
    private static final int ITEM_CUT = 13;

    protected OppoOptionMenuBar mOppoOptionMenuBar;

    // Netdisk Multi-select
    private ArrayList<String> mSrcUploadFileArrayList = new ArrayList<String>();
    /**
     * Paths queued for net-disk upload, split into files and folders. onActivityResult refills
     * them. listener2 drops the head of the folder list after each successful remote mkDir.
     */
    private ArrayList<String> mSrcUploadFolderArrayList = new ArrayList<String>();
    /**
     * One folder UploadTask per queued folder, rebuilt by NetdiskUploadFolder and passed as a
     * whole to CloudServiceHelper.startTaskList on the UI thread.
     */
    private ArrayList<Task> mUploadTasks = new ArrayList<Task>();
    /**
     * Remote target folder returned by the net-disk picker. It is turned into a relative path each
     * time an upload path is built.
     */
    private String mRemotePath = null;
    /**
     * Parent directory of the last existing path passed to updateUploadList. Upload methods strip
     * this prefix to get the path relative to the remote folder.
     */
    protected String mCurrentPath = null;
    private DeleteTask mDeleteTask = null;
    private RenameTask mRenameTask = null;
    /**
     * Parallel lists sent to the net-disk picker: index i of both describes the same selected
     * item, with type 1 for a folder and 0 otherwise.
     */
    private ArrayList<String> mLocalPathArray = new ArrayList<String>();
    private ArrayList<Integer> mFileTypeArrayList = new ArrayList<Integer>();

    protected OppoEmptyBottle mOppoEmptyBottle;
    private CompressHelper mCompressHelper;
    private DeCompressHelper mDeCompressHelper;

    protected TextView mUnmountedView;
    protected ImageView mEmptyImage;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment. The compress and decompress listeners deliver onCompressComplete through it.
     */
    protected Handler mHandler = new Handler();
    protected MarkActionModeCallback mModeCallback;
    protected boolean mIsApkCategory = false;

    private static final int DISPLAY_DELAY_SHARE_MSG = 0;
    private static final int DISPLAY_DELAY_COMPRESS_MSG = 1;
    /**
     * Share and compress are not run straight from the menu tap. They are posted here with a 300
     * ms delay, so they act on whatever is selected when the message is handled.
     */
    private Handler mHandlerDelay = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISPLAY_DELAY_SHARE_MSG) {
                mAction = ITEM_SHARE;
                dismissPopupWindow();
                ArrayList<FileWrapper> fileList = mAdapter.mSelectionArray;
                if (fileList != null && fileList.size() > 0) {
                    onActionShare(fileList);
                } else {
                    Log.e(TAG, "do not mark file.");
                }
            } else if (msg.what == DISPLAY_DELAY_COMPRESS_MSG) {
                mAction = ITEM_CONPRESS;
                dismissPopupWindow();
                ArrayList<FileWrapper> fileList = mAdapter.mSelectionArray;
                int fileSize = fileList.size();
                if (fileList != null && fileSize > 0) {
                    // a single archive (type 128) is decompressed instead
                    if (fileSize == 1 && fileList.get(0).getType() == 128) {
                        onActionDeCompress(fileList.get(0));
                    } else {
                        // Two or more items, or one item that is not type 128, are zipped. For
                        // example, an archive plus a folder gives one new zip, not a decompress.
                        onActionCompress(fileList);
                    }
                }
            }
        }
    };

    /**
     * When null, callers fall back to the static Controller methods and internal storage, and an
     * extra refresh goes to the file browser list handler.
     */
    protected BrowserController mController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIsApkCategory = false;// reset the apk category flag.
        mActivity = activity;

        // The action mode callback is rebuilt on each attach so that it holds the current
        // activity.
        mModeCallback = new MarkActionModeCallback(activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The listener is installed only if the subclass created mAdapter before this call.
        // Without it, adapter data changes do not refresh the menus or the empty view.
        if (mAdapter != null) {
            mAdapter.setUpdateSelectionListener(new UpdateSelectionListener() {
                @Override
                public void update() {
                    // An empty list leaves selection mode and disables edit and sort. Otherwise
                    // the subtitle, the select-all state and the menu bar are refreshed and the
                    // search hook runs. Both paths then update the empty view and register the
                    // menu visibility listener again.
                    if (mAdapter.getAllCount() == 0) {
                        destroyActionMode();
                        updateMenuItemForEmptyList();
                        updateOppoOptionMenuBar(true);
                    } else {
                        updateActionModeTitle();
                        updateMenuItem();
                        updateOppoOptionMenuBar(false);
                        clearAdapterInSearching();
                    }
                    updateEmptyView();
                    setOnMenuVisibilityListener();
                }
            });
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hooks mOnMenuVisibilityListener so that the list view's back-to-top control follows the menu
     * bar expanding and collapsing. It runs on every adapter update.
     */
    private void setOnMenuVisibilityListener() {
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.addOnMenuVisibilityListener(mOnMenuVisibilityListener);
        }
    }

    /**
     * Hook for subclasses, called after each adapter update that leaves the list non-empty. It
     * does nothing here.
     */
    public void clearAdapterInSearching() {

    }

    /**
     * Acts only in selection mode. The bar is enabled, with items refreshed and invalidated, when
     * at least one item is selected, and disabled when none is.
     */
    protected void updateOppoOptionMenuBar(boolean visiable) {
        if (mOppoOptionMenuBar != null && mAdapter.isSelectEnabled()) {
            // has selection mode.
            if (mAdapter.mSelectionArray != null && mAdapter.mSelectionArray.size() > 0) {
                mOppoOptionMenuBar.setEnabled(true);
                updateMenuBarState(true);
            } else {
                mOppoOptionMenuBar.setEnabled(false);
            }

        }
    }

    /**
     * The empty-state animation starts only when the view is being shown, not when it is hidden.
     */
    public void setEmptyVisiable(int visible) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setVisibility(visible);
            if (visible == View.VISIBLE) {
                mOppoEmptyBottle.startAnim();
            }
        }
    }

    public void setEmptyText(int id) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setMessage(id);
        }
    }

    /**
     * Does nothing outside selection mode. Turning selection off clears the selection and
     * re-enables pager swiping before the multi-select helper ends the action mode.
     */
    public void destroyActionMode() {
        if (mAdapter != null && mAdapter.isSelectEnabled()) {
            setSelectEnabled(false);
            finishMulMode();
        }
    }

    public void finishMulMode() {
        if (mOppoMultiSelectHelper != null) {
            mOppoMultiSelectHelper.finishActionMode();
        }
    }

    /**
     * With no rows, the major operations are hidden and the bar is redrawn. Otherwise the bar is
     * enabled, except in selection mode with nothing selected, when it is disabled.
     */
    protected void updateOptionMenuBar() {
        if (mAdapter.getCount() == 0) {
            if (mOppoOptionMenuBar != null) {
                mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }
        } else {
            if (mOppoOptionMenuBar != null) {
                if (mAdapter.isSelectEnabled()) {
                    if (mAdapter.mSelectionArray != null && mAdapter.mSelectionArray.size() > 0) {
                        mOppoOptionMenuBar.setEnabled(true);
                        updateMenuBarState(true);
                    } else {
                        mOppoOptionMenuBar.setEnabled(false);
                    }
                } else {
                    mOppoOptionMenuBar.setEnabled(true);
                }
                Log.v(TAG,
                        "updateOptionMenuBar visible = "
                                + mOppoOptionMenuBar.getMajorOperationsLayout().getVisibility());
            }
        }

    }

    /**
     * Nothing changes until mViewGroup is set, so calls made before the view exists are ignored.
     * Once it is set, mListView must be non-null.
     */
    public void updateEmptyView() {
        if (mAdapter.getCount() == 0) {
            if (mViewGroup != null) {
                mListView.setVisibility(View.GONE);
                setEmptyText(R.string.empty_file);
                setEmptyVisiable(View.VISIBLE);
            }
        } else {
            if (mViewGroup != null) {
                mListView.setVisibility(View.VISIBLE);
                setEmptyVisiable(View.GONE);
            }
        }
    }

    /**
     * The select-all menu state is checked only when every row is selected. For example, 5 of 5
     * shows checked and 4 of 5 shows unchecked.
     */
    private void updateMenuItem() {
        if (mModeCallback != null && mAdapter.isSelectEnabled()) {
            int selectCount = mAdapter.getSelectCount();
            if (selectCount == mAdapter.getAllCount()) {
                mModeCallback.updateMenuSelectState(true);
            } else {
                mModeCallback.updateMenuSelectState(false);
            }
        }
    }

    /**
     * Sets the subtitle to "selected / total", for example "3 / 10". It is skipped when there is
     * no live action mode.
     */
    private void updateActionModeTitle() {
        if (mAdapter != null && mAdapter.isSelectEnabled() && mModeCallback != null
                && mModeCallback.getActionMode() != null) {
            mModeCallback.getActionMode().setSubtitle(
                    mAdapter.getSelectCount() + " / " + mAdapter.getAllCount());
        }
    }

    /**
     * Root view set by the subclass. updateEmptyView uses it as the sign that the list and empty
     * views exist.
     */
    protected ViewGroup mViewGroup;

    public BrowserController getBrowserController() {
        return mController;
    }

    /**
     * Passes -1, so selection mode starts with no row preselected.
     */
    @Override
    public void setSelectEnabled(boolean enabled) {
        setSelectEnabled(enabled, -1);
    }

    /**
     * Entering or leaving selection mode always starts from an empty selection, and pager swiping
     * is off while selecting. On entry, a position within 0 to count-1 is preselected, so a
     * long-press on row 2 enters with one item selected. The menu bar is used without a null check
     * here.
     */
    @Override
    public void setSelectEnabled(boolean enabled, int position) {
        if (mOnViewPagerSlipListener != null) {
            mOnViewPagerSlipListener.onSlipEnabled(enabled ? false : true);
        }
        if (mAdapter != null) {
            if (mAdapter.mSelectionArray != null) {
                mAdapter.mSelectionArray.clear();
            }
            mAdapter.setSelectEnabled(enabled);
        }
        if (enabled) {
            if (position >= 0 && position < mAdapter.getCount()) {
                mAdapter.switchItemSelection(position);
            }
            if (mListView != null) {
                if (Utils.isCmcc(mActivity) || Utils.isExpROM()) {
                    // CMCC and ExpROM edition
                    mOppoOptionMenuBar
                    .setMenuItems(R.menu.mark_file_list_option_cmcc, 3, false);
                } else {
                    mOppoOptionMenuBar.setMenuItems(R.menu.mark_file_list_option, 3,
                            false);
                }
                // Applied after the edition menus, so when it applies it replaces whichever of
                // them was set just above.
                if (com.oppo.filemanager.exp.Utils.isForSaleMarket(mActivity)) {
                    mOppoOptionMenuBar.setMenuItems(
                            R.menu.mark_file_list_option_salemarket_exp, 3, false);
                }
                mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                mOppoOptionMenuBar
                        .setOnOptionsItemSelectedListener(this);
            }
            // On entry, menu items are refreshed without invalidating the bar. The bar stays
            // disabled when the preselected position was out of range.
            if (mAdapter.getSelectCount() > 0) {
                mOppoOptionMenuBar.setEnabled(true,false);
                updateMenuBarState(false);
            } else {
                mOppoOptionMenuBar.setEnabled(false,false);
            }

            // The adapter is notified only when the helper exists, so rows redraw in their
            // selection state after the action mode starts.
            if (mOppoMultiSelectHelper != null) {
                mOppoMultiSelectHelper.startActionMode(mModeCallback);
                mAdapter.notifyDataSetChanged();
            }
            updateActionModeTitle();
            updateMenuItem();
        } else {
            // Leaving selection mode re-enables the whole bar.
            mOppoOptionMenuBar.setEnabled(true);
        }
    }

    /**
     * Adjusts items to the selection size. With two or more selected, set-as and rename are
     * disabled and compress shows its compress title and icon. With one selected, rename is
     * enabled, and set-as and the compress item depend on the file type. Nothing happens unless
     * selection mode is on and the delete item exists in the current menu.
     */
    private void updateMenuBarState(boolean invalidate) {
        if (isSelectEnabled() && mOppoOptionMenuBar != null) {
            OppoMenuItem deleteItem = mOppoOptionMenuBar.findMenuItem(R.id.action_delete);
            if (deleteItem != null) {
                if (null != mAdapter) {
                    ArrayList<FileWrapper> fileList = mAdapter.mSelectionArray;
                    int selectCount = mAdapter.getSelectCount();
                    int allCount = mAdapter.getCount();
                    // With 0 selected, neither branch runs and only the later per-edition update
                    // applies.
                    if (selectCount >= 2) {
                        mOppoOptionMenuBar.findMenuItem(R.id.action_set_as).setEnabled(false);
                        mOppoOptionMenuBar.findMenuItem(R.id.action_compress).setTitle(
                                R.string.menu_file_list_compress);
                        mOppoOptionMenuBar.findMenuItem(R.id.action_compress).setIcon(
                                201850974);
                        mOppoOptionMenuBar.findMenuItem(R.id.action_rename).setEnabled(false);
                    } else if (selectCount == 1) {
                        // Only the four listed types enable set-as. Type 128, the same test the
                        // delayed compress message uses, turns the compress item into decompress.
                        FileWrapper file = fileList.get(0);
                        int category = file.getType();
                        switch (category) {
                            case 4:
                            case 8:
                            case 67108864:
                            case 134217728:
                                mOppoOptionMenuBar.findMenuItem(R.id.action_set_as).setEnabled(true);
                                break;
                            case 128:
                                mOppoOptionMenuBar.findMenuItem(R.id.action_compress).setTitle(
                                        R.string.menu_file_list_decompress);
                                mOppoOptionMenuBar.findMenuItem(R.id.action_compress).setIcon(
                                        201850975);
                                mOppoOptionMenuBar.findMenuItem(R.id.action_set_as).setEnabled(
                                        false);
                                break;
                            default:
                                mOppoOptionMenuBar.findMenuItem(R.id.action_set_as).setEnabled(
                                        false);
                                mOppoOptionMenuBar.findMenuItem(R.id.action_compress).setTitle(
                                        R.string.menu_file_list_compress);
                                mOppoOptionMenuBar.findMenuItem(R.id.action_compress).setIcon(
                                        201850974);
                                break;
                        }
                        mOppoOptionMenuBar.findMenuItem(R.id.action_rename).setEnabled(true);
                    }
                    // Runs for every selection count, including 0, after the changes above.
                    com.oppo.filemanager.exp.Utils.updateMenuBarStateDrm(selectCount,
                            fileList, mOppoOptionMenuBar);
                }
            }
            // Callers pass false while entering selection mode and true for later changes.
            if (invalidate) {
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }
        }
    }

    /**
     * Used when the list becomes empty, where editing or sorting has nothing to act on.
     */
    private void updateMenuItemForEmptyList() {
        if (mOppoOptionMenuBar != null) {
            OppoMenuItem editItem = mOppoOptionMenuBar.findMenuItem(R.id.action_edit);
            if (null != editItem) {
                editItem.setEnabled(false);
            }
            final OppoMenuItem sortItem = mOppoOptionMenuBar.findMenuItem(R.id.action_sort);
            if (null != sortItem) {
                sortItem.setEnabled(false);
            }
        }
    }

    public void enableItemMoreAnimation() {
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.enableItemMoreAnimation();
        }
    }

    public void disableItemMoreAnimation() {
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.disableItemMoreAnimation();
        }
    }

    @Override
    public boolean isSelectEnabled() {
        return mAdapter != null ? mAdapter.isSelectEnabled() : false;
    }

    /**
     * After selecting everything, the bar is enabled only in selection mode with at least one
     * item, so select-all on an empty list leaves the bar as it was.
     */
    @Override
    public void selectAll() {
        if (mAdapter != null) {
            mAdapter.selectAll();
            updateActionModeTitle();
            if (isSelectEnabled() && mAdapter.getSelectCount() > 0) {
                disableItemMoreAnimation();
                mOppoOptionMenuBar.setEnabled(true);
                updateMenuBarState(true);
            }
        }
    }

    /**
     * In selection mode, clearing the selection always disables the bar, since nothing is left to
     * act on.
     */
    @Override
    public void cancelAll() {
        if (mAdapter != null) {
            mAdapter.cancelAll();
            updateActionModeTitle();
            if (isSelectEnabled()) {
                disableItemMoreAnimation();
                mOppoOptionMenuBar.setEnabled(false);
            }
        }
    }

    /**
     * Turning off the last selected item disables the bar. Any other result enables it and
     * re-applies the item rules. For example, 1 to 0 disables, and 0 to 1 enables with the
     * single-file rules.
     */
    @Override
    public void switchItemSelection(int position) {
        disableItemMoreAnimation();
        if (mAdapter != null) {
            mAdapter.switchItemSelection(position);
            updateActionModeTitle();
            if (mAdapter.getSelectCount() == 0) {
                mOppoOptionMenuBar.setEnabled(false);
            } else {
                mOppoOptionMenuBar.setEnabled(true);
                updateMenuBarState(true);
            }
            updateMenuItem();
        }
    }

    @Override
    public int getSelectCount() {
        return mAdapter != null ? mAdapter.getSelectCount() : 0;
    }

    /**
     * Search hook for subclasses. It does nothing here.
     */
    public void search(String text) {

    }

    /**
     * Stops work this fragment started: it cancels a pending delete task, tears down the compress
     * and decompress helpers, and stops the copy or cut thread.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        if (mDeleteTask != null) {
            mDeleteTask.cancel(true);
        }
        if (mCompressHelper != null) {
            mCompressHelper.onDestroy();
        }
        if (mDeCompressHelper != null) {
            mDeCompressHelper.onDestroy();
        }
        if (mCopyThread != null && mCopyThread instanceof CopyThread) {
            ((CopyThread)mCopyThread).stopCopyTask();
        }
    }

    /**
     * Sends refresh messages to the browser list and the category list. The file browser list gets
     * its own message only when there is no controller.
     */
    protected void onDeleteFinish() {
        Messager.send(Messager.MSG_UPDATE_LIST,
                Messager.HANDLER_BROWSER_LIST_VIEW);
        Messager.send(Messager.MSG_UPDATE_LIST,
                Messager.HANDLER_CATEGORY_LIST_UPDATE);
        if (mController == null) {
            Messager.send(Messager.MSG_UPDATE_LIST,
                    Messager.HANDLER_FILE_BROWSER_LIST);
        }

    }

    /**
     * Sends the same refresh messages as onDeleteFinish, with the file browser list refreshed only
     * when there is no controller.
     */
    protected void onRenameFinish() {
        Messager.send(Messager.MSG_UPDATE_LIST,
                Messager.HANDLER_BROWSER_LIST_VIEW);
        Messager.send(Messager.MSG_UPDATE_LIST,
                Messager.HANDLER_CATEGORY_LIST_UPDATE);
        if (mController == null) {
            Messager.send(Messager.MSG_UPDATE_LIST,
                    Messager.HANDLER_FILE_BROWSER_LIST);
        }
    }

    /**
     * Shows back-to-top when the menu bar collapses and hides it when the bar expands. It also
     * tells the list view whether the bar is expanded.
     */
    protected OppoOptionMenuBar.OnMenuVisibilityListener mOnMenuVisibilityListener = new OppoOptionMenuBar.OnMenuVisibilityListener() {
        public void onMenuVisibilityChanged(boolean visible) {
            if (mListView != null) {
                mListView.setOppoOptionMenuBarExpand(visible);
                if (!visible) {
                    mListView.showBackToTop(true);
                } else {
                    mListView.showBackToTop(false);
                }
            }
        }
    };

    /**
     * Returns false for a null item and for encrypt or backup when they are turned off by the
     * edition checks or the storage check. Every other handled path returns true, including share
     * and compress, which only queue a delayed message. The operating flag is set before the
     * switch.
     */
    @Override
    public boolean onOptionsItemSelected(final OppoMenuItem item) {
        boolean handled = false;
        if (item == null) {
            return handled;
        }

        // Without a selection list, nothing can be acted on, so the item is left to the
        // superclass.
        if (mAdapter == null || mAdapter.mSelectionArray == null) {
            Log.w(TAG, "null == mAdapter or null == mAdapter.mSelectionArray");
            return super.onOptionsItemSelected(item);
        }

        final int itemId = item.getItemId();
        Utils.setOperatingFlag(true);
        switch (itemId) {
            case R.id.action_set_as:
                // Set-as, like rename, uses only the first selected item.
                mAction = ITEM_SET_AS;
                dismissPopupWindow();
                ArrayList<FileWrapper> fileList = mAdapter.mSelectionArray;
                if (fileList != null && fileList.size() > 0) {
                    onActionSetAs(fileList.get(0));
                }
                break;
            case R.id.action_share:
                mHandlerDelay.sendEmptyMessageDelayed(DISPLAY_DELAY_SHARE_MSG, 300);
                break;
            case R.id.action_delete:
                dismissPopupWindow();
                AlertDialogFactory.showDeleteFileAlertDialog(mActivity,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is copied before the adapter's list is cleared, so the
                        // task gets the files that were selected when the user confirmed.
                        ArrayList<FileWrapper> files = new ArrayList<FileWrapper>(
                                mAdapter.mSelectionArray);
                        mAdapter.mSelectionArray.clear();
                        if (mController == null) {
                            mDeleteTask = Controller
                                    .fileDelete(mActivity, files);
                        } else {
                            mDeleteTask = mController.fileDelete(files);
                        }
                        if (null != mDeleteTask) {
                            mDeleteTask
                            .setDeleteCompleteListener(new DeleteCompleteListener() {
                                public void onDeleteComplete() {
                                    // The listener unhooks itself and drops the task reference
                                    // before deleteComplete, so onDestroy will not cancel a task
                                    // that has already finished.
                                    if (null != mDeleteTask) {
                                        mDeleteTask
                                        .setDeleteCompleteListener(null);
                                        mDeleteTask = null;
                                    }
                                    deleteComplete();
                                }
                            });
                        }
                    }
                }, mActivity.getString(R.string.dialog_confirm_delete_file_muti_text),
                mActivity.getString(R.string.dialog_confirm_delete_file_muti_title));
                break;
            case R.id.action_copy:
                Log.v(TAG, "onOptionsItemSelected mAction = " + mAction);
                mAction = ITEM_COPY;
                // Copy and cut open the same save-location picker with request code 4, and only
                // mAction tells them apart when the result returns. An empty selection puts a null
                // list into the extra.
                final Intent intent = new Intent("oppo.intent.action.ACTION_FILEMANAGER_SAVE");
                intent.putStringArrayListExtra("SourceFile", getSelectedFilePath());
                intent.putExtra("isFromOtherApp", false);
                startActivityForResult(intent, 4);
                break;
            case R.id.action_cut:
                mAction = ITEM_CUT;
                dismissPopupWindow();
                final Intent cutIntent = new Intent("oppo.intent.action.ACTION_FILEMANAGER_SAVE");
                cutIntent.putStringArrayListExtra("SourceFile",
                        getSelectedFilePath());
                cutIntent.putExtra("isFromOtherApp", false);
                startActivityForResult(cutIntent, 4);
                break;
            case R.id.action_compress:
                mHandlerDelay.sendEmptyMessageDelayed(DISPLAY_DELAY_COMPRESS_MSG, 300);
                break;
            case R.id.action_rename:
                mAction = ITEM_RENAME;
                dismissPopupWindow();
                fileList = mAdapter.mSelectionArray;
                if (fileList != null && fileList.size() > 0) {
                    onActionRename(fileList.get(0));
                }
                break;
            case R.id.action_detail:
                dismissPopupWindow();
                fileList = mAdapter.mSelectionArray;
                if (fileList != null) {
                    onActionDetail(fileList);
                }
                break;
            case R.id.action_encryp:
                if (Utils.isCmcc(mActivity)) {
                    return handled;
                } else {
                    String currentPath = null;
                    if (mController != null) {
                        currentPath = mController.getCurrentPath();
                        // encryption is not supported on OTG storage
                        String sdPath = Environment.getExternalSdPath(mActivity);
                        // Blocks encryption when a current path is known, the external SD path is
                        // null or does not start with the current path, and
                        // Utils.isOperateDatabase is false. For example, current path /x/y with an
                        // SD path of /z is blocked unless the database check passes.
                        if (currentPath != null && (sdPath == null || !sdPath.startsWith(currentPath))
                                && !Utils.isOperateDatabase(mActivity, currentPath)) {
                            TOAST.SHORT_SHOW(mActivity, R.string.no_support_otg_storage_encryption);
                            return handled;
                        }
                    }
                    // After the user confirms, onActionEntrySafe runs the lock check. Encryption
                    // itself starts only when that activity returns a password.
                    DialogFactory.showEncryptionAlertDialog(mActivity,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            onActionEntrySafe();
                        }

                    });
                }
                break;
            case R.id.action_backup:
                if (Utils.isCmcc(mActivity) || Utils.isExpROM()) {
                    // CMCC and ExpROM edition
                    return handled;
                } else {
                    dismissPopupWindow();
                    // With no network, only an error dialog is shown and nothing is queued.
                    if (NetdiskBrowserFragment.isNetworkConnect(mActivity)) {
                        updateFileToNetdisk();
                    } else {
                        new AlertDialog.Builder(mActivity)
                        .setTitle(
                                getString(R.string.netdisk_network_error))
                                .setMessage(
                                        getString(R.string.netdisk_network_retry))
                                        .setPositiveButton(
                                                getString(R.string.netdisk_shortcutbar_confirm),
                                                null).show();
                    }
                }
                break;
            default:
                 // Item ids not handled above are passed on with the current selection.
                 com.oppo.filemanager.exp.Utils.performExpCases(itemId,
                         mActivity, mAdapter.mSelectionArray);
                 break;
        }
        handled = true;

        return handled;
    }

    /**
     * Returns null, not an empty list, when nothing is selected. Otherwise it returns the paths in
     * selection order.
     */
    public ArrayList<String> getSelectedFilePath() {
        ArrayList<String> arrayList = null;
        ArrayList<FileWrapper> selectedArrayList = mAdapter.mSelectionArray;
        if (selectedArrayList != null && selectedArrayList.size() != 0) {
            arrayList = new ArrayList<String>();
            for (FileWrapper file : selectedArrayList) {
                arrayList.add(file.getPath());
            }
        }
        return arrayList;
    }

    /**
     * Waits for two animation-end callbacks from the multi-select helper before onDeleteFinish
     * sends the refresh messages. With no helper, only destroyActionMode runs. Both delete and
     * encryption completion end up here.
     */
    private void deleteComplete() {
        if (mOppoMultiSelectHelper != null) {
            mOppoMultiSelectHelper
                    .setOnAnimationsEndListener(new OppoMultiSelectHelper.OnAnimationsEndListener() {
                        public void onAnimationsEnd() {
                            Log.v(TAG, "onAnimationsEnd");
                            mAnimEndCount++;
                            // First callback: the count becomes 1 and nothing more happens. Second
                            // callback: the count becomes 2, is reset to 0, the listener is
                            // removed and onDeleteFinish runs.
                            if (mAnimEndCount >= 2) {
                                mAnimEndCount = 0;
                                mOppoMultiSelectHelper.setOnAnimationsEndListener(null);
                                onDeleteFinish();
                            }
                        }
                    });
        }
        // The counter is reset before destroyActionMode, so callbacks triggered by leaving
        // selection mode count from zero.
        mAnimEndCount = 0;
        destroyActionMode();
    }

    protected int mAnimEndCount = 0;

    /**
     * Encrypts a copy of the current selection with the password returned by the lock activity,
     * behind a progress dialog. When addEncryptionTask returns false, nothing is queued and the
     * task is not started.
     */
    private void onActionEncryp(String password) {
        ArrayList<FileWrapper> fileList = new ArrayList<FileWrapper>(mAdapter.mSelectionArray);
        Dialog progressDiaLog = DialogFactory.getProgressDialog(mActivity, mActivity
                .getResources().getString(R.string.encryp_progress_text));
        EncryptionTask encryptionTask = new EncryptionTask(mActivity, progressDiaLog);
        encryptionTask.setPassword(password);
        if (encryptionTask != null) {
            encryptionTask
                    .setOnEncryptionCompleteListener(new EncryptionTask.OnEncryptionCompleteListener() {
                        @Override
                        public void onEncryptionComplete() {
                            SelectionFragment.this.deleteComplete();
                        }
                    });
            if (encryptionTask.addEncryptionTask(fileList)) {
                encryptionTask.start();
            } else {
                Log.e(TAG, "no select file or file not in sd or phone.");
            }
        }
    }

    /**
     * With no lock mode (-1) or no stored password, the lock-mode selection screen opens in
     * first-set mode. Mode 0 opens the pattern check and mode 1 the password check. The result
     * comes back with request code 10, and its password extra feeds onActionEncryp.
     */
    private void onActionEntrySafe() {
        String safePath = Environment.getInternalSdPath(mActivity);
        String safeFileABSPath = SafeUtils.getSafeFilePath(safePath, "abcedomefas");
        String safePswABSPath = SafeUtils.getSafeFilePath(safePath, "adromcssapb");
        int lockMode = SafeUtils.getLockMode(mActivity, safeFileABSPath);
        String oldPwd = SafeUtils.getPassword(mActivity, safePswABSPath);
        java.lang.Class claz = null;
        Intent intent = new Intent();
        intent.putExtra("is_need_result", true);
        if (lockMode == -1 || oldPwd == null) {
            claz = LockModeSelectionActivity.class;
            intent.setClass(mActivity, claz);
            intent.putExtra("is_first_set", true);
        } else {
            // 0: pattern lock, 1: password lock
            if (lockMode == 0) {
                intent.setAction("oppo.intent.action.CHECK_APP_PROTECT_PATTERN");
                claz = GraphLockSetAndCheckActivity.class;
                intent.setClass(mActivity, claz);

            } else if (lockMode == 1) {
                intent.setAction("oppo.intent.action.CHECK_APP_PROTECT_PASSWORD");
                claz = WordLockSetAndCheckActivity.class;
                intent.setClass(mActivity, claz);
            }
        }
        startActivityForResult(intent, 10);
    }

    private void onActionSetAs(FileWrapper file) {
        Utils.set(mActivity, file);
    }

    /**
     * A single regular file is shared through Utils.share. A folder, or more than one item, goes
     * through Controller.fileSend.
     */
    private void onActionShare(ArrayList<FileWrapper> fileList) {
        if (fileList.size() == 1 && fileList.get(0).isFile()) {
            Utils.share(mActivity, fileList.get(0));
        } else {
            Controller.fileSend(mActivity, fileList);
        }
    }

    /**
     * Opens the rename dialog in the source file's parent directory. If the file no longer exists,
     * only a toast is shown. On success, the selection is cleared before the rename task starts,
     * and the task's completion ends selection mode and sends the refresh messages.
     */
    private void onActionRename(final FileWrapper srcFile) {
        mNameFileDialog = AlertDialogFactory.getNameFileDialog(mActivity,
                NameFileDialog.RENAME_FILE);
        if (srcFile.exists()) {
            FileWrapper file = srcFile.getParentFile();
            if (file != null) {
                mNameFileDialog.setCurrentPath(file.getAbsolutePath());
                mNameFileDialog.setSrcFile(srcFile);
                mNameFileDialog
                        .setNameSuccessListener(new NameFileDialog.NameSuccessListener() {
                            @Override
                            public void onNameSuccess(String newName) {
                                // The dialog listener and reference are dropped first, so onPause
                                // no longer calls into this dialog.
                                if (null != mNameFileDialog) {
                                    mNameFileDialog.setNameSuccessListener(null);
                                    mNameFileDialog = null;
                                }
                                mAdapter.mSelectionArray.clear();
                                if (mController == null) {
                                    mRenameTask = Controller.fileRenameWhole(
                                            mActivity,
                                            srcFile, newName);
                                } else {
                                    mRenameTask = mController.fileRenameWhole(
                                            srcFile, newName);
                                }
                                if (null != mRenameTask) {
                                    mRenameTask
                                    .setRenameCompleteListener(new RenameCompleteListener() {
                                        public void onRenameComplete() {
                                            if (null != mRenameTask) {
                                                mRenameTask
                                                .setRenameCompleteListener(null);
                                                mRenameTask = null;
                                            }
                                            destroyActionMode();
                                            onRenameFinish();
                                        }
                                    });
                                }
                            }
                        });
                // Forces the soft keyboard onto the focused view straight after the dialog is
                // shown.
                mNameFileDialog.build().show();
                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mActivity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }
        } else {
            TOAST.SHORT_SHOW(mActivity, R.string.toast_file_not_exist);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNameFileDialog != null) {
            mNameFileDialog.hideSoftInput();
        }

    }

    /**
     * The save path is the current directory. With no controller, or at the controller's root
     * path, it is internal storage instead, so compressing at the root writes the zip to internal
     * storage. One item is passed by path and several as a File array.
     */
    private void onActionCompress(ArrayList<FileWrapper> selectFileList) {
        String savePath = null;
        int filesize = selectFileList.size();
        if (mController == null) {
            savePath = Environment.getInternalSdPath(mActivity);
        } else {
            savePath = mController.getCurrentPath();
            if (savePath.equals(mController.getPathHelper().getRootPath())) {
                savePath = Environment.getInternalSdPath(mActivity);
            }
        }
        if (filesize == 1) {
            mCompressHelper = new CompressHelper(mActivity,
                    "zip", selectFileList.get(0)
                            .getPath(), savePath, this);
        } else {
            File[] choosenFileList = new File[filesize];
            choosenFileList = selectFileList.toArray(choosenFileList);
            mCompressHelper = new CompressHelper(mActivity,
                    "zip", choosenFileList,
                    savePath, this);
        }
        // The listener clears the helper before posting completion through mHandler.
        // onCompressComplete then clears the selection and leaves selection mode.
        mCompressHelper.setCompressListener(new CompressHelper.CompressListener() {
            @Override
            public void onCompressFinish() {
                mCompressHelper.setCompressListener(null);
                mCompressHelper = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCompressComplete(false);
                    }
                });
            }
        });
        mCompressHelper.doCompress();
    }

    /**
     * Uses the same save-path rule as compress. An archive that is not already selected is added
     * to the selection, with mAction set to compress, so a later picker result with it as the only
     * selected item changes the decompress save path.
     */
    public void onActionDeCompress(FileWrapper file) {
        String savePath = null;
        if (mController == null) {
            savePath = Environment.getInternalSdPath(mActivity);
        } else {
            savePath = mController.getCurrentPath();
            if (savePath.equals(mController.getPathHelper().getRootPath())) {
                savePath = Environment.getInternalSdPath(mActivity);
            }
        }
        if (!mAdapter.mSelectionArray.contains(file)) {
            mAdapter.mSelectionArray.add(file);
            mAction = ITEM_CONPRESS;
        }
        mDeCompressHelper = new DeCompressHelper(mActivity, file.getPath(), savePath, this);
        mDeCompressHelper.setDecompressListener(new DeCompressHelper.DecompressListener() {
            @Override
            public void onDecompressFinish() {
                // The completion is acted on only while the helper is still set, and the helper is
                // cleared first, so the completion is posted at most once per helper.
                if (mDeCompressHelper != null) {
                    mDeCompressHelper.setDecompressListener(null);
                    mDeCompressHelper = null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCompressComplete(false);
                        }
                    });
                }
            }
        });
        mDeCompressHelper.doDeCompress();
    }

    /**
     * search set to true suppresses the file browser list refresh that otherwise goes out when
     * there is no controller.
     */
    protected void onCompressComplete(boolean search) {
        mAdapter.mSelectionArray.clear();
        destroyActionMode();
        Messager.send(Messager.MSG_UPDATE_LIST,
                Messager.HANDLER_BROWSER_LIST_VIEW);
        Messager.send(
                Messager.MSG_UPDATE_LIST,
                Messager.HANDLER_CATEGORY_LIST_UPDATE);
        if (mController == null && !search) {
            Messager.send(Messager.MSG_UPDATE_LIST,
                    Messager.HANDLER_FILE_BROWSER_LIST);
        }
    }

    /**
     * One directory opens the directory dialog, one file opens the file dialog, and two or more
     * open the combined dialog. An empty selection shows nothing.
     */
    private void onActionDetail(ArrayList<FileWrapper> fileList) {
        int fileListSize = fileList.size();
        if (fileListSize == 1) {
            if (fileList.get(0).isDirectory()) {
                AlertDialogFactory.getDirectoryDetailAlertDialog(mActivity, fileList.get(0))
                        .show();
            } else {
                AlertDialogFactory.getFileDetailAlertDialog(mActivity, fileList.get(0)).show();
            }
        } else if (fileListSize > 1) {
            AlertDialogFactory.getMultipleFileDetailAlertDialog(mActivity, fileList).show();
        }
    }

    /**
     * Acts only on RESULT_OK. Request 5 is the net-disk target picker and returns right after
     * queueing uploads. Request 10 is the lock check. The code then reads a destination from the
     * SAVE_PATH extra, as the save picker started with request code 4 returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                ArrayList<String> arrayPathArrayList = data
                        .getStringArrayListExtra("localPathArray");
                ArrayList<Integer> fileTypeArrayList = data
                        .getIntegerArrayListExtra("fileTypeArray");
                // An empty path list returns before the remote path or the service list are
                // touched.
                int arraysize = arrayPathArrayList.size();
                if (arraysize == 0) {
                    return;
                }

                mRemotePath = data
                        .getStringExtra("remotePath");
                // Every returned path goes onto the transfer service's list, including paths that
                // updateUploadList later skips because they do not exist.
                NetdiskTransferService.mNewUploadFilesSrcPathArrayList.addAll(arrayPathArrayList);
                if (resetUploadArrayList()) {
                    for (int i = 0; i < arraysize; i++) {
                        // A type of 1 marks a folder, matching how updateFileToNetdisk built the
                        // list.
                        boolean isFolder = fileTypeArrayList.get(i) == 1;
                        String localPath = NetdiskBrowserFragment
                                .getRelativePath(arrayPathArrayList.get(i));
                        updateUploadList(mSrcUploadFileArrayList,
                                mSrcUploadFolderArrayList, localPath, isFolder);
                    }
                    destroyActionMode();
                    endSearchMode();
                    // Folder and file uploads each start on their own worker thread, so the upload
                    // methods post task starts back to the UI thread.
                    if (mSrcUploadFolderArrayList.size() > 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                NetdiskUploadFolder();
                            }

                        }.start();
                    }
                    if (mSrcUploadFileArrayList.size() > 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                NetdiskUploadFileList();
                            }

                        }.start();
                    }
                    String updatePath = NetdiskBrowserFragment.getRelativePath(mRemotePath);
                }
                return;
            }

            if (requestCode == 10 && data != null) {
                String password = data.getStringExtra("password");
                Log.v(TAG, "password received = " + (password != null));
                if (password != null) {
                    onActionEncryp(password);
                }
            }
            String uriString = data.getStringExtra("SAVE_PATH");
            if (uriString == null) {
                Log.e(TAG, "SelectionFragment: target path is null");
                return;
            }
            Log.v(TAG, "onActivityResult uriString = " + uriString);
            uriString = uriString.substring("file://".length());
            // Copied so that clearing the adapter's selection in the handlers below does not empty
            // the source list.
            ArrayList<FileWrapper> source = new ArrayList<FileWrapper>(mAdapter.mSelectionArray);
            if (source == null || (source != null && source.size() == 0)) {
                Log.e(TAG, "SelectionFragment: no file is marked");
                return;
            }
            handleActivityResult(source, uriString);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For copy or cut inside Main, selection mode ends, the browser moves to the destination, and
     * the returned thread is kept in mCopyThread so onDestroy can stop it. Other hosts get the
     * paths back as an activity result and are finished. For compress, only the pending helper's
     * save path changes.
     */
    private void handleActivityResult(ArrayList<FileWrapper> source, String destPath) {
        if (mAction >= 0) {
            switch (mAction) {
                case ITEM_COPY:
                case ITEM_CUT:
                    ArrayList<String> sourcePath = new ArrayList<String>();
                    for (FileWrapper file : source) {
                        sourcePath.add(file.getAbsolutePath());
                    }
                    if (mActivity instanceof Main) {
                        FileWrapper destFolder = FileHelper.validateAndCheckPath(destPath);
                        destroyActionMode();
                        endSearchMode();
                        // Under the edition check, the destination is loaded through a message.
                        // Otherwise Main.init is called directly.
                        if (Utils.isCmcc(mActivity)) {
                            Messager.send(
                                    Messager.MSG_LOAD_DATA,
                                    destPath,
                                    Messager.HANDLER_BROWSER_LIST_VIEW);
                        } else {
                            ((Main)mActivity).init(1, destPath, false);
                        }
                        if (mAction == ITEM_COPY) {
                            mCopyThread = Controller.fileCopy(mActivity, source, destFolder);
                        } else if (mAction == ITEM_CUT) {
                            mCopyThread = Controller.fileCut(mActivity, source, destFolder);
                        }
                    } else {
                        // The extras carry absolute source paths, the destination and the numeric
                        // action code, 12 for copy or 13 for cut.
                        final Intent intent = new Intent();
                        intent.putStringArrayListExtra("SourcePath", sourcePath);
                        intent.putExtra("DestPath", destPath);
                        intent.putExtra("Action", mAction);
                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                        onCopyFinish();
                    }

                    break;
                case ITEM_CONPRESS:
                    if (isHandleDecompress(source) && mDeCompressHelper != null) {
                        mDeCompressHelper.setDeCompressSavePath(destPath);
                    } else {
                        if (mCompressHelper != null) {
                            mCompressHelper.setCompressSavePath(destPath);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Hook for subclasses, called after a copy or cut has been handed back to a host other than
     * Main.
     */
    protected void onCopyFinish() {

    }

    /**
     * True only for exactly one selected item of type 128. For example, a single archive gives
     * true, and an archive plus a file gives false.
     */
    private boolean isHandleDecompress(ArrayList<FileWrapper> source) {
        if (source == null) {
            return false;
        }
        if (source.size() == 0) {
            return false;
        }
        return source.size() == 1 ? source.get(0).getType() == 128 : false;
    }

    /**
     * The thread returned by the copy or cut helper, kept so onDestroy can stop it.
     */
    private Thread mCopyThread;

    /**
     * Builds the parallel path and type lists from the selection, then opens the net-disk picker
     * with request code 5. Without Wi-Fi, a confirmation dialog comes first and the picker starts
     * only from its positive button. An empty selection does nothing.
     */
    private void updateFileToNetdisk() {
        ArrayList<FileWrapper> fileList = mAdapter.mSelectionArray;
        if (fileList == null) {
            return;
        }
        int size = fileList.size();
        if (size == 0) {
            return;
        }
        mLocalPathArray.clear();
        mFileTypeArrayList.clear();
        for (int i = 0; i < size; i++) {
            FileWrapper file = fileList.get(i);
            mLocalPathArray.add(file.getAbsolutePath());

            // type 2 is a folder: 1 marks a folder, 0 a file
            if (file.getType() == 2) {
                mFileTypeArrayList.add(1);
            } else {
                mFileTypeArrayList.add(0);
            }
        }

        if (!WifiInfoHelper.isWifiEnabled(mActivity)) {
            new AlertDialog.Builder(mActivity)
            .setTitle(R.string.netdisk_send_to_netdisk)
            .setMessage(R.string.netdisk_no_wifi_notifiction)
            .setPositiveButton(
                    R.string.netdisk_download_file_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            Intent intent = new Intent(
                                    mActivity,
                                    NetdiskSingleSelectActivity.class);
                            intent.putExtra(
                                    NetdiskBrowserFragment.INTENT_FROM,
                                    NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER);
                            intent.putStringArrayListExtra(
                                    "localPathArray",
                                    mLocalPathArray);
                            intent.putIntegerArrayListExtra(
                                    "fileTypeArray",
                                    mFileTypeArrayList);
                            startActivityForResult(
                                    intent,
                                    5);
                        }
                    })
                    .setNegativeButton(R.string.netdisk_download_file_cancel, null)
                    .show();
        } else {
            Intent intent = new Intent(mActivity, NetdiskSingleSelectActivity.class);
            intent.putExtra(NetdiskBrowserFragment.INTENT_FROM,
                    NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER);
            intent.putStringArrayListExtra("localPathArray", mLocalPathArray);
            intent.putIntegerArrayListExtra("fileTypeArray", mFileTypeArrayList);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Returns false only if either list is null. Both are assigned at construction and never
     * reassigned here.
     */
    private boolean resetUploadArrayList() {
        if (mSrcUploadFileArrayList == null || mSrcUploadFolderArrayList == null) {
            return false;
        } else {
            mSrcUploadFileArrayList.clear();
            mSrcUploadFolderArrayList.clear();
            return true;
        }
    }

    /**
     * Paths that do not exist on disk are skipped. For each existing path, mCurrentPath becomes
     * the part before the last '/', so /sdcard/a/b.txt gives /sdcard/a. The last existing path
     * wins, and later remote paths are built relative to it.
     */
    public void updateUploadList(ArrayList<String> fileList, ArrayList<String> folderList, String uploadPath,
            boolean isFolder) {
        File file = new File(uploadPath);
        if (file.exists()) {
            mCurrentPath = uploadPath.substring(0, uploadPath.lastIndexOf("/"));
            if (!isFolder) {
                fileList.add(uploadPath);
            } else {
                folderList.add(uploadPath);
            }
        }
    }

    /**
     * Walks scanPath depth-first. Regular files go into fileList, and any other entry goes into
     * folderList before the walk descends into it. A directory whose listFiles returns null is
     * skipped.
     */
    private void scanFolder(ArrayList<String> fileList, ArrayList<String> folderList, String scanPath) {
        File[] files = new File(scanPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    fileList.add(file.getPath());
                } else {
                    folderList.add(file.getPath());
                    scanFolder(fileList, folderList, file.getPath());
                }
            }
        }
    }

    /**
     * Chains remote folder creation one folder at a time: each success removes the head of the
     * queue and creates the next folder. When the queue is empty, the file uploads start. Only
     * onSuccess is handled.
     */
    private com.nearme.cs.Callback<CloudServiceResponse> listener2 = new com.nearme.cs.Callback<CloudServiceResponse>() {

        @Override
        public void onSuccess(CloudServiceResponse response) {
            mSrcUploadFolderArrayList.remove(0);
            if (mSrcUploadFolderArrayList.size() > 0) {
                NetdiskMkDirAndUpload();
            } else {
                NetdiskUploadFileList();
            }
        }
    };

    /**
     * Works on the head of the folder queue, which must be non-empty. With remote folder Backup
     * and mCurrentPath /sdcard/Pics, the local folder /sdcard/Pics/trip gives Backup/trip.
     */
    private void NetdiskMkDirAndUpload() {
        String localPath = mSrcUploadFolderArrayList.get(0);
        String relativeLocalPath = getRelativeUploadPath(mCurrentPath, localPath);
        String relativeRemotePath = NetdiskBrowserFragment.getRelativePath(mRemotePath);
        String remotePath = "";

        if (relativeRemotePath == "") {
            remotePath = relativeLocalPath;
        } else {
            remotePath = relativeRemotePath + "/" + relativeLocalPath;
        }

        Log.d("NetdiskMkDir remotePath = " + remotePath);
        CloudServiceHelper.mkDir(remotePath, listener2);
    }

    /**
     * Builds one UploadTask per queued file, using the same remote path rule as folder creation.
     * Each start is posted to the UI thread because this runs on a worker thread. The transfer
     * service is started once after the loop.
     */
    private void NetdiskUploadFileList() {
        int arraysize = mSrcUploadFileArrayList.size();
        for (int i = 0; i < arraysize; i++) {
            String localPath = mSrcUploadFileArrayList.get(i);
            String relativeLocalPath = getRelativeUploadPath(mCurrentPath, localPath);
            String relativeRemotePath = NetdiskBrowserFragment.getRelativePath(mRemotePath);
            String remotePath = null;

            if (relativeRemotePath == "") {
                remotePath = relativeLocalPath;
            } else {
                remotePath = relativeRemotePath + "/" + relativeLocalPath;
            }

            Log.d("localPath = " + localPath + "; remotePath = " + remotePath);
            // Declared final so the posted runnable can start this loop iteration's task.
            final Task task = new UploadTask(localPath, remotePath, listener);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CloudServiceHelper.startTask(task);

                }
            });
        }
        mActivity.startService(new Intent(mActivity, NetdiskTransferService.class));
    }

    // NetDisk Upload Folder
    private void NetdiskUploadFolder() {
        // Builds one folder UploadTask per queued folder, with true as the extra flag. Each task
        // targets the relative remote folder, and the target stays null when that folder is the
        // empty string. All tasks are submitted together on the UI thread, then the transfer
        // service is started.
        mUploadTasks.clear();
        int arraysize = mSrcUploadFolderArrayList.size();
        for (int i = 0; i < arraysize; i++) {
            String localPath = mSrcUploadFolderArrayList.get(i);
            String remotePath = null;
            String relativeRemotePath = NetdiskBrowserFragment.getRelativePath(mRemotePath);

            if (relativeRemotePath != "") {
                remotePath = relativeRemotePath;
            }

            mUploadTasks.add(new UploadTask(localPath, remotePath, true, listener));
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudServiceHelper.startTaskList(mUploadTasks);
            }
        });
        mActivity.startService(new Intent(mActivity, NetdiskTransferService.class));
    }

    /**
     * Progress is ignored. Each status is mapped to an upload, download or invalid action, and
     * NetdiskUtils turns the action and code into toast text. A null text shows nothing, and any
     * other text is shown on the UI thread.
     */
    private TaskListener listener = new TaskListener() {
        @Override
        protected void onProgress(Task task, long progress, long total) {
        }

        @Override
        protected void onStatus(Task task, int status, String msg) {
            String fileName = task.getFileName();
            int taskId = task.getTaskId();
            int errorCode = status;
            int taskType = task.getType();
            int action;
            // task types 0 and 2 map to action 0, types 1 and 3 to action 1
            if (taskType == 0 || taskType == 2) {
                action = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_UPLOAD;
            } else if (taskType == 1 || taskType == 3) {
                action = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DOWNLOAD;
            } else {
                action = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_INVALIDE;
            }
            Log.d("NetdiskBrowserActivity", "FileMultipleBrowser.java: listener onStatus: errorCode = " + errorCode);

            final String toastText = NetdiskUtils.getNetdiskErrorCode(action, errorCode, mActivity);
            if (null != toastText) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mActivity, toastText, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    /**
     * When currentPath is a leading prefix of uploadPath, the prefix and the following separator
     * are removed, so /sdcard/a with /sdcard/a/b/c.txt gives b/c.txt. Equal strings give "". A
     * path without that prefix is returned unchanged, and a null uploadPath gives null.
     */
    public static String getRelativeUploadPath(String currentPath, String uploadPath) {
        String relativePath;
        if (uploadPath == null) {
            relativePath = null;
        } else if (currentPath == null) {
            int index = uploadPath.indexOf("/");
            // With no current path, an upload path containing '/' is returned whole, because the
            // index ends up 0.
            if (index > 0)
                index = 0;
            relativePath = uploadPath.substring(index);
        } else {
            if (uploadPath.regionMatches(0, currentPath, 0, currentPath.length())) {
                if (uploadPath.length() > currentPath.length()) {
                    uploadPath = uploadPath.substring(currentPath.length() + 1);
                } else {
                    uploadPath = "";
                }
            }
            relativePath = uploadPath;
        }
        return relativePath;
    }

    /**
     * Shows the action bar again if it is hidden. It runs after a copy or cut inside Main and
     * after net-disk uploads are queued.
     */
    public void endSearchMode() {
        ActionBar bar = mActivity.getActionBar();
        if (bar != null && !bar.isShowing()) {
            Log.v(TAG, "endSearchMode bar.show()");
            bar.show();
        }
    }

    /**
     * Popup hooks for subclasses. They do nothing here, and dismissPopupWindow is called before
     * most menu actions run.
     */
    public void displayPopupWindow() {

    }

    public void dismissPopupWindow() {

    }

    public void updatePopupWindow() {

    }
}
