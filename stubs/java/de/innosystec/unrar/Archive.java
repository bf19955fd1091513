// Stand-in for the unrar library's archive (de.innosystec.unrar), handing on to junrar (com.github.junrar).
package de.innosystec.unrar;

import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Archive {

    private final com.github.junrar.Archive mArchive;

    public Archive(File file, String password, boolean readOnly) throws RarException, IOException {
        try {
            mArchive = new com.github.junrar.Archive(file, password);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e);
        }
    }

    public FileHeader nextFileHeader() {
        com.github.junrar.rarfile.FileHeader fh = mArchive.nextFileHeader();
        return fh == null ? null : new FileHeader(fh);
    }

    public List getFileHeaders() {
        List<FileHeader> headers = new ArrayList<FileHeader>();
        // Each call wraps junrar's headers in new objects, and this FileHeader has no equals, so
        // headers from two calls never match; the library hands back its own stored header
        // objects.
        for (com.github.junrar.rarfile.FileHeader fh : mArchive.getFileHeaders()) {
            headers.add(new FileHeader(fh));
        }
        return headers;
    }

    public boolean isEncrypted() {
        try {
            return mArchive.isEncrypted();
        } catch (com.github.junrar.exception.RarException e) {
            return false;
        }
    }

    public void extractFile(FileHeader hd, OutputStream os) throws RarException {
        try {
            mArchive.extractFile(hd.getHeader(), os);
        } catch (com.github.junrar.exception.RarException e) {
            throw new RarException(e);
        }
    }

    public void close() throws IOException {
        mArchive.close();
    }
}
