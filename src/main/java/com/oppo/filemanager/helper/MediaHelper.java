package com.oppo.filemanager.helper;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;

import java.io.File;

public class MediaHelper {
    private static final String TAG = "MediaHelper";
    private static final String SIZE = "_size";
    public final static Uri VIDEO_MEDIA_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public final static Uri AUDIO_MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public final static Uri IMAGES_MEDIA_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public final static Uri FILE_URI = MediaStore.Files.getContentUri("external");

    /**
     * This method is to get the proper uri for this media file. If the
     * specified file does not exist in database, we will return the URI of its
     * file path.
     * @param context A context object to get content resolver
     * @param fileWrapper the specifed file object.
     * @return A proper uri of the specified file , maybe is fileUri, return
     *         null if the uri cursor is null.
     **/

    public static Uri getUri(Context context, FileWrapper fileWrapper) {
        Uri retUri = null;
        ContentResolver cr = context.getContentResolver();
        String colums[] = {
            BaseColumns._ID
        };
        String where = MediaColumns.DATA + " = ?";
        Uri uri = getUri(fileWrapper.getType());
        Log.v(TAG, "getUri(Context context, FileWrapper file) dbUri=" + uri);

        Cursor cursor = cr.query(uri, colums, where, new String[] {
                fileWrapper.getAbsolutePath()
        }, null);

        long id;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(0);
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            } else {
                retUri = Uri.fromFile(fileWrapper);
                if (null != cursor)
                    cursor.close();
                return retUri;
            }
            Uri deleteUri = ContentUris.withAppendedId(uri, id);
            retUri = deleteUri;
            if (null != cursor) {
                cursor.close();
            }
        }
        return retUri;

    }

    /**
     * This method get uri according to type.
     * @param mediatype Media type to identify which uri need to get.
     * @return Uri for manage file type.
     */
    public static Uri getUri(int mediatype) {
        Uri uri = null;
        if (8 == mediatype || 67108864 == mediatype
                || 134217728 == mediatype) {
            uri = AUDIO_MEDIA_URI;
        } else if (16 == mediatype) {
            uri = VIDEO_MEDIA_URI;
        } else if (4 == mediatype) {
            uri = IMAGES_MEDIA_URI;
        } else {
            uri = FILE_URI;
        }
        return uri;
    }

    /**
     * This method will calculate the space of the media file type.
     * @param uri the point which media file type this method will be
     *            calculated.
     * @return long value.
     */
    public static long getMediaSpace(Uri uri, Context context) throws Exception {
        long spaceSize = 0;
        Cursor cursor = null;
        String colums[] = {
            MediaColumns.DATA
        };

        try {

            cursor = context.getContentResolver().query(uri, colums, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // only count files that still exist, stop when interrupted
                Thread curThread = Thread.currentThread();
                for (int i = 0, size = cursor.getCount(); i < size
                        && !curThread.isInterrupted(); i++) {
                    String filePath = cursor.getString(0);
                    if (filePath != null && new File(filePath).exists()) {
                        spaceSize += new File(cursor.getString(0)).length();
                    }
                    cursor.moveToNext();
                }
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return spaceSize;
    }

    private static String getWhere(Context context, String path) {
        String where = null;
        // the constructor sets up the root paths used below
        new PathHelper(context);
        int mountedFlag = Environment.getTheWayOfMounting(context);
        if (path.equals(PathHelper.ROOT_EXTERNAL_PATH)) {
            if (1 == mountedFlag) {
                where = MediaColumns.DATA + " LIKE '" + PathHelper.ROOT_EXTERNAL_PATH + "%'";
                if (Environment.isInternalSDMounted(context)) {
                    where += " AND " + MediaColumns.DATA + " NOT LIKE '"
                            + PathHelper.ROOT_INTERNAL_PATH + "%'";
                }
            } else {
                where = MediaColumns.DATA + " LIKE '" + PathHelper.ROOT_EXTERNAL_PATH + "%'";
            }
        } else if (path.equals(PathHelper.ROOT_INTERNAL_PATH)) {
            if (0 == mountedFlag) {
                where = MediaColumns.DATA + " LIKE '" + PathHelper.ROOT_INTERNAL_PATH + "%'";
                if (Environment.isExternalSDMounted(context)) {
                    where += " AND " + MediaColumns.DATA + " NOT LIKE '"
                            + PathHelper.ROOT_EXTERNAL_PATH + "%'";
                }
            } else {
                where = MediaColumns.DATA + " LIKE '" + PathHelper.ROOT_INTERNAL_PATH + "%'";
            }
        }
        Log.v(TAG, "path = " + path);
        Log.v(TAG, "mountedFlag = " + mountedFlag);
        Log.v(TAG, "where =" + where);
        return where;
    }

    /**
     * This method will calculate the space of the media file type under the
     * given storage root.
     * @param uri the point which media file type this method will be
     *            calculated.
     * @return long value.
     */
    public static long getMediaSpace(Uri uri, String path, Context context) throws Exception {
        String colums[] = {
            "SUM(" + MediaColumns.SIZE + ")"
        };
        long spaceSize = 0;
        String where = getWhere(context, path);

        Cursor cursor = context.getContentResolver().query(uri, colums, where, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    spaceSize = cursor.getLong(0);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return spaceSize;
    }

    public static long getSpaceByType(Context context, String[] type) {
        StringBuilder where = new StringBuilder("");
        long spaceSize = 0;
        Cursor cursor = null;
        String colums[] = {
            MediaColumns.DATA
        };
        for (String element : type) {
            where.append(MediaColumns.DATA).append(" LIKE '%").append(element).append("' OR ");
        }
        int idx = where.lastIndexOf(" OR ");
        where.delete(idx, where.length());

        try {
            cursor = context.getContentResolver().query(FILE_URI, colums, where.toString(), null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // only count files that still exist, stop when interrupted
                Thread curThread = Thread.currentThread();
                for (int i = 0, size = cursor.getCount(); i < size
                        && !curThread.isInterrupted(); i++) {
                    String filePath = cursor.getString(0);
                    if (filePath != null && new File(filePath).exists()) {
                        spaceSize += new File(cursor.getString(0)).length();
                    }
                    cursor.moveToNext();
                }
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return spaceSize;
    }

    public static long getSpaceByType(Context context, String[] type, String path) {
        StringBuilder where;
        long result = 0;
        String colums[] = {
            "SUM(" + MediaColumns.SIZE + ")"
        };

        where = new StringBuilder("");
        for (String string : type) {
            where.append(MediaColumns.DATA).append(" LIKE '%").append(string).append("' OR ");
        }
        int idx = where.lastIndexOf(" OR ");
        where.delete(idx, where.length());
        String whereLocation = getWhere(context, path);
        if (null != whereLocation) {
            where.append(") AND ").append(whereLocation);
            where = new StringBuilder("(").append(where);
        }
        Log.v(TAG, "sql =" + where.toString());
        Log.v(TAG, "path =" + path);
        Cursor cursor = null;
        cursor = context.getContentResolver().query(FILE_URI, colums, where.toString(), null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getLong(0);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return result;
    }

    public static long getWordSpace(Context context) {
        StringBuilder where = new StringBuilder("");
        long spaceSize = 0;
        Cursor cursor = null;
        String columns[] = {
            "SUM(" + MediaColumns.SIZE + ")"
        };
        for (String element : TypeHelper.CATEGORY_DOC) {
            where.append(MediaColumns.DATA).append(" LIKE '%").append(element).append("' OR ");
        }
        int idx = where.lastIndexOf(" OR ");
        where.delete(idx, where.length());

        cursor = context.getContentResolver().query(FILE_URI, columns, where.toString(), null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    spaceSize = cursor.getLong(0);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return spaceSize;
    }

    /**
     * This method delete the specified media database item from media manager.
     * @param context A context object to get resolver.
     * @param fileWrapper specified file object needs to delete.
     * @return if database was operated success,it will return true, otherwise
     *         it will return false.
     */

    public static boolean deleteMediaDBFile(Context context, FileWrapper fileWrapper) {

        if (null == fileWrapper) {
            return false;
        }

        if (!Utils.isOperateDatabase(context, fileWrapper.getAbsolutePath())) {
            return true;
        }

        Uri uri = getUri(fileWrapper.getType());
        if (null == uri) {
            return false;
        }

        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("deletedata", "false");
        uri = builder.build();

        String where = MediaColumns.DATA + " = ?";
        String[] args;
        if (fileWrapper.getType() == 2) {
            where = MediaColumns.DATA + " like ?";
            args = new String[] {
                fileWrapper.getAbsolutePath() + File.separator + "%"
            };
        } else {
            args = new String[] {
                fileWrapper.getAbsolutePath()
            };
        }
        try {
            Log.v(TAG, "uri=" + uri + "|where =" + where + args[0]);

            int ret = 0;

            if (fileWrapper.getType() == 2) {
                // remove the folder entry itself, its children are removed below
                context.getContentResolver().delete(uri, MediaColumns.DATA + " = ?",
                        new String[] {
                            fileWrapper.getAbsolutePath()
                        });
            }

            ret = context.getContentResolver().delete(uri, where, args);

            Log.v(TAG, "count =" + ret);

            if (ret <= 0) {
                Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    BaseColumns._ID
                }, where, args, null);
                if (cursor != null && (cursor == null || cursor.getCount() != 0)) {
                    if (cursor != null)
                        cursor.close();
                    return false;
                }
                if (cursor != null)
                    cursor.close();
            }
        } catch (UnsupportedOperationException e) {
            Log.v(TAG, e.toString());
            return false;
        } catch (SQLiteDiskIOException e) {
            Log.e(TAG, "delete db error");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * This method will update a media database item's path.
     * @param context A context object to get resolver.
     * @param oldFile A old target file object to be store in the database.
     * @param newFile A target file object to be store in the database.
     * @return True if update database success,otherwise false.
     */

    private static boolean updateFileNameInMediaDB(Context context, FileWrapper oldFile,
            FileWrapper newFile) {
        boolean bRet;
        if (null == oldFile || null == newFile)
            return false;
        Uri uri = getUri(oldFile.getType());
        if (null == uri)
            return false;

        // update mediaProvider database
        String where = MediaColumns.DATA + " = ?";
        String[] args = new String[] {
            oldFile.getAbsolutePath()
        };
        bRet = true;
        ContentValues values = new ContentValues();
        values.put(MediaColumns.DATA, newFile.getAbsolutePath());
        values.put(MediaColumns.DISPLAY_NAME, newFile.getName());

        if (oldFile.getType() == 2) {
            values.put(MediaColumns.TITLE, newFile.getName());
        } else if (null != newFile.getName()) {
            int index = newFile.getName().lastIndexOf(".");
            if (index > 0)
                values.put(MediaColumns.TITLE, newFile.getName().substring(0, index));
            else
                values.put(MediaColumns.TITLE, newFile.getName());
        }

        // Update to MediaStore
        String oldParentName = null;
        String bucketid = null;
        FileWrapper parentFile = oldFile.getParentFile();
        if (null != parentFile && parentFile.exists()) {
            oldParentName = parentFile.getName();
            bucketid = getBucketId(parentFile.getAbsolutePath());
        }

        if (null != oldParentName && null != bucketid) {
            if (true == uri.equals(MediaHelper.VIDEO_MEDIA_URI)
                    || true == uri.equals(MediaHelper.IMAGES_MEDIA_URI)) {
                FileWrapper newParentFile = newFile.getParentFile();
                if (null != newParentFile) {
                    values.put(MediaStore.Video.VideoColumns.BUCKET_ID,
                            getBucketId(newParentFile.getAbsolutePath()));
                    values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                            newParentFile.getName());
                }
            }

        }

        try {
            context.getContentResolver().update(uri, values, where, args);
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * This method gets the specified folder id which was calculated according
     * to its path.
     * @param path Specified folder absolutePath.
     * @return folder id.
     */

    private static String getBucketId(String path) {
        String bucketid = null;
        if (null != path) {
            bucketid = String.valueOf(path.toLowerCase().hashCode());
        }

        return bucketid;
    }

    /**
     * This method will update a media database folder item's path and all its
     * sub-items path.
     * @param context A context object to get resolver.
     * @param oldParentFile A old target folder to be store in the database.
     * @param newFile A new target folder to be store in the database.
     * @return True if update database success,otherwise false.
     */

    public static boolean updateFolderNameInMediaDB(Context context, FileWrapper oldParentFile,
            FileWrapper newFile) {
        boolean ret = false;
        if (oldParentFile == null || newFile == null) {
            return false;
        } else {
            if (!Utils.isOperateDatabase(context, newFile.getAbsolutePath())) {
                return true;
            }
        }

        if (oldParentFile.getType() == 2) {
            if (Utils.isOppoRomPlatform(context) && !Utils.isOppoDEV(context)) {
                Log.v(TAG, "other platform");
                FileWrapper[] subfiles = oldParentFile.listFiles();
                if (null == subfiles || subfiles.length == 0) {
                    ret = updateFileNameInMediaDB(context, oldParentFile, newFile);
                } else {
                    ret = updateFileNameInMediaDB(context, oldParentFile, newFile);
                    for (FileWrapper file : subfiles) {
                        String subfilename = file.getName();
                        FileWrapper newSubFile = new FileWrapper(newFile.getAbsolutePath(),
                                subfilename);

                        if (file.getType() == 2) {
                            if (updateFolderNameInMediaDB(context, file, newSubFile) && ret) {
                                ret = true;
                            } else {
                                ret = false;
                            }
                        } else {
                            if (updateFileNameInMediaDB(context, file, newSubFile) && ret) {
                                ret = true;
                            } else {
                                ret = false;
                            }
                        }
                    }
                }
            }
            else {
                // let the media provider rename the folder and its contents
                Log.v(TAG, "rom platform");
                String providerCallMethod = "oppoFileManagerRenameDir";
                Bundle bundle = new Bundle();
                bundle.putString("oldPath", oldParentFile.getAbsolutePath());
                bundle.putString("newPath", newFile.getAbsolutePath());
                Uri uri = MediaHelper.getUri(oldParentFile.getType());
                context.getContentResolver().call(uri, providerCallMethod, null, bundle);
                ret = true;

            }
        }
        // media type
        else {
            ret = updateFileNameInMediaDB(context, oldParentFile, newFile);
        }
        return ret;
    }

    public static boolean updateFileNameWithExtentionInMediaDB(Context context,
            FileWrapper oldFile,
            FileWrapper newFile) {
        Log.d(TAG, "updateFileNameWithExtentionInMediaDB oldFile.path = " + oldFile.getPath());
        MediaHelper.deleteMediaDBFile(context, oldFile);
        MediaHelper.insertFileMediaDB(context, newFile);

        return true;
    }

    /**
     * This method asks the media scanner to insert a media file item into the
     * database.
     * @param context A context object to get resolve or sendBroadcast.
     * @param newFile A new target file object to be store in the database.
     */
    public static void insertFileMediaDB(Context context, FileWrapper newFile) {
        if (newFile == null || !newFile.exists()) {
            return;
        }

        if (!Utils.isOperateDatabase(context, newFile.getAbsolutePath())) {
            return;
        }

        Log.v(TAG, "insertFileMediaDB");
        Uri uri = Uri.fromFile(newFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * This method for show a dialog which contains all applications which can
     * set image.
     */
    public static boolean getSetImageIntent(FileWrapper fileWrapper, Context mContext) {

        String where = MediaColumns.DATA + " = ?";
        String[] args = new String[] {
            fileWrapper.getAbsolutePath()
        };
        String[] columns = new String[] {
                MediaColumns._ID, MediaColumns.MIME_TYPE
        };

        Uri tmpuri = getUri(fileWrapper.getType());
        Uri uri = null;
        Cursor cursor = mContext.getContentResolver().query(tmpuri, columns, where, args, null);
        String fileType = "image/*";
        if (null == cursor || cursor.getCount() == 0) {
            uri = Uri.fromFile(fileWrapper);
        } else {
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            fileType = cursor.getString(1);
            uri = ContentUris.withAppendedId(tmpuri, id);
        }

        if (null != cursor) {
            cursor.close();
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, fileType);
        intent.putExtra("mimeType", fileType);
        mContext.startActivity(Intent.createChooser(intent,
                mContext.getText(R.string.dialog_title_setImage)));
        return true;
    }

    /**
     * This method for set the select audio as ringtone.
     * @param fileWrapper the media files that user select
     */
    public static boolean setAudioAsRingtone(Context context, FileWrapper fileWrapper) {
        boolean returnValue = true;
        Uri uri = MediaHelper.getUri(context, fileWrapper);
        Log.v(TAG, "setAudioAsRingtone uri =" + uri);
        if (null != uri) {
            Intent settingIntent = new Intent("com.oppo.music.set_ringtone");
            settingIntent.putExtra("audio_uri", uri.toString());
            if (Utils.getStorageByPath(context, fileWrapper.getAbsolutePath()) == 2) {
                TOAST.SHORT_SHOW(context, R.string.set_as_ringtone_error);
            } else {
                try {
                    context.startActivity(settingIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    TOAST.SHORT_SHOW(context, R.string.set_as_ringtone_error);
                }
            }
        } else {
            String text = context.getString(R.string.toast_ringtone_set_error);
            TOAST.SHORT_SHOW(context, text);
            returnValue = false;
        }

        return returnValue;
    }
}
