/*
 * Ranks base names: compareSameKind classifies the first characters, and compareNames walks both
 * names position by position, ordering by character class, then by collation, digit-run value,
 * case-folded letter or code unit. Both Files are cast to FileWrapper, so any other File in the
 * sorted list throws ClassCastException.
 */
package com.oppo.filemanager.helper.comparator;

import com.oppo.filemanager.helper.FileWrapper;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares {@link FileWrapper} entries by their base name: names starting with
 * digits come first, then letters, Chinese characters and other characters;
 * runs of digits are compared by their numeric value.
 */
public class NameComparatorGenerator extends AbstractFileComparator {
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_LETTER = 2;
    private static final int TYPE_CHINESE = 3;
    private static final int TYPE_OTHER = 4;
    private static final NameComparatorGenerator comparator = new NameComparatorGenerator();
    private Collator collator = Collator.getInstance(Locale.CHINA);
    public static final Comparator<File> COMPARATOR = comparator.genComparator();
    public static final Comparator<File> REVERSE_COMPARATOR = comparator.genReverseComparator();

    private int getType(char char1) {
        // Characters in this range are classed as Chinese before the digit and letter checks.
        if (char1 >= 0x4E00 && char1 <= 0x9FA5) {
            return TYPE_CHINESE;
        } else if (isNum(char1)) {
            return TYPE_NUMBER;
        } else if (isLetter(char1)) {
            return TYPE_LETTER;
        } else {
            return TYPE_OTHER;
        }
    }

    private boolean isLetter(char char1) {
        if (char1 >= 'A' && char1 <= 'Z' || (char1 >= 'a' && char1 <= 'z')) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNum(char char1) {
        if (char1 >= '0' && char1 <= '9') {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int compareSameKind(File file1, File file2) {
        String path1 = ((FileWrapper) file1).getBaseNameWithExt();
        String path2 = ((FileWrapper) file2).getBaseNameWithExt();

        // An empty name in the first argument returns 1, placing it after the other name.
        if (path1.length() == 0) {
            return 1;
        } else if (path2.length() == 0) {
            return -1;
        }

        char char1 = path1.charAt(0);
        char char2 = path2.charAt(0);
        int type1 = getType(char1);
        int type2 = getType(char2);

        if (type1 != type2) {
            return type1 - type2;
        } else if (type1 == type2 && type1 == TYPE_LETTER) {
            char lower1 = Character.toLowerCase(char1);
            char lower2 = Character.toLowerCase(char2);
            // Same letter in different case: lowercase goes first, e.g. 'a' (97) against 'A' (65)
            // gives -32.
            if (lower1 == lower2 && char1 != char2) {
                return char2 - char1;
            } else if (lower1 == lower2) {
                return compareNames(path1, path2);
            } else {
                // Different letters compare ignoring case: 'b' against 'C' gives 'b' - 'c' = -1.
                return lower1 - lower2;
            }
        } else {
            return compareNames(path1, path2);
        }
    }

    private int compareNames(String path1, String path2) {
        char[] charArray1 = path1.toCharArray();
        char[] charArray2 = path2.toCharArray();

        int length1 = charArray1.length;
        int length2 = charArray2.length;

        int minLength = Math.min(length1, length2);
        for (int i = 0; i < minLength; i++) {
            char char1 = charArray1[i];
            char char2 = charArray2[i];
            int type1 = getType(char1);
            int type2 = getType(char2);

            if (type1 != type2) {
                return type1 - type2;
            }
            if (type1 == TYPE_CHINESE) {
                if (char1 == char2) {
                    continue;
                }
                // Once Chinese characters differ, the whole names, not just the rest from i, go to
                // the China-locale collator.
                return collator.compare(path1, path2);
            } else if (type1 == TYPE_NUMBER) {
                // The digit run from i is read as a number; equal runs continue at i+1, still
                // inside the run: "12a" against "12b" matches 12, then 2, then puts 'a' before
                // 'b'. "9" against "10" gives 9 - 10 = -1.
                int number1 = getNumber(path1.substring(i));
                int number2 = getNumber(path2.substring(i));
                if (number1 == number2) {
                    continue;
                } else if (number1 == -1) {
                    return 1;
                } else if (number2 == -1) {
                    return -1;
                } else {
                    // Both values have at most 8 digits, so the subtraction cannot overflow.
                    return number1 - number2;
                }
            } else if (type1 == TYPE_LETTER) {
                char lower1 = Character.toLowerCase(char1);
                char lower2 = Character.toLowerCase(char2);
                if (lower1 == lower2 && char1 != char2) {
                    return char2 - char1;
                } else if (lower1 == lower2) {
                    continue;
                } else {
                    return lower1 - lower2;
                }
            } else {
                if (char1 == char2) {
                    continue;
                }
                // Other characters compare by UTF-16 code unit.
                return char1 - char2;
            }
        }
        // All shared positions matched, so the shorter name goes first: "ab" against "abc" gives
        // -1.
        return length1 - length2;
    }

    private int getNumber(String string) {
        int len = 0;
        while (len < string.length() && string.charAt(len) >= '0'
                && string.charAt(len) <= '9') {
            len++;
        }
        // The 8-digit cap keeps the parsed value within int range.
        if (len > 8) {
            return -1;
        } else if (len > 0) {
            return Integer.parseInt(string.substring(0, len));
        }
        return Integer.MAX_VALUE;
    }
}
