/*
 * Builds file comparators that first rank entries by kind, directories before other files, and
 * only then call the subclass's compareSameKind to order two entries of the same kind. The reverse
 * comparator swaps the arguments of compareSameKind alone, so directories stay ahead of files in
 * both orders.
 */
package com.oppo.filemanager.helper.comparator;

import java.io.File;
import java.util.Comparator;

public abstract class AbstractFileComparator implements FileComparatorGenerator {
    @Override
    public Comparator<File> genComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                int type1 = getType(file1);
                int type2 = getType(file2);
                if (type1 != type2) {
                    // A directory (1) against a file (2) gives -1, so directories sort first.
                    return type1 - type2;
                } else {
                    return compareSameKind(file1, file2);
                }
            }
        };
    }

    private int getType(File file) {
        //如果是文件夹，返回1
        if (file.isDirectory()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public Comparator<File> genReverseComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                int type1 = getType(file1);
                int type2 = getType(file2);
                if (type1 != type2) {
                    return type1 - type2;
                } else {
                    // Arguments are swapped only here; the kind check above is unchanged.
                    return compareSameKind(file2, file1);
                }
            }
        };
    }

    public abstract int compareSameKind(File file1, File file2);
}
