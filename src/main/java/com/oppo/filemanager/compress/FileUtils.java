/*
 * Static helpers for the archivers and callers: directory and file creation, file name and
 * extension handling, free space checks, display paths, recursive sizes, charset names and archive
 * type detection. The type check compares hex strings built from a file's leading bytes, or from
 * bytes 257 to 259, against a small table. Recursive sizes go through FileInfo, whose static
 * running total is reset each time an instance is constructed.
 */
package com.oppo.filemanager.compress;

import android.content.Context;
import android.os.StatFs;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 文件管理工具类
 *
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    public static final int MAX_LENGTH = 50;
    
    private static final long MIN_SIZE = 100;
    /**
     * Keys are concatenated Integer.toHexString results for three header bytes, built exactly as
     * in getFileType; values are the type names returned.
     */
    private static final HashMap<String, String> FILE_HEADER_MAP = new HashMap<String, String>();
    static
    {
        FILE_HEADER_MAP.put("526172","rar");
        FILE_HEADER_MAP.put("504b3","zip");
        FILE_HEADER_MAP.put("757374","tar");
    }
    /**
     * Creates the directory and any missing parents only when absent. A failed mkdirs is not
     * reported here; it shows up when something is later written inside.
     */
    public static void forceMkdir(File file)
    {
        if(!file.exists())
        {
            file.mkdirs();
        }
    }
    
    /**
     * Creates missing parent directories and an empty file before opening it. The
     * FileNotFoundException is logged and rethrown, so callers still see it.
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        FileOutputStream fos = null;
        Log.d(TAG, "openOutputStream: file.toString() = " + file.toString());
        if(!file.exists()) {
            File f = file.getParentFile();
            if(!f.exists()){
                f.mkdirs();
            }
            file.createNewFile();
        }
        try{
            fos = new FileOutputStream(file);
        } catch(FileNotFoundException e){
            e.printStackTrace();
            throw e;
        }
        return fos;
    }

    /**
     * The name without its extension, using the rules of getFilePathWithoutprofix: "/sdcard/a.zip"
     * gives "a".
     */
    public static String getFileName(String filePath){
        String fileNameWithoutPrefix = getFilePathWithoutprofix(filePath);
        File tempFile = new File(fileNameWithoutPrefix);
        return tempFile.getName();
    }
    /**
     * Cuts at the last dot only for paths that are not existing directories, and only when that
     * dot comes after the last separator and is not at index 0. "/sdcard/a.tar.gz" gives
     * "/sdcard/a.tar", while "/sdcard/v1.2/readme" is unchanged.
     */
    public static String getFilePathWithoutprofix(String filePath){
        String fileNameWithourprofix = filePath;
        int index = -1;
        File file = new File(filePath);
        if(!file.isDirectory()) {
            index = filePath.lastIndexOf(".");
        }
        if (index > 0 && index > filePath.lastIndexOf(File.separator)){
            fileNameWithourprofix = filePath.substring(0, index);
        }
        Log.d(TAG, "getFileNameWithoutprofix: fileName = " + filePath + " fileNameWithourprofix = " + fileNameWithourprofix);
        return fileNameWithourprofix;
    }



   /**
    * Despite the name, this returns the free space of the filesystem holding filePath, in MiB:
    * block size over 1024, times available blocks, over 1024. Blocks of 4096 bytes and 51200 free
    * give 4 × 51200 / 1024 = 200. When StatFs rejects the path, availableBlocks stays 0 and the
    * result is 0.
    */
   public static long getFileSize(String filePath){
       int blockSize = 32 * 1024;
       int availableBlocks = 0;
       try {
           //Get the phone memory information
           StatFs statFs = new StatFs(filePath);
           //block size
           blockSize = statFs.getBlockSize();

           //Number of usable blocks
           availableBlocks = statFs.getAvailableBlocks();
           Log.d(TAG ,"filePath = " +filePath + " availableBlocks = "+
                   availableBlocks + " blockSize = " + blockSize);
       }catch (IllegalArgumentException e){
           Log.e(TAG, "getFileSize: IllegalArgumentException");
           e.printStackTrace();
       }
       return blockSize / 1024 * availableBlocks / 1024;
   }
