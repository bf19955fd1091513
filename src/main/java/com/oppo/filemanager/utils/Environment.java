/*
 * Answers storage questions for the app: most methods pass straight to OppoEnvironment, which asks
 * the system storage service afresh on each call, and the mount checks compare the returned state
 * strings with "mounted". getTheWayOfMounting classifies how the internal and external roots nest,
 * using string prefixes. isPathAtExternalSd applies the same nesting to decide which root a path
 * lies on, testing the more deeply nested root first. setSingleVolumeFlag stores a one-off,
 * feature-based answer in Constants.isSingleSdcard, while isSingleSdcard(Context) recomputes from
 * the volumes mounted at the moment of the call.
 */
package com.oppo.filemanager.utils;

import android.content.Context;

import com.oppo.filemanager.helper.FileWrapper;

import java.io.File;
import java.util.ArrayList;

public class Environment {

    /**
     * System feature name checked by setSingleVolumeFlag; a device that reports it counts as
     * supporting an external card.
     */
    private static final String SUPPORT_EXTERNAL_SD = "oppo.external.storage.support";


    /**
     * Results of getTheWayOfMounting. INTERNAL_EXTERNAL means the external root lies inside the
     * internal one, or no external path is known. EXTERNAL_INTERNAL means the reverse nesting.
     * SEPATATE_INTERNAL_EXTERNAL means neither root is a prefix of the other. SINGLE_SDCARD means
     * fewer than two volumes are counted.
     */
    public static final int INTERNAL_EXTERNAL = 0;
    public static final int EXTERNAL_INTERNAL = 1;
    public static final int SEPATATE_INTERNAL_EXTERNAL = 2;
    public static final int SINGLE_SDCARD = 3;


    private static final String TAG = "Environment";

    /**
     * Storage state if the media is present but not mounted.
     */
    public static final String MEDIA_UNMOUNTED = "unmounted";

    /**
     * Storage state if the media is present and mounted at its mount point with
     * read/write access.
     */
    public static final String MEDIA_MOUNTED = "mounted";

    /**
     * Storage state if the media is present and mounted at its mount point with
     * read-only access.
     */
    public static final String MEDIA_MOUNTED_READ_ONLY = "mounted_ro";

    /**
     * Storage state if the media is present not mounted, and shared via USB
     * mass storage.
     */
    public static final String MEDIA_SHARED = "shared";

    /**
     * Storage state if the media was removed before it was unmounted.
     */
    public static final String MEDIA_BAD_REMOVAL = "bad_removal";

    /**
     * Storage state if the media is present but cannot be mounted. Typically
     * this happens if the file system on the media is corrupted.
     */
    public static final String MEDIA_UNMOUNTABLE = "unmountable";

    /**
     * Storage state if the media is present but is blank or is using an
     * unsupported filesystem.
     */
    public static final String MEDIA_NOFS = "nofs";

    /**
     * Storage state if the media is present and being disk-checked.
     */
    public static final String MEDIA_CHECKING = "checking";

    /**
     * Storage state if the media is not present.
     */
    public static final String MEDIA_REMOVED = "removed";

    /**
     * The flag depends only on the feature, not on the card present. A device that supports a card
     * with none inserted gets false here, yet isSingleSdcard(Context) returns true, so the two can
     * disagree.
     */
    public static void setSingleVolumeFlag(Context cxt){
        if(cxt.getPackageManager().hasSystemFeature(SUPPORT_EXTERNAL_SD)){
            Constants.isSingleSdcard = false;
        } else {
            Constants.isSingleSdcard = true;
        }
    }

    public static boolean isOTGVersion(Context cxt){
        return OppoEnvironment.isOTGVersion(cxt);
    }

    /**
     * getVolumeCount yields 2 only while some removable volume is mounted, so this is true
     * whenever no removable volume is in the mounted state.
     */
    public static boolean isSingleSdcard(Context cxt) {
        return (OppoEnvironment.getVolumeCount(cxt) < 2) ? true : false;
    }

    public static ArrayList<FileWrapper> getVolumeList(Context cxt){
        return OppoEnvironment.getVolumeList(cxt);
    }

    public static boolean isMountedByPath(Context cxt, String path) {
        return OppoEnvironment.isMountedByPath(cxt, path);
    }

    public static String getInternalSdPath(Context cxt) {
        return OppoEnvironment.getInternalSdPath(cxt);
    }

    public static String getInternalSdState(Context cxt) {
        return OppoEnvironment.getInternalSdState(cxt);
    }

    public static File getInternalSdDirectory(Context cxt) {
        return OppoEnvironment.getInternalSdDirectory(cxt);
    }

    public static String getExternalSdState(Context cxt) {
        return OppoEnvironment.getExternalSdState(cxt);
    }

