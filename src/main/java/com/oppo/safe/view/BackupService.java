/*
 * Copies the rows of the provider table at EncryptionColumns.FILE_URI into a standalone SQLite
 * file, encryption.db, inside the safe folder, or reads that file back and reinserts its rows
 * through the provider. onCreate picks the safe folder on internal storage if it is mounted, else
 * on external storage, and fixes the database path. onStart reads the requested operation from the
 * intent and runs it on a worker thread whose body is run(). For recovery, onStart also restores
 * the saved lock mode and password, and the static listener is told when reinsertion starts and
 * ends. When the worker finishes, it posts stopSelf to the main-thread handler.
 */
package com.oppo.safe.view;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oppo.filemanager.utils.Environment;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Started rather than bound, and it is also the Runnable given to its own worker thread, so state
 * set in onCreate and onStart is read by run() on that thread.
 */
public class BackupService extends Service implements Runnable {
    private static final String TAG = "BackupService";

    /**
     * 作为startService 的intentd 的额外参数,表示希望进行备份操作,这也是默认的操作
     */
    public static final int BACKUP = 1;

    /**
     * 作为startService 的intentd 的额外参数,表示希望能够进行恢复操作
     */
    public static final int REVOCER = 0;

    // 说明这个Service是进行什么操作，是备份还是恢复
    public static final String OPERATE_TYPE = "operate_type";

    // Context for this Service
    private Context mContext;

    /**
     * 表示当前操作类型
     */
    private int mOperateType = BACKUP;

    /**
     * the backup complete listener
     */
    private static OnRecoverCompleteListener mListener;

    /**
     * bind is not supported
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so work is requested only through startService
        // intents.
        return null;
    }

    /**
     * the handler ,which is excute in Main thread ,binded with Main looper
     */
    private Handler mHandler;

    /**
     * the thread for backup or revocer
     */
    private Thread mBackupThread = null;

