/*
 * Drives one file-browser view. It lists directories through FileHelper, records each opened
 * folder with its list position in PathHelper, and mirrors it on an optional PathBar. Opening a
 * folder either fills the adapter at once or queues a request on a GetFileListThread that does the
 * listing elsewhere. All listings use currentSortType, which is read from the shared sort setting
 * when the controller is built. Thumbnail and alternate-name loading go to loaders obtained from
 * getInstance, and file operations are handed to Controller's static methods with this
 * controller's context.
 */
package com.oppo.filemanager.controller;

import android.app.Fragment;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.helper.AnotherNameLoaderListener;
import com.oppo.filemanager.helper.AsyncAnotherNameLoader;
import com.oppo.filemanager.helper.AsyncThumbnailLoader;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.IThumbLoaderListener;
import com.oppo.filemanager.helper.ImageThumbnailLoaderListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.task.CopyThread;
import com.oppo.filemanager.helper.task.DeleteTask;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.helper.task.RenameTask;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.FileSettings;
import com.oppo.filemanager.view.path.PathBar;

import java.io.File;
import java.util.ArrayList;

public class BrowserController {
    private static final String TAG = "BrowserController";

    private Context mContext;
    private Fragment mFragment;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int position;
    private FileHelper mFileHelper;
    private PathHelper mPathHelper;
    /**
     * Sort mode passed to every FileHelper listing; setCurrentSortType changes only this field, so
     * later listings use the new mode without touching the stored setting.
     */
    private int currentSortType;

    private AsyncThumbnailLoader asyncThumbnailLoader;
    private AsyncAnotherNameLoader mAsyncAnotherNameLoader;
    private AnotherNameLoaderListener mAnotherNameLoaderListener;
    private IThumbLoaderListener loadListener;
    private BackStack backStack;
    /**
     * Optional; stays null until setPathBar, and each use checks for null.
     */
    private PathBar mPathBar;

    public BrowserController(Context context, int position, Fragment fragment) {
        mContext = context;
        this.position = position;
        mFragment = fragment;
        init();
    }

