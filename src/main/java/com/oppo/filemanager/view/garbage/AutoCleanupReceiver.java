/*
 * Handles the boot broadcast, a test action and the cleanup alarm, and decides whether to start
 * AutoCleanupService and when to arm the next alarm. It reads the switch state and the stored next
 * cleanup time from the shared preferences that AutoCleanupUtils opens. Boot also creates the
 * default folders whatever the switch says. For boot and test it compares now with the stored
 * time: it re-arms a future time, runs a time missed by up to a minute, and skips a later miss to
 * the next period. Where no cleanup starts, killSelf may end the process.
 */
package com.oppo.filemanager.view.garbage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.oppo.filemanager.helper.comparator.DefaultFolderPath;

import java.util.List;

public class AutoCleanupReceiver extends BroadcastReceiver {
    private static final String TAG = "AutoCleanupReceiver";
    /**
     * Tolerance of one minute for running a cleanup whose time passed just before boot.
     */
    private static final long TIME_BUFF = 60 * 1000;

    public static final String ACTION_AUTO_CLEANUP = "oppo.intent.action.FILEMANAGER_AUTO_CLEANUP";

    public static final String LAST_TIME_RECORD = "last_time_record";
    public static final String NEXT_CLEANUP_TIME = "next_cleanup_time";

    /**
     * Name of the shared preferences file holding the switch, the period index and the next
     * cleanup time.
     */
    public static final String XML_NAME = "com.oppo.filemanager_preferences";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v(TAG, "action = " + action);

        SharedPreferences sp = AutoCleanupUtils.getSharedPreferences(context);

        // Defaults to false, so nothing is scheduled until the switch has been turned on.
        boolean switchState = sp.getBoolean(AutoCleanupActivity.SWITCH_KEY, false);
        Log.v(TAG, "switchState = " + switchState);
        
        // initialize default folders if boot completed.
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            DefaultFolderPath.initPath(context);
            DefaultFolderPath.createDefaultFolder();
        }

        if (switchState) {
            int arrayIndex = AutoCleanupUtils.getPeriodArrayIndex(context);
            if (arrayIndex < 0) {
                arrayIndex = AutoCleanupUtils.EVERY_WEEK;
            }

            if (action.equals(Intent.ACTION_BOOT_COMPLETED) ||
                    action.equals("oppo.intent.action.FILE_TEST")) {
                // Alarms do not survive a reboot, so the stored time is the only record. For
                // example, with next = 12:00, boot at 11:30 re-arms 12:00, and boot at 12:00:40
                // (40000 ms late, within 60000) runs the cleanup now. Boot at 13:00 skips it and
                // schedules the following period.
                long nextTime = sp.getLong(NEXT_CLEANUP_TIME, 0);
                Log.v(TAG, "nextTime = " + nextTime);
                long currentTime = System.currentTimeMillis();
                Log.v(TAG, "currentTime = " + currentTime);

                // 0 is the default when no time was ever written.
                if (nextTime <= 0) {
                    Log.e(TAG, "time exception");
                    AutoCleanupUtils.scheduleNextCleanupAlarm(context, arrayIndex);
                    killSelf(context);
                } else if (currentTime < nextTime) {
                    AutoCleanupUtils.scheduleNextCleanupAlarm(context, nextTime);
                    killSelf(context);
                } else if ((currentTime - nextTime) <= TIME_BUFF) {
                    startCleanupService(context);
                    AutoCleanupUtils.scheduleNextCleanupAlarm(context, arrayIndex);
                } else {
                    AutoCleanupUtils.scheduleNextCleanupAlarm(context, arrayIndex);
                    killSelf(context);
                }
            } else if (action.equals(ACTION_AUTO_CLEANUP)) {
                startCleanupService(context);
                AutoCleanupUtils.scheduleNextCleanupAlarm(context, arrayIndex);
            }
        } else {
            Log.v(TAG, "user don't start auto_cleanup");
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                killSelf(context);
            }
        }
    }

    private void startCleanupService(Context context) {
        Intent cleanupIntent = new Intent(context, AutoCleanupService.class);
        context.startService(cleanupIntent);
    }

    /**
     * Ends the whole process when no task of this package is running. The alarm is already handed
     * to AlarmManager, so it still fires later.
     */
    private void killSelf(Context context) {
        if (!getIsOnTop(context.getApplicationContext())) {
            System.exit(0);
        }
    }

    private boolean getIsOnTop(Context context) {
        long begin = System.currentTimeMillis();
        String packageName = "com.oppo.filemanager";
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Checks the base activity of up to 30 running tasks, not only the foreground one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(30);
        boolean running = false;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            String runningPackage = task.baseActivity.getPackageName();
            if (packageName.equals(runningPackage)) {
                running = true;
                break;
            }
        }
        Log.v(TAG, (System.currentTimeMillis() - begin)
                + " getIsOnTop " + running);
        return running;
    }
}
