/*
 * Holds one counted user action as a record of TYPE_USER_ACTION. It is built directly or read back
 * from a stored row by fromCursor, and toJson adds the action id, amount and day to the type and
 * time that EventRecord writes.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/** How many times a user action was done on a day. */
public class ActionRecord extends EventRecord {
    private final int mActionId;
    private final int mAmount;
    private final String mDate;

    public ActionRecord(int actionId, int amount, String date, long recordTime) {
        super(TYPE_USER_ACTION, recordTime);
        mActionId = actionId;
        mAmount = amount;
        mDate = date;
    }

    /**
     * Reads the cursor's current row by column name, so the caller must position the cursor first;
     * the row's record time becomes the event time.
     */
    public static ActionRecord fromCursor(Cursor cursor) {
        return new ActionRecord(cursor.getInt(cursor.getColumnIndex("action_id")),
                cursor.getInt(cursor.getColumnIndex("action_amount")),
                cursor.getString(cursor.getColumnIndex("action_date")),
                cursor.getLong(cursor.getColumnIndex("action_record_time")));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("action", mActionId).put("amount", mAmount).put("date", mDate);
    }
}
