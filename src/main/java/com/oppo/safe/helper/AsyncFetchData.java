/*
 * Reads records of encrypted files from a content provider on a worker thread and hands the
 * finished list back on the thread that built the object. A caller constructs it on a thread with
 * a Looper, sets a RequestTask and a listener, then calls start; run picks a fetch method by the
 * task's type. Path requests reach an empty method, so they produce no callback. A volatile stop
 * flag is checked both while rows are read and again inside the posted callback, so a stopped
 * fetch delivers no list.
 */
package com.oppo.safe.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.util.ArrayList;

public class AsyncFetchData extends Thread {
    private static final String TAG = "AsyncFetchData";
    /**
     * Private type codes, so a task's type can only be set through one of the two RequestTask
     * constructors.
     */
    private static final int URI_REQUEST = 0;
    private static final int PATH_REQUEST = 1;
    
    
        /**
         * 
         *can't support fetch data from file system
         */
        public static class RequestTask {
            private Uri mRequestUri;
            private String mRequestPath;
            /**
             * Overwritten by both constructors; the initializer just gives a defined value.
             */
            private int mRequestType = URI_REQUEST;
            
            /**
             * 
             * constructor
             * @param uri:database Uri
             */
            public RequestTask(final Uri uri) {
                mRequestUri = uri;
                mRequestType = URI_REQUEST;
            }
            
            /**
             * 
             * can't support
             * @param path:path string
             */
            public RequestTask(final String path) {
                mRequestPath = path;
                mRequestType = PATH_REQUEST;
            }
            
            /**
             * 
             * get request type
             * @return value maybe URI_REQUEST or PATH_REQUEST
             */
            public int getRequestType() {
                 return mRequestType;
            }
         
        }
        
        /**
         * 
         *this interface provide callback function
         */
        public interface OnFetchDataCompleteListener {
            
            /**
             * 
             * this method should be implemented.when fetch data complete,this method will be callback    
             * @param list:encryption file list
             */
            public void onFetchDataComplete(final ArrayList<EncryptionFileInfo> list);
        }
        
        private Context mContext;
        private Handler mHandler;
        private RequestTask mRequestTask;
        private OnFetchDataCompleteListener mListener;
        /**
         * Volatile because stopThread writes it from another thread while run and the posted
         * callback read it.
         */
        private volatile boolean mStop;
        
        /**
         * 
         * constructor
         * @param ctx :context
         */
        public AsyncFetchData(final Context ctx) {
            mContext = ctx;
            // A Handler made without a Looper binds to the constructing thread's looper, so the
            // constructor must run on a thread that has one, and results are posted back to that
            // thread.
            mHandler = new Handler();
        }
        
        /**
         * 
         * stop fetch thread
         */
        public void stopThread() {
            // Before start or after run ends this does nothing, so a thread stopped before it
            // starts still fetches and calls back.
            if (isAlive()) {
                mStop = true;
            }
        }
        
        /**
         * 
         * set fetch request
         * @param requestTask :RequestTask object
         */
        public void setFetchRequest(final RequestTask requestTask) {
            // Read once when run begins, so it must be set before start.
            mRequestTask = requestTask;
        }
        
        /**
         * 
         * run
         */
        @Override
        public void run() {
            // With no task, run returns at once and the listener is never called.
            if (mRequestTask != null) {
                if (mRequestTask.getRequestType() == URI_REQUEST) {
                    fetchDataFromDatabase();
                } else if (mRequestTask.getRequestType() == PATH_REQUEST) {
                    fetchDataFromFileSystem();
                }
            }
        }
        
        /**
         * 
         * fetch data from database
         */
        public void fetchDataFromDatabase() {
            ArrayList<EncryptionFileInfo> list = new ArrayList<EncryptionFileInfo>();
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(mRequestTask.mRequestUri, 
                    null, null, null, null);
                // A null or empty cursor skips the loop and an empty list is still posted.
                if (cursor != null && cursor.getCount() > 0) {
                     cursor.moveToFirst();
                     // The loop quits early once mStop is set; the partial list that results is
                     // then blocked by the check inside the posted Runnable.
                     for (int i = 0, count = cursor.getCount(); i < count && !mStop; i++) {

                         // Column names must match the provider's schema exactly as written here.
                         String rootPath = cursor.getString(cursor.getColumnIndex(
                             "root_path"));
                         String encryptionName = cursor.getString(cursor.getColumnIndex(
                             "encryption_name"));
                         
                         String orignalPath = cursor.getString(cursor.getColumnIndex(
                             "orignal_path"));
                         
                         long orignalSize = cursor.getLong(cursor.getColumnIndex(
                             "orignal_size"));
                         int orignalType = cursor.getInt(cursor.getColumnIndex(
                             "original_type"));       
                         File deleteFile = new File(
                             SafeUtils.getEncryptionPath(rootPath, encryptionName));
                         String orginalName = SafeUtils.getOriginalFileName(orignalPath);
                         File deleteThumbFile = new File(
                             SafeUtils.getEncryptionPath(rootPath, orginalName));                
                         // Each row becomes one EncryptionFileInfo, so the list keeps the cursor's
                         // row order.
                         EncryptionFileInfo info = new EncryptionFileInfo(
                             orignalPath, encryptionName, rootPath, 
                             orignalSize, orignalType);
                         list.add(info);
                         cursor.moveToNext();
                    }
                }
            } finally {
                // Runs even if the query or a column read throws, so the cursor is closed on every
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The exception from a failed query leaves the method before this point, so failures
            // post nothing.
            if (mHandler != null && mListener != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // Rechecked on the handler thread because stopThread may be called after
                        // the post but before this runs.
                        if (!mStop) {
                            mListener.onFetchDataComplete(list);
                        }
                    }
                });
            }
        }
        
        /**
         * 
         * fetch data from file system
         */
        public void fetchDataFromFileSystem() {
            
        }

        /**
         * 
         * set callback
         * @param listener:OnFetchDataCompleteListener object
         */
        public void setOnFetchDataCompleteListener(final OnFetchDataCompleteListener listener) {
            // Read only when a fetch ends; setting it to null means results are dropped.
            mListener = listener;
        }
}
