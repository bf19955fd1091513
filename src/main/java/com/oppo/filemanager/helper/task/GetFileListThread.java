/*
 * Loads a file list on a background thread and hands it to a listener on the main looper. A caller
 * builds a RequestTask (either a content URI plus selection, or a directory path plus type
 * filter), passes it to addRequestTask, then starts the thread; run dispatches to getByUri or
 * getByPath by the request type. getByUri queries the _data column, drops missing, directory,
 * small, suffix-matched and ignored paths, and sorts the rest; getByPath lists storage roots or
 * one directory, filters by type and sorts. The volatile mStop flag, set by stopThread or destory,
 * is checked between steps and before the final post of a list.
 */
package com.oppo.filemanager.helper.task;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.CategoryHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.SortHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.FileSettings;

import java.io.File;
import java.util.ArrayList;

public class GetFileListThread extends Thread {

    private static final String TAG = "GetFileListThread";

    /**
     * Used for resources, the content resolver, settings and storage paths; only the Context
     * constructor sets it.
     */
    private Context mContext;

    /**
     * Bound to the main looper so every listener callback runs on the UI thread, not on this
     * worker.
     */
    private Handler mHandler;

    private GetFileListListener mListener;

    /**
     * volatile so a stop set from another thread is seen by the loading loops without locking;
     * addRequestTask clears it.
     */
    private volatile boolean mStop;

    /**
     * The single pending request; the isTheSameTask overloads dereference it, so addRequestTask
     * must be called before them.
     */
    private RequestTask mRequestTask;

    /**
     * Storage roots resolved once at construction; getByPath and getStorageByPath compare paths
     * against them, and either may be null.
     */
    private String mInternalPath;

    private String mExternalPath;
    private Dialog mReadProgressDialog;
    private Cursor cursor = null;
    
    /**
     * Ignored-path prefixes read lazily from the database; null means they have not been read yet.
     */
    private String[] mIgnoredPathByUirString;
    
    private static final String IGNORED_CATEGORY_PATH_TABLE_NAME = "ignored_category_path";

    /**
     * Leaves the context, handler and request null; run then does nothing because mRequestTask is
     * null, and every other method needs the Context constructor.
     */
    public GetFileListThread() {

    }

    public GetFileListThread(Context context) {
        super();
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mInternalPath = Environment.getInternalSdPath(mContext);
        mExternalPath = Environment.getExternalSdPath(mContext);
    }

    public void setOnGetFileListListener(GetFileListListener listener) {
        mListener = listener;
    }

    /**
     * Replaces any earlier request and clears mStop; since a Thread can start only once, it takes
     * effect only when called before start.
     */
    public void addRequestTask(RequestTask request) {
        mRequestTask = request;
        mStop = false;
    }

    /**
     * Lets a caller skip reloading when the same query is already pending; see the RequestTask
     * equals overloads for the matching rules.
     */
    public boolean isTheSameTask(Uri uri, String where) {
        return mRequestTask.equals(uri, where);
    }
    
    public boolean isTheSameTask(Uri uri, String where, boolean CategoryByAPK) {
        return mRequestTask.equals(uri, where, CategoryByAPK);
    }

    public boolean isTheSameTask(String path, ArrayList<Integer> typeList) {
        return mRequestTask.equals(path, typeList);
    }

    /**
     * Only sets the flag; the loader finishes its current step and then skips the rest, including
     * the final post.
     */
    public void stopThread() {
        if (this.isAlive()) {
            mStop = true;
        }
    }

    /**
     * Besides the stop flag, interrupts the thread so a blocking call can end early.
     */
    public void destory() {
        if (this.isAlive()) {
            mStop = true;
            this.interrupt();

        }
    }
    
    /**
     * Only image and document categories consult the ignore list; any other type, including the
     * default -1, returns false without opening the database.
     */
    private boolean isIgnoredPath(int type, String path){
        
        boolean result = false;
        switch(type){
        case CategoryHelper.CATEGORY_IMAGE:
            result = isIgnoredPathWithType(path, type);
            break;
        case CategoryHelper.CATEGORY_DOC:
            result = isIgnoredPathWithType(path, type);
            break;
        default:
            break;
        }
        return result;
    }
    
