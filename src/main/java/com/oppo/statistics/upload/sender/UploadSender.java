/*
 * Runs uploads on one background thread. upload posts a delayed task to a Handler on a
 * HandlerThread that is started lazily, and the task makes an UploadDispatcher and calls the flush
 * method chosen by the record type. Every scheduled send therefore runs off the caller's thread,
 * one at a time.
 */
package com.oppo.statistics.upload.sender;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.oppo.statistics.model.EventRecord;
import com.oppo.statistics.upload.UploadDispatcher;

/** Sends the records of one type after a delay, on the statistics thread. */
public class UploadSender {
    private static Handler sHandler;

    /**
     * Synchronized so two first callers cannot start two threads. The thread starts once and lives
     * on, since nothing here quits it.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("NearMeStatistics");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void upload(Context context, final int type, long delay) {
        // Only the application context is captured by the task, so a delayed send does not keep
        // the caller's context alive.
        final Context appContext = context.getApplicationContext();
        getHandler().postDelayed(new Runnable() {
            public void run() {
                send(appContext, type);
            }
        }, delay);
    }

    private static void send(Context context, int type) {
        UploadDispatcher dispatcher = new UploadDispatcher();
        // A type with no case falls to default and sends nothing.
        switch (type) {
            case EventRecord.TYPE_APP_START:
                dispatcher.flushActivityRecords(context);
                break;
            case EventRecord.TYPE_USER_ACTION:
                dispatcher.flushSessionRecords(context);
                break;
            case EventRecord.TYPE_APP_LOG:
                dispatcher.flushKvRecords(context);
                break;
            case EventRecord.TYPE_PAGE_VISIT:
                dispatcher.flushPageVisits(context);
                break;
            case EventRecord.TYPE_EXCEPTION:
                dispatcher.flushEventRecords(context);
                break;
            default:
                break;
        }
    }
}
