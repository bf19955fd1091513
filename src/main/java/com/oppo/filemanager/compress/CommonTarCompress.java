/*
 * Writes and reads tar archives with Apache Commons Compress. Compression walks the given files
 * depth-first, adds one entry per file or directory named relative to rootPath, and streams file
 * bytes into the archive. Extraction reads the entries in order and re-decodes each name with the
 * charset from FileUtils. It skips entries whose names are too long or would land outside the
 * output directory, then creates directories or writes file contents bounded by each entry's
 * declared size. Encryption is not supported, and the password overload does nothing.
 */
package com.oppo.filemanager.compress;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class CommonTarCompress extends Compress
{
    private static final String TAG = "Compress";
    
    @Override
    public void doCompress(File[] sourceFile, String targetPath, String rootPath) throws ArchiveException, IOException
    {
        // The target file is opened, and truncated, before any entry is written, so an existing
        // file at targetPath is replaced.
        FileOutputStream fos = new FileOutputStream(targetPath);
        TarArchiveOutputStream zos = new TarArchiveOutputStream(fos);
        try {
            AddEntryToArchiveOutputStream(zos, sourceFile, targetPath, rootPath);

            // Closing the tar stream writes the archive's end records; it happens only when every
            // entry was added without an exception.
            zos.close();
        } finally {
            // The file stream is closed even when adding entries fails, so the partly written
            // target is released.
            fos.close();
        }
    }

    @Override
    public void doDecompress(String sourcePath, String outputdir) throws IOException
    {
        Log.d(TAG, "compress file path = " + sourcePath + " outputdir = " + outputdir);

        File sourceCompressedFile = new File(sourcePath);
        if (!sourceCompressedFile.exists())
        {
            // A missing archive is reported as an IOException with no message, before the output
            // directory is created.
            throw new IOException();
        }

        String outputPrefix = outputdir + File.separator;
        // Creates the output directory and any missing parents up front; an existing directory is
        // left as it is.
        FileUtils.forceMkdir(new File(outputPrefix));

        TarArchiveInputStream tarInput = new TarArchiveInputStream(
                new BufferedInputStream(new FileInputStream(sourceCompressedFile)));
        try {

        TarArchiveEntry currentEntry;
        // The charset does not come from the archive: the helper returns the same fixed name for
        // every file.
        String charset = FileUtils.getDefultCharset(sourceCompressedFile);

        // getNextTarEntry returns null after the last entry, which ends the loop.
        while ((currentEntry = tarInput.getNextTarEntry()) != null)
        {
            // GNU long-name entries are skipped and logged instead of being written out.
            if(currentEntry.isGNULongNameEntry()){
                Log.e(TAG, "CommonTarCompress.doDecompress: entry.isGNULongNameEntry() = true" +
                        " entry.getName() = " + currentEntry.getName());
                continue;
            }
            
            // Entry names longer than 255 bytes in the platform default encoding are skipped. The
            // check runs before the name is re-decoded below.
            if (currentEntry.getName() != null && currentEntry.getName().getBytes().length > 255) {
                Log.e(TAG, "CommonTarCompress.doDecompress: the path is too deep"
                        + " entry.getName() = " + currentEntry.getName());
                continue;
            }

            // Each char of the name is narrowed to its low 8 bits, and the bytes are decoded with
            // charset. This rereads a name whose bytes the stream returned one char per byte, so
            // multi-byte names come out in that charset.
            char[] cs = currentEntry.getName().toCharArray();
            byte[] b = new byte[cs.length];
            for (int i = 0; i < b.length; i++)
            {
                b[i] = (byte) cs[i];
            }
            String name = new String(b, charset);

            // Resolves the decoded name under outputPrefix and skips it unless it stays inside; a
            // name such as "../x" resolves beside the output directory and is dropped.
            if (!isInsideDir(outputPrefix, new File(outputPrefix + name)))
            {
                Log.e(TAG, "CommonTarCompress.doDecompress: entry outside output dir"
                        + " entry.getName() = " + currentEntry.getName());
                continue;
            }

            // Directory entries only create the directory, and parents, and have no content to
            // copy.
            if (currentEntry.isDirectory())
            {
                FileUtils.forceMkdir(new File(outputPrefix + name + File.separator));
                continue;
            }
            // Parent directories are created first, because tar entries for files can come before,
            // or without, entries for their directories.
            FileUtils.forceMkdir(new File(outputPrefix + name).getParentFile());
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputPrefix + name));
            try {
            // bytesPerEntry counts down the bytes still owed for this entry, so reads never run
            // past the entry's declared size.
            long bytesPerEntry = currentEntry.getSize();

            int size = 10240;
            byte buff[] = new byte[size];
            int n;
            // Each read asks for at most the remaining byte count. For a 25000-byte entry the
            // reads ask for 10240, 10240 and 4520, then the remainder is 0. The next read asks for
            // 0 bytes and returns 0 rather than -1, so the else branch below ends the loop.
            while ((n = tarInput.read(buff, 0, Math.min((int) bytesPerEntry, size))) != -1)
            {
                if (bytesPerEntry > 0)
                {
                    bos.write(buff, 0, n);
                    bytesPerEntry -= n;
                }
                else
                {
                    // Reached once the entry's declared size has been written, including at once
                    // for an empty entry.
                    break;
                }
            }
            } finally {
                bos.close();
            }
        }
        } finally {
            tarInput.close();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The prefix
     * gets a trailing separator, so a base of "/out" accepts "/out/a" and "/out" itself but not
     * "/outer/a".
     */
    private static boolean isInsideDir(String baseDir, File target) throws IOException
    {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Tells callers that this archiver takes no password.
     */
    @Override
    public boolean supportEncrypted() {
        return false;
    }

    @Override
    public boolean isEncrypted(File sourceFile) {
        return false;
    }

    /**
     * The password overload has an empty body: it extracts nothing and throws nothing.
     */
    @Override
    public void doDecompress(String zipfilename, String outputdir, String password)
    		throws Exception {
        
    }

    /**
     * Adds each existing file as an entry, recursing into directories so their contents follow the
     * directory entry. Files that do not exist are skipped silently.
     */
    private static void AddEntryToArchiveOutputStream(TarArchiveOutputStream zos, File[] sourceFile ,
            String targetPath, String rootPath) throws ArchiveException, IOException
    {
        for (File file : sourceFile)
        {
            if (file.exists())
            {
                // getEntryName makes the name relative to rootPath and adds a trailing "/" for
                // directories, which marks the entry as a directory.
                TarArchiveEntry entry = new TarArchiveEntry(getEntryName(file, rootPath));
                // The header records the file's current length; the bytes copied next must match
                // this size when the entry is closed.
                entry.setSize(file.length());
                zos.putArchiveEntry(entry);
                Log.d(TAG, "entry.getName()" + entry.getName() + " getEntryName(file, rootPath) = " + getEntryName(file, rootPath));
                if (entry.isDirectory() || file.isDirectory())
                {
                    Log.d(TAG, "doZip: " + file.toString() + " is directory");
                    zos.closeArchiveEntry();
                    // The directory entry is closed before recursing, because the stream holds
                    // only one open entry at a time.
                    AddEntryToArchiveOutputStream(zos, file.listFiles(), targetPath, rootPath);
                }
                else
                {
                    FileInputStream fis = new FileInputStream(file);
                    // The file's bytes are copied into the currently open entry, and that entry is
                    // closed only after the copy.
                    IOUtils.copy(fis, zos);
                    fis.close();
                    zos.closeArchiveEntry();
                }
            }
        }
    }

}
