/*
 * Flushes each kind of stored statistics record (exceptions, app logs, page visits, app starts,
 * user actions) to the server, and uploads the current configuration. Every flush runs the same
 * steps: drop invalid records from StatisticsStore, stop if NetworkUtil reports no network or
 * nothing is stored, upload, and trim the store only when UploadClient returns true. The class has
 * no fields, so each call depends only on what StatisticsStore holds.
 */
package com.oppo.statistics.upload;

import android.content.Context;
import android.text.TextUtils;

import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.database.StatisticsStore;
import com.oppo.statistics.model.ConfigProvider;
import com.oppo.statistics.net.UploadClient;
import com.oppo.statistics.payload.PayloadBuilder;
import com.oppo.statistics.util.ConfigUtil;
import com.oppo.statistics.util.NetworkUtil;

import java.util.LinkedList;
import java.util.List;

public class UploadDispatcher {

    public void flushEventRecords(Context context) {
        // remove invalid exception records
        StatisticsStore.clearInvalidException(context);

        // Cleanup runs before the network check, so invalid records are dropped even while
        // offline.
        if (NetworkUtil.isNetworkAvailable(context)) {
            LinkedList list = StatisticsStore.loadExceptions(context);

            if (list == null || list.isEmpty()) {
                return;
            } else {
                String payload = PayloadBuilder.buildExceptionPayload(context, list);

                // An empty payload skips the upload and the trim, leaving the records stored.
                if (!TextUtils.isEmpty(payload)) {
                    if (UploadClient.uploadExceptions(context, payload)) {
                        // Trimming only after a true result means records from a failed upload
                        // stay stored and are sent again on the next flush.
                        StatisticsStore.trimExceptions(context);
                    }
                }
            }

        }
    }

    public void flushKvRecords(Context context) {
        StatisticsStore.clearInvalidAppLog(context);

        if (NetworkUtil.isNetworkAvailable(context)) {
            LinkedList list = StatisticsStore.loadAppLogs(context);

            if (list == null || list.isEmpty()) {
                return;
            } else {
                String payload = PayloadBuilder.buildAppLogPayload(context, list);

                if (!TextUtils.isEmpty(payload)) {
                    if (UploadClient.uploadAppLogs(context, payload)) {
                        StatisticsStore.trimAppLogs(context);
                    }
                }
            }

        }
    }

    public void flushPageVisits(Context context) {
        StatisticsStore.clearInvalidPageVisit(context);

        if (NetworkUtil.isNetworkAvailable(context)) {
            LinkedList list = StatisticsStore.loadPageVisits(context);

            if (list == null || list.isEmpty()) {
                return;
            } else {
                String payload = PayloadBuilder.buildPageVisitPayload(context, list);

                if (!TextUtils.isEmpty(payload)) {
                    if (UploadClient.uploadPageVisits(context, payload)) {
                        StatisticsStore.trimPageVisits(context);
                    }
                }
            }

        }
    }

    public void flushActivityRecords(Context context) {
        // remove invalid appstart records
        StatisticsStore.clearInvalidAppStart(context);

        if (NetworkUtil.isNetworkAvailable(context)) {
            List appstartList = StatisticsStore.loadAppStarts(context);

            if (appstartList == null || appstartList.isEmpty()) {
                return;
            } else if (UploadClient.uploadAppStarts(context, appstartList)) {
                StatisticsStore.trimAppStarts(context);
            }
        }
    }

    public void flushSessionRecords(Context context) {
        // remove invalid userAction records
        StatisticsStore.clearInvalidUserAction(context);

        if (NetworkUtil.isNetworkAvailable(context)) {
            List actionList = StatisticsStore.loadActions(context);
            if (actionList == null || actionList.isEmpty()) {
                return;
            } else if (UploadClient.uploadUserActions(context, actionList)) {
                StatisticsStore.trimActions(context);
            }
        }
    }

    public void updateConfigMd5(Context context) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // The MD5 from ConfigUtil is stored only after the config upload succeeds; on failure
            // or without network the stored value stays as it was.
            if (UploadClient.uploadConfig(context, ConfigProvider.build(context))) {
                PrefsStore.setConfigMd5(context, ConfigUtil.getConfigMd5());
            }
        }
    }

}