    public static String getExternalSdPath(Context cxt) {
        return OppoEnvironment.getExternalSdPath(cxt);
    }

    public static File getExternalSdDirectory(Context cxt) {
        return OppoEnvironment.getExternalSdDirectory(cxt);
    }

    /**
     * Only the exact state "mounted" counts. "mounted_ro" and "checking" give false, and a null
     * state (no internal root found) returns false before anything is logged.
     */
    public static boolean isInternalSDMounted(Context cxt) {
        String sta = getInternalSdState(cxt);
        if (sta == null) {
            return false;
        }
        Log.v(TAG, "internal mount = " + sta);
        return getInternalSdState(cxt).equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Same rule as the internal check; on USB-host devices the external root comes from
     * OppoUsbEnvironment rather than the volume scan.
     */
    public static boolean isExternalSDMounted(Context cxt) {
        String sta = getExternalSdState(cxt);
        if (sta == null) {
            return false;
        }
        Log.v(TAG, "external mount = " + sta);
        return sta.equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static boolean isExternalSDRemoved(Context cxt) {
        return OppoEnvironment.isExternalSDRemoved(cxt);
    }

    /**
     * The volume count is checked first, so a device with an empty card slot gets SINGLE_SDCARD
     * whatever the paths are. Nesting is a raw string-prefix test. For example, internal
     * "/mnt/sdcard/inner" with external "/mnt/sdcard" gives EXTERNAL_INTERNAL, while
     * "/storage/sdcard0" and "/storage/sdcard1" give SEPATATE_INTERNAL_EXTERNAL.
     */
    public static int getTheWayOfMounting(Context cxt) {
        String internalRootPath = getInternalSdPath(cxt);
        String externalRootPath = getExternalSdPath(cxt);
        if(OppoEnvironment.getVolumeCount(cxt) < 2){
            return SINGLE_SDCARD;
        } else if (internalRootPath != null) {
            if (externalRootPath == null) {
                return INTERNAL_EXTERNAL;
            } else if (internalRootPath.startsWith(externalRootPath)) {
                return EXTERNAL_INTERNAL;
            } else if (externalRootPath.startsWith(internalRootPath)) {
                return INTERNAL_EXTERNAL;
            } else {
                return SEPATATE_INTERNAL_EXTERNAL;
            }
        } else {
            // A missing internal root is only logged; control falls through to the default
            // INTERNAL_EXTERNAL below.
            Log.e(TAG, "storage error!");
        }

        return INTERNAL_EXTERNAL;
    }


    /**
     * Returns true only when path is judged to lie under the external root; every other case,
     * including null inputs, returns false.
     */
    public static boolean isPathAtExternalSd(String externalPath,
            String internalPath, String path) {
        boolean result = false;

        // With only the internal root known, no path can be external, so even a non-null path
        // yields false.
        if (externalPath == null && internalPath != null) {
            if (path == null) {
                Log.e(TAG, "null == path");
                return result;
            }
            result = false;
        } else if (externalPath != null && internalPath == null) {
            if (path == null) {
                Log.e(TAG, "null == path");
                return result;
            }
            if (path.startsWith(externalPath)) {
                result = true;
            } else {
                result = false;
            }
        } else if (externalPath != null && internalPath != null) {
            if (path != null) {
                // The internal root is nested inside the external one, so it is tested first. With
                // external "/mnt/sdcard" and internal "/mnt/sdcard/inner",
                // "/mnt/sdcard/inner/a.jpg" gives false and "/mnt/sdcard/b.jpg" gives true.
                if (internalPath.startsWith(externalPath)) {
                    if (path.startsWith(internalPath)) {
                        result = false;
                    } else if (path.startsWith(externalPath)) {
                        result = true;
                    } else {
                        result = false;
                        Log.e(TAG, "this.is a error path ;" + path);
                    }
                } else if (externalPath.startsWith(internalPath)) {
                    if (path.startsWith(externalPath)) {
                        result = true;
                    } else if (path.startsWith(internalPath)) {
                        result = false;
                    } else {
                        result = false;
                        Log.e(TAG, "this.is a error path ;" + path);
                    }
                } else {
                    // Neither root prefixes the other, so no path can start with both, and the
                    // test order here does not affect the result.
                    if (path.startsWith(externalPath)) {
                        result = true;
                    } else if (path.startsWith(internalPath)) {
                        result = false;
                    } else {
                        result = false;
                        Log.e(TAG, "this.is a error path ;" + path);
                    }
                }
            } else {
                result = false;
                Log.e(TAG, "null == path");
            }
        } else {
            // Reached when both roots are null.
            Log.e(TAG, "storage is error");
            result = false;
        }

        return result;
    }
}
