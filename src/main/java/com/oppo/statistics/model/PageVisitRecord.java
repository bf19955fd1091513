/*
 * Holds one page visit as TYPE_PAGE_VISIT. Its body, built in onResume, has "page" and "routes",
 * where routes joins the session's pages with ">": for example "A>B" after A and then B were
 * resumed.
 */
package com.oppo.statistics.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/** A visit of a page: the page and the pages visited before it in the session. */
public class PageVisitRecord extends EventRecord {
    private final JSONObject mBody;

    public PageVisitRecord(long eventTime, JSONObject body) {
        super(TYPE_PAGE_VISIT, eventTime);
        mBody = body;
    }

    /**
     * Parses the stored body text back into JSON; malformed text reaches the caller as
     * JSONException.
     */
    public static PageVisitRecord fromCursor(Cursor cursor) throws JSONException {
        return new PageVisitRecord(cursor.getLong(cursor.getColumnIndex("page_visit_event_time")),
                new JSONObject(cursor.getString(cursor.getColumnIndex("page_visit_body"))));
    }

    public JSONObject getBody() {
        return mBody;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("body", mBody);
    }
}
