/*
 * Persists the statistics SDK's settings and tracking state in three private SharedPreferences
 * files, each named by a prefix plus the app key. The setting file holds only the ssoid. The
 * config file holds upload period, upload strategy, needless-app list, config MD5, config update
 * time and pause timeout. The func file holds activity and page-visit timing, the last upload time
 * and per-category start values. Getters return a fallback on a null context, sometimes unlike
 * their missing-key default, and setters then do nothing.
 */
package com.oppo.statistics.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.oppo.statistics.util.DeviceUtil;

/**
 * Only static members and no instance state, so every call passes a Context and looks up its
 * preference file again.
 */
public class PrefsStore {
    /**
     * Epoch milliseconds of the last periodic upload, kept in the func file; the fallback 0 makes
     * the scheduler's first gap check pass at once.
     */
    public static final String UPLOAD_TIME_KEY = "data.upload.time";

    /**
     * These two are prefixes, not full keys: the start-value methods append category, an
     * underscore and key directly, so category "a" and key "b" give "event.starta_b" with no
     * separator after the prefix.
     */
    public static final String EVENT_START_KEY = "event.start";
    public static final String KV_START_KEY = "kv.start";

    /**
     * Keys from here down to PAGE_VISIT_START_TIME_KEY are read and written only through the func
     * file.
     */
    public static final String PAGE_VISIT_ROUTES_KEY = "pagevisit.routes";
    public static final String ACTIVITY_END_TIME_KEY = "activity.end.time";

    public static final String ACTIVITY_START_TIME_KEY = "activity.start.time";
    public static final String CURRENT_ACTIVITY_KEY = "current.activity";
    public static final String PAGE_VISIT_DURATION_KEY = "pagevisit.duration";
    public static final String PAGE_VISIT_START_TIME_KEY = "pagevisit.start.time";

    /**
     * Keys from here down to ACTIVITY_PAUSE_TIMEOUT_KEY are read and written only through the
     * config file.
     */
    public static final String CONFIG_MD5_KEY = "config.md5";
    public static final String NEEDLESS_APP_KEY = "needless.app";
    public static final String UPLOAD_PERIOD_KEY = "data.upload.period";
    public static final String UPLOAD_STRATEGY_KEY = "data.upload.strategy";
    public static final String CONFIG_UPDATE_TIME_KEY = "config.update.time";

    public static final String ACTIVITY_PAUSE_TIMEOUT_KEY = "activity.pause.timeout";
    /**
     * Read and written only through the setting file, unlike every other key.
     */
    public static final String SSOID_KEY = "ssoid";

    public static final String EMPTY_STRING = "";
    /**
     * Minutes between periodic uploads; UploadScheduler multiplies the period by 60000, so 5 gives
     * a gap of 300000 ms.
     */
    public static final int DEFAULT_UPLOAD_PERIOD = 5;
    /**
     * The needless-app list is '#'-separated decimal app codes; this default equals no integer's
     * decimal form, so by default no app counts as needless.
     */
    public static final String DEFAULT_NEEDLESS_APP = "xx";
    /**
     * Fallback for timestamp getters; for the upload time, 0 means no upload has been recorded
     * yet.
     */
    public static final long DEFAULT_LONG_VALUE = 0;

    // default upload strategy: upload mode per record type, "-1" holds the highest type
    public static final String DEFAULT_UPLOAD_STRATEGY = "{\"5\":1,\"4\":1,\"3\":1,\"2\":1,\"1\":0,\"-1\":5}";

    // default timeout for an activity pause
    public static final int DEFAULT_PAUSE_TIMEOUT = 30;

