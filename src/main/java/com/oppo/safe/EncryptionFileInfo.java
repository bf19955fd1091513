package com.oppo.safe;

/**
 * One item of the safe box, as its record holds it: where it came from, what it was and the name
 * it has in the safe folder of its storage root.
 */
public class EncryptionFileInfo {
    private String mOriginalPath;
    private String mEncryptionName;
    private String mRootPath;
    private long mOriginalSize;
    private int mOriginalType;

    public EncryptionFileInfo(String originalPath, String encryptionName, String rootPath,
            long originalSize, int originalType) {
        mOriginalPath = originalPath;
        mEncryptionName = encryptionName;
        mRootPath = rootPath;
        mOriginalSize = originalSize;
        mOriginalType = originalType;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public String getEncryptionName() {
        return mEncryptionName;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public long getOriginalFileSize() {
        return mOriginalSize;
    }

    public int getOriginalFileType() {
        return mOriginalType;
    }

    /**
     * The list is read again from the records on every resume, so an item is the same item when
     * it lies under the same name in the same root.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EncryptionFileInfo)) {
            return false;
        }
        EncryptionFileInfo other = (EncryptionFileInfo) o;
        return same(mRootPath, other.mRootPath) && same(mEncryptionName, other.mEncryptionName);
    }

    @Override
    public int hashCode() {
        return (mRootPath == null ? 0 : mRootPath.hashCode()) * 31
                + (mEncryptionName == null ? 0 : mEncryptionName.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
