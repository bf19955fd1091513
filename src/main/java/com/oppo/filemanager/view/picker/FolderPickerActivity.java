package com.oppo.filemanager.view.picker;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.dialog.CreateNewFolderDialogFragment;
import com.oppo.widget.OppoShortCutButton;

import java.util.ArrayList;

public class FolderPickerActivity extends BaseActivity implements OppoShortCutButton.OnShortCutButtonListener {

    private static final String TAG = "FolderPickerActivity";

    private ViewGroup mViewGroup;

    private FolderPickerListView mFolderPickerListView;

    private ActionBar mActionBar;

    private String mOriginalActionBarTitle;

    private BrowserController mController;

    private OppoShortCutButton mOppoShortCutButton;

    /**
     * True while the list is hidden because storage was not mounted at creation; onResume skips
     * loading while it is set, and the scanner-finished broadcast clears it.
     */
    private boolean mMountedFlag = false;

    private TextView mUnmountedView;

    /**
     * True when a SourceFile extra was supplied; it relabels the positive button as paste and
     * turns on mIsAnim.
     */
    private boolean mIsCopy = false;

    /**
     * Source paths of the copy or move; the OK handler rejects any target equal to or inside one
     * of them.
     */
    private ArrayList<String> mSourcePath;

    private static final int MENU_NEW_FOLDER = 1;

    /**
     * OKBUTTON and BACKBUTTON are compared against the clicked view's id in onShortCutButtonClick.
     */
    private static final int OKBUTTON = 1;

    private static final int BACKBUTTON = 2;

    /**
     * Passed to the list view, which includes it in every file-list request.
     */
    private boolean mIsFromOtherApp = false;

    /**
     * When true, finish() keeps the default transition instead of overriding it.
     */
    private boolean mIsAnim = false;

    /**
     * Null on a new instance, so onCreate seeds it with the root path; onResume replaces it with
     * the controller's current path before loading.
     */
    private String mCurrentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Environment.setSingleVolumeFlag(this);
        setContentView(R.layout.folder_lilst);
        // Messages with code 19 sent to this name update the title; the handler is unregistered in
        // onDestroy.
        MessageDispatcher.register(Messager.HANDLER_FOLDER_PICKER_ACTIVITY, mHandler);
        mOriginalActionBarTitle = getString(R.string.save_path_select);
        mActionBar = getActionBar();
        initActionBar(mOriginalActionBarTitle);

