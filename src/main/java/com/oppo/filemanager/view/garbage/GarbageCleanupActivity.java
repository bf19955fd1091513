/*
 * Shows a screen of garbage groups in an expandable list, lets the user mark whole groups or
 * single child items, and hands the marked selection to an AsyncGarbageCleanupHelper to clean. The
 * menu bar's cleanup item starts a run through clickEvent, which passes the adapter's current
 * selections to the helper and registers the activity as its listener. The helper reports progress
 * back through the listener callbacks, and each one is posted to a main-looper Handler before it
 * touches the adapter, list or menu bar. Once a run reports its final state, mFinishState locks
 * further marking, and the same cleanup item then closes the screen.
 */
package com.oppo.filemanager.view.garbage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener for groups and children and as the helper's status listener, so
 * one object holds the shared state that both paths read.
 */
public class GarbageCleanupActivity extends BaseActivity implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        AsyncGarbageCleanupHelper.GarbageCleanupStatesListener {

    private static final String TAG = "GarbageCleanupActivity";

    /**
     * Set to true only when onUpdateUI receives state 4 and never reset here. After that, group
     * and child clicks fall through unhandled and the adapter is told the run is over.
     */
    private boolean mFinishState = false;

    /**
     * Bound to the main looper so every helper callback can post its view and adapter changes to
     * the UI thread, whatever thread the helper calls from.
     */
    private Handler mHandler;

    private ExpandableListView mListView;

    private GarbageExpandAdapter mAdapter;

    private AsyncGarbageCleanupHelper mAsyncGarbageCleanupHelper;

