/*
 * Shows a pickable list of a folder's files, or of type-search results, and lets the user choose
 * one or several entries. Loading starts from four places: loadData, called directly or through
 * MSG_LOAD_DATA on this view's handler; a tap on a folder; or a back press. Each builds a
 * background listing whose callback swaps the FileListAdapter data and reports the old and new
 * sizes to the picker fragment with MSG_UPDATE_LIST. The path helper and back stack come from the
 * BrowserController. Selection state lives in the adapter and is read back through
 * getSelectFilePath and getSelectFilesPath.
 */
package com.oppo.filemanager.view.picker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.oppo.filemanager.controller.BackStack;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.util.OppoListBackToTopUtils;
import com.oppo.widget.OppoListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the scroll, item-click and multi-choice listener, and as the back-press
 * handler that loadData pushes onto the controller's back stack.
 */
public class FilePickerListView extends OppoListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, OppoListView.ScrollMultiChoiceListener, OnBackPressed {

    private static final String TAG = "FilePickerListView";
    private Context mContext;
    /**
     * Fixed at construction; a loadData request carrying a different mode is ignored, so a request
     * meant for a picker in another mode does not reload this one.
     */
    private int mAdapterMode = 0;
    private BrowserController mController;
    private FileListAdapter mFileListAdapter;
    /**
     * Type filter from the last accepted loadData, reused when entering folders and when going
     * back.
     */
    private ArrayList<Integer> mTypeList;

    private OppoListBackToTopUtils mOppoListBackToTopUtils;
    /**
     * Latest scroll state, recorded so onScroll can hide the back-to-top button whenever the list
     * is idle.
     */
    private int mScrollState;

    /**
     * Set only by loadData; pressBack dereferences it, so loadData must have run first.
     */
    private BackStack backStack;