    /**
     * Each of the three lookups returns null for a null context, and every getter and setter below
     * checks for that before touching the file.
     */
    public static SharedPreferences getSettingPrefs(Context context) {
        if (context != null) {
            // Because the app key is part of the name, each app key gets its own separate setting,
            // config and func files.
            return context.getSharedPreferences("nearme_setting_" + DeviceUtil.getAppKey(context),
                    Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Backs the upload period, strategy, needless-app list, MD5, update time and pause timeout
     * that UploadPolicy and UploadDispatcher use.
     */
    public static SharedPreferences getConfigPrefs(Context context) {
        if (context != null) {
            return context.getSharedPreferences("nearme_config_" + DeviceUtil.getAppKey(context), Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Backs the activity and page-visit timing, the last upload time and the per-category start
     * values.
     */
    public static SharedPreferences getFuncPrefs(Context context) {
        if (context != null) {
            return context.getSharedPreferences("nearme_func_" + DeviceUtil.getAppKey(context), Context.MODE_PRIVATE);
        }
        return null;
    }

    public static int getUploadPeriod(Context context) {
        SharedPreferences sp = getConfigPrefs(context);
        // A null context yields 0 rather than DEFAULT_UPLOAD_PERIOD; with 0 the scheduler's check
        // now - last >= 0 passes for every record.
        int period = 0;

        if (sp != null) {
            period = sp.getInt(UPLOAD_PERIOD_KEY, DEFAULT_UPLOAD_PERIOD);
        }

        return period;
    }

    public static String getUploadStrategy(Context context) {
        SharedPreferences sp = getConfigPrefs(context);
        // Null for a null context; UploadPolicy then fails to parse it and ends up with empty type
        // lists.
        String strategy = null;

        if (sp != null) {
            strategy = sp.getString(UPLOAD_STRATEGY_KEY, DEFAULT_UPLOAD_STRATEGY);
        }

        return strategy;
    }

    public static long getConfigUpdateTime(Context context) {
        SharedPreferences sp = getConfigPrefs(context);
        long updateTime = DEFAULT_LONG_VALUE;

        if (sp != null) {
            updateTime = sp.getLong(CONFIG_UPDATE_TIME_KEY, DEFAULT_LONG_VALUE);
        }

        return updateTime;
    }

    public static String getNeedlessApp(Context context) {
        SharedPreferences sp = getConfigPrefs(context);
        String app = null;

        if (sp != null) {
            app = sp.getString(NEEDLESS_APP_KEY, DEFAULT_NEEDLESS_APP);
        }

        return app;
    }

    public static String getConfigMd5(Context context) {
        SharedPreferences sp = getConfigPrefs(context);
        // Null for a null context but the empty string for a missing key, so the two cases give
        // different values.
        String md5 = null;

        if (sp != null) {
            md5 = sp.getString(CONFIG_MD5_KEY, EMPTY_STRING);
        }

        return md5;
    }

    public static int getActivityPauseTimeout(Context context) {
    	SharedPreferences sp = getConfigPrefs(context);
        // Both a null context and a missing key give the same 30.
        int timeout = DEFAULT_PAUSE_TIMEOUT;

        if (sp != null) {
        	timeout = sp.getInt(ACTIVITY_PAUSE_TIMEOUT_KEY, DEFAULT_PAUSE_TIMEOUT);
        }

        return timeout;
    }
    
    public static String getCurrentActivity(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        String cur = EMPTY_STRING;

        if (sp != null) {
            cur = sp.getString(CURRENT_ACTIVITY_KEY, EMPTY_STRING);
        }

        return cur;
    }

    public static String getSsoid(Context context) {
        SharedPreferences sp = getSettingPrefs(context);
        // "0" stands for no ssoid: it is the fallback on both paths and what clearSsoid writes, so
        // cleared and never-set read the same.
        String ssoid = "0";

        if (sp != null) {
            ssoid = sp.getString(SSOID_KEY, "0");
        }

        return ssoid;
    }

    public static long getActivityStartTime(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        // -1 marks an unset start time for both a null context and a missing key;
        // getActivityEndTime uses the same rule.
        long startTime = -1;

        if (sp != null) {
            startTime = sp.getLong(ACTIVITY_START_TIME_KEY, -1);
        }

        return startTime;
    }

    public static long getActivityEndTime(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        long endTime = -1;
        if (sp != null) {
            endTime = sp.getLong(ACTIVITY_END_TIME_KEY, -1);
        }

        return endTime;
    }

    public static int getPageVisitDuration(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        // Unlike the time getters, the fallbacks differ: -1 for a null context, 0 for a missing
        // key.
        int duration = -1;

        if (sp != null) {
            duration = sp.getInt(PAGE_VISIT_DURATION_KEY, 0);
        }

        return duration;
    }

    public static long getPageVisitStartTime(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        long startTime = DEFAULT_LONG_VALUE;

        if (sp != null) {
            startTime = sp.getLong(PAGE_VISIT_START_TIME_KEY, DEFAULT_LONG_VALUE);
        }
        return startTime;
    }

    public static String getPageVisitRoutes(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        String pageVisits = EMPTY_STRING;

        if (sp != null) {
            pageVisits = sp.getString(PAGE_VISIT_ROUTES_KEY, EMPTY_STRING);
        }
        return pageVisits;
    }

    public static long getUploadTime(Context context) {
        SharedPreferences sp = getFuncPrefs(context);
        long uploadTime = DEFAULT_LONG_VALUE;

        if (sp != null) {
            uploadTime = sp.getLong(UPLOAD_TIME_KEY, DEFAULT_LONG_VALUE);
        }

        return uploadTime;
    }

    public static void setUploadPeriod(Context context, int period) {
        SharedPreferences prefs = getConfigPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putInt(UPLOAD_PERIOD_KEY, period);
            // commit() saves to storage before returning; its boolean result is discarded here and
            // in every other setter.
            edit.commit();
        }
    }

    public static void setUploadStrategy(Context context, String typeList) {
        SharedPreferences prefs = getConfigPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(UPLOAD_STRATEGY_KEY, typeList);
            edit.commit();
        }
    }

    public static void setConfigUpdateTime(Context context, long ts) {
        SharedPreferences prefs = getConfigPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putLong(CONFIG_UPDATE_TIME_KEY, ts);
            edit.commit();
        }
    }

    public static void setNeedlessApp(Context context, String app) {
        SharedPreferences prefs = getConfigPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(NEEDLESS_APP_KEY, app);
            edit.commit();
        }
    }

    public static void setConfigMd5(Context context, String md5) {
        SharedPreferences prefs = getConfigPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(CONFIG_MD5_KEY, md5);
            edit.commit();
        }
    }

    public static void setActivityPauseTimeout(Context context, int timeout) {
    	SharedPreferences prefs = getConfigPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putInt(ACTIVITY_PAUSE_TIMEOUT_KEY, timeout);
            edit.commit();
        }
    }

