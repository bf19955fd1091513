/*
 * Searches storage for files and folders by name and type on a background HandlerThread, then
 * hands the sorted results to a SearchListener on the main thread. search() creates the worker
 * thread on first use, removes the previous task if it has not started yet, and posts a new
 * SearchThread after 200 ms. That task walks the directory tree recursively and collects matches
 * into the shared mFileList, which run() then copies, clears, sorts and posts back. The two
 * threads share mCurrentQuery and mStop: a walk whose filter no longer equals mCurrentQuery
 * (ignoring case) stops descending, and its result is dropped, as is any result produced after
 * stop(). setListener must be called before search(), because search() calls the listener without
 * a null check.
 */
package com.oppo.filemanager.view.search;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.SortHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.FileSettings;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AsyncSearch {
    private final Context mContext;
    private final Handler mHandler;
    private HandlerThread mSearchThread;
    private Handler mSearchHandler;
    private SearchThread mSearchTask;
    /**
     * Type codes a file must have to be accepted. getSearchResult rebuilds this list for each
     * search, and searchFileList reads it.
     */
    ArrayList<Integer> mFileTypes = new ArrayList<Integer>();
    /**
     * True when the trimmed filter is empty. Every file that passes the type rules is then
     * accepted without checking the pattern.
     */
    private boolean mNameFilterNull = false;
    /**
     * Filled by the worker during a walk. run() clones it and clears it so the next task starts
     * empty.
     */
    private final ArrayList<FileWrapper> mFileList = new ArrayList<FileWrapper>();
    /**
     * Set by stop() and reset by search(). It is checked on the worker before sorting and on the
     * main thread before delivery.
     */
    private boolean mStop = false;
    private SearchListener listener;
    /**
     * The latest filter given to search(). Running walks compare their own filter against it to
     * detect that a newer search has replaced them.
     */
    private String mCurrentQuery = null;
    private String mInternalPath;
    private String mExternalPath;
    private static final String TAG = "AsyncSearch";
    /**
     * A searchPath ending with this suffix makes the search cover every volume from
     * Environment.getVolumeList instead of one directory.
     */
    public static final String ALL_STORAGE = "sdcard_and_internal";
    public static final int INDEX_DATA = 0;
    public static final int LOADER_ID = 1;

    /**
     * Compiled from the filter by each getSearchResult call and shared by the whole recursive
     * walk. It stays null until the first compile succeeds.
     */
    Pattern mPattern;

    public AsyncSearch(Context context) {
        mContext = context;
        // Bound to the main looper so that results reach the listener on the UI thread.
        mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Calls made less than 200 ms apart replace the pending task, so only the last query of a fast
     * typing burst is searched. listener.onSearchStart runs synchronously on the caller's thread.
     */
    public void search(int mCategory, String nameFilter, String searchPath) {
        if (mSearchHandler == null) {
            // The null check happens before the lock, so only the thread creation itself is
            // synchronized.
            synchronized (this) {
                mSearchThread = new HandlerThread("file_search_thread");
                mSearchThread.start();
                mSearchHandler = new Handler(mSearchThread.getLooper());
            }
        }
        // Set before the new task is posted, so a walk that is already running sees the mismatch
        // at its next directory and returns early.
        mCurrentQuery = nameFilter;
        listener.onSearchStart();
        if (mSearchTask != null) {
            // removeCallbacks only cancels a task that has not started. A task that is already
            // running ends through the mCurrentQuery check instead.
            mSearchHandler.removeCallbacks(mSearchTask);
            Log.v(TAG, "removeCallbacks");
        }
        mSearchTask = new SearchThread(mCategory, nameFilter, searchPath);
        mSearchHandler.postDelayed(mSearchTask, 200);
        // Cleared so that an earlier stop() does not suppress the result of this new search.
        mStop = false;
    }

    // search thread
    public class SearchThread implements Runnable {
        /**
         * The category flags, raw filter and start path captured when the task was created.
         * mNameFilter is compared against mCurrentQuery to tell whether this task is stale.
         */
        private final int mType;
        private final String mNameFilter;
        private final String mPath;

        public SearchThread(int mCategory, String nameFilter, String searchPath) {
            mType = mCategory;
            mNameFilter = nameFilter;
            mPath = searchPath;
        }

        /**
         * Steps: walk the tree, take a snapshot of mFileList, sort it unless stopped, then post
         * it. Delivery happens only if the search was not stopped and mCurrentQuery still equals
         * this filter, so the results of a replaced search are thrown away.
         */
        public void run() {
            Log.v(TAG, "SearchThread search start");
            getSearchResult(mType, mNameFilter, mPath);
            @SuppressWarnings("unchecked")
			final ArrayList<FileWrapper> copyList = (ArrayList<FileWrapper>) mFileList.clone();
            mFileList.clear();
            if (!mStop) {
                // Sorted by the sort mode shared with the file list settings.
                SortHelper.sortFiles(copyList,
                        FileSettings.getSharedSortMode(mContext));
            }
            mHandler.post(new Runnable() {
                public void run() {
                    // Checked again on the main thread, because stop() or a new search may happen
                    // while the sort or the post is pending.
                    if (!mStop && mCurrentQuery != null
                            && mCurrentQuery.equalsIgnoreCase(mNameFilter)) {
                        listener.onSearchStop(copyList);
                    }
                }
            });
        }

        /**
         * Checks the path and storage, builds the regex and the list of accepted types from the
         * filter and the category flags, then starts the walk at one directory or at every volume.
         */
        public void getSearchResult(int mCategory, String nameFilter,
                String searchPath) {
            if (null == searchPath) {
                Log.e(TAG, "path is empty");
                return;
            }
            boolean bAllStorage = false;
            // Stored in outer fields because searchFileList uses them to skip the .nomedia check
            // at volume roots and to skip volume mount points.
            mInternalPath = Environment.getInternalSdPath(mContext);
            mExternalPath = Environment.getExternalSdPath(mContext);
            if (mInternalPath == null) {
                Log.e(TAG, "storage volume can not be used");
                return;
            }
            FileWrapper file = null;
            // In the all-storage case the internal root is only tested for existence; the walk
            // itself goes over the volume list.
            if (searchPath.endsWith(ALL_STORAGE)) {
                bAllStorage = true;
                file = new FileWrapper(mInternalPath);
            } else {
                bAllStorage = false;
                file = new FileWrapper(searchPath);
            }
            if (!file.exists()) {
                Log.v(TAG, "file do  not exists");
                return;
            }
            boolean bContainDir = false;
            // Directories are candidates themselves when the category is 0 or has bit 0x80 set
            // (135 is one such value). This selects the second branch of searchFileList.
            if (mCategory == 135
                    || mCategory == 0)
                bContainDir = true;
            else
                bContainDir = false;
            if ((mCategory & 0x80) != 0)
                bContainDir = true;
            // search begins
            mFileTypes.clear();
            if (nameFilter == null)
                nameFilter = "";
            nameFilter = nameFilter.trim();
            // An empty filter still becomes ".*" below, but mNameFilterNull makes the matcher
            // irrelevant.
            if (nameFilter.length() == 0)
                mNameFilterNull = true;
            else
                mNameFilterNull = false;
            // wrap in wildcards if no "*" was given
            nameFilter = nameFilter.toLowerCase();
            if (nameFilter.contains("*") == false)
                nameFilter = "*" + nameFilter + "*";
            // escape regex metacharacters, then turn "*" into ".*"
            nameFilter = nameFilter.replace("\\", "\\\\").replace("^",
                    "\\^").replace("$", "\\$").replace("+", "\\+")
                    .replace("{", "\\{").replace("}", "\\}").replace("[", "\\[")
                    .replace("]", "\\]").replace("-", "\\-").replace(".",
                            "\\.").replace("(", "\\(").replace(")", "\\)")
                    .replace("|", "\\|").replace("?", "\\?");
            // Example: " Foo.txt " becomes "foo.txt" after trim and lowercase, then "*foo.txt*",
            // then "*foo\.txt*" after escaping, and finally ".*foo\.txt.*". It matches any name
            // containing foo.txt, because names are lowercased before matching. A "*" typed by the
            // user is not escaped, so it works as a wildcard.
            nameFilter = nameFilter.replace("*", ".*");

            try {
                // If compilation fails, the search returns with no walk, and run() posts an empty
                // list.
                mPattern = Pattern.compile(nameFilter);
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
                return;
            }
            mFileList.clear();
            // Each flag bit adds its codes, in this order: bit 4 adds 16, bit 2 adds 8 and
            // 67108864, bit 1 adds 4. Category 0 adds all four. Example: category 3 gives [8,
            // 67108864, 4].
            if ((mCategory & 4) != 0
                    || mCategory == 0)
                mFileTypes.add(16);
            if ((mCategory & 2) != 0
                    || mCategory == 0) {
                mFileTypes.add(8);
                mFileTypes.add(67108864);
            }
            if ((mCategory & 1) != 0
                    || mCategory == 0)
                mFileTypes.add(4);
            // A StackOverflowError is caught separately for each volume, so a very deep tree ends
            // that volume's walk but the other volumes are still searched and the matches already
            // found are kept.
            if (bAllStorage) {
                ArrayList<FileWrapper> list = Environment
                        .getVolumeList(mContext);
                for (int i = 0; i < list.size(); i++) {
                    try {
                        searchFileList(mFileTypes, bContainDir, list.get(i));
                    } catch (java.lang.StackOverflowError eof) {
                        eof.printStackTrace();
                    }

                }
            } else {
                try {
                    searchFileList(mFileTypes, bContainDir, file);
                } catch (java.lang.StackOverflowError eof) {
                    eof.printStackTrace();
                }

            }
        }

        /**
         * Recursive walk of one directory. It returns right away if a newer query has replaced
         * this one. A directory that holds a .nomedia entry is skipped with all its subfolders,
         * except at the internal and external roots.
         */
        private void searchFileList(ArrayList<?> mFileTypes,
                boolean bContainDir, FileWrapper file) {
            if (mCurrentQuery == null
                    || (mNameFilter != null && !mCurrentQuery
                            .equalsIgnoreCase(mNameFilter)))
                return;

            if (file == null || mPattern == null || mFileTypes == null
                    || !file.exists())
                return;

            boolean needCheckNomedia = true;
            if (file.getPath().equals(mInternalPath)) {
                needCheckNomedia = false;
            } else if (file.getPath().equals(mExternalPath)) {
                needCheckNomedia = false;
            }
            // Files-only branch: it descends into every non-hidden directory and adds files whose
            // type is in mFileTypes and whose name matches.
            if (!bContainDir) {
                FileWrapper[] files = file.listFiles();
                if (files != null) {
                    if (needCheckNomedia) {
                        for (int i = 0; i < files.length; i++) {
                            FileWrapper tmpfile = files[i];
                            if (tmpfile != null
                                    && ".nomedia".equals(tmpfile.getName())) {
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < files.length; i++) {
                        // add check to avoid crash
                        FileWrapper tmpfile = files[i];
                        if (tmpfile == null
                                || (tmpfile != null && !tmpfile.exists())) {
                            continue;
                        }
                        // With more than one storage, entries whose path equals a volume root are
                        // skipped, so a volume that appears inside another's tree is not walked
                        // from there.
                        if (!(Environment.isSingleSdcard(mContext))) {
                            if ((mExternalPath != null && mExternalPath
                                    .equals(tmpfile.getAbsolutePath()))
                                    || (mInternalPath != null && mInternalPath
                                            .equals(tmpfile.getAbsolutePath()))) {
                                continue;
                            }
                        }
                        Matcher m = mPattern.matcher(tmpfile.getName()
                                .toLowerCase());
                        // Hidden directories fall to the else branch, where category stays -1, so
                        // they are neither entered nor added. The same applies to hidden files.
                        if (tmpfile.isDirectory() && !isHide(tmpfile.getName())) {
                            searchFileList(mFileTypes, bContainDir, tmpfile);
                        } else {
                            int category = -1;
                            if (!isHide(tmpfile.getName()))
                                category = tmpfile.getType();
                            if (category == -1)
                                continue;
                            if (mFileTypes.contains(category)) {
                                if (mNameFilterNull) {
                                    mFileList.add(tmpfile);
                                } else {
                                    if (m.matches()) {
                                        mFileList.add(tmpfile);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Branch where directories are included: a matching non-hidden directory is added
                // and also entered. A directory added by its parent can therefore appear even when
                // its contents are skipped because it holds a .nomedia entry.
                FileWrapper[] files = file.listFiles();
                if (files != null) {
                    if (needCheckNomedia) {
                        for (int i = 0; i < files.length; i++) {
                            FileWrapper tmpfile = files[i];
                            if (tmpfile != null
                                    && ".nomedia".equals(tmpfile.getName())) {
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < files.length; i++) {
                        FileWrapper tmpfile = files[i];
                        if (tmpfile == null
                                || (tmpfile != null && !tmpfile.exists())) {
                            continue;
                        }
                        if (!(Environment.isSingleSdcard(mContext))) {
                            if ((mExternalPath != null && mExternalPath
                                    .equals(tmpfile.getAbsolutePath()))
                                    || (mInternalPath != null && mInternalPath
                                            .equals(tmpfile.getAbsolutePath()))) {
                                continue;
                            }
                        }
                        Matcher m = mPattern.matcher(tmpfile.getName()
                                .toLowerCase());
                        if (!tmpfile.isDirectory()) {
                            int category = -1;
                            if (!isHide(tmpfile.getName()))
                                category = tmpfile.getType();
                            if (category == -1) {
                                continue;
                            } else if (mFileTypes.size() == 4) {
                                if (mNameFilterNull) {
                                    mFileList.add(tmpfile);
                                } else {
                                    if (m.matches()) {
                                        mFileList.add(tmpfile);
                                    }
                                }
                            } else if (mFileTypes.size() > 0) {
                                if (mFileTypes.contains(category)) {
                                    if (mNameFilterNull) {
                                        mFileList.add(tmpfile);
                                    } else {
                                        if (m.matches()) {
                                            mFileList.add(tmpfile);
                                        }
                                    }
                                } else if (category == 8
                                        || category == 16
                                        || category == 4) {
                                    ;
                                } else {
                                    if (mNameFilterNull) {
                                        mFileList.add(tmpfile);
                                    } else {
                                        if (m.matches()) {
                                            mFileList.add(tmpfile);
                                        }
                                    }
                                }
                            } else {
                                if (category == 8
                                        || category == 16
                                        || category == 4) {
                                    ;
                                } else {
                                    if (mNameFilterNull) {
                                        mFileList.add(tmpfile);
                                    } else {
                                        if (m.matches()) {
                                            mFileList.add(tmpfile);
                                        }
                                    }
                                }
                            }
                        } else if (!isHide(tmpfile.getName())) {
                            if (mNameFilterNull) {
                                mFileList.add(tmpfile);
                            } else {
                                if (m.matches()) {
                                    mFileList.add(tmpfile);
                                }
                            }
                            searchFileList(mFileTypes, bContainDir, tmpfile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Names starting with a dot count as hidden, both for files and for directories.
     */
    private boolean isHide(String name) {
        return name.startsWith(".") ? true : false;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag. A running walk still finishes, but its result is not sorted and not
     * delivered.
     */
    public void stop(){
        mStop = true;
    }
    
}
