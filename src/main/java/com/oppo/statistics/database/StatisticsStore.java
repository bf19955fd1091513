/*
 * Persists statistics events in five SQLite tables and releases them in bounded, oldest-first
 * batches. Most add methods insert one row per call. Actions are merged per action id and date
 * into a summed amount, and exceptions are merged by the MD5 of their body into a count. Each load
 * method reads up to its table's cap and records the last _id read in a static field; the matching
 * trim then deletes all rows up to that id and resets the field to -1, so a table is loaded before
 * it is trimmed. The clearInvalid methods remove rows outside a seven-day window, and each method
 * that opens the database logs failures instead of throwing.
 */
package com.oppo.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oppo.statistics.model.ActionRecord;
import com.oppo.statistics.model.AppLogRecord;
import com.oppo.statistics.model.AppStartRecord;
import com.oppo.statistics.model.ExceptionRecord;
import com.oppo.statistics.model.PageVisitRecord;
import com.oppo.statistics.util.ConfigUtil;
import com.oppo.statistics.util.Logger;
import com.oppo.statistics.util.Md5Util;

import java.util.LinkedList;

public class StatisticsStore {
    // Records older than 7 days are removed.
    private static final long ACTION_EXPIRE_TIME = 604800000L;
    private static final long APP_START_EXPIRE_TIME = 604800000L;
    private static final long APP_LOG_EXPIRE_TIME = 604800000L;
    private static final long PAGE_VISIT_EXPIRE_TIME = 604800000L;
    private static final long EXCEPTION_EXPIRE_TIME = 604800000L;
    /**
     * Batch caps: a load returns at most this many rows and, without a pending load, a trim
     * deletes at most this many.
     */
    private static final int EXCEPTION_MAX_COUNT = 5;
    private static final int APP_LOG_MAX_COUNT = 100;
    private static final int PAGE_VISIT_MAX_COUNT = 100;
    private static final int ACTION_MAX_COUNT = 500;
    private static final int APP_START_MAX_COUNT = 500;
    // Last _id read by each load method; -1 when no load is pending
    private static volatile long sLastExceptionId = -1;
    private static volatile long sLastActionId = -1;
    private static volatile long sLastAppStartId = -1;
    private static volatile long sLastAppLogId = -1;
    private static volatile long sLastPageVisitId = -1;

