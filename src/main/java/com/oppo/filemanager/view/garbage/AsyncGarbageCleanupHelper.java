/*
 * cleanUp starts one background thread per call. If a scan has finished (state 2), the thread
 * deletes; otherwise it scans. Either way it works only on the groups last given to
 * setActionOperate, and each run consumes that list. A scan reports each group's size and count
 * through the listener, and groups 4 to 6 also hand over their item lists. The screen passes the
 * chosen items back through the set...Item methods before the delete run. stopRunning sets a flag
 * that the loops poll, so a run ends early but still reports its final state. The usual call order
 * is setActionOperate then cleanUp to scan, then the item setters, setActionOperate and cleanUp
 * again to delete.
 */
package com.oppo.filemanager.view.garbage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oppo.filemanager.R;
import com.oppo.filemanager.provider.FolderAnotherNameColumns;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Scans the storage for junk on a worker thread and reports it per group, then deletes what is
 * marked. Groups: 0-2 temp folders of that type in the garbage database, 3 empty folders, 4 folders
 * of apps that are no longer installed, 5 large files, 6 duplicate apks. States: 0 idle, 1 scanning,
 * 2 scanned (ready to clean), 3 cleaning, 4 clean finished.
 */
public class AsyncGarbageCleanupHelper {
    private static final String TAG = "AsyncGarbageCleanupHelper";

    private static final String TEMP_DIR_TABLE_NAME = "temp_dir";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly this length already counts as large.
     */
    private static final long LARGE_FILE_SIZE = 10 * 1024 * 1024;

    private Context mContext;

    /**
     * Volatile because the worker thread writes it while the screen reads it through getState.
     */
    private volatile int mState = 0;

    /**
     * Set by cleanUp and cleared in the worker's finally block; a call to cleanUp while it is set
     * is ignored.
     */
    private volatile boolean mRunning = false;

    /**
     * Polled between groups, database rows, directory entries and items; each cleanUp clears it
     * again.
     */
    private volatile boolean mStop = false;

    /**
     * Groups for the next run; scan() and delete() take the list and leave an empty one, so it
     * must be set again before every run.
     */
    private ArrayList<Integer> mActionOperate = new ArrayList<Integer>();

    /**
     * Items the screen chose to delete for groups 4, 5 and 6; null until supplied, and cleared at
     * the end of every delete.
     */
    private List<GarbageItem> mAppGarbageItems = null;
    private List<GarbageItem> mLargeFileItems = null;
    private List<GarbageItem> mDuplicateApkItems = null;

    /**
     * Adds up over every delete run until resetDeletedParam.
     */
    private long mTotalDeletedFileSize = 0;

    private int mDeletedFolderCount = 0;

    private GarbageCleanupStatesListener mListener;

