/*
 * Holds the table names, content URIs, column names, cursor column indexes and sort clauses shared
 * by callers of the content provider under the "file" authority. The content URIs are built from
 * private table-name constants, and getTableName maps those exact URIs back to the names. The
 * index constants follow the column order of the favoriteslist and netdisk tables as created in
 * FileProvider, so a change to either schema needs the matching indexes here changed too.
 */
package com.oppo.filemanager.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FileColumns implements BaseColumns{
	public static final String _ID = "_id";
	public static final String PATH = "path";
	
	/**
	 * The table-name constants declared below can be used here because they are compile-time
	 * constant strings, which are inlined rather than read while still uninitialized.
	 */
	public static final Uri FILEENCRYPT_CONTENT_URI = Uri.parse("content://file/"+FileColumns.FILEENCRYPT_TABLE_NAME);
	public static final Uri MARKFILES_CONTENT_URI = Uri.parse("content://file/"+FileColumns.MARKFILES_TABLE_NAME);
	public static final Uri FAVORITES_CONTENT_URI = Uri.parse("content://file/"+FileColumns.FAVORITES_TABLE_NAME);
	public static final Uri FILECLIPS_CONTENT_URI = Uri.parse("content://file/"+FileColumns.FILECLIPS_TABLE_NAME);
	/**
	 * The netdisk URI is built from a literal, and getTableName has no branch for it, so it maps
	 * to null there.
	 */
	public static final Uri NETDISK_TRANSFER_CONTENT_URI = Uri.parse("content://file/"+"netdisk");
	
	private static final String FILEENCRYPT_TABLE_NAME = "fileencrypt";
	private static final String MARKFILES_TABLE_NAME = "markfiles";
	private static final String FAVORITES_TABLE_NAME = "favoriteslist";
	private static final String FILECLIPS_TABLE_NAME = "fileclips";
	
	public static final String[] FILE_ENCRYPT_COLUMNS = new String[]{
		_ID,
		PATH
	};
	
	public static final String[] MARK_FILES_COLUMNS = new String[]{
		_ID,
		PATH
	};
	
	//网络硬盘下载文件
	public static final int NETDISK_DATABASE_ID = 0;
	/**
	 * Indexes into a netdisk row in schema order: _id 0, dirpath 1, path 2, name 3, type 4, size
	 * 5, time 6.
	 */
	public static final int NETDISK_DATABASE_DIRPATH = 1;
	public static final int NETDISK_DATABASE_PATH = 2;
	public static final int NETDISK_DATABASE_NAME = 3;
	public static final int NETDISK_DATABASE_TYPE = 4;
	public static final int NETDISK_DATABASE_SIZE = 5;
	public static final int NETDISK_DATABASE_TIME = 6;
	
	public static String getTableName(Uri uri) {
		String name = null;
		if (uri.equals(FileColumns.FILEENCRYPT_CONTENT_URI)) {
			name = FileColumns.FILEENCRYPT_TABLE_NAME;
		} else if (uri.equals(FileColumns.MARKFILES_CONTENT_URI)) {
			name = FileColumns.MARKFILES_TABLE_NAME;
		} else if (uri.equals(FileColumns.FAVORITES_CONTENT_URI)) {
			name = FileColumns.FAVORITES_TABLE_NAME;
		} else if (uri.equals(FileColumns.FILECLIPS_CONTENT_URI)) {
			name = FileColumns.FILECLIPS_TABLE_NAME;
		}
		return name;
	}	
	
	//收藏夹
    public static final int FILE_ID_INDEX = 0;
    public static final int FILE_PATH_INDEX = 1;
    public static final int FILE_NAME_INDEX = 2;
    public static final int FILE_TYPE_INDEX = 3;
	public static final int FILE_SIZE_INDEX = 4;
    /**
     * Index 7 because favoriteslist stores path, name, type, size, systemtime and state between
     * _id and is_directory.
     */
    public static final int FILE_ISDIRECTORY_INDEX = 7;
    
    //favorites
    //path, name, type, size, systemtime, state, is_directory;
    public static final String PASSWORD= "password";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String SIZE = "size";
    public static final String IS_DIRECTORY = "is_directory";
    /**
     * Each order sorts is_directory ascending first, so rows holding DIRECTORY_FILE (0) come
     * before rows holding NOT_DIRECTORY_FILE (1).
     */
    public static final String FILE_TYPE_ORDER = "is_directory ASC,type ASC";
	public static final String FILE_SIZE_ORDER = "is_directory ASC,size ASC, type ASC";
	public static final String FILE_TIMEREVERSE_ORDER = "is_directory ASC,systemtime DESC";
	public static final String FILE_TIME_ORDER = "is_directory ASC,systemtime ASC";
	public static final String FILE_DEFALUT_ORDER = "is_directory ASC, name ASC";
	
	//目录
	public static final int NOT_DIRECTORY_FILE = 1;
	public static final int DIRECTORY_FILE = 0;
	public static final int STATE_NOT_IN_SCAN = 0;
	public static final int STATE_IN_SCAN = 1;
	public static final String FILE_NAME_ORDER = "is_directory ASC, name ASC";
}
