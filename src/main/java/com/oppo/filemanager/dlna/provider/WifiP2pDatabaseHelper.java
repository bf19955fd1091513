/*
 * Creates and versions the SQLite database that stores shared items and transfer records. Four
 * share tables (audio, video, image, doc) get identical columns, and two more track downloads and
 * sends with a byte count and a state. A view unions title, mimetype and path across the four
 * share tables. SQLiteOpenHelper calls onCreate on first open and onUpgrade when DATABASE_VERSION
 * rises.
 */
package com.oppo.filemanager.dlna.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WifiP2pDatabaseHelper extends SQLiteOpenHelper implements WifiP2pShareTables.WifiP2pShareColumns {
    
    private static final String TAG = "WifiP2pDatabaseHelper";
    
    private static final String DATABASE_NAME = "wifi_p2p_share.db";
    
    /**
     * Raising this makes onUpgrade drop and rebuild all six tables, discarding every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    public WifiP2pDatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);        
    }

    private void createTable(SQLiteDatabase db) {
        try {          
            // The four share tables must keep the column names title, mimetype and path, since
            // createMediaView selects them by name from each.
            db.execSQL("CREATE TABLE " + Tables.AUDIO_TABLE + "(" 
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + "container_id INTEGER,"
                    + "title TEXT, "
                    + "path TEXT, " 
                    + "mimetype TEXT, " 
                    + "_data TEXT, "
                    + "import_uri TEXT, "
                    + "artist TEXT, "
                    + "album TEXT, "
                    + "size INTEGER, "
                    + "share_time INTEGER, " 
                    + "accessible_uri TEXT, "
                    + "class_resource TEXT); ");          
            db.execSQL("CREATE TABLE " + Tables.VIDEO_TABLE + "(" 
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + "container_id INTEGER,"
                    + "title TEXT, "
                    + "path TEXT, " 
                    + "mimetype TEXT, " 
                    + "_data TEXT, "
                    + "import_uri TEXT, "
                    + "artist TEXT, "
                    + "album TEXT, "
                    + "size INTEGER, "
                    + "share_time INTEGER, " 
                    + "accessible_uri TEXT, "
                    + "class_resource TEXT); ");
            db.execSQL("CREATE TABLE " + Tables.IMAGE_TABLE + "(" 
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + "container_id INTEGER,"
                    + "title TEXT, "
                    + "path TEXT, " 
                    + "mimetype TEXT, " 
                    + "_data TEXT, "
                    + "import_uri TEXT, "
                    + "artist TEXT, "
                    + "album TEXT, "
                    + "size INTEGER, "
                    + "share_time INTEGER, " 
                    + "accessible_uri TEXT, "
                    + "class_resource TEXT); ");
            db.execSQL("CREATE TABLE " + Tables.DOC_TABLE + "(" 
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + "container_id INTEGER,"
                    + "title TEXT, "
                    + "path TEXT, " 
                    + "mimetype TEXT, " 
                    + "_data TEXT, "
                    + "import_uri TEXT, "
                    + "artist TEXT, "
                    + "album TEXT, "
                    + "size INTEGER, "
                    + "share_time INTEGER, " 
                    + "accessible_uri TEXT, "
                    + "class_resource TEXT); ");
            // Download rows add current_bytes (stored as TEXT) and state for progress; unlike the
            // share tables they have no container_id, artist or album.
            db.execSQL("CREATE TABLE " + Tables.DOWNLOAD_TABLE + "(" 
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT, "
                    + "_data TEXT, "
                    + "path TEXT, " 
                    + "mimetype TEXT, "
                    + "size INTEGER, " 
                    + "current_bytes TEXT, "
                    + "state INTEGER ); ");
            db.execSQL("CREATE TABLE " + Tables.SEND_TABLE + "(" 
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT, "
                    + "path TEXT, " 
                    + "mimetype TEXT, "
                    + "size INTEGER, " 
                    + "current_bytes TEXT, "
                    + "state INTEGER ); ");
            // The view is built after the four tables it selects from.
            createMediaView(db);
        } catch (SQLException ex) {
            Log.e(TAG, "couldn't create table in downloads database");
            throw ex;
        }
    }
    
    private void createMediaView(SQLiteDatabase db){
        // dropTable does not remove the view, so it is dropped here first; otherwise CREATE VIEW
        // would fail on upgrade because the name already exists.
        db.execSQL("DROP VIEW IF EXISTS " + Views.MEDIA_VIEW + ";");
        // Table names are written literally rather than taken from Tables, so renaming a table
        // means editing this string too; UNION, not UNION ALL, collapses rows whose title,
        // mimetype and path are identical.
        String selection = "SELECT title,mimetype,path FROM audio_share UNION SELECT title,mimetype,path FROM video_share"
                + " UNION SELECT title,mimetype,path FROM image_share UNION SELECT title,mimetype,path FROM doc_share";
        Log.d(TAG, "createMediaView: selection = " + selection);
        db.execSQL("CREATE VIEW " + Views.MEDIA_VIEW + " AS " + selection);        
    }
    
    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.AUDIO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VIDEO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.IMAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.DOC_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.DOWNLOAD_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SEND_TABLE);
        } catch (SQLException ex) {
            Log.e(TAG, "couldn't drop table in downloads database");
            throw ex;
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Version numbers are ignored: any upgrade, from any older version, wipes and recreates
        // the schema.
        dropTable(db);
        createTable(db);
    }
    
    public interface Tables {
        String AUDIO_TABLE = "audio_share";
        String VIDEO_TABLE = "video_share";
        String IMAGE_TABLE = "image_share";
        String DOC_TABLE = "doc_share";
        String CONTAINER_TABLE = "container";
        String DOWNLOAD_TABLE = "download";
        String SEND_TABLE = "send";
    }
    
    public interface Views{
    	String MEDIA_VIEW = "medai_view";
    }
}
