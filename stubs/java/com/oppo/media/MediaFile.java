/*
 * Stand-in for the device maker's framework (com.oppo.media): the media URIs of the default sounds, as the platform's
 * RingtoneManager keeps them.
 */
package com.oppo.media;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

public class MediaFile {

    public static Uri getDefaultRingtoneUri(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }

    public static Uri getDefaultNotificationUri(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
    }

    public static Uri getDefaultAlarmUri(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
    }
}
