/*
 * Names columns and builds two content URIs, the authority followed by /app and by /package, for a
 * provider reached through AUTHORITY; nothing here queries it.
 */
package com.oppo.filemanager.provider;

import android.net.Uri;

public class FolderAnotherNameColumns {
    public static final String AUTHORITY = "com.oppo.filemanager.folderanothername";
    public static final String ID = "_id";
    public static final String LANGUAGE = "language";
    public static final String NAME = "name";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PATH = "path";
    public static final String APP_ID = "app_id";
    public static final Uri APP_URI = Uri.parse((new StringBuilder("content://")).append(AUTHORITY).append("/app").toString());
    public static final Uri PACKAGE_URI = Uri.parse((new StringBuilder("content://")).append(AUTHORITY).append("/package").toString());
}
