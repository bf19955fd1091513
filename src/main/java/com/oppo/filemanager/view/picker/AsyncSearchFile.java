/*
 * Looks up files in the media provider's file table on a worker thread, keeping rows under a
 * folder whose type is among the requested keys. It hands the resulting list to the listener on
 * the main thread. Each search call makes a new result list that its thread captures. The posted
 * callback runs only if no stop was requested and that list is still the latest, so superseded
 * searches are dropped. A listener must be set before results arrive, as it is called without a
 * null check.
 */
package com.oppo.filemanager.view.picker;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.utils.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AsyncSearchFile {
    private static final String TAG = "AsyncSearchFile";
    /**
     * Keys are file type codes matched against FileWrapper.getType; values are file suffixes used
     * in the SQL filter.
     */
    HashMap<Integer, String> mTypeMap;
    private String[] projection = {Media.DATA};
    private ArrayList<FileWrapper> mFileList;
    private String mCurrentPath;
    /**
     * Set by setStopMark, reset by search, and read by the worker on each row and again before
     * delivery.
     */
    private boolean mSearchStop = false;
    private Context mContext;
    private OnSearchFileListener mSearchListener;
    private Handler mHandler;

    public interface OnSearchFileListener {
        public void onSearchFinish(ArrayList<FileWrapper> fileList);
    }

    public AsyncSearchFile(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mFileList = new ArrayList<FileWrapper>();
    }

    public void setStopMark() {
        mSearchStop = true;
    }
    public void search(HashMap<Integer, String> typeMap,
            String path) {
        mSearchStop = false;
        mTypeMap = typeMap;
        mCurrentPath = path;
        // A fresh list per search lets an older thread keep filling its own list, and the identity
        // check on delivery tells them apart.
        mFileList = new ArrayList<FileWrapper>();

        AsyncSearchThread thread = new AsyncSearchThread();
        thread.start();
    }

    public class AsyncSearchThread extends Thread {
        private final ArrayList<FileWrapper> mList = mFileList;

        public void run(){
            filterFile(mTypeMap, mList, handleSQL(mCurrentPath, mTypeMap));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mSearchStop && mList == mFileList) {
                        mSearchListener.onSearchFinish(mList);
                    }
                }});
        }
    }

    /**
     * Builds the WHERE clause. Example: path /sdcard/Music with one suffix .mp3 gives title NOT
     * LIKE '.%' AND _data LIKE '/sdcard/Music%' AND (_data LIKE '%.mp3' OR 0=1), plus any volume
     * exclusions.
     */
    private String handleSQL(String currentPath,
            HashMap<Integer, String> typeMap) {
        PathHelper pathHelper = new PathHelper(mContext);

        String sql = Media.TITLE + " NOT LIKE '.%'";
        StringBuffer ex = new StringBuffer(sql);
        if(currentPath != null) {
            // Mount mode 0 falls through to 1, so it may exclude both volumes; mode 1 only checks
            // the internal one; other modes add no exclusion.
            int mode = Environment.getTheWayOfMounting(mContext);
            // single quotes in folder names are doubled for the SQL literal
            ex.append(" AND ").append(Media.DATA).append(" LIKE ")
                .append("'" + currentPath.replace("'", "''") + "%'");
            switch (mode)
            {
            case 0:
                if(!pathHelper.isAtExternalSD(currentPath) &&
                        !pathHelper.isRootExternalPath(currentPath)) {
                    ex.append(" AND ").append(Media.DATA).append(" NOT LIKE ")
                        .append("'" + Environment.getExternalSdPath(mContext) + "%'");
                }
                //no break here
            case 1:
                if(!pathHelper.isAtInternalSD(currentPath) &&
                        !pathHelper.isRootInternalPath(currentPath)) {
                    ex.append(" AND ").append(Media.DATA).append(" NOT LIKE ")
                        .append("'" + Environment.getInternalSdPath(mContext) + "%'");
                }
                break;
            default:
                break;
             }
         }

        // The suffix clause is added only when neither key 2 nor key 1 is present. Each non-empty
        // suffix ends in OR, closed by 0=1, which matches nothing; with no suffixes, 1=1 keeps
        // every row.
        if(!typeMap.containsKey(2)
                && !typeMap.containsKey(1)) {
            Iterator<Integer> keysted = typeMap.keySet().iterator();
            boolean hasConditions = false;
            ex.append(" AND (");
            while (keysted.hasNext()) {
                String suffix = typeMap.get(keysted.next());
                if(!TextUtils.isEmpty(suffix)) {
                    ex.append(Media.DATA).append(" LIKE ").append("'%")
                        .append(suffix).append("' OR ");
                    hasConditions = true;
                }
            }
            if(hasConditions) {
                ex.append("0=1)");
            } else {
                ex.append("1=1)");
            }
        }
        sql = ex.toString();
        Log.d(TAG, "handleSQL sql = " + sql);
        return sql;
    }

    /**
     * Runs the query and adds each row whose FileWrapper type is a typeMap key, a second check
     * after the SQL suffix match. A null or empty cursor adds nothing, and a stop request leaves
     * the list partial. The finally block closes the cursor on every return.
     */
    private void filterFile(HashMap<Integer, String> typeMap,
            ArrayList<FileWrapper> fileList, String queryConditions) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    MediaHelper.FILE_URI, projection, queryConditions, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }

            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int counter = 0; counter < count; ++counter) {
                  if(mSearchStop) {
                      return;
                  }
                FileWrapper file = new FileWrapper(cursor.getString(
                        cursor.getColumnIndex(Media.DATA)));
                if(typeMap.containsKey(file.getType())) {
                    fileList.add(file);
                }
                cursor.moveToNext();
            }
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void setOnSearchFileListener(OnSearchFileListener searchFileListener) {
        mSearchListener = searchFileListener;
    }
}
