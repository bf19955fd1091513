/*
 * Stand-in for the swiftp FTP server's defaults (org.swiftp, not served): the folder to serve (the primary
 * storage volume), the port, and where the FTP settings are kept.
 */
package org.swiftp;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class Defaults {

    public static String chrootDir = primaryStorage();

    /** Above 1023, so the server needs no root. */
    public static int portNumber = 2121;

    public static String getSettingsName() {
        return "org.swiftp";
    }

    public static int getSettingsMode() {
        return Context.MODE_PRIVATE;
    }

    private static String primaryStorage() {
        Context context = Globals.getContext();
        if (context != null) {
            for (StorageVolume volume : context.getSystemService(StorageManager.class).getStorageVolumes()) {
                if (volume.isPrimary()) {
                    return volume.getDirectory().getPath();
                }
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}
