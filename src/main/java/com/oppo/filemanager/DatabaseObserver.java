package com.oppo.filemanager;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.oppo.filemanager.controller.Messager;

/**
 * Watches the media store and refreshes a page when it changes: type 1 the category overview,
 * type 4 a category's file list.
 */
public class DatabaseObserver extends ContentObserver {

    public static final int CATEGORY_GALLERY = 1;

    public static final int CATEGORY_FILE_LIST = 4;

    // the media store changes in bursts (a copy scans each file): one refresh per burst
    private static final long REFRESH_DELAY = 500;

    private Handler mHandler;

    private int mType;

    private Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            if (mType == CATEGORY_GALLERY) {
                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_CATEGORY_LIST_UPDATE);
            } else if (mType == CATEGORY_FILE_LIST) {
                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_FILE_BROWSER_LIST);
            }
        }
    };

    public DatabaseObserver(Handler handler, int type, Context context) {
        super(handler);
        mHandler = handler;
        mType = type;
    }

    @Override
    public void onChange(boolean selfChange) {
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, REFRESH_DELAY);
    }
}
