/*
 * Extends File so that every instance carries an integer type code, worked out once at
 * construction: directories get TypeHelper.DIRECTORY_TYPE and other paths, including ones that do
 * not exist, get TypeHelper.getTypeByPath. The listing, parent, absolute and canonical methods
 * return FileWrapper objects, so each child or derived path runs its own type lookup. Listings
 * start from list() and return null when it does, not an empty result. A root-storage flag starts
 * false and is only stored for callers to set and read.
 */
package com.oppo.filemanager.helper;

import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.utils.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class FileWrapper extends File {

    private static final long serialVersionUID = -3377396271241533853L;

    /**
     * Fixed when the object is built and not refreshed if the file changes on disk later; setType
     * is the only other writer.
     */
    private int type;
    // marks the path as a storage root path
    private boolean mRootStoragePath = false;

    public FileWrapper(File dir, String name) {
        super(dir, name);
        // Runs after super so the path is set; isDirectory here touches the file system on every
        // construction.
        innerGetType();
    }

    public FileWrapper(String path) {
        super(path);
        innerGetType();
    }

    public FileWrapper(String dirPath, String name) {
        super(dirPath, name);
        innerGetType();
    }

    public FileWrapper(URI uri) {
        super(uri);
        innerGetType();
    }

    public FileWrapper(File file) {
        // Rebuilds from the absolute path, so a relative File becomes absolute, and a FileWrapper
        // passed in does not pass on its type or root flag; both are recomputed or reset.
        this(file.getAbsolutePath());
    }

    /**
     * @see java.io.File#listFiles()
     */
    @Override
    public FileWrapper[] listFiles() {
        String[] fileNames = list();
        FileWrapper[] fileList = null;
        // list() gives null when this is not a directory or cannot be read, and that null is
        // passed on rather than an empty array.
        if (null == fileNames) {
            return null;
        }
        int count = fileNames.length;
        fileList = new FileWrapper[count];
        for (int i = 0; i < count; i++) {
            // Each child does its own isDirectory and type lookup, so a directory of N entries
            // costs N such lookups.
            fileList[i] = new FileWrapper(this, fileNames[i]);
        }
        return fileList;
    }

    public ArrayList<FileWrapper> listArrayFiles() {
        String[] fileNames = list();
        ArrayList<FileWrapper> fileList = null;
        if (null == fileNames) {
            return null;
        }
        int count = fileNames.length;
        fileList = new ArrayList<FileWrapper>(count);
        for (int i = 0; i < count; i++) {
            fileList.add(new FileWrapper(this, fileNames[i]));
        }

        return fileList;
    }

    public ArrayList<FileWrapper> listArrayFiles(boolean skipHidden) {
        String[] fileNames = list();
        ArrayList<FileWrapper> fileList = null;
        if (null == fileNames) {
            Log.v("FileWrapper", "file system can not fetch data");
            return null;
        }

        int count = fileNames.length;
        fileList = new ArrayList<FileWrapper>(count);
        for (int i = 0; i < count; i++) {
            // With skipHidden true, names starting with a dot are dropped, e.g. ".nomedia" is
            // skipped and "a.txt" kept; with false every name is kept.
            if (!skipHidden || !fileNames[i].startsWith(".")) {
                fileList.add(new FileWrapper(this, fileNames[i]));
            }
        }

        return fileList;
    }

    public ArrayList<FileWrapper> listArrayFiles(FileFilter filter) {
        String[] fileNames = list();
        ArrayList<FileWrapper> files = null;

        if (null == fileNames) {
            return files;
        }

        files = new ArrayList<FileWrapper>();
        for (int i = 0; i < fileNames.length; i++) {
            FileWrapper file = new FileWrapper(this, fileNames[i]);
            // The wrapper is built before the filter runs, so the filter can use getType; a null
            // filter accepts everything.
            if (filter == null || filter.accept(file)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * @see java.io.File#listFiles(java.io.FileFilter)
     */
    @Override
    public FileWrapper[] listFiles(FileFilter filter) {
        String[] fileNames = list();
        if (null == fileNames) {
            return null;
        }
        ArrayList<FileWrapper> files = new ArrayList<FileWrapper>();

        for (int i = 0; i < fileNames.length; i++) {
            FileWrapper file = new FileWrapper(this, fileNames[i]);
            if (filter == null || filter.accept(file))
                files.add(file);
        }
        // Returns an empty array, not null, when the directory exists but no entry passes the
        // filter.
        return files.toArray(new FileWrapper[files.size()]);
    }

    public ArrayList<FileWrapper> listArrayFiles(FilenameFilter filter) {
        String[] fileNames = list();
        ArrayList<FileWrapper> files = null;

        if (null == fileNames) {
            return files;
        }
        files = new ArrayList<FileWrapper>();
        for (int i = 0; i < fileNames.length; i++) {
            // Names are checked before wrapping, so rejected entries never cost a type lookup.
            if (filter == null || filter.accept(this, fileNames[i])) {
                files.add(new FileWrapper(this, fileNames[i]));
            }
        }

        return files;
    }

    /**
     * @see java.io.File#listFiles(java.io.FilenameFilter)
     */
    @Override
    public FileWrapper[] listFiles(FilenameFilter filter) {
        String[] fileNames = list();

        if (null == fileNames) {
            return null;
        }
        ArrayList<FileWrapper> files = new ArrayList<FileWrapper>();
        for (int i = 0; i < fileNames.length; i++) {
            if (filter == null || filter.accept(this, fileNames[i])) {
                files.add(new FileWrapper(this, fileNames[i]));
            }
        }

        return files.toArray(new FileWrapper[files.size()]);
    }

    /**
     * @see java.io.File#getParentFile()
     */
    @Override
    public FileWrapper getParentFile() {
        // The parent comes from the path string alone, so "a.txt" with no directory part gives
        // null even though a working directory exists.
        String parentPath = getParent();
        if (null == parentPath) {
            return null;
        } else {
            return new FileWrapper(parentPath);
        }
    }

    /**
     * @see java.io.File#getAbsoluteFile()
     */
    @Override
    public FileWrapper getAbsoluteFile() {
        // Always a new object, so a type set through setType and the root flag are not carried
        // over.
        return new FileWrapper(getAbsolutePath());
    }

    /**
     * @see java.io.File#getCanonicalFile()
     */
    @Override
    public FileWrapper getCanonicalFile() throws IOException {
        // getCanonicalPath resolves against the file system and may throw IOException, which is
        // passed to the caller.
        return new FileWrapper(getCanonicalPath());
    }

    public String getBaseNameWithExt() {
        // Last path segment with its extension, e.g. "/sdcard/a/b.tar.gz" gives "b.tar.gz".
        return FilenameUtils.getName(getAbsolutePath());
    }

    public String getBaseName() {
        // Only the last extension is removed, e.g. "/sdcard/a/b.tar.gz" gives "b.tar".
        return FilenameUtils.getBaseName(getAbsolutePath());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void innerGetType() {
        type = TypeHelper.DIRECTORY_TYPE;
        // The directory check comes first, so a directory named like "x.mp3" still gets the
        // directory type.
        if (!isDirectory()) {
            type = TypeHelper.getTypeByPath(getAbsolutePath());
        }
    }

    /**
     * This method sets the storage path flag
     * @param flag the flag is mRootStoragePath and matter what path is
     */
    public void setRootStorageFlag(boolean flag) {
        // Only stored here; nothing else in this class reads the flag.
        mRootStoragePath = flag;
    }

    /**
     * This method gets the storage path flag.
     */
    public boolean getRootStorageFlag() {
        return mRootStoragePath;
    }
}
