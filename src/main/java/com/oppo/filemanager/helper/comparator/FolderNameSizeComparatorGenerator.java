/*
 * Orders files by length, with any directory counting as length 0. When both are directories it
 * does not use size: by default it uses the parent's comparison with the arguments swapped, and in
 * FILE_TIME_REVERSE_ORDER mode it uses ascending modification time. The sort mode is one static
 * value shared by all instances and all comparators. setLastSortMode sets it, and every
 * constructor, including the one that builds the shared COMPARATOR, resets it to 0.
 */
package com.oppo.filemanager.helper.comparator;

import com.oppo.filemanager.helper.SortHelper;

import java.io.File;
import java.util.Comparator;

/**
 * A File Comparator that will compare directory entries based upon their size.
 */
public class FolderNameSizeComparatorGenerator extends NameComparatorGenerator {
    private static final FolderNameSizeComparatorGenerator comparator = new FolderNameSizeComparatorGenerator(false);
    public static final Comparator<File> COMPARATOR = comparator.genComparator();
    public static final Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();
    /**
     * Read on every comparison of two directories; it must be set before sorting to take effect.
     */
    private static int mLastSortMode;

    public static void setLastSortMode(int mode) {
        mLastSortMode = mode;
    }

    private final boolean sumDirectoryContents;

    /**
     * Construct a Size comparator. Directories are always treated as size 0.
     *
     * @param sumDirectoryContents stored flag; not used when comparing
     */
    public FolderNameSizeComparatorGenerator(boolean sumDirectoryContents) {
        this.sumDirectoryContents = sumDirectoryContents;
        // Resets the mode for every instance, not just this one.
        mLastSortMode = 0;
    }

    @Override
    public int compareSameKind(File file1, File file2) {
        if (file1.isDirectory() && file2.isDirectory()) {
            // sort mode 9 orders directories by modification time
            if (mLastSortMode != SortHelper.FILE_TIME_REVERSE_ORDER) {
                // Swapping the arguments inverts whatever order the parent class gives.
                return super.compareSameKind(file2, file1);
            } else {
                double d = file1.lastModified() - file2.lastModified();
                if (d < 0) {
                    return -1;
                } else if (d > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            // A mixed pair ends up here too: a directory against a 5-byte file gives 0 - 5 < 0, so
            // the directory sorts first.
            final long size1 = file1.isDirectory() ? 0 : file1.length();
            final long size2 = file2.isDirectory() ? 0 : file2.length();
            final double d = size1 - size2;
            if (d < 0) {
                return -1;
            } else if (d > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