/*  @return true, then is full
 *             false, then is enough
 */
   public static boolean checkIsPathFull(String path) {
       boolean isPathFull = false;
       try {
    	   // Full means less than 100 MiB free. A path StatFs rejects gives 0 from getFileSize and
    	   // so counts as full.
    	   isPathFull = getFileSize(path) < MIN_SIZE ;
       }catch (IllegalArgumentException e){
           isPathFull =  false;
       }
       return isPathFull;
   }
   /*
    * Prefix replaced path
    */
   public static String formatPath(Context mContext, String path) {
       String internalPath = Environment.getInternalSdPath(mContext);
       String externalPath = Environment.getExternalSdPath(mContext);

       Log.v(TAG, "internalPath = " + internalPath);
       Log.v(TAG, "externalPath = " + externalPath);

       boolean flagi = false;
       boolean flage = false;
       flagi = path.startsWith(internalPath);
       // The external path may be null, as when no external storage is reported; that counts as no
       // match.
       flage = externalPath==null?false:path.startsWith(externalPath);
       
       Log.v(TAG, "flagi = " + flagi);
       Log.v(TAG, "flage = " + flage);
       
       String result = null;
       if (flagi && flage) {
           if (internalPath.startsWith(externalPath)) {
               result = path.replace(internalPath,
                       mContext.getResources().getString(R.string.storage_internal));
           } else {
               result = path.replace(externalPath,
                       mContext.getResources().getString(R.string.storage_external));
           }
       } else if (flagi) {
           result = path.replace(internalPath,
                   mContext.getResources().getString(R.string.storage_internal));
       } else if (flage) {
           result = path.replace(externalPath,
                   mContext.getResources().getString(R.string.storage_external));
       } else {
           result = path.substring(new PathHelper(mContext).getRootPath().length() + 1);
       }
       
       return result;
   }
   
   /**
    * The new FileInfo resets the shared total before the recursive sum, so the result covers only
    * this path.
    */
   public static long getFilePathSize(String path) {
       FileInfo info = new FileInfo();
       return info.getFilePathSize(path);
   }
   
   /**
    * A new FileInfo is made for each file so the shared total restarts at zero and each call
    * returns that file's size alone, which is then added to filesSize.
    */
   public static long getFilesPathSize(File[] sourceFiles) {
       long filesSize = 0;
       for (File file : sourceFiles) {
           FileInfo info = new FileInfo();
           filesSize = filesSize + info.getFilePathSize(file.getAbsolutePath());
       }
       return filesSize;
   }

    /**
     * Returns the same charset name for every file; the argument is only logged.
     */
    public static String getDefultCharset(File path){
        Log.d(TAG,"getDefultCharset,File="+path.getPath());
        return new String("GB18030");
    }
   
    /**
     * Asks cpdetector's shared proxy to guess the encoding of the file's contents. It returns null
     * when detection fails or finds nothing.
     */
    public static String getCharset(File path){
        CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());
        detector.add(UnicodeDetector.getInstance());
        Charset charset = null;
        
        try {
            charset = detector.detectCodepage(path.toURI().toURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return charset != null ? charset.name() : null;
    }

	public static String getFileType( File file )
	{
		// 260 bytes reach index 259, the last byte of the fallback key. If the file is missing or
		// shorter, unread bytes stay zero.
		byte[] head = new byte[260];
		FileInputStream fio = null;
		try
		{
			fio = new FileInputStream( file );
		}catch ( FileNotFoundException e1 )
		{
			e1.printStackTrace();
			Log.e(TAG, "getFileType: FileNotFoundException happen");
                }
		if ( null != fio )
		{
			try
			{
				fio.read( head );
				fio.close();
			}catch ( IOException e2 )
			{
				e2.printStackTrace();
				Log.e(TAG, "getFileType: IOException happen");
                    }
                }
		// Integer.toHexString adds no zero padding, and a negative byte is sign-extended to eight
		// hex digits, so keys must match this exact form.
		String headString = Integer.toHexString( head[0] )
				+ Integer.toHexString( head[1] ) + Integer.toHexString( head[2] );
		String fileType = FILE_HEADER_MAP.get( headString );
		// Without a match at the start, the same three-byte lookup is tried at offset 257.
		if ( fileType == null )
		{
			// tar keeps its magic "ustar" at offset 257
			fileType = FILE_HEADER_MAP.get( Integer.toHexString( head[257] )
					+ Integer.toHexString( head[258] ) + Integer.toHexString( head[259] ) );
		}
		Log.d(TAG, "headString = " + headString + " fileType = " + fileType);
		// null when neither position matches a known key.
		return fileType;
        }

    /**
     * Recursive size helper whose running total is a static field shared by all instances and
     * calls. A caller must construct an instance, which resets the total, before calling
     * getFilePathSize.
     */
    private static class FileInfo {
        private static long mSize = 0;

        // each new instance resets the shared running total
        public FileInfo() {
            mSize = 0;
        }

        /**
         * Adds every regular file's length under filepath to mSize, recursing into subdirectories.
         * It returns the running total, which includes anything added since the last reset.
         * Unreadable directories, for which listFiles returns null, add nothing.
         */
        public static long getFilePathSize(String filepath) {
            if (filepath != null) {
                File file = new File(filepath);
                if (file != null) {
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].isDirectory()) {
                                    // The recursive call's return value is ignored, because it has
                                    // already added to the shared mSize.
                                    getFilePathSize(files[i].getPath());
                                } else {
                                    mSize = mSize + files[i].length();
                                }
                            }
                        }
                    } else {
                        mSize = mSize + file.length();
                    }
                }
            }

            return mSize ;
        }
    }
}
