/*
 * Writes zip archives with Commons Compress and extracts them either with Commons Compress or, for
 * passwords and encryption checks, with zip4j. When the target path is itself one of the sources,
 * compression writes to a sibling path ending in "_diff", then deletes the source and renames the
 * new archive into its place. Plain extraction opens the archive with a fixed name charset, skips
 * entries that resolve outside the output directory, and copies each file through
 * FileUtils.openOutputStream. Password extraction validates the archive, applies the password and
 * extracts every entry through zip4j.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;

public class CommonZipCompress extends Compress
{
    private static final String TAG = "Compress";

    @Override
    public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException
    {
        // The requested path is kept here, because targetPath may be redirected to a temporary
        // name below.
        String diffStr = targetPath;
        boolean isDiff = false;
        File diffFile = null;

        // Only the first source whose path string equals targetPath triggers the redirect. With a
        // target of "/sdcard/a.zip" that is also a source, output goes to "/sdcard/a.zip_diff".
        for (int i = 0; i < sourceFile.length; i++) {
            if (sourceFile[i].exists() && sourceFile[i].toString().equals(targetPath)) {
                isDiff = true;
                diffFile = sourceFile[i];
                targetPath = targetPath + "_diff";
                break;
            }
        }

        // The stream is created after the redirect, so an existing archive being re-zipped is
        // never truncated while it is read.
        ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new FileOutputStream(targetPath));

        try {
            // The possibly redirected targetPath is passed on, so the file now being written is
            // skipped if it lies inside a source directory.
            AddEntryToArchiveOutputStream(zos, sourceFile, targetPath, rootPath);
        } finally {
            zos.close();
        }

        // The swap runs only after the archive has closed without an exception. The old file is
        // deleted first, and the new archive is renamed only if that delete succeeded; otherwise
        // the "_diff" file stays.
        if (isDiff) {
            if (diffFile != null) {
                if (diffFile.delete()) {
                    File renameFile = new File(targetPath);
                    renameFile.renameTo(new File(diffStr));
                }
            }
        }
    }

    @Override
    public void doDecompress(String sourcePath, String outputdir) throws IOException {
        Log.d(TAG, "sourcePath = " + sourcePath + " outputdir = " + outputdir);

        File sourceCompressedFile = new File(sourcePath);
        if (!sourceCompressedFile.exists()) {
            throw new IOException();
        }

        String outputPrefix = outputdir + File.separator;
        FileUtils.forceMkdir(new File(outputPrefix));

        // Entry names are decoded with the fixed charset name from FileUtils, not one detected
        // from the file.
        ZipFile zf = new ZipFile(sourceCompressedFile, FileUtils.getDefultCharset(new File(sourcePath)));
        try {
            Enumeration<ZipArchiveEntry> entrys = zf.getEntries();
            while (entrys.hasMoreElements()) {
                ZipArchiveEntry archiveEntry = entrys.nextElement();
                // Same containment test as in the tar extractor: an entry whose canonical path
                // leaves the output directory is logged and skipped.
                if (!isInsideDir(outputPrefix, new File(outputPrefix + archiveEntry.getName()))) {
                    Log.e(TAG, "doDecompress: entry outside output dir, name = " + archiveEntry.getName());
                    continue;
                }
                if (archiveEntry.isDirectory()) {
                    FileUtils.forceMkdir(new File(outputPrefix + archiveEntry.getName() + File.separator));
                } else {
                    // openOutputStream creates missing parent directories and the file itself, so
                    // file entries listed before their directory entries still extract.
                    OutputStream os = FileUtils.openOutputStream(new File(outputPrefix + archiveEntry.getName()));
                    try {
                        // Both streams are closed in nested finally blocks, so a failed copy still
                        // releases the entry stream and the output file.
                        InputStream is = zf.getInputStream(archiveEntry);
                        try {
                            IOUtils.copy(is, os);
                        } finally {
                            is.close();
                        }
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * Accepts the base itself or any canonical path under base plus a separator, so a sibling such
     * as "/outer" does not match "/out".
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * An overload taking a path string, not the abstract method; it returns false whatever the
     * path.
     */
    public boolean isEncrypted(String sourcePath) {
        return false;
    }

    @Override
    public void doDecompress(String sourcePath, String outputdir, String password) throws ZipException {
        try {
            unzip(new File(sourcePath), outputdir, password);
        } catch (ZipException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Depth-first walk like the tar version. It also skips any file whose absolute path equals
     * targetPath, so the archive being written is never added to itself.
     */
    private static void AddEntryToArchiveOutputStream(ZipArchiveOutputStream zos, File[] sourceFile,
            String targetPath, String rootPath) throws ArchiveException, IOException
    {
        for (File file : sourceFile) {
            if (file.exists() && !file.getAbsolutePath().equals(targetPath)) {
                // Directory names end in "/" from getEntryName, which makes the zip entry a
                // directory entry with no data.
                ZipArchiveEntry zipEntry = new ZipArchiveEntry(getEntryName(file, rootPath));
                zos.putArchiveEntry(zipEntry);
                if (zipEntry.isDirectory() || file.isDirectory()) {
                    Log.d(TAG, "doZip: " + file.toString() + " is directory");
                    zos.closeArchiveEntry();
                    AddEntryToArchiveOutputStream(zos, file.listFiles(), targetPath, rootPath);
                } else {
                    FileInputStream fis = new FileInputStream(file);
                    IOUtils.copy(fis, zos);
                    fis.close();
                    zos.closeArchiveEntry();
                    
                    // short pause after each file entry
                    try {
                        // Adds 100 ms per file entry, so 50 files add at least five seconds. An
                        // interrupt is printed and compression carries on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static String UNZIP_TAG = "jdoe";

    /**
     * Reports that this archiver accepts a password, which the three-argument doDecompress uses.
     */
    @Override
    public boolean supportEncrypted() {
        return true;
    }

    @Override
    public boolean isEncrypted(File sourceFile) {
        if (sourceFile.exists()) {
            Log.d(UNZIP_TAG, "unzip check, file " + sourceFile.getPath() + " exist there");
        } else {
            Log.d(UNZIP_TAG, "unzip check, file unexist");
        }
        
        net.lingala.zip4j.core.ZipFile zFile;
        try {
            zFile = new net.lingala.zip4j.core.ZipFile(sourceFile);
            if (zFile!=null) {
                return zFile.isEncrypted();
            }
        } catch (ZipException e) {
            e.printStackTrace();
        }
        
        return false;
        
    }

    /**
     * Opens the archive with zip4j and sets the name charset before the validity check, so names
     * are read as GB2312. An invalid archive raises ZipException before anything is extracted.
     */
    public static void unzip(File zipFile, String dest, String passwd) throws ZipException {
        if (zipFile.exists()) {
            Log.d(UNZIP_TAG, "unzip check, file " + zipFile.getPath() + " exist there");
        } else {
            Log.d(UNZIP_TAG, "unzip check, file unexist");
        }
        net.lingala.zip4j.core.ZipFile zFile = new net.lingala.zip4j.core.ZipFile(zipFile);
        zFile.setFileNameCharset("GB2312");
        if (!zFile.isValidZipFile()) {
            Log.d(UNZIP_TAG, "unzip check, file is unvalidate");
            throw new ZipException("zip file is unvalidate");
        } else {
            Log.d(UNZIP_TAG, "unzip check, file is validate");
        }
        File destDir = new File(dest);
        if (destDir.isDirectory() && !destDir.exists())
        {
            destDir.mkdir();
            Log.d(UNZIP_TAG, "unzip check, make dest dir");
        }

        // zip4j needs the password set before extractAll when the archive is encrypted.
        if (zFile.isEncrypted())
        {
            Log.d(UNZIP_TAG, "unzip check, file is encrypted");
            zFile.setPassword(passwd.toCharArray());
        } else {
            Log.d(UNZIP_TAG, "unzip check, file is unencrypted");
        }

        if (destDir.exists()) {
            Log.d(UNZIP_TAG, "unzip check, dest dir " + destDir.getPath() + "is exist");
            zFile.setPassword(passwd.toCharArray());
        } else {
            Log.d(UNZIP_TAG, "unzip check, dest dir" + destDir.getPath() + " is not exist");
        }

        // Extracts every entry under dest in one call; failures from zip4j reach the caller as
        // ZipException.
        zFile.extractAll(dest);
        Log.d(UNZIP_TAG, "unzip action, extractAll");

        List<FileHeader> headerList = zFile.getFileHeaders();
        List<File> extractedFileList = new ArrayList<File>();
        File f = null;
        FileHeader fileHeader;
        // Builds a File under destDir for each non-directory header name; directories are left
        // out.
        for (Iterator<FileHeader> iterator = headerList.iterator(); iterator
                .hasNext();)
        {
            fileHeader = iterator.next();
            if (!fileHeader.isDirectory())
            {
                f = new File(destDir, fileHeader.getFileName());
                extractedFileList.add(f);
            }
        }
        Log.d(UNZIP_TAG, "unzip action, end");
    }

}