    public BrowserController(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        init();
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    private void init() {
        // Loaders come from getInstance, while the listeners are created for this controller's
        // context.
        asyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
        loadListener = new ImageThumbnailLoaderListener(mContext);
        mAsyncAnotherNameLoader = AsyncAnotherNameLoader.getInstance();
        mAnotherNameLoaderListener = new AnotherNameLoaderListener(mContext);
        mPathHelper = new PathHelper(mContext);
        mFileHelper = new FileHelper(mContext);
        currentSortType = FileSettings.getSharedSortMode(mContext);
        backStack = new BackStack();
    }

    public ArrayList<FileWrapper> listExternalSd() {
        // Returns null, not an empty list, when the external card isn't mounted, so callers must
        // check.
        ArrayList<FileWrapper> datalist = null;
        if (Environment.isExternalSDMounted(mContext)) {
            datalist = mFileHelper.listExternalRoot(currentSortType);
        }
        return datalist;
    }

    public ArrayList<FileWrapper> listInternalSd() {
        ArrayList<FileWrapper> datalist = null;
        if (Environment.isInternalSDMounted(mContext)) {
            datalist = mFileHelper.listInternalRoot(currentSortType);
        }
        return datalist;
    }

    public ArrayList<FileWrapper> list(String path) {

        return mFileHelper.listDir(path, currentSortType);

    }

    public ArrayList<FileWrapper> list(String path, ArrayList<Integer> sortType) {
        ArrayList<FileWrapper> prefileList = null;
        // A sortType list holding the value 1 falls back to the plain listing with currentSortType
        // alone; any other list, or null, is passed on as an extra argument.
        if (sortType != null && sortType.contains(Integer.valueOf(1))) {
            prefileList = mFileHelper.listDir(path, currentSortType);
        } else {
            prefileList = mFileHelper.listDir(path, currentSortType, sortType);
        }
        return prefileList;
    }

    public boolean open(AdapterDataChangable adapter, File path, int position,
            GetFileListThread getFileListThread) {
        // Timed only for the verbose log below.
        long startTime = System.currentTimeMillis();
        if (path.isDirectory() && path.exists()) {
            String absolutePath = path.getAbsolutePath();

            // The path is pushed before listing starts, so getCurrentPath already reports the new
            // folder while the thread is still working.
            mPathHelper.push(new PathHelper.PathInfo(absolutePath, position));
            if (null != mPathBar) {
                mPathBar.addView(absolutePath);
            }
            // The request carries a null sort list, and the result reaches the view through the
            // thread rather than through adapter.
            getFileListThread.addRequestTask(new GetFileListThread.RequestTask(absolutePath, null));

            getFileListThread.start();
            Log.v(TAG, "time3 = " + (System.currentTimeMillis() - startTime));
            return true;
        } else {
            // Files and missing paths return false without touching the path stack.
            return false;
        }
    }

    public boolean open(AdapterDataChangable adapter, File path, int position,
            ArrayList<Integer> sortType, GetFileListThread getFileListThread) {
        if (path.isDirectory() && path.exists()) {
            String absolutePath = path.getAbsolutePath();
            // Unlike the variant above, this one leaves the PathBar unchanged.
            mPathHelper.push(new PathHelper.PathInfo(absolutePath, position));
            getFileListThread.addRequestTask(new GetFileListThread.RequestTask(absolutePath, sortType));
            getFileListThread.start();
            return true;
        } else {
            return false;
        }
    }

    public boolean open(AdapterDataChangable adapter, File path, int position) {
        if (path.isDirectory() && path.exists()) {
            String absolutePath = path.getAbsolutePath();
            mPathHelper.push(new PathHelper.PathInfo(absolutePath, position));
            // Lists synchronously on the calling thread and replaces the adapter data in one step.
            adapter.setData(list(absolutePath));
            return true;
        } else {
            return false;
        }
    }

    public boolean open(AdapterDataChangable adapter, File path, int position,
            ArrayList<Integer> sortType) {
        if (path.isDirectory() && path.exists()) {
            String absolutePath = path.getAbsolutePath();
            mPathHelper.push(new PathHelper.PathInfo(absolutePath, position));
            adapter.setData(list(absolutePath, sortType));
            return true;
        } else {
            return false;
        }
    }

    public void asyncLoadThumbnail(ImageView img, String path, String caseKey) {
        asyncThumbnailLoader.load(path, caseKey, img, loadListener);
    }

    public void asyncLoadAnotherName(TextView name, String objText) {
        mAsyncAnotherNameLoader.load(objText, name, mAnotherNameLoaderListener);
    }

    public void pathListItemSelected(ListView list, AdapterDataChangable adapter, int position) {
        // Converts the clicked row into a path-stack index counted from the other end: with
        // getPathLeft() of 5, row 0 gives 4 and row 4 gives 0.
        int realPosition = mPathHelper.getPathLeft() - position - 1;
        PathHelper.PathInfo pathInfo = mPathHelper.setTopPath(realPosition);
        // Lists on the calling thread, then scrolls to the list position saved when that folder
        // was opened.
        adapter.setData(list(pathInfo.getPath()));
        list.setSelection(pathInfo.getPosition());
    }

    public void fileDelete(FileWrapper file) {
        // This single-file delete drops the DeleteTask that Controller returns, unlike the list
        // version below.
        Controller.fileDelete(mContext, file);
    }

    public DeleteTask fileDelete(ArrayList<FileWrapper> files) {
        return Controller.fileDelete(mContext, files);
    }

    public RenameTask fileRename(FileWrapper file, String name) {
        return Controller.fileRename(mContext, file, name);
    }

    public RenameTask fileRenameWhole(FileWrapper file, String name) {
        return Controller.fileRenameWhole(mContext, file, name);
    }

    public CopyThread fileCopy(ArrayList<FileWrapper> file, FileWrapper targetFile) {
        return Controller.fileCopy(mContext, file, targetFile);
    }

    public Thread fileCut(ArrayList<FileWrapper> file, FileWrapper targetFile) {
        return Controller.fileCut(mContext, file, targetFile);
    }

    public void fileSend(ArrayList<FileWrapper> files) {
        Controller.fileSend(mContext, files);
    }

    public String getCurrentPath() {
        // With no opened folder on the path stack, the root path is reported instead.
        PathHelper.PathInfo info = mPathHelper.getTopPathInfo();
        if (info != null) {
            return info.getPath();
        } else {
            return mPathHelper.getRootPath();
        }
    }

    public ArrayList<FileWrapper> listCurrentPath() {
        return list(getCurrentPath());
    }

    public void clearThumbnailCache() {
        // Guarded because destroy sets the loader to null.
        if (asyncThumbnailLoader != null) {
            asyncThumbnailLoader.clearAllCache();
        }
    }

    /**
     * Drops the loader reference after clearing its cache; startLoaderThumbnail fetches it again
     * through getInstance.
     */
    public void destroy() {
        clearThumbnailCache();
        asyncThumbnailLoader = null;
    }

    public int getCurrentSortType() {
        return this.currentSortType;
    }

    public void setCurrentSortType(int sortType) {
        this.currentSortType = sortType;
    }

    public void startLoaderThumbnail() {
        if (asyncThumbnailLoader == null) {
            asyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
        }
        asyncThumbnailLoader.start();
    }

    public void stopLoaderThumbnail() {
        asyncThumbnailLoader.stop();
    }

    public void startLoaderAnotherName() {
        mAsyncAnotherNameLoader.start();
    }

    public void stopLoaderAnotherName() {
        mAsyncAnotherNameLoader.stop();
    }

    public PathHelper getPathHelper() {
        return mPathHelper;
    }

    public BackStack getBackStack() {
        return backStack;
    }

    public void setPathBar(PathBar pathBar) {
        mPathBar = pathBar;
    }

    public void pathItemSelected(AdapterDataChangable adapter, int position,
            GetFileListThread getPathThread) {

        // Same reverse index mapping as pathListItemSelected, but the listing is queued on the
        // thread instead of being set on an adapter.
        int realPosition = mPathHelper.getPathLeft() - position - 1;
        PathHelper.PathInfo pathInfo = mPathHelper.setTopPath(realPosition);

        // Nothing is queued when either the thread or the selected path entry is null.
        if (getPathThread != null && pathInfo != null) {
            getPathThread.addRequestTask(new GetFileListThread.RequestTask(pathInfo.getPath(), null));
            getPathThread.start();

        }
    }

    public void refreshPathBar(String path) {
        Log.v(TAG, "refreshPathBar path = " + path);
        if (mPathBar != null) {
            // Redraws the bar for the given path without changing the path stack.
            mPathBar.setCurrentPath(path);
        }
    }
}
