/*
 * Lets the user browse local storage, mark files and folders, and queue them as CloudServiceHelper
 * upload tasks to a network disk. Directory listings arrive from a GetFileListThread in the inner
 * adapter's setData, which replaces the shared file list and rebuilds a parallel list of mark
 * flags. Row clicks, the row checkbox and the mark-all menu item change those flags through
 * operateMark or setMarkOptionMenuItem, which keep the mark count, the "marked/total" subtitle and
 * the bottom bar in step. The backup action copies the marked entries, and updateFileToNetdisk
 * splits them into file and folder paths, then either starts uploads at once or first asks
 * NetdiskSingleSelectActivity for a destination and starts them in onActivityResult. A stack of
 * PathInfo entries drives back navigation and scroll restoration.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.Task;
import com.nearme.cs.TaskListener;
import com.nearme.cs.UploadTask;
import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.helper.AsyncThumbnailLoader;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.IThumbLoaderListener;
import com.oppo.filemanager.helper.ImageThumbnailLoaderListener;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.mark.SelectionFragment;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.LinkedList;

public class NetdiskUploadMarkActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private final static String TAG = "NetdiskUploadMarkActivity";
    private final static int UPDATE_SUBTITLE_MSG = 0;
    private ActionBar mActionBar = null;
    /**
     * Entries of the directory being shown, replaced as a whole by the adapter's setData and null
     * until the first listing arrives.
     */
    private ArrayList<FileWrapper> mFilesArrayList;
    /**
     * Marked entries in list order, rebuilt by getSelectedFiles only when the backup action runs,
     * and cleared and nulled whenever a new listing loads.
     */
    private ArrayList<FileWrapper> mFilesSelectArrayList;
    /**
     * One mark flag per entry of mFilesArrayList at the same index, recreated all false on every
     * setData, so both lists must come from the same listing before any index lookup.
     */
    private ArrayList<Boolean> mFilesStateArrayList;
    private OppoListView mListView;
    private OppoOptionMenuBar mMenuBar;

    /**
     * Directory being listed; it falls back to mGetRootPath when loadData gets null, and file
     * uploads compute their remote path relative to it.
     */
    private String mGetCurrentPath = null;
    private MenuItem mMenuItemMarkAll;
    /**
     * True while every entry is marked; decides whether the mark-all item marks or clears
     * everything.
     */
    private boolean mMarkAllState = false;
    /**
     * Count of true flags in mFilesStateArrayList, kept between 0 and the list size by
     * operateMark.
     */
    private int mMarkCount = 0;

    private NetdiskUploadFileListAdapter mAdapter;
    /**
     * Local paths and their type codes (1 for a folder, 0 for a file) at matching indices, sent as
     * extras to the destination picker.
     */
    private ArrayList<String> mLocalPathArray = new ArrayList<String>();
    private ArrayList<Integer> mFileTypeArrayList = new ArrayList<Integer>();
    /**
     * File and folder paths of the current upload, read later by the background upload threads.
     */
    private ArrayList<String> mSrcUploadFileArrayList = new ArrayList<String>();
    private ArrayList<String> mSrcUploadFolderArrayList = new ArrayList<String>();

    /**
     * Navigation stack with the current directory at index 0; each entry remembers the first
     * visible row to restore when returning to it.
     */
    private LinkedList<PathInfo> mBackList = new LinkedList<PathInfo>();
    protected String mCurrentPath = null;

    private String mGetRootPath = null;
    /**
     * Remote destination as a full path under mRootPath; a value no longer than mRootPath makes
     * updateFileToNetdisk ask for a destination.
     */
    private String mTargetPath = null;
    private String mRootPath = null;
    /**
     * The task type picks the api action, NetdiskUtils turns action and error code into a message,
     * and a non-null message is posted as a long toast through runOnUiThread, so it shows on the
     * UI thread whatever thread calls onStatus.
     */
    private TaskListener listener = new TaskListener() {
        @Override
        protected void onStatus(final Task task, final int errorCode, final String msg) {
            int errorType = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_INVALIDE;
            int type = task.getType();
            // task types 0 and 2 map to api action 0, types 1 and 3 to api action 1
            if (type == 0 || type == 2) {
                errorType = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_UPLOAD;
            } else if (type == 1 || type == 3) {
                errorType = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DOWNLOAD;
            }
            Log.d("NetdiskBrowserActivity", "FileMultipleBrowser.java: listener onStatus: errorCode = " + errorCode);
            final String toastText = NetdiskUtils.getNetdiskErrorCode(errorType, errorCode,getApplicationContext());
            if (toastText != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // Progress updates are ignored by this screen.
        @Override
        protected void onProgress(final Task task, final long progress, final long max) {
        }
    };

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity; setData sends UPDATE_SUBTITLE_MSG here to reset the subtitle to "0/count", and any
     * other message code throws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUBTITLE_MSG:
                    setActionBarSutitle(0, mAdapter.getCount());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message type "+ msg.what);
            }
        }
    };
    /**
     * Registers the storage receiver, resolves the local root and remote target from the extras
     * "netdisk_get_root_path" and "netdisk_targer_path" with defaults, builds the list and bottom
     * bar, and starts the first listing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "file" data scheme is needed because these media broadcasts carry a file Uri, and a
        // filter without a scheme only matches intents that have no data.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addDataScheme("file");
        registerReceiver(mBrodcastReceiver, iFilter);
        mRootPath = NetdiskBrowserFragment.NETDISK_DEFAULT_PATH;
        Intent intent = getIntent();
        if (intent != null) {
            mGetRootPath = intent
                    .getStringExtra("netdisk_get_root_path");
            mTargetPath = intent
                    .getStringExtra("netdisk_targer_path");
        }

        if (mGetRootPath == null) {
            mGetRootPath = Environment.getInternalSdPath(NetdiskUploadMarkActivity.this);
        }
        if (mTargetPath == null) {
            // Defaulting to a copy of the root gives both paths the same length, which sends
            // updateFileToNetdisk to the destination picker instead of uploading at once.
            mTargetPath = new String(mRootPath);
        }

        setTheme(201523236);
        setContentView(R.layout.netdisk_upload_mark_activity);
        mListView = (OppoListView) findViewById(R.id.oppo_list_view);
        mListView.setOnItemClickListener(this);
        mListView.setSpringEnabled(true);
        mListView
                .setFillDivider(true);
        mAdapter = new NetdiskUploadFileListAdapter(this);
        // The root is pushed before the first load so onItemClick can always update entry 0 of the
        // stack.
        mBackList.addFirst(new PathInfo(mGetRootPath, 0));
        // This first load runs before mMenuBar and the options menu exist, which is why loadData
        // and resetMarkState check them for null.
        loadData(null, 0);

        // init bottom bar
        mMenuBar = (OppoOptionMenuBar) findViewById(R.id.oppo_option_menu_bar);
        mMenuBar.setMenuItems(R.menu.netdisk_file_upload_option);
        mMenuBar.setEnabled(false);
        mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
            public boolean onOptionsItemSelected(OppoMenuItem item) {
                boolean ret = true;
                // With storage not mounted the selection is ignored and false is returned.
                if (!Utils.isStorageMounted(NetdiskUploadMarkActivity.this)) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.action_backup:
                        // The marked entries are snapshotted first because updateFileToNetdisk
                        // reads mFilesSelectArrayList; when offline only a dialog appears and
                        // nothing is queued.
                        getSelectedFiles();
                        if(NetdiskBrowserFragment.isNetworkConnect(NetdiskUploadMarkActivity.this)){
                            updateFileToNetdisk();
                        } else {
                            new AlertDialog.Builder(NetdiskUploadMarkActivity.this)
                            .setTitle(getString(R.string.netdisk_network_error))
                            .setMessage(
                                    getString(R.string.netdisk_network_retry))
                            .setPositiveButton(
                                    getString(R.string.netdisk_shortcutbar_confirm),
                                    null).show();
                        }
                        break;
                    default:
                        break;
                }
                return ret;
            }
        });

        // The mask includes DISPLAY_SHOW_HOME but the value does not, so the custom view and up
        // affordance are shown while the home icon is cleared.
        mActionBar = getActionBar();
        mActionBar
                .setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP,
                        ActionBar.DISPLAY_SHOW_CUSTOM
                                | ActionBar.DISPLAY_HOME_AS_UP
                                | ActionBar.DISPLAY_SHOW_HOME);

        mListView.setAdapter(mAdapter);
    }

    /**
     * Formats the subtitle as marked count over total, e.g. 2 marked of 5 entries gives "2/5".
     */
    private void setActionBarSutitle(int markCount, int count) {
        String string = String.valueOf(markCount) + "/"
                + String.valueOf(count);
        mActionBar.setSubtitle(string);
    }

    /**
     * Does nothing on an empty list; otherwise flips mMarkAllState, sets every flag to the new
     * state, swaps the item icon between two resource ids and enables the bottom bar only when
     * everything is marked. Example: 4 unmarked entries become all marked, mMarkCount is 4 and the
     * subtitle reads "4/4".
     */
    private void setMarkOptionMenuItem(MenuItem item) {

        if (mAdapter.getCount() == 0) {
            return;
        }

        if (!mMarkAllState) {
            item.setTitle(null);
            item.setIcon(201850948);
            mMarkAllState = true;

            int count = mFilesStateArrayList.size();

            for (int i = 0; i < count; i++) {
                mFilesStateArrayList.set(i, true);
            }
            mMarkCount = mFilesStateArrayList.size();
            setActionBarSutitle(mMarkCount, mFilesStateArrayList.size());
            mMenuBar.setEnabled(true);

            mAdapter.notifyDataSetChanged();
        } else {
            item.setTitle(null);
            item.setIcon(201850947);
            mMarkAllState = false;

            int count = mFilesStateArrayList.size();
            for (int i = 0; i < count; i++) {
                mFilesStateArrayList.set(i, false);
            }
            mMarkCount = 0;
            setActionBarSutitle(mMarkCount, mFilesStateArrayList.size());
            mMenuBar.setEnabled(false);

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the counter, mark-all state and icon are reset, and only once the menu item exists; the
     * flags themselves are rebuilt by setData.
     */
    private void resetMarkState() {
        if (mMenuItemMarkAll != null) {
            mMarkCount = 0;
            mMarkAllState = false;
            mMenuItemMarkAll.setTitle(null);
            mMenuItemMarkAll.setIcon(201850947);
        }
    }

    /**
     * Collects the entries whose flag is true, in list order, e.g. flags [false, true, true]
     * select entries 1 and 2; both lists must come from the same setData.
     */
    private void getSelectedFiles() {
        int count = mFilesStateArrayList.size();
        int selectcount = 0;
        mFilesSelectArrayList = new ArrayList<FileWrapper>();
        for (int i = 0; i < count; i++) {
            if (mFilesStateArrayList.get(i)) {
                mFilesSelectArrayList.add(selectcount,
                        mFilesArrayList.get(i));
                selectcount++;
            }
        }
    }

    /**
     * The mark-all item is kept in a field because operateMark and resetMarkState update its icon;
     * operateMark uses it without a null check, so marking relies on the menu being created first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.oppo_menu_mark, menu);
        mMenuItemMarkAll = menu.findItem(R.id.menu_mark);
        mMenuItemMarkAll.setTitle(null);
        mMenuItemMarkAll.setIcon(201850947);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up replays a back key press and release, so it takes the same path through
            // onBackPressed as the hardware back key.
            case android.R.id.home: {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_BACK));
            }
            break;
            case R.id.menu_mark:
                setMarkOptionMenuItem(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sets the current path, clears the mark state, disables the bottom bar and starts a one-shot
     * listing thread; on completion the old flags and selection are dropped, setData installs the
     * new listing and the list scrolls to position after the next layout.
     */
    private void loadData(String currentPath, final int position) {
        mGetCurrentPath = currentPath == null ? mGetRootPath : currentPath ;
        resetMarkState();
        if (mMenuBar != null) {
            mMenuBar.setEnabled(false);
        }

        GetFileListThread getFileListThread = new GetFileListThread(this);

        getFileListThread
                .setOnGetFileListListener(new GetFileListListener() {

                    @Override
                    public void onExploreCompleted(ArrayList<FileWrapper> files,
                            GetFileListThread.RequestTask requestObj) {
                        if (mFilesStateArrayList != null) {
                            mFilesStateArrayList.clear();
                        }

                        if (mFilesSelectArrayList != null) {
                            mFilesSelectArrayList.clear();
                        }

                        // setData recreates the flags only for a non-null listing, so nulling here
                        // leaves no stale flags from the previous directory.
                        mFilesStateArrayList = null;
                        mFilesSelectArrayList = null;

                        mAdapter.setData(files);
                        if (mListView != null) {
                            // The selection waits for the next global layout so it applies after
                            // the list has laid out the new rows; the listener removes itself so
                            // it fires only once.
                            mListView.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    mListView
                                                            .setSelection(position);
                                                    mListView
                                                            .getViewTreeObserver()
                                                            .removeOnGlobalLayoutListener(
                                                                    this);
                                                }
                                            });
                        }
                    }
                });

        getFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath == null ? mGetRootPath : currentPath, null));
        getFileListThread.start();
    }


    /**
     * A file row toggles its mark; a directory row saves the current first visible row in stack
     * entry 0, pushes the child and loads it from the top.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        if (mFilesArrayList.get(position).isFile()) {
            operateMark(position);
            mAdapter.notifyDataSetChanged();
        } else {
            // The subtitle is reset before loading because the new listing starts with nothing
            // marked.
            setActionBarSutitle(0, mAdapter.getCount());
            PathInfo info = mBackList.get(0);
            info.setPosition(mListView.getFirstVisiblePosition());
            mBackList.addFirst(new PathInfo(mFilesArrayList.get(position)
                    .getAbsolutePath(), mListView.getFirstVisiblePosition()));
            loadData(mFilesArrayList.get(position).getAbsolutePath(), 0);
        }
    }

    /**
     * Request code 5 is the destination picker started by updateFileToNetdisk; on RESULT_OK the
     * returned "remotePath" replaces mTargetPath, the file and folder lists from that call are
     * uploaded on two threads, and the screen finishes with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 5)
        {

            mTargetPath = data.getStringExtra("remotePath");
            if (mSrcUploadFolderArrayList.size() > 0) {
                Thread uploadFolderThread = new Thread() {
                    public void run() {
                        NetdiskUploadFolder();
                    }
                };
                uploadFolderThread.start();
            }

            if (mSrcUploadFileArrayList.size() > 0) {
                Thread uploadFileThread = new Thread() {
                    public void run() {
                        NetdiskUploadFileList();
                    }
                };
                uploadFileThread.start();
            }
            NetdiskBrowserFragment
                    .getRelativePath(mTargetPath);
            setResult(RESULT_OK);
            this.finish();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Makes sure both lists exist and are empty, so a second backup does not upload the previous
     * selection again.
     */
    private void resetUploadArrayList() {
        if (mSrcUploadFileArrayList == null) {
            mSrcUploadFileArrayList = new ArrayList<String>();
        } else {
            mSrcUploadFileArrayList.clear();
        }
        if (mSrcUploadFolderArrayList == null) {
            mSrcUploadFolderArrayList = new ArrayList<String>();
        } else {
            mSrcUploadFolderArrayList.clear();
        }
    }

    /**
     * Runs on a worker thread: for each file the remote path joins the target's location relative
     * to mRootPath with the file's location relative to mGetCurrentPath, each task is started on
     * the UI thread through runOnUiThread, and NetdiskTransferService is started once after all
     * tasks are posted.
     */
    private void NetdiskUploadFileList() {
        int arraysize = mSrcUploadFileArrayList.size();
        for (int i = 0; i < arraysize; i++) {
            String localPath = mSrcUploadFileArrayList.get(i);
            String relativeLocalPath= SelectionFragment.getRelativeUploadPath(mGetCurrentPath,localPath);
            String remotePath =null;
            
            String relativeTargetpath = NetdiskUtils.getRelativePath(mRootPath, mTargetPath);
            if(relativeTargetpath== ""){
                remotePath = relativeLocalPath;
            }
            else{
                remotePath =  relativeTargetpath+"/"+relativeLocalPath;
            }
            final Task task = new UploadTask(localPath, remotePath, listener);
            runOnUiThread(new Runnable(){
                public void run(){
                    CloudServiceHelper.startTask(task);
                }
            });
        }

        startService( new Intent(NetdiskUploadMarkActivity.this, NetdiskTransferService.class));
    }

    /**
     * Runs on a worker thread and creates one folder upload task (the extra true argument) per
     * folder, with the target's path relative to mRootPath as remote path or null, then starts
     * NetdiskTransferService once.
     */
    private void NetdiskUploadFolder() {
        int arraysize = mSrcUploadFolderArrayList.size();
        for (int i = 0; i < arraysize; i++) {
            String localPath = mSrcUploadFolderArrayList.get(i);
            String remotePath = null;
            String relativeTargetpath = NetdiskUtils.getRelativePath(mRootPath, mTargetPath);
            if(relativeTargetpath != ""){
                remotePath =  relativeTargetpath;
            }
            final Task task = new UploadTask(localPath, remotePath, true, listener);
            runOnUiThread(new Runnable(){
                public void run(){
                    CloudServiceHelper.startTask(task);
                }
            });
        }

        startService( new Intent(NetdiskUploadMarkActivity.this, NetdiskTransferService.class));
    }

    /**
     * Returns early on a null or empty selection; otherwise it rebuilds the upload lists, records
     * every local path in NetdiskTransferService's shared list and then chooses how the
     * destination is settled.
     */
    private void updateFileToNetdisk() {
        ArrayList<FileWrapper> fileList = mFilesSelectArrayList;
        if (fileList != null) {
            int size = fileList.size();
            if (size == 0) {
                return;
            }
            resetUploadArrayList();
            mLocalPathArray.clear();
            mFileTypeArrayList.clear();

            for (int i = 0; i < size; i++) {
                FileWrapper file = fileList.get(i);
                mLocalPathArray.add(file.getAbsolutePath());
                // type 2 is a folder
                if (file.getType() == 2) {
                    mFileTypeArrayList.add(1);
                    mSrcUploadFolderArrayList.add(file.getAbsolutePath());
                } else {
                    mFileTypeArrayList.add(0);
                    mSrcUploadFileArrayList.add(file.getAbsolutePath());
                }
            }
            NetdiskTransferService.mNewUploadFilesSrcPathArrayList.addAll(mLocalPathArray);

            // A target deeper than the root is already a destination, e.g. root "/a" and target
            // "/a/b", so uploads start at once and the screen finishes; the default target equals
            // the root and falls through to the picker.
            if (mTargetPath != null && mRootPath != null && mTargetPath.length() > mRootPath.length()) {
                if (mSrcUploadFolderArrayList.size() > 0) {
                    Thread uploadFolderThread = new Thread() {
                        public void run() {
                            NetdiskUploadFolder();
                        }
                    };
                    uploadFolderThread.start();
                }
                if (mSrcUploadFileArrayList.size() > 0) {
                    Thread uploadFileThread = new Thread() {
                        public void run() {
                            NetdiskUploadFileList();
                        }
                    };
                    uploadFileThread.start();
                }
                NetdiskUtils.getRelativePath(
                        mRootPath, mTargetPath);
                setResult(RESULT_OK);
                this.finish();
                return;
            } else if(!WifiInfoHelper.isWifiEnabled(this)){
                new AlertDialog.Builder(this)
                        .setTitle(R.string.netdisk_send_to_netdisk)
                        .setMessage(R.string.netdisk_no_wifi_notifiction)
                        .setPositiveButton(R.string.netdisk_download_file_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {


                                        Intent intent = new Intent(
                                                NetdiskUploadMarkActivity.this,
                                                NetdiskSingleSelectActivity.class);
                                        intent.putExtra(NetdiskBrowserFragment.INTENT_FROM, NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER);
                                        intent.putStringArrayListExtra(
                                                "localPathArray",
                                                mLocalPathArray);
                                        intent.putIntegerArrayListExtra("fileTypeArray",
                                                mFileTypeArrayList);
                                        startActivityForResult(intent, 5);

                                    }

                                }).setNegativeButton(R.string.netdisk_download_file_cancel, null).show();
            }else {

                // With wifi enabled the picker opens directly with the same extras.
                Intent intent = new Intent(
                        NetdiskUploadMarkActivity.this,
                        NetdiskSingleSelectActivity.class);
                intent.putExtra(NetdiskBrowserFragment.INTENT_FROM, NetdiskBrowserFragment.INTENT_FROM_FILEBROWSER);
                intent.putStringArrayListExtra("localPathArray",
                        mLocalPathArray);
                intent.putIntegerArrayListExtra("fileTypeArray",
                        mFileTypeArrayList);
                startActivityForResult(intent, 5);
            }

        }
    }

    /**
     * Positions past the flag list are ignored. The flag is flipped, the count moves by one
     * clamped to 0..size, the bottom bar is enabled only for a positive count and mark-all follows
     * count equal to size. Example: 3 entries with 2 marked, marking the third gives 3, subtitle
     * "3/3" and mark-all true.
     */
    private void operateMark(int position) {

        if (position < mFilesStateArrayList.size()) {
            mFilesStateArrayList.set(position,
                    !mFilesStateArrayList.get(position));
            if (mFilesStateArrayList.get(position)) {
                mMarkCount++;
                if (mMarkCount > mFilesStateArrayList.size()) {
                    mMarkCount = mFilesStateArrayList.size();
                }
            } else {
                mMarkCount--;
                if (mMarkCount < 0) {
                    mMarkCount = 0;
                }
            }

            if (mMarkCount > 0) {
                mMenuBar.setEnabled(true);
            } else {
                mMenuBar.setEnabled(false);
            }

            setActionBarSutitle(mMarkCount, mFilesStateArrayList.size());

            if (mMarkCount == mFilesStateArrayList.size()) {
                mMenuItemMarkAll.setIcon(201850948);
                mMarkAllState = true;
            } else {
                mMenuItemMarkAll.setIcon(201850947);
                mMarkAllState = false;
            }
        }
    }

    /**
     * Leaves the screen at the storage root (internal path on a single-card device, external
     * otherwise) or when the stack holds fewer than two entries; otherwise pops the head and
     * reloads the new head at its saved row, leaving instead if that path equals the current one.
     */
    @Override
    public void onBackPressed() {
        String path;
        if (Environment.isSingleSdcard(this)) {
            path = Environment.getInternalSdPath(this);
        } else {
            path = Environment.getExternalSdPath(this);
        }
        if (path.equals(mGetCurrentPath)) {
            super.onBackPressed();
        } else {
            if (mBackList.size() < 2) {
                super.onBackPressed();
            } else {
                mBackList.remove(0);
                PathInfo info = mBackList.get(0);
                String tempPath = info.getPath();
                int position = info.getPosition();
                Log.d(TAG, "onBackPressed tempPath = " + tempPath);
                if (mGetCurrentPath != null
                        && tempPath.equals(mGetCurrentPath) == false) {
                    loadData(tempPath, position);
                } else {
                    super.onBackPressed();
                }

            }
        }

    }

    /**
     * A stack entry: a directory path and the first visible row to restore for it.
     */
    public class PathInfo {
        private String mPath;
        private int mFirstVisiblePosition;

        public PathInfo() {

        }

        public PathInfo(String path, int firstPosition) {
            mPath = path;
            mFirstVisiblePosition = firstPosition;
        }

        public String getPath() {
            return mPath;
        }

        public int getPosition() {
            return mFirstVisiblePosition;
        }

        public void setPosition(int position) {
            mFirstVisiblePosition = position;
        }
    }

    /**
     * Reads and writes the activity's mFilesArrayList and mFilesStateArrayList directly rather
     * than keeping its own copies, so setData changes what the activity's click handling sees.
     */
    private class NetdiskUploadFileListAdapter extends BaseAdapter implements
            AdapterDataChangable {

        private Context mContext;
        private IThumbLoaderListener mLoadListener;
        private AsyncThumbnailLoader mAsyncThumbnailLoader;

        public NetdiskUploadFileListAdapter(Context context) {
            this.mContext = context;
            mAsyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
            mLoadListener = new ImageThumbnailLoaderListener(mContext);
        }

        /**
         * Reports 0 rows while no listing is installed.
         */
        public int getCount() {
            return (mFilesArrayList != null) ? mFilesArrayList.size() : 0;
        }

        public FileWrapper getItem(int position) {
            return (mFilesArrayList != null) ? mFilesArrayList.get(position)
                    : null;
        }

        /**
         * Every row reports id 0; rows are identified by position only.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in the row's tag; each row shows the type's
         * classification drawable at once and, for some types, an asynchronously loaded thumbnail.
         */
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.netdisk_mark_list_item, null);
                holder = findView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FileWrapper file = getItem(position);
            ImageView img = holder.img;
            TextView tv = holder.title;

            TextView anotherNameView = holder.anotherName;
            String path = file.getAbsolutePath();
            // The previous path is read from the image tag before it is overwritten and passed to
            // the loader along with the new path.
            String oldPath = (String) img.getTag();
            tv.setTag(path);
            anotherNameView.setTag(path);
            if (file.isDirectory()) {
                holder.anotherName.setVisibility(View.VISIBLE);
                holder.title.setText(file.getBaseNameWithExt());
            } else {
                anotherNameView.setText("");
                holder.title.setText(file.getBaseNameWithExt());
            }

            int type = file.getType();

            img.setTag(path);
            img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext,
                            type));

            // only these file types get an asynchronously loaded thumbnail
            if (type == 4
                    || type == 16
                    || type == 64) {
                mAsyncThumbnailLoader.load(path, oldPath, img, mLoadListener);
            }
            holder.detail.setText(Utils.formatDetail(file, mContext));
            // The checkbox shows the flag at this position; its click only calls operateMark,
            // since the checkbox has already toggled its own checked state.
            holder.checkbox.setChecked(mFilesStateArrayList.get(position));
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    operateMark(position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView title;
            TextView detail;
            CheckBox checkbox;
            TextView anotherName;
        }

        /**
         * The checkbox is clickable but not focusable, so taps on the rest of the row still reach
         * onItemClick.
         */
        private ViewHolder findView(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.img = (ImageView) convertView
                    .findViewById(R.id.mark_file_list_item_icon);
            holder.title = (TextView) convertView
                    .findViewById(R.id.mark_file_list_item_title);
            holder.detail = (TextView) convertView
                    .findViewById(R.id.mark_file_list_item_detail);
            holder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.oppo_listview_scrollchoice_checkbox);
            holder.checkbox.setClickable(true);
            holder.checkbox.setFocusable(false);
            holder.anotherName = (TextView) convertView
                    .findViewById(R.id.another_name_view);
            holder.anotherName.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
            return holder;
        }

        /**
         * Replaces the listing, rebuilds one false flag per entry, resets the subtitle through
         * mHandler, refreshes the rows and starts the thumbnail loader.
         */
        @Override
        public void setData(Object data) {
            mFilesArrayList = (ArrayList<FileWrapper>) data;
            if (mFilesArrayList != null) {

                // init list like "mFilesStateArrayList" here
                mFilesStateArrayList = new ArrayList<Boolean>(
                        mFilesArrayList.size());
                int count = mFilesArrayList.size();
                for (int i = 0; i < count; i++) {
                    mFilesStateArrayList.add(i, false);
                }
            }

            mHandler.sendEmptyMessage(UPDATE_SUBTITLE_MSG);
            notifyDataSetChanged();
            mAsyncThumbnailLoader.start();
        }

        /**
         * Lists mGetCurrentPath again and installs it through setData, which clears every mark by
         * rebuilding the flags.
         */
        @Override
        public void update() {
            GetFileListThread getFileListThread = new GetFileListThread(mContext);
            getFileListThread
                    .setOnGetFileListListener(new GetFileListListener() {

                        @Override
                        public void onExploreCompleted(
                                ArrayList<FileWrapper> files,
                                GetFileListThread.RequestTask taskObj) {
                            setData(files);
                        }
                    });
            getFileListThread.addRequestTask(new GetFileListThread.RequestTask(mGetCurrentPath, null));
            getFileListThread.start();
        }

    }

    /**
     * For the four media actions it takes the path of the affected volume and finishes the screen
     * when Utils.isOperateDatabase returns true for that path.
     */
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive action = " + action);
            if (Intent.ACTION_MEDIA_SHARED.equals(action)
                    || "android.intent.action.MEDIA_PRE_SHARED".equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                Uri uri = intent.getData();
                String path = uri.getPath();
                Log.v(TAG, "onReceive path = " + path);
                if (Utils.isOperateDatabase(context, path)) {
                    finish();
                }
            }
        }
    };

    /**
     * Matches the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBrodcastReceiver);
        super.onDestroy();
    }
}
