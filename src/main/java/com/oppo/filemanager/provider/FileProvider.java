/*
 * Stores rows of five tables (fileencrypt, markfiles, favoriteslist, fileclips, netdisk) in one
 * SQLite database and exposes them through content URIs under the "file" authority. A static
 * UriMatcher turns each URI into a code naming one table, either the whole table or one row when a
 * numeric id follows. query, insert and delete route by that code to the matching table and notify
 * observers of the URI; update serves only a netdisk row. applyBatch wraps a list of operations,
 * which call back into these methods, in one transaction. The data methods return null or -1 while
 * the open helper has not been set by onCreate.
 */
package com.oppo.filemanager.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.oppo.filemanager.utils.Log;

import java.util.ArrayList;

public class FileProvider extends ContentProvider {
    /**
     * Match codes come in pairs, the first for the table URI and the next for that URI followed by
     * a numeric row id.
     */
    private static final UriMatcher sUriMatcher;
    private static final String FILEENCRYPT_TABLE_NAME = "fileencrypt";
    private static final String FAVORITES_TABLE_NAME = "favoriteslist";
    private static final String MARKFILES_TABLE_NAME = "markfiles";
    private static final String FILECLIPS_TABLE_NAME = "fileclips";
    private static final String NETDISK_TABLE_NAME = "netdisk";
    private static final int ENCRYPT_FILES = 7;
    private static final int ENCRYPT_FILES_ID = 8;
    private static final int MARK_FILES = 11;
    private static final int MARK_FILES_ID = 12;
    private static final int FAVORITES_FILES = 19;
    private static final int FAVORITES_FILES_ID = 20;
    private static final int CLIPS_FILES = 23;
    private static final int CLIPS_FILES_ID = 24;
    private static final int NETDISK_FILEINFO = 25;
    private static final int NETDISK_FILEINFO_ID = 26;
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Opened once in onCreate; delete uses it directly, while the other methods ask the helper,
     * which returns its cached open database.
     */
    private SQLiteDatabase mDb;

