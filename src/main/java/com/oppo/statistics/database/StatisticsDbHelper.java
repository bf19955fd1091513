/*
 * Opens one shared writable SQLite database for the statistics tables and defines its schema.
 * getDatabase builds one helper from the application context on first use. It then returns the
 * cached database until it finds it closed, and at that point the helper reopens it. The first
 * creation makes five tables. On a version upgrade every known table, old or current, is dropped
 * and recreated, so all stored rows are lost.
 */
package com.oppo.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsDbHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getDatabase call and kept afterwards; only the database handle is ever
     * refreshed.
     */
    private static StatisticsDbHelper instance;
    /**
     * Handle returned by getDatabase; it is checked with isOpen on each call so a closed handle is
     * replaced rather than returned.
     */
    private static SQLiteDatabase cachedDatabase;

    public StatisticsDbHelper(Context context) {
        // Version 4: raising this number makes SQLiteOpenHelper run onUpgrade on the next open,
        // which wipes the data.
        super(context, "NearMeSTAT.db", null, 4);
    }

    public static final SQLiteDatabase getDatabase(Context context) {
        if ((StatisticsDbHelper.cachedDatabase == null) || (!StatisticsDbHelper.cachedDatabase.isOpen())) {
            if (StatisticsDbHelper.instance == null) {
                // The application context keeps the static helper from holding on to an activity
                // or service.
                StatisticsDbHelper.instance = new StatisticsDbHelper(context.getApplicationContext());
            }
            StatisticsDbHelper.cachedDatabase = StatisticsDbHelper.instance.getWritableDatabase();
        }
        return StatisticsDbHelper.cachedDatabase;
    }

    /**
     * Each table gets an AUTOINCREMENT _id, so ids only grow and are never reused; the store's
     * load and trim steps rely on that to delete exactly up to a remembered id.
     */
    private void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE table_action (_id INTEGER PRIMARY KEY AUTOINCREMENT ,action_id INTEGER ,action_amount INTEGER ,action_date Text ,action_record_time INTEGER);");
        database.execSQL("CREATE TABLE table_app_start (_id INTEGER PRIMARY KEY AUTOINCREMENT ,app_start_ssoid Text,app_start_time Text , app_start_record_time INTEGER);");
        database.execSQL("CREATE TABLE table_app_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,app_log_type Text,app_log_event_time INTEGER,app_log_body Text);");
        database.execSQL("CREATE TABLE table_page_visit (_id INTEGER PRIMARY KEY AUTOINCREMENT,page_visit_type Text,page_visit_event_time INTEGER,page_visit_body Text);");
        database.execSQL("CREATE TABLE table_exception (_id INTEGER PRIMARY KEY AUTOINCREMENT,exception_count INTEGER,exception_event_time INTEGER,exception_md5 Text,exception_body Text);");
    }

    // Drops both the current tables and those of older schema versions, then recreates the schema
    private void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS app_start");
        database.execSQL("DROP TABLE IF EXISTS download");
        database.execSQL("DROP TABLE IF EXISTS special_click");
        database.execSQL("DROP TABLE IF EXISTS share");
        database.execSQL("DROP TABLE IF EXISTS actions");
        database.execSQL("DROP TABLE IF EXISTS act_location");
        database.execSQL("DROP TABLE IF EXISTS table_action");
        database.execSQL("DROP TABLE IF EXISTS table_app_start");
        database.execSQL("DROP TABLE IF EXISTS table_app_log");
        database.execSQL("DROP TABLE IF EXISTS table_page_visit");
        database.execSQL("DROP TABLE IF EXISTS table_exception");
        this.onCreate(database);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: every upgrade takes the same drop-and-recreate path.
        this.dropTables(db);
    }
}