    public static void setCurrentActivity(Context context, String cur) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(CURRENT_ACTIVITY_KEY, cur);
            edit.commit();
        }
    }

    public static void setSsoid(Context context, String ssoid) {
        SharedPreferences prefs = getSettingPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(SSOID_KEY, ssoid);
            edit.commit();
        }
    }

    /**
     * Writes "0" instead of removing the key, matching getSsoid's fallback.
     */
    public static void clearSsoid(Context context) {
        SharedPreferences prefs = getSettingPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(SSOID_KEY, "0");
            edit.commit();
        }
    }
    
    public static void setActivityStartTime(Context context, long startTime) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putLong(ACTIVITY_START_TIME_KEY, startTime);
            edit.commit();
        }
    }

    public static void setActivityEndTime(Context context, long endTime) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putLong(ACTIVITY_END_TIME_KEY, endTime);
            edit.commit();
        }
    }

    public static void setPageVisitDuration(Context context, int duration) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putInt(PAGE_VISIT_DURATION_KEY, duration);
            edit.commit();
        }
    }

    public static void setPageVisitStartTime(Context context, long startTime) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putLong(PAGE_VISIT_START_TIME_KEY, startTime);
            edit.commit();
        }
    }

    public static void setPageVisitRoutes(Context context, String route) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(PAGE_VISIT_ROUTES_KEY, route);
            edit.commit();
        }
    }

    public static void setUploadTime(Context context, long ts) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putLong(UPLOAD_TIME_KEY, ts);
            edit.commit();
        }
    }

    /**
     * Returns the empty string both when the composed key is unset and when the context is null.
     */
    public static String getKvStart(Context context, String category, String key) {
        SharedPreferences sp = getFuncPrefs(context);
        String kvStart = EMPTY_STRING;

        if (sp != null) {
            kvStart = sp.getString(KV_START_KEY + category + "_" + key, EMPTY_STRING);
        }

        return kvStart;
    }

    /**
     * The stored value kvStart comes before key here, whereas setEventStart takes key first and
     * the value last.
     */
    public static void setKvStart(Context context, String category, String kvStart, String key) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putString(KV_START_KEY + category + "_" + key, kvStart);
            edit.commit();
        }
    }

    /**
     * Long counterpart of getKvStart under the event.start prefix, falling back to 0.
     */
    public static long getEventStart(Context context, String category, String key) {
        SharedPreferences sp = getFuncPrefs(context);
        long eventStart = DEFAULT_LONG_VALUE;

        if (sp != null) {
            eventStart = sp.getLong(EVENT_START_KEY + category + "_" + key, DEFAULT_LONG_VALUE);
        }

        return eventStart;
    }

    public static void setEventStart(Context context, String category, String key, long eventStart) {
        SharedPreferences prefs = getFuncPrefs(context);

        if (prefs != null) {
            Editor edit = prefs.edit();
            edit.putLong(EVENT_START_KEY + category + "_" + key, eventStart);
            edit.commit();
        }
    }
}
