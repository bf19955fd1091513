/*
 * Static helpers over one private preferences file: the download storage path and the expanded
 * state of two "download" and two "send" list groups. The expand setters look up the key by group
 * position in arrays whose entries equal the key constants the getters read, so a write for
 * position 0 or 1 is what the matching getter later returns.
 */
package com.oppo.filemanager.dlna.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.oppo.filemanager.utils.Environment;

import java.io.File;

/**
 * @ClassName:DlnaSharedPreferences
 * @Description: use get share preference to save status
 */
public class DlnaSharedPreferences {

    /**
     * Indexed by group position in onDownloadGroupExpand; only 0 and 1 exist, so any other
     * position throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DOWNLOAD_GROUP = {
            "DOWNLOAD_GROUP0_EXPANDABLE", "DOWNLOAD_GROUP1_EXPANDABLE"
    };

    private static final String[] Send_GROUP = {
            "SEND_GROUP0_EXPANDABLE", "SEND_GROUP1_EXPANDABLE"
    };

    private static final String SHARED_PREFS_NAME = "com.oppo.dlna.preferences";
    /**
     * used to save current storage path.
     */
    public static final String STORAGE_LOCATION = "STORAGE_LOCATION";

    private static final String DOWNLOAD_GROUP0_EXPANDABLE = "DOWNLOAD_GROUP0_EXPANDABLE";

    private static final String DOWNLOAD_GROUP1_EXPANDABLE = "DOWNLOAD_GROUP1_EXPANDABLE";

    private static final String SEND_GROUP0_EXPANDABLE = "SEND_GROUP0_EXPANDABLE";

    private static final String SEND_GROUP1_EXPANDABLE = "SEND_GROUP1_EXPANDABLE";

    public static final String REMOTE_SORT_MODE = "REMOTE_SORT_MODE";

    public static final String LOCAL_SORT_MODE = "LOCAL_SORT_MODE";

    public static final String MUSIC_STORAGE_LOCATION = "MUSIC_STORAGE_LOCATION";

    public static final String VIDEO_STORAGE_LOCATION = "VIDEO_STORAGE_LOCATION";

    public static final String PICTURE_STORAGE_LOCATION = "PICTURE_STORAGE_LOCATION";

    public static final String DOCUMENT_STORAGE_LOCATION = "DOCUMENT_STORAGE_LOCATION";

    public static final String IS_AUTO_PLAY = "IS_AUTO_PLAY";

    public static SharedPreferences getSharedPreferences(Context contxet) {
        return contxet.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
    }



    /**
     * Falls back to the internal SD path plus "/Download" when nothing is saved. mkdirs runs on
     * every call so the folder exists before use; its result is ignored, so the path is returned
     * even if creation fails.
     */
    public static String getStorageLocation(Context contxet) {
        String path = getSharedPreferences(contxet).getString(STORAGE_LOCATION,
                Environment.getInternalSdPath(contxet) + "/Download");
        new File(path).mkdirs();
        return path;
    }



    /**
     * Cuts the path at the first "/sdcard". Example: "/mnt/sdcard/Download" gives index 4 and
     * returns "/sdcard/Download".
     */
    public static String getStorageLocationSubString(Context context) {
        String path = getStorageLocation(context);
        int index = path.indexOf("/sdcard");
        // no "/sdcard" in the path: keep it whole
        if (index < 0) {
            return path;
        }
        return path.substring(index);
    }

    /**
     * Defaults: group 0 of each list starts expanded, group 1 starts collapsed.
     */
    public static boolean isDownloadGroup0Expanded(Context context) {
        return getSharedPreferences(context).getBoolean(DOWNLOAD_GROUP0_EXPANDABLE, true);
    }

    public static boolean isDownloadGroup1Expanded(Context context) {
        return getSharedPreferences(context).getBoolean(DOWNLOAD_GROUP1_EXPANDABLE, false);
    }

    public static boolean isSendGroup0Expanded(Context context) {
        return getSharedPreferences(context).getBoolean(SEND_GROUP0_EXPANDABLE, true);
    }

    public static boolean isSendGroup1Expanded(Context context) {
        return getSharedPreferences(context).getBoolean(SEND_GROUP1_EXPANDABLE, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public static void onDownloadGroupExpand(Context context, int groupPosition,
            boolean expanded) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(DOWNLOAD_GROUP[groupPosition], expanded);
        editor.commit();
    }

    public static void onSendGroupExpand(Context context, int groupPosition,
            boolean expanded) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(Send_GROUP[groupPosition], expanded);
        editor.commit();
    }
}
