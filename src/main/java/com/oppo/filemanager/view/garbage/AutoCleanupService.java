/*
 * Started service that runs one garbage cleanup pass through AsyncGarbageCleanupHelper and reports
 * the freed size in a notification. onCreate builds the helper on the application context and
 * registers a listener. Each onStartCommand configures the helper and calls cleanUp. When the
 * listener reports state 4, the helper is stopped and its deleted size read. Sending the
 * notification and stopSelf are then posted to mHandler in that order.
 */
package com.oppo.filemanager.view.garbage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoCleanupService extends Service {
    private static final String TAG = "AutoCleanupService";

    /**
     * Bound clients get this service instance through getService; onBind always returns this one
     * binder.
     */
    private AutoCleanupIBinder mIBinder = new AutoCleanupIBinder();
    private Handler mHandler;

    private Context mContext;

    public class AutoCleanupIBinder extends Binder {
        AutoCleanupService getService() {
            return AutoCleanupService.this;
        }
    }

    public AutoCleanupService() {
        super();
        // Handler() binds to the looper of the constructing thread, the main thread for
        // system-created services, so the posted runnables run there whatever thread calls the
        // listener.
        mHandler = new Handler();
    }

    private AsyncGarbageCleanupHelper mAsyncGarbageCleanupHelper;

    @Override
    public IBinder onBind(Intent arg0) {
        return mIBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "onCreate");

        mContext = getApplicationContext();

        mAsyncGarbageCleanupHelper = new AsyncGarbageCleanupHelper(mContext);

        // The per-category callbacks are left empty. Only onUpdateUI drives the service, so item
        // lists and isDeleted flags are ignored.
        mAsyncGarbageCleanupHelper
                .setGarbageCleanupStatesListener(new AsyncGarbageCleanupHelper.GarbageCleanupStatesListener() {

                    @Override
                    public void onFinish(
                            int operateMask,
                            long duration, int matchedGroupPlanCount, int type) {

                    }

                    @Override
                    public void onAppGarbageFinish(List<AsyncGarbageCleanupHelper.GarbageItem> list) {

                    }

                    @Override
                    public void onLargeFileFinish(List<AsyncGarbageCleanupHelper.GarbageItem> list, boolean isDeleted) {

                    }

                    @Override
                    public void onDuplicateApkFinish(List<AsyncGarbageCleanupHelper.GarbageItem> list,
                            boolean isDeleted) {

                    }

                    @Override
                    public void onUpdateUI(int state) {
                        Log.v(TAG, "onUpdateUI state = " + state);

                        // 4: cleanup finished
                        if (state == 4) {
                            // onDestroy nulls the helper, so a late callback skips the
                            // notification but still posts stopSelf.
                            if (mAsyncGarbageCleanupHelper != null) {
                                mAsyncGarbageCleanupHelper.stopRunning();
                                final long size = mAsyncGarbageCleanupHelper
                                        .getTotalDeletedFileSize();
                                Log.v(TAG, "onUpdateUI size = " + size);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendNotification(Utils
                                                .byteCountToDisplaySize(size));
                                    }
                                });
                            }
                            // Posted after the notification runnable on the same handler, so the
                            // notice goes out before the service stops.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopSelf();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startCleanup();
        // START_STICKY lets the system recreate the service after its process dies and call this
        // again, possibly with a null intent. startCleanup ignores the intent, so a restart runs
        // another full pass.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAsyncGarbageCleanupHelper = null;
        Log.v(TAG, "onDestroy");
    }

    private void startCleanup() {
        Log.v(TAG, "startCleanup");
        // The list values and the state 2 below are codes interpreted by AsyncGarbageCleanupHelper
        // and passed through unchanged. They are the same for every run.
        ArrayList<Integer> mFixedActionOperate = new ArrayList<Integer>();
        mFixedActionOperate.add(0);
        mFixedActionOperate.add(3);
        mFixedActionOperate.add(4);

        mAsyncGarbageCleanupHelper.setActionOperate(mFixedActionOperate);
        mAsyncGarbageCleanupHelper
                .setState(2);

        mAsyncGarbageCleanupHelper.cleanUp();
    }

    private void sendNotification(String size) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This bare Notification only carries the icon, ticker and time into the Builder call
        // below, whose result replaces it.
        Notification notification = new Notification();
        notification.icon = R.drawable.auto_cleanup_notification_icon;
        notification.tickerText = mContext.getResources().getString(
                R.string.auto_cleanup_finish_notification, size);
        notification.when = System.currentTimeMillis();

        // Tapping the notice launches whatever activity handles this action. NEW_TASK is required
        // when starting from a non-activity context, and SINGLE_TOP reuses an instance already on
        // top. With request code 0 and flags 0 the same PendingIntent is reused each time.
        Intent intent = new Intent(
                "oppo.intent.action.FILEMANAGER_AUTO_CLEANUP_INTERFACE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, 0);
        String title = mContext.getResources().getString(
                R.string.auto_cleanup_notification_title);
        String info = mContext.getResources().getString(
                R.string.auto_cleanup_finish_notification, size);
        notification = new Notification.Builder(mContext).setSmallIcon(notification.icon)
                .setTicker(notification.tickerText).setWhen(notification.when)
                .setContentTitle(title).setContentText(info).setContentIntent(contentIntent).build();
        // A fixed id, so a later run replaces the previous notice. AutoCleanupActivity cancels the
        // same id.
        notificationManager.notify(R.drawable.auto_cleanup_notification_icon,
                notification);
    }
}
