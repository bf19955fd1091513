package com.oppo.filemanager.helper;

import java.util.regex.Pattern;

/**
 * Which file names may be given: a name may not hold \ / : * ? " < > |, nor be "." or "..".
 */
public class FileNameHelper {

    private static final Pattern ILLEGAL_CHARS = Pattern.compile("[\\\\/:*?\"<>|]");

    /**
     * @param text the name as typed so far
     * @return true if it holds a character a file name may not hold
     */
    public static boolean dynamicNameMatch(String text) {
        return ILLEGAL_CHARS.matcher(text).find();
    }

    /**
     * @param name the name to give
     * @return true if no file may have this name
     */
    public static boolean finalNameMatch(String name) {
        return dynamicNameMatch(name) || ".".equals(name) || "..".equals(name);
    }
}