    /**
     * 初始化存储路径和数据库路径
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // run() posts stopSelf through this handler, so the stop happens on the thread that
        // created the service rather than on the worker.
        mHandler = new Handler();

        mInternalPath = Environment.getInternalSdPath(mContext);
        mExternalPath = Environment.getExternalSdPath(mContext);

        String safeRootPath = null;
        // Internal storage wins when both are mounted. With neither mounted, the service stops and
        // mDBPathInPhone stays null, so createDatabaseInPhone returns null and the recovery branch
        // of run() is skipped.
        if (Environment.isInternalSDMounted(mContext)) {
            safeRootPath = SafeUtils.getSafeFolder(mInternalPath);
        } else if (Environment.isExternalSDMounted(mContext)) {
            safeRootPath = SafeUtils.getSafeFolder(mExternalPath);
        } else {
            Log.e(TAG, "storage can not be used");
            stopSelf();
            return;
        }

        File file = new File(safeRootPath);
        if (!file.exists()) {
            // mkdir creates only the last path segment, so the parent of the safe folder must
            // already exist.
            if (!file.mkdir()) {
                Log.e(TAG, "create safe root folder fail");
                stopSelf();
            }
        }
        mDBPathInPhone = safeRootPath + File.separator + "encryption.db";
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // A missing extra defaults to BACKUP. Any value other than BACKUP or REVOCER makes
            // run() do nothing except stop the service.
            mOperateType = intent.getIntExtra(OPERATE_TYPE, BACKUP);

            // A new thread is created for each start request. Because run() is synchronized on the
            // service, threads from overlapping requests execute one after another.
            mBackupThread = new Thread(this);
            mBackupThread.start();
            Log.v(TAG, "thread start");

            // The lock mode and password are restored here on the main thread, while the worker
            // thread reinserts the file rows.
            if (mOperateType == REVOCER) {
                recoverCacheData();
            }
        } else {
            Log.e(TAG, "intent == null");
            stopSelf();
        }
    }

    /**
     * 线程执行
     */
    @Override
    public synchronized void run() {
        switch (mOperateType) {
        case BACKUP:
            backupData();
            break;

        case REVOCER:
            // Recovery needs an existing backup file and a registered listener. Without a
            // listener, this thread restores nothing and no callback fires.
            if (mDBPathInPhone != null && new File(mDBPathInPhone).exists() && mListener != null) {
                mListener.onRecoverStart();

                // onRecoverComplete is called on this worker thread, not the main thread, so a
                // listener that touches UI must hand that work off itself.
                boolean result = recoverData();
                mListener.onRecoverComplete(result);
            }
            break;

        default:
            break;
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            });
        }
    }

    /**
     * Service 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    /**
     * Path of the Database in the local phone
     */
    private String mDBPathInPhone;

    /**
     * 创建在本地的数据库
     */
    private SQLiteDatabase createDatabaseInPhone() {
        SQLiteDatabase phoneDB = null;
        if (mDBPathInPhone == null) {
            return phoneDB;
        }

        // Deleting the old file first makes each backup replace the previous one entirely instead
        // of appending rows to it.
        if (new File(mDBPathInPhone).exists()) {
            new File(mDBPathInPhone).delete();
        }

        phoneDB = SQLiteDatabase.openOrCreateDatabase(mDBPathInPhone, null);
        try {
            // Column names, spelling included, must match those read by backupData and
            // recoverData. _id is generated in this file, so provider ids are not carried over.
            String sql = "CREATE TABLE file(orignal_path TEXT,root_path TEXT,orignal_size LONG,"
                    + "original_type INTEGER,encryption_name TEXT, _id INTEGER PRIMARY KEY);";
            phoneDB.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "createDatabaseInPhone, create the Database");
            e.printStackTrace();
            phoneDB = null;
        }
        return phoneDB;
    }

    /**
     * A null or empty provider cursor returns before createDatabaseInPhone is called. An empty
     * vault therefore leaves the previous backup file in place.
     */
    private void backupData() {
        Log.v(TAG, "backupData");
        Cursor cursor = null;
        SQLiteDatabase phoneDB = null;
        try {
            cursor = mContext.getContentResolver().query(EncryptionColumns.FILE_URI, null, null, null,
                    null);
            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }

            phoneDB = createDatabaseInPhone();
            if (phoneDB == null) {
                return;
            }

            // A new cursor starts before the first row. The loop then moves forward once per
            // iteration for exactly getCount() rows.
            cursor.moveToFirst();

            int count = cursor.getCount();
            String originalPath, rootPath, name;
            long originalSize;
            int originalType;
            String sql = null;
            int i;
            for (i = 0; i < count; i++) {
                originalPath = cursor.getString(cursor.getColumnIndexOrThrow("orignal_path"));
                rootPath = cursor.getString(cursor.getColumnIndexOrThrow("root_path"));
                name = cursor.getString(cursor.getColumnIndexOrThrow("encryption_name"));
                originalSize = cursor.getLong(cursor.getColumnIndexOrThrow("orignal_size"));
                originalType = cursor.getInt(cursor.getColumnIndexOrThrow("original_type"));

                sql = "insert into file(orignal_path,root_path,orignal_size,original_type,encryption_name) values "
                        + "(?,?,?,?,?);";
                // Bound arguments keep quotes in paths or names from breaking the statement. Each
                // row is a separate insert, with no surrounding transaction.
                phoneDB.execSQL(sql, new Object[] { originalPath, rootPath, originalSize, originalType, name });
                cursor.moveToNext();
            }
        } finally {
            // Both handles are closed on every exit, including the early returns above and any
            // exception from a column lookup.
            if (cursor != null) {
                cursor.close();
            }

            if (phoneDB != null) {
                phoneDB.close();
            }
        }

        // Reached only when the try block ends without returning early or throwing.
        Log.v(TAG, "backup complete");
    }

    /**
     * Opens the backup read-only and turns each row into an insert operation, sent through
     * applyBatch in groups of up to 200. Returns true for an empty backup and false if any batch
     * failed. Later batches are still attempted after a failure, and nothing in the provider is
     * deleted first.
     */
    private boolean recoverData() {
        SQLiteDatabase orignalDB = null;
        Cursor cursor = null;
        boolean success = true;
        try {
            orignalDB = SQLiteDatabase.openDatabase(mDBPathInPhone, null, SQLiteDatabase.OPEN_READONLY);

            cursor = orignalDB.query("file", null, null, null, null, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                return true;
            }

            cursor.moveToFirst();
            int i;
            int count;

            // 使用applyBatch 批量插入数据
            ArrayList<ContentProviderOperation> listOperation = null;
            // 当前的需要进行更新的值
            ContentValues values = null;

            String originalPath, rootPath, name;
            long originalSize;
            int originalType;
            count = cursor.getCount();

            ContentProviderOperation.Builder builder = null;

            for (i = 0; i < count; i++) {
                if (listOperation == null) {
                    listOperation = new ArrayList<ContentProviderOperation>();
                }

                // One ContentValues is reused across rows, and each iteration overwrites all five
                // keys.
                if (values == null) {
                    values = new ContentValues();
                }

                originalPath = cursor.getString(cursor.getColumnIndexOrThrow("orignal_path"));
                rootPath = cursor.getString(cursor.getColumnIndexOrThrow("root_path"));
                name = cursor.getString(cursor.getColumnIndexOrThrow("encryption_name"));
                originalSize = cursor.getLong(cursor.getColumnIndexOrThrow("orignal_size"));
                originalType = cursor.getInt(cursor.getColumnIndexOrThrow("original_type"));

                values.put("orignal_path", originalPath);
                values.put("root_path", rootPath);
                values.put("encryption_name", name);
                values.put("orignal_size", originalSize);
                values.put("original_type", originalType);

                builder = ContentProviderOperation.newInsert(EncryptionColumns.FILE_URI);
                builder.withValues(values);
                listOperation.add(builder.build());
                // 每积累200条提交一次
                if (listOperation.size() >= 200) {
                    // For example, 450 rows give batches of 200 and 200 inside the loop, then a
                    // final 50 in the flush below.
                    if (!applyBatch(listOperation)) {
                        success = false;
                    }
                    // Clearing after each submit keeps a failed batch from being sent again with
                    // the next one.
                    listOperation.clear();
                }
                cursor.moveToNext();
            }

            // Sends the remainder below 200. listOperation is still null only if the loop never
            // ran.
            if (listOperation != null && listOperation.size() > 0) {
                if (!applyBatch(listOperation)) {
                    success = false;
                }
                listOperation.clear();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (orignalDB != null) {
                orignalDB.close();
            }
        }

        return success;
    }

    /**
     * The two checked failures are logged and reported as false. Other runtime exceptions
     * propagate up to run().
     */
    private boolean applyBatch(ArrayList<ContentProviderOperation> listOperation) {
        boolean bool = true;
        try {
            mContext.getContentResolver().applyBatch(EncryptionColumns.FILE_URI.getAuthority(), listOperation);
        } catch (RemoteException e) {
            bool = false;
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            bool = false;
            e.printStackTrace();
        }
        return bool;
    }

    private String mInternalPath = null;
    private String mExternalPath = null;

    /**
     * Uses the same storage order as onCreate, internal first and then external. Nothing happens
     * if neither is mounted.
     */
    private void recoverCacheData() {
        if (Environment.isInternalSDMounted(mContext)) {
            recoverCacheData(mInternalPath);
        } else if (Environment.isExternalSDMounted(mContext)) {
            recoverCacheData(mExternalPath);
        }
    }

    /**
     * Each of the two files is optional. A missing file, a lock mode of -1 or a null password
     * leaves the currently saved value unchanged.
     */
    private void recoverCacheData(String rootPath) {
        String lockModePath = SafeUtils.getEncryptionPath(rootPath, "abcedomefas");
        if (new File(lockModePath).exists()) {
            int lockMode = SafeUtils.getLockMode(mContext, lockModePath);
            if (lockMode != -1) {
                SafeUtils.saveLockMode(mContext, lockMode);
            }
        }

        String passwordPath = SafeUtils.getEncryptionPath(rootPath, "adromcssapb");
        if (new File(passwordPath).exists()) {
            String password = SafeUtils.getPassword(mContext, passwordPath);
            if (password != null) {
                SafeUtils.savePassword(mContext, password);
            }
        }
    }

    /**
     * 设置恢复操作的监听
     *
     * @param listener
     *            当前的Listener对象
     */
    public static void setOnBackupCompleteListener(OnRecoverCompleteListener listener) {
        // The field is static, so the listener is not tied to one service instance. It must be set
        // before the recovery thread runs, because run() skips recovery when it is null.
        mListener = listener;
    }

    /**
     * 一个回调接口,告诉调用者恢复操作的开始和完成
     */
    public interface OnRecoverCompleteListener {
        /**
         * 恢复开始的时候调用
         */
        void onRecoverStart();

        /**
         * 恢复操作执行完成的时候的调用
         *
         * @param result
         *            表示是否执行成功
         */
        void onRecoverComplete(boolean result);
    }
}
