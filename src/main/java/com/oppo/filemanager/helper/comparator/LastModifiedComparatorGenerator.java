/*
 * Orders entries of the same kind by modification time, oldest first, exposing shared forward and
 * reverse comparators built from one instance.
 */
package com.oppo.filemanager.helper.comparator;

import java.io.File;
import java.util.Comparator;

public class LastModifiedComparatorGenerator extends AbstractFileComparator {
    private static final LastModifiedComparatorGenerator comparator = new LastModifiedComparatorGenerator();
    public static final Comparator<File> COMPARATOR = comparator.genComparator();
    public static final Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();

    @Override
    public int compareSameKind(File file1, File file2) {
        // Only the sign of the long difference is used: 3000 against 5000 gives -2000, hence -1.
        double d = file1.lastModified() - file2.lastModified();
        if (d < 0) {
            return -1;
        } else if (d > 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