        Intent intent = getIntent();
        // With no intent, only the title and action bar are set up; the controller, list and
        // receiver are never created.
        if (intent == null) {
            Log.w(TAG, "intent is null");
            return;
        } else {
            // Defaults to true, so a caller that omits the extra is treated as another app.
            mIsFromOtherApp = intent.getBooleanExtra("isFromOtherApp", true);
            boolean isFromSafe = intent.getBooleanExtra("isFromSafe", false);

            mIsCopy = false;
            // The presence of SourceFile alone switches the picker into paste mode.
            if (intent.hasExtra("SourceFile")) {
                mSourcePath = intent.getStringArrayListExtra("SourceFile");
                if (mSourcePath == null) {
                    Log.w(TAG, "source path is null, copy / move");
                    this.finish();
                }
                mIsCopy = true;
            }

            mIsAnim = false;
            // For example, a call with isFromSafe=false and a SourceFile list sets mIsAnim to true
            // through mIsCopy.
            if (isFromSafe || mIsCopy) {
                mIsAnim = true;
            }

            mViewGroup = (ViewGroup) findViewById(R.id.folder_list_view_container);
            mController = new BrowserController(this, null);

            // Always true on a fresh instance, so the starting path is the controller's root.
            if (mCurrentPath == null) {
                mCurrentPath = mController.getPathHelper().getRootPath();
            }
            Log.v(TAG, "FolderPickerActivity:mCurrentPath = " + mCurrentPath);
            mOppoShortCutButton = (com.oppo.widget.OppoShortCutButton)
                    findViewById(R.id.folder_list_buttons);
            mOppoShortCutButton.setShortButtonListener(this);

            if (mIsCopy) {
                mOppoShortCutButton.setButtonPositiveText(getResources()
                        .getString(R.string.button_paste_text));
            }
            mUnmountedView = (TextView) findViewById(R.id.folder_picker_unmounted);
            // The list is built before the mount check so that it already exists if the broadcast
            // later reveals it.
            initFolderList(mViewGroup);

            // Unmounted storage hides the list, shows the notice and disables OK; mMountedFlag
            // records this so the broadcast receiver can undo it.
            if (!Utils.isStorageMounted(this)) {
                mOppoShortCutButton.setButtonPositiveEnbale(false);
                mViewGroup.setVisibility(View.GONE);
                mUnmountedView.setVisibility(View.VISIBLE);
                mMountedFlag = true;
            }
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // The media broadcasts carry file: data URIs, and a filter without this scheme would
            // not match them.
            iFilter.addDataScheme("file");
            registerReceiver(mBrodcastReceiver, iFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whichever folder the controller holds each time the activity comes to the
        // foreground.
        mCurrentPath = mController.getCurrentPath();
        if (mCurrentPath == null) {
            Log.e(TAG, "onResume   get a empty path, when resume FolderPickerActivity");
            return;
        } else {
            Log.v(TAG, "onResume mCurrentPath = " + mCurrentPath);
        }

        // Loading is skipped while the unmounted notice is showing.
        if (mFolderPickerListView != null && !mMountedFlag) {
            loadData();
        }
    }

    private void initActionBar(String title) {
        Utils.setActionBar(mActionBar);
        mActionBar.setTitle(title);
    }

    private void initFolderList(ViewGroup layout) {
        mFolderPickerListView = new FolderPickerListView(this, mController);
        mFolderPickerListView.setFromOtherApp(this.mIsFromOtherApp);
        layout.addView(mFolderPickerListView);
    }

    /**
     * Is external storage exist.
     * 
     * @return true if exist. Otherwise false.
     */
    private boolean isExternalStorageExist() {
        boolean bSDCardExist = false;
        String paht = Environment.getExternalSdPath(this);
        if (paht == null) {
            return bSDCardExist;
        }

        bSDCardExist = Environment.isMountedByPath(this, paht);

        return bSDCardExist;
    }

    /*
     * Load data
     */
    private void loadData() {
        // Loading is asynchronous: the list view's handler records the path and starts a
        // GetFileListThread.
        Messager.send(Messager.MSG_LOAD_DATA, mCurrentPath, Messager.HANDLER_FOLDER_PICKER_LIST);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_NEW_FOLDER, 0, R.string.menu_file_list_new_folder);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns false, so no menu is shown, when the controller has no current path or the menu
        // is null; otherwise defers to super.
        boolean result = false;
        String currentPath = mController.getCurrentPath();
        if (currentPath == null) {
            Log.e(TAG, "get a empty path, when to modify FolderPickerActivity's menu state .");
            return result;
        }
        if (menu == null)
            return result;

        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MENU_NEW_FOLDER:
                CreateNewFolderDialogFragment newFragment =
                        new CreateNewFolderDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("CurrentPath", mController.getCurrentPath());
                newFragment.setArguments(bundle);
                showDialog(newFragment, "new_folder_dialog");
                result = super.onOptionsItemSelected(item);
                break;
            // Up behaves like Back: the list climbs a level if it can, otherwise the activity
            // finishes.
            case android.R.id.home:
                if (mFolderPickerListView == null) {
                    this.finish();
                } else {
                    boolean pressBack = pressBack();
                    if (!pressBack) {
                        this.finish();
                    }
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Show dialog fragment.
     *
     * @param dialogFragment The dialog fragment.
     * @param tag The tag.
     */
    private void showDialog(DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removing any fragment with the same tag in the same transaction leaves only one copy of
        // the dialog. The back-stack entry lets Back pop the dialog.
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        dialogFragment.show(ft, tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate.
        unregisterReceiver(mBrodcastReceiver);

        // Stops the list's loader threads.
        mFolderPickerListView.onDestroy();
        MessageDispatcher.unregister(Messager.HANDLER_FOLDER_PICKER_ACTIVITY);
        if (mOppoShortCutButton != null) {
            mOppoShortCutButton.setShortButtonListener(null);
            mOppoShortCutButton = null;
        }

        mSourcePath = null;
        mController = null;
        // Clears the static type list shared by all list views; the next FolderPickerListView
        // constructor recreates it because it is null.
        FolderPickerListView.mTypeList = null;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override applies only when mIsAnim is false.
        if (!this.mIsAnim) {
            overridePendingTransition(201981963, 201981962);
        }
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");

        if (mFolderPickerListView == null) {
            super.onBackPressed();
            return;
        }

        if (!pressBack()) {
            super.onBackPressed();
        }
    }

    private boolean pressBack() {
        boolean pressBack = false;
        // The list view pushes itself after every load, so popping returns it. Its pressBack
        // re-pushes it and returns true if it could go up. A null pop means nothing is registered,
        // so the stack is cleared and false lets the caller finish.
        OnBackPressed back = mController.getBackStack().pop();
        if (back != null) {
            pressBack = back.pressBack();
        } else {
            mController.getBackStack().clear();
        }
        return pressBack;
    }

    @Override
    public void onShortCutButtonClick(View view) {
        int id = view.getId();
        switch (id) {
            case OKBUTTON:
                if (mFolderPickerListView != null) {
                    // A highlighted list item takes priority; with no selection, the folder
                    // currently open is the target.
                    String targetPath = mFolderPickerListView.getSelectFilePath();
                    if (targetPath == null) {
                        targetPath = mController.getCurrentPath();
                    }

                    Log.v(TAG, "onShortCutButtonClick targetPath = " + targetPath);
                    if (targetPath == null) {
                        Log.w(TAG, "save path is null");
                        // The result is set as cancelled, then break falls through to finish().
                        setResult(RESULT_CANCELED);
                        break;
                    }

                    // The root path can only be chosen when it is the internal storage itself.
                    String rootPath = mController.getPathHelper().getRootPath();
                    if (targetPath.equals(rootPath)) {
                        if (!rootPath.equals(Environment.getInternalSdPath(this))) {
                            // Returning here skips finish(), so the picker stays open with no
                            // result set.
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    if (mSourcePath != null) {
                        String message = null;
                        boolean same = false;
                        // Example: for source "/sdcard/A", the target "/sdcard/A" fails the
                        // equality check, which ignores case. "/sdcard/A/B" starts with
                        // "/sdcard/A/" and gets the sub-folder error. "/sdcard/AB" passes because
                        // of the trailing slash.
                        for (String path : mSourcePath) {
                            if (path.equalsIgnoreCase(targetPath)) {
                                same = true;
                                message = getString(R.string.paste_error_source_folder, targetPath);
                            } else if ((targetPath).startsWith((path + "/"))) {
                                same = true;
                                message = getString(R.string.paste_error_sub_source_folder, path);
                            }
                            if (same) {
                                break;
                            }
                        }
                        // Shows the error and returns without finishing, so the user can choose
                        // another folder.
                        if (same) {
                            TOAST.LONG_SHOW(this, message);
                            return;
                        }
                    }
                    intent.putExtra("SAVE_PATH", "file://" + targetPath);
                    setResult(RESULT_OK, intent);
                }
                break;
            case BACKBUTTON:
                setResult(RESULT_CANCELED);
                break;
            default:
                break;
        }

        // Every case that breaks out of the switch finishes, including OK with a valid target,
        // BACK and unknown ids.
        finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mController == null) {
                return;
            }
            PathHelper pathHelper = mController.getPathHelper();
            switch (msg.what) {
                // The title comes from the controller's current path.
                case Messager.MSG_UPDATE_ACTIVITY_TITLE:
                    String currentPath = mController.getCurrentPath();
                    Log.v(TAG, "handleMessage currentPath = " + currentPath);
                    if (currentPath == null) {
                        Log.e(TAG, "get a empty path, when to uptate FolderPickerActivity's title ."
                                );
                        break;
                    }
                    // With a single volume, the internal root counts as the top level and shows
                    // the original title; deeper folders show their own name.
                    if (Environment.isSingleSdcard(FolderPickerActivity.this)) {
                        if (pathHelper.isRootInternalPath(currentPath)) {
                            mActionBar.setTitle(mOriginalActionBarTitle);
                        } else {
                            FileWrapper fileWrapper = new FileWrapper(currentPath);
                            mActionBar.setTitle(fileWrapper.getName());
                        }

                    } else {
                        // With several volumes, the shared root shows the original title, each
                        // volume root shows its storage label, and any deeper folder shows its
                        // name from FileWrapper.getName.
                        if (currentPath.equals(pathHelper.getRootPath())) {
                            mActionBar.setTitle(mOriginalActionBarTitle);
                        } else if (pathHelper.isRootInternalPath(currentPath)) {
                            mActionBar.setTitle(R.string.storage_internal);
                        } else if (pathHelper.isRootExternalPath(currentPath)) {
                            mActionBar.setTitle(R.string.storage_external);
                        } else {
                            FileWrapper fileWrapper = new FileWrapper(currentPath);
                            mActionBar.setTitle(fileWrapper.getName());
                        }
                    }

                    break;

                default:
                    break;
            }

        }
    };

    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sharing media stops the list's loader threads and closes the picker.
            if (Intent.ACTION_MEDIA_SHARED.equals(intent.getAction())
                    || "android.intent.action.MEDIA_PRE_SHARED".equals(intent.getAction())) {
                if (mFolderPickerListView != null) {
                    mFolderPickerListView.onDestroy();
                }
                FolderPickerActivity.this.finish();

            }

            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {

                // Acts only if the list was hidden at creation: it restores the list, re-enables
                // OK and loads the current path.
                if (mMountedFlag) {
                    mMountedFlag = false;
                    mUnmountedView.setVisibility(View.GONE);
                    mViewGroup.setVisibility(View.VISIBLE);
                    mOppoShortCutButton.setButtonPositiveEnbale(true);
                    loadData();
                }
            }
        }

    };
}