    private boolean isIgnoredPathWithType(String path, int type){
        
        // The prefixes are read once per thread object and reused on later calls; if the database
        // file is absent or empty, false is returned and the cache stays null, so the read is
        // tried again next time.
        if(mIgnoredPathByUirString == null){
            String dbpath = mContext.getResources().getString(R.string.resourceFile);
            if(dbpath == null || new File(dbpath).length() <= 0){
                Log.e(TAG, "original db not exist!");
                return false;
            }
            
            SQLiteDatabase orignalDB = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
            String selections = "category_type = " + type  + 
                    " OR " + 
                    "category_type = " + 0; //0 means all type
            Cursor cursor = orignalDB.query(IGNORED_CATEGORY_PATH_TABLE_NAME, null, selections, null, null, null, null);
            // Positions on the first row before the indexed loop; each pass then advances with
            // moveToNext.
            cursor.moveToFirst();
            
            int size = cursor.getCount();
            mIgnoredPathByUirString = new String[size];
            
            for(int i = 0; i < size; i++){
                String ignoredPath = cursor.getString(cursor.getColumnIndexOrThrow("ignored_path"));
                mIgnoredPathByUirString[i] = ignoredPath;
                cursor.moveToNext();
            }
            cursor.close();
            orignalDB.close();
            Log.e(TAG, "Reading ignored path database finished.");
        }
        
        if(mIgnoredPathByUirString != null){
            for(int i = 0; i < mIgnoredPathByUirString.length; i++){
                // A path is ignored when it starts with any stored prefix, e.g. prefix
                // "/sdcard/Android" matches "/sdcard/Android/data/x.jpg".
                if(path.startsWith(mIgnoredPathByUirString[i])){
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Runs the URI query, filters the rows into FileWrapper entries, sorts them and posts the list
     * to the listener.
     */
    private void getByUri() {

        if (!mStop) {
            Uri uri = mRequestTask.mUri;
            String where = mRequestTask.mSql;
            // The category sort mode is read on each load, so a changed setting applies to the
            // next request.
            int sort = FileSettings.getSharedSortMode(mContext, "category");
            boolean isSharedByAPK = mRequestTask.mCategoryByAPK;
            
            ArrayList<FileWrapper> files = new ArrayList<FileWrapper>();
            
            ArrayList<FileWrapper> installFiles = null;
            ArrayList<FileWrapper> unInstallFiles = null;
            
            // For APK requests the entries are split into two groups that are sorted separately
            // and then rebuilt into files after the scan.
            if (isSharedByAPK) {
                installFiles = new ArrayList<FileWrapper>();
                unInstallFiles = new ArrayList<FileWrapper>();
            }
            String path = null;
            int dataCol = -1;
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, new String[] {
                    "_data",
                }, where, null, null);
                
                if (!mStop && cursor != null) {
                    if (cursor.getCount() > 0) {
                        dataCol = cursor.getColumnIndex("_data");
                        int count = cursor.getCount();
                        cursor.moveToFirst();
    
                        // Every skip branch calls moveToNext before continue; without it the same
                        // row would be read again on the next index.
                        for (int i = 0; !mStop && i < count; i++) {
                            path = cursor.getString(dataCol);
                            if(null == path){
                                cursor.moveToNext();
                                continue;
                            }
                            
                            FileWrapper file = new FileWrapper(path);
                            if (!file.exists() || file.isDirectory()) {
                                cursor.moveToNext();
                                continue;
                            }

                            // Entries of type 512 no larger than CategoryHelper.MIN_SIZE are
                            // dropped.
                            if(512 == file.getType() && file.length() <= CategoryHelper.MIN_SIZE){
                                cursor.moveToNext();
                                continue;
                            }
                            
                            if (file.getBaseNameWithExt().endsWith(CategoryHelper.END_STR)) {// if
                                                                                // .log
                                                                                // file,
                                                                                // continue
                                cursor.moveToNext();
                                continue;
                            }
                            
                            if(true == isIgnoredPath(mRequestTask.mCategoryType, path)){
                                cursor.moveToNext();
                                continue;
                            }

                            if (isSharedByAPK) {
                                if (Utils.checkApkInstall(mContext, path)) {
                                    unInstallFiles.add(file);
                                } else {
                                    installFiles.add(file);
                                }
                            } else {
                                files.add(file);
                            }
                            cursor.moveToNext();
                        }

                        // The result is a "/u" marker entry followed by the sorted unInstallFiles,
                        // then an "/i" marker entry followed by the sorted installFiles; an empty
                        // group gets no marker, e.g. two entries in the first group and none in
                        // the second give three entries.
                        if (isSharedByAPK) {
                            files.clear();
                            if (!mStop && unInstallFiles != null
                                    && unInstallFiles.size() > 0) {
                                SortHelper.sortFiles(unInstallFiles, sort);
                                files.add(new FileWrapper(File.separator + "u"));
                                files.addAll(unInstallFiles);
                            }
                            if (!mStop && installFiles != null
                                    && installFiles.size() > 0) {
                                SortHelper.sortFiles(installFiles, sort);
                                files.add(new FileWrapper(File.separator + "i"));
                                files.addAll(installFiles);
                            }
                            
                        } else {
                            if (!mStop && files != null) {
                                SortHelper.sortFiles(files, sort);
                            }
                        }
                    }
                }
            } finally {
                // Closes the cursor even when a FileWrapper or database call throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // An empty list is still posted when no row passed the filters; the list is only read
            // on the main thread after this point.
            if (!mStop) {
                final ArrayList<FileWrapper> filesref = files;
                mHandler.post(new Runnable() {
                    public void run() {
                        mListener.onExploreCompleted(filesref, mRequestTask);
                    }
                });
            }
        }
    }

    /**
     * Lists either the storage roots or one directory, applies the type filter and sort mode, and
     * posts the result.
     */
    private void getByPath() {
        if (!mStop) {
            final String path = mRequestTask.mPath;
            final ArrayList<Integer> typeList = mRequestTask.mTypeList;
            final int sort = FileSettings.getSharedSortMode(mContext, "browser");

            // Passed to SortHelper together with sort as its previous mode.
            final int lastSort = FileSettings.getSharedSortMode(mContext, "browser_last");
            Log.v("sort" + sort + ";lastSort = " + lastSort);
            ArrayList<FileWrapper> files = null;
            boolean isEquals = true;
            
            Log.v(TAG, "path = " + path + "; rootpath = " + new PathHelper(mContext).getRootPath());
            
            // At the root path, unless it is the internal root itself, storage volumes are listed
            // instead of directory contents; isEquals false skips the directory branch.
            if (path.equals(new PathHelper(mContext).getRootPath())
                    && !path.equals(mInternalPath)) {
                isEquals = false;
                // A request from another app sees only the internal and external roots that are
                // mounted, and gets null when neither is.
                if (!mRequestTask.mFromOtherApp) {
                    files = Environment.getVolumeList(mContext);
                } else {
                    files = new ArrayList<FileWrapper>();
                    String inPathString = Environment.getInternalSdPath(mContext);
                    String exPathString = Environment.getExternalSdPath(mContext);
                    if (inPathString != null
                            && Environment.isMountedByPath(mContext,
                                    inPathString)) {
                        files.add(new FileWrapper(inPathString));
                    }
                    if (exPathString != null
                            && Environment.isMountedByPath(mContext,
                                    exPathString)) {
                        files.add(new FileWrapper(exPathString));
                    }

                    if (files.size() <= 0) {
                        files = null;
                    }
                }
            }
            if (isEquals) {
                files = new FileWrapper(path).listArrayFiles(true);
                // An unreadable directory posts null at once and ends the load, without checking
                // mStop.
                if (files == null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mListener.onExploreCompleted(null, mRequestTask);
                        }
                    });

                    return;
                }

                // With two storage roots, listing the internal root drops the external root's
                // entry, and listing the external root drops the internal one.
                if (!Environment.isSingleSdcard(mContext)) {
                    if (mInternalPath != null && mExternalPath != null
                            && mInternalPath.equals(path)) {
                        files.remove(new FileWrapper(mExternalPath));
                    } else if (mInternalPath != null && mExternalPath != null
                            && mExternalPath.equals(path)) {
                        files.remove(new FileWrapper(mInternalPath));
                    }
                }

                if (!mStop) {
                    // A null or empty list, or one containing 1, keeps every entry; otherwise only
                    // entries whose getType is in the list stay, e.g. [2, 3] keeps types 2 and 3.
                    if (typeList != null && typeList.size() > 0
                            && !typeList.contains(1)) {
                        ArrayList<FileWrapper> filelist = new ArrayList<FileWrapper>();
                        for (final FileWrapper file : files) {
                            if (mStop) {
                                break;
                            }
                            if (typeList.contains(file.getType())) {
                                filelist.add(file);
                            }
                        }
                        files = filelist;
                    }
                    // A sort mode of -1 keeps the listing order.
                    if (!mStop && sort != -1) {
                        SortHelper.sortFiles(files, sort, lastSort);
                    }
                }
            }
            if (!mStop) {
                final ArrayList<FileWrapper> filesref = files;

                mHandler.post(new Runnable() {
                    public void run() {
                        mListener.onExploreCompleted(filesref, mRequestTask);
                    }
                });

            }
        }
    }

