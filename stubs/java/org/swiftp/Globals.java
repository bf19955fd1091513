/*
 * Stand-in for the swiftp FTP server's settings holder (org.swiftp, not served): the application
 * context, the folder the FTP server serves and the last error, shared by the FTP screen and
 * FTPServerService.
 */
package org.swiftp;

import android.content.Context;

import java.io.File;

public class Globals {

    private static Context context;
    private static File chrootDir;
    private static String lastError;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Globals.context = context;
    }

    public static File getChrootDir() {
        return chrootDir;
    }

    public static void setChrootDir(File chrootDir) {
        Globals.chrootDir = chrootDir;
    }

    public static void setLastError(String lastError) {
        Globals.lastError = lastError;
    }
}