    /**
     * Adds actionCount to the amount stored for this action id and date string, creating the row
     * if none matches; for example a stored amount of 3 plus an actionCount of 2 becomes 5.
     */
    public static void addUserAction(Context context, int actionId, String dateTime, int actionCount) {
        Cursor cursor = null;
        Logger.info("NearMeStatistics", "addUserAction start.");
        Logger.debug("NearMeStatistics", "actionId,dateTime,actionCount is: \n" + actionId + " " + dateTime + " " + actionCount);
        try {
            ContentValues values = new ContentValues();
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            values.put("action_id", Integer.valueOf(actionId));
            values.put("action_date", dateTime);
            // Set on both insert and update, so each merge resets the row's age for
            // clearInvalidUserAction.
            values.put("action_record_time", Long.valueOf(ConfigUtil.getCurrentTime()));
            // Shared by the lookup and the update so both target the same action id and date.
            String[] selectionArgs = new String[]{String.valueOf(actionId), String.valueOf(dateTime)};
            cursor = database.query("table_action", null, "action_id = ? AND action_date = ? ", selectionArgs,
                    null, null, null);
            // An existing row for the same action and date has its amount increased
            if (cursor != null && cursor.moveToFirst()) {
                values.put("action_amount",
                        Integer.valueOf(cursor.getInt(cursor.getColumnIndex("action_amount")) + actionCount));
                // Updating in place keeps the row's original _id, so it stays at its position in
                // the oldest-first batch order.
                database.update("table_action", values, "action_id = ? AND action_date = ? ", selectionArgs);
            } else {
                values.put("action_amount", Integer.valueOf(actionCount));
                database.insert("table_action", null, values);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
            Logger.info("NearMeStatistics", "addUserAciton is finish.");
        }
    }

    /**
     * Inserts one log row per call with no merging; the body object is stored as its toString
     * text, and the event time comes from the record, which clearInvalidAppLog later ages by.
     */
    public static void addAppLog(Context context, AppLogRecord record) {
        Logger.info("NearMeStatistics", "addAppLog start.");
        Logger.debug("NearMeStatistics", "type,body is: \n " + record.getType() + " " + record.getBody().toString());
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("app_log_type", record.getType());
            values.put("app_log_event_time", Long.valueOf(record.getEventTime()));
            values.put("app_log_body", record.getBody().toString());
            database.insert("table_app_log", null, values);
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "addAppLog finish.");
        }
    }

    /**
     * Identical bodies share one row: the count rises by one per repeat, e.g. a third occurrence
     * turns a stored count of 2 into 3, and the body, MD5 and event time are overwritten with the
     * latest values.
     */
    public static void addException(Context context, ExceptionRecord record) {
        Logger.info("NearMeStatistics", "addException start.");
        Logger.debug("NearMeStatistics", "exception is: \n" + record.getBody());
        String body = record.getBody();
        // The MD5 is the merge key, stored in exception_md5 and queried below.
        String md5 = Md5Util.getMd5(body);
        long eventTime = record.getEventTime();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("exception_body", body);
            // Rewritten on each repeat, so clearInvalidException ages a merged exception from its
            // most recent occurrence.
            values.put("exception_event_time", Long.valueOf(eventTime));
            values.put("exception_md5", md5);
            String[] selectionArgs = new String[]{md5};
            // Lookup is by hash only, so the full body text is never compared.
            cursor = database.query("table_exception", null, "exception_md5 =? ", selectionArgs, null, null, null);
            // The same exception (by MD5 of its body) is counted instead of stored twice
            if (cursor != null && cursor.moveToFirst()) {
                values.put("exception_count",
                        Integer.valueOf(cursor.getInt(cursor.getColumnIndex("exception_count")) + 1));
                database.update("table_exception", values, "exception_md5 =? ", selectionArgs);
            } else {
                values.put("exception_count", Integer.valueOf(1));
                database.insert("table_exception", null, values);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "addException finish.");
            closeCursor(cursor);
        }
    }

    /**
     * Deletes action rows recorded more than seven days ago and rows whose record time is later
     * than the current clock; with now at 10,000,000,000 ms the kept range is 9,395,200,000 to
     * 10,000,000,000.
     */
    public static void clearInvalidUserAction(Context context) {
        Logger.info("NearMeStatistics", "clearInvalidUserAction start.");
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            long currentTimeMillis = System.currentTimeMillis();
            database.delete("table_action", "action_record_time < ? OR action_record_time > ?",
                    new String[]{String.valueOf(currentTimeMillis - ACTION_EXPIRE_TIME), String.valueOf(currentTimeMillis)});
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "clearInvalidUserAction finish.");
        }
    }

    /**
     * Inserts one page-visit row per call, storing the body's toString text and the record's event
     * time, which clearInvalidPageVisit ages by.
     */
    public static void addPageVisit(Context context, PageVisitRecord record) {
        Logger.info("NearMeStatistics", "addPageVisit start.");
        Logger.debug("NearMeStatistics", "type,body is: \n " + record.getType() + " " + record.getBody().toString());
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("page_visit_type", record.getType());
            values.put("page_visit_event_time", Long.valueOf(record.getEventTime()));
            values.put("page_visit_body", record.getBody().toString());
            database.insert("table_page_visit", null, values);
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "addPageVisit finish.");
        }
    }

    /**
     * Inserts one row per call with no merging; the start time is kept as text, and the separate
     * record time set here is what clearInvalidAppStart ages by.
     */
    public static void addAppStart(Context context, String ssoid, String time) {
        Logger.info("NearMeStatistics", "addAppStart start.");
        Logger.debug("NearMeStatistics", "ssiod,time is: \n" + ssoid + " " + time);
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("app_start_ssoid", ssoid);
            values.put("app_start_time", time);
            values.put("app_start_record_time", Long.valueOf(ConfigUtil.getCurrentTime()));
            database.insert("table_app_start", null, values);
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "addAppStart finish.");
        }
    }

    /**
     * Used by the finally blocks; does nothing for a null cursor or one already closed.
     */
    public static void closeCursor(Cursor cursor) {
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
    }

    /**
     * Returns the _id of the last row among the first maxCount rows, used by a trim when no load
     * is pending: with 3 rows and a cap of 5 it moves to position 2 and returns the third row's
     * id; for a null or empty cursor it returns 0, since moveToPosition(-1) fails, and the trim
     * then deletes nothing.
     */
    private static long batchLastId(Cursor cursor, int maxCount) {
        if (cursor != null && cursor.moveToPosition(Math.min(cursor.getCount(), maxCount) - 1)) {
            return cursor.getLong(cursor.getColumnIndex("_id"));
        }
        return 0;
    }

    /**
     * Same window as clearInvalidUserAction: rows older than seven days or with a record time
     * after now are deleted.
     */
    public static void clearInvalidAppStart(Context context) {
        Logger.info("NearMeStatistics", "clearInvalidAppStart start.");
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            long currentTimeMillis = System.currentTimeMillis();
            database.delete("table_app_start", "app_start_record_time < ? OR app_start_record_time > ?",
                    new String[]{String.valueOf(currentTimeMillis - APP_START_EXPIRE_TIME), String.valueOf(currentTimeMillis)});
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "clearInvalidAppStart finish.");
        }
    }

    /**
     * Ages app logs by their event time and has only the lower bound, so rows with future event
     * times are kept.
     */
    public static void clearInvalidAppLog(Context context) {
        Logger.info("NearMeStatistics", "clearInvalidAppLog start.");
        try {
            StatisticsDbHelper.getDatabase(context)
                    .delete("table_app_log", "app_log_event_time < ? ",
                    new String[]{String.valueOf(System.currentTimeMillis() - APP_LOG_EXPIRE_TIME)});
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "clearInvalidAppLog finish.");
        }
    }

    /**
     * Same lower-bound-only rule as clearInvalidAppLog, applied to page visits.
     */
    public static void clearInvalidPageVisit(Context context) {
        Logger.info("NearMeStatistics", "clearInvalidPageVisit start.");
        try {
            StatisticsDbHelper.getDatabase(context)
                    .delete("table_page_visit", "page_visit_event_time < ? ",
                    new String[]{String.valueOf(System.currentTimeMillis() - PAGE_VISIT_EXPIRE_TIME)});
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "clearInvalidPageVisit finish.");
        }
    }

    /**
     * Ages exceptions by their event time, which addException refreshes on each repeat, and keeps
     * future-dated rows.
     */
    public static void clearInvalidException(Context context) {
        Logger.info("NearMeStatistics", "clearInvalidException start.");
        try {
            StatisticsDbHelper.getDatabase(context)
                    .delete("table_exception", "exception_event_time < ? ",
                    new String[]{String.valueOf(System.currentTimeMillis() - EXCEPTION_EXPIRE_TIME)});
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            Logger.info("NearMeStatistics", "clearInvalidException finish.");
        }
    }

    /**
     * Returns up to five exception records in ascending _id order, or null when the table is empty
     * or the query fails.
     */
    public static LinkedList loadExceptions(Context context) {
        Cursor cursor = null;
        LinkedList list = null;
        try {
            // Reset to 0 before querying so that, if nothing is read, the following trim deletes
            // _id <= 0, which matches no row, instead of falling back to a default batch.
            sLastExceptionId = 0;
            cursor = StatisticsDbHelper.getDatabase(context)
                    .query("table_exception", null, null, null, null, null, "_id asc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                list = new LinkedList();
                // The do-while stops at the cap: with a cap of 5, count reaches 5 after the fifth
                // row and the loop exits even if more rows remain.
                do {
                    // Overwritten per row; after the loop it holds the highest _id in the returned
                    // list.
                    sLastExceptionId = cursor.getLong(cursor.getColumnIndex("_id"));
                    list.add(ExceptionRecord.fromCursor(cursor));
                    count++;
                } while (cursor.moveToNext() && count < EXCEPTION_MAX_COUNT);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
        // Still null if the cursor was empty or an exception occurred before the first row.
        return list;
    }

    // Deletes the batch of rows that loadExceptions last read
    public static void trimExceptions(Context context) {
        String[] columns = {"_id"};
        Cursor cursor = null;
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            cursor = database.query("table_exception", columns, null, null, null, null, "_id asc");
            // After a load the stored id is used, so rows added since that load, which have larger
            // ids, survive; with no load pending (-1) the first cap rows are deleted instead.
            long limitId = sLastExceptionId >= 0 ? sLastExceptionId : batchLastId(cursor, EXCEPTION_MAX_COUNT);
            database.delete("table_exception", "_id <= ? ", new String[]{String.valueOf(limitId)});
            // Marks the batch as consumed so a repeated trim without a new load falls back to
            // batchLastId.
            sLastExceptionId = -1;
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same batch scheme as loadExceptions with a cap of 500 action rows; the recorded id is
     * consumed by trimActions.
     */
    public static LinkedList loadActions(Context context) {
        Cursor cursor = null;
        LinkedList list = null;
        try {
            sLastActionId = 0;
            cursor = StatisticsDbHelper.getDatabase(context)
                    .query("table_action", null, null, null, null, null, "_id asc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                list = new LinkedList();
                do {
                    sLastActionId = cursor.getLong(cursor.getColumnIndex("_id"));
                    list.add(ActionRecord.fromCursor(cursor));
                    count++;
                } while (cursor.moveToNext() && count < ACTION_MAX_COUNT);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    // Deletes the batch of rows that loadActions last read
    public static void trimActions(Context context) {
        String[] columns = {"_id"};
        Cursor cursor = null;
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            cursor = database.query("table_action", columns, null, null, null, null, "_id asc");
            // Uses the id from the last loadActions, else the 500th-oldest row's id, or the last
            // row's when fewer exist.
            long limitId = sLastActionId >= 0 ? sLastActionId : batchLastId(cursor, ACTION_MAX_COUNT);
            database.delete("table_action", "_id <= ? ", new String[]{String.valueOf(limitId)});
            sLastActionId = -1;
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Batches up to 500 app-start rows oldest first, recording the last _id for trimAppStarts.
     */
    public static LinkedList loadAppStarts(Context context) {
        Cursor cursor = null;
        LinkedList list = null;
        try {
            sLastAppStartId = 0;
            cursor = StatisticsDbHelper.getDatabase(context)
                    .query("table_app_start", null, null, null, null, null, "_id asc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                list = new LinkedList();
                do {
                    sLastAppStartId = cursor.getLong(cursor.getColumnIndex("_id"));
                    list.add(AppStartRecord.fromCursor(cursor));
                    count++;
                } while (cursor.moveToNext() && count < APP_START_MAX_COUNT);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    // Deletes the batch of rows that loadAppStarts last read
    public static void trimAppStarts(Context context) {
        String[] columns = {"_id"};
        Cursor cursor = null;
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            cursor = database.query("table_app_start", columns, null, null, null, null, "_id asc");
            // Same choice as trimExceptions: the loaded id if one is pending, otherwise the end of
            // the first 500 rows.
            long limitId = sLastAppStartId >= 0 ? sLastAppStartId : batchLastId(cursor, APP_START_MAX_COUNT);
            database.delete("table_app_start", "_id <= ? ", new String[]{String.valueOf(limitId)});
            sLastAppStartId = -1;
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Batches up to 100 app-log rows oldest first, recording the last _id for trimAppLogs.
     */
    public static LinkedList loadAppLogs(Context context) {
        Cursor cursor = null;
        LinkedList list = null;
        try {
            sLastAppLogId = 0;
            cursor = StatisticsDbHelper.getDatabase(context)
                    .query("table_app_log", null, null, null, null, null, "_id asc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                list = new LinkedList();
                do {
                    sLastAppLogId = cursor.getLong(cursor.getColumnIndex("_id"));
                    list.add(AppLogRecord.fromCursor(cursor));
                    count++;
                } while (cursor.moveToNext() && count < APP_LOG_MAX_COUNT);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    // Deletes the batch of rows that loadAppLogs last read
    public static void trimAppLogs(Context context) {
        String[] columns = {"_id"};
        Cursor cursor = null;
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            cursor = database.query("table_app_log", columns, null, null, null, null, "_id asc");
            // Given a load that ended at id 100, rows 1 to 100 are deleted and any log inserted
            // afterwards, at id 101 or above, remains.
            long limitId = sLastAppLogId >= 0 ? sLastAppLogId : batchLastId(cursor, APP_LOG_MAX_COUNT);
            database.delete("table_app_log", "_id <= ? ", new String[]{String.valueOf(limitId)});
            sLastAppLogId = -1;
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Batches up to 100 page-visit rows oldest first, recording the last _id for trimPageVisits;
     * returns null for an empty table.
     */
    public static LinkedList loadPageVisits(Context context) {
        Cursor cursor = null;
        LinkedList list = null;
        try {
            sLastPageVisitId = 0;
            cursor = StatisticsDbHelper.getDatabase(context)
                    .query("table_page_visit", null, null, null, null, null, "_id asc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = 0;
                list = new LinkedList();
                do {
                    sLastPageVisitId = cursor.getLong(cursor.getColumnIndex("_id"));
                    list.add(PageVisitRecord.fromCursor(cursor));
                    count++;
                } while (cursor.moveToNext() && count < PAGE_VISIT_MAX_COUNT);
            }
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    // Deletes the batch of rows that loadPageVisits last read
    public static void trimPageVisits(Context context) {
        String[] columns = {"_id"};
        Cursor cursor = null;
        try {
            SQLiteDatabase database = StatisticsDbHelper.getDatabase(context);
            cursor = database.query("table_page_visit", columns, null, null, null, null, "_id asc");
            // If the last load read no rows the id is 0 and nothing is deleted.
            long limitId = sLastPageVisitId >= 0 ? sLastPageVisitId : batchLastId(cursor, PAGE_VISIT_MAX_COUNT);
            database.delete("table_page_visit", "_id <= ? ", new String[]{String.valueOf(limitId)});
            sLastPageVisitId = -1;
        } catch (Exception e) {
            Logger.error("NearMeStatistics", e);
        } finally {
            closeCursor(cursor);
        }
    }
}