    /**
     * Returns 1 for a path on the external root and 0 otherwise, and 0 whenever there is a single
     * sdcard or a root is null. When the path starts with both roots, the nested root decides: 1
     * unless the internal root lies inside the external one.
     */
    private int getStorageByPath(String path) {
        int tag = 0;
        if (!Environment.isSingleSdcard(mContext) && mInternalPath != null
                && mExternalPath != null) {
            if (path.startsWith(mInternalPath)
                    && path.startsWith(mExternalPath)) {
                if (!mInternalPath.startsWith(mExternalPath)) {
                    tag = 1;
                }
            } else if (!path.startsWith(mInternalPath)) {
                tag = 1;
            }
        }
        return tag;
    }

    /**
     * A null request or an unknown type does nothing and posts nothing.
     */
    public void run() {
        if (mRequestTask != null) {
            switch (mRequestTask.mType) {
            case RequestTask.URITYPE:
                getByUri();
                break;
            case RequestTask.PATHTYPE:
                getByPath();
                break;
            }
        }
    }

    /**
     * Describes one load: URITYPE reads mUri, mSql, mCategoryByAPK and mCategoryType; PATHTYPE
     * reads mPath, mTypeList and mFromOtherApp. The thread reads these package-visible fields
     * directly.
     */
    public static class RequestTask {
        final static int URITYPE = 0;
        final static int PATHTYPE = 1;

