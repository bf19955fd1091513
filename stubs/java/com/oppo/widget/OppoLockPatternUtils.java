/*
 * Stand-in for the device maker's framework (com.oppo.widget): a pattern as a string and back, one digit per cell,
 * row * 3 + column, in the order drawn.
 */
package com.oppo.widget;

import java.util.ArrayList;
import java.util.List;

public class OppoLockPatternUtils {

    public static String patternToString(List<OppoLockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (OppoLockPatternView.Cell cell : pattern) {
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    public static List<OppoLockPatternView.Cell> stringToPattern(String string) {
        List<OppoLockPatternView.Cell> result = new ArrayList<OppoLockPatternView.Cell>();
        for (int i = 0; i < string.length(); i++) {
            int digit = string.charAt(i) - '0';
            result.add(OppoLockPatternView.Cell.of(digit / 3, digit % 3));
        }
        return result;
    }
}
