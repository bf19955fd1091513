/*
 * Browses a cloud disk folder in a pager fragment. It lists folders, runs searches, selects items
 * to delete, copy, move or download, and starts uploads and folder creation. Listings arrive
 * asynchronously from CloudServiceHelper into a staging list, are checked for default folders at
 * the root and cached through DataBaseUtils. MSG_REFRESH_LIST on mHandler then commits them to the
 * visible list and makes the staged path current. Edits run on NetdiskActionThread; their
 * callbacks clear cached listings for the affected paths, set the static mChanged flag and post a
 * reload. pressBack, path-bar clicks and folder clicks keep mCurrentPath, mTempCurrentPath, the
 * BackStack and per-depth scroll positions in step.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.CloudServiceResponse;
import com.nearme.cs.DownloadTask;
import com.nearme.cs.Task;
import com.nearme.cs.TaskListener;
import com.nearme.cs.UploadTask;
import com.nearme.ocloud.account.OcloudAccountAgent;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BackStack;
import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.OnFragmentPageStateChanged;
import com.oppo.filemanager.view.pager.DisplayFragment;
import com.oppo.filemanager.view.path.OnPathClickListener;
import com.oppo.filemanager.view.path.OnPathVisibilityListener;
import com.oppo.filemanager.view.path.PathBar;
import com.oppo.filemanager.view.search.AbstractSearchFragment;
import com.oppo.statistics.NearMeStatistics;
import com.oppo.util.OppoListBackToTopUtils;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each implemented listener interface routes one kind of event into the methods below: list item
 * clicks, view clicks, back presses, menu bar items, multi-choice scrolling, pager page selection
 * and list scrolling.
 */
