/*
 * Serves queries over a local SQLite database whose app and package tables are seeded from a
 * bundled asset database when the database is first created. onCreate builds the helper and opens
 * the database at once, so the helper's onCreate (create tables, copy the asset to a file, copy
 * its rows) runs before any query. query maps each URI through sUriMatcher to a table. An app list
 * URI joins app to package on app_id, and an id URI adds an _id filter. insert, delete, update and
 * getType change nothing and return null or 0, and a version change drops all tables and reseeds
 * them.
 */
package com.oppo.filemanager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FolderAnotherNameProvider extends ContentProvider{
    private static final String TAG = "FolderAnotherNameProvider";
    private static final String DB_NAME = "folderanothername.db";
    private static final String APP_TABLE_NAME = "app";
    private static final String PACKAGE_TABLE_NAME = "package";
    private static final String TEMP_DIR_TABLE_NAME = "temp_dir";
    private static final String AUTHORITY = "com.oppo.filemanager.folderanothername";
    private SQLiteDatabase mDb;
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Match codes returned by sUriMatcher: each table has a whole-table code and an _id code for a
     * URI ending in a numeric segment.
     */
    private static final int APP = 1;
    private static final int APP_ID = 2;
    private static final int PACKAGE = 3;
    private static final int PACKAGE_ID = 4;
    private static final int TEMP_DIR = 5;
    private static final int TEMP_DIR_ID = 6;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, APP_TABLE_NAME, APP);
        // "#" matches digits only, so app/abc gets NO_MATCH and query throws
        // IllegalArgumentException.
        sUriMatcher.addURI(AUTHORITY, APP_TABLE_NAME + "/#", APP_ID);
        sUriMatcher.addURI(AUTHORITY, PACKAGE_TABLE_NAME, PACKAGE);
        sUriMatcher.addURI(AUTHORITY, PACKAGE_TABLE_NAME + "/#", PACKAGE_ID);
        sUriMatcher.addURI(AUTHORITY, TEMP_DIR_TABLE_NAME, TEMP_DIR);
        sUriMatcher.addURI(AUTHORITY, TEMP_DIR_TABLE_NAME + "/#", TEMP_DIR_ID);
    }

    /**
     * Used only by the APP query, where app and package are joined. It maps the caller's bare
     * column names to table-qualified ones, so "_id", which both tables have, resolves to app._id.
     * With a map set, a null projection returns the mapped columns.
     */
    protected static final HashMap<String, String> mProjectionMap;
    static {
        mProjectionMap = new HashMap<String, String>();
        mProjectionMap.put("_id", APP_TABLE_NAME + "." + "_id");
        mProjectionMap.put("name", APP_TABLE_NAME + "." + "name");
        mProjectionMap.put("path", PACKAGE_TABLE_NAME + "." + "path");
        mProjectionMap.put("app_id", PACKAGE_TABLE_NAME + "." + "app_id");
        mProjectionMap.put("package_name", PACKAGE_TABLE_NAME + "." + "package_name");
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        // Opening the writable database here runs DatabaseHelper.onCreate, onUpgrade or
        // onDowngrade when needed, so seeding finishes before the first query.
        mDb = mOpenHelper.getWritableDatabase();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.v(TAG, "insert");
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "FileProvider---query----uri = " + uri);
        if (null == mOpenHelper || null == sUriMatcher) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Log.v("FileProvider---query----selection = " + selection);

        // temp_dir and temp_dir/# URIs land in the default case.
        switch (sUriMatcher.match(uri)) {
            case APP:
                // This is an inner join, so each row is one package row paired with its app row,
                // and app rows with no package rows are left out.
                qb.setTables("app join package on app._id = package.app_id");
                qb.setProjectionMap(mProjectionMap);
                break;

            case APP_ID:
                qb.setTables(APP_TABLE_NAME);
                // For app/7 the path segments are [app, 7], so this adds _id=7, which
                // SQLiteQueryBuilder ANDs with any caller selection.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;

            case PACKAGE:
                // No projection map is set here, so caller column names pass through unchanged.
                qb.setTables("package");
                break;

            case PACKAGE_ID:
                qb.setTables("package");
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Grouping and having are null, so rows come back ungrouped in sortOrder.
        Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor so observers of this URI are told when a notifyChange is issued for
        // it.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        Log.v("FileProvider---query---end-");
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * Creates the schema and seeds it; a change of DATABASE_VERSION in either direction drops all
     * three tables and runs onCreate again.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 11;
        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both exceptions are logged and not rethrown, so the provider's getWritableDatabase
            // call still returns.
            try {
                db.execSQL("CREATE TABLE " + APP_TABLE_NAME + "("
                        + "language" + " TEXT,"
                        + "name" + " TEXT,"
                        + " _id" + " INTEGER PRIMARY KEY"
                        + ");");
    
                db.execSQL("CREATE TABLE " + PACKAGE_TABLE_NAME + "("
                        + "path" + " TEXT,"
                        + "package_name" + " TEXT,"
                        + " _id" + " INTEGER PRIMARY KEY,"
                        + " app_id" + " INTEGER"
                        + ");");
                db.execSQL("CREATE TABLE " + TEMP_DIR_TABLE_NAME + "("
                        + "do_not_del_dir" + " TEXT,"
                        + "path" + " TEXT,"
                        + " type" + " INTEGER"
                        + ");");
                // Runs after the CREATE statements because it ends by inserting into app and
                // package.
                copySourceFile(db);
            } catch (SQLException e) {
                Log.e(TAG, "DatabaseHelper----onCreate(), create the Database");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "DatabaseHelper----onCreate(), copy the source file");
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.v("Upgrading files database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + PACKAGE_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_DIR_TABLE_NAME);
            // Rebuilds the tables and reseeds them from the asset, so rows in the old tables are
            // not carried over.
            onCreate(db);
        }
        
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.v("Downing files database from version " + newVersion + " to " + oldVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + PACKAGE_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_DIR_TABLE_NAME);
            onCreate(db);
        }

        /**
         * Overwrites the file at the resource-given path with the asset's bytes, then seeds the
         * tables from that file.
         */
        private void copySourceFile(SQLiteDatabase db) throws IOException {
            File mSourceFile = new File(mContext.getResources().getString(R.string.resourceFile));
            if (!mSourceFile.exists()) {
                mSourceFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(mSourceFile);
            InputStream is = mContext.getAssets().open("app_garbase_database.db");
            // Reads up to 102400 bytes per pass; read returns -1 at end of stream, and only num
            // bytes of each pass are written.
            byte[] buffer = new byte[102400];
            int num = 0;
            while ((num = is.read(buffer)) != -1) {
                Log.i(TAG, "in copySourceFile num=" + num);
                fos.write(buffer, 0, num);
            }
            fos.flush();
            fos.close();
            is.close();

            // insertData opens the file just written as a database.
            insertData(db);
        }

        private void insertData(SQLiteDatabase db) {
            String path = mContext.getResources().getString(R.string.resourceFile);
            // An empty file (length 0) skips seeding and only logs.
            if (null != path && new File(path).length() > 0) {
                // Flag 1 is SQLiteDatabase.OPEN_READONLY.
                SQLiteDatabase orignalDB = SQLiteDatabase.openDatabase(path, null, 1);
                Cursor cursor = orignalDB.query(APP_TABLE_NAME, null, null, null, null, null, null);
                String language;
                String name;
                // Each row is copied with execSQL, walking the cursor by index from moveToFirst
                // through getCount rows.
                if (cursor != null && cursor.getCount() != 0) {
                    int counts = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < counts; i++) {
                        language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
                        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        if (null != language) {
                            // Doubles each single quote so the value can sit inside a quoted SQL
                            // literal: O'Neil becomes 'O''Neil'.
                            language = language.replace("'", "''");
                        }
                        if (null != name) {
                            name = name.replace("'", "''");
                        }
                        // _id is left out, so on an empty table the first copied row gets id 1,
                        // the second 2, and so on.
                        db.execSQL("insert into app(language,name) values ('" + language + "','" + name + "');");
                        cursor.moveToNext();
                    }
                } else {
                    Log.e(TAG, "there is no data in original db table app");
                    if (cursor != null) {
                        cursor.close();
                    }
                    // An empty source app table stops here, so package rows are not copied.
                    return;
                }

                cursor.close();
                cursor = orignalDB.query(PACKAGE_TABLE_NAME, null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    String path_temp;
                    String packageName;
                    int appId;
                    int counts = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < counts; i++) {
                        path_temp = cursor.getString(cursor.getColumnIndexOrThrow("path"));
						packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                        // Read as an int and written inside quotes; the INTEGER column affinity
                        // stores '3' as the number 3.
                        appId = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));
                        if (null != path_temp) {
                            path_temp = path_temp.replace("'", "''");
                        }
						if (null != packageName) {
                            packageName = packageName.replace("'", "''");
                        }
                        // package _id is also left out, so package rows are numbered in source
                        // order too.
                        db.execSQL("insert into package(path,package_name,app_id) values ('" + path_temp + "','" + packageName + "','" + appId + "');");
                        cursor.moveToNext();
                    }
                } else {
                    Log.e(TAG, "there is no data in original db table package");
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }

                if (cursor != null) {
                    cursor.close();
                }
                // Closes the source database once both tables are copied.
                if (orignalDB != null && orignalDB.isOpen()) {
                    orignalDB.close();
                }
            } else {
                Log.e(TAG, "original db not exist!");
            }
        }
    }
}
