package com.oppo.filemanager.dlna.server;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.dlna.provider.WifiP2pShareProvider;
import com.oppo.filemanager.dlna.provider.WifiP2pShareTables;
import com.oppo.filemanager.dlna.ui.DlnaSharedPreferences;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Movie;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.Photo;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;
import org.jupnp.util.URIUtil;

public class DataBaseUtil {
    private static final String TAG = "DataBaseUtil";

    /**
     * Item kinds that select the class built in getResultWithUri; each value matches the parent
     * container id that the methods here assign: "1" photo, "2" audio, "3" video, "4" doc.
     */
    private static final int PHOTO = 1;
    private static final int AUDIO = 2;
    private static final int VIDEO = 3;
    private static final int DOC = 4;

    // local server IP
    private String serverIp = null;

    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Port of the local HTTP server, placed after serverIp in every resource and import URL and
     * searched for by readFileNameWithImportURI.
     */
    private int port;

    /**
     * The Wi-Fi address is resolved only once, so later URLs keep the address held at
     * construction. If getWifiAddress throws UnknownHostException the error is only printed,
     * serverIp stays null, and string concatenation then puts the text null in the host position.
     */
    public DataBaseUtil(Context context, int port) {
        mContext = context;
        this.port = port;
        mContentResolver = mContext.getContentResolver();

        // the Wi-Fi address, where HttpServerThread listens
        try {
            serverIp = WifiInfoHelper.getWifiAddress(context).getHostAddress();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Read audio files information from database
     */
    public int readAudio(DIDLContent didl, int firstresult, int maxresults) {
        // Adds up to maxresults MusicTrack items, starting at row firstresult. It returns the
        // count of all matching rows, not the number added, so a caller can report a total for
        // paging.
        String title;
        String path;
        String mimeType;
        long size;
        Cursor cursor = null;

        // Keeps only rows that MediaStore flags as music and that have a non-empty title. No sort
        // order is passed.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");
        where.append(" AND is_music=1");

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Columns are read by position: 0 id, 1 title, 2 size, 4 MIME type, 5 file path, 6 album,
        // 7 artist. Reordering AUDIO_COLUMNS would change what each read returns.
        cursor = mContentResolver.query(uri, WifiP2pShareTables.AUDIO_COLUMNS,
                where.toString(), null, null);
        int total = 0;

        String resourceUrl = null;
        String content_uri = null;
        // These locals keep their initial values in this method, so the URL always comes from
        // serverIp and port, and the filter check never blocks an item.
        boolean useAccessibleUri = false;
        String accessibleUri = null;
        boolean isRenderRegFilterOn = false;
        if (null != cursor && cursor.getCount() > 0) {
            total = cursor.getCount();

            // An out-of-range start, such as firstresult 12 when total is 10, makes moveToPosition
            // fail. The loop then runs zero times, and the method still returns 10.
            if (!cursor.moveToPosition(firstresult))
                maxresults = 0;

            // Each pass reads the current row and then advances. With total 10, firstresult 8 and
            // maxresults 5, rows 8 and 9 are read and the failing moveToNext ends the loop. A
            // skipped row still uses up an iteration, so fewer than maxresults items can be added.
            for (int i = 0; i < maxresults; i++) {
                long id = cursor.getLong(0);
                title = cursor.getString(1);
                content_uri = cursor.getString(5);
                mimeType = cursor.getString(4);
                size = cursor.getLong(2);
                String ablumName = cursor.getString(6);
                String artitstName = cursor.getString(7);

                path = null;

                if (content_uri != null) {
                    File files = new File(content_uri);
                    // strip the "file://" scheme
                    path = Uri.fromFile(files).toString()
                            .substring(7);
                }

                if (useAccessibleUri) {
                    resourceUrl = accessibleUri;
                } else {
                    resourceUrl = "http://" + serverIp + ":" + port + path;
                }

                // The URL is built before this check, but rows lacking a path or MIME type are
                // dropped here. The cursor is advanced by hand because continue skips the
                // moveToNext at the end of the loop.
                if (null == path || null == mimeType) {
                    Log.e(TAG, "readAudio: null == path || null == mimeType");
                    if (!cursor.moveToNext())
                        break;
                    continue;
                }

                // Splits, for example, audio/mpeg at index 5 into type audio and subtype mpeg. A
                // MIME type with no slash produces no item.
                int mIndex = mimeType.indexOf("/");
                if (!isRenderRegFilterOn) {
                    if (mIndex != -1) {
                        // Parent id 2 is the audio container. The artist fills both the creator
                        // and the artist arguments, and any null title, artist or album becomes
                        // not known.
                        didl.addItem(new MusicTrack("" + id,
                                "2",
                                title == null ? "not known" : title,
                                artitstName == null ? "not known"
                                        : artitstName,
                                ablumName == null ? "not known" : ablumName,
                                artitstName == null ? "not known"
                                        : artitstName, new Res(
                                        new MimeType(mimeType.substring(0,
                                                mIndex), mimeType
                                                .substring(mIndex + 1)), size,
                                        resourceUrl)));
                    }
                }
                if (!cursor.moveToNext())
                    break;
            }

        }
        // The cursor is closed whether or not any rows matched.
        if (cursor != null)
            cursor.close();
        return total;
    }

    /**
     * Read video file information from database
     */
    public int readVideo(DIDLContent didl, int firstresult, int maxresults) {

        String tag = "DataBaseUtil";
        String title;
        String path;
        String content_uri;
        String mimeType;
        long size;

        // Uses the same paging and return value as readAudio, but over all MediaStore videos with
        // a non-empty title and with no music-style flag.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // VIDEO_IMAGE_COLUMNS is read by position: 0 id, 1 title, 2 size, 4 MIME type, 5 file
        // path.
        Cursor cursor = mContentResolver.query(uri,
                WifiP2pShareTables.VIDEO_IMAGE_COLUMNS, where.toString(),
                null, null);

        int total = 0;

        String resourceurl = null;
        boolean useAccessibleUri = false;
        String accessibleUri = null;
        boolean isRenderRegFilterOn = false;
        if (null != cursor && cursor.getCount() > 0) {
            total = cursor.getCount();
            if (!cursor.moveToPosition(firstresult))
                maxresults = 0;

            for (int i = 0; i < maxresults; i++) {
                long id = cursor.getLong(0);
                title = cursor.getString(1);
                content_uri = cursor.getString(5);
                mimeType = cursor.getString(4);
                size = cursor.getLong(2);

                path = null;
                if (content_uri != null) {
                    File files = new File(content_uri);
                    // strip the "file://" scheme
                    path = Uri.fromFile(files).toString()
                            .substring(7);
                }

                if (useAccessibleUri) {
                    resourceurl = accessibleUri;
                } else {
                    resourceurl = "http://" + serverIp + ":" + port + path;
                }

                // As in readAudio, an incomplete row is skipped after advancing the cursor by
                // hand, and it still counts against maxresults.
                if (null == path || null == mimeType) {
                    Log.e(tag, "readVideo: null == path || null == mimeType");
                    if (!cursor.moveToNext())
                        break;
                    continue;
                }

                int mIndex = mimeType.indexOf("/");
                if (!isRenderRegFilterOn) {
                    if (mIndex != -1) {
                        // Parent id 3 is the video container. The resource carries the split MIME
                        // type, the size and the URL built above.
                        didl.addItem(new Movie("" + id,
                                "3",
                                title == null ? "not known" : title,
                                null == path ? "not known" : "not known",
                                new Res(new MimeType(mimeType.substring(0,
                                        mIndex), mimeType.substring(mIndex + 1)),
                                        size, resourceurl)));
                    }
                }

                if (!cursor.moveToNext())
                    break;
            }
        }

        if (cursor != null)
            cursor.close();
        return total;
    }

    /**
     * Read photo information from database
     */
    public int readPhoto(DIDLContent didl, int firstresult, int maxresults) {
        String tag = "DataBaseUtil";
        String title;
        String path;
        String content_uri;
        String mimeType;
        long size;

        // Uses the same paging scheme over MediaStore images and reads the same column positions
        // as readVideo.
        StringBuilder where = new StringBuilder();
        where.append("title != ''");

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = mContentResolver.query(uri,
                WifiP2pShareTables.VIDEO_IMAGE_COLUMNS, where.toString(), null,
                null);
        int total = 0;
        String resourceurl = null;
        boolean useAccessibleUri = false;
        String accessibleUri = null;
        boolean isRenderRegFilterOn = false;
        if (null != cursor && cursor.getCount() > 0) {
            total = cursor.getCount();
            if (!cursor.moveToPosition(firstresult))
                maxresults = 0;
            for (int i = 0; i < maxresults; i++) {
                long id = cursor.getLong(0);
                title = cursor.getString(1);
                content_uri = cursor.getString(5);
                mimeType = cursor.getString(4);
                size = cursor.getLong(2);
                path = null;

                if (content_uri != null) {
                    File files = new File(content_uri);
                    // strip the "file://" scheme
                    path = Uri.fromFile(files).toString()
                            .substring(7);
                }

                if (useAccessibleUri) {
                    resourceurl = accessibleUri;
                } else {
                    resourceurl = "http://" + serverIp + ":" + port + path;
                }

                if (null == path || null == mimeType) {
                    Log.e(tag, "readPhoto: null == path || null == mimeType");
                    if (!cursor.moveToNext())
                        break;
                    continue;
                }
                int mIndex = mimeType.indexOf("/");
                if (!isRenderRegFilterOn) {
                    if (mIndex != -1) {
                        // Parent id 1 is the photo container. The creator is the fixed text
                        // Creator and the following argument is an empty string.
                        didl.addItem(new Photo("" + id,
                                "1",
                                title == null ? "not known" : title,
                                "Creator", "", new Res(new MimeType(mimeType
                                        .substring(0, mIndex), mimeType
                                        .substring(mIndex + 1)), size,
                                        resourceurl)));
                    }
                }
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null)
            cursor.close();

        return total;
    }

    /**
     * Read doc information from database
     */
    public void readDoc(DIDLContent didl) {
        Cursor cursor;
        String title;
        String path;
        String mimeType;
        long size;
        String resourceurl;
        // Unlike the MediaStore reads, documents come from the share provider, with no paging and
        // no return value. Columns read are 1 title, 3 path, 4 import URI, 5 MIME type and 6 size,
        // plus accessible_uri looked up by name.
        cursor = mContentResolver.query(WifiP2pShareProvider.CONTENT_DOC_URI,
                WifiP2pShareTables.IMAGE_DOC_PROJECTION, null, null, null);

        if (null != cursor && cursor.getCount() > 0) {

            // Starting before the first row, moveToNext visits each row once, so continue on an
            // incomplete row simply moves to the next one.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                title = cursor.getString(1);
                path = cursor.getString(3);
                mimeType = cursor.getString(5);
                size = cursor.getLong(6);

                String accessibleUri = cursor.getString(cursor
                        .getColumnIndex("accessible_uri"));

                String importuri = cursor.getString(4);

                if (path != null) {
                    File files = new File(path);
                    // strip the "file://" scheme
                    path = Uri.fromFile(files).toString()
                            .substring(7);
                }

                // A stored accessible_uri takes the place of the URL built from serverIp, port and
                // the encoded path.
                if (accessibleUri == null) {
                    resourceurl = "http://" + serverIp + ":" + port + path;
                } else {
                    resourceurl = accessibleUri;
                }

                if (null == path || null == mimeType) {
                    Log.e(TAG, "readDoc: null == path || null == mimeType");
                    continue;
                }

                int mIndex = mimeType.indexOf("/");
                Log.d(TAG, "resourceurl = " + resourceurl);
                // Only rows with no value in column 4 are listed, so rows that carry an import URI
                // are left out of the result.
                if (importuri == null) {
                    if (mIndex != -1) {
                        didl.addItem(new TextItem("" + id,
                                "4", title == null ? "not known" : title, // title
                                "Creator", // creator
                                new Res(new MimeType(mimeType
                                        .substring(0, mIndex), mimeType
                                        .substring(mIndex + 1)), size,
                                        resourceurl)));
                    }
                }

            }
        }

        if (cursor != null)
            cursor.close();
    }

    /**
     * Write info into database for Client.
     */

    public Uri writeRadio(DIDLContent didl) {
        // Only the first item is used. An empty item list throws IndexOutOfBoundsException, and an
        // item that is not an AudioItem throws ClassCastException.
        AudioItem audioItem = (AudioItem) didl.getItems().get(0);
        ContentValues contentValues = new ContentValues();

        String importUri = new StringBuilder("http://").append(serverIp)
                .append(":").append(port)
                .append(DlnaSharedPreferences.getStorageLocationSubString(mContext))
                .append("/").append(audioItem.getTitle()).toString();

        contentValues.put("import_uri", importUri);

        // Only import_uri is inserted. The returned row Uri, or null if the provider rejects the
        // insert, can be passed to getResultWithUri.
        return mContentResolver.insert(
                WifiP2pShareProvider.CONTENT_AUDIO_URI, contentValues);
    }

    public Uri writeVideo(DIDLContent didl) {
        // Follows the same scheme as writeRadio, with a VideoItem and the provider's video table.
        VideoItem videoItem = (VideoItem) didl.getItems().get(0);
        ContentValues contentValues = new ContentValues();

        String importUri = new StringBuilder("http://").append(serverIp)
                .append(":").append(port)
                .append(DlnaSharedPreferences.getStorageLocationSubString(mContext))
                .append("/").append(videoItem.getTitle()).toString();

        contentValues.put("import_uri", importUri);

        return mContentResolver.insert(
                WifiP2pShareProvider.CONTENT_VIDEO_URI, contentValues);
    }

    public Uri writePhoto(DIDLContent didl) {
        // Follows the same scheme as writeRadio, with an ImageItem and the provider's image table.
        ImageItem imageItem = (ImageItem) didl.getItems().get(0);
        ContentValues contentValues = new ContentValues();

        String importUri = new StringBuilder("http://").append(serverIp)
                .append(":").append(port)
                .append(DlnaSharedPreferences.getStorageLocationSubString(mContext))
                .append("/").append(imageItem.getTitle()).toString();

        contentValues.put("import_uri", importUri);

        return mContentResolver.insert(
                WifiP2pShareProvider.CONTENT_IMAGE_URI, contentValues);
    }

    public Uri writeDoc(DIDLContent didl) {
        // Follows the same scheme as writeRadio, with a TextItem and the provider's doc table.
        TextItem docItem = (TextItem) didl.getItems().get(0);
        ContentValues contentValues = new ContentValues();

        String importUri = new StringBuilder("http://").append(serverIp)
                .append(":").append(port)
                .append(DlnaSharedPreferences.getStorageLocationSubString(mContext))
                .append("/").append(docItem.getTitle()).toString();

        contentValues.put("import_uri", importUri);

        return mContentResolver.insert(WifiP2pShareProvider.CONTENT_DOC_URI,
                contentValues);
    }

    /**
     * Read client information from database and get DIDL result.
     */
    public String getResultWithUri(Uri uri, int type) {
        // Builds one item per row at uri, with its class chosen by type, and returns the DIDL XML.
        // A type other than 1 to 4 adds no items, so the XML holds an empty DIDL. A failure in
        // generate returns null.
        String result = null;
        String path;
        String title;
        String importuri = null;
        String resourceurl;
        long size;
        long id;

        DIDLContent didl = new DIDLContent();
        Cursor cursor;
        // Columns are read by position: 0 id, 1 title, 2 path, 4 import URI, 6 size.
        cursor = mContentResolver.query(uri,
                WifiP2pShareTables.IMAGE_DOC_PROJECTION, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                title = cursor.getString(1);
                path = cursor.getString(2);
                size = cursor.getLong(6);
                importuri = cursor.getString(4);
                // Unlike the read methods, the path from column 2 is appended as stored, without
                // going through a file Uri to encode it.
                resourceurl = "http://" + serverIp + ":" + port + path;

                Log.d(TAG, "getResultWithUri: importUri = " + importuri);
                if (title == null)
                    title = "not know";

                List<Res> resources = new ArrayList<Res>();
                Res resource = new Res(new MimeType("*", "*"), size, resourceurl);
                URI importURI;
                try {
                    // quote what a URI may not hold, but keep its "/" and ":"
                    Uri target = Uri.parse(importuri);
                    importURI = new URI(target.getScheme(), target.getAuthority(), target.getPath(), null, null);
                    resource.setImportUri(importURI);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                resources.add(resource);

                // Each case fills the same fields, with the parent id of the container that the
                // read methods use for that kind.
                switch (type) {
                case PHOTO:
                    Photo photo = new Photo();
                    photo.setTitle(title);
                    photo.setId("" + id);
                    photo.setRestricted(false);
                    photo.setParentID("1");
                    photo.setResources(resources);
                    didl.addItem(photo);
                    break;
                case AUDIO:
                    MusicTrack audio = new MusicTrack();
                    audio.setTitle(title);
                    audio.setId("" + id);
                    audio.setRestricted(false);
                    audio.setParentID("2");
                    audio.setResources(resources);
                    didl.addItem(audio);
                    break;
                case VIDEO:
                    Movie video = new Movie();
                    video.setTitle(title);
                    video.setId("" + id);
                    video.setRestricted(false);
                    video.setParentID("3");
                    video.setResources(resources);
                    didl.addItem(video);
                    break;
                case DOC:
                    TextItem doc = new TextItem();
                    doc.setTitle(title);
                    doc.setId("" + id);
                    doc.setRestricted(false);
                    doc.setParentID("4");
                    doc.setResources(resources);
                    didl.addItem(doc);
                    break;

                default:
                    break;
                }
            }
        }
        if (cursor != null)
            cursor.close();
        // generate serializes every item added above. If it throws, result stays null.
        try {
            result = new DIDLParser().generate(didl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a resource URL back to the title stored for that path in the share provider's media
     * table. Returns null when no row matches.
     */
    public String readFileNameWithImportURI(String destinationuri) {
        final String[] MEDIA_PROJECTION = new String[] { "path", "title" };
        final String QUERY_WITH_MEDIA_URI_PATH = "path = ?";
        String title = null;

        // the path follows the 4-digit port in the URI
        String uri = destinationuri.substring(destinationuri.indexOf(""
                + port) + 4);

        String URI_WHERE = QUERY_WITH_MEDIA_URI_PATH;

        Cursor mediaCursor = mContentResolver.query(
                WifiP2pShareProvider.CONTENT_MEDIA_URI, MEDIA_PROJECTION,
                URI_WHERE, new String[] { uri }, null);

        // If several rows share the path, only the first row's title is returned.
        if (mediaCursor != null && mediaCursor.getCount() > 0) {
            mediaCursor.moveToFirst();
            title = mediaCursor.getString(1);
        }
        if (mediaCursor != null)
            mediaCursor.close();
        return title;
    }

    /**
     * Looks up the MIME type MediaStore stores for a file whose DATA column equals the argument
     * exactly, so the argument is a file path, not a URL. Returns null when nothing matches.
     */
    public String readMimeWithURI(String destinationuri) {
        final String[] MEDIA_PROJECTION = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE };
        final String QUERY_WITH_URI_PATH = MediaStore.Files.FileColumns.DATA + " = ?";
        String mime_type = null;

        String uri = destinationuri;
        String MIME_WHERE = QUERY_WITH_URI_PATH;
        Log.d("readmimewith", "readmimewith" + MIME_WHERE + " " + uri);

        Cursor mimeCursor = mContentResolver.query(
                MediaStore.Files.getContentUri("external"), MEDIA_PROJECTION,
                MIME_WHERE, new String[] { String.valueOf(uri) }, null);

        // If several files match, only the first row's MIME type is returned.
        if (mimeCursor != null && mimeCursor.getCount() > 0) {
            mimeCursor.moveToFirst();
            mime_type = mimeCursor.getString(1);
        }
        if (mimeCursor != null)
            mimeCursor.close();
        Log.d("readmimewith", "readmimewith" + mime_type);
        return mime_type;
    }
}