    public AsyncGarbageCleanupHelper(Context context) {
        mContext = context;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setActionOperate(ArrayList<Integer> actions) {
        // Copied, so that later changes to the caller's list cannot reach a run in progress.
        mActionOperate = new ArrayList<Integer>(actions);
    }

    public void setAppGarbageCleanupItem(List<GarbageItem> items) {
        mAppGarbageItems = new ArrayList<GarbageItem>(items);
    }

    public void setLargeFileCleanupItem(List<GarbageItem> items) {
        mLargeFileItems = new ArrayList<GarbageItem>(items);
    }

    public void setDuplicateCleanupItem(List<GarbageItem> items) {
        mDuplicateApkItems = new ArrayList<GarbageItem>(items);
    }

    public void setGarbageCleanupStatesListener(GarbageCleanupStatesListener listener) {
        mListener = listener;
    }

    public long getTotalDeletedFileSize() {
        return mTotalDeletedFileSize;
    }

    public int getDeletedFolderCount() {
        return mDeletedFolderCount;
    }

    public void resetDeletedParam() {
        mTotalDeletedFileSize = 0;
        mDeletedFolderCount = 0;
    }

    public void stopRunning() {
        mStop = true;
    }

    public void cleanUp() {
        if (mRunning) {
            Log.d(TAG, "cleanUp is running");
            return;
        }
        mRunning = true;
        mStop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a completed scan (state 2) leads to deletion; any other state,
                    // including 4 after a clean, starts a fresh scan.
                    if (mState == 2) {
                        delete();
                    } else {
                        scan();
                    }
                } finally {
                    mRunning = false;
                }
                // reported once no longer running, so that the screen's next click is taken
                updateState(mState);
            }
        }, TAG).start();
    }

    private void scan() {
        // The list is swapped for a fresh one, so a setActionOperate call during this run applies
        // to the next one.
        ArrayList<Integer> actions = mActionOperate;
        mActionOperate = new ArrayList<Integer>();
        updateState(1);
        // Groups run in the order given; a stop is honoured only between groups here, or inside
        // the walks below.
        for (int action : actions) {
            if (mStop) {
                break;
            }
            long size = 0;
            int count = 0;
            if (action <= 2) {
                // delete=false only measures: the folder contents are counted but not removed.
                long[] sizeAndCount = cleanTempDirs(action, false);
                size = sizeAndCount[0];
                count = (int) sizeAndCount[1];
            } else if (action == 3) {
                for (String root : getRoots()) {
                    // One cleaner per storage root, built with false here where delete() passes
                    // true; the results are summed over the roots.
                    EmptyDirCleaner cleaner = new EmptyDirCleaner(new File(root), false, false);
                    size += cleaner.sizeCount();
                    count += cleaner.emptyDirCount();
                }
            } else {
                List<GarbageItem> items;
                if (action == 4) {
                    items = findAppGarbage();
                } else if (action == 5) {
                    items = findLargeFiles();
                } else {
                    items = findDuplicateApks();
                }
                size = sizeOf(items);
                count = items.size();
                if (mListener != null) {
                    if (action == 4) {
                        mListener.onAppGarbageFinish(items);
                    } else if (action == 5) {
                        // The stop flag goes with the list so the screen can tell that the list
                        // may be partial.
                        mListener.onLargeFileFinish(items, mStop);
                    } else {
                        mListener.onDuplicateApkFinish(items, mStop);
                    }
                }
            }
            if (mListener != null) {
                // The last argument is 1 for a scan result and 3 for a delete result.
                mListener.onFinish(action, size, count, 1);
            }
        }
        // Set without notifying: the thread in cleanUp reports it after clearing mRunning. A
        // stopped scan still ends in state 2, so the next cleanUp deletes.
        mState = 2;
    }

    private void delete() {
        ArrayList<Integer> actions = mActionOperate;
        mActionOperate = new ArrayList<Integer>();
        updateState(3);
        // Walks all seven groups in fixed order, not in list order. Groups 0 to 3 run only if
        // listed; groups 4 to 6 also run when their items were supplied. With actions [1, 5] and
        // only duplicate items set, groups 1, 5 and 6 run, and group 5 reports 0 of 0.
        for (int action = 0; action <= 6 && !mStop; action++) {
            long size = 0;
            int count = 0;
            if (action <= 3 && !actions.contains(action)) {
                continue;
            }
            if (action <= 2) {
                long[] sizeAndCount = cleanTempDirs(action, true);
                size = sizeAndCount[0];
                count = (int) sizeAndCount[1];
            } else if (action == 3) {
                for (String root : getRoots()) {
                    EmptyDirCleaner cleaner = new EmptyDirCleaner(new File(root), true, false);
                    size += cleaner.emptyDeleteSize();
                    count += cleaner.emptyDeleteCount();
                }
                mDeletedFolderCount += count;
            } else {
                List<GarbageItem> items;
                if (action == 4) {
                    items = mAppGarbageItems;
                    // When group 4 was asked for but no list was supplied, the app folders are
                    // found again here.
                    if (items == null && actions.contains(4)) {
                        items = findAppGarbage();
                    }
                } else if (action == 5) {
                    items = mLargeFileItems;
                } else {
                    items = mDuplicateApkItems;
                }
                // Unsupplied and unlisted groups are skipped without a report; listed ones are
                // reported with size 0 and count 0.
                if (items == null) {
                    if (!actions.contains(action)) {
                        continue;
                    }
                    items = new ArrayList<GarbageItem>();
                }
                for (GarbageItem item : items) {
                    if (mStop) {
                        break;
                    }
                    // Measured before deleting, since nothing is left to measure afterwards; it is
                    // added only if the whole delete succeeds.
                    long length = sizeOf(new File(item.path));
                    if (deleteFile(new File(item.path))) {
                        size += length;
                        count++;
                    }
                }
            }
            mTotalDeletedFileSize += size;
            if (mListener != null) {
                mListener.onFinish(action, size, count, 3);
            }
        }
        // Cleared, so a later delete run cannot remove the same items again.
        mAppGarbageItems = null;
        mLargeFileItems = null;
        mDuplicateApkItems = null;
        // State 4 is set even when a stop cut the run short.
        mState = 4;
    }

    private void updateState(int state) {
        mState = state;
        if (mListener != null) {
            mListener.onUpdateUI(state);
        }
    }

    /**
     * The internal root comes first; the external root is added only when it is mounted and
     * differs from the internal path.
     */
    private ArrayList<String> getRoots() {
        ArrayList<String> roots = new ArrayList<String>();
        if (Environment.isInternalSDMounted(mContext)) {
            roots.add(Environment.getInternalSdPath(mContext));
        }
        String external = Environment.getExternalSdPath(mContext);
        if (external != null && !roots.contains(external) && Environment.isExternalSDMounted(mContext)) {
            roots.add(external);
        }
        return roots;
    }

    /*
     * the files in the temp folders of this type that the garbage database lists, except the
     * folder each row says not to delete; returns their size and count
     */
    private long[] cleanTempDirs(int type, boolean delete) {
        long[] sizeAndCount = new long[2];
        String dbPath = mContext.getResources().getString(R.string.resourceFile);
        // A missing or empty database file gives {0, 0} without opening anything.
        if (dbPath == null || new File(dbPath).length() <= 0) {
            Log.e(TAG, "original db not exist!");
            return sizeAndCount;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(TEMP_DIR_TABLE_NAME, new String[] { "path", "do_not_del_dir" },
                "type = ?", new String[] { String.valueOf(type) }, null, null, null);
        try {
            while (cursor.moveToNext() && !mStop) {
                String path = cursor.getString(0);
                String keep = cursor.getString(1);
                for (String root : getRoots()) {
                    // The stored path is appended to each root by plain string concatenation, and
                    // only the folder's direct children are handled, not the folder itself.
                    File[] files = new File(root + path).listFiles();
                    if (files == null) {
                        continue;
                    }
                    for (File file : files) {
                        // Only a direct child whose absolute path equals root + keep exactly is
                        // spared.
                        if (keep != null && file.getAbsolutePath().equals(root + keep)) {
                            continue;
                        }
                        // countFiles counts only non-directory entries, so a folder holding three
                        // files adds 3 and an empty folder adds 0. In scan mode everything counts;
                        // in delete mode an entry counts only if it is fully removed.
                        long length = sizeOf(file);
                        int count = countFiles(file);
                        if (!delete || deleteFile(file)) {
                            sizeAndCount[0] += length;
                            sizeAndCount[1] += count;
                        }
                    }
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return sizeAndCount;
    }

    /*
     * folders that the garbage database names for an app that is no longer installed
     */
    private List<GarbageItem> findAppGarbage() {
        List<GarbageItem> items = new ArrayList<GarbageItem>();
        Cursor cursor = mContext.getContentResolver().query(FolderAnotherNameColumns.APP_URI,
                new String[] { FolderAnotherNameColumns.NAME, FolderAnotherNameColumns.PATH,
                        FolderAnotherNameColumns.PACKAGE_NAME }, null, null, null);
        if (cursor == null) {
            return items;
        }
        PackageManager pm = mContext.getPackageManager();
        HashSet<String> found = new HashSet<String>();
        try {
            while (cursor.moveToNext() && !mStop) {
                String packageName = cursor.getString(2);
                // Rows with no package name, and rows whose app is still installed, give nothing.
                if (packageName == null || isInstalled(pm, packageName)) {
                    continue;
                }
                for (String root : getRoots()) {
                    File dir = new File(root + cursor.getString(1));
                    // found keeps a folder named by several rows from being listed twice.
                    if (dir.isDirectory() && found.add(dir.getAbsolutePath())) {
                        GarbageItem item = new GarbageItem();
                        item.anotherName = cursor.getString(0);
                        item.rootPath = root;
                        item.path = dir.getAbsolutePath();
                        item.size = sizeOf(dir);
                        items.add(item);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private List<GarbageItem> findLargeFiles() {
        List<GarbageItem> items = new ArrayList<GarbageItem>();
        for (String root : getRoots()) {
            for (File file : listFiles(new File(root), new ArrayList<File>())) {
                if (file.length() >= LARGE_FILE_SIZE) {
                    items.add(newItem(new GarbageItem(), root, file));
                }
            }
        }
        return items;
    }

    /*
     * apks with the same content, one set after another, each set numbered from 0
     */
    private List<GarbageItem> findDuplicateApks() {
        // Insertion order is kept, so group numbers follow the order in which the first copy of
        // each set was met.
        LinkedHashMap<String, List<GarbageItem>> sets = new LinkedHashMap<String, List<GarbageItem>>();
        for (String root : getRoots()) {
            for (File file : listFiles(new File(root), new ArrayList<File>())) {
                // After a stop, the rest of the already-built file list is skipped.
                if (mStop || !file.getName().toLowerCase().endsWith(".apk")) {
                    continue;
                }
                // The key joins length and MD5. If the file cannot be read, its path stands in for
                // the digest, so it forms a set of its own and is never counted as a duplicate.
                String key = file.length() + ":" + digest(file);
                List<GarbageItem> set = sets.get(key);
                if (set == null) {
                    set = new ArrayList<GarbageItem>();
                    sets.put(key, set);
                }
                set.add(newItem(new GarbageItemDuplicateApk(), root, file));
            }
        }
        List<GarbageItem> items = new ArrayList<GarbageItem>();
        int apkGroup = 0;
        for (List<GarbageItem> set : sets.values()) {
            // Single-member sets are dropped. For sets of sizes 2, 1 and 3, the result is groups 0
            // and 1 with five items.
            if (set.size() < 2) {
                continue;
            }
            for (GarbageItem item : set) {
                ((GarbageItemDuplicateApk) item).apkGroup = apkGroup;
                items.add(item);
            }
            apkGroup++;
        }
        return items;
    }

    private GarbageItem newItem(GarbageItem item, String root, File file) {
        item.rootPath = root;
        item.path = file.getAbsolutePath();
        item.anotherName = file.getName();
        item.size = file.length();
        return item;
    }

    /**
     * Depth-first; only non-directory entries are collected, unreadable folders contribute
     * nothing, and a stop ends the walk.
     */
    private List<File> listFiles(File dir, List<File> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (mStop) {
                break;
            }
            if (file.isDirectory()) {
                listFiles(file, result);
            } else {
                result.add(file);
            }
        }
        return result;
    }

    private String digest(File file) {
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int num;
            while ((num = is.read(buffer)) != -1) {
                md.update(buffer, 0, num);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lowercase hex digits per byte, so an MD5 digest becomes a 32-character key.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException e) {
            return file.getAbsolutePath();
        } catch (NoSuchAlgorithmException e) {
            return file.getAbsolutePath();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static long sizeOf(List<GarbageItem> items) {
        long size = 0;
        for (GarbageItem item : items) {
            size += item.size;
        }
        return size;
    }

    /**
     * Recursive total of file lengths; a folder that cannot be listed counts as 0.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static int countFiles(File file) {
        if (!file.isDirectory()) {
            return 1;
        }
        int count = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                count += countFiles(child);
            }
        }
        return count;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. The result
     * reflects only this entry, so a child that cannot be removed leaves the folder in place and
     * gives false.
     */
    private static boolean deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public interface GarbageCleanupStatesListener {
        /**
         * state is 1 when a scan reports and 3 when a delete reports, as passed in scan() and
         * delete().
         */
        void onFinish(int action, long length, int count, int state);

        void onUpdateUI(int state);

        void onAppGarbageFinish(List<GarbageItem> list);

        void onLargeFileFinish(List<GarbageItem> list, boolean isStop);

        void onDuplicateApkFinish(List<GarbageItem> list, boolean isStop);
    }

    public static class GarbageItem {
        public String path;
        public String rootPath;
        public String anotherName;
        public long size;
    }

    public static class GarbageItemDuplicateApk extends GarbageItem {
        /**
         * Apks with identical length and digest share this number, counting up from 0 in the order
         * the sets were first met.
         */
        public int apkGroup;
    }
}
