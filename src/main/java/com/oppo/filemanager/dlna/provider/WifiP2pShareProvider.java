/*
 * Serves the share tables through content URIs. A URI that names a table, or one of its rows, is
 * matched to a code. Each operation turns that code into a table name, and for a row an _id
 * condition, before calling the database from WifiP2pDatabaseHelper. Successful inserts, and all
 * deletes and updates, notify observers so that cursors from query refresh. Only insert derives a
 * row's path and title from its import URI.
 */
package com.oppo.filemanager.dlna.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.oppo.filemanager.dlna.provider.WifiP2pDatabaseHelper.Tables;
import com.oppo.filemanager.dlna.provider.WifiP2pDatabaseHelper.Views;
import com.oppo.filemanager.dlna.provider.WifiP2pShareTables.WifiP2pShareColumns;

/**
 * The Wi-Fi share database: files shared to and imported from other devices, and files received.
 */
public class WifiP2pShareProvider extends ContentProvider {

    public static final String AUTHORITY = "com.oppo.filemanager.dlna";

    public static final Uri CONTENT_AUDIO_URI = Uri.parse("content://" + AUTHORITY + "/" + Tables.AUDIO_TABLE);
    public static final Uri CONTENT_VIDEO_URI = Uri.parse("content://" + AUTHORITY + "/" + Tables.VIDEO_TABLE);
    public static final Uri CONTENT_IMAGE_URI = Uri.parse("content://" + AUTHORITY + "/" + Tables.IMAGE_TABLE);
    public static final Uri CONTENT_DOC_URI = Uri.parse("content://" + AUTHORITY + "/" + Tables.DOC_TABLE);
    public static final Uri CONTENT_DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/" + Tables.DOWNLOAD_TABLE);
    public static final Uri CONTENT_MEDIA_URI = Uri.parse("content://" + AUTHORITY + "/" + Views.MEDIA_VIEW);

    /**
     * The order fixes the match codes: an entry's index here is its table code, so inserting an
     * entry in the middle renumbers the rest.
     */
    private static final String[] TABLES = {
            Tables.AUDIO_TABLE, Tables.VIDEO_TABLE, Tables.IMAGE_TABLE, Tables.DOC_TABLE,
            Tables.DOWNLOAD_TABLE, Tables.SEND_TABLE, Views.MEDIA_VIEW
    };

    /** Matches a table as its index in TABLES, one of its rows as that index + ITEM. */
    private static final int ITEM = 100;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Tables get codes 0 to 6 and rows 100 to 106. ITEM must stay above TABLES.length, or the
        // two ranges collide. "#" only matches a numeric last segment.
        for (int i = 0; i < TABLES.length; i++) {
            sUriMatcher.addURI(AUTHORITY, TABLES[i], i);
            sUriMatcher.addURI(AUTHORITY, TABLES[i] + "/#", i + ITEM);
        }
    }

    private WifiP2pDatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new WifiP2pDatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            // Every public operation calls this first, so an unknown URI fails before the database
            // is opened.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** The selection, narrowed to the row when the uri names one. */
    private static String where(Uri uri, int match, String selection) {
        if (match < ITEM) {
            return selection;
        }
        String row = WifiP2pShareColumns._ID + " = ?";
        // The parentheses keep an OR in the caller's selection inside the id test: "state = ?" on
        // a row URI becomes "_id = ? AND (state = ?)".
        return selection == null ? row : row + " AND (" + selection + ")";
    }

    /** The selection's arguments, the row's id first when the uri names one. */
    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (match < ITEM) {
            return selectionArgs;
        }
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        // The id comes first because its placeholder leads in where(): row URI .../5 with
        // arguments ["2"] gives ["5", "2"].
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        // match % ITEM maps a row code back to its table: 105 becomes 5.
        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(TABLES[match % ITEM], projection,
                where(uri, match, selection), whereArgs(uri, match, selectionArgs), null, null, sortOrder);
        // Lets the cursor hear the notifyChange calls that insert, update and delete make on this
        // URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        return (match < ITEM ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[match % ITEM];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // Works on a copy, so the additions below leave the caller's values unchanged.
        ContentValues row = new ContentValues(values);
        String importUri = row.getAsString(WifiP2pShareColumns.IMPORT_URI);
        // A PATH given by the caller wins. Otherwise an import URI whose path is /x/y/song.mp3
        // stores PATH "/x/y/song.mp3" and TITLE "song.mp3".
        if (importUri != null && !row.containsKey(WifiP2pShareColumns.PATH)) {
            // an item a client will send: it lands at the import URI's path, under the URI's last name
            Uri target = Uri.parse(importUri);
            row.put(WifiP2pShareColumns.PATH, target.getPath());
            row.put(WifiP2pShareColumns.TITLE, target.getLastPathSegment());
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long id = db.insert(TABLES[match % ITEM], null, row);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no change is
        // announced.
        if (id < 0) {
            return null;
        }
        // Built from the table name, so an insert through a row URI still returns the table URI
        // with the new id.
        Uri rowUri = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + TABLES[match % ITEM]), id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mDatabaseHelper.getWritableDatabase().delete(TABLES[match % ITEM],
                where(uri, match, selection), whereArgs(uri, match, selectionArgs));
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mDatabaseHelper.getWritableDatabase().update(TABLES[match % ITEM], values,
                where(uri, match, selection), whereArgs(uri, match, selectionArgs));
        // As in delete, observers are notified whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
