/*
 * Stand-in for the cloud disk SDK (com.nearme.cs): the answer to a file request, a status and the files it names.
 */
package com.nearme.cs;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceResponse {
    public Status status = new Status();
    public List<CSFileInfo> list = new ArrayList<CSFileInfo>();

    public static class Status {
        /** 0 done; 1 invalid parameter, 2 unknown error, -1 network error, 31xxx the server's codes */
        public int errorCode;
    }

    public static class CSFileInfo {
        /** absolute cloud path, beginning with the app's folder */
        public String path;
        public boolean isdir;
        public long size;
        /** seconds since the epoch */
        public long mtime;
    }
}
