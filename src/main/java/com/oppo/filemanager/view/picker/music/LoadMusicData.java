/*
 * Queries a media content URI for file paths on a background thread and delivers the sorted list
 * of existing files that pass the ringtone rights check to a listener on the main thread.
 * startLoadData notifies onLoadBegin and starts a LoadThread. The thread fills the shared mList
 * under myLock, sorts it, finds the index of existPath and posts a copy to onLoadEnd. stopLoad
 * clears mLoading, which cuts the loops short and drops the pending callback.
 */
package com.oppo.filemanager.view.picker.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.SortHelper;
import com.oppo.filemanager.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class LoadMusicData {
    private static final String TAG = "LoadMusicData";
    private static final String DATA = "_data";

    private ArrayList<FileWrapper> mList = null;
    private OnLoadMusicDataListener mLoadListener;
    private ReentrantLock myLock = new ReentrantLock();
    private Context mContext;
    /**
     * Bound to the main looper in the constructor, so onLoadEnd runs on the main thread.
     */
    private Handler mHandler;
    private boolean mLoading = true;
    /**
     * Index of existPath in the sorted list, written by the worker and read in the posted
     * callback.
     */
    private int mExistUriPosition;

    public LoadMusicData(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mList = new ArrayList<FileWrapper>();
    }

    /**
     * The listener must be set before this call, since onLoadBegin is called on it directly.
     * Setting mLoading to true re-enables loading after an earlier stopLoad.
     */
    public void startLoadData(Uri uri, String sql, String existPath) {
        mLoadListener.onLoadBegin();
        mLoading = true;
        new LoadThread(uri, sql, existPath).start();
    }

    private void load(Uri uri, String sql, String existPath) {
        Log.v(TAG, "load existpath =" + existPath);
        String[] queryColumn = new String[] {DATA};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, queryColumn, sql, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                Log.v(TAG, "cursor no data");
                return;
            }
            cursor.moveToFirst();
            mExistUriPosition = 0;
            // The loop also ends early once stopLoad clears mLoading; rows with a null path or a
            // missing file are skipped.
            for (int i = 0, count = cursor.getCount(); i < count && mLoading; i++) {
                String data = cursor.getString(0);
                if (data != null) {
                    FileWrapper file = new FileWrapper(data);
                    if (file.exists()) {
                        boolean set_ring = Utils.isRightsSetRingtone(file);
                        // only files allowed as ringtone are listed
                        if(set_ring == true){
                            mList.add(file);
                        }
                    }
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void stopLoad() {
        mLoading = false;
    }

    public void setOnLoadMusicDataListener(OnLoadMusicDataListener listener) {
        mLoadListener = listener;
    }

    public interface OnLoadMusicDataListener {
        void onLoadBegin();

        void onLoadEnd(ArrayList<FileWrapper> filesList, int position, String existPath);
    }

    public class LoadThread extends Thread {

        private Uri mLoadUri;
        private String mLoadSQL;
        private String mExistPath;

        private LoadThread(Uri uri, String sql, String existPath) {
            mLoadUri = uri;
            mLoadSQL = sql;
            mExistPath = existPath;
        }

        @Override
        public void run() {
            // The lock serializes overlapping loads, so one thread never clears mList while
            // another is filling it.
            myLock.lock();
            try {
            mList.clear();
            load(mLoadUri, mLoadSQL, mExistPath);

            if (mList.size() > 0) {
                SortHelper.sortFiles(mList, 0);
            }

            // The search runs after sorting, so the index refers to the sorted order; e.g. a match
            // in the third sorted entry gives position 2.
            if (mExistPath != null) {
                int count = mList.size();
                for (int i = 0; i < count && mLoading; i++) {
                    String path = mList.get(i).getAbsolutePath();
                    if (mExistPath.equals(path)) {
                        mExistUriPosition = i;
                        break;
                    }
                }
            }

            // The listener receives a copy, so a later load clearing mList does not change the
            // list already handed out.
            final ArrayList<FileWrapper> list = (ArrayList<FileWrapper>) mList.clone();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A stop issued after the post still suppresses the callback.
                    if (mLoading) {
                        mLoadListener.onLoadEnd(list, mExistUriPosition, mExistPath);
                    }
                }
            });
            } finally {
                myLock.unlock();
            }
        }

    }
}
