package com.oppo.statistics.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A usage record. Its type picks the upload that carries it (UploadSender) and is the key of the upload
 * strategy (PrefsStore.DEFAULT_UPLOAD_STRATEGY).
 */
public abstract class EventRecord {
    public static final int TYPE_APP_START = 1;
    public static final int TYPE_USER_ACTION = 2;
    public static final int TYPE_APP_LOG = 3;
    public static final int TYPE_PAGE_VISIT = 4;
    public static final int TYPE_EXCEPTION = 5;

    private final int mType;
    private final long mEventTime;

    protected EventRecord(int type, long eventTime) {
        mType = type;
        mEventTime = eventTime;
    }

    public int getType() {
        return mType;
    }

    public long getEventTime() {
        return mEventTime;
    }

    /** The record as it is uploaded. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", mType);
        json.put("time", mEventTime);
        return json;
    }
}