        int mType;

        boolean mCategoryByAPK = false;

        boolean mFromOtherApp = false;

        public int mCategoryType = -1;

        Uri mUri = null;
        String mSql = null;
        String mPath = null;
        ArrayList<Integer> mTypeList = null;

        public RequestTask(Uri uri, String sql) {
            super();
            mUri = uri;
            mSql = sql;
            mType = URITYPE;
        }

        public RequestTask(String path, ArrayList<Integer> typeList) {
            super();
            mPath = path;
            mTypeList = typeList;
            mType = PATHTYPE;
        }

        public RequestTask(String path, ArrayList<Integer> typeList,
                boolean fromOtherApp) {
            super();
            mPath = path;
            mTypeList = typeList;
            mType = PATHTYPE;
            mFromOtherApp = fromOtherApp;
        }
        
        public RequestTask(Uri uri, String sql, int categoryType) {
            this(uri, sql);
            mCategoryType = categoryType;
        }

        public RequestTask(Uri uri, String sql, boolean categoryByAPK) {
            this(uri, sql);
            mCategoryByAPK = categoryByAPK;
        }

        /**
         * Requires a URI request because mUri and mSql are dereferenced; a null argument returns
         * false.
         */
        public boolean equals(Uri uri, String sql) {

            return uri != null && sql != null && mUri.equals(uri)
                    && mSql.equals(sql);
        }
        
        /**
         * Adds the APK flag to the match, so an APK split and a plain listing of the same query
         * are different tasks.
         */
        public boolean equals(Uri uri, String sql, boolean categoryByAPK) {

            return uri != null && sql != null && mUri.equals(uri)
                    && mSql.equals(sql) && mCategoryByAPK == categoryByAPK;
        }

        /**
         * Matches the same path when both lists are null, or when they have equal sizes and each
         * given element is in mTypeList, so order is ignored, e.g. [2, 3] matches [3, 2] but not
         * [2] or null.
         */
        public boolean equals(String path, ArrayList<Integer> typeList) {

            if (path != null && mPath.equals(path)) {
                if ((typeList == null && mTypeList == null)
                        || (typeList != null && mTypeList != null && typeList
                                .size() == mTypeList.size())) {
                    if ((typeList == null && mTypeList == null)) {
                        return true;
                    } else {
                        for (Integer i : typeList) {
                            if (!mTypeList.contains(i)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }

            return false;

        }
    }

}