    static
    {
        // NO_MATCH makes unregistered URIs match as -1, which falls to each method's default
        // branch and throws.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("file", "fileencrypt", ENCRYPT_FILES);
        // "#" matches one numeric path segment only, so a URI such as fileencrypt/abc matches
        // nothing.
        sUriMatcher.addURI("file", "fileencrypt/#", ENCRYPT_FILES_ID);
        sUriMatcher.addURI("file", "markfiles", MARK_FILES);
        sUriMatcher.addURI("file", "markfiles/#", MARK_FILES_ID);
        sUriMatcher.addURI("file", "favoriteslist", FAVORITES_FILES);
        sUriMatcher.addURI("file", "favoriteslist/#", FAVORITES_FILES_ID);
        sUriMatcher.addURI("file", "fileclips", CLIPS_FILES);
        sUriMatcher.addURI("file", "fileclips/#", CLIPS_FILES_ID);
        sUriMatcher.addURI("file", "netdisk", NETDISK_FILEINFO);
        sUriMatcher.addURI("file", "netdisk/#", NETDISK_FILEINFO_ID);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        int count = 0;
        // mOpenHelper is set only in onCreate, so -1 here means the call came before setup.
        if (mOpenHelper == null || sUriMatcher == null)
            return -1;

        switch (sUriMatcher.match(uri))
        {
        case ENCRYPT_FILES:
            // where and whereArgs go straight through; a null where deletes every row in the
            // table.
            count = mDb.delete(FILEENCRYPT_TABLE_NAME, where, whereArgs);
            break;

        case ENCRYPT_FILES_ID:
            String fileId1 = uri.getPathSegments().get(1);
            where = TextUtils.isEmpty(where) ? ("_id=" + fileId1) : ("_id=" + fileId1 + " AND (" + where + ")");
            count = mDb.delete(FILEENCRYPT_TABLE_NAME, where, whereArgs);
            break;

        case MARK_FILES:
            count = mDb.delete(MARKFILES_TABLE_NAME, where, whereArgs);
            break;

        case MARK_FILES_ID:
            String fileId2 = uri.getPathSegments().get(1);
            where = TextUtils.isEmpty(where) ? ("_id=" + fileId2) : ("_id=" + fileId2 + " AND (" + where + ")");
            count = mDb.delete(MARKFILES_TABLE_NAME, where, whereArgs);
            break;
        case FAVORITES_FILES:
        	count = mDb.delete(FAVORITES_TABLE_NAME, where, whereArgs);
        	break;

        case FAVORITES_FILES_ID:
        	String fileId3 = uri.getPathSegments().get(1);
        	where = TextUtils.isEmpty(where) ? ("_id=" + fileId3) : ("_id=" + fileId3 + " AND (" + where + ")");
        	count = mDb.delete(FAVORITES_TABLE_NAME, where, whereArgs);
        	break;
        case CLIPS_FILES:
        	count = mDb.delete(FILECLIPS_TABLE_NAME, where, whereArgs);
        	break;
        case CLIPS_FILES_ID:
        	String fileId5 = uri.getPathSegments().get(1);
        	where = TextUtils.isEmpty(where) ? ("_id=" + fileId5) : ("_id=" + fileId5 + " AND (" + where + ")");
        	count = mDb.delete(FILECLIPS_TABLE_NAME, where, whereArgs);
        	break;
        case NETDISK_FILEINFO:
        	count = mDb.delete(NETDISK_TABLE_NAME, where, whereArgs);
        	break;
        case NETDISK_FILEINFO_ID:
        	String fileId6 = uri.getPathSegments().get(1);
        	where = TextUtils.isEmpty(where) ? ("_id=" + fileId6) : ("_id=" + fileId6 + " AND (" + where + ")");
        	count = mDb.delete(NETDISK_TABLE_NAME, where, whereArgs);
        	break;
        default:
            throw new IllegalArgumentException((new StringBuilder("Cannot delete from URL: ")).append(uri).toString());
        }
        // The notification goes out even when count is 0, for the URI exactly as passed in.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        ContentProviderResult results[] = null;
        if (mOpenHelper == null || sUriMatcher == null)
        {
            return null;
        } else
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // All operations share this one transaction: if any apply throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every earlier
            // change in the batch.
            db.beginTransaction();
            try
            {
                int size = operations.size();
                results = new ContentProviderResult[size];
                for (int i = 0; i < size; i++)
                {
                    ContentProviderOperation opertaion = operations.get(i);
                    // Each operation calls back into this provider's insert, update or delete and
                    // receives the results array, so it can refer to results of earlier operations
                    // by index.
                    results[i] = opertaion.apply(this, results, i);
                }

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return results;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        ContentValues values;
        long rowId;
        if (mOpenHelper == null || sUriMatcher == null)
        {
            return null;
        } else
        {
            // A null initialValues becomes an empty set, so ensureFile and the netdisk insert
            // receive a non-null object.
            if (initialValues == null) {
                values = new ContentValues();
            } else {
                values = initialValues;
            }

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
            case ENCRYPT_FILES:
            	// ensureFile returns a filled copy, so the caller's ContentValues is left
            	// unchanged.
            	values = ensureFile(values, ENCRYPT_FILES);
            	rowId = db.insert(FILEENCRYPT_TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is the table URI plus the new row id; db.insert returns -1 when
                // the row cannot be inserted, which gives an id of -1 in that URI.
                return ContentUris.withAppendedId(FileColumns.FILEENCRYPT_CONTENT_URI, rowId);

            case MARK_FILES:
                values = ensureFile(values, MARK_FILES);
                rowId = db.insert(MARKFILES_TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(FileColumns.MARKFILES_CONTENT_URI, rowId);
            case FAVORITES_FILES:
            	values = ensureFile(values, FAVORITES_FILES);
            	rowId = db.insert(FAVORITES_TABLE_NAME, null, values);
            	getContext().getContentResolver().notifyChange(uri, null);
            	return ContentUris.withAppendedId(FileColumns.FAVORITES_CONTENT_URI, rowId);
            case CLIPS_FILES:
            	values = ensureFile(values, MARK_FILES);
            	rowId = db.insert(FILECLIPS_TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(FileColumns.FILECLIPS_CONTENT_URI, rowId);
            case NETDISK_FILEINFO:
            	// Netdisk values skip ensureFile and are stored exactly as given.
            	rowId = db.insert(NETDISK_TABLE_NAME, null, values);
            	getContext().getContentResolver().notifyChange(uri, null);
            	return ContentUris.withAppendedId(FileColumns.NETDISK_TRANSFER_CONTENT_URI, rowId);
            default:
                throw new IllegalArgumentException((new StringBuilder("Unknown URI ")).append(uri).toString());
            }
        }
    }

    /**
     * Returns a copy of inValues in which, for the given match code, missing text columns are set
     * to "" and missing numeric ones to 0. Only absent keys are filled, so a key present with a
     * null value stays null, and codes other than the four listed get an unchanged copy.
     */
    private ContentValues ensureFile(ContentValues inValues, int type) {
        ContentValues values;
        if (inValues == null) {
            values = new ContentValues();
        } else {
            values = new ContentValues(inValues);
        }
        switch (type) {
            case ENCRYPT_FILES:
            case MARK_FILES:
            case CLIPS_FILES:
                if (!values.containsKey(FileColumns.PATH)) {
                    values.put(FileColumns.PATH, "");
                }
                break;
            // Favourites also default name, type and size; systemtime, state and is_directory are
            // not filled and stay null in the new row unless the caller sets them.
            case FAVORITES_FILES:
            	if (!values.containsKey(FileColumns.PATH)) {
                    values.put(FileColumns.PATH, "");
                }
            	if (!values.containsKey(FileColumns.NAME)) {
                    values.put(FileColumns.NAME, "");
                }
            	if (!values.containsKey(FileColumns.TYPE)) {
                    values.put(FileColumns.TYPE, 0);
                }
            	if (!values.containsKey(FileColumns.SIZE)) {
                    values.put(FileColumns.SIZE, 0);
                }
            // The favourites case has no break and falls into this branch, which only breaks.
            default:
                break;
        }
        return values;
    }

    @Override
    public boolean onCreate()
    {
        mOpenHelper = new DatabaseHelper(getContext());
        // Opening here runs DatabaseHelper.onCreate the first time the database file is made, so
        // the tables exist before requests are served.
        mDb = mOpenHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
    	Log.v( "FileProvider---query----uri = "+uri);
		
        if (mOpenHelper == null || sUriMatcher == null)
            return null;
        Cursor ret = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Log.v( "FileProvider---query----selection = "+selection);
		
        switch (sUriMatcher.match(uri)) {
        case ENCRYPT_FILES:
            qb.setTables(FILEENCRYPT_TABLE_NAME);
            break;

        case ENCRYPT_FILES_ID:
            qb.setTables(FILEENCRYPT_TABLE_NAME);
            qb.appendWhere((new StringBuilder("_id=")).append(uri.getPathSegments().get(1)).toString());
            break;

        case MARK_FILES:
            qb.setTables(MARKFILES_TABLE_NAME);
            break;

        case MARK_FILES_ID:
            qb.setTables(MARKFILES_TABLE_NAME);
            qb.appendWhere((new StringBuilder("_id=")).append(uri.getPathSegments().get(1)).toString());
            break;
        case FAVORITES_FILES:
        	qb.setTables(FAVORITES_TABLE_NAME);
        	break;

        case FAVORITES_FILES_ID:
        	qb.setTables(FAVORITES_TABLE_NAME);
        	Log.v( "table name = "+qb.getTables() +" , _ID = "+uri.getPathSegments().get(1));
        	qb.appendWhere((new StringBuilder("_id=")).append(uri.getPathSegments().get(1)).toString());
        	break;
        case CLIPS_FILES:
        	qb.setTables(FILECLIPS_TABLE_NAME);
        	break;
        case CLIPS_FILES_ID:
        	qb.setTables(FILECLIPS_TABLE_NAME);
        	qb.appendWhere((new StringBuilder("_id=")).append(uri.getPathSegments().get(1)).toString());
        	break;
        case NETDISK_FILEINFO:
        	qb.setTables(NETDISK_TABLE_NAME);
        	break;
        case NETDISK_FILEINFO_ID:
        	qb.setTables(NETDISK_TABLE_NAME);
        	qb.appendWhere((new StringBuilder("_id=")).append(uri.getPathSegments().get(1)).toString());
        	break;
        default:
            throw new IllegalArgumentException((new StringBuilder("Unknown URI ")).append(uri).toString());
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Group-by and having are passed as null; a null projection returns all columns.
        ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so the notifyChange calls in insert, delete and
        // update reach it when they name that URI.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        Log.v("FileProvider---query---end-");
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs)
    {
        int count = 0;
        if (mOpenHelper == null || sUriMatcher == null)
            return -1;
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Do the update based on this match:
        switch (match) {
        // Only a netdisk row URI is handled; whereClause and whereArgs are not applied, so the row
        // is chosen by its id alone.
        case NETDISK_FILEINFO_ID:
        {
            // The request specifies an ID value.
            String rowID = uri.getPathSegments().get(1);
            // The "#" pattern already guarantees digits, but parseLong still throws
            // NumberFormatException for an id too large for a long.
            long rowIDLong = Long.parseLong(rowID);
            String where = "_id=" + rowIDLong;
            count = db.update(NETDISK_TABLE_NAME, values, where, null);
            // Send out a change notification for the ID notifier:
            getContext().getContentResolver().notifyChange(uri, null);
            break;
        }

        default:
            // Every other URI, including the whole-table netdisk URI, throws here.
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Equal to the literal version 1 that the constructor passes.
         */
        private static final int DATABASE_VERSION = 1;
        public DatabaseHelper(Context context)
        {
            // The database file is named "fileencrypt", the same as one of its tables.
            super(context, "fileencrypt", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            try
            {
            	// Runs once when the database file is first created; these five layouts fix the
            	// column indexes declared in FileColumns.
            	db.execSQL("CREATE TABLE markfiles(_id INTEGER PRIMARY KEY,path TEXT);");
    			db.execSQL("CREATE TABLE fileencrypt(_id INTEGER PRIMARY KEY,path TEXT);");
    			db.execSQL("CREATE TABLE favoriteslist(_id INTEGER PRIMARY KEY,path TEXT, name TEXT, type INTEGER, size INTEGER, systemtime INTEGER, state INTEGER, is_directory INTEGER);");
    			db.execSQL("CREATE TABLE fileclips(_id INTEGER PRIMARY KEY,path TEXT);");
    			db.execSQL("CREATE TABLE netdisk(_id INTEGER PRIMARY KEY,dirpath TEXT, path TEXT, name TEXT, type INTEGER, size INTEGER, time INTEGER);");
            }
            catch(SQLException e)
            {
            	Log.e("FileProvider----DatabaseHelper----onCreate(), create the Database");
            	e.printStackTrace();
            	// The exception is rethrown after logging, so the failed creation propagates to
            	// whatever opened the database.
            	throw e;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	// Runs when the version passed to the constructor is higher than the stored one; it
        	// drops all five tables and recreates them empty, discarding every stored row.
        	Log.v(("Upgrading files database from version " +oldVersion+ " to "+ newVersion+", which will destroy all old data"));
			db.execSQL("DROP TABLE IF EXISTS fileencrypt");
			db.execSQL("DROP TABLE IF EXISTS favoriteslist");
			db.execSQL("DROP TABLE IF EXISTS markfiles");
			db.execSQL("DROP TABLE IF EXISTS fileclips");
			db.execSQL("DROP TABLE IF EXISTS netdisk");
			onCreate(db);
        }
    }

}
