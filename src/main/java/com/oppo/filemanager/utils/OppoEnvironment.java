/*
 * Resolves the internal and external storage roots and their states through StorageManager,
 * keeping the results in static fields. update rescans the volume list and treats removable
 * volumes as external. On USB-host devices the external root comes from OppoUsbEnvironment
 * instead, and on Oppo ROM non-dev builds so does the internal root. Each public method refreshes
 * the fields it reads before using them, so no setup call is needed, but every call overwrites
 * state shared by all callers.
 */
package com.oppo.filemanager.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.os.OppoUsbEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Oppo environment for single sd card and phones with multiple sd cards,
 * seperated intenal storage and external sdcard
 * 
 */
public class OppoEnvironment {

    /**
     * Reassigned from the passed context at the start of most methods; the OTG branches fetch it
     * explicitly because they skip update.
     */
    private static StorageManager mStorageManager = null;

    private static final String SUPPORT_OTG = "android.hardware.usb.host";
    /**
     * Last resolved roots; null means the latest refresh found none.
     */
    private static String externalSdDir = null;
    private static String internalSdDir = null;

    private static final String TAG = "OppoEnvironment";

    /**
     * The loop keeps the last removable and the last non-removable path it sees, so with two
     * removable volumes the later one wins. The external path is collected locally and assigned
     * after the loop, so a scan with no removable volume resets externalSdDir to null.
     * internalSdDir, by contrast, keeps its old value when no non-removable volume appears.
     */
    private static void update(Context context) {
        mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager != null) {
            final StorageVolume[] volumes = mStorageManager.getVolumeList();
            android.util.Log.i(TAG, "the length of volumes[] is: " + volumes.length + " ,expected is 1 or 2 !");

            if (volumes != null) {
                String externalDir = null;
                for (int i = 0; i < volumes.length; ++i) {
                    if (volumes[i].isRemovable()) {
                        externalDir = volumes[i].getPath();
                    } else {
                        internalSdDir = volumes[i].getPath();
                    }
                }
                externalSdDir = externalDir;
            }
        }
    }

    /**
     * Not a real count: returns 2 when any removable volume is mounted read-write, and 1
     * otherwise, including for a null list. One internal volume plus an unmounted card gives 1.
     */
    public static int getVolumeCount(Context cxt){
        mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
        boolean hasMountedVolume = false;

        final StorageVolume[] volumes = mStorageManager.getVolumeList();
        if (volumes != null) {
            for (final StorageVolume volume : volumes) {
                if (volume.isRemovable()) {
                    final String path = volume.getPath();
                    if (path != null
                            && android.os.Environment.MEDIA_MOUNTED.equals(mStorageManager
                                    .getVolumeState(path))) {
                        hasMountedVolume = true;
                        break;
                    }
                }

            }
        } else {
            return 1;
        }

        return (hasMountedVolume ? 2 : 1);
    }

    /**
     * Returns null when the volume array is null or empty, but an empty list when volumes exist
     * and none is mounted; callers must handle both. Each entry is flagged as a storage root.
     */
    public static ArrayList<FileWrapper> getVolumeList(Context cxt) {
        mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
        ArrayList<FileWrapper> list = null;
        final StorageVolume[] volumes = mStorageManager.getVolumeList();

        if (volumes != null && volumes.length > 0) {
            list = new ArrayList<FileWrapper>();
            for (final StorageVolume volume : volumes) {
                final String path = volume.getPath();
                android.util.Log.v(TAG, "path = " + path);
                if (path != null
                        && android.os.Environment.MEDIA_MOUNTED.equals(mStorageManager
                                .getVolumeState(path))) {
                    FileWrapper mountedVolume = new FileWrapper(path);
                    mountedVolume.setRootStorageFlag(true);
                    list.add(mountedVolume);
                }
            }
        }

        return list;
    }

    /**
     * True only for the exact state "mounted"; the path is looked up as given.
     */
    public static boolean isMountedByPath(Context cxt, String path) {
        mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
        return android.os.Environment.MEDIA_MOUNTED.equals(mStorageManager.getVolumeState(path));
    }

    public static String getInternalSdPath(Context cxt) {
        // On Oppo ROM non-dev builds, the internal path comes from OppoUsbEnvironment and neither
        // mStorageManager nor externalSdDir is refreshed; otherwise update refreshes both roots.
        if(Utils.isOppoRomPlatform(cxt)&& !Utils.isOppoDEV(cxt)){
            internalSdDir = OppoUsbEnvironment.getInternalPath(cxt);
        }else{
            update(cxt);
        }
        return internalSdDir;
    }

    public static File getInternalSdDirectory(Context cxt) {
        // This always uses the volume scan, unlike getInternalSdPath, so on Oppo ROM builds the
        // two draw on different sources.
        update(cxt);
        return internalSdDir == null ? null : new File(internalSdDir);
    }

    public static File getExternalSdDirectory(Context cxt) {
        // The OTG branch skips update, so the storage manager is fetched here for later state
        // lookups.
        if (isOTGVersion(cxt)) {
            externalSdDir = OppoUsbEnvironment.getExternalPath(cxt);
            mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
        } else {
            update(cxt);
        }
        return externalSdDir == null ? null : new File(externalSdDir);
    }

    public static String getExternalSdPath(Context cxt) {
        if (isOTGVersion(cxt)) {
            externalSdDir = OppoUsbEnvironment.getExternalPath(cxt);
            mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
            android.util.Log.v(TAG, "getExternalSdPath externalSdDir = " + externalSdDir);
        } else {
            update(cxt);
        }
        return externalSdDir;
    }

    public static String getInternalSdState(Context cxt) {
        update(cxt);
        // A null state means no internal root was found, and isInternalSDMounted treats it as not
        // mounted.
        return internalSdDir == null ? null : mStorageManager.getVolumeState(internalSdDir);
    }

    public static String getExternalSdState(Context cxt) {
        if (isOTGVersion(cxt)) {
            externalSdDir = OppoUsbEnvironment.getExternalPath(cxt);
            mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
        } else {
            update(cxt);
        }
        // Returns null when no external root is known, which the mount check treats as not
        // mounted.
        return externalSdDir == null ? null : mStorageManager.getVolumeState(externalSdDir);
    }

    public static boolean isExternalSDRemoved(Context cxt) {
        if (isOTGVersion(cxt)) {
            externalSdDir = OppoUsbEnvironment.getExternalPath(cxt);
            mStorageManager = (StorageManager)cxt.getSystemService(Context.STORAGE_SERVICE);
        } else {
            update(cxt);
        }
        // With no external root, the card counts as removed. Otherwise only the state "removed"
        // counts, so an unmounted or checking card gives false.
        if (externalSdDir == null) {
            return true;
        } else {
            android.util.Log.i(TAG, "the state of volume is: " + mStorageManager.getVolumeState(externalSdDir));
            return android.os.Environment.MEDIA_REMOVED.equals(mStorageManager
                    .getVolumeState(externalSdDir));
        }

    }

    /**
     * "OTG version" here means only that the device reports the USB host feature.
     */
    public static boolean isOTGVersion(Context cxt) {
        return cxt.getPackageManager().hasSystemFeature(SUPPORT_OTG);
    }

}
