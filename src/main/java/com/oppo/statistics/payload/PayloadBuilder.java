/*
 * Turns a list of records into one JSON upload text. build serializes each record with its toJson
 * into "records" and adds the batch type, the package name as appKey, the version code as appCode
 * and the stored ssoid. The three typed helpers only fix the type for exceptions, app logs and
 * page visits, while UploadClient calls build itself for app starts and user actions.
 */
package com.oppo.statistics.payload;

import android.content.Context;

import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.model.EventRecord;
import com.oppo.statistics.util.DeviceUtil;
import com.oppo.statistics.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/** Builds the upload of a batch of records: the app, the user and the records, as JSON. */
public class PayloadBuilder {

    public static String buildExceptionPayload(Context context, LinkedList list) {
        return build(context, EventRecord.TYPE_EXCEPTION, list);
    }

    public static String buildAppLogPayload(Context context, LinkedList list) {
        return build(context, EventRecord.TYPE_APP_LOG, list);
    }

    public static String buildPageVisitPayload(Context context, LinkedList list) {
        return build(context, EventRecord.TYPE_PAGE_VISIT, list);
    }

    /**
     * Each list element must be an EventRecord or the cast throws ClassCastException, which is not
     * caught here. The type argument is written as given and is not compared with the records' own
     * types. An empty list gives an empty "records" array, and any JSONException gives null.
     */
    public static String build(Context context, int type, List list) {
        try {
            JSONArray records = new JSONArray();
            for (Object record : list) {
                records.put(((EventRecord) record).toJson());
            }
            JSONObject payload = new JSONObject();
            payload.put("type", type);
            payload.put("appKey", DeviceUtil.getAppKey(context));
            payload.put("appCode", DeviceUtil.getAppCode(context));
            payload.put("ssoid", PrefsStore.getSsoid(context));
            payload.put("records", records);
            return payload.toString();
        } catch (JSONException e) {
            Logger.logException("NearMeStatistics", e);
            return null;
        }
    }
}