    private OppoOptionMenuBar mOppoOptionMenuBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBar(getActionBar());
        mHandler = new Handler(getMainLooper());
        // The inflated layout root is the menu bar itself, so it must exist before initMenuBar and
        // before findViewById can locate the list inside it.
        mOppoOptionMenuBar = (OppoOptionMenuBar) LayoutInflater.from(this).inflate(
                R.layout.garbage_cleanup_layout, null);
        setContentView(mOppoOptionMenuBar);
        initMenuBar();
        mListView = (ExpandableListView) findViewById(R.id.expande_list);
        // Created before clickEvent runs at the end of onCreate, because clickEvent does nothing
        // while the helper is null.
        mAsyncGarbageCleanupHelper = new AsyncGarbageCleanupHelper(this);
        // Removes the default expand arrow on each group.
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        mAdapter = new GarbageExpandAdapter(GarbageCleanupActivity.this);
        // Adapter-side mark changes refresh the cleanup item through the same updateButtonState
        // used by the click handlers.
        mAdapter.setOnUpdateButtonStateListener(new GarbageExpandAdapter.OnUpdateButtonStateListener() {
            @Override
            public void onUpdate() {
                updateButtonState();
            }
        });
        mListView.setAdapter(mAdapter);
        // Runs once at creation with whatever the adapter reports as already selected. If nothing
        // is selected, no cleanup starts.
        clickEvent();

    }

    private void initMenuBar() {
        mOppoOptionMenuBar.setMenuItems(R.menu.auto_cleanup_menu, 2);
        mOppoOptionMenuBar
                .setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
                    @Override
                    public boolean onOptionsItemSelected(OppoMenuItem item) {
                        // The cleanup item either closes the screen, is ignored during a run, or
                        // starts a new run. The settings item opens AutoCleanupActivity.
                        final int id = item.getItemId();
                        if (id == R.id.action_cleanup) {
                            // State 4: cleanup already finished, so the button closes the screen
                            if (mAsyncGarbageCleanupHelper != null
                                    && mAsyncGarbageCleanupHelper.getState() == 4) {
                                // finish() sets the helper to null, so the check below sees null
                                // and falls through to clickEvent. clickEvent then returns at
                                // once, so no new run starts.
                                finish();
                            }

                            if (mAsyncGarbageCleanupHelper != null
                                    && mAsyncGarbageCleanupHelper.isRunning()) {
                                Log.d(TAG, "clean up runner is running ,do not click event");
                            } else {
                                clickEvent();
                            }
                            // The click counts as handled even when it is ignored during a run.
                            return true;
                        } else if (id == R.id.action_settings) {
                            final Intent intent = new Intent(GarbageCleanupActivity.this,
                                    AutoCleanupActivity.class);
                            startActivity(intent);
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Null-checked because onDestroy clears mOppoOptionMenuBar while helper callbacks posted
     * earlier may still run. The invalidate call redraws the bar so the change shows.
     */
    private void setCleanupItemEnabled(boolean enable) {
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_cleanup, enable);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }
    }

    /**
     * Same null rule as setCleanupItemEnabled. The title is replaced in place and the bar is
     * redrawn.
     */
    private void setCleanupItemText(String text) {
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.setMenuItemTitle(R.id.action_cleanup, text);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }
    }

    private void clickEvent() {
        if (mAsyncGarbageCleanupHelper != null) {
            boolean state = false;
            // Copies the adapter's marked group indices into a new list, so the helper gets a list
            // separate from the one the adapter returned.
            ArrayList<Integer> list = new ArrayList<Integer>(mAdapter.getGroupMarkItem());

            List<AsyncGarbageCleanupHelper.GarbageItem> appGarbageItemList = mAdapter.getAppGargbageSelectedItems();

            List<AsyncGarbageCleanupHelper.GarbageItem> largeFileItemList = mAdapter.getLargeGarbageSelectedItems();

            List<AsyncGarbageCleanupHelper.GarbageItem> duplicateApkItemList = mAdapter.getDuplicateApkSelectedItems();

            // Each of the four selections is passed to the helper only when it is non-empty. state
            // records whether at least one was passed.
            if (list != null && !list.isEmpty()) {
                state = true;
                mAsyncGarbageCleanupHelper.setActionOperate(list);
            }

            if ((appGarbageItemList != null) && !appGarbageItemList.isEmpty()) {
                mAsyncGarbageCleanupHelper.setAppGarbageCleanupItem(appGarbageItemList);
                state = true;
            }
            if ((largeFileItemList != null) && !largeFileItemList.isEmpty()) {
                mAsyncGarbageCleanupHelper.setLargeFileCleanupItem(largeFileItemList);
                state = true;
            }
            if ((duplicateApkItemList != null) && !duplicateApkItemList.isEmpty()) {
                mAsyncGarbageCleanupHelper.setDuplicateCleanupItem(duplicateApkItemList);
                state = true;
            }
            if (state) {
                // The listener is registered just before cleanUp so that every status callback
                // from this run reaches this activity. With no selection, cleanUp is never called.
                mAsyncGarbageCleanupHelper.setGarbageCleanupStatesListener(this);
                mAsyncGarbageCleanupHelper.cleanUp();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The action bar's home button closes the screen the same way the back navigation
                // does.
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // After finish() the helper is already null, so stopRunning is not called a second time
        // here. Detaching the menu listener and nulling the bar makes the later setter calls skip
        // their work.
        super.onDestroy();
        if (mAsyncGarbageCleanupHelper != null) {
            mAsyncGarbageCleanupHelper.stopRunning();
            mAsyncGarbageCleanupHelper = null;
        }
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.setOnOptionsItemSelectedListener(null);
            mOppoOptionMenuBar = null;
        }
    }

    @Override
    public void finish() {
        // Stops the helper when the screen closes, not only when it is destroyed. The menu handler
        // relies on this null to keep clickEvent from starting a new run.
        super.finish();
        if (mAsyncGarbageCleanupHelper != null) {
            mAsyncGarbageCleanupHelper.stopRunning();
            mAsyncGarbageCleanupHelper = null;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Marking is allowed only while the group's progress state is non-zero and no run has
        // finished.
        if (mAdapter.getGroupItemProgressState(groupPosition) != 0 && !mFinishState) {
            // Groups 4, 5 and 6 are marked through their children
            if (groupPosition != 4 && groupPosition != 5 && groupPosition != 6) {
                mAdapter.markGroupItem(groupPosition);
                updateButtonState();
                // Returning true consumes the click, so these groups toggle their mark instead of
                // expanding. Groups 4 to 6 return false and expand normally.
                return true;
            }
        }
        return false;
    }

    private void updateButtonState() {
        ArrayList<Integer> typeList = mAdapter.getGroupMarkItem();
        // The cleanup item is enabled when at least one group is marked or any of the three child
        // lists has a marked item. For example, no groups and one duplicate-APK child gives
        // enabled.
        if ((typeList != null && typeList.size() > 0) || mAdapter.getChildMarkItem() > 0
                || mAdapter.getLargeFileChildMarkItem() > 0
                || mAdapter.getDuplicateApkChildMarkItem() > 0) {
            setCleanupItemEnabled(true);
        } else {
            setCleanupItemEnabled(false);
        }
    }

    @Override
    public void onFinish(final int action, final long length, final int count, final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only state 3 marks the group as finished. The progress indicator is hidden for
                // every reported action.
                if (state == 3) {
                    mAdapter.setGroupItemFinish(action);
                }
                mAdapter.setGroupItemProgress(action, View.GONE);

                // Action 3 reports a count instead of a size
                if (action == 3) {
                    mAdapter.setGroupData(action, count);
                } else {
                    mAdapter.setGroupData(action, length);
                }
            }
        });
    }

    @Override
    public void onUpdateUI(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // States 1 and 3 disable both the button and the list while work runs. State 1
                // shows progress on every group, and state 3 only on the marked groups. State 2
                // re-enables both.
                switch (state) {
                    case 1:
                        setCleanupItemEnabled(false);
                        mListView.setEnabled(false);
                        setCleanupItemText(getResources().getString(
                                R.string.garbage_btn_scaning_text));

                        mAdapter.setAllGroupItemProgress(View.VISIBLE);
                        break;
                    case 2:
                        setCleanupItemEnabled(true);
                        mListView.setEnabled(true);
                        setCleanupItemText(getResources().getString(
                                R.string.garbage_btn_scan_stop_text));
                        break;
                    case 3: {
                        setCleanupItemEnabled(false);
                        mListView.setEnabled(false);
                        setCleanupItemText(getResources().getString(
                                R.string.garbage_btn_cleanup_text));
                        final ArrayList<Integer> list = mAdapter.getGroupMarkItem();
                        final int size = list.size();
                        for (int i = 0; i < size; i++) {
                            mAdapter.setGroupItemProgress(list.get(i), View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 4: {
                        if (mAsyncGarbageCleanupHelper != null) {
                            // Builds one toast from the helper's total deleted bytes, formatted
                            // for display, and its deleted folder count, joined by a comma.
                            final String cleanFinishToast = getResources()
                                    .getString(
                                            R.string.clean_finish_toast,
                                            Utils.byteCountToDisplaySize(mAsyncGarbageCleanupHelper
                                                    .getTotalDeletedFileSize())
                                                    + ", "
                                                    + getResources()
                                                            .getString(
                                                                    R.string.garbage_folder_count,
                                                                    mAsyncGarbageCleanupHelper
                                                                            .getDeletedFolderCount()));
                            Toast.makeText(GarbageCleanupActivity.this, cleanFinishToast,
                                    Toast.LENGTH_SHORT).show();
                            // The helper is stopped and its deleted totals are reset after they
                            // are read, so the next toast does not add to this run's numbers.
                            mAsyncGarbageCleanupHelper.stopRunning();
                            mAsyncGarbageCleanupHelper.resetDeletedParam();
                        }
                        mFinishState = true;
                        // The button stays enabled after the run. The menu handler then treats
                        // state 4 as a request to close the screen.
                        setCleanupItemEnabled(true);
                        mListView.setEnabled(true);
                        setCleanupItemText(getResources().getString(
                                R.string.garbage_btn_clean_finish_text));
                        if (mAdapter != null) {
                            mAdapter.setFinishState(mFinishState);
                        }
                        // Tells the category list and the browser list to refresh, since files
                        // were removed.
                        Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_CATEGORY_LIST_UPDATE);
                        Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_BROWSER_LIST_VIEW);
                    }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onAppGarbageFinish(final List<AsyncGarbageCleanupHelper.GarbageItem> list) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hands the adapter its own LinkedList copy, so later changes to the helper's list
                // do not alter the displayed children.
                mAdapter.setChildData(new LinkedList<AsyncGarbageCleanupHelper.GarbageItem>(list));
            }
        });
    }

    @Override
    public void onLargeFileFinish(final List<AsyncGarbageCleanupHelper.GarbageItem> list, boolean isStop) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setLargeFileChildDate(new LinkedList<AsyncGarbageCleanupHelper.GarbageItem>(list));
                // When the scan was not stopped, group 5 is marked automatically so its items are
                // included in the next cleanup.
                if (!isStop) {
                    mAdapter.markGroupItem(5);
                }
            }
        });
    }

    @Override
    public void onDuplicateApkFinish(final List<AsyncGarbageCleanupHelper.GarbageItem> list, boolean isStop) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                android.util.Log.d("devuser", "scan apk finish size = " + list.size());
                mAdapter.setDuplicateChildDate(new LinkedList<AsyncGarbageCleanupHelper.GarbageItem>(list));
                // Same rule as for large files: an uninterrupted scan marks group 6 automatically.
                if (!isStop) {
                    mAdapter.markGroupItem(6);
                }
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // Uses the same guard as onGroupClick. Only children of groups 4, 5 and 6 change marks,
        // but any child click that passes the guard is consumed and refreshes the button.
        if (mAdapter.getGroupItemProgressState(groupPosition) != 0 && !mFinishState) {
            if (groupPosition == 4) {
                mAdapter.markAppGarbageChildItem(groupPosition, childPosition);
            }
            if (groupPosition == 5) {
                mAdapter.markLargeFileChildItem(groupPosition, childPosition);
            }

            if (groupPosition == 6) {
                mAdapter.markDuplicateApkChildItem(groupPosition, childPosition);
            }
            updateButtonState();
            return true;
        }
        return false;
    }
}
