/*
 * Sorts a list of files in place by mapping an integer order code to one of the shared comparators
 * held by the comparator generator classes. Each forward code is even, and its reverse is the next
 * odd number. Both overloads choose comparators the same way, but the one taking lastModeState
 * first passes that mode on for two of the orders.
 */
package com.oppo.filemanager.helper;

import com.oppo.filemanager.helper.comparator.ExtensionComparatorGenerator;
import com.oppo.filemanager.helper.comparator.LastModifiedComparatorGenerator;
import com.oppo.filemanager.helper.comparator.NameComparatorGenerator;
import com.oppo.filemanager.helper.comparator.SizeComparatorGenerator;
import com.oppo.filemanager.helper.comparator.FolderNameSizeComparatorGenerator;
import com.oppo.filemanager.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Provide for file sort feature
 */
public class SortHelper {
	private static final String TAG = "SortHelper";
	/**
	 * The five forward order codes, one per sort key, each paired with a reverse code one higher.
	 */
	public static final int[] FILE_ORDER_INDEX_ARRAY = new int[] { 0, 2, 4, 6, 8 };
	public static final int FILE_NAME_ORDER = 0;
	public static final int FILE_NAME_REVERSE_ORDER = 1;
	public static final int FILE_TYPE_ORDER = 2;
	public static final int FILE_TYPE_REVERSE_ORDER = 3;
	public static final int FILE_SIZE_ORDER = 4;
	public static final int FILE_SIZE_REVERSE_ORDER = 5;
	public static final int FILE_SIZE_SUMDIR_ORDER = 6;
	public static final int FILE_SIZE_SUMDIR_REVERSE_ORDER = 7;
	public static final int FILE_TIME_ORDER = 8;
	public static final int FILE_TIME_REVERSE_ORDER = 9;

	/**
	 * Sort all files by sort order
	 * 
	 * @param fileWrapperArrayList
	 * @param order
	 */
	public static void sortFiles(ArrayList<FileWrapper> fileWrapperArrayList, int order) {
		// An IllegalArgumentException from the sort, such as one raised when a comparator breaks
		// its contract, is logged and swallowed, so callers get no signal that sorting failed.
		try {
			// An unknown order gives a null comparator, so Collections.sort falls back to the
			// natural ordering of File, which compares pathnames.
			Comparator<File> comparator = getComparator(order);
			Collections.sort(fileWrapperArrayList, comparator);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString() + "; sort error");
		}
	}

	/**
	 * Sort all files by sort order
	 * 
	 * @param fileWrapperArrayList
	 * @param order
	 * @param lastModeState
	 *            last sort mode, passed on for the type and reverse summed-size orders
	 */
	public static void sortFiles(ArrayList<FileWrapper> fileWrapperArrayList, int order, int lastModeState) {
		try {
			Comparator<File> comparator = getComparator(order, lastModeState);
			Collections.sort(fileWrapperArrayList, comparator);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString() + "; sort error");
		}
	}

	/**
	 * lastModeState matters only for FILE_TYPE_ORDER and FILE_SIZE_SUMDIR_REVERSE_ORDER; every
	 * other code picks the same comparator as the one-argument overload.
	 */
	private static Comparator<File> getComparator(int order, int lastModeState) {
		Comparator<File> comparator = null;
		switch (order) {
		case FILE_NAME_ORDER:
			comparator = NameComparatorGenerator.COMPARATOR;
			break;
		case FILE_NAME_REVERSE_ORDER:
			comparator = NameComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_SIZE_ORDER:
			comparator = SizeComparatorGenerator.COMPARATOR;
			break;
		case FILE_SIZE_REVERSE_ORDER:
			comparator = SizeComparatorGenerator.REVERSE_COMPARATOR;
			break;
		// The forward summed-size order comes from SizeComparatorGenerator, while its reverse
		// comes from FolderNameSizeComparatorGenerator.
		case FILE_SIZE_SUMDIR_ORDER:
			comparator = SizeComparatorGenerator.SUMDIR_COMPARATOR;
			break;
		case FILE_SIZE_SUMDIR_REVERSE_ORDER:
			// The mode goes to the generator class through a static call made before the
			// comparator is read; the one-argument overload makes no such call.
			FolderNameSizeComparatorGenerator.setLastSortMode(lastModeState);
			comparator = FolderNameSizeComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_TIME_ORDER:
			comparator = LastModifiedComparatorGenerator.COMPARATOR;
			break;
		case FILE_TIME_REVERSE_ORDER:
			comparator = LastModifiedComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_TYPE_ORDER:
			// Only the forward type order receives the mode; the reverse type order uses its
			// comparator without it.
			ExtensionComparatorGenerator.setLastSortMode(lastModeState);
			comparator = ExtensionComparatorGenerator.COMPARATOR;
			break;
		case FILE_TYPE_REVERSE_ORDER:
			comparator = ExtensionComparatorGenerator.REVERSE_COMPARATOR;
			break;
		default:
			comparator = null;
			break;
		}

		return comparator;
	}

	private static Comparator<File> getComparator(int order) {
		Comparator<File> comparator;
		switch (order) {
		case FILE_NAME_ORDER:
			comparator = NameComparatorGenerator.COMPARATOR;
			break;
		case FILE_NAME_REVERSE_ORDER:
			comparator = NameComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_SIZE_ORDER:
			comparator = SizeComparatorGenerator.COMPARATOR;
			break;
		case FILE_SIZE_REVERSE_ORDER:
			comparator = SizeComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_SIZE_SUMDIR_ORDER:
			comparator = SizeComparatorGenerator.SUMDIR_COMPARATOR;
			break;
		case FILE_SIZE_SUMDIR_REVERSE_ORDER:
			comparator = FolderNameSizeComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_TIME_ORDER:
			comparator = LastModifiedComparatorGenerator.COMPARATOR;
			break;
		case FILE_TIME_REVERSE_ORDER:
			comparator = LastModifiedComparatorGenerator.REVERSE_COMPARATOR;
			break;
		case FILE_TYPE_ORDER:
			comparator = ExtensionComparatorGenerator.COMPARATOR;
			break;
		case FILE_TYPE_REVERSE_ORDER:
			comparator = ExtensionComparatorGenerator.REVERSE_COMPARATOR;
			break;
		default:
			comparator = null;
			break;
		}
		return comparator;
	}
}
