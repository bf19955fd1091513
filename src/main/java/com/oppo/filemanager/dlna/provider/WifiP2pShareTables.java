/*
 * Holds the column names of the share database and the projections used to read MediaStore rows
 * and share rows, so writers and readers agree on the names.
 */
package com.oppo.filemanager.dlna.provider;

import android.provider.MediaStore;

public class WifiP2pShareTables {

    /** MediaStore audio columns read by DataBaseUtil.readAudio. */
    public static final String[] AUDIO_COLUMNS = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST
    };

    /** MediaStore video and image columns read by DataBaseUtil.readVideo and readPhoto. */
    public static final String[] VIDEO_IMAGE_COLUMNS = new String[] {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA
    };

    /** Columns of the share tables read by DataBaseUtil.readDoc and getResultWithUri. */
    public static final String[] IMAGE_DOC_PROJECTION = new String[] {
            WifiP2pShareColumns._ID,
            WifiP2pShareColumns.TITLE,
            WifiP2pShareColumns.PATH,
            WifiP2pShareColumns.DATA,
            WifiP2pShareColumns.IMPORT_URI,
            WifiP2pShareColumns.MIMETYPE,
            WifiP2pShareColumns.SIZE,
            WifiP2pShareColumns.ACCESSIBLE_URI
    };

    /**
     * Column names shared by the share tables; the provider narrows row URIs with _ID and, on
     * insert, fills PATH and TITLE from IMPORT_URI.
     */
    public interface WifiP2pShareColumns {
        String _ID = "_id";
        String CONTAINER_ID = "container_id";
        String TITLE = "title";
        String PATH = "path";
        String MIMETYPE = "mimetype";
        /**
         * Spelled the same as MediaStore's data column, "_data".
         */
        String DATA = "_data";
        String IMPORT_URI = "import_uri";
        String ARTIST = "artist";
        String ALBUM = "album";
        String SIZE = "size";
        String SHARE_TIME = "share_time";
        String ACCESSIBLE_URI = "accessible_uri";
        String CLASS_RESOURCE = "class_resource";
        String CURRENT_BYTES = "current_bytes";
        String STATE = "state";
    }
}
