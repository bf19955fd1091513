package com.oppo.filemanager.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.provider.FileColumns;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.category.CategoryGalleryFragment;
import com.oppo.filemanager.view.category.CategoryGalleryItemView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CategoryHelper {

    private static final String TAG = "CategoryHelper";

    private static final String IGNORED_CATEGORY_PATH_TABLE_NAME = "ignored_category_path";

    public static final String DATA = "_data";

    public static final String END_STR = "log.txt";

    public static final long MIN_SIZE = 100;

    public static final int CATEGORY_IMAGE = 0x01;

    public static final int CATEGORY_AUDIO = 0x02;

    public static final int CATEGORY_VIDEO = 0x04;

    public static final int CATEGORY_DOC = 0x08;

    public static final int CATEGORY_APK = 0x10;

    public static final int CATEGORY_COMPRESS = 0x20;

    public static final int CATEGORY_ENCRYPT = 0x40;

    public static final int CATEGORY_OTHER = 0x80;

    private Context mContext;

    private Handler mHandler;

    private ExecutorService executor = null;

    private String[] mIgnoredPathByUirString;

    public CategoryHelper(Handler handler, Context context) {
        this.mHandler = handler;
        this.mContext = context;
    }

    public long[] getCount(int categoryType) {
        Cursor cursor = null;
        long[] countAndSize;
        int i = 0;
        mIgnoredPathByUirString = null; // this is useful for refreshing ignore list!!!!

        countAndSize = new long[2];
        try {
            cursor = mContext.getContentResolver().query(getUri(categoryType), new String[] {
                DATA
            }, getCountSql(categoryType), null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                countAndSize[0] = 0;
                countAndSize[1] = 0;
                Thread currentThread = Thread.currentThread();
                int count = cursor.getCount();
                for (i = 0; i < count && !currentThread.isInterrupted(); i++) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        FileWrapper file = new FileWrapper(path);
                        if (file.exists()
                                && !file.isDirectory() && true != isIgnoredPath(categoryType, path)) {
                            if (categoryType == CATEGORY_DOC) {
                                // skip tiny files and log files of type 512
                                if (file.getType() == 512) {
                                    if (file.length() <= MIN_SIZE
                                            || file.getBaseNameWithExt().endsWith(END_STR)) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                }
                            }
                            countAndSize[0]++;
                            countAndSize[1] += file.length();
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (CursorWindowAllocationException te) {
            Log.e(TAG, "cursor error");
            te.printStackTrace();
        } catch (SQLiteDatabaseCorruptException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return countAndSize;
    }

    public void asyncLoadCount(final TextView viewCount, final TextView viewSize,
            final int category) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            public void run() {
                long[] countAndSize = getCount(category);
                final long count = countAndSize[0];
                final long size = countAndSize[1];

                saveData(category, count, size);

                mHandler.post(new Runnable() {
                    public void run() {
                        viewCount.setText("(" + count + ")");
                        viewSize.setText(Utils.byteCountToDisplaySize(size));
                    }
                });
            }
        });
    }

    public void asyncLoadCount(final CategoryGalleryItemView itemView, final int position,
            final int category) {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            public void run() {
                long[] countAndSize = getCount(category);
                final long count = countAndSize[0];
                final long size = countAndSize[1];

                saveData(category, count, size);

                mHandler.post(new Runnable() {
                    public void run() {
                        itemView.updateTextInfo(position, count, Utils.byteCountToDisplaySize(size));
                    }
                });
            }
        });
    }

    public void stopAsyncLoadCount() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            Log.v("executor.isShutdown()");
        }
    }

    private void saveData(int category, int count) {
        int position = 0;
        switch (category) {
            case CATEGORY_IMAGE:
                position = 2;
                break;
            case CATEGORY_VIDEO:
                position = 1;
                break;
            case CATEGORY_AUDIO:
                position = 0;
                break;
            case CATEGORY_DOC:
                position = 3;
                break;
            case CATEGORY_APK:
                position = 4;
                break;
            case CATEGORY_COMPRESS:
                position = 5;
                break;
        }
        CategoryGalleryFragment.mPreCount[position] = count;
    }

    private void saveData(int category, long count, long size) {
        String countKey = null;
        String sizeKey = null;
        String name = null;
        switch (category) {
            case CATEGORY_IMAGE:
                countKey = "last_image_count";
                sizeKey = "last_image_size";
                name = "image";
                break;
            case CATEGORY_VIDEO:
                countKey = "last_video_count";
                sizeKey = "last_video_size";
                name = "video";
                break;
            case CATEGORY_AUDIO:
                countKey = "last_audio_count";
                sizeKey = "last_audio_size";
                name = "audio";
                break;
            case CATEGORY_DOC:
                countKey = "last_doc_count";
                sizeKey = "last_doc_size";
                name = "doc";
                break;
            case CATEGORY_APK:
                countKey = "last_apk_count";
                sizeKey = "last_apk_size";
                name = "apk";
                break;
            case CATEGORY_COMPRESS:
                countKey = "last_compress_count";
                sizeKey = "last_compress_size";
                name = "compress";
                break;
        }
        if (countKey != null && sizeKey != null) {
            Log.v(DATA, name + "|| count = " + count + "; size = " + size);
            if (mContext != null) {
                Utils.writeCategoryItemNewRecordToFiles(mContext, count, countKey, size, sizeKey);
            }
        }
    }

    public Uri getUri(int categoryType) {
        Uri uri = MediaHelper.FILE_URI;

        switch (categoryType) {
            case CATEGORY_AUDIO:
                uri = MediaHelper.AUDIO_MEDIA_URI;
                break;
            case CATEGORY_VIDEO:
                uri = MediaHelper.VIDEO_MEDIA_URI;
                break;
            case CATEGORY_IMAGE:
                uri = MediaHelper.IMAGES_MEDIA_URI;
                break;
            case CATEGORY_ENCRYPT:
                uri = FileColumns.FILEENCRYPT_CONTENT_URI;
                break;
        }
        return uri;
    }

    public String getCountSql(int categoryType) {
        StringBuilder sql = new StringBuilder("");
        switch (categoryType) {
            case CATEGORY_IMAGE:
                break;
            case CATEGORY_AUDIO:
                break;
            case CATEGORY_VIDEO:
                break;
            case CATEGORY_DOC:
                sql.append("title").append(" NOT LIKE '.%' ").append(" AND (");
                for (String extension : TypeHelper.CATEGORY_DOC) {
                    sql.append(DATA).append(" LIKE '%").append(extension).append("' OR ");
                }
                sql.delete(sql.lastIndexOf(" OR "), sql.length());
                sql.append(")");
                break;
            case CATEGORY_APK:
                sql.append("title").append(" NOT LIKE '.%' ").append(" AND (");
                sql.append(DATA).append(" LIKE '%.apk'");
                sql.append(")");
                break;
            case CATEGORY_COMPRESS:
                sql.append("title").append(" NOT LIKE '.%' ").append(" AND (");
                for (String extension : TypeHelper.CATEGORY_COMPRESS) {
                    sql.append(DATA).append(" LIKE '%").append(extension).append("' OR ");
                }
                sql.delete(sql.lastIndexOf(" OR "), sql.length());
                sql.append(")");
                break;
            default:
                break;
        }
        return sql.toString();
    }

    private boolean isIgnoredPath(int categoryType, String path) {
        boolean ignored = false;
        switch (categoryType) {
            case CATEGORY_IMAGE:
            case CATEGORY_DOC:
                ignored = isIgnoredDocPathWithType(path, categoryType);
                break;

            default:
                break;
        }

        return ignored;
    }

    private boolean isIgnoredDocPathWithType(String path, int categoryType) {
        if (mIgnoredPathByUirString == null) {
            String cachedFilePath = mContext.getResources().getString(R.string.resourceFile);

            if (cachedFilePath != null && new File(cachedFilePath).length() > 0) {
                Cursor cursor = null;
                String whereClause =
                        "category_type = " + categoryType + " OR category_type = 0";
                SQLiteDatabase orignalDB =
                        SQLiteDatabase.openDatabase(cachedFilePath, null, SQLiteDatabase.OPEN_READONLY);
                cursor =
                        orignalDB.query(IGNORED_CATEGORY_PATH_TABLE_NAME, null,
                                whereClause, null, null, null, null);

                cursor.moveToFirst();

                int count = cursor.getCount();
                mIgnoredPathByUirString = new String[count];

                for (int i = 0; i < count; i++) {
                    String ignoredPath =
                            cursor.getString(cursor.getColumnIndexOrThrow("ignored_path"));
                    mIgnoredPathByUirString[i] = ignoredPath;

                    cursor.moveToNext();
                }

                Log.d(TAG, "Reading ignored path database finished.");

                cursor.close();
                orignalDB.close();
            } else {
                Log.e(TAG, "original db not exist!");
                return false;
            }
        }

        if (mIgnoredPathByUirString != null) {
            for (int i = 0; i < mIgnoredPathByUirString.length; i++) {
                if (path.startsWith(mIgnoredPathByUirString[i])) {
                    return true;
                }
            }
        }

        return false;
    }

}
