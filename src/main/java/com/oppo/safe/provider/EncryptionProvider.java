/*
 * Stores safe-box records in one SQLite table and answers the ContentProvider calls from it. Every
 * query, insert, delete and update goes to that table whatever the uri's path, with selection and
 * arguments passed straight to SQLite.
 */
package com.oppo.safe.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds the records behind {@link EncryptionColumns#FILE_URI}, with the columns that the safe
 * box's backup (encryption.db) has.
 */
public class EncryptionProvider extends ContentProvider {
    private static final String DB_NAME = "safe.db";
    private static final String TABLE = "file";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The helper opens the database only on the first getReadableDatabase or
        // getWritableDatabase call, so the table is created on first access, not here.
        mHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Readers such as ModifyPasswordTask look columns up by these exact names,
                // orignal_path and orignal_size included, so renaming a column here breaks them.
                db.execSQL("CREATE TABLE file(orignal_path TEXT,root_path TEXT,orignal_size LONG,"
                        + "original_type INTEGER,encryption_name TEXT, _id INTEGER PRIMARY KEY);");
            }

            // The version is fixed at 1, so an existing database keeps the table as it was first
            // created.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite returns -1 when no row is inserted, which becomes null; otherwise the new _id is
        // appended, e.g. .../file/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
