package com.oppo.filemanager.helper.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * A File Comparator that will compare directory entries based upon their size.
 */
public class SizeComparatorGenerator extends AbstractFileComparator {
    private static final SizeComparatorGenerator comparator = new SizeComparatorGenerator(false);
    public static final Comparator<File> COMPARATOR = comparator.genComparator();
    public static final Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();

    private static final SizeComparatorGenerator sumdirComparator = new SizeComparatorGenerator(true);
    public static final Comparator<File> SUMDIR_COMPARATOR = sumdirComparator.genComparator();
    public static final Comparator<File> SUMDIR_REVERSE_COMPARATOR = sumdirComparator.genReverseComparator();

    private final boolean sumDirectoryContents;

    /**
     * Construct a Size comparator. Directories are always treated as size 0.
     *
     * @param sumDirectoryContents stored flag; not used when comparing
     */
    public SizeComparatorGenerator(boolean sumDirectoryContents) {
        this.sumDirectoryContents = sumDirectoryContents;
    }

    @Override
    public int compareSameKind(File file1, File file2) {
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
