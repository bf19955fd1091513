/*
 * Orders same-kind entries for extension sorting: two directories use name order, or newest-first
 * modification order in the time-reverse mode; two files compare by extension alone.
 */
package com.oppo.filemanager.helper.comparator;

import com.oppo.filemanager.helper.SortHelper;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.io.FilenameUtils;

public class ExtensionComparatorGenerator extends NameComparatorGenerator {
    /**
     * Static, so shared by every instance and read at each comparison; setLastSortMode must be
     * called before sorting.
     */
    private static int mLastSortMode;
    private static final ExtensionComparatorGenerator comparator = new ExtensionComparatorGenerator();
    public static final Comparator<File> COMPARATOR = comparator.genComparator();
    public static final Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();

    /**
     * Constructing any instance, including the static one at class load, resets the shared mode to
     * 0.
     */
    public ExtensionComparatorGenerator() {
        mLastSortMode = 0;
    }

    public static void setLastSortMode(int mode) {
        mLastSortMode = mode;
    }

    @Override
    public int compareSameKind(File file1, File file2) {
        if (file1.isDirectory() && file2.isDirectory()) {
            // sort mode 9 orders directories by modification time
            if (mLastSortMode != SortHelper.FILE_TIME_REVERSE_ORDER) {
                return super.compareSameKind(file1, file2);
            } else {
                // Reversed operands put newer first: file1 at 1000 and file2 at 2000 give 1000, so
                // file1 sorts after.
                double d = file2.lastModified() - file1.lastModified();
                if (d < 0) {
                    return -1;
                } else if (d > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            String extName1 = FilenameUtils.getExtension(file1.getName());
            String extName2 = FilenameUtils.getExtension(file2.getName());
            // Case-sensitive; files with equal extensions compare as 0 whatever their names.
            return extName1.compareTo(extName2);
        }
    }
}
