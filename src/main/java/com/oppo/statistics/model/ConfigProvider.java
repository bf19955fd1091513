package com.oppo.statistics.model;

import android.content.Context;

import com.oppo.statistics.database.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/** The statistics settings in force, as they are reported to the server. */
public class ConfigProvider {
    private static String sLastConfig = "";

    private final JSONObject mConfig = new JSONObject();

    public static ConfigProvider build(Context context) {
        ConfigProvider provider = new ConfigProvider();
        try {
            provider.mConfig.put("period", PrefsStore.getUploadPeriod(context))
                    .put("strategy", PrefsStore.getUploadStrategy(context))
                    .put("needless", PrefsStore.getNeedlessApp(context))
                    .put("pauseTimeout", PrefsStore.getActivityPauseTimeout(context));
        } catch (JSONException e) {
            // keys and values are never null
        }
        sLastConfig = provider.toString();
        return provider;
    }

    /** The last settings built. */
    public static String getLastConfig() {
        return sLastConfig;
    }

    @Override
    public String toString() {
        return mConfig.toString();
    }
}