public class NetdiskBrowserFragment extends AbstractSearchFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        OnBackPressed, OppoOptionMenuBar.OnOptionsItemSelectedListener,
        OppoListView.ScrollMultiChoiceListener,
        OnFragmentPageStateChanged, AbsListView.OnScrollListener {
    private static final String TAG = "NetdiskBrowserFragment";

    /**
     * Size of mListViewFirstVisablePos, so scroll positions are remembered for depths 1 through
     * 20. updateListFirstVisablePos stores nothing for deeper folders, and MSG_REFRESH_LIST
     * restores a position only while the depth is below this value.
     */
    private static final int NETDISK_MAX_DIR_DEPTH = 20;

    /**
     * Message codes for mHandler.dispatchMessage; codes the switch does not name fall through to
     * its default branch and do nothing.
     */
    public static final int MSG_REMOVE_UPDATE_PROGRESS = 1;

    public static final int MSG_REFRESH_LIST = 2;

    public static final int MSG_UPDATE_LISTVIEWDATA = 3;

    public static final int MSG_ONRESUME_UPDATE_LISTVIEWDATA = 4;

    public static final int MSG_SHOW_FILEDETAIL = 5; // 0x5

    public static final int MSG_EXCUTE_ACTION_END = 6; // 0x6

    public static final int MSG_GET_LIST_DATA_ONCHANGE = 7;

    public static final int MSG_GET_LIST_DATA_ONSUCCESS = 8; // 0x8

    public static final int MSG_MAKE_DEFAULT_CALLBACK = 9; // 0x9

    public static final int MSG_REMOVE_GETTING_INFO_PROGRESS = 10; // 0xa

    public static final int MSG_REMOVE_EXCUTE_OPERATION_PROGRESS = 11; // 0xb

    public static final int MSG_CHECK_SAME_NAME_FILE_END = 12; // 0xc

    public static final int MSG_REFRESH_FOR_ICON_STATE_ON_RESUME = 13; // 0xd

    public static final int MSG_SEARCH_COMPLETE = 14;

    // intent from
    public static final String INTENT_FROM = "IntentFrom";

    /**
     * Values for mIntentFrom and the INTENT_FROM extra. onCreateView chooses between
     * INTENT_FROM_TAB_HOST and INTENT_FROM_NEARME_CLOUD, and resume() uses that choice to decide
     * whether to reload. copyOrMoveFileToNetdisk sends INTENT_FROM_NETDISK_BROWSER to the folder
     * picker.
     */
    public static final int INTENT_FROM_NONE = -1;

    public static final int INTENT_FROM_NETDISK_SEARCHLIST = 0; // 0x0

    public static final int INTENT_FROM_FILEBROWSER = 1; // 0x1

    public static final int INTENT_FROM_NEARME_CLOUD = 2; // 0x2

    public static final int INTENT_FROM_TAB_HOST = 3; // 0x3

    public static final int INTENT_FROM_NETDISK_BROWSER = 4; // 0x4

    /**
     * Intent extra keys. onActivityResult reads REMOTE_PATH, LOCAL_PATH_ARRAY, FILE_TYPE_ARRAY and
     * ACTION_TYPE back from the picker's result, and copyOrMoveFileToNetdisk sends ACTION_TYPE
     * out.
     */
    public static final String REMOTE_PATH = "remotePath";

    public static final String FILE_TYPE_ARRAY = "fileTypeArray";

    public static final String LOCAL_PATH_ARRAY = "localPathArray";

    public static final String ACTION_TYPE = "actionType";

    public static final String CURRENT_PATH = "CurrentPath";

    /**
     * Operation codes kept in mActionType and passed through the ACTION_TYPE extra.
     * onNetdiskAction dispatches on DELETE, MOVE and COPY, and onActivityResult also handles
     * DOWNLOAD.
     */
    public static final int ACTION_NONE = 20;

    public static final int ACTION_DELETE = 21;

    public static final int ACTION_MOVE = 22;

    public static final int ACTION_COPY = 23;

    public static final int ACTION_DOWNLOAD = 24;

    public static final int ACTION_RENAME = 25;

    /**
     * API action kinds that are passed with a response code to NetdiskUtils.getNetdiskErrorCode,
     * which returns the toast text for that pair or null.
     */
    public static final int NETDISK_API_ACTION_TYPE_INVALIDE = -1;

    public static final int NETDISK_API_ACTION_TYPE_UPLOAD = 0;

    public static final int NETDISK_API_ACTION_TYPE_DOWNLOAD = 1;

    public static final int NETDISK_API_ACTION_TYPE_COPY = 2;

    public static final int NETDISK_API_ACTION_TYPE_MOVE = 3;

    public static final int NETDISK_API_ACTION_TYPE_MKDIR = 4;

    public static final int NETDISK_API_ACTION_TYPE_RENAME = 5;

    public static final int NETDISK_API_ACTION_TYPE_GETMETE = 6;

    public static final int NETDISK_API_ACTION_TYPE_DELETE = 7;

    public static final int NETDISK_API_ACTION_TYPE_SEARCH = 8;

    /**
     * Request codes for startActivityForResult. onActivityResult handles only MULTIPLE_CHOICE and
     * SINGLE_SELECT, so results for the other codes are ignored apart from setting
     * mIsStartFromOnActivityResult.
     */
    public static final int NETDISK_BROWSER_ENTER_MULTIPLE_CHOICE = 0; // 0x0

    public static final int NETDISK_BROWSER_ENTER_SINGLE_SELECT = 1; // 0x1

    public static final int NETDISK_BROWSER_ENTER_TRANSFER_MANAGER = 3; // 0x3

    public static final int NETDISK_BROWSER_ENTER_SELECT_UPLOAD_FILE = 6; // 0x6

    public static final int CONTEXTMENU_ITEM_DELETE = 0; // 0x0

    /**
     * Ids for the fragment's own showDialog, onCreateDialog and removeDialog below, not the
     * Activity dialog API.
     */
    public static final int DLG_DELETE = 1; // 0x1

    public static final int DLG_UPDATE_PROCESS = 2; // 0x2

    public static final int DLG_GETTING_INFO_PROCESS = 3; // 0x3

    public static final int DLG_EXCUTE_OPERATION_PROCESS = 4; // 0x4

    /**
     * Starting value of mTryRefreshCount, the number of one-second refresh rounds
     * MSG_REFRESH_FOR_ICON_STATE_ON_RESUME may run once the transfer service is gone.
     */
    private static final int NETDISK_TRY_REFRESH_MAX_COUNT = 6;

    // Boolean
    public static boolean mChanged = false;

    // Strings
    public static String NETDISK_DEFAULT_PATH = "/apps/NearMe网盘"; // Current
                                                                // default
                                                                // netdisk path
    private static String NETDISK_DEFAULT_DOWNLOAD_PATH = null;

    /**
     * Remote paths of the current download tasks, rebuilt by updateTransferTaskPathList and read
     * by isPathFileInDownloadingState. Access is guarded by
     * FileManager.mNetdiskTransferTaskPathListLock, and the list is static, so it is shared across
     * instances.
     */
    public static ArrayList<String> mTransferTaskPathArrayList = new ArrayList<String>();

    /**
     * Set when onCreateDialog builds each progress dialog. The MSG_REMOVE_* handler cases test
     * these for null before removing the matching dialog.
     */
    private ProgressDialog mUpdateProcessDlg = null;

    private ProgressDialog mGettingInfoProcessDlg = null;

    private ProgressDialog mExcuteOperationProcessDlg = null;

    /**
     * The dialogs returned by onCreateDialog, held so removeDialog can dismiss the one registered
     * under each id.
     */
    private Dialog mUpdatePregressDialog;

    private Dialog mGetInfoProgressDialog;

    private Dialog mExcuteOperationProgresDialog;

    private Dialog mDeleteDialog;

    /**
     * Operation being run. It picks the progress title in onCreateDialog and is replayed by
     * checkExistSameNameFileAndExcuteOperation after the name check.
     */
    private int mActionType = ACTION_NONE;

    /**
     * Holds one entry per folder level entered: refreshList pushes when the path grows, pressBack
     * and pressPathSelected pop, and setBackStack rebuilds it after a copy or move.
     */
    private BackStack mBackStack;

    /**
     * Folder whose listing is shown. It only changes to mTempCurrentPath when MSG_REFRESH_LIST
     * commits a freshly loaded listing.
     */
    public String mCurrentPath = null;

    /**
     * Folder being loaded or targeted. Navigation sets it before a reload, and the list callbacks
     * and checkDefaultFolders compare against it rather than mCurrentPath.
     */
    public String mTempCurrentPath = null;

    public NetdiskFileListAdapter mNetdiskFileListAdapter;

    public OppoListView mListView;

    /**
     * Items an operation works on. handleData fills it from the adapter's selection, and
     * onActivityResult and the single-file download path rebuild it.
     */
    private ArrayList<NetdiskFile> mSrcFiles = new ArrayList<NetdiskFile>();

    private NetdiskNameFileDialog mDialog;

    private OppoMultiSelectHelper mOppoMultiSelectHelper;

    private NetdiskModeCallback mModeCallback;

    private ImageView mRefreshBtn;

    private View mRefreshView;

    private PathBar mPathBar;

    private OppoEmptyBottle mOppoEmptyBottle;

    private Context mContext = null;

    /**
     * Starts from the static default, which is still null until onAttach computes it, so onAttach
     * assigns this field again.
     */
    private String mCurDownloadPath = NETDISK_DEFAULT_DOWNLOAD_PATH;

    /**
     * Local download folder, created in onCreateView if it does not exist yet.
     */
    private File mLocalNetdisk; // the local file handler for netdisk

    private View mLayout; // current view

    private ContentResolver mContentResolver = null;

    /**
     * True when no account is logged in or the last listing request failed; passed to the adapter
     * as its account mode on every refresh.
     */
    private boolean mNoAccountMode = false;

    /**
     * Marks a listing started while in no-account mode. onResume clears it and shows the progress
     * view again.
     */
    private boolean mIsLoginning = false;

    /**
     * Re-entry guard for netDiskGetListviewData. It is set before CloudServiceHelper.list and
     * cleared in each callback, so a second request made while one is pending is dropped.
     */
    private boolean mIsInGettingListViewDateThread = false;

    /**
     * Set after any delete callback and cleared by searchEnd.
     */
    private boolean mHasDelete;

    /**
     * Written into the cache by MSG_GET_LIST_DATA_ONCHANGE, and reset to null in onCreateView and
     * onStart.
     */
    private String mAnchor;

    /**
     * True after a listing was received and accepted. resume() reloads from the tab host only
     * while this is false or mChanged is set.
     */
    private boolean mIsFirstRefreshed = false;

    private RelativeLayout mProgressLayout = null;

    private RelativeLayout mNoLoginLayout = null;

    private RelativeLayout mAlreadyLoginLayout = null;

    /**
     * Mirrors whether the progress layout is shown; isRefreshing returns it and back navigation
     * checks it.
     */
    private boolean mIsInProgress = false;

    /**
     * Cached connectivity result, refreshed before loads and when navigating back while offline.
     */
    private boolean mIsInNetworkConnetion = true;

    /**
     * Countdown for the default-folder check and the mkDir callbacks in checkDefaultFolders; the
     * reload is triggered when it reaches zero.
     */
    private int mRemainMakeFolderCounts = 0;

    /**
     * Decided in onCreateView from DisplayFragment.mActionNetdisk and read by resume().
     */
    private int mIntentFrom;

    /**
     * Set by onActivityResult so that the following onStart keeps the cache and the following
     * resume() skips one reload; resume() clears it.
     */
    private boolean mIsStartFromOnActivityResult = false;

    /**
     * First visible list position per folder depth, index depth-1, used to restore scrolling when
     * returning to a level.
     */
    private int[] mListViewFirstVisablePos = new int[NETDISK_MAX_DIR_DEPTH];

    /**
     * Last path seen by refreshList, used to detect whether navigation went deeper and a
     * back-stack entry must be pushed.
     */
    private String mPreCurrentPath = null;

    /**
     * Staging list filled by the listing callback; MSG_REFRESH_LIST copies it into mListViewData
     * on the handler thread.
     */
    private ArrayList<NetdiskFile> mTempListViewDate = new ArrayList<NetdiskFile>();

    /**
     * Data shown by the adapter. Search callbacks replace the reference entirely instead of
     * filling it.
     */
    private ArrayList<NetdiskFile> mListViewData = new ArrayList<NetdiskFile>();

    /**
     * True between searchStart and searchEnd; it switches item clicks, long clicks and back
     * presses to search behaviour.
     */
    private boolean mSearchState = false;

    /**
     * Last search keyword. loadData treats an empty keyword as showing the normal listing.
     */
    private String mGetQueryWord = null;

    /**
     * True while this fragment is the selected pager page; only then do onResume and onScroll act.
     */
    private boolean mIsCurrentPage = false;

    /**
     * Whether the option menu bar is expanded; onScroll hides the back-to-top control while it is.
     */
    private boolean mIsExpanded = false;

    private OppoOptionMenuBar mOppoOptionMenuBar;

    private OppoListBackToTopUtils mOppoListBackToTopUtils;

    /**
     * Latest scroll state from onScrollStateChanged; onScroll shows back-to-top only while the
     * list is not idle.
     */
    private int mScrollState;

    /**
     * Tracks the menu expansion state for onScroll.
     */
    private OppoOptionMenuBar.OnMenuVisibilityListener mOnMenuVisibilityListener = new OppoOptionMenuBar.OnMenuVisibilityListener() {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            mIsExpanded = isVisible;
            // Only the expanded case acts here: when not marking, isVisible is true, so
            // showBackToTop receives false and the control is hidden under the open menu.
            if (isVisible
                    && (mNetdiskFileListAdapter == null || !mNetdiskFileListAdapter
                            .isMark())) {
                if (null != mOppoListBackToTopUtils) {
                    mOppoListBackToTopUtils.showBackToTop(!isVisible);
                }
            }
        }
    };

    /**
     * Long press starts multi-selection on the pressed item, with separate handling in search
     * state.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    // Returns false while a search request is running, so the press is not
                    // consumed and the toast explains why.
                    if (mSearching) {
                        Toast.makeText(mContext, R.string.toast_searching,
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // Before initialisation the press is consumed without any effect.
                    if (mNetdiskFileListAdapter == null
                            || mListView == null || mListViewData == null) {
                        // we did not init, so do nothing
                        return true;
                    }
                    // Already selecting: the press is left unconsumed so no second action mode is
                    // started.
                    if (mNetdiskFileListAdapter.isMark()) {
                        return false;
                    }
                    // In search state searchMarkStart handles the press and consumes it.
                    if (searchMarkStart(position)) {
                        return true;
                    }

                    // ListView positions count header views, so they are subtracted to index
                    // mListViewData; with one header, position 3 maps to item 2.
                    position -= mListView.getHeaderViewsCount();
                    String path = mListViewData.get(position).getPath();
                    enterMultipleChoice(path, position);

                    return true;
                }
            };

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so these cases
     * serialise the UI updates posted by network callbacks.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The superclass dispatch runs first, then the switch below acts on the same message.
            super.dispatchMessage(msg);
            Log.d(TAG, "mHandler msg.what = " + msg.what);
            switch (msg.what) {
            // Ends a load: hides the retry view, then hides the progress layout, which shows
            // either the list or the empty view depending on mListViewData.
            case MSG_REMOVE_UPDATE_PROGRESS:
                setRefreshViewVisible(View.GONE);
                showProgressDialog(false);
                if (mUpdateProcessDlg != null) {
                    removeDialog(DLG_UPDATE_PROCESS);
                }
                break;

            case MSG_REFRESH_LIST:
                try {
                    if (mListViewData == null) {
                        Log.e(TAG,
                                "mHandler: MSG_REFRESH_LIST: mListViewDate == null");
                        break;
                    }
                    // The staged path becomes current only here, after its data has arrived, so
                    // the path and the list change together.
                    mCurrentPath = mTempCurrentPath;
                    int curPathDepth = getCurPathDepth();
                    Log.d(TAG, "curPathDepth = " + curPathDepth + "; pos = "
                            + mListViewFirstVisablePos[curPathDepth - 1]);

                    // Clear and add the new data
                    mListViewData.clear();
                    // A clone of the staging list is added, so later clears of mTempListViewDate
                    // do not empty the shown data.
                    mListViewData.addAll((ArrayList<NetdiskFile>)
                            mTempListViewDate.clone());
                    refreshList();
                    // Restores the scroll position saved for this depth; for example depth 3 reads
                    // slot 2. Depth 20 or more is skipped.
                    if (curPathDepth < mListViewFirstVisablePos.length) {
                        mListView
                                .setSelection(mListViewFirstVisablePos[curPathDepth - 1]);
                    }
                    // Progress is removed through another message, so it runs after this refresh
                    // on the same looper; the catch path sends it too, so the spinner does not
                    // stay up.
                    mHandler.sendEmptyMessage(MSG_REMOVE_UPDATE_PROGRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_REMOVE_UPDATE_PROGRESS);
                }
                break;

            // Both update codes run the same network-checked reload of mTempCurrentPath; only this
            // one discards exceptions without printing them.
            case MSG_UPDATE_LISTVIEWDATA:
                try {
                    updateListViewDate(false);
                } catch (Exception e) {
                }
                break;

            case MSG_ONRESUME_UPDATE_LISTVIEWDATA:
                try {
                    updateListViewDate(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MSG_REMOVE_GETTING_INFO_PROGRESS:
                try {
                    if (mGettingInfoProcessDlg != null) {
                        removeDialog(DLG_GETTING_INFO_PROCESS);
                    }
                } catch (Exception e) {
                }
                break;

            // Closes the operation progress, then ends the action mode and selection state that
            // the operation was started from.
            case MSG_REMOVE_EXCUTE_OPERATION_PROGRESS:
                try {
                    if (mExcuteOperationProcessDlg != null) {
                        removeDialog(DLG_EXCUTE_OPERATION_PROCESS);
                    }
                    if (mOppoMultiSelectHelper != null) {
                        mOppoMultiSelectHelper.getActionMode().finish();
                    }
                    cancelMultipleMode();
                } catch (Exception e) {
                }
                break;

            case MSG_GET_LIST_DATA_ONCHANGE:
                try {
                    // If no accepted listing exists yet, the entire cache is cleared (null path
                    // list) and the anchor is stored before reloading.
                    if (!mIsFirstRefreshed) {
                        DataBaseUtils.updataLocalListViewDateBase(
                                DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, null, null,
                                mContentResolver, mContext);
                        DataBaseUtils.writeAnchorIntoDataBase(mAnchor,
                                mContentResolver, mContext);
                    }
                    getListViewData(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Search results have already replaced mListViewData; loadData chooses between the
            // list and the empty view.
            case MSG_SEARCH_COMPLETE:
                try {
                    loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MSG_GET_LIST_DATA_ONSUCCESS:
                try {
                    getListViewData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Shows the same-name warning only when arg1 is 1.
            case MSG_CHECK_SAME_NAME_FILE_END:
                try {
                    if (msg.arg1 == 1) {
                        String msgText = getResources().getString(
                                R.string.netdisk_samename_files_notification);
                        Toast.makeText(mContext, msgText, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Periodic refresh: while NetdiskTransferService reports it exists, the budget resets
            // to 6; otherwise it drops by one per round. Starting from 6 with no service, rounds
            // post at 5 down to 1 and stop at 0.
            case MSG_REFRESH_FOR_ICON_STATE_ON_RESUME:
                try {
                    if (!mSearchState) {
                        refreshList();
                    }

                    if (NetdiskTransferService.mNetdiskTransferServiceExists) {
                        mTryRefreshCount = NETDISK_TRY_REFRESH_MAX_COUNT;
                    } else {
                        mTryRefreshCount--;
                    }
                    // Existing copies are removed before re-posting, so at most one delayed
                    // refresh is pending at a time.
                    if (mTryRefreshCount > 0) {
                        mHandler
                                .removeMessages(MSG_REFRESH_FOR_ICON_STATE_ON_RESUME);
                        mHandler
                                .sendEmptyMessageDelayed(
                                        MSG_REFRESH_FOR_ICON_STATE_ON_RESUME,
                                        1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Entering search hides the major menu operations. mSearching is reset because no query has
     * been sent yet.
     */
    @Override
    public void searchStart() {
        super.searchStart();
        mSearchState = true;
        if (mOppoOptionMenuBar != null) {
            Log.w(TAG, "searchStart mOppoOptionMenuBar");
            mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }

        mSearching = false;
    }

    /**
     * Leaving search restores the browse menu, schedules a reload of the current folder, shows the
     * list and re-enables the search header.
     */
    @Override
    public void searchEnd() {
        super.searchEnd();
        mSearchState = false;
        if (mOppoOptionMenuBar != null) {
            Log.i(TAG, "searchEnd mOppoOptionMenuBar");
            mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
            mOppoOptionMenuBar.setMenuItems(R.menu.netdisk_file_list_option, 2);
            // The reload replaces any search results still held in mListViewData.
            mHandler.sendEmptyMessage(MSG_UPDATE_LISTVIEWDATA);
            mHasDelete = false;
        }
        setEmptyViewVisible(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mSearching = false;
        refreshList();
        setSearchHeaderVisible(true);
    }

    /**
     * Starts multi-selection from search results. It returns true when it consumed the press,
     * including on an empty result list, where nothing can be selected.
     */
    private boolean searchMarkStart(int position) {
        boolean result = false;
        if (mSearchState) {
            if (mListViewData.size() == 0) {
                result = true;
            } else {
                // The search view is hidden and the menu bar shown, so selection actions take its
                // place; the position is header-adjusted as in the long-click listener.
                mOppoSearchView.setVisibility(View.GONE);
                mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                mOppoOptionMenuBar.invalidateOptionMenuBar();
                position -= mListView.getHeaderViewsCount();
                String path = mListViewData.get(position).getPath();
                enterMultipleChoice(path, position);
                result = true;
            }
        }
        return result;
    }

    /**
     * Undoes searchMarkStart when selection ends during search, putting back the search view and
     * the search menu.
     */
    private void searchMarkEnd() {
        if (mSearchState) {
            Log.i(TAG, "cancelMultipleMode searchMarkEnd");
            mOppoSearchView.setVisibility(View.VISIBLE);
            mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
            mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu, 1);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }
    }

    /**
     * Sends the query for the current folder; results come back through MSG_SEARCH_COMPLETE.
     */
    @Override
    public void search(String query) {
        Log.i(TAG, "search query = " + query);
        super.search(query);
        onNetdiskActionSearch(mCurrentPath, query, true);
    }

    /**
     * Same adapter update as refreshList, but without touching the edit menu item or the back
     * stack, since search results are not a folder level.
     */
    private void refreshSearchList() {
        Log.i(TAG, "refreshSearchList");
        mNetdiskFileListAdapter.setAccountMode(mNoAccountMode);
        mNetdiskFileListAdapter.setData(mListViewData);

        // An empty result ends selection; otherwise the title and action buttons follow the
        // selected count.
        if (mNetdiskFileListAdapter.isMark()) {
            if (mListViewData == null
                    || (mListViewData != null && mListViewData.size() == 0)) {
                finishActionMode();
                cancelMultipleMode();
            } else {
                int selectCount = mNetdiskFileListAdapter.getSelectedCount();
                updateActionModeTitle(selectCount);
                setMenuBarEnable(selectCount, true);
            }
        }
    }

    /**
     * Applies search results after MSG_SEARCH_COMPLETE. An empty keyword restores the normal
     * listing, and no results shows the empty view with the menu bar disabled.
     */
    private void loadData() {
        Log.i(TAG, "loadData mListViewData = " + mListViewData);
        if (TextUtils.isEmpty(mGetQueryWord)) {
            setEmptyViewVisible(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            refreshList();
        } else {
            Log.i(TAG, "loadData mListViewData");
            if (mListViewData == null || mListViewData.size() <= 0) {
                setEmptyViewVisible(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mNetdiskFileListAdapter.setData(mListViewData);
                mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu,
                        1);
                mOppoOptionMenuBar.setEnabled(false);
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            } else {
                setEmptyViewVisible(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mNetdiskFileListAdapter.setData(mListViewData);
                mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu,
                        1);
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }
        }
    }

    /**
     * Computes the default download folder once the activity is known and creates the per-instance
     * helpers that need a context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Internal storage root plus a resource suffix. The value is static, so each attach
        // recomputes it for every instance.
        NETDISK_DEFAULT_DOWNLOAD_PATH = com.oppo.filemanager.utils.Environment
                .getInternalSdPath(activity)
                + activity.getResources().getString(
                        R.string.netdisk_default_download_path);
        mCurDownloadPath = NETDISK_DEFAULT_DOWNLOAD_PATH;

        mSearchState = false;
        mContext = activity;
        mBackStack = new BackStack();
        mModeCallback = new NetdiskModeCallback(activity);
        mLocalNetdisk = new File(mCurDownloadPath);
        mNetdiskFileListAdapter = new NetdiskFileListAdapter(mContext);
    }

    /**
     * The root path is set before the superclass runs, so mCurrentPath is never null when views
     * are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        setCurrentPath(NETDISK_DEFAULT_PATH);
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the layout once and reuses it on later calls, so the state resets below run only on
     * the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView mLayout = " + (mLayout == null));
        if (mLayout != null) {
            return mLayout;
        }

        // Contents
        mLayout = inflater
                .inflate(R.layout.netdisk_browser_activity_filelist, null);

        mContentResolver = mContext.getContentResolver();
        mListViewData.clear();
        resetListFirstVisablePos();
        mAnchor = null;
        mIsFirstRefreshed = false;
        mIsInProgress = false;
        // Creates the local download folder up front, so later downloads have a parent directory.
        if (mLocalNetdisk != null && !mLocalNetdisk.exists()) {
            mLocalNetdisk.mkdir();
        }
        // Starts in no-account mode unless the account agent reports a login.
        mNoAccountMode = OcloudAccountAgent.isLogin(mContext) ? false : true;
        initContentView(mLayout);
        refreshData();

        mTempCurrentPath = mCurrentPath;
        // A value other than -1 in DisplayFragment.mActionNetdisk marks entry from the cloud entry
        // point; it is reset to -1 so later creations default to the tab host.
        if (DisplayFragment.mActionNetdisk == -1) {
            mIntentFrom = INTENT_FROM_TAB_HOST;
        } else {
            mIntentFrom = INTENT_FROM_NEARME_CLOUD;
            DisplayFragment.mActionNetdisk = -1;
        }

        mForeground = (ImageView) mLayout.findViewById(R.id.foreground);
        mOppoSearchView = (OppoSearchViewAnim) mLayout.findViewById(R.id.search);
        mOppoSearchViewHeader = (OppoSearchViewAnimListHeader) mLayout
                .findViewById(R.id.search_header);
        mSearchButton = (Button) mLayout.findViewById(R.id.btn_search);
        // The search views are assigned before the superclass's onCreateView is called.
        super.onCreateView(inflater, container, savedInstanceState);
        return mLayout;
    }

    /**
     * Remaining rounds of the icon-state refresh loop. It is static and reset by resume() and by
     * the loop itself while the transfer service exists.
     */
    public static int mTryRefreshCount = NETDISK_TRY_REFRESH_MAX_COUNT;

    /**
     * Requests the task list asynchronously; mCallback passes it to updateTransferTaskPathList.
     */
    private void refreshTransferTaskPathlist() {
        try {
            CloudServiceHelper.getTaskList(mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any previous operation's source items.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData ");
        if (mSrcFiles != null) {
            mSrcFiles.clear();
        }
    }

    /**
     * Looks up views and wires listeners. The option menu bar is created first, so
     * mOppoMultiSelectHelper exists before it is handed to the adapter.
     */
    private void initContentView(View layout) {
        mAlreadyLoginLayout = (RelativeLayout) layout
                .findViewById(R.id.already_login_layout);

        mProgressLayout = (RelativeLayout) layout
                .findViewById(R.id.progress_layout);
        mNoLoginLayout = (RelativeLayout) layout.findViewById(R.id.no_login_layout);

        initOppoOptionMenuBar(layout);

        // The adapter was created in onAttach and is given the multi-select helper that was just
        // built.
        if (mNetdiskFileListAdapter != null) {
            mNetdiskFileListAdapter.setOppoMultiSelectHelper(mOppoMultiSelectHelper);
        }

        mListView = (OppoListView) layout.findViewById(R.id.list);
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(this);

        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mListView.setVisibility(View.GONE);
        mListView.setDivider(null);
        mListView.setAdapter(mNetdiskFileListAdapter);
        mListView.setScrollMultiChoiceListener(this);
        mListView.setOnScrollListener(this);
        mOppoListBackToTopUtils = new OppoListBackToTopUtils(mListView);

        // When offline at creation, the progress layout is hidden at once, since no load will
        // start.
        mIsInNetworkConnetion = isNetworkConnect(mContext);
        if (!mIsInNetworkConnetion) {
            mProgressLayout.setVisibility(View.GONE);
        }

        mRefreshView = layout.findViewById(R.id.refresh_layout);
        setRefreshViewVisible(View.GONE);
        mRefreshBtn = (ImageView) layout.findViewById(R.id.refresh_btn);

        initModeCallback();
        initEmptyView(layout);

        Button btn1 = (Button) layout.findViewById(R.id.login_button);
        Button btn2 = (Button) layout.findViewById(R.id.regist_button);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        mPathBar = (PathBar) layout.findViewById(R.id.path_bar);
        if (mPathBar != null) {
            mPathBar.setRootPath(NETDISK_DEFAULT_PATH);
            // A path-bar click jumps up to that level. A pending selection is cleared only when
            // moving above the current folder, because the listing will change.
            mPathBar.setOnPathClickListener(new OnPathClickListener() {
                @Override
                public void onPathClick(int index) {
                    disableItemMoreAnimation();
                    if (mNetdiskFileListAdapter.isMark()
                            && index < getCurPathDepth() - 1) {
                        updateActionModeTitle(0);
                        mNetdiskFileListAdapter.deselectAll();
                        setMenuBarEnable(0, true);
                    }
                    pressPathSelected(index);
                }
            });
            // In search state the path bar, search header and search button are kept hidden.
            // Otherwise the header and button are shown exactly when the path bar is hidden.
            mPathBar.setOnPathVisibilityListener(new OnPathVisibilityListener() {
                @Override
                public void onPathVisibility(boolean b) {
                    if (mSearchState) {
                        mOppoSearchViewHeader.setVisibility(View.GONE);
                        mSearchButton.setVisibility(View.GONE);
                        mPathBar.setVisibility(View.GONE);
                    } else {
                        Log.i(TAG, "initContentView onPathVisibility");
                        mOppoSearchViewHeader.setVisibility(!b
                                && !isInSearchMode() ? View.VISIBLE : View.GONE);
                        mSearchButton.setVisibility(!b && !isInSearchMode() ? View.VISIBLE
                                : View.GONE);
                        mPathBar.setVisibility(!b ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
        // The path bar starts at mCurrentPath, which onCreate set to the root.
        mPathBar.setCurrentPath(mCurrentPath);
    }

    private void initEmptyView(View layout) {
        mOppoEmptyBottle = (OppoEmptyBottle) layout.findViewById(R.id.emptybottle);
        mOppoEmptyBottle.setMessage(R.string.empty_file);
    }

    /**
     * Starts the empty-view animation each time it becomes visible.
     */
    private void setEmptyViewVisible(int visibility) {
        mOppoEmptyBottle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mOppoEmptyBottle.startAnim();
        }
    }

    /**
     * The menu bar starts with the browse menu and disabled; refreshList enables it through
     * setEditMenuItemEnable once data arrives.
     */
    private void initOppoOptionMenuBar(View layout) {
        mOppoOptionMenuBar = (OppoOptionMenuBar) layout
                .findViewById(R.id.netdisk_option_menu_bar);
        mOppoMultiSelectHelper = new OppoMultiSelectHelper(getActivity(), mOppoOptionMenuBar);
        mOppoOptionMenuBar.setMenuItems(R.menu.netdisk_file_list_option, 2);
        mOppoOptionMenuBar.setEnabled(false);
        mOppoOptionMenuBar.setOnOptionsItemSelectedListener(this);
        mOppoOptionMenuBar.addOnMenuVisibilityListener(mOnMenuVisibilityListener);
    }

    private void setRefreshViewVisible(int visibility) {
        if (mRefreshView != null) {
            mRefreshView.setVisibility(visibility);
        }
    }

    /**
     * The retry button is active only while the error view is up, and retries the folder that
     * failed to load, mTempCurrentPath.
     */
    private void setRefreshBtnListener(boolean b) {
        if (mRefreshBtn != null) {
            if (b) {
                mRefreshBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "network error retry to refresh data.");
                        netDiskGetListviewData(mTempCurrentPath);
                    }
                });
            } else {
                mRefreshBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * Enables the whole bar, then flips the edit item only when its state differs, so the bar is
     * invalidated only on an actual change.
     */
    private void setEditMenuItemEnable(boolean enable) {
        if (mOppoOptionMenuBar != null) {
            OppoMenuItem editItem = mOppoOptionMenuBar
                    .findMenuItem(R.id.action_edit);
            if (editItem != null) {
                mOppoOptionMenuBar.setEnabled(true);
                if (enable && !editItem.isEnabled()) {
                    editItem.setEnabled(enable);
                    mOppoOptionMenuBar.invalidateOptionMenuBar();
                } else if (editItem.isEnabled() && !enable) {
                    editItem.setEnabled(enable);
                    mOppoOptionMenuBar.invalidateOptionMenuBar();
                }
            }
        }
    }

    /**
     * In selection mode it loads the selection menu with all four actions disabled until items are
     * checked; otherwise it loads the browse menu. The listener is reattached after each swap.
     */
    private void resetOppoOptionMenuBar(boolean invalidate) {
        if (mOppoOptionMenuBar != null && mNetdiskFileListAdapter != null) {
            if (mNetdiskFileListAdapter.isMark()) {
                Log.i(TAG, "cancelMultipleMode resetOppoOptionMenuBar 4");
                mOppoOptionMenuBar.setMenuItems(R.menu.netdisk_mark_file_list_option, 4, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_download, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_delete, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_copy, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_move, false);
            } else {
                Log.i(TAG, "cancelMultipleMode resetOppoOptionMenuBar 2");
                mOppoOptionMenuBar.setMenuItems(R.menu.netdisk_file_list_option, 2);
            }
            mOppoOptionMenuBar.setOnOptionsItemSelectedListener(this);
            if (invalidate) {
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }
        }
    }

    /**
     * Enables the four selection actions when count is above zero, or disables them at zero.
     */
    private void setMenuBarEnable(int count, boolean invalidate) {
        if (mOppoOptionMenuBar != null) {
            if (count > 0) {
                // Skips work when delete is already enabled. Checking a first item enables and
                // invalidates; a second checked item changes nothing.
                if (null != mOppoOptionMenuBar
                        .findMenuItem(R.id.action_delete)
                        && !mOppoOptionMenuBar.findMenuItem(R.id.action_delete)
                                .isEnabled()) {
                    mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_download, true);
                    mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_delete, true);
                    mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_copy, true);
                    mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_move, true);

                    if (invalidate) {
                        mOppoOptionMenuBar.invalidateOptionMenuBar();
                    }
                }
            } else {
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_download, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_delete, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_copy, false);
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_move, false);

                if (invalidate) {
                    mOppoOptionMenuBar.invalidateOptionMenuBar();
                }
            }
        }
    }

    /**
     * Connects the action mode's select-all toggle and its destruction to the adapter and menu
     * bar.
     */
    private void initModeCallback() {
        mModeCallback
                .setOnMenuSelectStateChange(new NetdiskMenuSelectStateChangeListener() {
                    @Override
                    public void onMenuSelectStateChange(boolean isMenuAllSelect) {
                        if (mNetdiskFileListAdapter != null) {
                            int total = mNetdiskFileListAdapter.getCount();
                            if (isMenuAllSelect) {
                                mNetdiskFileListAdapter.selectAll();
                                updateActionModeTitle(total);
                                setMenuBarEnable(total, true);
                            } else {
                                updateActionModeTitle(0);
                                mNetdiskFileListAdapter.deselectAll();
                                setMenuBarEnable(0, true);
                            }
                        }
                    }

                    // Destroying the action mode leaves selection and re-enables editing only if
                    // there are items to edit.
                    @Override
                    public void onMenuDestroy() {
                        cancelMultipleMode();
                        if (mListViewData != null
                                && mListViewData.size() > 0) {
                            setEditMenuItemEnable(true);
                        }
                    }
                });
    }

    /**
     * Swiping between pager pages is disabled while selecting, so a swipe cannot leave a selection
     * on a hidden page.
     */
    private void setAdapterMode(boolean isMark) {
        if (mOnViewPagerSlipListener != null) {
            mOnViewPagerSlipListener.onSlipEnabled(!isMark);
        }
        if (mNetdiskFileListAdapter != null) {
            mNetdiskFileListAdapter.setMarkEnable(isMark);
        }
    }

    /**
     * Shows "selected of total" and marks all-selected only when every item is checked and there
     * is at least one; 3 of 3 sets it, 0 of 0 does not.
     */
    private void updateActionModeTitle(int selectCount) {
        if (mNetdiskFileListAdapter != null) {
            int total = mNetdiskFileListAdapter.getCount();
            if ((selectCount == total) && (total > 0)) {
                if (mModeCallback != null) {
                    mModeCallback.updateTitle(selectCount, total);
                    mModeCallback.updateMenuSelectState(true);
                }
            } else {
                if (mModeCallback != null) {
                    mModeCallback.updateTitle(selectCount, total);
                    mModeCallback.updateMenuSelectState(false);
                }
            }
        }
    }

    private void finishActionMode() {
        if (mModeCallback != null) {
            mModeCallback.getActionMode().finish();
        }
    }

    /**
     * Leaves selection: clears the checks, restores the browse menu, re-allows pager swipes
     * outside search mode and restores search UI if searching.
     */
    private void cancelMultipleMode() {
        Log.i(TAG, "cancelMultipleMode");
        if (mNetdiskFileListAdapter != null) {
            mNetdiskFileListAdapter.setMarkEnable(false);
            mNetdiskFileListAdapter.deselectAll();
            resetOppoOptionMenuBar(true);
            if (mOnViewPagerSlipListener != null && !isInSearchMode()) {
                mOnViewPagerSlipListener.onSlipEnabled(true);
            }
            searchMarkEnd();
        }
        // Re-enables the search entry points that enterMultipleChoice disabled.
        mOppoSearchViewHeader.setEnabled(true);
        mSearchButton.setEnabled(true);
    }

    /**
     * Chooses the logged-in or login-prompt layout from the current account state; logged-out also
     * disables the menu bar.
     */
    private void updateLayout() {
        mNoAccountMode = OcloudAccountAgent.isLogin(getActivity()) ? false
                : true;
        Log.d(TAG, "mNoAccountMode " + mNoAccountMode);

        if (mNoAccountMode) {
            mAlreadyLoginLayout.setVisibility(View.GONE);
            mNoLoginLayout.setVisibility(View.VISIBLE);
            mOppoOptionMenuBar.setEnabled(false);
        } else {
            mAlreadyLoginLayout.setVisibility(View.VISIBLE);
            mNoLoginLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Both branches end in a network listing of mTempCurrentPath. A change also clears
     * mIsFirstRefreshed until the new listing is accepted.
     */
    private void readData(boolean isChanged) {
        Log.d(TAG, "readData: flag = " + isChanged
                + "; mIsFirstRefreshed = " + mIsFirstRefreshed + "; mChanged = "
                + mChanged);

        if (isChanged) {

            netDiskGetListviewData(mTempCurrentPath);
            mIsFirstRefreshed = false;
        } else {

            if (!mIsFirstRefreshed) {
                netDiskGetListviewData(mTempCurrentPath);
            } else {
                getListViewData(false);
            }
        }
    }

    /**
     * isChanged is only logged; the fetch is the same either way.
     */
    private void getListViewData(boolean isChanged) {
        Log.d(TAG, "getListViewData: mTempCurrentPath = " + mTempCurrentPath
                + "; isChanged = " + isChanged);
        netDiskGetListviewData(mTempCurrentPath);
    }

    /**
     * Handles a received listing. At the root it makes sure each default folder name exists as a
     * directory, creating any that are missing, before committing; elsewhere it caches the listing
     * and commits it right away.
     */
    private void checkDefaultFolders(final String path,
            final ArrayList<NetdiskFile> list, final boolean isFromNetwork) {
        Log.d(TAG, "checkDefaultFolders: mTempCurrentPath = "
                + mTempCurrentPath);
        if (list == null) {
            Log.e(TAG, "checkDefaultFolders: list == null");
        } else {
            if (mTempCurrentPath.equals(NETDISK_DEFAULT_PATH)) {
                String[] defaultFolderName = getResources().getStringArray(
                        R.array.netdisk_default_folder_names);
                int size = list.size();
                // Check the default folders
                mRemainMakeFolderCounts = 4;
                // The counter starts at 4 and drops once per default name found as a directory in
                // the listing. Found names are set to null, so only missing ones remain for mkDir;
                // with names A–D and a listing holding A and C, it ends at 2 and B and D are
                // created.
                for (int i = 0; i < defaultFolderName.length; i++) {
                    for (int j = 0; j < size; j++) {
                        String listFileName = list.get(j).getName();
                        int type = list.get(j).getType();
                        if (listFileName != null
                                && listFileName.equals(defaultFolderName[i])
                                && type == NetdiskFile.TYPE_DIRECTORY) {
                            defaultFolderName[i] = null;
                            mRemainMakeFolderCounts--;
                            break;
                        }
                    }
                }
                // All default folders are present. A network listing replaces the cached rows for
                // this path (remove, then insert) before being shown.
                if (mRemainMakeFolderCounts == 0) {
                    if (isFromNetwork) {
                        Log.d(TAG,
                                "checkDefaultFolders: updataLocalListViewDateBase");
                        ArrayList<String> pathList = new ArrayList<String>();
                        pathList.clear();
                        pathList.add(path);
                        DataBaseUtils.updataLocalListViewDateBase(
                                DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null,
                                mContentResolver, mContext);
                        DataBaseUtils.updataLocalListViewDateBase(
                                DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT, pathList, list,
                                mContentResolver, mContext);
                    }
                    Log.d(TAG,
                            "checkDefaultFolders ------------------------- 1");
                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                } else {
                    // For a listing not fetched from the network, the cached copy for this folder
                    // is dropped and marked changed, because the folders are about to be created.
                    if (!isFromNetwork) {
                        ArrayList<String> pathList = new ArrayList<String>();
                        pathList.clear();
                        pathList.add(getRelativePath(mTempCurrentPath));
                        DataBaseUtils.updataLocalListViewDateBase(
                                DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null,
                                mContentResolver, mContext);
                        mChanged = true;
                    }

                    // Each remaining name is created on the server. Each success or failure counts
                    // down once, and the callback that reaches zero decides what follows.
                    for (int i = 0; i < defaultFolderName.length; i++) {
                        if (defaultFolderName[i] != null) {
                            CloudServiceHelper.mkDir(defaultFolderName[i],
                                    new com.nearme.cs.Callback<CloudServiceResponse>() {

                                        @Override
                                        public void onSuccess(
                                                CloudServiceResponse response) {
                                            // The counter changes while holding the context's
                                            // monitor, the same lock the listing conversion uses,
                                            // so concurrent callbacks each see a distinct value.
                                            synchronized (mContext) {
                                                mRemainMakeFolderCounts--;
                                                // On the last success the root's cache is cleared
                                                // and a full reload is queued, so the new folders
                                                // appear.
                                                if (mRemainMakeFolderCounts == 0) {
                                                    ArrayList<String> pathList = new ArrayList<String>();
                                                    pathList.clear();
                                                    pathList.add(getRelativePath(mTempCurrentPath));
                                                    DataBaseUtils
                                                            .updataLocalListViewDateBase(
                                                                    DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE,
                                                                    pathList,
                                                                    null,
                                                                    mContentResolver,
                                                                    mContext);
                                                    mChanged = true;
                                                    mHandler.sendEmptyMessage(MSG_UPDATE_LISTVIEWDATA);
                                                }
                                            }

                                        }

                                        @Override
                                        protected void onFailure(String message) {
                                            synchronized (mContext) {
                                                mRemainMakeFolderCounts--;
                                                // If the last callback is a failure, the staged
                                                // listing is shown without the missing folders.
                                                if (mRemainMakeFolderCounts == 0) {
                                                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }
            } else {
                // Outside the root the fresh listing replaces the cache for its path, and the
                // staged data is committed directly.
                if (isFromNetwork) {
                    ArrayList<String> pathList = new ArrayList<String>();
                    pathList.clear();
                    pathList.add(path);
                    DataBaseUtils.updataLocalListViewDateBase(
                            DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null,
                            mContentResolver, mContext);
                    DataBaseUtils.updataLocalListViewDateBase(
                            DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT, pathList, list,
                            mContentResolver, mContext);
                }
                mIsFirstRefreshed = true;
                mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                Log.d(TAG,
                        "checkDefaultFolders, just refresh and then return");
            }
        }
    }

    /**
     * Requests the listing for a full path. The result reaches checkDefaultFolders through
     * mTempListViewDate, or ends the activity on failure.
     */
    private void netDiskGetListviewData(String netdiskPath) {
        final String path = getRelativePath(netdiskPath);
        Log.v(TAG, "NetDiskGetListviewData: path = " + path);
        // Only paths under NETDISK_DEFAULT_PATH are accepted, because getRelativePath strips that
        // prefix to build the server path.
        if (!netdiskPath.startsWith(NETDISK_DEFAULT_PATH)) {
            Log.e(TAG, "NetDiskGetListviewData path error: " + netdiskPath);
        } else {
            if (!mNoAccountMode) {
                showRefreshView(false);
            }
            if (mNoAccountMode) {
                mIsLoginning = true;
            }
            // While a list call is pending, further requests are ignored rather than queued.
            if (mIsInGettingListViewDateThread) {
                Log.e(TAG,
                        "NetDiskGetListviewData: Is already in CloudServiceHelper.list thread, so we just return!!!");
            } else {
                mIsInGettingListViewDateThread = true;
                try {
                    CloudServiceHelper.list(path, CloudServiceHelper.Sort.NAME, // 依文件名排序
                            true, // 升序排列
                            new com.nearme.cs.Callback<CloudServiceResponse>() {
                                @Override
                                public void onSuccess(
                                        CloudServiceResponse response) {
                                    Log.v(TAG,
                                            "NetDiskGetListviewData seccess from network");
                                    mIsLoginning = false;
                                    mNoAccountMode = false;
                                    mIsInGettingListViewDateThread = false;
                                    // A response whose status errorCode is -1 is handled as a
                                    // network error: the retry view is posted to the handler
                                    // thread and nothing is cached.
                                    if (response != null
                                            && response.status != null
                                            && response.status.errorCode == -1) {
                                        mIsFirstRefreshed = false;
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showRefreshView(true);
                                            }
                                        });
                                        Log.e(TAG, "network error");
                                    } else {
                                        mIsFirstRefreshed = true;

                                        List<CloudServiceResponse.CSFileInfo> list = response.list;

                                        ArrayList<NetdiskFile> listData = null;
                                        Log.d(TAG,
                                                "NetDiskGetListviewData: onSuccess");
                                        // The server entries are converted under the context lock.
                                        // A null list becomes an empty list, so an empty folder
                                        // still reaches checkDefaultFolders.
                                        synchronized (mContext) {

                                            if (list != null) {
                                                listData = new ArrayList<NetdiskFile>();
                                                if (!list.isEmpty()) {
                                                    int size = list.size();
                                                    for (int i = 0; i < size; i++) {
                                                        CloudServiceResponse.CSFileInfo file
                                                                = list.get(i);
                                                        NetdiskFile ndf = new NetdiskFile(
                                                                file);
                                                        listData.add(ndf);
                                                    }
                                                }
                                            }
                                        }

                                        if (listData == null) {
                                            listData = new ArrayList<NetdiskFile>();
                                        }
                                        // The staging list is refilled in place, and
                                        // checkDefaultFolders receives this same list.
                                        mTempListViewDate.clear();
                                        mTempListViewDate.addAll(listData);
                                        checkDefaultFolders(path,
                                                mTempListViewDate, true);
                                    }
                                }

                                // A failed listing drops to no-account mode, clears the guard and
                                // flags, shows a toast and finishes the hosting activity.
                                @Override
                                protected void onFailure(String message) {
                                    Log.e(TAG,
                                            "NetDiskGetListviewData onFailure! msg = "
                                                    + message);
                                    mHandler.sendEmptyMessage(MSG_REMOVE_UPDATE_PROGRESS);
                                    mNoAccountMode = true;
                                    mIsLoginning = false;
                                    mIsInGettingListViewDateThread = false;
                                    mIsFirstRefreshed = false;
                                    ((Activity) mContext)
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(
                                                            mContext,
                                                            R.string.netdisk_load_data_failure,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    ((Activity) mContext)
                                                            .finish();
                                                }
                                            });
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a folder from its full path. On success the current folder's cache is invalidated
     * and reloaded; a mapped error text is shown instead and progress removed.
     */
    private void NetDiskMkdir(String netdiskpath) {
        if (netdiskpath != null) {
            String path = getRelativePath(netdiskpath);
            try {
                showProgressDialog(true);
                CloudServiceHelper.mkDir(path,
                        new com.nearme.cs.Callback<CloudServiceResponse>() {
                            @Override
                            public void onSuccess(CloudServiceResponse response) {
                                int apiActionType
                                        = NETDISK_API_ACTION_TYPE_MKDIR;
                                int errorCode = response.status.errorCode;

                                String msgText = NetdiskUtils
                                        .getNetdiskErrorCode(apiActionType,
                                                errorCode, mContext);
                                // getNetdiskErrorCode returns null when there is nothing to
                                // report, and that null is taken as success.
                                if (msgText != null) {
                                    showToast(msgText);
                                    mHandler.sendEmptyMessage(MSG_REMOVE_UPDATE_PROGRESS);
                                } else {
                                    ArrayList<String> pathList = new ArrayList<String>();
                                    pathList.clear();
                                    pathList.add(getRelativePath(mCurrentPath));
                                    DataBaseUtils
                                            .updataLocalListViewDateBase(
                                                    DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE,
                                                    pathList, null,
                                                    mContentResolver, mContext);
                                    mChanged = true;
                                    mHandler.sendEmptyMessage(MSG_UPDATE_LISTVIEWDATA);
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, "NetDiskMkdir: " + e);
                mHandler.sendEmptyMessage(MSG_REMOVE_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * Common end of copy, move and delete. It invalidates the cached listings of the affected
     * paths, sets mChanged, toasts only on success, closes the progress and queues a reload.
     */
    private void OperationComplete(ArrayList<String> pathList, int action,
            boolean isSucceed) {
        // Clear the DataBase cache of the action folder
        DataBaseUtils.updataLocalListViewDateBase(
                DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null, mContentResolver,
                mContext);
        mChanged = true;
        if (isSucceed) {
            showToast(action);
        }
        // Both messages go through the handler, so the dialog and action-mode teardown runs before
        // the reload.
        mHandler.sendEmptyMessage(MSG_REMOVE_EXCUTE_OPERATION_PROGRESS);
        mHandler.sendEmptyMessage(MSG_UPDATE_LISTVIEWDATA);
    }

    /**
     * Shows the completion text mapped for the action, if any.
     */
    private void showToast(int action) {
        String msgText = NetdiskUtils.getActionCompleteText(action, mContext);
        showToast(msgText);
    }

    /**
     * Posts the toast to the UI thread, so network callbacks on other threads may call it; a null
     * message shows nothing.
     */
    private void showToast(final String msg) {
        if (msg != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext.getApplicationContext(), msg,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Upload
    // localPath:需要从本地上传的文件或目录的完整路径
    // remotePath:以web网盘的根目录为"/"的完整路径
    public void NetDiskUpload(String localPath, String remotePath, int id,
            ContentResolver cr) {
        // Nothing happens unless all three arguments are non-null. The transfer service is started
        // before the task, and the remote path is made relative, so root/docs becomes docs.
        if (localPath != null && remotePath != null && cr != null) {

            String source = localPath;
            String target = getRelativePath(remotePath);

            mContext.startService(new Intent(mContext, NetdiskTransferService.class));
            Task task = new UploadTask(source, target, listener);
            CloudServiceHelper.startTask(task);
        }
    }

    /**
     * Strips the root prefix and the separator after it: root + "/docs/a.txt" gives "docs/a.txt",
     * the root itself gives "", and other paths or null come back unchanged.
     */
    public static String getRelativePath(String netdiskPath) {
        String path = netdiskPath;
        if (netdiskPath == null) {
            path = null;
        } else {
            if (netdiskPath.regionMatches(0, NETDISK_DEFAULT_PATH, 0,
                    NETDISK_DEFAULT_PATH.length())) {
                if (netdiskPath.length() > NETDISK_DEFAULT_PATH.length()) {
                    path = netdiskPath
                            .substring(NETDISK_DEFAULT_PATH.length() + 1);
                } else {
                    path = "";
                }
            }
        }
        return path;
    }

    /**
     * Offline, it just hides the progress, which reveals the list or the empty view; online, it
     * starts a listing of mTempCurrentPath.
     */
    private void updateListViewDate(boolean isChanged) {
        Log.v(TAG, "updateListViewDate");
        mIsInNetworkConnetion = isNetworkConnect(getActivity());
        if (!mIsInNetworkConnetion) {
            showProgressDialog(false);
        } else {
            readData(isChanged);
        }
    }

    /**
     * Pushes current data to the adapter, keeps the selection or edit controls consistent with it
     * and records deeper navigation on the back stack.
     */
    private void refreshList() {
        Log.v(TAG, "refresh the list view");
        mNetdiskFileListAdapter.setAccountMode(mNoAccountMode);
        mNetdiskFileListAdapter.setData(mListViewData);
        // An empty list ends selection mode, since nothing is left to act on.
        if (mNetdiskFileListAdapter.isMark()) {
            if (mListViewData == null
                    || (mListViewData != null && mListViewData.size() == 0)) {
                finishActionMode();
                cancelMultipleMode();
            } else {
                int selectCount = mNetdiskFileListAdapter.getSelectedCount();
                updateActionModeTitle(selectCount);
                setMenuBarEnable(selectCount, true);
            }
        } else {
            if (mListViewData == null
                    || (mListViewData != null && mListViewData.size() == 0)) {
                setEditMenuItemEnable(false);
            } else {
                setEditMenuItemEnable(true);
            }
        }

        // A change to a longer path means a folder was entered, so one entry is pushed; the first
        // refresh pushes for the root. Shorter paths only update the record, since pressBack and
        // pressPathSelected have already popped.
        if (mCurrentPath != null && !mCurrentPath.equals(mPreCurrentPath)) {
            if (mPreCurrentPath == null) {
                mBackStack.push(this);
                mPreCurrentPath = mCurrentPath;
            } else {
                if (mCurrentPath.length() > mPreCurrentPath.length()) {
                    mBackStack.push(this);
                }
                mPreCurrentPath = mCurrentPath;
            }
        }
    }

    /**
     * Clears the shared transfer-path list along with the instance data and drops the adapter
     * reference.
     */
    @Override
    public void onDestroy() {
        mIsCurrentPage = false;
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        if (null != mOppoListBackToTopUtils) {
            mOppoListBackToTopUtils.showBackToTop(false);
        }

        if (mListViewData != null) {
            mListViewData.clear();
        }
        if (null != mTransferTaskPathArrayList) {
            mTransferTaskPathArrayList.clear();
        }

        if (mSrcFiles != null) {
            mSrcFiles.clear();
        }
        mNetdiskFileListAdapter = null;
        mIsFirstRefreshed = false;
    }

    /**
     * Saves the scroll position for the current depth, so returning to this level restores it.
     */
    @Override
    public void onPause() {
        super.onPause();
        int pos = mListView.getFirstVisiblePosition();
        updateListFirstVisablePos(pos);

        Log.d(TAG, " ----------------- onPause -----------------");
    }

    /**
     * Outside search it refreshes the layout for the login state and reloads only when this is the
     * selected page.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        if (!mSearchState) {
            // A listing started while logged out may be pending; the progress view is shown again
            // for it.
            if (mIsLoginning) {
                mIsLoginning = false;
                showRefreshView(false);
            }

            updateLayout();
            if (isCurrentPage()) {
                resume();
            }
        }
    }

    /**
     * Resume work, done only when logged in: statistics, transfer-path refresh, and a delayed
     * reload whose condition depends on how the fragment was entered.
     */
    private void resume() {
        mNoAccountMode = OcloudAccountAgent.isLogin(getActivity()) ? false
                : true;
        Log.v(TAG, "resume mNoAccountMode = " + mNoAccountMode);
        if (!mNoAccountMode) {
            NearMeStatistics.onResume(mContext);
            refreshTransferTaskPathlist();
            mTryRefreshCount = NETDISK_TRY_REFRESH_MAX_COUNT;
            // Returning from a picker consumes the flag and skips this reload; the picker's
            // operation queues its own.
            if (mIsStartFromOnActivityResult) {
                mIsStartFromOnActivityResult = false;
            } else {
                // From the cloud entry point a reload is queued each time; from the tab host only
                // when data changed or no listing has been accepted yet.
                if (mIntentFrom == INTENT_FROM_NEARME_CLOUD) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LISTVIEWDATA,
                            200);
                } else if (mIntentFrom == INTENT_FROM_TAB_HOST && (mChanged || !mIsFirstRefreshed)) {
                    mHandler.sendEmptyMessageDelayed(
                            MSG_ONRESUME_UPDATE_LISTVIEWDATA, 200);
                }
            }
        }
    }

    /**
     * Unless returning from a picker, the whole listing cache is cleared and first-refresh state
     * reset, so the next resume reloads from the network.
     */
    @Override
    public void onStart() {
        super.onStart();
        enableItemMoreAnimation();
        if (!mIsStartFromOnActivityResult) {
            DataBaseUtils.updataLocalListViewDateBase(
                    DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, null, null,
                    mContentResolver, mContext);
            mIsFirstRefreshed = false;
            mAnchor = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** Callback for transfer task status */
    private TaskListener listener = new TaskListener() {
        // Progress updates are not shown here.
        @Override
        protected void onProgress(Task task, long progress, long total) {
        }

        // Reports transfer status. The type decides whether an upload or download error text is
        // looked up, and a null text produces no toast.
        @Override
        protected void onStatus(Task task, int errorCode, String errorMessage) {
            // In state 110 the local file is handed to ScanFile for a media scan.
            if (task.getCurrentState() == 110) {
                Log.v(TAG, "task.localPath = " + task.getLocalPath());
                ScanFile scanFile = new ScanFile(mContext, task.getLocalPath());
                scanFile.beginScanFile();
            }

            // type 0 or 2: upload; type 1 or 3: download
            int apiActionType = NETDISK_API_ACTION_TYPE_INVALIDE;
            // Types 0 and 2 map to the upload API kind, and 1 and 3 to the download kind; other
            // types stay invalid.
            switch (task.getType()) {
            case 0:
            case 2:
                apiActionType = NETDISK_API_ACTION_TYPE_UPLOAD;
                break;

            case 1:
            case 3:
                apiActionType = NETDISK_API_ACTION_TYPE_DOWNLOAD;
                break;

            default:
                break;
            }
            Log.d(TAG, "NetdiskBrowserFragment.java: listener onStatus: errorCode = "
                    + errorCode);
            String msgText = NetdiskUtils.getNetdiskErrorCode(apiActionType,
                    errorCode, mContext);
            showToast(msgText);
        }
    };

    /**
     * Receives the task list requested by refreshTransferTaskPathlist.
     */
    private com.nearme.cs.Callback<ArrayList<Task>> mCallback = new com.nearme.cs.Callback<ArrayList<Task>>() {
        @Override
        public void onSuccess(ArrayList<Task> tasks) {
            updateTransferTaskPathList(tasks);
        }
    };

    /**
     * Rebuilds the shared path list under the lock, keeping remote paths only for task types 1 and
     * 3, the types the listener maps to downloads. A null task list leaves it unchanged.
     */
    public static void updateTransferTaskPathList(ArrayList<Task> tasks) {
        if (tasks != null) {
            int size = tasks.size();
            synchronized (FileManager.mNetdiskTransferTaskPathListLock) {
                if (mTransferTaskPathArrayList == null) {
                    mTransferTaskPathArrayList = new ArrayList<String>();
                }
                mTransferTaskPathArrayList.clear();
                for (int i = 0; i < size; i++) {
                    Task task = tasks.get(i);
                    int action = task.getType();
                    String remotePath = task.getRemotePath();
                    if (action == 1 || action == 3) {

                        mTransferTaskPathArrayList.add(remotePath);
                    }
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against the shared download paths, read under the same lock; a
     * null or empty list gives false.
     */
    public static boolean isPathFileInDownloadingState(String path) {
        boolean flag = false;
        synchronized (FileManager.mNetdiskTransferTaskPathListLock) {
            if (mTransferTaskPathArrayList != null) {
                if (mTransferTaskPathArrayList.size() != 0) {
                    Iterator<String> tempPath = mTransferTaskPathArrayList
                            .iterator();
                    while (tempPath.hasNext()) {
                        String cmpPath = tempPath.next();
                        if (cmpPath != null) {
                            if (cmpPath.equals(path)) {
                                flag = true;
                            }
                        }
                    }
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Offline, any click here opens network settings. Otherwise login triggers an account-bound
     * listing request and registration starts the registration intent.
     */
    @Override
    public void onClick(View view) {
        if (!isNetworkConnect(mContext)) {
            Intent intent = new Intent(mContext, NetworkSettings.class);
            mContext.startActivity(intent);
        } else {
            switch (view.getId()) {
            case R.id.login_button:
                CloudServiceHelper.list("", CloudServiceHelper.Sort.NAME, true,
                        null);
                break;
            case R.id.regist_button:
                try {
                    Intent intent = new Intent("oppo.intent.action.regcheckmobile");
                    ((Activity) mContext).startActivity(intent);
                } catch (Exception e) {
                    Log.v(TAG, e.toString());
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Returns whether the path changed; setting the same path again returns false and logs
     * nothing.
     */
    private boolean setCurrentPath(String netdiskPath) {
        if (netdiskPath == null) {
            mCurrentPath = NETDISK_DEFAULT_PATH;
        }

        if (netdiskPath.equals(mCurrentPath)) {
            return false;
        }

        mCurrentPath = netdiskPath;
        Log.d(TAG, "set current path = " + mCurrentPath);
        return true;
    }

    private void resetListFirstVisablePos() {
        for (int i = 0; i < mListViewFirstVisablePos.length; i++) {
            mListViewFirstVisablePos[i] = 0;
        }
    }

    /**
     * Stores pos at index depth-1 and zeroes all deeper slots, because those folders will be
     * reached fresh. Depth 3 and pos 12 set slot 2 to 12 and slots 3–19 to 0.
     */
    private void updateListFirstVisablePos(int pos) {
        int depth = getCurPathDepth();
        Log.d(TAG, "updateListFirstVisablePos depth = " + depth + "; pos = "
                + pos);
        // Depths beyond the array are not recorded.
        if (depth <= mListViewFirstVisablePos.length) {
            mListViewFirstVisablePos[depth - 1] = pos;
            for (int i = depth + 1; i <= mListViewFirstVisablePos.length; i++) {
                mListViewFirstVisablePos[i - 1] = 0;
            }
        }
    }

    /**
     * Root is depth 1, and each further level adds one. "docs" gives 2 and "docs/photos" gives 3.
     * A trailing slash is not counted, because the loop stops before the last character.
     */
    private int getCurPathDepth() {
        int depth = 1;

        String subCurPath = getRelativePath(mCurrentPath);
        if (subCurPath != "") {
            String str = subCurPath;
            depth++;
            for (int i = 0; i < str.length() - 1; i++) {
                if (str.charAt(i) == '/') {
                    depth++;
                }
            }
        }
        return depth;
    }

    /**
     * In selection mode a tap toggles the item's check and updates the list, title and buttons,
     * returning true. Otherwise it returns false and the caller opens the item.
     */
    private boolean onItemClick(int position) {
        boolean handled = false;
        boolean checked = false;
        if (mNetdiskFileListAdapter.isMark()) {
            handled = true;
            checked = mNetdiskFileListAdapter.isItemCheck(position);
            mNetdiskFileListAdapter.setSelectedItemCheck(position, !checked);
            if (!mSearchState) {
                refreshList();
            } else {
                refreshSearchList();
            }
            updateActionModeTitle(mNetdiskFileListAdapter.getSelectedCount());
            setMenuBarEnable(mNetdiskFileListAdapter.getSelectedCount(), true);
        }

        return handled;
    }

    /**
     * Opens, enters or downloads the tapped item. Search results and the normal listing take
     * separate branches.
     */
    @Override
    public void onItemClick(android.widget.AdapterView<?> arg0, View view,
            int position, long arg3) {
        Log.w(TAG, " NetdiskBrowserFragment onItemClick position = " + position);
        if (mListViewData.size() > 0) {
            // Search results outside selection open a downloaded copy or offer a download; tapping
            // a folder result does nothing.
            if (mSearchState && !mNetdiskFileListAdapter.isMark()) {
                Log.i(TAG, "onItemClick mListViewData.size() = " + mListViewData.size());
                if (position < 0 || position > mListViewData.size()) {
                    return;
                }
                position -= mListView.getHeaderViewsCount();
                if (position >= 0 && position <= mListViewData.size()) {
                    NetdiskFile ndFile = mListViewData.get(position);
                    final String netDiskFilePath = ndFile.getPath();
                    int filetype = ndFile.getType();
                    String subLocalPath = getRelativePath(netDiskFilePath);
                    String absluteFilename = NETDISK_DEFAULT_DOWNLOAD_PATH + "/"
                            + subLocalPath;
                    Log.i(TAG, "onItemClick: filetype = " + filetype
                            + "; absluteFilename = " + absluteFilename);
                    FileWrapper file = new FileWrapper(absluteFilename);
                    // A local copy under the download folder at the same relative path is opened
                    // directly instead of downloading again.
                    if (file.exists() && !file.isDirectory()) {
                        Log.i(TAG, "this file is exist in NETDISK_DOWNLOAD_PATH");
                        if (!Utils.openFile(mContext, file, null, false)) {
                            Toast.makeText(mContext, R.string.netdisk_unsupport_file_text,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.i(TAG, "open dir or download file in netdisk");
                        if (filetype != NetdiskFile.TYPE_DIRECTORY) {
                            try {
                                new AlertDialog.Builder(mContext)
                                        .setTitle(
                                                R.string.netdisk_download_file)
                                        .setMessage(
                                                R.string.netdisk_download_file_query)
                                        .setPositiveButton(
                                                R.string.netdisk_download_file_confirm,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        Toast.makeText(mContext,
                                                                R.string.netdisk_download_to_phone_toast,
                                                                0).show();

                                                        String remotePath = getRelativePath(netDiskFilePath);
                                                        String localPath = NETDISK_DEFAULT_DOWNLOAD_PATH
                                                                + "/" + remotePath;
                                                        // Keeps everything up to and including the last
                                                        // slash; checkFolder then removes that slash, so
                                                        // download/docs/a.txt yields folder download/docs.
                                                        String localFolder = localPath
                                                                .substring(
                                                                        0,
                                                                        localPath
                                                                                .lastIndexOf("/") + 1);
                                                        checkFolder(localFolder);
                                                        Log.i(TAG,
                                                                "DownloadTask: localPath = "
                                                                        + localPath
                                                                        + "; remotePath = "
                                                                        + remotePath);
                                                        getActivity()
                                                                        .startService(
                                                                        new Intent(
                                                                        getActivity(),
                                                                        NetdiskTransferService.class));
                                                        Task task =
                                                                new DownloadTask(
                                                                        localPath,
                                                                        remotePath,
                                                                        listener);
                                                        CloudServiceHelper
                                                                .startTask(task);
                                                    }

                                                })
                                        .setNegativeButton(
                                                R.string.netdisk_download_file_cancel,
                                                null).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } else {
                // Selection taps are handled first; only unhandled taps open items.
                boolean handled = onItemClick(position
                        - mListView.getHeaderViewsCount());
                if (!handled) {
                    mIsInNetworkConnetion = isNetworkConnect(mContext);
                    // Offline, the tap only shows a network error dialog.
                    if (!mIsInNetworkConnetion) {
                        showProgressDialog(false);
                        try {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(
                                            getString(R.string.netdisk_network_error))
                                    .setMessage(
                                            getString(R.string.netdisk_network_retry))
                                    .setPositiveButton(
                                            getString(R.string.netdisk_shortcutbar_confirm),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {
                                                }
                                            }).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    try {
                        NetdiskFile ndf = mListViewData.get(position
                                - mListView.getHeaderViewsCount());
                        final String netDiskFilePath = ndf.getPath();
                        final String filename = ndf.getName();
                        int filetype = ndf.getType();

                        String subLocalPath = getRelativePath(netDiskFilePath);
                        String absluteFilename = NETDISK_DEFAULT_DOWNLOAD_PATH + "/"
                                + subLocalPath;
                        Log.d(TAG, "-----onItemClick: filetype = " + filetype
                                + "; absluteFilename = " + absluteFilename);
                        FileWrapper file = new FileWrapper(absluteFilename);
                        if (file.exists() && !file.isDirectory()) {
                            Log.d(TAG, "this file is exist in NETDISK_DOWNLOAD_PATH");
                            if (!Utils.openFile(mContext, file, null, false)) {
                                Toast.makeText(mContext, R.string.netdisk_unsupport_file_text,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.i(TAG, "open dir or download file in netdisk");
                            // Entering a folder saves this level's scroll position, stages the new
                            // path and reloads; the path bar gains the segment before the listing
                            // arrives.
                            if (filetype == NetdiskFile.TYPE_DIRECTORY) {
                                disableItemMoreAnimation();
                                int pos = mListView.getFirstVisiblePosition();
                                updateListFirstVisablePos(pos);
                                mTempCurrentPath = netDiskFilePath;

                                updateListViewDate(false);
                                mPathBar.addView(mTempCurrentPath);
                            } else {
                                new AlertDialog.Builder(mContext)
                                        .setTitle(
                                                R.string.netdisk_download_file)
                                        .setMessage(
                                                R.string.netdisk_download_file_query)
                                        .setPositiveButton(
                                                R.string.netdisk_download_file_confirm,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        Log.i(TAG,
                                                                "begin download file: "
                                                                        + filename);
                                                        // Single-file downloads reuse mSrcFiles and go to
                                                        // mCurDownloadPath through NetdiskActionThread,
                                                        // unlike the search branch, which starts a
                                                        // DownloadTask directly.
                                                        String dstPath = mCurDownloadPath;
                                                        if (mSrcFiles.size() > 0) {
                                                            mSrcFiles.clear();
                                                        }
                                                        mSrcFiles
                                                                .add(new NetdiskFile(
                                                                        netDiskFilePath,
                                                                        false));
                                                        NetdiskActionThread
                                                                .netDiskDownload(
                                                                        getActivity(),
                                                                        mSrcFiles,
                                                                        dstPath,
                                                                        listener);
                                                    }
                                                })
                                        .setNegativeButton(
                                                R.string.netdisk_download_file_cancel,
                                                null).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Multi-choice scroll touches use the same selection toggle as taps, with the header offset
     * removed.
     */
    public void onItemTouch(int position, View arg0) {
        boolean handled = onItemClick(position - mListView.getHeaderViewsCount());
        if (handled) {
        }
    }

    /**
     * Enters selection mode. A null path opens it with nothing checked, as from the edit menu;
     * otherwise the item at position starts checked.
     */
    private void enterMultipleChoice(String path, int position) {
        Log.i(TAG, "enterMultipleChoice");
        if (mListView == null || mNetdiskFileListAdapter == null) {
            // do nothing
            return;
        }

        if (path != null) {
            mNetdiskFileListAdapter.setSelectedItemCheck(position, true);
        }

        // Mark mode is set before the menu reset, because resetOppoOptionMenuBar reads isMark() to
        // pick the selection menu.
        setAdapterMode(true);

        resetOppoOptionMenuBar(false);

        setMenuBarEnable(path == null ? 0 : 1, false);

        // The action mode is started only after the menu items are in place.
        mOppoMultiSelectHelper.startActionMode(mModeCallback);

        // notify the data change after enter multiple choice mode
        mNetdiskFileListAdapter.handleAdapterUptate();

        updateActionModeTitle(path == null ? 0 : 1);

        // Outside search, the search entry points are disabled while selecting; cancelMultipleMode
        // re-enables them.
        if (!mSearchState) {
            mOppoSearchViewHeader.setEnabled(false);
            mSearchButton.setEnabled(false);
        }
    }

    /**
     * Opens a local file picker for upload into mCurrentPath. Without Wi-Fi it asks for
     * confirmation first; with a mounted external card it opens the storage choice screen,
     * otherwise the internal-storage picker.
     */
    private void uploadFiles() {
        if (!Utils.isStorageMounted(mContext)) {
            Toast.makeText(mContext, R.string.storage_enable, Toast.LENGTH_LONG).show();
        } else {
            Log.v(TAG, "uploadFiles mCurrentPath = " + mCurrentPath);

            if (!WifiInfoHelper.isWifiEnabled(mContext)) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.netdisk_send_to_netdisk)
                        .setMessage(R.string.netdisk_no_wifi_notifiction)
                        .setPositiveButton(R.string.netdisk_download_file_confirm,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        String path;
                                        if (Environment
                                                .isSingleSdcard(mContext)) {
                                            path = Environment
                                                    .getInternalSdPath(getActivity());

                                            Intent intent = new Intent(
                                                    mContext,
                                                    NetdiskUploadMarkActivity.class);
                                            intent.putExtra(
                                                    "netdisk_get_root_path",
                                                    path);
                                            intent.putExtra(
                                                    "netdisk_targer_path",
                                                    mCurrentPath);

                                            startActivity(intent);

                                        } else if (Environment
                                                .isExternalSDMounted(mContext)) {
                                            Intent intent = new Intent(mContext,
                                                    NetdiskUploadChoiceActivity.class);
                                            intent.putExtra("netdisk_targer_path", mCurrentPath);
                                            startActivity(intent);
                                        } else {
                                            path = Environment
                                                    .getInternalSdPath(getActivity());

                                            Intent intent = new Intent(
                                                    mContext,
                                                    NetdiskUploadMarkActivity.class);
                                            intent.putExtra(
                                                    "netdisk_get_root_path",
                                                    path);
                                            intent.putExtra(
                                                    "netdisk_targer_path",
                                                    mCurrentPath);

                                            startActivity(intent);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.netdisk_download_file_cancel, null).show();
            } else {
                String path;

                if (Environment.isSingleSdcard(mContext)) {
                    path = Environment.getInternalSdPath(getActivity());

                    Intent intent = new Intent(mContext,
                            NetdiskUploadMarkActivity.class);
                    intent.putExtra("netdisk_get_root_path",
                            path);
                    intent.putExtra("netdisk_targer_path",
                            mCurrentPath);
                    startActivity(intent);

                } else if (com.oppo.filemanager.utils.Environment.isExternalSDMounted(mContext)) {
                    Intent intent = new Intent(mContext,
                            NetdiskUploadChoiceActivity.class);
                    intent.putExtra("netdisk_targer_path", mCurrentPath);
                    startActivity(intent);

                } else {
                    path = Environment.getInternalSdPath(getActivity());

                    Intent intent = new Intent(mContext,
                            NetdiskUploadMarkActivity.class);
                    intent.putExtra("netdisk_get_root_path",
                            path);
                    intent.putExtra("netdisk_targer_path",
                            mCurrentPath);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * Opens the folder picker for the target folder, asking for confirmation without Wi-Fi. The
     * result comes back through onActivityResult with the action type echoed.
     */
    private void copyOrMoveFileToNetdisk(final int actionType) {
        if (!WifiInfoHelper.isWifiEnabled(mContext)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.netdisk_select_save_folder)
                    .setMessage(R.string.netdisk_no_wifi_notifiction)
                    .setPositiveButton(R.string.netdisk_download_file_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent(mContext,
                                            NetdiskSingleSelectActivity.class);
                                    intent.putExtra(INTENT_FROM, INTENT_FROM_NETDISK_BROWSER);
                                    intent.putExtra(ACTION_TYPE, actionType);
                                    NetdiskBrowserFragment.this.startActivityForResult(
                                            intent, NETDISK_BROWSER_ENTER_SINGLE_SELECT);
                                }
                            }).setNegativeButton(R.string.netdisk_download_file_cancel, null).show();
        } else {
            Intent intent = new Intent(mContext, NetdiskSingleSelectActivity.class);
            intent.putExtra(INTENT_FROM, INTENT_FROM_NETDISK_BROWSER);
            intent.putExtra(ACTION_TYPE, actionType);
            startActivityForResult(intent, NETDISK_BROWSER_ENTER_SINGLE_SELECT);
        }

    }

    /**
     * Shows the name dialog with the current listing, and on success creates the folder on the UI
     * thread via NetDiskMkdir.
     */
    public void createFolder() {
        mDialog = new NetdiskNameFileDialog(mContext, NetdiskNameFileDialog.CREATE_NEW_FOLDER);
        mDialog.setCurrentPath(mCurrentPath);
        mDialog.setCurrentListData(mListViewData);
        mDialog.setNameSuccessListener(new NetdiskNameFileDialog.NameSuccessListener() {
            @Override
            public void onNameSuccess(final String path) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetDiskMkdir(path);
                    }
                });
            }
        });
        mDialog.build();
        mDialog.show();

        // Forces the soft keyboard open for the focused view of the activity.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((Activity) mContext).getCurrentFocus(), InputMethodManager.SHOW_FORCED);

    }

    public boolean isRefreshing() {
        return mIsInProgress;
    }

    /**
     * true shows the retry view with an active retry button and hides the list, empty view and
     * progress; false removes it and shows progress.
     */
    private void showRefreshView(boolean isShowed) {
        if (isShowed) {
            setRefreshViewVisible(View.VISIBLE);
            setRefreshBtnListener(true);

            setEmptyViewVisible(View.GONE);
            mListView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
            mIsInProgress = false;
            if (mOppoOptionMenuBar != null) {
                mOppoOptionMenuBar.setEnabled(false);
            }
        } else {
            setRefreshViewVisible(View.GONE);
            setRefreshBtnListener(false);
            showProgressDialog(true);
        }
    }

    /**
     * Hiding progress picks list or empty view from mListViewData, so it also serves to show a
     * finished load.
     */
    private void showProgressDialog(boolean isShowed) {
        if (isShowed) {
            mListView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
            mIsInProgress = true;
            setEmptyViewVisible(View.GONE);
            if (mOppoOptionMenuBar != null) {
                mOppoOptionMenuBar.setEnabled(false);
            }

        } else {
            mProgressLayout.setVisibility(View.GONE);
            mIsInProgress = false;
            if (mListViewData == null
                    || (mListViewData != null && mListViewData.size() == 0)) {
                mListView.setVisibility(View.GONE);
                setEmptyViewVisible(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                setEmptyViewVisible(View.GONE);
            }
        }
    }

    /**
     * Builds the dialog for an id. The delete confirmation returns null when there are no source
     * items; the progress titles follow mActionType.
     */
    private Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        Log.d(TAG, "onCreateDialog case id = " + id);
        switch (id) {
        case DLG_DELETE:
            if (mSrcFiles == null || mSrcFiles.size() == 0) {
                return null;
            }
            String filepath = mSrcFiles.get(0).getPath();
            String name = filepath.substring(filepath.lastIndexOf("/") + 1);
            Log.d(TAG, "onCreateDialog DLG_DELETE: delete file name = "
                    + name);
            String msgText = getString(R.string.confirm_delete_file_text);
            dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.confirm_delete_file_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(msgText)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    mActionType = ACTION_DELETE;
                                    showDialog(DLG_EXCUTE_OPERATION_PROCESS);
                                    String dstPath = null;
                                    onNetdiskAction(ACTION_DELETE, mSrcFiles, dstPath,
                                            mCurrentPath);
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
            break;
        case DLG_UPDATE_PROCESS:
            Log.d(TAG, "onCreateDialog case DLG_UPDATE_PROCESS");
            dlg = mUpdateProcessDlg = ProgressDialog.show(mContext, null,
                    mContext.getResources().getString(R.string.netdisk_refreshing), true, true);
            mUpdateProcessDlg.setCanceledOnTouchOutside(false);
            break;
        case DLG_GETTING_INFO_PROCESS:
            dlg = mGettingInfoProcessDlg = ProgressDialog
                    .show(mContext,
                            null,
                            mContext.getResources().getString(R.string.netdisk_getting_info),
                            true, true);
            mGettingInfoProcessDlg.setCanceledOnTouchOutside(false);
            break;

        // Operation progress cannot be cancelled, so it stays until
        // MSG_REMOVE_EXCUTE_OPERATION_PROGRESS removes it.
        case DLG_EXCUTE_OPERATION_PROCESS:
            String title = "";
            if (mActionType == ACTION_COPY) {
                title = getResources().getString(R.string.netdisk_copying);
            } else if (mActionType == ACTION_MOVE) {
                title = getResources().getString(R.string.netdisk_moving);
            } else if (mActionType == ACTION_DELETE) {
                title = getResources().getString(R.string.netdisk_deleting);
            }
            dlg = mExcuteOperationProcessDlg = ProgressDialog.show(mContext, null, title, true,
                    true);
            mExcuteOperationProcessDlg.setCancelable(false);
            mExcuteOperationProcessDlg.setCanceledOnTouchOutside(false);
            break;
        }
        if (dlg != null) {
            return dlg;
        } else {
            return null;
        }

    }

    /**
     * Creates and shows the dialog for id, keeping it for removeDialog; a null from onCreateDialog
     * shows nothing.
     */
    private void showDialog(int id) {
        switch (id) {
        case DLG_DELETE:
            mDeleteDialog = onCreateDialog(id);
            if (mDeleteDialog != null) {
                mDeleteDialog.show();
            }
            break;
        case DLG_UPDATE_PROCESS:
            mUpdatePregressDialog = onCreateDialog(id);
            if (mUpdatePregressDialog != null) {
                mUpdatePregressDialog.show();

            }
            break;

        case DLG_GETTING_INFO_PROCESS:
            mGetInfoProgressDialog = onCreateDialog(id);
            if (mGetInfoProgressDialog != null) {
                mGetInfoProgressDialog.show();

            }
            break;

        case DLG_EXCUTE_OPERATION_PROCESS:
            mExcuteOperationProgresDialog = onCreateDialog(id);
            if (mExcuteOperationProgresDialog != null) {
                mExcuteOperationProgresDialog.show();

            }
            break;
        }
    }

    /**
     * Dismisses the dialog kept for id, if any.
     */
    private void removeDialog(int id) {
        switch (id) {
        case DLG_DELETE:
            if (mDeleteDialog != null) {
                mDeleteDialog.dismiss();
            }
            break;

        case DLG_UPDATE_PROCESS:
            if (mUpdatePregressDialog != null) {
                mUpdatePregressDialog.dismiss();

            }
            break;

        case DLG_GETTING_INFO_PROCESS:
            if (mGetInfoProgressDialog != null) {
                mGetInfoProgressDialog.dismiss();

            }
            break;

        case DLG_EXCUTE_OPERATION_PROCESS:
            if (mExcuteOperationProgresDialog != null) {
                mExcuteOperationProgresDialog.dismiss();

            }
            break;
        }
    }

    /**
     * Applies the folder picker's result. The flag set first stops the following onStart and
     * resume from clearing the cache and reloading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        mIsStartFromOnActivityResult = true;
        switch (requestCode) {
        case NETDISK_BROWSER_ENTER_MULTIPLE_CHOICE:
        case NETDISK_BROWSER_ENTER_SINGLE_SELECT:
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    int actionType = data.getIntExtra(ACTION_TYPE, ACTION_NONE);
                    String resultPath = data.getStringExtra(REMOTE_PATH);
                    ArrayList<String> srcPathArrayList = data
                            .getStringArrayListExtra(LOCAL_PATH_ARRAY);
                    ArrayList<Integer> fileTypeArrayList = data
                            .getIntegerArrayListExtra(FILE_TYPE_ARRAY);
                    Log.i(TAG, "onActivityResult:resultPath = " + resultPath
                            + "; actionType = " + actionType);
                    if (actionType == ACTION_DELETE
                            || actionType == ACTION_COPY
                            || actionType == ACTION_MOVE) {
                        // Copy and move keep mSrcFiles from handleData. Only delete rebuilds it
                        // from the returned arrays, passing whether each type entry equals 1 as
                        // the second constructor argument.
                        if (actionType == ACTION_COPY
                                || actionType == ACTION_MOVE) {

                        } else {
                            mSrcFiles.clear();
                            if (fileTypeArrayList == null) {
                                Log.e(TAG,
                                        "onActivityResult fileTypeArrayList == null, just return");
                                return;
                            }
                            int size = srcPathArrayList.size();
                            for (int i = 0; i < size; i++) {
                                mSrcFiles.add(new NetdiskFile(
                                        srcPathArrayList.get(i),
                                        fileTypeArrayList.get(i) == 1));
                            }
                        }

                        // The picked folder is staged, so the post-operation reload lists the
                        // target folder.
                        mTempCurrentPath = resultPath;
                        mActionType = actionType;
                        if (actionType == ACTION_DELETE) {
                            showDialog(DLG_EXCUTE_OPERATION_PROCESS);
                            onNetdiskAction(actionType, mSrcFiles, resultPath,
                                    mCurrentPath);
                        } else {
                            // Copy and move into the source itself or a subfolder are rejected
                            // with a toast. Otherwise selection and search end, progress shows,
                            // and the path bar and back stack move to the target.
                            if (checkTargetPathLegal(mSrcFiles, mTempCurrentPath)) {
                                finishActionMode();
                                cancelMultipleMode();
                                endSearchMode();
                                showDialog(DLG_EXCUTE_OPERATION_PROCESS);
                                checkExistSameNameFileAndExcuteOperation(mSrcFiles,
                                        mTempCurrentPath);
                                mPathBar.setCurrentPath(mTempCurrentPath);
                                setBackStack(mTempCurrentPath);
                            }
                        }
                    } else if (actionType == ACTION_DOWNLOAD) {
                        // Downloads go to the returned local path; nothing happens when the type
                        // list is absent.
                        Log.w(TAG, " NetdiskBrowserFragment onActivityResult ACTION_DOWNLOAD");
                        mSrcFiles.clear();
                        if (fileTypeArrayList != null) {
                            int size = srcPathArrayList.size();
                            for (int i = 0; i < size; i++) {
                                mSrcFiles.add(new NetdiskFile(
                                        srcPathArrayList.get(i),
                                        fileTypeArrayList.get(i) == 1));
                            }
                            NetdiskActionThread.netDiskDownload(getActivity(),
                                    mSrcFiles,
                                    resultPath,
                                    listener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Lists the target folder and compares its entry names case-insensitively with the source
     * names. A clash only adds a toast; the operation in mActionType runs either way.
     */
    private void checkExistSameNameFileAndExcuteOperation(
            final ArrayList<NetdiskFile> _list, final String path) {
        Log.d(TAG, "checkExistSameNameFileAndExcuteOperation: path = "
                + path);
        String relativePath = getRelativePath(path);
        CloudServiceHelper.list(relativePath,
                CloudServiceHelper.Sort.NAME, // 依文件名排序
                true, // 升序排列
                new com.nearme.cs.Callback<CloudServiceResponse>() {
                    @Override
                    public void onSuccess(CloudServiceResponse response) {
                        List<CloudServiceResponse.CSFileInfo> list = response.list;
                        Log.d(TAG,
                                "checkExistSameNameFileAndExcuteOperation: onSuccess____1");
                        boolean isExistSameNameFile = false;
                        if (list != null && !list.isEmpty()) {
                            String dstPath = null;
                            int size = list.size();
                            for (int i = 0; i < size; i++) {
                                CloudServiceResponse.CSFileInfo file = list.get(i);
                                dstPath = file.path;
                                // The last path segment is compared: "a.TXT" in the target matches
                                // a source ending in "a.txt".
                                String dstName = dstPath.substring(dstPath
                                        .lastIndexOf("/") + 1);
                                String srcPath = null;
                                String srcName = null;

                                ArrayList<NetdiskFile> srcList = _list;

                                for (NetdiskFile srcInfo : srcList) {
                                    srcPath = srcInfo.getPath();
                                    srcName = srcPath.substring(srcPath
                                            .lastIndexOf("/") + 1);
                                    if (srcName != null
                                            && srcName
                                                    .equalsIgnoreCase(dstName)) {
                                        isExistSameNameFile = true;
                                        break;
                                    }
                                }
                                if (isExistSameNameFile) {
                                    break;
                                }
                            }
                        }
                        if (isExistSameNameFile) {
                            showToast(getString(R.string.netdisk_samename_files_notification));
                        }

                        onNetdiskAction(mActionType, mSrcFiles, mTempCurrentPath, mCurrentPath);
                    }

                    @Override
                    protected void onFailure(String message) {
                        Log.e(TAG,
                                "checkExistSameNameFileAndExcuteOperation onFailure! msg = "
                                        + message);
                        mHandler.sendEmptyMessage(MSG_REMOVE_EXCUTE_OPERATION_PROGRESS);
                    }

                });
    }

    /**
     * Returns false and toasts when the target equals a source (ignoring case) or lies under one.
     * Source root/a rejects root/a/b, but the "/" suffix lets root/ab pass.
     */
    private boolean checkTargetPathLegal(final ArrayList<NetdiskFile> _list,
            String targetPath) {
        Log.i(TAG, "checkTargetPathLegal: targetPath = " + targetPath);
        String errorMsg = null;
        boolean errorFlag = false;

        ArrayList<NetdiskFile> list = _list;

        for (NetdiskFile srcInfo : list) {
            String srcPath = srcInfo.getPath();
            if (srcPath == null) {
                continue;
            }
            if (srcPath.equalsIgnoreCase(targetPath)) {
                errorMsg = mContext.getString(
                        R.string.paste_error_source_folder,
                        getRelativePath(targetPath));
                errorFlag = true;
            } else if (targetPath.startsWith(srcPath + "/")) {
                errorMsg = mContext.getString(
                        R.string.paste_error_sub_source_folder,
                        getRelativePath(srcPath));
                errorFlag = true;
            }
            if (errorFlag) {
                Toast.makeText(mContext, errorMsg,
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    public void setCurDownloadPath(String path) {
        mCurDownloadPath = path;
    }

    public void onNetdiskActionGetList() {

    }

    /**
     * Sends a search of path for keyString. An empty keyword just restores the listing with major
     * operations hidden.
     */
    public void onNetdiskActionSearch(String path, String keyString, boolean mark) {
        Log.w(TAG, " NetdiskBrowserFragment NetDiskSearch");
        mGetQueryWord = keyString;
        if (TextUtils.isEmpty(keyString)) {
            setEmptyViewVisible(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
            mOppoOptionMenuBar.invalidateOptionMenuBar();

            refreshList();
        } else {

            mSearching = true;
            ActionCallBack actionCallBack = new ActionCallBack() {
                @Override
                public void onSuccess(ArrayList<NetdiskFile> filelist,
                        ArrayList<String> updataPathList, int responseCode) {
                    Log.d(TAG, "CloudServiceHelper.Search onSuccess! statusCode " + responseCode);
                    // Success replaces the shown list with the results; failure and exception
                    // replace it with an empty list, so MSG_SEARCH_COMPLETE always has a list to
                    // show.
                    mListViewData = filelist;
                    mHandler.sendEmptyMessage(MSG_SEARCH_COMPLETE);
                    mSearching = false;
                }

                @Override
                public void onFailure(String message,
                        ArrayList<String> updataPathList) {
                    Log.d(TAG, "CloudServiceHelper.Search onFailure!");
                    mListViewData = new ArrayList<NetdiskFile>();
                    mHandler.sendEmptyMessage(MSG_SEARCH_COMPLETE);
                    mSearching = false;
                }

                @Override
                public void onException(ArrayList<String> updataPathList) {
                    Log.d(TAG, "CloudServiceHelper.Search onFailure!");
                    mListViewData = new ArrayList<NetdiskFile>();
                    mHandler.sendEmptyMessage(MSG_SEARCH_COMPLETE);
                    mSearching = false;
                }

            };
            NetdiskActionThread.onSearch(path, keyString, mark, actionCallBack);
        }

    }

    public void onNetdiskActionDownload(final Context context,
            final ArrayList<NetdiskFile> srcFiles, final String dstPath,
            final TaskListener listener) {

        NetdiskActionThread.netDiskDownload(context, srcFiles, dstPath, listener);
    }

    /**
     * Creates the worker, attaches the callback for delete, move or copy and starts it. Other
     * action types start without a callback from here.
     */
    public void onNetdiskAction(int actionType,
            final ArrayList<NetdiskFile> srcFile, final String dstPath, final String currentPath) {
        NetdiskActionThread th = new NetdiskActionThread(actionType, srcFile,
                dstPath, currentPath);

        switch (actionType) {
        case ACTION_DELETE:
            onNetdiskActionDelete(th);
            break;

        case ACTION_MOVE:
            onNetdiskActionMove(th);
            break;

        case ACTION_COPY:

            onNetdiskActionCopy(th);
            break;

        default:
            break;
        }
        th.start();
    }

    /**
     * After a delete the cache is invalidated for the returned paths. In search mode it calls
     * onDeleteFinish and closes progress without a folder reload; otherwise it goes through
     * OperationComplete.
     */
    public void onNetdiskActionDelete(NetdiskActionThread th) {
        th.setActionCallBack(new ActionCallBack() {

            @Override
            public void onSuccess(ArrayList<NetdiskFile> filelist,
                    ArrayList<String> updataPathList, int responseCode) {
                Log.d(TAG, "CloudServiceHelper.remove onSuccess! statusCode " + responseCode);
                int apiActionType = NETDISK_API_ACTION_TYPE_DELETE;
                int errorCode = responseCode;

                String msgText = NetdiskUtils.getNetdiskErrorCode(apiActionType, errorCode,
                        mContext);
                if (msgText != null) {
                    showToast(msgText);
                }

                if (isInSearchMode()) {
                    onDeleteFinish();
                    DataBaseUtils.updataLocalListViewDateBase(
                            DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE,
                            updataPathList, null, mContentResolver,
                            mContext);
                    mHandler.sendEmptyMessage(MSG_REMOVE_EXCUTE_OPERATION_PROGRESS);
                } else {
                    OperationComplete(
                            updataPathList,
                            ACTION_DELETE,
                            errorCode == 0);
                }
                // Set in every callback, including failures.
                mHasDelete = true;
            }

            @Override
            public void onFailure(String message,
                    ArrayList<String> updataPathList) {
                Log.d(TAG, "CloudServiceHelper.remove onFailure! msg = " + message);
                if (isInSearchMode()) {
                    onDeleteFinish();
                    DataBaseUtils.updataLocalListViewDateBase(
                            DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE,
                            updataPathList, null, mContentResolver,
                            mContext);
                    mHandler.sendEmptyMessage(MSG_REMOVE_EXCUTE_OPERATION_PROGRESS);

                } else {
                    OperationComplete(updataPathList, ACTION_DELETE,
                            false);
                }
                mHasDelete = true;
            }

            @Override
            public void onException(
                    ArrayList<String> updataPathList) {
                Log.d(TAG, "CloudServiceHelper.remove onException!");
                if (isInSearchMode()) {
                    onDeleteFinish();
                    DataBaseUtils.updataLocalListViewDateBase(
                            DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE,
                            updataPathList, null, mContentResolver,
                            mContext);
                    mHandler.sendEmptyMessage(MSG_REMOVE_EXCUTE_OPERATION_PROGRESS);
                } else {
                    OperationComplete(updataPathList, ACTION_DELETE,
                            false);
                }
                mHasDelete = true;
            }
        });
    }

    /**
     * Move results go through OperationComplete, which reports success only for response code 0.
     */
    public void onNetdiskActionMove(NetdiskActionThread th) {
        th.setActionCallBack(new ActionCallBack() {

            @Override
            public void onSuccess(ArrayList<NetdiskFile> filelist,
                    ArrayList<String> updataPathList, int responseCode) {
                Log.d(TAG, "CloudServiceHelper.move onSuccess" + " statusCode " + responseCode);
                int apiActionType = NETDISK_API_ACTION_TYPE_MOVE;
                int errorCode = responseCode;

                String msgText = NetdiskUtils.getNetdiskErrorCode(apiActionType, errorCode,
                        mContext);
                // showToast skips a null text, so an unmapped code shows no error toast.
                showToast(msgText);
                OperationComplete(
                        updataPathList,
                        ACTION_MOVE,
                        errorCode == 0);
            }

            @Override
            public void onFailure(String message,
                    ArrayList<String> updataPathList) {
                Log.d(TAG, "CloudServiceHelper.move onFailure");
                OperationComplete(updataPathList, ACTION_MOVE, false);
            }

            @Override
            public void onException(
                    ArrayList<String> updataPathList) {
                Log.d(TAG, "CloudServiceHelper.move onException");
                OperationComplete(updataPathList, ACTION_MOVE, false);
            }
        });
    }

    /**
     * Copy results map like move; success is response code 0.
     */
    public void onNetdiskActionCopy(NetdiskActionThread th) {
        th.setActionCallBack(new ActionCallBack() {
            @Override
            public void onSuccess(ArrayList<NetdiskFile> filelist,
                    ArrayList<String> updataPathList, int responseCode) {
                int apiActionType = NETDISK_API_ACTION_TYPE_COPY;
                int errorCode = responseCode;
                String msgText = NetdiskUtils.getNetdiskErrorCode(apiActionType, errorCode,
                        mContext);
                if (msgText != null) {
                    showToast(msgText);
                }
                Log.d(TAG, "response code " + errorCode + " , " + msgText);
                OperationComplete(
                        updataPathList,
                        ACTION_COPY,
                        errorCode == 0);
            }

            @Override
            public void onFailure(String message,
                    ArrayList<String> updataPathList) {
                Log.e(TAG, "CloudServiceHelper.copy onFailure! msg = " + message);
                OperationComplete(updataPathList, ACTION_COPY, false);
            }

            @Override
            public void onException(ArrayList<String> updataPathList) {
                Log.e(TAG, "CloudServiceHelper.copy onException!");
                OperationComplete(updataPathList, ACTION_COPY, false);
            }
        });
    }

    /**
     * Creates the parent folder of path, treating everything before the last slash as the folder.
     * Returns true when nothing had to be created or mkdirs succeeded.
     */
    public static boolean checkFolder(String path) {
        String folderPath = path.substring(0, path.lastIndexOf("/"));
        Log.d(TAG, "Download: dst filepath = " + folderPath);
        boolean ret = true;
        File file = new File(folderPath);
        // create the folder unless it already exists as a directory
        if (!file.exists() || (file.exists() && !file.isDirectory())) {
            ret = file.mkdirs();
        }
        return ret;
    }

    public boolean isWifiEnabled() {
        return WifiInfoHelper.isWifiEnabled(mContext);

    }

    /**
     * True only when an active network is connected and in the CONNECTED state; a missing service,
     * no active network or an exception gives false.
     */
    public static boolean isNetworkConnect(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        return false;
    }

    /**
     * Climbs from the current folder to path-bar index. The current depth minus one is this
     * folder's index; from root/a/b, index 0 pops twice and trims two segments to the root.
     */
    private void pressPathSelected(int index) {
        int curPathDepth = getCurPathDepth() - 1;
        int pressCount = curPathDepth - index;
        String tempPath = mCurrentPath;
        if (pressCount > 0) {
            for (int i = 0; i < pressCount; i++) {
                mBackStack.pop();
                tempPath = tempPath
                        .substring(0, tempPath.lastIndexOf("/"));
            }
            mTempCurrentPath = tempPath;
            // If still offline the activity is finished, but the code below still runs.
            if (!mIsInNetworkConnetion) {
                mIsInNetworkConnetion = isNetworkConnect(mContext);
                if (!mIsInNetworkConnetion) {
                    getActivity().finish();
                }
            }
            // The reload is skipped when already at the root.
            if (!mCurrentPath.equals(NETDISK_DEFAULT_PATH)) {
                if (mIsInProgress) {
                    showProgressDialog(false);
                }
                updateListViewDate(false);
            }
        }
    }

    /**
     * Back press: in search state it leaves search and reloads. Otherwise it pops a level and
     * loads the parent, returning false at the root so the host handles back.
     */
    @Override
    public boolean pressBack() {
        Log.w(TAG, "pressBack mSearchState = " + mSearchState);
        boolean result = false;
        if (mSearchState) {
            onBackPressed();
            mOppoSearchView.setVisibility(View.GONE);
            if (mOppoOptionMenuBar != null) {
                Log.w(TAG, " NetdiskBrowserFragment mOppoOptionMenuBar");
                mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }

            updateListViewDate(false);
            refreshList();
            return true;
        }

        // A null pop means the stack is empty, and it is cleared.
        if (mBackStack != null) {
            OnBackPressed back = mBackStack.pop();
            if (back != null) {
                Log.d(TAG, "pressBack");

                if (!mIsInNetworkConnetion) {
                    mIsInNetworkConnetion = isNetworkConnect(mContext);
                    if (!mIsInNetworkConnetion) {
                        ((Activity) mContext).finish();
                    }
                }
                // During a load, back only hides the progress and is consumed; the popped entry is
                // not restored.
                if (!mCurrentPath.equals(NETDISK_DEFAULT_PATH)) {
                    if (mIsInProgress) {
                        showProgressDialog(false);
                        return true;
                    }
                    disableItemMoreAnimation();
                    // The parent is the path up to its last slash, so root/a/b becomes root/a.
                    mTempCurrentPath = mCurrentPath.substring(0,
                            mCurrentPath.lastIndexOf("/"));
                    Log.d(TAG, "mTempCurrentPath = " + mTempCurrentPath);
                    updateListViewDate(false);
                    mPathBar.pressBack();
                    result = true;
                }
            } else {
                mBackStack.clear();
            }
        }
        return result;
    }

    /**
     * Offline, any item shows the network error dialog and returns false. Otherwise it dispatches
     * the item and returns true, except for edit during a running search.
     */
    @Override
    public boolean onOptionsItemSelected(OppoMenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (!isNetworkConnect(mContext)) {
            try {
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.netdisk_network_error))
                        .setMessage(getString(R.string.netdisk_network_retry))
                        .setPositiveButton(
                                getString(R.string.netdisk_shortcutbar_confirm),
                                null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            switch (id) {
            case R.id.action_edit:
                if (mSearching) {
                    Toast.makeText(mContext, R.string.toast_searching,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (mSearchState && null != mOppoSearchView) {
                    mOppoSearchView.setVisibility(View.GONE);
                }
                // Edit opens selection with nothing checked.
                enterMultipleChoice(null, 0);
                break;
            case R.id.action_delete:
                actionDelete();
                break;
            case R.id.action_copy:
                try {
                    actionCopy();
                } catch (Exception e) {
                }
                break;
            case R.id.action_upload:
                try {
                    uploadFiles();
                } catch (Exception e) {
                }
                break;
            case R.id.action_create_folder:
                try {
                    createFolder();
                } catch (Exception e) {
                }
                break;
            case R.id.action_manager:
                // The transfer manager's result code is not handled in onActivityResult, but
                // returning still sets mIsStartFromOnActivityResult.
                Intent intent = new Intent(mContext, NetdiskTransferManager.class);
                startActivityForResult(intent, NETDISK_BROWSER_ENTER_TRANSFER_MANAGER);
                break;
            case R.id.action_download:
                actionDownLoad();
                break;
            case R.id.action_move:

                try {
                    actionMove();
                } catch (Exception e) {
                }
                break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Copies the adapter's checked items into mSrcFiles. Returns false, leaving mSrcFiles
     * untouched, when nothing is selected.
     */
    private boolean handleData() {
        boolean handled = false;

        if (mNetdiskFileListAdapter != null) {
            ArrayList<NetdiskFile> listData = mNetdiskFileListAdapter
                    .getSelectedItems();
            if (listData != null) {
                int size = listData.size();
                if (size > 0) {
                    mSrcFiles.clear();
                    for (int i = 0; i < size; i++) {
                        NetdiskFile ndf = listData.get(i);
                        mSrcFiles.add(ndf);
                    }
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * Asks for confirmation, then deletes the selection in the current folder, staging the current
     * path so the reload stays here.
     */
    private void actionDelete() {
        if (handleData()) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.confirm_delete_file_title)
                    .setMessage(
                            mContext.getResources().getString(
                                    R.string.netdisk_confirm_delete_marked_files))
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // Checks are reset before the worker starts, because mSrcFiles
                                    // already holds the selected items.
                                    if (mNetdiskFileListAdapter != null) {
                                        mNetdiskFileListAdapter.resetCheckState();
                                    }
                                    mTempCurrentPath = mCurrentPath;
                                    mActionType = ACTION_DELETE;
                                    showDialog(DLG_EXCUTE_OPERATION_PROCESS);
                                    onNetdiskAction(mActionType, mSrcFiles, mCurrentPath, mCurrentPath);
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
        }
    }

    /**
     * Requires mounted storage, then downloads the selection into mCurDownloadPath with the shared
     * task listener.
     */
    private void actionDownLoad() {
        if (!Utils.isStorageMounted(mContext)) {
            Toast.makeText(mContext, R.string.storage_enable, Toast.LENGTH_LONG).show();
        } else if (handleData()) {
            Log.w(TAG, " NetdiskBrowserFragment actionDownLoad = " + mSrcFiles);
            String dstPath = mCurDownloadPath;
            NetdiskActionThread.netDiskDownload(getActivity(),
                    mSrcFiles, dstPath, listener);
        }
    }

    private void actionCopy() {
        if (handleData()) {
            copyOrMoveFileToNetdisk(ACTION_COPY);
        }
    }

    private void actionMove() {
        if (handleData()) {
            copyOrMoveFileToNetdisk(ACTION_MOVE);
        }
    }

    /**
     * Rebuilds the stack with one entry per relative segment: "a/b" gives two, and the root's ""
     * splits into one element, so it gives one.
     */
    private void setBackStack(String path) {
        String relativePath = getRelativePath(path);
        String[] levels = relativePath.split("\\/");
        int levelCount = levels.length;
        mBackStack.clear();
        for (int i = 0; i < levelCount; i++) {
            mBackStack.push(this);
        }
    }

    /**
     * The superclass ends search mode first; searchEnd runs only if this fragment was in search
     * state.
     */
    @Override
    public void endSearchMode() {
        super.endSearchMode();
        if (mSearchState) {
            searchEnd();
        }
    }

    public boolean isSelectedEnable() {
        return mNetdiskFileListAdapter != null ? mNetdiskFileListAdapter
                .isMark() : false;
    }

    private boolean isCurrentPage() {
        return mIsCurrentPage;
    }

    /**
     * Returns mListView, which may be null before the views are built.
     */
    public OppoListView getListView() {
        return (mListView != null) ? mListView : null;
    }

    @Override
    public void enableItemMoreAnimation() {
        if (null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.enableItemMoreAnimation();
        }
    }

    @Override
    public void disableItemMoreAnimation() {
        if (null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.disableItemMoreAnimation();
        }
    }

    /**
     * Becoming the visible page registers the menu bar and its listener, marks the page current
     * and runs the resume logic, since pager selection does not call onResume.
     */
    @Override
    public void onFragmentSelected() {
        Log.v(TAG, "onFragmentSelected");
        if (null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.requestFocus();
            mOppoOptionMenuBar.register();
            mOppoOptionMenuBar.addOnMenuVisibilityListener(mOnMenuVisibilityListener);
        }
        mIsCurrentPage = true;
        resume();
        setListBackToTopVisible(true);
    }

    /**
     * Unregisters what onFragmentSelected registered and hides back-to-top.
     */
    @Override
    public void onFragmentUnselected() {
        if (null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.unRegister();
            mOppoOptionMenuBar.removeOnMenuVisibilityListener(mOnMenuVisibilityListener);
        }
        mIsCurrentPage = false;
        setListBackToTopVisible(false);
    }

    /**
     * Back-to-top shows only when at least eight items are scrolled past, this is the current
     * page, nothing is being selected, the menu is collapsed and the list is moving.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (null != mOppoListBackToTopUtils) {
            if (firstVisibleItem >= 8 && mIsCurrentPage
                    && mNetdiskFileListAdapter != null
                    && !mNetdiskFileListAdapter.isMark()) {
                if (!mIsExpanded && (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    mOppoListBackToTopUtils.showBackToTop(true);
                } else {
                    mOppoListBackToTopUtils.showBackToTop(false);
                }
            } else {
                mOppoListBackToTopUtils.showBackToTop(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    /**
     * Uses a 1-based first item after headers: first position 9 with one header gives 9, which
     * passes the threshold of 8.
     */
    private void setListBackToTopVisible(boolean isVisible) {
        if (null != mOppoListBackToTopUtils && null != mListView) {
            int firstVisiblePos = mListView.getFirstVisiblePosition()
                    - mListView.getHeaderViewsCount() + 1;
            if (firstVisiblePos >= 8) {
                if (isVisible) {
                    mOppoListBackToTopUtils.showBackToTop(true);
                } else {
                    mOppoListBackToTopUtils.showBackToTop(false);
                }
            } else {
                mOppoListBackToTopUtils.showBackToTop(false);
            }
        }
    }

}
