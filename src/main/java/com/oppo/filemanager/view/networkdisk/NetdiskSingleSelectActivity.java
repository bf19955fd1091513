/*
 * Lets the user pick a cloud-disk folder and hands it back to the calling screen as the
 * "remotePath" result, along with any local paths and action code the caller passed in. onCreate
 * reads the caller's extras and builds the layout and adapter, and onResume checks login and posts
 * message 3 to load the current folder's listing. The listing comes either from a local
 * content-provider cache or from CloudServiceHelper.list, and both routes go through
 * checkDefaultFolders, which at the root may create missing default folders first. Handler message
 * 2 then copies the fetched rows into mListViewDate, keeping only directories, and message 1 hides
 * the progress view. A row click descends into that folder and back climbs one level, keeping
 * mCurrentPath, mDstFolder and mSingleSelectDirDepth in step, while the radio buttons and the
 * shortcut bar choose, create, confirm or cancel.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.CloudServiceResponse;
import com.nearme.ocloud.account.OcloudAccountAgent;
import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoShortCutButton;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NetdiskSingleSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnCreateContextMenuListener,
        OppoShortCutButton.OnShortCutButtonListener {
    private static String TAG = "NetdiskSingleSelectActivity";

    /**
     * Both are static and are reassigned in every onCreate: the root comes from
     * NetdiskBrowserFragment's default path, and the download path is the internal storage path
     * with a resource string appended.
     */
    public static String NETDISK_ROOT_PATH = null;
    public static String NETDISK_DEFAULT_DOWNLOAD_PATH = null;

    /**
     * Option-menu ids, built as fixed offsets from Menu.FIRST.
     */
    public static final int MEMU_ITEM_REFRESH_LIST = Menu.FIRST + 9;
    public static final int MEMU_ITEM_CREATEFOLDER = Menu.FIRST + 10;
    public static final int MENU_ITEM_TRANSFER_MGR = Menu.FIRST + 11;
    public static final int MENU_ITEM_NETDISK_CAPACITY = Menu.FIRST + 12;
    public static final int MENU_ITEM_SEARCH = Menu.FIRST + 13;
    public static final int MENU_ITEM_MULTIPLECHOICE = Menu.FIRST + 14;

    /**
     * Dialog ids for showDialog; onResume shows DLG_UPDATE_PROCESS after a listing was requested
     * while logged out.
     */
    public static final int DLG_DELETE = 1;
    public static final int DLG_DELETE_PROCESS = 2;
    public static final int DLG_UPDATE_PROCESS = 3;

    /**
     * Static, so it outlives one instance: set true when a cloud listing succeeds, and reset to
     * false on listing failure and in onDestroy.
     */
    private static boolean mIsFirstRefreshed = false;

    /**
     * Codes that the netdisk-browser caller sends as "actionType"; onCreate defaults a missing
     * extra to ACTION_DELETE, and confirm returns the value unchanged.
     */
    public static final int ACTION_DELETE = 20;
    public static final int ACTION_MOVE = 21;
    public static final int ACTION_COPY = 22;
    public static final int ACTION_DOWNLOAD = 23;
    /**
     * Starts as ACTION_TYPE_NONE in onCreate, and only the netdisk-browser caller overwrites it
     * with an ACTION_* code, so it can hold a value from either group.
     */
    public int mActionType;
    public static final int ACTION_TYPE_NONE = 30;
    public static final int ACTION_TYPE_SINGLE = 31;
    public static final int ACTION_TYPE_MULTIPLE = 32;

    public static final int LISTVIEW_TYPE_ALL = 40;
    public static final int LISTVIEW_TYPE_DIRECTORY = 41;


    public static final int ACTIVITY_MODE_BROWSER = 0;
    public static final int ACTIVITY_MODE_MULTIPLE_CHOICE = 1;
    public static final int ACTIVITY_MODE_SINGLE_SELECT = 2;
    public static final int ACTIVITY_MODE_NONE = -1;

    public static final int CONTEXTMENU_ITEM_DELETE = 0;
    public static final int CONTEXTMENU_ITEM_MOVE_TO = 1;
    public static final int CONTEXTMENU_ITEM_COPY_TO = 2;
    public static final int CONTEXTMENU_ITEM_RENAME = 3;
    public static final int CONTEXTMENU_ITEM_DOWNLOAD_TO_PHONE = 4;
    public static final int CONTEXTMENU_ITEM_DETAIL = 5;

    /**
     * Static monitor object shared by all instances; its class has no members and serves only as a
     * lock type.
     */
    public static Object mNetFileListLock = new NetFileListLock();

    public NetdiskFileListAdapter mNetdiskFileListAdapter;
    public OppoListView mListView;
    /**
     * Absolute cloud path of the folder on screen. It starts at NETDISK_ROOT_PATH, or at the
     * search caller's "CurrentPath"; onItemClick appends "/name" and onBackPressed strips the last
     * segment.
     */
    public String mCurrentPath = null;
    /**
     * Rows the adapter draws, holding only directories once message 2 has filtered them. onDestroy
     * sets it to null, so the adapter and message 2 both check for null.
     */
    public ArrayList<NetdiskFile> mListViewDate = new ArrayList<NetdiskFile>();
    /** Dialog used to name a new folder */
    private NetdiskNameFileDialog mDialog;

    /**
     * Folder returned as "remotePath" on confirm. It follows mCurrentPath during navigation and is
     * replaced by current path plus name when a radio button is chosen.
     */
    private String mDstFolder = null;

    /**
     * Which caller opened the screen; it selects the shortcut-bar texts and the extras put into
     * the result.
     */
    private int mIntentFrom;

    /**
     * Number of folders entered below the starting folder; at zero, back cancels and leaves.
     */
    private int mSingleSelectDirDepth = 0;

    private Context mContext = null;

    /**
     * Index of the checked radio row, or -1 for none; every navigation resets it.
     */
    private int mSingleSelectPosition = -1;
    private RelativeLayout mProgressLayout = null;
    private RelativeLayout mNoLoginLayout = null;
    private View mLoginInfo = null;
    private Button mNetdiskBeginButton = null;
    private boolean mIsInProgress = false;
    /**
     * Caller's local paths and matching type list, passed back untouched in the confirm result.
     */
    private ArrayList<String> mLocalPathArray = null;
    private ArrayList<Integer> mLocalSrcFileIsDirArrayList = null;

    /**
     * True when updateLayout finds no login or a listing failed; it makes readData skip the cache
     * and go to the network.
     */
    private boolean mNoAccountMode = false;
    /**
     * Set when a listing starts while logged out; onResume clears it and shows the update dialog.
     */
    private boolean mIsLoginning = false;
    /**
     * Single-flight guard for CloudServiceHelper.list: a second request returns early until a
     * callback clears it.
     */
    private boolean mIsInGettingListViewDateThread = false;

    private OppoShortCutButton mOppoShortCutButton;
    private ContentResolver mContentResolver = null;
    /**
     * Number of default root folders still missing; decremented for each one found and for each
     * successful mkDir callback.
     */
    private int mRemainMakeFolderCounts = 0;
    /**
     * Latest listing from the cache or the network, before filtering; message 2 copies a clone of
     * it into mListViewDate.
     */
    private ArrayList<NetdiskFile> mTempListViewDate = null;

    /**
     * After a folder is created, mGetNewFoldPath holds its absolute path, message 2 records its
     * row in mPosition, and message 1 scrolls to and checks that row while mIsNewFold is set.
     */
    private boolean mIsNewFold = false;
    private String mGetNewFoldPath = null;
    private int mPosition = -1;

    /**
     * The extras are read before initContentView because the shortcut-bar texts depend on
     * mIntentFrom, and the adapter is attached afterwards because mListView is only found there.
     * No data loads here; onResume starts the first load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        mContext = this;

        mIsNewFold = false;

        Utils.setActionBar(getActionBar());

        NETDISK_ROOT_PATH = NetdiskBrowserFragment.NETDISK_DEFAULT_PATH;
        NETDISK_DEFAULT_DOWNLOAD_PATH = Environment.getInternalSdPath(this)
                + getResources().getString(R.string.netdisk_default_download_path);

        mListViewDate.clear();
        mActionType = ACTION_TYPE_NONE;
        mCurrentPath = NETDISK_ROOT_PATH;
        // Captured before the search caller's extra replaces mCurrentPath, so for that caller the
        // destination stays at the root until the user navigates or selects a row.
        mDstFolder = mCurrentPath;

        mIntentFrom = NetdiskBrowserFragment.INTENT_FROM_NONE;
        Intent intent = getIntent();
        if (intent != null) {
            mIntentFrom = intent.getIntExtra(NetdiskBrowserFragment.INTENT_FROM, NetdiskBrowserFragment.INTENT_FROM_NONE);
            if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_NETDISK_SEARCHLIST) {
                mCurrentPath = intent.getStringExtra("CurrentPath");
                Log.d(TAG, "INTENT_FROM_NETDISK_SEARCHLIST mCurrentPath = "
                        + mCurrentPath);
            } else if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER) {
                mLocalPathArray = intent.getStringArrayListExtra("localPathArray");
                mLocalSrcFileIsDirArrayList = intent.getIntegerArrayListExtra("fileTypeArray");
            } else if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_NETDISK_BROWSER) {
                mLocalPathArray = intent.getStringArrayListExtra("localPathArray");
                // A missing "actionType" extra falls back to ACTION_DELETE.
                mActionType = intent.getIntExtra("actionType", ACTION_DELETE);
                mLocalSrcFileIsDirArrayList = intent.getIntegerArrayListExtra("fileTypeArray");
                if (mLocalSrcFileIsDirArrayList == null) {
                    Log.e(TAG, "mLocalSrcFileIsDirArrayList == null");
                }
            }
        }
        initContentView();
        mNetdiskFileListAdapter = new NetdiskFileListAdapter(mContext);
        mListView.setAdapter(mNetdiskFileListAdapter);
    }

    /**
     * Home finishes without setting a result, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /** Sets the action bar title */
    private void setActivityTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    private void setActivityTitle(int resId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    /**
     * Only when the caller supplied local paths does this reset the destination to the current
     * folder, dropping any radio choice; it is called after each list refresh and each descent.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData ");
        if (mLocalPathArray != null) {
            mDstFolder = mCurrentPath;
        }
    }


    /*
     * Shows either the login prompt or the file list, depending on whether an
     * account is logged in.
     */
    private void updateLayout() {
        // Login is re-checked on every resume, because the user may have signed in from this
        // screen's login or register buttons.
        mNoAccountMode = !OcloudAccountAgent.isLogin(mContext);
        if (mNoAccountMode) {
            mLoginInfo.setVisibility(View.GONE);
            mNoLoginLayout.setVisibility(View.VISIBLE);
        } else {
            mLoginInfo.setVisibility(View.VISIBLE);
            mNoLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Besides binding the views, this fills the shortcut bar from the caller type: the negative
     * button carries the confirm text and the neutral button the cancel text. When mIntentFrom
     * matches none of the three callers, both texts stay null.
     */
    private void initContentView() {
        setContentView(R.layout.netdisk_single_select_activity_filelist);

        mLoginInfo = findViewById(R.id.already_login_layout);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        mNoLoginLayout = (RelativeLayout) findViewById(R.id.no_login_layout);

        mListView = (OppoListView) findViewById(R.id.list);
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(this);
        mListView.setOnCreateContextMenuListener(this);

        mNetdiskBeginButton = (Button) findViewById(R.id.login_button);
        Button registButton = (Button) findViewById(R.id.regist_button);
        registButton.setOnClickListener(this);
        mNetdiskBeginButton.setOnClickListener(this);

        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.single_select_shortcutbar);
        CharSequence buttonConfirmText = null;
        CharSequence buttonCancelText = null;

        if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER) {
            buttonConfirmText = getResources().getText(
                    R.string.netdisk_select_upload_folder);
            buttonConfirmText = getResources().getText(
                    R.string.netdisk_shortcutbar_upload);
            buttonCancelText = getResources().getText(
                    R.string.netdisk_shortcutbar_cancle);
        } else if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_NETDISK_BROWSER) {
            buttonConfirmText = getResources().getText(
                    R.string.netdisk_select_save_folder);
            buttonConfirmText = getResources().getText(
                    R.string.netdisk_shortcutbar_paste);
            buttonCancelText = getResources().getText(
                    R.string.netdisk_shortcutbar_cancle);
        } else if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_NETDISK_SEARCHLIST) {
            buttonConfirmText = getResources().getText(
                    R.string.netdisk_select_search_folder);
            buttonConfirmText = getResources().getText(
                    R.string.netdisk_shortcutbar_confirm);
            buttonCancelText = getResources().getText(
                    R.string.netdisk_shortcutbar_cancle);
        }

        // The resource texts are cast from CharSequence to String before being handed to the
        // shortcut bar.
        mOppoShortCutButton.setButtonNegativeText((String) buttonConfirmText);
        mOppoShortCutButton.setButtonNeutralText((String) buttonCancelText);

        mOppoShortCutButton.setShortButtonListener(this);
        setShortButtonEnable(mOppoShortCutButton, true);
    }

    /**
     * When logged out, the cache is skipped (isChanged true) so the cloud list call runs and
     * records a login attempt; when logged in, the cache is tried first.
     */
    private void readData() {
        if (mNoAccountMode) {
            getListViewData(true, false);
        } else {
            getListViewData(false, false);
        }
    }

    /**
     * isChanged forces a network fetch, otherwise the cache is tried and the network is used only
     * when the cache returns false. isNewFoldback is stored so message 1 can later select the
     * folder just created.
     */
    private void getListViewData(boolean isChanged, boolean isNewFoldback) {
        mIsNewFold = isNewFoldback;
        Log.d(TAG, "getListViewData: mCurrentPath = " + mCurrentPath + "; isChanged = "
                + isChanged);
        if (isChanged || !(localGetListViewDateFromDateBase(mCurrentPath))) {
            NetDiskGetListviewData(mCurrentPath);
        }
    }

    /**
     * Scans every cached row under FileManager's database lock and collects those whose dirpath
     * equals destDirPath, returning true when at least one matched. For example, rows (dirpath P,
     * path P/x), (dirpath Q, path Q/y) and (dirpath P, path P/z) give two files and true. A null
     * dirpath returns the current ret without handing any rows on, and any exception ends with ret
     * as it stood.
     */
    private boolean localGetListViewDateFromDateBase(String destDirPath) {
        Log.d(TAG, "localGetListViewDateFromDateBase: path = " + destDirPath);
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }
        boolean ret = false;
        Uri netdiskUri = DataBaseUtils.NETDISK_TRANSFER_CONTENT_URI;

        ArrayList<NetdiskFile> listViewData = new ArrayList<NetdiskFile>();
        listViewData.clear();
        int count = 0;

        try {
            synchronized (FileManager.mNetdiskLocalDatebaseLock) {
                // The cursor is closed in the inner finally, which runs before the lock is
                // released, including on the early returns.
                Cursor cursor = mContentResolver.query(netdiskUri, null, null, null, null);
                if (cursor == null) {
                    return ret;
                }
                try {
                count = cursor.getCount();
                Log.d(TAG, "localGetListViewDateFromDateBase: count = " + count);
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    String dirpath = cursor.getString(cursor.getColumnIndex("dirpath"));
                    if (dirpath == null) {
                        return ret;
                    }
                    if (dirpath.equals(destDirPath)) {
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        Log.d(TAG, "localGetListViewDateFromDateBase: path = " + path
                                + "; dirpath = " + dirpath);
                        // A matching row whose path does not begin with its dirpath counts as a
                        // marker for an empty folder: the scan stops and returns true with the
                        // rows gathered so far.
                        if (path != null && !path.startsWith(dirpath)) {
                            Log.d(TAG,
                                    "localGetListViewDateFromDateBase: get empty list with path:"
                                            + dirpath + " from datebase!!!");
                            ret = true;
                            break;
                        }

                        String name = cursor.getString(cursor.getColumnIndex("name"));

                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        long size = cursor.getLong(cursor.getColumnIndex("size"));
                        long time = cursor.getLong(cursor.getColumnIndex("time"));

                        NetdiskFile ndf = new NetdiskFile();
                        ndf.setPath(path);
                        ndf.setName(name);
                        ndf.setType(type);
                        ndf.setSize(size);
                        ndf.setTime(time);

                        listViewData.add(ndf);
                        ret = true;
                    }

                    cursor.moveToNext();
                }
                } finally {
                    cursor.close();
                }
            }

            // Rows are handed on only when something matched, and checkDefaultFolders is called
            // with fromNetwork false, which ends by posting message 2 or by creating folders.
            if (ret) {
                mTempListViewDate = listViewData;
                checkDefaultFolders(destDirPath, mTempListViewDate, false);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Outside the root, network data replaces the cached rows for path (remove, then insert), and
     * message 2 is posted either way. At the root, each default folder name is matched against
     * directory entries; if all are present the same cache refresh and message 2 follow, otherwise
     * each missing name is created with mkDir.
     */
    private void checkDefaultFolders(String path, ArrayList<NetdiskFile> list, boolean fromNetwork) {
        Log.d(TAG, "checkDefaultFolders: mCurrentPath = " + mCurrentPath);
        if (list == null) {
            Log.e(TAG, "checkDefaultFolders: list == null");
            return;
        } else if (!mCurrentPath.equals(NETDISK_ROOT_PATH)) {
            if (fromNetwork) {
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.clear();
                pathList.add(path);
                DataBaseUtils.updataLocalListViewDateBase(
                        DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null, mContentResolver,
                        mContext);
                DataBaseUtils.updataLocalListViewDateBase(
                        DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT, pathList, list, mContentResolver,
                        mContext);
            }
            // Message 2 copies mTempListViewDate into the shown list, so list must already be
            // stored there by the caller.
            mHandler.sendEmptyMessage(2);
            Log.d(TAG, "checkDefaultFolders, just refresh and then return");
            return;
        }
        String[] defaultFolderName = getResources().getStringArray(
                R.array.netdisk_default_folder_names);
        int size = list.size();
        // Counts down from four. For example, if three default names are already present as
        // directories, the count reaches one and a single mkDir is issued, and its success
        // callback takes the count to zero.
        mRemainMakeFolderCounts = 4;
        for (int i = 0; i < defaultFolderName.length; i++) {
            for (int j = 0; j < size; j++) {
                String listFileName = list.get(j).getName();
                int type = list.get(j).getType();
                // Only an entry that is a directory counts, and break stops at the first match, so
                // a duplicate entry cannot subtract twice for the same name.
                if (listFileName != null && listFileName.equals(defaultFolderName[i])
                        && type == NetdiskFile.TYPE_DIRECTORY) {
                    // Nulling the found name marks it as present, so the creation loop below skips
                    // it.
                    defaultFolderName[i] = null;
                    mRemainMakeFolderCounts--;
                    break;
                }
            }
        }
        Log.d(TAG, "checkDefaultFolders: mRemainMakeFolderCounts = " + mRemainMakeFolderCounts);
        if (mRemainMakeFolderCounts == 0) {
            if (fromNetwork) {
                Log.d(TAG, "checkDefaultFolders: updataLocalListViewDateBase");
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.clear();
                pathList.add(path);
                DataBaseUtils.updataLocalListViewDateBase(
                        DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null, mContentResolver,
                        mContext);
                DataBaseUtils.updataLocalListViewDateBase(
                        DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT, pathList, list, mContentResolver,
                        mContext);
            }
            Log.d(TAG, "checkDefaultFolders ------------------------- 1");
            mHandler.sendEmptyMessage(2);
            return;
        } else {
            // When the root listing came from the cache, its cached rows are removed now that
            // folders are about to be created.
            if (!fromNetwork) {
                ArrayList<String> pathList = new ArrayList<String>();
                pathList.clear();
                pathList.add(NetdiskBrowserFragment.getRelativePath(mCurrentPath));
                DataBaseUtils.updataLocalListViewDateBase(
                        DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList, null, mContentResolver,
                        mContext);
            }
            for (int i = 0; i < defaultFolderName.length; i++) {
                if (defaultFolderName[i] != null) {
                    CloudServiceHelper.mkDir(defaultFolderName[i],
                            new com.nearme.cs.Callback<CloudServiceResponse>() {
                                @Override
                                public void onSuccess(CloudServiceResponse response) {
                                    // The decrement and the zero test run under the activity's
                                    // monitor, the same one the list callback takes, so only the
                                    // callback that reaches zero clears the cache and reloads.
                                    synchronized (NetdiskSingleSelectActivity.this) {
                                        mRemainMakeFolderCounts--;
                                        if (mRemainMakeFolderCounts == 0) {
                                            ArrayList<String> pathList = new ArrayList<String>();
                                            pathList.clear();
                                            pathList.add(NetdiskBrowserFragment
                                                    .getRelativePath(mCurrentPath));
                                            DataBaseUtils.updataLocalListViewDateBase(
                                                    DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, pathList,
                                                    null, mContentResolver, mContext);
                                            // Message 3 reloads the listing through readData so
                                            // the new folders appear; no message 2 is posted on
                                            // this branch before the reload.
                                            mHandler.sendEmptyMessage(3);
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Requests the listing of netdiskPath from the cloud service, using its path relative to the
     * root. On success the results become NetdiskFile rows and go to checkDefaultFolders with
     * fromNetwork true. On failure the activity finishes, message 1 is posted and no-account mode
     * is set.
     */
    private void NetDiskGetListviewData(String netdiskPath) {
        String path = NetdiskBrowserFragment.getRelativePath(netdiskPath);

        Log.d(TAG, "NetDiskGetListviewData: path = " + path);
        // Paths outside the root are logged and dropped before any progress view or flag is
        // touched.
        if (!netdiskPath.startsWith(NETDISK_ROOT_PATH)) {
            Log.e(TAG, "NetDiskGetListviewData path error: " + netdiskPath);
            return;
        }
        if (!mNoAccountMode) {
            showProgressDialog(true);
        }
        if (mNoAccountMode) {
            mIsLoginning = true;
        }
        // The progress view is already showing when a duplicate request returns here; the pending
        // request's callback hides it later.
        if (!mIsInGettingListViewDateThread) {
            mIsInGettingListViewDateThread = true;
        } else {
            Log.e(TAG,
                    "NetDiskGetListviewData: Is already in CloudServiceHelper.list thread, so we just return!!!");
            return;
        }
        try {
            CloudServiceHelper.list(path, CloudServiceHelper.Sort.NAME,
                    true, new com.nearme.cs.Callback<CloudServiceResponse>() {
                        @Override
                        public void onSuccess(CloudServiceResponse response) {
                            mIsFirstRefreshed = true;
                            mIsLoginning = false;
                            mNoAccountMode = false;
                            mIsInGettingListViewDateThread = false;
                            StringBuffer filename = new StringBuffer();
                            // A null or empty response leaves listData empty, and at the root that
                            // treats every default folder as missing.
                            List<CloudServiceResponse.CSFileInfo> list = response.list;
                            ArrayList<NetdiskFile> listData = new ArrayList<NetdiskFile>();
                            Log.d(TAG, "NetDiskGetListviewData: onSuccess");

                            synchronized (NetdiskSingleSelectActivity.this) {
                                if (list != null) {
                                    if (!list.isEmpty()) {
                                        int size = list.size();
                                        for (int i = 0; i < size; i++) {
                                            CloudServiceResponse.CSFileInfo file = list.get(i);
                                            NetdiskFile ndf = new NetdiskFile(file);
                                            listData.add(ndf);
                                        }
                                    }
                                }
                            }

                            mTempListViewDate = listData;
                            // The relative path is passed here, while the cache route passes the
                            // absolute destDirPath.
                            checkDefaultFolders(path, mTempListViewDate, true);
                        }

                        @Override
                        protected void onFailure(String msg) {
                            finish();
                            Log.e(TAG, "NetDiskGetListviewData onFailure! msg = " + msg);
                            mHandler.sendEmptyMessage(1);
                            mNoAccountMode = true;
                            mIsLoginning = false;
                            mIsInGettingListViewDateThread = false;
                            mIsFirstRefreshed = false;
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void updateListViewDate() {
        Log.d(TAG, "updateListViewDate");
        readData();
    }

    /**
     * Swaps the list for the progress layout while busy, and disables the first two shortcut
     * buttons; setShortButtonEnable always keeps the third enabled.
     */
    private void showProgressDialog(boolean isShow) {
        if (isShow) {
            mListView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
            mIsInProgress = true;
            setShortButtonEnable(mOppoShortCutButton, false);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            mIsInProgress = false;
            setShortButtonEnable(mOppoShortCutButton, true);
        }
    }

    /**
     * Recreates and attaches the adapter if it is missing; the adapter reads mListViewDate
     * directly, so notifying it is enough to redraw.
     */
    private void refreshList() {
        Log.d(TAG, "refreshList");
        if (mNetdiskFileListAdapter == null) {
            mNetdiskFileListAdapter = new NetdiskFileListAdapter(mContext);
            mListView.setAdapter(mNetdiskFileListAdapter);
        }
        mNetdiskFileListAdapter.notifyDataSetChanged();
    }

    /**
     * After this, mListViewDate is null, and the adapter's getCount and message 2 both check for
     * that.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mListViewDate != null) {
            mListViewDate.clear();
        }
        mListViewDate = null;
        mDstFolder = null;
        mIsFirstRefreshed = false;
    }

    public void finish() {
        super.finish();
    }

    /**
     * Hides the soft keyboard that createFolderAction forced open for the folder-name dialog.
     */
    protected void onPause() {
        Log.d(TAG, "onPause");
        if (mDialog != null) {
            mDialog.hideSoftInput();
        }
        super.onPause();
    }

    /**
     * Every resume re-checks login and, when logged in, posts message 3 after 100 ms, so the
     * current folder reloads each time the screen comes back.
     */
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mIsLoginning) {
            mIsLoginning = false;
            showDialog(DLG_UPDATE_PROCESS);
        }
        updateLayout();
        if (!mNoAccountMode) {
            mHandler.sendEmptyMessageDelayed(3, 100);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * super.dispatchMessage runs first, then the switch handles the codes: 2 applies the fetched
     * list, 1 ends progress and selects a new folder, 3 reloads through readData, 7 reloads from
     * the network after a mkdir, and 8 reloads cache-first.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Log.v(TAG, "mHandler msg.what = " + msg.what);
            switch (msg.what) {
                case 2:
                    // copy the fetched list and keep only the folders
                    try {
                        if (mListViewDate == null) {
                            Log.e(TAG, "mHandler: MSG_REFRESH_LIST: mListViewDate == null");
                            return;
                        }
                        mListViewDate.clear();
                        // ArrayList.clone is a shallow copy, so the removals below leave
                        // mTempListViewDate's list intact while sharing its NetdiskFile objects.
                        mListViewDate.addAll((ArrayList<NetdiskFile>) (mTempListViewDate.clone()));

                        int listLength = mListViewDate.size();
                        // Non-directories are removed in place, and i and listLength step back so
                        // no element is skipped. For example, [dir A, file b, dir C]: at i=1 b is
                        // removed, i becomes 0, then i=1 reaches C, giving [A, C]. An index
                        // recorded for a directory is therefore its position in the filtered list.
                        for (int i = 0; i < listLength; i++) {
                            int type = mListViewDate.get(i).getType();
                            if (mGetNewFoldPath != null) {
                                String path = mListViewDate.get(i).getPath();
                                if (path.equals(mGetNewFoldPath)) {
                                    mPosition = i;

                                }
                            }
                            if (type != NetdiskFile.TYPE_DIRECTORY) {
                                mListViewDate.remove(i);
                                listLength--;
                                i--;
                            }
                        }
                        refreshList();
                        refreshData();
                        // Message 1 ends the progress view once the filtered list is shown.
                        mHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        showProgressDialog(false);
                        // Set only by the message 7 reload after creating a folder; mPosition is
                        // the row that message 2 found for that folder's path.
                        if (mIsNewFold) {
                            mListView.setSelection(mPosition);
                            mNetdiskFileListAdapter.setSingleCheckBoxState(mPosition, true);
                            mIsNewFold = false;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        updateListViewDate();
                    } catch (Exception e) {
                    }
                    break;
                case 7:
                    try {
                        // After a successful mkdir, the listing is forced from the network with
                        // the new-folder flag, so message 1 selects the folder.
                        getListViewData(true, true);
                    } catch (Exception e) {
                    }
                    break;
                case 8:

                    try {
                        getListViewData(false, false);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Records the folder's absolute path for later selection, converts it to a root-relative path
     * and shows progress before calling mkDir. If the service returns an error code that maps to a
     * message, a toast is shown and progress is hidden on the UI thread; otherwise message 7
     * reloads. A synchronous exception also hides progress.
     */
    private void NetDiskMkdir(String netdiskPath) {
        if (netdiskPath == null) {
            return;
        }
        mGetNewFoldPath = netdiskPath;

        Log.v(TAG, "NetDiskMkdir netdiskPath = " + netdiskPath);
        String path = NetdiskUtils.getRelativePath(NETDISK_ROOT_PATH, netdiskPath);
        Log.v(TAG, "NetDiskMkdir path = " + path);
        showProgressDialog(true);
        try {
            CloudServiceHelper.mkDir(path, new com.nearme.cs.Callback<CloudServiceResponse>() {
                @Override
                public void onSuccess(CloudServiceResponse response) {
                    final int apiActionType = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_MKDIR;
                    final int errorCode = response.status.errorCode;
                    final String msgText = NetdiskUtils.getNetdiskErrorCode(apiActionType,
                            errorCode, mContext);
                    Log.v(TAG, "msgText = " + msgText);
                    if (msgText != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(NetdiskSingleSelectActivity.this, msgText,
                                        Toast.LENGTH_LONG).show();
                                showProgressDialog(false);
                            }
                        });
                    } else {
                        mHandler.sendEmptyMessage(7);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "NetDiskMkdir: " + e);
            showProgressDialog(false);
        }
    }

    /**
     * Opens the naming dialog with the current path and rows, and runs NetDiskMkdir on the UI
     * thread with the chosen path. The soft keyboard is forced open, and onPause hides it again.
     */
    private void createFolderAction() {
        mDialog = new NetdiskNameFileDialog(this, NetdiskNameFileDialog.CREATE_NEW_FOLDER);
        mDialog.setCurrentPath(mCurrentPath);
        mDialog.setCurrentListData(mListViewDate);
        mDialog.setNameSuccessListener(new NetdiskNameFileDialog.NameSuccessListener() {
            @Override
            public void onNameSuccess(final String path) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        NetDiskMkdir(path);
                    }
                });
            }
        });

        mDialog.build();
        mDialog.show();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }


    /**
     * The login button starts a root listing with no callback. The register button launches an
     * activity by action string, and a failure to start it is logged.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                CloudServiceHelper.list("", CloudServiceHelper.Sort.NAME, true,
                        null);
                break;

            case R.id.regist_button:
                try {
                    Intent intent = new Intent("oppo.intent.action.regcheckmobile");
                    ((Activity) mContext).startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * At depth zero, back returns RESULT_CANCELED and leaves. Otherwise it drops the last path
     * segment, for example "R/Photos/Trip" to "R/Photos", points the destination at that folder,
     * retitles and reloads.
     */
    @Override
    public void onBackPressed() {
        mSingleSelectPosition = -1;
        if (mSingleSelectDirDepth == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            // call super to exit
            super.onBackPressed();
        } else {
            mSingleSelectDirDepth--;
            mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
            mDstFolder = mCurrentPath;
            String name = getNameByPath(mCurrentPath);
            // getNameByPath returns the root path itself at or above the root, which selects the
            // resource title.
            if (name == null || name.equals(NETDISK_ROOT_PATH)) {
                setActivityTitle(R.string.netdisk);
            } else {
                setActivityTitle(name);
            }

            updateListViewDate();
        }
    }

    /**
     * Returns NETDISK_ROOT_PATH for a path no longer than the root, otherwise the text after the
     * last "/". A null root counts as length zero.
     */
    private String getNameByPath(String path) {
        String TargetPath = path;
        if (TargetPath == null) {
            return null;
        }
        int len = 0;
        if (NETDISK_ROOT_PATH != null) {
            len = NETDISK_ROOT_PATH.length();
        }
        if (TargetPath.length() <= len) {
            TargetPath = NETDISK_ROOT_PATH;
        } else {
            Log.v(TAG, "getTitleByPath path = " + TargetPath);
            TargetPath = TargetPath.substring(TargetPath.lastIndexOf("/") + 1);
        }
        return TargetPath;
    }

    /**
     * With no network it shows a retry dialog and does nothing else, and positions beyond the list
     * are ignored. Otherwise it descends into the clicked folder, clears the radio choice, reloads
     * the listing and resets the destination.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetdiskUtils.isNetworkConnect(mContext)) {
            try {
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.netdisk_network_error))
                        .setMessage(getString(R.string.netdisk_network_retry))
                        .setPositiveButton(getString(R.string.netdisk_shortcutbar_confirm), null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (position >= mListViewDate.size()) {
            Log.d(TAG, "onItemClick return");
            return;
        }
        try {
            String folderName = mListViewDate.get(position).getName();
            setActivityTitle(folderName);

            // For example, mCurrentPath "R/Photos" plus a click on "Trip" gives "R/Photos/Trip",
            // and the depth rises by one so back can undo it.
            mCurrentPath += ("/" + folderName);
            mDstFolder = mCurrentPath;
            mSingleSelectDirDepth++;
            Log.v(TAG, "onItemClick mSingleSelectDirDepth = " + mSingleSelectDirDepth);
            mSingleSelectPosition = -1; // no item is chosen in the new folder

            updateListViewDate();
            refreshData();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Without network every button is blocked, including cancel. Id 1 opens the new-folder dialog,
     * 2 confirms and 3 cancels.
     */
    @Override
    public void onShortCutButtonClick(View v) {
        final int id = v.getId();
        Log.v(TAG, "onShortCutButtonClick id = " + id);
        if (!NetdiskUtils.isNetworkConnect(mContext)) {
            try {
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.netdisk_network_error))
                        .setMessage(getString(R.string.netdisk_network_retry))
                        .setPositiveButton(getString(R.string.netdisk_shortcutbar_confirm), null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        switch (id) {
            case 1:
                createFolderAction();
                break;
            case 2:
                // it is shortcutbar button confirm
                Intent returnIntent = new Intent();
                Log.d(TAG, "onShortCutButtonClick: mIntentFrom = " + mIntentFrom + "; mDstFolder = "
                        + mDstFolder);
                if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER) {
                    returnIntent.putStringArrayListExtra("localPathArray", mLocalPathArray);
                    returnIntent.putIntegerArrayListExtra("fileTypeArray",
                            mLocalSrcFileIsDirArrayList);
                } else if (mIntentFrom == NetdiskBrowserFragment.INTENT_FROM_NETDISK_BROWSER) {
                    returnIntent.putStringArrayListExtra("localPathArray", mLocalPathArray);
                    returnIntent.putIntegerArrayListExtra("fileTypeArray",
                            mLocalSrcFileIsDirArrayList);

                    returnIntent.putExtra("actionType", mActionType);
                }

                // mDstFolder is either the folder on screen or the subfolder whose radio button is
                // checked.
                returnIntent.putExtra("remotePath", mDstFolder);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
            case 3:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Passes three enable flags to the shortcut bar, the third always true, and returns false when
     * the bar is null.
     */
    private boolean setShortButtonEnable(OppoShortCutButton shortCutButton, boolean enabled) {
        if (shortCutButton != null) {
            shortCutButton.setButtonEnable(new boolean[] {
                    enabled, enabled, true
            });
            return true;
        }
        return false;
    }

    /**
     * Draws rows straight from the outer mListViewDate and writes the outer mSingleSelectPosition
     * and mDstFolder, so any change to the list must be followed by notifyDataSetChanged.
     */
    private class NetdiskFileListAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater mInflater;

        public NetdiskFileListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mListViewDate == null ? 0 : mListViewDate.size();
        }

        public Object getItem(int position) {
            // When the list is null this returns a boxed 0 rather than a row.
            return mListViewDate == null ? 0 : mListViewDate.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only sets the selection; a false argument changes nothing, and nothing here clears it.
         */
        public void setSingleCheckBoxState(int position, boolean isOpen) {
            if (isOpen) {
                mSingleSelectPosition = position;
            }
        }

        /**
         * Reuses views through a ViewHolder. Logged out, only the name shows, in the empty-text
         * view. Logged in, the row shows its name, a yyyy-MM-dd date made from the stored seconds
         * times 1000, and for files the size too, plus a radio button whose view id is overwritten
         * with the row position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.netdisk_single_select_activity_fileitem,
                        null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.empty_text = (TextView) convertView.findViewById(R.id.empty);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.single_checkbox = (RadioButton) convertView
                        .findViewById(R.id.single_checkbox);
                holder.single_checkbox.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = null;
            String data = null;
            long size = 0;
            String path = null;

            if (mNoAccountMode) {
                name = mListViewDate.get(position).getName();
                holder.text.setVisibility(View.GONE);
                holder.detail.setVisibility(View.GONE);
                holder.empty_text.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.single_checkbox.setVisibility(View.GONE);
                holder.empty_text.setText(name);
            } else {

                holder.text.setVisibility(View.VISIBLE);
                holder.detail.setVisibility(View.VISIBLE);
                holder.empty_text.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);

                NetdiskFile ndf = mListViewDate.get(position);
                if (mListViewDate.size() > 0) {
                    name = ndf.getName();
                    path = ndf.getPath();
                    size = ndf.getSize();
                }
                File file = new File(path);
                long time = ndf.getTime();
                Date date = new Date(time * 1000);
                SimpleDateFormat dataFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                String formateDate = dataFormat1.format(date);
                int type = ndf.getType();
                if (type == NetdiskFile.TYPE_DIRECTORY) {
                    data = formateDate;
                } else {
                    String strSize = Utils.byteCountToDisplaySize(size);
                    data = formateDate + "\t\t\t" + strSize;
                }

                holder.single_checkbox.setId(position);
                holder.text.setText(name);
                holder.detail.setText(data);
                holder.icon.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
                holder.single_checkbox.setVisibility(View.VISIBLE);
                // Drawing the checked row also rewrites mDstFolder as current path plus that name,
                // so the destination keeps following the checked row whenever the list redraws.
                if (position == mSingleSelectPosition) {
                    String selectName = mListViewDate.get(mSingleSelectPosition).getName();
                    String selectAbslutPath = mCurrentPath + "/" + selectName;

                    Log.d(TAG, "onClick on list item, mReturn = " + selectAbslutPath);
                    mDstFolder = selectAbslutPath;
                    holder.single_checkbox.setChecked(true);
                } else {
                    holder.single_checkbox.setChecked(false);
                }

            }
            return convertView;
        }

        /**
         * Records the clicked row as the selection, points the destination at that subfolder and
         * redraws, so getView leaves only this row checked.
         */
        public void onClick(View v) {
            // the radio button's id holds its list position
            mSingleSelectPosition = v.getId();
            String name = mListViewDate.get(mSingleSelectPosition).getName();

            String abslutPath = mCurrentPath + "/" + name;

            Log.d(TAG, "onClick on list item, mReturn = " + abslutPath);
            mDstFolder = abslutPath;
            mNetdiskFileListAdapter.notifyDataSetChanged();
        }

        /**
         * Caches the row's child views so getView does not call findViewById on reused rows.
         */
        class ViewHolder {
            TextView text;
            TextView detail;
            TextView empty_text;
            ImageView icon;
            RadioButton single_checkbox;
        }
    }

    /**
     * Empty class whose only use here is as the type of the static mNetFileListLock monitor.
     */
    public static class NetFileListLock {

    }

}
