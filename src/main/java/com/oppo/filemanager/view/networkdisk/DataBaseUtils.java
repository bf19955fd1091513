/*
 * Caches netdisk directory listings and a sync anchor in the rows of one content-provider table
 * reached through NETDISK_TRANSFER_CONTENT_URI. Each row holds dirpath, path, name, type, size and
 * time. The anchor row has the literal dirpath "anchor", keeps the anchor in its name column, and
 * is kept at row id 1. Listings are stored per directory, keyed by the full dirpath under
 * NETDISK_DEFAULT_PATH, and a directory with no entries gets one marker row whose path and name
 * are PATH_IS_EMPTY. Every method holds FileManager.mNetdiskLocalDatebaseLock around its queries
 * and writes, so each operation is seen whole by other threads.
 */
package com.oppo.filemanager.view.networkdisk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.filemanager.utils.Log;

import java.util.ArrayList;

public class DataBaseUtils {
    private static final String TAG                             = "DataBaseUtils";

    /**
     * Root that every stored dirpath is built under; it is not final, so changing it affects all
     * later inserts and removal matches.
     */
    public static String      NETDISK_DEFAULT_PATH            = "/apps/NearMe网盘";

    /**
     * Marker for the path and name columns of a row that records a directory as listed but empty;
     * it never starts with a real dirpath, which is how the reader tells it apart from an entry.
     */
    public static final String PATH_IS_EMPTY                  = "pathIsEmpty";

    public static final Uri    NETDISK_TRANSFER_CONTENT_URI   = Uri.parse("content://file/netdisk");

    /**
     * Action codes for updataLocalListViewDateBase; any other value makes that method do nothing.
     */
    public static final int    NETDISK_UPDATE_DATEBASE_INSERT = 0;
    public static final int    NETDISK_UPDATE_DATEBASE_REMOVE = 1;

