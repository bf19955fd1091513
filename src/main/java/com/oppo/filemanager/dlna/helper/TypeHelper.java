/*
 * Classifies files by extension into single-bit type constants and maps those types to MIME
 * strings. A static block fills one private map from dotted lowercase extension to type once, when
 * the class loads. getTypeByPath takes the extension from getExtension, adds a dot and looks it up
 * through getTypeByExt, and getMimeType passes that result into a switch. Every type value has
 * exactly one bit set, and every lookup compares whole values, so callers pass one type at a time
 * rather than OR-ed combinations.
 */
package com.oppo.filemanager.dlna.helper;

import java.util.HashMap;
import java.util.Map;

public class TypeHelper {

    /**
     * Each constant is a distinct power of two; UNKOWN_TYPE is what every lookup returns when the
     * map has no entry.
     */
    public static final int UNKOWN_TYPE = 0x00000001;
    public static final int DIRECTORY_TYPE = 0x00000002;
    public static final int IMAGE_TYPE = 0x00000004;
    public static final int AUDIO_TYPE = 0x00000008;
    public static final int VIDEO_TYPE = 0x00000010;
    public static final int THEME_TYPE = 0x00000020;
    public static final int APPLICATION_TYPE = 0x00000040;
    public static final int COMPRESSED_TYPE = 0x00000080;
    public static final int HTML_TYPE = 0x00000100;
    public static final int TXT_TYPE = 0x00000200;
    public static final int LRC_TYPE = 0x00000400;
    public static final int CSV_TYPE = 0x00000800;
    public static final int VCF_TYPE = 0x00001000;
    public static final int ICS_TYPE = 0x00002000;
    public static final int VCS_TYPE = 0x00004000;
    public static final int DOC_TYPE = 0x00008000;
    /**
     * DB_TYPE and WMA_TYPE hold their bits out of declaration order; only the values matter, so a
     * new constant needs a bit no other constant uses.
     */
    public static final int DB_TYPE = 0x00020000;
    public static final int WMA_TYPE = 0x00010000;
    public static final int DAT_TYPE = 0x00040000;
    public static final int EPUB_TYPE = 0x00080000;
    public static final int DOCX_TYPE = 0x00100000;
    public static final int XLS_TYPE = 0x00200000;
    public static final int XLSX_TYPE = 0x00400000;
    public static final int PPT_TYPE = 0x00800000;
    public static final int PPTX_TYPE = 0x01000000;
    public static final int PDF_TYPE = 0x02000000;
    public static final int WAV_TYPE = 0x04000000;
    public static final int AMR_TYPE = 0x08000000;
    public static final int OPUB_TYPE = 0x10000000;

    /**
     * Keys carry a leading dot and are lowercase, matching the key getTypeByPath builds.
     */
    private static final Map<String, Integer> EXT_TYPE = new HashMap<String, Integer>();

    /**
     * These extensions also seed the map as COMPRESSED_TYPE in the static block, so adding one
     * here changes lookups too.
     */
    public static final String[] CATEGORY_COMPRESS = {".rar", ".zip", ".tar", ".jar"};
    public static final String[] CATEGORY_DOC = {".doc", ".txt", ".docx"};

    static {
        EXT_TYPE.put(".doc", DOC_TYPE);
        EXT_TYPE.put(".html", HTML_TYPE);
        EXT_TYPE.put(".htm", HTML_TYPE);
        EXT_TYPE.put(".epub", EPUB_TYPE);
        EXT_TYPE.put(".txt", TXT_TYPE);
        EXT_TYPE.put(".lrc", LRC_TYPE);
        EXT_TYPE.put(".csv", CSV_TYPE);
        EXT_TYPE.put(".vcf", VCF_TYPE);
        EXT_TYPE.put(".ics", ICS_TYPE);
        EXT_TYPE.put(".vcs", VCS_TYPE);
        EXT_TYPE.put(".apk", APPLICATION_TYPE);
        EXT_TYPE.put(".theme", THEME_TYPE);
        EXT_TYPE.put(".db", DB_TYPE);
        EXT_TYPE.put(".dat", DAT_TYPE);
        EXT_TYPE.put(".opub", OPUB_TYPE);
        EXT_TYPE.put(".docx", DOCX_TYPE);
        EXT_TYPE.put(".xls", XLS_TYPE);
        EXT_TYPE.put(".xlsx", XLSX_TYPE);
        EXT_TYPE.put(".ppt", PPT_TYPE);
        EXT_TYPE.put(".pptx", PPTX_TYPE);
        EXT_TYPE.put(".pdf", PDF_TYPE);
        EXT_TYPE.put(".wav", WAV_TYPE);
        EXT_TYPE.put(".amr", AMR_TYPE);
        for (String ext : new String[] {".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp"}) {
            EXT_TYPE.put(ext, IMAGE_TYPE);
        }
        for (String ext : new String[] {".mp3", ".wma", ".mp2", ".oga", ".aac", ".midi", ".flac", ".ape", ".ra",
                ".mid", ".awb", ".ogg", ".m4a", ".xmf", ".rtttl", ".smf", ".imy", ".m3u", ".pls", ".wpl"}) {
            EXT_TYPE.put(ext, AUDIO_TYPE);
        }
        for (String ext : new String[] {".mp4", ".rmvb", ".mkv", ".avi", ".wmv", ".rm", ".flv", ".mov", ".asf",
                ".3gp", ".3gpp", ".3g2", ".3gpp2", ".m4v", ".mpeg", ".f4v", ".mpg"}) {
            EXT_TYPE.put(ext, VIDEO_TYPE);
        }
        for (String ext : CATEGORY_COMPRESS) {
            EXT_TYPE.put(ext, COMPRESSED_TYPE);
        }

    }

