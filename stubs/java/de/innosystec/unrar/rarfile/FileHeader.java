// Stand-in for the unrar library's file header (de.innosystec.unrar), handing on to junrar (com.github.junrar).
package de.innosystec.unrar.rarfile;

public class FileHeader {

    private final com.github.junrar.rarfile.FileHeader mHeader;

    public FileHeader(com.github.junrar.rarfile.FileHeader header) {
        mHeader = header;
    }

    public com.github.junrar.rarfile.FileHeader getHeader() {
        return mHeader;
    }

    public String getFileNameW() {
        return mHeader.getFileNameW();
    }

    public String getFileNameString() {
        return mHeader.getFileNameString();
    }

    public boolean isDirectory() {
        return mHeader.isDirectory();
    }

    public boolean isFileHeader() {
        return mHeader.isFileHeader();
    }

    public boolean isUnicode() {
        return mHeader.isUnicode();
    }

    public boolean isEncrypted() {
        return mHeader.isEncrypted();
    }
}
