/*
 * A list of folders used inside the folder picker. It loads directory contents on background
 * GetFileListThread instances and hands the results to a FolderListAdapter. Commands arrive
 * through MessageDispatcher under "msg_handler_folder_picker_list": code 3 loads the path in
 * msg.obj and code 4 refreshes the adapter. Navigation uses the controller's PathHelper as a path
 * stack. The view pushes itself onto the controller's BackStack after each load, so the activity's
 * back handling calls pressBack to go up a level. The static mTypeList is shared by all instances
 * and sent as the type filter with every request.
 */
package com.oppo.filemanager.view.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oppo.filemanager.controller.BackStack;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.widget.OppoListView;

import java.util.ArrayList;

public class FolderPickerListView extends OppoListView implements
        AdapterView.OnItemClickListener, OnBackPressed {

    private static final String TAG = "FolderPickerListView";

    private BrowserController mController;

    private BackStack mBackStack;

    private GetFileListThread mGetFileListThread;

    private FolderListAdapter mFolderListAdapter;

    private Context mContext;

    private boolean mIsFromOtherApp = false;

    /**
     * Static and shared: each constructor appends 2. The activity nulls it in onDestroy, so the
     * next instance starts again from a single entry.
     */
    public static ArrayList<Integer> mTypeList = new ArrayList<Integer>();

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Messager.MSG_CREATE_NEW_FOLDER:
                    mFolderListAdapter.update();
                    break;
                case Messager.MSG_LOAD_DATA:
                    loadData((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    public FolderPickerListView(Context context, BrowserController controller) {
        super(context);
        mContext = context;
        mController = controller;
        // Null after the activity's onDestroy, so it is recreated here.
        if (mTypeList == null) {
            mTypeList = new ArrayList<Integer>();
        }
        mTypeList.add(2);
        init();
    }

    private void init() {
        // The activity's loadData messages reach mHandler through this fixed name.
        MessageDispatcher.register(Messager.HANDLER_FOLDER_PICKER_LIST, mHandler);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        setLayoutParams(layoutParams);
        setSpringEnabled(true);
        setFillDivider(true);
        setVerticalFadingEdgeEnabled(true);

        mFolderListAdapter = new FolderListAdapter(mContext, mController);
        setAdapter(mFolderListAdapter);
        // Single choice, so getSelectFilePath sees at most one selected item.
        mFolderListAdapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void setFromOtherApp(boolean isFromOtherApp) {
        mIsFromOtherApp = isFromOtherApp;
    }

    /*
     * Get select file path
     */
    public String getSelectFilePath() {
        FileWrapper file = mFolderListAdapter.getSelectedItem();
        // Returns null when nothing is selected; the activity then uses the controller's current
        // path.
        return file == null ? null : file.getPath();
    }

    /*
     * Load data
     */
    private void loadData(String currentPath) {

        Log.v(TAG, "loadData currentPath = " + currentPath);
        String localPath = currentPath;
        ArrayList<FileWrapper> localList = new ArrayList<FileWrapper>();

        // A null path falls back to the root for the file-list request.
        if (localPath == null) {
            localPath = mController.getPathHelper().getRootPath();
        }

        // Records the path on the PathHelper stack and registers this view on the back stack, so
        // the next back press reaches pressBack.
        mController.getPathHelper().pushTo(localPath);
        mBackStack = mController.getBackStack();
        mBackStack.push(this);

        // A fresh thread is created for each load; the field keeps the latest one so onDestroy can
        // stop it.
        mGetFileListThread = new GetFileListThread(mContext);
        mGetFileListThread.setOnGetFileListListener(new GetFileListListener() {

            @Override
            public void onExploreCompleted(ArrayList<FileWrapper> filesList,
                    GetFileListThread.RequestTask task) {
                // The callback replaces the adapter's data with the listed entries.
                mFolderListAdapter.setData(filesList);
            }

        });
        mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(localPath, mTypeList,
                mIsFromOtherApp));
        mGetFileListThread.start();
    }

    private ArrayList<FileWrapper> listRoot() {
        ArrayList<FileWrapper> list = new ArrayList<FileWrapper>();

        if (Environment.isSingleSdcard(mContext)) {
            list.addAll(mController.list(PathHelper.ROOT_INTERNAL_PATH, mTypeList));
        } else {
            if (Environment.isInternalSDMounted(mContext)) {
                list.add(new FileWrapper(PathHelper.ROOT_INTERNAL_PATH));
            }
            if (Environment.isExternalSDMounted(mContext)) {
                list.add(new FileWrapper(PathHelper.ROOT_EXTERNAL_PATH));
            }
        }
        return list;
    }

    @Override
    public boolean pressBack() {
        boolean result = false;
        PathHelper pathHelper = mController.getPathHelper();
        // With no level above, this returns false and the activity falls back to its default back
        // handling.
        if (pathHelper.hasUp()) {
            // Drops the current folder so the parent becomes the top; the parent's saved position
            // restores the scroll below.
            pathHelper.pop();
            final PathHelper.PathInfo info = pathHelper.getTopPathInfo();
            String currentPath = info.getPath();
            if (currentPath == null) {
                Log.e(TAG, "currentPath is null");
                return result;
            }
            mGetFileListThread = new GetFileListThread(mContext);
            mGetFileListThread.setOnGetFileListListener(new GetFileListListener() {

                @Override
                public void onExploreCompleted(ArrayList<FileWrapper> filesList,
                        GetFileListThread.RequestTask task) {
                    mFolderListAdapter.setData(filesList);
                    setSelection(info.getPosition());
                }

            });
            mGetFileListThread
                    .addRequestTask(new GetFileListThread.RequestTask(currentPath, mTypeList,
                            mIsFromOtherApp));
            mGetFileListThread.start();
            // Re-pushed because the activity popped this entry before calling pressBack.
            mBackStack.push(this);
            result = true;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
        ListAdapter adpter = getAdapter();
        final FileWrapper file = (FileWrapper) adpter.getItem(position);
        mGetFileListThread = new GetFileListThread(mContext);
        mGetFileListThread.setOnGetFileListListener(new GetFileListListener() {

            @Override
            public void onExploreCompleted(ArrayList<FileWrapper> filesList,
                    GetFileListThread.RequestTask task) {
                mFolderListAdapter.setData(filesList);
            }

        });
        // The controller opens the tapped item using the supplied thread for listing; on success
        // the list jumps to its first row.
        boolean isSuc = mController.open((AdapterDataChangable) adpter, file,
                getFirstVisiblePosition(), mTypeList, mGetFileListThread);
        if (isSuc) {
            setSelection(0);
        }
    }

    public void onDestroy() {
        if (mGetFileListThread != null) {
            mGetFileListThread.stopThread();
        }
        // Stops both this view's latest thread and any thread the adapter holds.
        if (mFolderListAdapter.getFileListThread() != null) {
            mFolderListAdapter.getFileListThread().stopThread();
        }
    }

}
