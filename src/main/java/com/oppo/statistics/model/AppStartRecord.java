/*
 * Records one session start as TYPE_APP_START. NearMeStatistics.onResume creates it with the ssoid
 * and a formatted start time, stores it and hands it to the upload scheduler; fromCursor rebuilds
 * it from a stored row.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/** One start of the app (a new session), by the signed-in user's ssoid. */
public class AppStartRecord extends EventRecord {
    private final String mSsoid;
    private final String mTime;

    /**
     * time is the readable "yyyy-MM-dd HH:mm:ss" text, while recordTime is the millisecond clock
     * value that becomes the event time; onResume takes both from the same instant.
     */
    public AppStartRecord(String ssoid, String time, long recordTime) {
        super(TYPE_APP_START, recordTime);
        mSsoid = ssoid;
        mTime = time;
    }

    public static AppStartRecord fromCursor(Cursor cursor) {
        return new AppStartRecord(cursor.getString(cursor.getColumnIndex("app_start_ssoid")),
                cursor.getString(cursor.getColumnIndex("app_start_time")),
                cursor.getLong(cursor.getColumnIndex("app_start_record_time")));
    }

    public String getSsoid() {
        return mSsoid;
    }

    public String getTime() {
        return mTime;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // "start" carries the readable time, while "time" from the superclass carries the
        // milliseconds.
        return super.toJson().put("ssoid", mSsoid).put("start", mTime);
    }
}
