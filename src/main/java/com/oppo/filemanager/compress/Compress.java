/*
 * Defines the shared contract for archive formats: compress one or many files into a target path,
 * decompress with or without a password, and report password support and encryption. Subclasses
 * use getEntryName to turn absolute file paths into entry names relative to a root directory, with
 * directories marked by a trailing slash. The single-file doCompress wraps its argument in an
 * array and defers to the subclass's array version.
 */
package com.oppo.filemanager.compress;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveException;

public abstract class Compress
{
    public void doCompress(File sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException
    {
        // Wrapping into a one-element array lets subclasses implement only the array form.
        File[] path = { sourceFile };
        doCompress(path, targetPath, rootPath);
    }
    
    /**
     * 500 × 1024 × 1024 = 524,288,000 bytes.
     */
    public static final long MAX_COMPRESS_SIZE = 500l*1024l*1024l;
    
    public abstract void doCompress(File[] sourceFile,String targetPath, String rootPath) throws ArchiveException, IOException;
    
    public abstract void doDecompress(String sourcePath, String outputdir) throws Exception;
    public abstract void doDecompress(String zipfilename, String outputdir, String password) throws Exception;
    
    public abstract boolean supportEncrypted();
    public abstract boolean isEncrypted(File sourceFile);
    
    /**
     * The match on rootPath may be anywhere in the absolute path, but the cut is always from the
     * start, by rootPath's length plus one for the separator. With root "/sdcard",
     * "/sdcard/docs/a.txt" becomes "docs/a.txt" and the directory "/sdcard/docs" becomes "docs/".
     * A file outside the root keeps only its own name.
     */
    protected static String getEntryName(File f,String rootPath)
    {
        String fPath = f.getAbsolutePath();
        String entryName;
        if(fPath.indexOf(rootPath) != -1)
        {
            entryName = fPath.substring(rootPath.length() + 1);
        }
        else
        {
            entryName = f.getName();
        }

        if (f.isDirectory())
        {
            entryName = entryName + "/";
        }

        return entryName;
    }
    
    /**
     * Exception type for encrypted archives; it adds nothing beyond the two Exception
     * constructors.
     */
    public static class EncryptedException extends Exception {

        public EncryptedException() {
            super();
        }

        public EncryptedException(String detailMessage) {
            super(detailMessage);
        }
        
    }
    
    /**
     * Exception type for extraction failures, again with only the two Exception constructors.
     */
    public static class ExtractArchiveException extends Exception {

        public ExtractArchiveException() {
            super();
        }

        public ExtractArchiveException(String detailMessage) {
            super(detailMessage);
        }
        
    }
}
