/*
 * Finds, and optionally deletes, empty directories under a root directory. The constructor does
 * all the work, and four getters return the counters. A breadth-first scan, limited by path depth,
 * handles directories with no entries on first sight. Directories holding only subdirectories wait
 * in a pending list that is rechecked deepest-first, so parents emptied by deletions are also
 * removed. Deleted directories move from the found counters to the delete counters.
 */
package com.oppo.filemanager.view.garbage;

import java.io.File;
import java.util.LinkedList;

public class EmptyDirCleaner {
    private static final String TAG = "EmptyDirCleaner";
    /**
     * The segment count includes the empty piece before the leading slash. "/storage/sdcard0/a/b"
     * splits into 5 segments and is scanned, while "/storage/sdcard0/a/b/c" has 6 and is skipped.
     */
    private static final int MAX_PATH_SEGMENTS = 6;

    private int mEmptyDirCount = 0;
    private long mSizeCount = 0;
    private File mDir = null;
    private int mDeleteCount = 0;
    private long mDeleteSize = 0;
    private boolean mRootDelete;
    private boolean mDelete;
    private boolean mDetected;
    /**
     * Compared case-insensitively in both passes; these paths are never counted or deleted.
     */
    private String[] mIgnoredEmptyDir = { "/storage/sdcard0/.android_secure",
            "/storage/sdcard1" };

    /**
     * Runs no scan, so every counter stays 0.
     */
    public EmptyDirCleaner() {

    }

    public EmptyDirCleaner(File dir, boolean delete, boolean rootDelete) {
        mDir = dir;
        mDelete = delete;
        mRootDelete = rootDelete;
        mDetected = false;
        detect(mDir, mDelete, mRootDelete);
    }

    private void detect(File dir, boolean delete, boolean rootDelete) {
        if ((dir == null) || (!dir.exists())) {

            return;
        }

        LinkedList<File> folderPool = new LinkedList<File>();
        LinkedList<File> emptypool = new LinkedList<File>();
        folderPool.add(dir);
        while ((!folderPool.isEmpty())) {
            File top = folderPool.removeFirst();
            String[] paths = top.getAbsolutePath().split(File.separator);
            if ((paths.length < MAX_PATH_SEGMENTS) && top.isDirectory()) {
                if (!top.getAbsolutePath().equals(mDir.getAbsolutePath())
                        || rootDelete) {
                    // Breadth-first order visits shallower directories first. addFirst reverses
                    // that, so the second loop sees the deepest pending directories first.
                    emptypool.addFirst(top);
                }
                File[] subfiles = top.listFiles();
                if (subfiles != null && subfiles.length > 0) {
                    for (File subfile : subfiles) {
                        if (subfile.isDirectory()) {
                            folderPool.add(subfile);
                        } else {
                            // A plain file anywhere directly inside top means it can never become
                            // empty, so it leaves the pending list.
                            if (emptypool.contains(top)) {
                                emptypool.remove(top);
                            }

                        }
                    }
                } else { // top is empty

                    String path = top.getAbsolutePath();
                    if (path.equalsIgnoreCase(mIgnoredEmptyDir[0])
                            || path.equalsIgnoreCase(mIgnoredEmptyDir[1])) {
                        continue;
                    }
                    mEmptyDirCount++;
                    // File.length() of a directory is file-system dependent, so the size counters
                    // hold whatever is reported.
                    long size = top.length();
                    mSizeCount += size;
                    if (delete) {
                        // delete only succeeds on an empty directory. On success the entry moves
                        // from the found counters to the deleted ones.
                        if (top.delete()) {
                            mEmptyDirCount--;
                            mSizeCount -= size;
                            mDeleteCount++;
                            mDeleteSize += size;

                        }
                    }
                    // Removed so the second pass does not count it again.
                    emptypool.remove(top);
                }
            }
        }
        // pending directories, deepest first: empty once their empty children are gone
        while (!emptypool.isEmpty()) {
            File top = emptypool.removeFirst();
            // A parent becomes empty here only if its children were deleted earlier. For /a
            // holding only an empty /a/b, delete=true removes b first and then counts and deletes
            // a. With delete=false, a still lists b and is not counted.
            File[] subfiles = top.listFiles();
            if (subfiles == null || subfiles.length == 0) {
                String path = top.getAbsolutePath();
                if (path.equalsIgnoreCase(mIgnoredEmptyDir[0])
                        || path.equalsIgnoreCase(mIgnoredEmptyDir[1])) {
                    continue;
                }
                mEmptyDirCount++;
                long size = top.length();
                mSizeCount += size;
                if (delete) {
                    if (top.delete()) {
                        mEmptyDirCount--;
                        mSizeCount -= size;
                        mDeleteCount++;
                        mDeleteSize += size;

                    }

                }
            }
        }
    }

    public int emptyDirCount() {
        return mEmptyDirCount;
    }

    public long sizeCount() {
        return mSizeCount;
    }

    public int emptyDeleteCount() {
        return mDeleteCount;
    }

    public long emptyDeleteSize() {
        return mDeleteSize;
    }

}