    /**
     * Returns the anchor from the first row, or null if the query fails or the first row is a
     * listing row. On an empty table, reading the cursor throws, and the catch turns that into
     * null. A null resolver is replaced by the context's resolver.
     */
    public static String getAnchorFromDataBase(ContentResolver resolver, Context context) {
        String anchor = null;

        try {
            if (resolver == null) {
                resolver = context.getContentResolver();
            }

            synchronized (FileManager.mNetdiskLocalDatebaseLock) {
                Uri uri = NETDISK_TRANSFER_CONTENT_URI;
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor == null) {
                    return anchor;
                }
                try {
                // the anchor is kept in the first row
                cursor.moveToFirst();

                String dirpath = cursor.getString(cursor.getColumnIndex("dirpath"));

                if (dirpath != null && dirpath.equals("anchor")) {
                    anchor = cursor.getString(cursor.getColumnIndex("name"));
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getAnchorFromDataBase anchor = " + anchor);

        return anchor;
    }

    /**
     * Inserts or removes cached listing rows. Insert writes every entry of listViewData under one
     * dirpath built from only the first element of destDirPathList. Remove deletes rows by dirpath
     * for each listed directory, or deletes the whole table, anchor row included, when the list is
     * null.
     */
    public static void updataLocalListViewDateBase(int action, ArrayList<String> destDirPathList,
            ArrayList<NetdiskFile> listViewData, ContentResolver resolver, Context context) {
        String currentPath = null;

        Log.d(TAG, "updataLocalListViewDateBase: actionType = " + action);

        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        Uri uri = NETDISK_TRANSFER_CONTENT_URI;

        try {
            synchronized (FileManager.mNetdiskLocalDatebaseLock) {
                if (action == NETDISK_UPDATE_DATEBASE_INSERT) {
                    if (listViewData == null || destDirPathList == null) {
                        return;
                    }
                    int listSize = listViewData.size();
                    currentPath = destDirPathList.get(0);
                    // An empty relative path means the root itself; e.g. "" becomes
                    // NETDISK_DEFAULT_PATH and "docs" becomes NETDISK_DEFAULT_PATH + "/docs".
                    if ("".equals(currentPath)) {
                        currentPath = NETDISK_DEFAULT_PATH;
                    } else if (!"".equals(currentPath)) {
                        currentPath = NETDISK_DEFAULT_PATH + "/" + currentPath;
                    }
                    // insert a row with PATH_IS_EMPTY for nothing case
                    if (listSize == 0) {
                        Log.d(TAG, "updataLocalListViewDateBase: insert empty list with path:" + currentPath
                                + " into datebase!!!");

                        ContentValues values = new ContentValues();

                        values.put("dirpath", currentPath);
                        values.put("path", PATH_IS_EMPTY);
                        values.put("name", PATH_IS_EMPTY);
                        values.put("type", 0);
                        values.put("size", 0);
                        values.put("time", 0);

                        resolver.insert(uri, values);
                    }
                    // Rows are added one insert at a time, and nothing here removes an older
                    // listing for the same dirpath, so inserting the same directory twice leaves
                    // both sets of rows.
                    for (int i = 0; i < listSize; i++) {
                        NetdiskFile ndf = listViewData.get(i);
                        ContentValues values = new ContentValues();
                        if (values != null) {
                            values.clear();
                        }

                        values.put("dirpath", currentPath);
                        values.put("path", ndf.getPath());
                        values.put("name", ndf.getName());
                        values.put("type", ndf.getType());
                        values.put("size", ndf.getSize());
                        values.put("time", ndf.getTime());

                        resolver.insert(uri, values);
                    }
                } else if (action == NETDISK_UPDATE_DATEBASE_REMOVE) {
                    if (destDirPathList == null) {
                        resolver.delete(uri, null, null); // remove all data from
                                                       // datebase
                    } else {
                        int listSize = destDirPathList.size();
                        // Scans every row and deletes each one whose dirpath equals one of the
                        // normalized paths; the anchor row's dirpath "anchor" matches none of
                        // them, so it survives.
                        Cursor cursor = resolver.query(uri, null, null, null, null);
                        if (cursor != null) {
                            try {
                            int count = cursor.getCount();
                            int i, id, j;
                            cursor.moveToFirst();
                            for (i = 0; i < count; i++) {
                                id = cursor.getInt(cursor.getColumnIndex("_id"));
                                Uri uriDel = Uri.withAppendedPath(uri, String.valueOf(id));
                                String name = cursor.getString(cursor.getColumnIndex("dirpath"));
                                for (j = 0; j < listSize; j++) {
                                    String changedPath = destDirPathList.get(j);

                                    // Relative paths are normalized exactly as in the insert
                                    // branch, so a removal matches the dirpath that insert stored.
                                    if ("".equals(changedPath)) {
                                        changedPath = NETDISK_DEFAULT_PATH;
                                    } else if (!"".equals(changedPath)) {
                                        changedPath = NETDISK_DEFAULT_PATH + "/" + changedPath;
                                    }
                                    // The inner loop stops at the first match, since one delete
                                    // per row is enough.
                                    if (changedPath != null && changedPath.equals(name)) {
                                        Log.d(TAG, "1 updataLocalListViewDateBase: remove changedPath = " + changedPath);
                                        resolver.delete(uriDel, null, null);
                                        break;
                                    }
                                }
                                cursor.moveToNext();
                            }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the anchor in row id 1, so it stays the first row that getAnchorFromDataBase reads.
     * It calls updataLocalListViewDateBase while already holding the lock; Java monitors are
     * reentrant, so this nested locking does not block.
     */
    public static void writeAnchorIntoDataBase(String anchor, ContentResolver resolver, Context context) {
        try {
            if (resolver == null) {
                resolver = context.getContentResolver();
            }
            synchronized (FileManager.mNetdiskLocalDatebaseLock) {
                Uri uri = NETDISK_TRANSFER_CONTENT_URI;
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor == null) {
                    return;
                }
                try {

                ContentValues values = new ContentValues();
                if (values != null) {
                    values.clear();
                }

                Uri uriWrite = Uri.withAppendedPath(uri, String.valueOf(1)); // row 1 for anchor writing
                // An empty table gets a plain insert, and the anchor row is then the only row.
                if (cursor.getCount() == 0) {
                    Log.d(TAG, "writeAnchorIntoDataBase: first time to create database");
                    values.put("dirpath", "anchor");    // flag
                    values.put("name", anchor);
                    resolver.insert(uri, values);
                } else {
                    cursor.moveToFirst();
                    String dirpath = cursor.getString(cursor.getColumnIndex("dirpath"));
                    // If the first row holds a listing instead, that directory's whole listing is
                    // dropped so that id 1 can go to the anchor.
                    if (!dirpath.equals("anchor")) { // anchor is not at first row, so we
                                                     // must delete list info with row 1
                                                     // dirpath
                        Log.d(TAG,
                                "writeAnchorIntoDataBase: anchor is not at first row, we must delete list info with row 1 dirpath!!!");
                        ArrayList<String> destDirPathList = new ArrayList<String>();
                        destDirPathList.clear();
                        // the stored dirpath is already under the netdisk root, which the removal adds again
                        destDirPathList.add(NetdiskBrowserFragment.getRelativePath(dirpath));
                        updataLocalListViewDateBase(NETDISK_UPDATE_DATEBASE_REMOVE, destDirPathList, null, resolver,
                                context);
                    }

                    Log.d(TAG, "writeAnchorIntoDataBase: update anchor in datebase row 1");
                    values.put("dirpath", "anchor");    // flag
                    values.put("name", anchor);

                    if (resolver.update(uriWrite, values, null, null) == 0) { // row 1 went with its list
                        // Reinserts with the explicit id, so the anchor is back at id 1.
                        values.put("_id", 1);
                        resolver.insert(uri, values);
                    }
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a cached listing exists for destDirPath, which must be the full stored
     * dirpath, not a relative one. The rows it reads are collected into a local list that never
     * leaves this method; only the boolean is returned. It returns false on a null cursor, on an
     * exception, or when a row with a null dirpath comes first.
     */
    public static boolean localGetListViewDateFromDateBase(Context context, String destDirPath) {
        ContentResolver resolver = context.getContentResolver();
        boolean found = false;
        Uri uri = NETDISK_TRANSFER_CONTENT_URI;
        ArrayList<NetdiskFile> listViewData = new ArrayList<NetdiskFile>();
        listViewData.clear();

        try {
            synchronized (FileManager.mNetdiskLocalDatebaseLock) {
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor == null) {
                    return found;
                }
                try {
                // start from the first row
                cursor.moveToFirst();

                int count = cursor.getCount();

                int i = 0;

                for (i = 0; i < count; i++) {
                    String dirpath = cursor.getString(cursor.getColumnIndex("dirpath"));
                    // A null dirpath ends the scan at once, even if later rows would match.
                    if (dirpath == null) {
                        return found;
                    }

                    if (dirpath.equals(destDirPath)) {
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        // Real entries have a path that begins with their dirpath; the marker
                        // row's path PATH_IS_EMPTY does not, so it takes the else branch. A null
                        // path counts as a real entry.
                        if (path == null || path.startsWith(dirpath)) {
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            long size = cursor.getLong(cursor.getColumnIndex("size"));
                            long time = cursor.getLong(cursor.getColumnIndex("time"));
                            NetdiskFile ndf = new NetdiskFile();
                            ndf.setPath(path);
                            ndf.setName(name);
                            ndf.setType(type);
                            ndf.setSize(size);
                            ndf.setTime(time);
                            listViewData.add(ndf);
                            found = true;
                        } else { // this list has no data, but only has PATH_IS_EMPTY tag
                            Log.d(TAG, "localGetListViewDateFromDateBase: get empty list with path:" + dirpath
                                    + " from datebase!!!");
                            // An empty listing still counts as cached, so true is returned.
                            found = true;
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return found;
    }
}
