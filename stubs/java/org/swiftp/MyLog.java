/*
 * Stand-in for the swiftp FTP server's logger (org.swiftp, not served): writes to the Android log
 * under the given tag.
 */
package org.swiftp;

import android.util.Log;

public class MyLog {

    protected String tag;

    public MyLog(String tag) {
        this.tag = tag;
    }

    public void l(int level, String str) {
        Log.println(level, tag, str);
    }

    public void i(String str) {
        l(Log.INFO, str);
    }
}
