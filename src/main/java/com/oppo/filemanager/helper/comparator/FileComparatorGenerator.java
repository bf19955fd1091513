/*
 * Produces a forward and a reverse comparator for sorting File lists.
 */
package com.oppo.filemanager.helper.comparator;

import java.io.File;
import java.util.Comparator;

public interface FileComparatorGenerator {

    Comparator<File> genComparator();

    Comparator<File> genReverseComparator();
}
