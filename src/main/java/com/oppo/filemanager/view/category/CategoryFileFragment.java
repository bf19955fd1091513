/*
 * Shows the files of one media category as a list: arguments supply a content URI, an SQL
 * selection and a category type, and each load is sent as a message to the file browser list
 * handler instead of being queried here. onAttach reads the arguments and builds the adapter,
 * onCreateView builds the layout, list view and content observer, and onResume triggers the load
 * or reruns the current search. The option menu bar is swapped between search, APK and plain
 * category menus by selection mode, search mode and whether the list is empty. In APK categories
 * an install-all action is enabled only when the first list entry has a particular path.
 */
package com.oppo.filemanager.view.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.oppo.filemanager.DatabaseObserver;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.view.dialog.SortDialogFragment;
import com.oppo.filemanager.view.search.CategorySearchFragment;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;

import java.io.File;

public class CategoryFileFragment extends CategorySearchFragment {
    /**
     * These three keys are used both for the fragment arguments and for the ContentValues sent by
     * loadData, so both sides share one naming.
     */
    public static final String P_URI = "URI";

    public static final String P_SQL = "SQL";

    public static final String P_CATEGORY_TYPE = "CATEGORY_TYPE";

    private static final String TAG = "CategoryFileFragment";

    private static final String SORT_DIALOG = "sort_dialog";

    private Uri mUri;

    private String mSql;

    /**
     * Stays -1 only when there are no arguments; Bundle.getInt returns 0 for a missing key, so a
     * bundle without this key sets 0.
     */
    private int mCategoryType = -1;

