/*
 * Shows the device's images as a single-choice list and returns the chosen one to the caller as a
 * file URI in the activity result. onCreate builds the views and registers a receiver for media
 * and scanner events. It also compares free storage space with the value saved at the last scan
 * and broadcasts a full media scan when it has moved. Loading runs through setData, which starts a
 * GetFileListThread whose callback fills the adapter; onResume and the scanner-finished broadcast
 * both call it. mScan, mSelectedPath and mFirstVisiblePosition carry scan, selection and scroll
 * state across reloads, and the positive button stays disabled until a row is clicked.
 */
package com.oppo.filemanager.view.picker;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoShortCutButton;

import java.util.ArrayList;

public class ImageFilePickerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, OppoShortCutButton.OnShortCutButtonListener {
    private static final String TAG = "ImageFilePickerActivity";

    /**
     * View ids of the two shortcut buttons, matched against view.getId() in onShortCutButtonClick;
     * any other id just finishes without calling setResult.
     */
    private static final int BACKBUTTON = 2;
    private static final int OKBUTTON = 1;

    private OppoEmptyBottle mOppoEmptyBottle;
    // for file list
    private OppoListView mOppoListView = null;
    private OppoShortCutButton mOppoShortCutButton;
    /**
     * Last list delivered by the loader; the OK handler indexes it with the list view's checked
     * position, so it must hold the same list the adapter shows.
     */
    private ArrayList<FileWrapper> mListData = new ArrayList<FileWrapper>();
    private ViewGroup mViewGroup;
    private View mProgressView;

    private ImageFileListAdapter mViewVideoFileListAdapter;

