// Stand-in for the device maker's framework (com.oppo.os): storage roots read from the platform's StorageManager volumes.
package com.oppo.os;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public class OppoUsbEnvironment {

    /** The path of the built-in (non-removable) storage, or null. */
    public static String getInternalPath(Context context) {
        return getPath(context, false);
    }

    /** The path of the first removable storage (SD card or USB disk), or null. */
    public static String getExternalPath(Context context) {
        return getPath(context, true);
    }

    private static String getPath(Context context, boolean removable) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        for (StorageVolume volume : sm.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (volume.isRemovable() == removable && dir != null) {
                return dir.getPath();
            }
        }
        return null;
    }
}
