/*
 * Wraps ViewPager so that one flag, set through setPagingEnabled, can switch swiping off. While
 * the flag is false, touches are neither handled nor intercepted, and most keys never reach the
 * pager.
 */
package com.oppo.filemanager.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so a new pager pages normally until setPagingEnabled(false) is called.
     */
    private boolean mPagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        mPagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            return super.onTouchEvent(event);
        } else {
            // Returning false leaves the touch unconsumed, so the pager does not move.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.mPagingEnabled = enabled;

    }

    /**
     * Summary: while paging is disabled, only the delete, clear, back and menu keys are dispatched
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mPagingEnabled
                || (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                || event.getKeyCode() == KeyEvent.KEYCODE_CLEAR
                || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }
}
