/*
 * Static helpers shared by the settings screen, the receiver and the service. They compute the
 * next cleanup instant for a period index and arm the single RTC_WAKEUP alarm that broadcasts
 * ACTION_AUTO_CLEANUP. They also read and write values in the preferences file named by
 * AutoCleanupReceiver.XML_NAME. Both scheduling overloads build an equal PendingIntent with
 * request code 0, so arming again replaces the pending alarm instead of adding one.
 */
package com.oppo.filemanager.view.garbage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;

public class AutoCleanupUtils {

    public static final String INTERVAL_TIME="interval_time";
    
    /**
     * These indices are positions in the cleanup_period string array, because AutoCleanupActivity
     * stores a label's array position.
     */
    public static final int EVERY_DAY = 0;
    public static final int EVERY_WEEK = 1;
    public static final int EVERY_MOUNTH = 2;
    public static final int THREE_MOUNTH= 3;

    /**
     * Arms an absolute time without writing it to preferences; the receiver uses it to re-arm a
     * time already stored.
     */
    public static void scheduleNextCleanupAlarm(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AutoCleanupReceiver.ACTION_AUTO_CLEANUP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Persists the computed time under NEXT_CLEANUP_TIME before arming, so the receiver can
     * compare against it after a reboot.
     */
    public static void scheduleNextCleanupAlarm(Context context, int arrayIndex) {
        long nextCleanupTime = calculateNextCleanupTime(
                System.currentTimeMillis(), arrayIndex);
        writeNextCleanupTimeToXML(context, nextCleanupTime);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AutoCleanupReceiver.ACTION_AUTO_CLEANUP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextCleanupTime, pendingIntent);
    }

    /**
     * Starts from 12:00:00 today in the local time zone, then advances by period. Every day gives
     * tomorrow noon. Every week gives next Monday noon: on Sunday (weekDay 0) it adds 1, on
     * Wednesday (3) it adds 5 and on Monday it adds 7. Monthly gives the 1st of next month, and
     * three months gives the 1st of the month three ahead. Other indices keep 12:00 today.
     */
    public static long calculateNextCleanupTime(long currentTime,
            int arrayIndex) {
        Time time = new Time();
        time.set(currentTime);
        time.hour = 12;
        time.minute = 0;
        time.second = 0;
        
        switch (arrayIndex) {
        case EVERY_DAY:
            time.monthDay++;
            break;
        case EVERY_WEEK:
            time.monthDay += (time.weekDay == 0) ? 1 : (8 - time.weekDay);
            break;
        case EVERY_MOUNTH:
            time.month++;
            time.monthDay=1;
            break;
        case THREE_MOUNTH:
        	time.month +=3;
        	time.monthDay=1;
        default:
            break;
        }
        // Rolls overflow into valid fields, e.g. monthDay 32 into the next month or month 13 into
        // February of the next year. Passing true ignores the isDst flag.
        time.normalize(true);
        return time.toMillis(true);
    }
    public static SharedPreferences getSharedPreferences(Context context) { 
        return context.getSharedPreferences(AutoCleanupReceiver.XML_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Reports true once commit is called, regardless of commit's own return value.
     */
    public static boolean writeCurrentTimeToXML(Context context, long time) {
        boolean result = false;

        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(AutoCleanupReceiver.LAST_TIME_RECORD, time);
            editor.commit();
            result = true;
        }

        return result;
    }

    public static boolean writeNextCleanupTimeToXML(Context context, long time) {
        boolean result = false;

        SharedPreferences sp = getSharedPreferences(context);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(AutoCleanupReceiver.NEXT_CLEANUP_TIME, time);
            editor.commit();
            result = true;
        }

        return result;
    }

    /**
     * Returns -1 when the preferences are unavailable or no index has been stored.
     */
    public static int getPeriodArrayIndex(Context context) {
        int arrayIndex = -1;

        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null) {
            arrayIndex = sp.getInt(AutoCleanupActivity.PERIOD_ARRAY_INDEX, -1);
        }

        return arrayIndex;
    }
}
