/*
 * Holds one exception text with how often it occurred, as TYPE_EXCEPTION. fromCursor rebuilds it
 * from a stored row, and toJson adds "count" and "body" to the type and time.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/** An exception the app met, with how often it was met. */
public class ExceptionRecord extends EventRecord {
    private final int mCount;
    private final String mBody;

    public ExceptionRecord(int count, long eventTime, String body) {
        super(TYPE_EXCEPTION, eventTime);
        mCount = count;
        mBody = body;
    }

    /**
     * Unlike the page visit and app log bodies, the exception body is kept and sent as plain text
     * and is not parsed as JSON, so reading it cannot throw JSONException.
     */
    public static ExceptionRecord fromCursor(Cursor cursor) {
        return new ExceptionRecord(cursor.getInt(cursor.getColumnIndex("exception_count")),
                cursor.getLong(cursor.getColumnIndex("exception_event_time")),
                cursor.getString(cursor.getColumnIndex("exception_body")));
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("count", mCount).put("body", mBody);
    }
}
