/*
 * For each new record, decides which record types to hand to UploadSender. A record whose type is
 * in the strategy's zero list is passed on at once. Then, if the stored period has elapsed since
 * the last upload time, that time is reset to now and every type in the one list and the zero list
 * is passed on.
 */
package com.oppo.statistics.upload;

import android.content.Context;

import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.model.EventRecord;
import com.oppo.statistics.upload.sender.UploadSender;
import com.oppo.statistics.util.Logger;

import java.util.List;

public class UploadScheduler {
    /**
     * Non-final: starts at 5000 ms and is set to 0 after the first uploadRecord call, once per
     * process.
     */
    private static long TIMELY_UPLOAD_DELAY = 5000;

    public static void uploadRecord(Context context, EventRecord record) {
        int type = record.getType();

        if (UploadPolicy.containsType(context, type)) {
            Logger.debug("NearMeStatistics", "uploadRecord:upload timely.");
            UploadSender.upload(context, type, TIMELY_UPLOAD_DELAY);
        }

        long lastUpload = PrefsStore.getUploadTime(context);
        long now = System.currentTimeMillis();

        // Period 5 gives 300000 ms; with a stored upload time of 0 the first record always passes.
        // A zero-list type can reach UploadSender twice in one call.
        if ((now - lastUpload) >= (UploadPolicy.getUploadPeriod(context) * 60000L)) {
            Logger.debug("NearMeStatistics", "uploadRecord:upload gap.");
            // Storing now before the uploads starts a new period whatever the uploads' outcome.
            PrefsStore.setUploadTime(context, now);
            uploadTypes(context, UploadPolicy.getOneValueTypes(context), TIMELY_UPLOAD_DELAY);
            uploadTypes(context, UploadPolicy.getZeroValueTypes(context), TIMELY_UPLOAD_DELAY);
        }

        // only the first upload after start is delayed
        TIMELY_UPLOAD_DELAY = 0;
    }

    private static void uploadTypes(Context context, List<Integer> types, long delay) {
        if (types != null && types.size() > 0) {
            for (Integer type : types) {
                UploadSender.upload(context, type, delay);
            }
        }
    }

}
