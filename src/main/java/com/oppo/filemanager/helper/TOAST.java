/*
 * Static shortcuts that build an Android toast, short or long, from a string resource id or from
 * text, and show it immediately.
 */
package com.oppo.filemanager.helper;

import android.content.Context;
import android.widget.Toast;

public class TOAST {
    /**
     * The int overloads treat resId as a string resource, resolved through the given context.
     */
    public static void SHORT_SHOW(Context mContext, int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
    
    public static void SHORT_SHOW(Context mContext, CharSequence msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    
    public static void LONG_SHOW(Context mContext, int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }
    
    public static void LONG_SHOW(Context mContext, CharSequence msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
