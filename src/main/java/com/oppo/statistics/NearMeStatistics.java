package com.oppo.statistics;

import android.content.Context;

import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.database.StatisticsStore;
import com.oppo.statistics.model.AppStartRecord;
import com.oppo.statistics.model.PageVisitRecord;
import com.oppo.statistics.upload.UploadPolicy;
import com.oppo.statistics.upload.UploadScheduler;
import com.oppo.statistics.util.ConfigUtil;
import com.oppo.statistics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's usage statistics: app starts and page visits, kept in the database and uploaded by policy. */
public class NearMeStatistics {
    private static final String TAG = "NearMeStatistics";
    private static final String ROUTE_SEPARATOR = ">";

    /**
     * A page comes to the front. Records an app start when no page was resumed within the pause timeout
     * (a new session) and the page visit with the session's route of pages, then hands them to the upload policy.
     */
    public static void onResume(Context context) {
        if (context == null) {
            return;
        }
        long now = ConfigUtil.getCurrentTime();
        String page = context.getClass().getName();
        String routes = PrefsStore.getPageVisitRoutes(context);
        long last = Math.max(PrefsStore.getActivityStartTime(context), PrefsStore.getActivityEndTime(context));
        AppStartRecord start = null;
        if (last < 0 || now - last > UploadPolicy.getPauseTimeout(context) * 1000L) {
            start = new AppStartRecord(PrefsStore.getSsoid(context),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), now);
            StatisticsStore.addAppStart(context, start.getSsoid(), start.getTime());
            routes = "";
        }
        routes = routes.length() == 0 ? page : routes + ROUTE_SEPARATOR + page;
        PrefsStore.setActivityStartTime(context, now);
        PrefsStore.setCurrentActivity(context, page);
        PrefsStore.setPageVisitStartTime(context, now);
        PrefsStore.setPageVisitRoutes(context, routes);
        PageVisitRecord visit = null;
        try {
            visit = new PageVisitRecord(now, new JSONObject().put("page", page).put("routes", routes));
            StatisticsStore.addPageVisit(context, visit);
        } catch (JSONException e) {
            Logger.logException(TAG, e);
        }
        if (start != null) {
            UploadScheduler.uploadRecord(context, start);
        }
        if (visit != null) {
            UploadScheduler.uploadRecord(context, visit);
        }
    }
}
