/*
 * Stands in for the system media provider (MediaStore, authority "media"), which a device has and this host
 * does not: one SQLite "files" table over the mounted storage volumes, with the images, audio and video uris as
 * views of it by media type. It is filled by walking the volumes when it starts and by call("scan_file", path),
 * which is how MediaScannerConnection.scanFile and MediaStore.scanFile reach the provider on SDK 35; a scan of a
 * missing path removes its rows. Also "oppoFileManagerRenameDir" (the maker's provider moves a renamed folder's
 * rows). Registered by the host setup, not by the app's manifest.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps one in-memory SQLite table in step with the files on the mounted volumes. onCreate walks
 * the volumes to fill it. The query, update and delete methods and call() read or change it, with
 * query, update and delete filtering through where(). Every change is announced on the external
 * files uri.
 */
public class MediaProvider extends ContentProvider {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private static final int FILE = 1, IMAGE = 2, AUDIO = 3, VIDEO = 4, SCANNER = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "none/media_scanner", SCANNER);
        MATCHER.addURI("media", "*/file", FILE);
        MATCHER.addURI("media", "*/file/#", FILE);
        MATCHER.addURI("media", "*/images/media", IMAGE);
        MATCHER.addURI("media", "*/images/media/#", IMAGE);
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
                + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT, title_key TEXT,"
                + " _display_name TEXT, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " duration INTEGER, artist TEXT, album TEXT, is_music INTEGER, is_ringtone INTEGER,"
                + " is_notification INTEGER, is_alarm INTEGER)");
        StorageManager sm = getContext().getSystemService(StorageManager.class);
        for (StorageVolume volume : sm.getStorageVolumes()) {
            File[] children = volume.getDirectory() == null ? null : volume.getDirectory().listFiles();
            if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && children != null) {
                for (File child : children) {
                    scan(child);
                }
            }
        }
        return true;
    }

    /** The where clause for the uri (media type, row id, volume) before the caller's own selection. */
    private String where(Uri uri, String selection, String[] selectionArgs, ArrayList<String> args) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH || match == SCANNER) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // the internal volume holds the system's own media, of which this host has none
        StringBuilder where = new StringBuilder("internal".equals(uri.getPathSegments().get(0)) ? "0" : "1");
        if (match != FILE) {
            where.append(" AND media_type = ?");
            args.add(String.valueOf(match == IMAGE ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : match == AUDIO ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        if (uri.getLastPathSegment().matches("\\d+")) {
            where.append(" AND _id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                java.util.Collections.addAll(args, selectionArgs);
            }
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == SCANNER) {
            // scans run to the end inside call(), so no volume is ever being scanned when asked
            return new MatrixCursor(new String[] {"volume"});
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = mDb.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return uri.getLastPathSegment().matches("\\d+") && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are stored as given and the uri is never matched, so media_type and volume
        // come only from the values; the platform provider sets the media type from the uri the
        // row is inserted through.
        long id = mDb.insert("files", null, values);
        changed();
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ArrayList<String> args = new ArrayList<String>();
        int count = mDb.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        changed();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ArrayList<String> args = new ArrayList<String>();
        int count = mDb.update("files", values, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]));
        changed();
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("scan_file".equals(method)) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
            changed();
            return out;
        } else if ("oppoFileManagerRenameDir".equals(method)) {
            removeTree(extras.getString("oldPath"));
            scan(new File(extras.getString("newPath")));
            changed();
            return null;
        }
        throw new UnsupportedOperationException("Unsupported call: " + method);
    }

    private void changed() {
        // Every change is announced on the external files uri alone, whatever uri or volume was
        // touched, whereas the platform provider notifies the uris of the rows that changed.
        getContext().getContentResolver().notifyChange(FILES, null);
    }

    /** Brings the rows of file (and, for a folder, of all below it) in line with the disk; returns file's uri. */
    private Uri scan(File file) {
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            removeTree(path);
            return null;
        }
        long id = put(file);
        if (file.isDirectory()) {
            try (Cursor cursor = mDb.query("files", new String[] {"_data"}, "substr(_data, 1, ?) = ?",
                    new String[] {String.valueOf(path.length() + 1), path + "/"}, null, null, null)) {
                while (cursor.moveToNext()) {
                    if (!new File(cursor.getString(0)).exists()) {
                        mDb.delete("files", "_data = ?", new String[] {cursor.getString(0)});
                    }
                }
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    scan(child);
                }
            }
        }
        return ContentUris.withAppendedId(FILES, id);
    }

    private void removeTree(String path) {
        mDb.delete("files", "_data = ? OR substr(_data, 1, ?) = ?",
                new String[] {path, String.valueOf(path.length() + 1), path + "/"});
    }

    /** Writes the row of one file or folder from what the disk says, keeping its id when it has one. */
    private long put(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = file.isDirectory() || dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        int type = mime == null ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        String title = file.isDirectory() || dot <= 0 ? name : name.substring(0, dot);
        String lower = file.getAbsolutePath().toLowerCase(Locale.ROOT);
        boolean ringtone = lower.contains("/ringtones/"), notification = lower.contains("/notifications/");
        boolean alarm = lower.contains("/alarms/");
        boolean audio = type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        File parent = file.getParentFile();

        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.isDirectory() ? 0 : file.length());
        values.put("mime_type", mime);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.ROOT));
        values.put("_display_name", name);
        values.put("media_type", type);
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
        values.put("bucket_display_name", parent.getName());
        // Audio rows get the unknown marker for artist and album and no duration, where the
        // platform scanner reads these from the file's own tags.
        values.put("artist", audio ? MediaStore.UNKNOWN_STRING : null);
        values.put("album", audio ? MediaStore.UNKNOWN_STRING : null);
        values.put("is_music", audio && !ringtone && !notification && !alarm ? 1 : 0);
        values.put("is_ringtone", audio && ringtone ? 1 : 0);
        values.put("is_notification", audio && notification ? 1 : 0);
        values.put("is_alarm", audio && alarm ? 1 : 0);

        String[] where = {file.getAbsolutePath()};
        if (mDb.update("files", values, "_data = ?", where) == 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            return mDb.insert("files", null, values);
        }
        try (Cursor cursor = mDb.query("files", new String[] {"_id"}, "_data = ?", where, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