    private DatabaseObserver mdbObserver;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; content observer callbacks are delivered there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            String uriString = bundle.getString(P_URI);
            mSql = bundle.getString(P_SQL);
            mCategoryType = bundle.getInt(P_CATEGORY_TYPE);
            // Returning here leaves mUri and mAdapter unset, so the list is later built with a
            // null adapter.
            if (uriString == null || mSql == null) {
                return;
            }
            // Any selection containing ".apk" switches on the APK menu and the long-click and
            // install-all rules below.
            if (mSql != null && mSql.contains(".apk")) {
                mIsApkCategory = true;
            }
            mUri = Uri.parse(uriString);
            mAdapter = new CategoryFileListAdapter(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mOppoOptionMenuBar = (OppoOptionMenuBar) inflater.inflate(R.layout.category_file_fragment,
                null);
        mViewGroup = (ViewGroup) mOppoOptionMenuBar.findViewById(R.id.file_list_view_container);
        initEmptyView(mOppoOptionMenuBar);
        mListView = createBrowserListView();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (mIsApkCategory) {
                    ListAdapter adapter = mListView.getAdapter();
                    Object object = adapter.getItem(position);
                    if (object instanceof FileWrapper) {
                        FileWrapper file = (FileWrapper) object;
                        // In APK categories the entries with the paths separator+"i" and
                        // separator+"u" refuse a long click, so they can never start multi-select.
                        if ((FileWrapper.separator + "i").equals(file.getAbsolutePath())
                                || (FileWrapper.separator + "u").equals(file.getAbsolutePath())) {
                            return false;
                        }
                    }
                }

                if (!isSelectEnabled()) {
                    // List positions count header views, so the header count is subtracted to get
                    // an adapter index: with one header, tapping position 3 selects adapter item
                    // 2.
                    CategoryFileFragment.this.setSelectEnabled(true, position
                            - mListView.getHeaderViewsCount());
                }
                // Returning true consumes the long click even when selection was already on.
                return true;
            }
        });
        // Inserted as the first child of the container, ahead of any views the layout already
        // holds there.
        mViewGroup.addView(mListView, 0);

        mOppoMultiSelectHelper = new OppoMultiSelectHelper(mActivity, mOppoOptionMenuBar);
        // Guarded because onAttach skips creating the adapter when the URI or SQL argument is
        // missing.
        if (mAdapter != null) {
            mAdapter.setOppoMultiSelectHelper(mOppoMultiSelectHelper);
        }
        mForeground = (ImageView) mOppoOptionMenuBar.findViewById(R.id.foreground);
        mOppoSearchView = (OppoSearchViewAnim) mOppoOptionMenuBar.findViewById(R.id.search);
        mOppoSearchViewHeader = (OppoSearchViewAnimListHeader) mOppoOptionMenuBar
                .findViewById(R.id.search_header);
        mOppoSearchViewHeader.setVisibility(View.GONE);
        mSearchButton = (Button) mOppoOptionMenuBar.findViewById(R.id.btn_search);
        mSearchButton.setVisibility(View.GONE);

        // Registered once per created view and removed only in onDestroy.
        registerContentObserver();

        super.onCreateView(inflater, container, savedInstanceState);
        return mOppoOptionMenuBar;
    }

    private void initEmptyView(View layout) {
        mOppoEmptyBottle = (OppoEmptyBottle) layout.findViewById(R.id.emptybottle);
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        // A position of -1 means no item is preselected when selection turns on.
        setSelectEnabled(enabled, -1);
    }

    @Override
    public void setSelectEnabled(boolean enabled, int position) {
        super.setSelectEnabled(enabled, position);
        // Only leaving selection is handled here: the menu for the current mode is put back and
        // the shared listener is set on it again.
        if (!enabled) {
            dismissPopupWindow();
            if (isInSearchMode()) {
                mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu, true);
            } else if (mIsApkCategory) {
                mOppoOptionMenuBar.setMenuItems(R.menu.apk_category_file_list_option);
                updateOptionMenuItem();
            } else {
                // The plain category menu is the only one set with the extra count and flag
                // arguments.
                mOppoOptionMenuBar.setMenuItems(R.menu.category_browser_file_list_option,
                        2, true);
            }
            mOppoOptionMenuBar.setOnOptionsItemSelectedListener(mOnOptionsItemSelectedListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is reloaded while items are selected; in search mode the stored query is run
        // again instead of loading the whole category.
        if (!isSelectEnabled()) {
            if (isInSearchMode()) {
                if (mListView != null) {
                    mListView.search(mQuery);
                }
            } else {
                loadData();
            }
        }
    }

    protected CategoryFileListView createBrowserListView() {
        return new CategoryFileListView(this, mHeader, mIsApkCategory);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        ((CategoryFileListView) mListView).onDestroy();
        unregisterContentObserver();
        mListView.unRegisterHandler();
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.setOnOptionsItemSelectedListener(null);
            mOppoOptionMenuBar = null;
        }
        mOppoEmptyBottle = null;
        // Null when onAttach returned early, so the adapter's thread is stopped only if it exists.
        if (mAdapter != null) {
            mAdapter.destoryThread();
        }
    }

    private void loadData() {
        // The request carries the same three values the fragment was given; the handler receiving
        // MSG_LOAD_DATA does the query.
        ContentValues values = new ContentValues();
        values.put(P_URI, mUri.toString());
        values.put(P_SQL, mSql);
        values.put(P_CATEGORY_TYPE, mCategoryType);
        Messager.send(Messager.MSG_LOAD_DATA, values, Messager.HANDLER_FILE_BROWSER_LIST);
    }

    private OppoOptionMenuBar.OnOptionsItemSelectedListener mOnOptionsItemSelectedListener = new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
        public boolean onOptionsItemSelected(OppoMenuItem item) {
            boolean handled = false;
            if (item != null) {
                final int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.action_edit:
                        // An edit request made while the search view is animating returns false
                        // and changes nothing.
                        if (isInSearchMode() && isAniming()) {
                            return handled;
                        }
                        setSelectEnabled(true, -1);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.id.action_sort:
                        actionSort();
                        break;
                    case R.id.action_install_all:
                        actionInstall();
                        break;
                    default:
                        break;
                }
                // Any non-null item counts as handled, including ids that match no case; only a
                // null item returns false.
                handled = true;
            }
            return handled;
        }
    };

    private void initOppoOptionMenuBar() {
        if (mIsApkCategory) {
            mOppoOptionMenuBar.setMenuItems(R.menu.apk_category_file_list_option);
        } else {
            mOppoOptionMenuBar.setMenuItems(R.menu.category_browser_file_list_option);
        }
        mOppoOptionMenuBar.setOnOptionsItemSelectedListener(mOnOptionsItemSelectedListener);
    }

    @Override
    public void updateOptionMenuBar() {
        super.updateOptionMenuBar();
        if (mIsApkCategory) {
            if (!isSelectEnabled()) {
                updateOptionMenuItem();
            }
        }
    }

    @Override
    protected void updateOppoOptionMenuBar(boolean isEmpty) {
        if (mOppoOptionMenuBar == null) {
            Log.e(TAG, "try to updateOppoOptionMenuBar but it is null");
            return;
        }
        // The menu is rebuilt only in normal browsing; during selection or search just the
        // superclass update runs.
        if (!isSelectEnabled() && !isInSearchMode()) {
            if (isEmpty) {
                // An empty list hides the search header and the major operation, as there is
                // nothing to search or act on.
                setSearchHeaderVisible(false);
                mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
            } else {
                setSearchHeaderVisible(true);
                mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
            }

            initOppoOptionMenuBar();

            // Same rule as updateOptionMenuItem: install-all is enabled only if adapter item 0 has
            // the path File.separator + "u", for example "/u" on Android; any other first path
            // disables it.
            if (mIsApkCategory && !isEmpty) {
                OppoMenuItem menuItem = mOppoOptionMenuBar.findMenuItem(R.id.action_install_all);
                if (menuItem != null && mAdapter instanceof CategoryFileListAdapter) {
                    String firstItem = ((CategoryFileListAdapter) mAdapter).getItem(0)
                            .getAbsolutePath();
                    if ((File.separator + "u").equals(firstItem)) {
                        menuItem.setEnabled(true);
                    } else {
                        menuItem.setEnabled(false);
                    }
                    mOppoOptionMenuBar.invalidateOptionMenuBar();
                }
            }
        }
        // Runs in every case after the null check, whatever the mode.
        super.updateOppoOptionMenuBar(isEmpty);
    }

    public void updateOptionMenuItem() {
        // The count check makes getItem(0) below point at an existing entry; with an empty list or
        // in search mode the item keeps its state.
        if (!isInSearchMode() && mOppoOptionMenuBar != null && mAdapter != null
                && mAdapter.getCount() > 0) {
            OppoMenuItem menuItem = mOppoOptionMenuBar.findMenuItem(R.id.action_install_all);
            if (menuItem == null) {
                return;
            }
            if (mAdapter instanceof CategoryFileListAdapter) {
                String firstItem = ((CategoryFileListAdapter) mAdapter).getItem(0)
                        .getAbsolutePath();
                if ((File.separator + "u").equals(firstItem)) {
                    menuItem.setEnabled(true);
                } else {
                    menuItem.setEnabled(false);
                }
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }
        }
    }

    private void actionSort() {
        final SortDialogFragment newFragment = new SortDialogFragment();
        Bundle bundle = new Bundle();
        // The "record_mode" value "category" is passed to the sort dialog as its only argument.
        bundle.putString("record_mode", "category");
        newFragment.setArguments(bundle);
        showDialog(newFragment, SORT_DIALOG);
        newFragment.setSortCompleteListener(new SortDialogFragment.SortCompleteListener() {
            public void onSortComplete(int sortMode) {
                // In search mode the new order is applied by rerunning the query and sortMode is
                // not used; otherwise sortMode goes as the first integer argument of MSG_SORT.
                if (isInSearchMode()) {
                    if (mListView != null) {
                        mListView.search(mQuery);
                    }
                } else {
                    Messager.send(Messager.MSG_SORT, sortMode, 0, Messager.HANDLER_FILE_BROWSER_LIST);
                }
            }
        });
    }

    private void actionInstall() {
        // Installing asks for confirmation first; cancel has no listener and just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.install_all_dialog_message);
        builder.setTitle(R.string.menu_file_list_install_all);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each check returns without starting the service, so an empty list or a detached
                // fragment does nothing.
                if (mListView == null) {
                    return;
                }
                ListAdapter adapter = mListView.getAdapter();
                if (adapter == null) {
                    return;
                }
                final int size = adapter.getCount();
                if (size <= 0) {
                    return;
                }
                if (mActivity == null) {
                    return;
                }

                // The service is started with no extras; the button is then disabled so the bar no
                // longer offers install-all.
                Intent serviceIntent = new Intent(mActivity, ApkOperateService.class);
                mActivity.startService(serviceIntent);
                if (null != mOppoOptionMenuBar) {
                    mOppoOptionMenuBar.findMenuItem(R.id.action_install_all).setEnabled(false);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void showDialog(DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // An older fragment with the same tag is removed in the same transaction, so at most one
        // sort dialog is shown.
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the Back key pop the dialog; show(ft, tag) commits the
        // transaction.
        ft.addToBackStack(null);
        dialogFragment.show(ft, tag);
    }

    private void registerContentObserver() {
        ContentResolver cr = mActivity.getContentResolver();
        mdbObserver = new DatabaseObserver(mHandler, 4, mActivity);
        // notifyForDescendants is true, so a change to any URI under the media provider reaches
        // the observer, not just this category's URI.
        cr.registerContentObserver(Uri.parse("content://media/"), true, mdbObserver);
    }

    private void unregisterContentObserver() {
        // The null check and reset make a second call do nothing.
        if (mdbObserver != null) {
            ContentResolver cr = mActivity.getContentResolver();
            cr.unregisterContentObserver(mdbObserver);
            mdbObserver = null;
        }
    }
}
