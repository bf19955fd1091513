/*
 * Wraps a JSON body of key-value log data as a record of TYPE_APP_LOG. fromCursor parses the
 * stored body text back into JSON, and toJson nests that body under "body" beside the type and
 * time.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/** A key-value log of the app. */
public class AppLogRecord extends EventRecord {
    private final JSONObject mBody;

    public AppLogRecord(long eventTime, JSONObject body) {
        super(TYPE_APP_LOG, eventTime);
        mBody = body;
    }

    /**
     * A stored body that is not valid JSON makes this throw JSONException rather than yield an
     * empty body.
     */
    public static AppLogRecord fromCursor(Cursor cursor) throws JSONException {
        return new AppLogRecord(cursor.getLong(cursor.getColumnIndex("app_log_event_time")),
                new JSONObject(cursor.getString(cursor.getColumnIndex("app_log_body"))));
    }

    public JSONObject getBody() {
        return mBody;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("body", mBody);
    }
}
