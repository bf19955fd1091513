/*
 * Reads upload rules from PrefsStore: the period, and a strategy stored as a JSON object mapping
 * each record type to a mode. The two list methods parse the strategy, take the highest type from
 * key "-1", and collect types 1 through that count whose mode is 0 or 1. containsType tests
 * membership in the zero list. isNeedlessApp matches the app code against a '#'-separated list,
 * and the pause timeout is cached in a static field once it reads nonzero.
 */
package com.oppo.statistics.upload;

import android.content.Context;

import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.util.DeviceUtil;
import com.oppo.statistics.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPolicy {
    private final static int KEY_COUNT = -1;
    private final static int VALUE_BLOCKED = 0;
    private final static int VALUE_ALLOWED = 1;

    private final static String SEPARATOR = "#";

    /**
     * 0 means not loaded yet; if the stored timeout is itself 0, the preference is read again on
     * every call.
     */
    private static int cachedPauseTimeout = 0;

    public static int getUploadPeriod(Context context) {
        return PrefsStore.getUploadPeriod(context);
    }

    public static boolean containsType(Context context, int type) {
        List<Integer> list = getZeroValueTypes(context);

        if (list != null && !list.isEmpty()) {
            if (list.contains(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With DEFAULT_UPLOAD_STRATEGY, "-1" gives 5 and keys 1..5 map to 0,1,1,1,1, so this returns
     * [1]. A missing "-1" keeps the count 5, a missing type key is logged and skipped, and an
     * unparseable strategy gives an empty list.
     */
    public static List<Integer> getZeroValueTypes(Context context) {
        List<Integer> result = new ArrayList<Integer>();
        JSONObject object = getUploadStrategyJson(context);
        int salt = 5;

        if (object != null) {
            try {
                salt = object.getInt(String.valueOf(KEY_COUNT));
            } catch (JSONException e) {
                Logger.logException("NearMeStatistics", e);
            }

            for (int i = 1; i <= salt; i++) {
                try {
                    int type = object.getInt(String.valueOf(i));

                    if (VALUE_BLOCKED == type) {
                        result.add(i);
                    }
                } catch (JSONException e) {
                    Logger.logException("NearMeStatistics", e);
                }
            }
        }

        return result;
    }

    /**
     * Same walk as getZeroValueTypes but collects mode 1; with the default strategy it returns [2,
     * 3, 4, 5].
     */
    public static List<Integer> getOneValueTypes(Context context) {
        List<Integer> result = new ArrayList<Integer>();
        int salt = 5;
        JSONObject object = getUploadStrategyJson(context);

        if (object != null) {
            try {
                salt = object.getInt(String.valueOf(KEY_COUNT));
            } catch (JSONException e) {
                Logger.logException("NearMeStatistics", e);
            }

            for (int i = 1; i <= salt; i++) {
                try {
                    int type = object.getInt(String.valueOf(i));

                    if (VALUE_ALLOWED == type) {
                        result.add(i);
                    }
                } catch (JSONException e) {
                    Logger.logException("NearMeStatistics", e);
                }
            }
        }

        return result;
    }

    public static boolean isNeedlessApp(Context context) {
        boolean ret = false;
        int app = DeviceUtil.getAppCode(context);
        String apps[] = PrefsStore.getNeedlessApp(context).split(SEPARATOR);

        for (String item : apps) {
            // For a list "12#34" and app code 34 the second entry matches and the result is true;
            // the loop keeps going after a match without changing the result.
            if (item.equals(String.valueOf(app))) {
                ret = true;
            }
        }
        return ret;
    }

    private static JSONObject getUploadStrategyJson(Context context) {
        JSONObject object = null;
        String strategy = PrefsStore.getUploadStrategy(context);

        // Any exception, including a null strategy from a null context, is logged and leaves the
        // object null, which both list methods turn into an empty list.
        try {
            object = new JSONObject(strategy);
        } catch (Exception e) {
            Logger.logException("NearMeStatistics", e);
        }

        return object;
    }

    public static int getPauseTimeout(Context context) {
        if (cachedPauseTimeout == 0)
        {
        	cachedPauseTimeout = PrefsStore.getActivityPauseTimeout(context);
        }
        
        return cachedPauseTimeout;
    }
}