    /**
     * Matches the whole key exactly, dot and case included: ".mp3" gives AUDIO_TYPE, while "mp3"
     * or ".MP3" gives UNKOWN_TYPE; a null key simply finds nothing in a HashMap.
     */
    public static int getTypeByExt(String ext) {
        Integer val = EXT_TYPE.get(ext);
        if (val == null) {
            return UNKOWN_TYPE;
        }
        return val;
    }

    /**
     * Takes the text after the last dot anywhere in the string and lowercases it:
     * "/sdcard/Song.MP3" gives "mp3", "name." gives "", and a null path or one with no dot gives
     * null. A dot only in a directory name, as in "/a.b/file", yields "b/file".
     */
    public static String getExtension(String path) {
        String ext = null;
        if (path != null) {
            int k = path.lastIndexOf(".");
            if (k > -1) {
                ext = path.substring(k + 1).toLowerCase();
            }
        }
        return ext;
    }

    public static int getTypeByPath(String path) {
        int type = UNKOWN_TYPE;
        if (path != null) {
            // With no dot, ext is null and the key becomes ".null", which has no entry, so the
            // result stays UNKOWN_TYPE.
            String ext = getExtension(path);
            if (ext != "") {
                type = getTypeByExt("." + ext);
            }
        }
        return type;
    }

    /**
     * Only the three plain media types count; WAV_TYPE and AMR_TYPE return false even though
     * getMimeType reports them as audio.
     */
    public static boolean isMediaType(int type) {
        switch (type) {
            case AUDIO_TYPE:
            case VIDEO_TYPE:
            case IMAGE_TYPE:
                return true;
        }
        return false;
    }

    public static String getMimeType(String path) {
        return getMimeType(getTypeByPath(path));
    }

    /**
     * Returns null for any type without a case here, including UNKOWN_TYPE, DIRECTORY_TYPE,
     * THEME_TYPE and COMPRESSED_TYPE; image, audio and video get wildcard subtypes rather than a
     * specific format.
     */
    public static String getMimeType(int type) {
        String mimeType = null;
        switch (type) {
            case TypeHelper.IMAGE_TYPE:
                mimeType = "image/*";
                break;
            case TypeHelper.AUDIO_TYPE:
            case TypeHelper.WAV_TYPE:
            case TypeHelper.AMR_TYPE:
                mimeType = "audio/*";
                break;
            case TypeHelper.VIDEO_TYPE:
                mimeType = "video/*";
                break;
            case TypeHelper.PDF_TYPE:
                mimeType = "application/pdf";
                break;
            case TypeHelper.HTML_TYPE:
                mimeType = "text/html";
                break;
            case TXT_TYPE:
                mimeType = "text/plain";
                break;
            case TypeHelper.APPLICATION_TYPE:
                mimeType = "application/vnd.android.package-archive";
                break;
            // Lyric and EPUB files are both reported as text/txt.
            case LRC_TYPE:
            case EPUB_TYPE:
                mimeType = "text/txt";
                break;
            case TypeHelper.DOC_TYPE:
            case TypeHelper.DOCX_TYPE:
                mimeType = "application/vnd.ms-word";
                break;
            case TypeHelper.XLS_TYPE:
            case TypeHelper.XLSX_TYPE:
                mimeType = "application/vnd.ms-excel";
                break;
            case TypeHelper.PPT_TYPE:
            case TypeHelper.PPTX_TYPE:
                mimeType = "application/vnd.ms-powerpoint";
                break;
        }
        return mimeType;
    }
}
