// Stand-in for the device maker's framework (com.oppo.util): date formats in the user's locale
// (Java's th_TH locale already counts years in the Buddhist era).
package com.oppo.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class OppoThailandCalendarUtil {

    public static class OppoAndroidDateFormat {
        public static DateFormat getDateFormat(Context context) {
            return android.text.format.DateFormat.getDateFormat(context);
        }
    }

    public static class OppoJavaSimpleDateFormat extends SimpleDateFormat {
        public OppoJavaSimpleDateFormat(String pattern) {
            super(pattern);
        }
    }
}