    /**
     * Content URI and selection handed to each load request; both are set once in initData.
     */
    private Uri mUri;
    private String mSql;
    /**
     * Set in onCreate when a scan is running or was just requested; onResume then shows the
     * progress view instead of loading and clears the flag, leaving the load to the
     * scanner-finished broadcast.
     */
    private boolean mScan = false;
    /**
     * Absolute path of the last clicked item, passed to the adapter before every reload.
     */
    private String mSelectedPath = null;
    // get file list thread
    private GetFileListThread mGetFileListThread;
    /**
     * Saved in onPause and restored with setSelection after each load, so returning to the screen
     * keeps the scroll position.
     */
    private int mFirstVisiblePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_file_picker);
        // init action bar
        initActionBar();
        // init list view
        initListView();
        // init the view group
        mViewGroup = (ViewGroup) this.findViewById(R.id.select_folder_list_view_container);
        // The list view is created in code rather than inflated, so initListView must run before
        // it is added here and before setAdapter attaches the adapter.
        addListViewToViewGroup(mViewGroup);
        // init OppoShortCutButton
        initOppoShortCutButton();
        // loading progress bar
        mProgressView = findViewById(R.id.progress_layout);
        mOppoEmptyBottle = (OppoEmptyBottle) this.findViewById(R.id.emptybottle);
        mOppoEmptyBottle.setMessage(R.string.storage_unmounted);
        // init adapter
        setAdapter();
        // init data
        initData();

        // isScan records whether this call sent the scan broadcast; isScaning records whether a
        // scan was already running.
        boolean isScan = false;
        boolean isScaning = Utils.isMediaScannerScanning(this);
        long nowAvailableSystemSize = Utils.getFileSystemNowAvailableSize(this);
        long lastAvailableSystemSize = Utils.getFileSystemLastAvailableSize(this,
                "last_file_system_size_in_picture");
        // A stored value of 0 for the picture key falls back to the general stored size.
        if (0 == lastAvailableSystemSize) {
            lastAvailableSystemSize = Utils.getFileSystemLastAvailableSize(this);
        }
        // a change of more than 1 MB counts as a file system change
        boolean isSystemSizeChange = (Math.abs(nowAvailableSystemSize
                - lastAvailableSystemSize) > 1048576L);

        Log.v(TAG, "onCreate isSystemSizeChange = " + isSystemSizeChange);
        // A scan is requested only when none is running, storage is mounted and free space moved
        // by more than 1 MB, e.g. 500 MB now against 498 MB last time, but not 500 MB against
        // 499.5 MB. Writing the new size right after the broadcast makes the next onCreate compare
        // against this value.
        if (!isScaning && Utils.isStorageMounted(this) && isSystemSizeChange) {
            isScan = true;
            // send broadcast to scan the phone
            final Intent intent = new Intent("oppo.intent.action.MEDIA_SCAN_ALL");
            intent.putExtra("scanFlag", 2);
            this.sendBroadcast(intent);

            // when send the broadcast to scan the phone, write the system size
            Utils.writeNowAvailableSizeToFile(this,
                    "last_file_system_size_in_picture", nowAvailableSystemSize);
        }
        Log.v(TAG, "isScan = " + isScan);
        Log.v(TAG, "isScaning = " + isScaning);

        // when the phone is scanning, you can do nothing
        if (isScaning || isScan) {
            mScan = true;
        }
        // register a broadcast which receive the media changed intent.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");

        // With a data scheme in the filter, only intents whose data is a file: URI match, which is
        // the form the scanner-finished handler reads the volume path from.
        iFilter.addDataScheme("file");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(mBrodcastReceiver, iFilter);
    }

    /**
     * Closes the picker when storage is shared, shows the progress view when a scan starts, and
     * shows the list and may reload it when a scan ends.
     */
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // receive the mtp intent, finish this activity
            if (Intent.ACTION_MEDIA_SHARED.equals(action)
                    || "android.intent.action.MEDIA_PRE_SHARED".equals(action)) {
                ImageFilePickerActivity.this.finish();
            }
            // begin scan the phone
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {

                // hide the empty view and list view. show the loading progress
                // bar
                mViewGroup.setVisibility(View.GONE);
                setEmptyViewVisible(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }
            // scan finished, begin load the image list
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // scan finished
                if (Utils.isStorageMounted(context)) {

                    // The scanned volume comes from the intent data; only a finished scan of the
                    // internal SD path reloads the list, while scans of other volumes just restore
                    // the list view.
                    final Uri uri = intent.getData();
                    String path = null;
                    if (uri != null) {
                        path = uri.getPath();
                    }
                    Log.v(TAG, "path = " + path);
                    // show the list view, and hide the loading progress bar
                    mViewGroup.setVisibility(View.VISIBLE);
                    setEmptyViewVisible(View.GONE);
                    mProgressView.setVisibility(View.GONE);

                    String internalPath = Environment.getInternalSdPath(context);
                    if (internalPath != null && internalPath.equals(path)) {
                        setData();
                    }
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // if the sdcard is mounted, and isn't scanning the phone, show list.
        if (Utils.isStorageMounted(this) && !mScan) {
            mViewGroup.setVisibility(View.VISIBLE);
            setEmptyViewVisible(View.GONE);
            mProgressView.setVisibility(View.GONE);

            // Loads again on every resume in this state, not only the first.
            setData();
        } else if (mScan) {
            // phone is scanning, show loading progress bar, hide listview and
            // empty view.
            mViewGroup.setVisibility(View.GONE);
            setEmptyViewVisible(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            // Cleared so the next resume loads normally; until then the scanner-finished broadcast
            // is what fills the list.
            mScan = false;
        } else {
            // phone is no mounted, show the empty view. hide list view and
            // loading progress
            // bar.
            mViewGroup.setVisibility(View.GONE);
            setEmptyViewVisible(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Single place to show or hide the empty view; the animation starts only when it becomes
     * visible, and a missing view is ignored.
     */
    private void setEmptyViewVisible(int visibility) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                mOppoEmptyBottle.startAnim();
            }
        }
    }

    @Override
    public void onDestroy() {
        // unregister the broadcast
        unregisterReceiver(mBrodcastReceiver);
        // The loader is stopped both here and in finish; nulling the field makes the second stop a
        // no-op.
        if (mGetFileListThread != null) {
            mGetFileListThread.stopThread();
            mGetFileListThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every way out of the picker, including the home button and both shortcut buttons, goes
        // through finish, so the loader is stopped on each of them.
        if (mGetFileListThread != null) {
            mGetFileListThread.stopThread();
            mGetFileListThread = null;
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOppoListView != null) {
            // remember the last list view position
            mFirstVisiblePosition = mOppoListView.getFirstVisiblePosition();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        // The action bar's up button leaves through finish without setting a result.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        Utils.setActionBar(actionBar);
        actionBar.setTitle(R.string.picitem);
    }

    /**
     * Single choice mode is what lets the OK handler read getCheckedItemPosition; this activity
     * itself is the item click listener.
     */
    private void initListView() {
        mOppoListView = new OppoListView(this);
        mOppoListView.setFillDivider(true);
        mOppoListView.setSpringEnabled(true);
        mOppoListView.setVerticalFadingEdgeEnabled(true);
        // allow single selection
        mOppoListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // set item click listener
        mOppoListView.setOnItemClickListener(this);
        // enable the quick search
        mOppoListView.setTextFilterEnabled(true);
    }

    private void initOppoShortCutButton() {
        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.select_folder_list_buttons);
        mOppoShortCutButton.setShortButtonListener(this);
        // The positive button starts disabled; onItemClick enables it once a row is picked.
        setOppoShortCutButtonEnable(false);
    }

    private void initData() {
        mUri = MediaHelper.IMAGES_MEDIA_URI;
        // The selection is left empty; these two values feed every load request built in setData.
        mSql = "";
    }

    private void addListViewToViewGroup(ViewGroup layout) {
        layout.addView(mOppoListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setAdapter() {
        mViewVideoFileListAdapter = new ImageFileListAdapter(this);
        mOppoListView.setAdapter(mViewVideoFileListAdapter);
        // The adapter also receives the list's scroll events.
        mOppoListView.setOnScrollListener(mViewVideoFileListAdapter);
    }

    private void setOppoShortCutButtonEnable(boolean enable) {
        mOppoShortCutButton.setButtonPositiveEnbale(enable);
    }

    private void setData() {
        // Each call creates a new loader thread and keeps it in mGetFileListThread, where finish
        // and onDestroy can stop it; the single request uses mUri and mSql.
        mGetFileListThread = new GetFileListThread(this);
        mGetFileListThread.setOnGetFileListListener(new GetFileListListener() {

            @Override
            public void onExploreCompleted(ArrayList<FileWrapper> list,
                    GetFileListThread.RequestTask request) {
                // Checked positions belong to the previous list, so they are cleared before new
                // data arrives; mListData and the adapter get the same list, keeping positions
                // aligned for the OK handler.
                SparseBooleanArray sba = mOppoListView.getCheckedItemPositions();
                if (sba != null) {
                    sba.clear();
                }

                mListData = list;
                mViewVideoFileListAdapter.setSelectedPath(mSelectedPath);
                mViewVideoFileListAdapter.setData(list);
                mOppoListView.setSelection(mFirstVisiblePosition);
            }
        });
        mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(mUri, mSql));
        mGetFileListThread.start();
    }

    public OppoListView getListView() {
        return mOppoListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mOppoListView != null) {
            // Marks the single checked row, refreshes the adapter rows, enables the positive
            // button and records the path for later reloads.
            mOppoListView.setItemChecked(position, true);
            mViewVideoFileListAdapter.handleDataChange();
            setOppoShortCutButtonEnable(true);

            FileWrapper file = (FileWrapper) mViewVideoFileListAdapter.getItem(position);
            // A null item leaves mSelectedPath null.
            mSelectedPath = (file != null) ? file.getAbsolutePath() : null;
        }
    }

    @Override
    public void onShortCutButtonClick(View view) {
        final int key = view.getId();

        switch (key) {
        case OKBUTTON:
            // The OK path returns without finishing when nothing valid is checked or the file no
            // longer exists, so the picker stays open. Example: with 10 items and row 3 checked,
            // the fourth file becomes a file URI in a RESULT_OK intent.
            int index = -1;
            if (mOppoListView != null) {
                index = mOppoListView.getCheckedItemPosition();
                if (mListData != null && index >= 0 && index < mListData.size()) {
                    FileWrapper file = mListData.get(index);
                    if (!file.exists()) {
                        return;
                    }
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    this.setResult(RESULT_OK, intent);
                } else {
                    return;
                }
            } else {
                return;
            }
            break;
        case BACKBUTTON:
            // Back sets RESULT_CANCELED; both cases then reach finish below.
            this.setResult(RESULT_CANCELED);
            break;
        default:
            break;
        }
        this.finish();

    }

}