    /**
     * Overrides View.getHandler so that load and select-all messages reach MyHandler rather than
     * the view's attach handler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private MyHandler mHandler = new MyHandler();

    private class MyHandler extends Handler {
        MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Messager.MSG_LOAD_DATA:
                // The sender must use the keys CurrentPath, AdapterMode, TypeMap and TypeList. A
                // missing string or map arrives as null, and loadData then falls back to the
                // default path or a folder listing. A missing AdapterMode reads as 0, so the
                // request is ignored unless this view was built with mode 0.
                Bundle mBundle = (Bundle)msg.obj;
                if (null != mBundle) {

                    String currentPath = mBundle.getString("CurrentPath");
                    int adapterMode = mBundle.getInt("AdapterMode");
                    @SuppressWarnings("unchecked")
                    HashMap<Integer, String> typeMap = (HashMap<Integer, String>)mBundle
                            .getSerializable("TypeMap");
                    ArrayList<Integer> typeList = mBundle
                            .getIntegerArrayList("TypeList");

                    loadData(currentPath, typeMap, typeList, adapterMode);
                } else {
                    Log.e(TAG, "bundle == null");
                }
                break;

            case Messager.MSG_EDITOR_SELECT_ALL:
                // Select all and deselect all go straight to the adapter, which owns the check
                // state.
                mFileListAdapter.selectAll();
                break;

            case Messager.MSG_EDITOR_DESELECT_ALL:
                mFileListAdapter.deselectAll();
                break;

            default:
                break;
            }
        }
    }

    public FilePickerListView(Context context, BrowserController controller, int adapterMode) {
        super(context);
        mContext = context;
        mController = controller;
        init(adapterMode);
    }

    private void init(int adapterMode) {
        mAdapterMode = adapterMode;
        setOptions();
        // don't forget to add scroll listener here!
        setOnScrollListener(this);
        mFileListAdapter = new FileListAdapter(mContext, mController);
        setAdapter(mFileListAdapter);
        // Single mode only configures the adapter; multiple mode also registers this view as
        // OppoListView's scroll multi-choice listener.
        if (adapterMode == FileListAdapter.CHOICE_MODE_SINGLE) {
            mFileListAdapter.setChoiceMode(FileListAdapter.CHOICE_MODE_SINGLE);
        } else if (adapterMode == FileListAdapter.CHOICE_MODE_MULTIPLE) {
            mFileListAdapter.setChoiceMode(FileListAdapter.CHOICE_MODE_MULTIPLE);
            setScrollMultiChoiceListener(this);
        }
        setOnItemClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The back-to-top helper is created on each attach. The listener set in init is replaced
        // here by one that also tracks scroll state, so this class's own empty onScroll is no
        // longer called.
        mOppoListBackToTopUtils = new OppoListBackToTopUtils(this);

        OnScrollListener onScrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mScrollState = scrollState;
                // Forwards to the outer method so thumbnail loading still pauses and resumes with
                // scrolling.
                FilePickerListView.this.onScrollStateChanged(absListView, scrollState);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Example: with the first visible row at 10 during a fling, the button shows; at
                // row 5, or once scrolling stops at any row, it hides.
                if (firstVisibleItem < 8
                        || mScrollState == SCROLL_STATE_IDLE) {
                    mOppoListBackToTopUtils.showBackToTop(false);
                } else {
                    mOppoListBackToTopUtils.showBackToTop(true);
                }
            }
        };
        setOnScrollListener(onScrollListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The helper is null if the view was never attached. Hiding the button and dropping the
        // listener keeps the helper from being driven after detach.
        if (null != mOppoListBackToTopUtils) {
            mOppoListBackToTopUtils.showBackToTop(false);
        }
        setOnScrollListener(null);
    }

    private void setOptions() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setSpringEnabled(true);
        setFillDivider(true);
        setVerticalFadingEdgeEnabled(true);
    }

    public void setSingleSelected(boolean isSelected) {
        if (null != mFileListAdapter) {
            mFileListAdapter.setSingleSelected(isSelected);
        }
    }

    // bootstrap the browser
    public void loadData(String currentPath, HashMap<Integer, String> typeMap,
            ArrayList<Integer> typeList, int adapterMode) {

        Log.d(TAG, "loadData adapterMode = " + adapterMode + ", mAdapterMode = " + mAdapterMode
                + ", typeMap = " + typeMap);

        // A request for another adapter mode returns here, which also skips the back-stack push at
        // the end.
        if (mAdapterMode != adapterMode) {
            return;
        }

        // Stored before the listing starts, so later folder taps and back presses filter by the
        // same types.
        mTypeList = typeList;
        if (currentPath == null) {
            // A null path falls back to the internal storage root.
            currentPath = Environment.getInternalSdPath(mContext);
        }
        // No type map, or a map containing key 2, means a folder listing filtered by the type
        // list. Any other map runs a type search, which only starts when storage is mounted.
        if (typeMap == null || typeMap.containsKey(2)) {
            GetFileListThread getFileListThread = new GetFileListThread(mContext);
            getFileListThread.setOnGetFileListListener(new GetFileListListener() {
                @Override
                public void onExploreCompleted(ArrayList<FileWrapper> files,
                        GetFileListThread.RequestTask requestTask) {
                    // Compares the new list with the adapter's current data using equals. Example:
                    // 5 shown and an equal 5 found sends MSG_UPDATE_LIST(5, -1) and leaves the
                    // adapter untouched. 5 shown and 7 found sets the data and sends (5, 7). With
                    // no earlier data, the first size is 0.
                    ArrayList<FileWrapper> mFileList = mFileListAdapter.getData();
                    if (mFileList != null && mFileList.equals(files)) {
                        int lastSize = mFileList == null ? 0 : mFileList.size();
                        Log.d(TAG, "loadData else onExploreCompleted mFileListAdapter.getData()." +
                                "equals(files)");
                        Messager.send(Messager.MSG_UPDATE_LIST, lastSize, -1,
                                Messager.HANDLER_FILE_PICKER_FRAGMENT);
                        return;
                    }
                    mFileListAdapter.setData(files);
                    int lastSize = mFileList == null ? 0 : mFileList.size();
                    Messager.send(
                            Messager.MSG_UPDATE_LIST,
                            lastSize,
                            files != null ? files.size() : 0,
                            Messager.HANDLER_FILE_PICKER_FRAGMENT);
                }
            });
            getFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath, typeList));
            getFileListThread.start();
        } else {
            // When storage is not mounted, nothing loads and the list keeps whatever data it
            // already had.
            if(Utils.isStorageMounted(mContext)){
                // Search
                AsyncSearchFile asyncSearch = new AsyncSearchFile(mContext);
                asyncSearch.setOnSearchFileListener(new AsyncSearchFile.OnSearchFileListener() {
                    @Override
                    public void onSearchFinish(ArrayList<FileWrapper> files) {
                        // Same equality check and size report as the folder-listing callback
                        // above.
                        ArrayList<FileWrapper> mFileList = mFileListAdapter.getData();
                        if (mFileList != null && mFileList.equals(files)) {
                            int lastSize = mFileList == null ? 0 : mFileList.size();
                            Log.d(TAG, "loadData else onExploreCompleted mFileListAdapter.getData()." +
                                    "equals(files)");
                            Messager.send(Messager.MSG_UPDATE_LIST, lastSize, -1,
                                    Messager.HANDLER_FILE_PICKER_FRAGMENT);
                            return;
                        }
                        mFileListAdapter.setData(files);
                        int lastSize = mFileList == null ? 0 : mFileList.size();
                        Messager.send(
                                Messager.MSG_UPDATE_LIST,
                                lastSize,
                                files != null ? files.size() : 0,
                                Messager.HANDLER_FILE_PICKER_FRAGMENT);
                    }
                });
                asyncSearch.search(typeMap, currentPath);
            }
        }

        // The push happens as soon as the listing or search is started, before results arrive, and
        // also when no search was started.
        backStack = mController.getBackStack();
        backStack.push(this);
    }

    @Override
    public int getCount() {
        // Reports 0 while mFileListAdapter is still unset, otherwise the adapter's own count.
        return mFileListAdapter != null ? mFileListAdapter.getCount() : 0;
    }

    public String getSelectFilePath() {
        // Reads the adapter's single selection; returns null when nothing is selected.
        FileWrapper fw = mFileListAdapter.getSelectedItem();
        if (null == fw) {
            return null;
        } else {
            return fw.getPath();
        }
    }

    public ArrayList<String> getSelectFilesPath() {
        ArrayList<FileWrapper> fw = mFileListAdapter.getSelectedItems();
        // Returns null rather than an empty list when nothing is selected, so callers must check
        // for null.
        if (null == fw || fw.size() == 0) {
            return null;
        } else {
            ArrayList<String> selectFilesPath = new ArrayList<String>();
            for (FileWrapper file : fw) {
                selectFilesPath.add(file.getPath());
            }
            return selectFilesPath;
        }
    }

    // interface OnBackPressed
    @Override
    public boolean pressBack() {
        PathHelper pathProvider = mController.getPathHelper();
        // At the top path nothing changes, and false reports the press as not consumed.
        if (pathProvider.hasUp()) {
            // pop the last path element
            pathProvider.pop();
            // After the pop, the top entry supplies the parent path and the list position that is
            // restored once its listing arrives.
            final PathHelper.PathInfo info = pathProvider.getTopPathInfo();
            String currentPath = info.getPath();
            GetFileListThread getFileListThread = new GetFileListThread(mContext);
            getFileListThread.setOnGetFileListListener(new GetFileListListener() {
                @Override
                public void onExploreCompleted(ArrayList<FileWrapper> files,
                        GetFileListThread.RequestTask requestTask) {
                    ArrayList<FileWrapper> mFileList = mFileListAdapter.getData();
                    if (mFileList != null && mFileList.equals(files)) {
                        int lastSize = mFileList == null ? 0 : mFileList.size();
                        Log.d(TAG, "loadData else onExploreCompleted mFileListAdapter.getData()." +
                                "equals(files)");
                        Messager.send(Messager.MSG_UPDATE_LIST, lastSize, -1,
                                Messager.HANDLER_FILE_PICKER_FRAGMENT);
                    } else {
                        mFileListAdapter.setData(files);
                        int lastSize = mFileList == null ? 0 : mFileList.size();
                        Messager.send(
                                Messager.MSG_UPDATE_LIST,
                                lastSize,
                                files != null ? files.size() : 0,
                                Messager.HANDLER_FILE_PICKER_FRAGMENT);
                    }
                    // Restores the saved position after the update, whether the data was equal or
                    // replaced.
                    setSelection(info.getPosition());
                }
            });
            // Uses mTypeList, so the filter from the last loadData still applies.
            getFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath, mTypeList));
            getFileListThread.start();
            // Re-registers this view on the back stack after handling the press; backStack comes
            // from loadData, so that call must have happened before.
            backStack.push(this);
            return true;
        }
        return false;
    }

    // interface OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter la = getAdapter();
        // Taps on files toggle their check in the adapter; taps on folders open them instead.
        FileWrapper file = (FileWrapper) la.getItem(position);
        if (file.isFile()) {
            mFileListAdapter.setItemCheckStatus(position);
        } else {
            // The listing thread is built with its callback but handed to mController.open instead
            // of being started here. The callback applies the same equal-or-replace update as
            // loadData.
            GetFileListThread getFileListThread = new GetFileListThread(mContext);
            getFileListThread.setOnGetFileListListener(new GetFileListListener() {
                @Override
                public void onExploreCompleted(ArrayList<FileWrapper> files,
                        GetFileListThread.RequestTask requestTask) {
                    ArrayList<FileWrapper> mFileList = mFileListAdapter.getData();
                    if (mFileList != null && mFileList.equals(files)) {
                        int lastSize = mFileList == null ? 0 : mFileList.size();
                        Log.d(TAG, "loadData else onExploreCompleted mFileListAdapter.getData()." +
                                "equals(files)");
                        Messager.send(Messager.MSG_UPDATE_LIST, lastSize, -1,
                                Messager.HANDLER_FILE_PICKER_FRAGMENT);
                    } else {
                        mFileListAdapter.setData(files);
                        int lastSize = mFileList == null ? 0 : mFileList.size();
                        Messager.send(
                                Messager.MSG_UPDATE_LIST,
                                lastSize,
                                files != null ? files.size() : 0,
                                Messager.HANDLER_FILE_PICKER_FRAGMENT);
                    }
                }
            });
            // The first visible position is passed along with the folder being opened.
            boolean isSuc = mController.open((AdapterDataChangable) la, file,
                    getFirstVisiblePosition(), mTypeList, getFileListThread);
            if(isSuc){
                // Only a successful open jumps to the top. The title update, carrying the opened
                // folder, is sent only on single-storage devices.
                setSelection(0);
                if (Environment.isSingleSdcard(mContext)) {
                    Messager.send(Messager.MSG_UPDATE_ACTIVITY_TITLE, file,
                            Messager.HANDLER_FILE_PICKER_FRAGMENT);
                }
            }
        }
    }

    // interface OnScrollListener
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnail loading runs only while the list is idle and stops during any drag or fling.
        if (scrollState == SCROLL_STATE_IDLE) {
            mController.startLoaderThumbnail();
        } else {
            mController.stopLoaderThumbnail();
        }
    }

    // the item touch listener
    public void onItemTouch(int position, View view) {
        Log.v(TAG, "position = " + position);
        // Only adapter choice mode 2 accepts touch toggles; every other mode returns early.
        if (mFileListAdapter.getChoiceMode() != 2) {
            return;
        }
        if (position >= 0 && position <= mFileListAdapter.getCount()) {
            FileWrapper file = mFileListAdapter.getItem(position);
            // Touch toggles files only; folders are left unchanged.
            if (file.isFile()) {
                mFileListAdapter.setItemCheckStatus(position);
            }
        }
    }
}
