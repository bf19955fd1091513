/*
 * Tracks browsed directories as a stack whose head is the current directory and whose tail is the
 * browsing root, and sorts paths into internal, external and root storage. The constructor
 * resolves those locations into static fields shared by all instances, then seeds the stack with
 * the root entry. push, pop and the setTopPath overloads move within the stack, while pushTo
 * rebuilds it from one path by walking its parents up to the root. cutRootPath strips the storage
 * prefix and records which storage the path was on, for getStorage.
 */
package com.oppo.filemanager.helper;

import android.content.Context;
import android.util.Log;

import com.oppo.filemanager.utils.Environment;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

/**
 * Keeps the stack of browsed paths and the storage root paths.
 */
public class PathHelper {
    /**
     * push, peek and poll all work on index 0, which is the current directory; pushTo fills the
     * stack with addLast, deepest path first, so the last entry is the root.
     */
    private LinkedList<PathInfo> pathStack = new LinkedList<PathHelper.PathInfo>();
    private static final String TAG = "PathHelper";
    
    public static final int STORAGE_INTERNAL = 0x00000000;
    public static final int STORAGE_EXTERNAL = 0x00000001;
    public static final int STORAGE_OTG = 0x00000002;
    public static final int STORAGE_ROOT = 0x00000003;
    /**
     * Every constructor call rewrites these static roots, so all instances see the values from the
     * most recent construction.
     */
    public static String ROOT_EXTERNAL_PATH = null;
    public static String ROOT_INTERNAL_PATH = null;
    public static String ROOT_PATH = null;

    private Context mContext;
    private String mRootPath;
    private PathInfo mRootPathInfo;
    /**
     * Only cutRootPath sets this, to STORAGE_EXTERNAL or STORAGE_INTERNAL; it stays 0
     * (STORAGE_INTERNAL) until that first call.
     */
    private int storage;

    public PathHelper(Context context) {
        this.mContext = context;
        ROOT_EXTERNAL_PATH = Environment.getExternalSdPath(mContext);
        this.ROOT_INTERNAL_PATH = Environment.getInternalSdPath(mContext);
        if (this.ROOT_INTERNAL_PATH != null) {
            Log.d(TAG, "ROOT_INTERNAL_PATH = " + this.ROOT_INTERNAL_PATH);
            // the root path is the first segment of the internal storage path
            String templeString = this.ROOT_INTERNAL_PATH.substring(1);
            // For an internal path of /storage/emulated/0, dropping the leading slash gives
            // storage/emulated/0, whose first slash is at index 7, so ROOT_PATH becomes /storage.
            this.ROOT_PATH = "/" + templeString.substring(0, templeString.indexOf("/"));
            Log.d(TAG, "ROOT_PATH = " + this.ROOT_PATH);
        }
        this.mRootPath = this.ROOT_PATH;
        // With a single card, the internal storage path itself is the browsing root instead of
        // ROOT_PATH.
        if (Environment.isSingleSdcard(context)) {
            this.mRootPathInfo = new PathInfo(ROOT_INTERNAL_PATH);
            this.mRootPath = this.ROOT_INTERNAL_PATH;
        } else {
            this.mRootPathInfo = new PathInfo(this.mRootPath);
        }
        this.pathStack.push(this.mRootPathInfo);
    }

    public String getExternalPath(){
        return ROOT_EXTERNAL_PATH;
    }

    public String getInternalPath(){
        return ROOT_INTERNAL_PATH;
    }

    public String getRootPath() {
        return Environment.isSingleSdcard(mContext) ? ROOT_INTERNAL_PATH : this.mRootPath;
    }

    /**
     * An empty stack returns the root entry without putting it back, so repeated pops keep
     * returning the root.
     */
    public PathInfo pop() {
        PathInfo path = this.pathStack.poll();
        if (path == null) {
            path = this.mRootPathInfo;
        }
        return path;
    }

    /**
     * The new entry's position is copied onto the current head before pushing; null changes
     * nothing. Returns the depth afterwards, e.g. 2 when only the root was held.
     */
    public int push(PathInfo path) {
        if (path == null) {
            return this.pathStack.size();
        }

        PathInfo tempPath = this.pathStack.peek();
        if (tempPath != null) {
            tempPath.position = path.position;
        }
        this.pathStack.push(path);

        return this.pathStack.size();
    }

    /**
     * Matches by equals, so the path must match exactly, including case, and position is ignored.
     * With [/a/b/c, /a/b, /a] and /a/b, pos is 1, so one removal leaves [/a/b, /a] and /a/b is
     * returned. An unknown path returns null and leaves the stack unchanged.
     */
    public PathInfo setTopPath(String path) {
        PathInfo info = new PathInfo(path);
        int pos = this.pathStack.indexOf(info);
        if (pos != -1) {
            while (pos-- > 0) {
                this.pathStack.remove(0);
            }
            return this.pathStack.getFirst();
        } else {
            return null;
        }
    }

    /**
     * A root path resets the stack to that single entry. Any other path that does not start with
     * mRootPath is ignored.
     */
    public void pushTo(String path) {
        if (!path.startsWith(this.mRootPath) || isRootPath(path)) {
            if (isRootPath(path)) {
                pathStack.clear();
                pathStack.addLast(new PathInfo(path));
            }
            return;
        }
        this.pathStack.clear();
        this.pathStack.addLast(new PathInfo(path));
        // With mRootPath /storage and internal root /storage/emulated/0, the path
        // /storage/emulated/0/DCIM/Camera adds itself, then DCIM, then /storage/emulated/0.
        // Reaching a storage root jumps straight to /storage, skipping /storage/emulated, and
        // /storage is appended last.
        if (!isRootExternalPath(path) && !isRootInternalPath(path)) {
            File temp = new File(path).getParentFile();
            boolean breakTat = false;
            while (!isRootPath(temp.getAbsolutePath())) {
                this.pathStack.addLast(new PathInfo(temp.getAbsolutePath()));
                if (!isRootExternalPath(temp.getAbsolutePath()) && !isRootInternalPath(temp.getAbsolutePath())) {
                    temp = temp.getParentFile();
                    // Running out of parents means the root was never met, so no root entry is
                    // appended.
                    if (temp == null) {
                        breakTat = true;
                        break;
                    }
                } else {
                    if (isRootPath(temp.getAbsolutePath())) {
                        break;
                    } else {
                        temp = new File(mRootPath);
                    }
                }
            }
            if (!breakTat) {
                if (isRootPath(temp.getAbsolutePath())) {
                    this.pathStack.addLast(new PathInfo(temp.getAbsolutePath()));
                }
            }
        } else {
            this.pathStack.addLast(new PathInfo(this.mRootPath));
        }
    }

    /**
     * Trims by position instead of by path: index 2 drops the two newest entries. An index of -1,
     * or one at or beyond the size, returns null.
     */
    public PathInfo setTopPath(int index) {
        int pos = index;
        int size = this.pathStack.size();
        if (pos != -1 && pos < size) {
            while (pos-- > 0) {
                pathStack.remove(0);
            }
            return this.pathStack.getFirst();
        } else {
            return null;
        }
    }

    public PathInfo getPath(int index) {
        int size = this.pathStack.size();
        if (index >= 0 && index < size) {
            return this.pathStack.get(index);
        } else {
            return null;
        }
    }

    public int getCount() {
        return this.pathStack.size();
    }

    public int getPathLeft() {
        return this.pathStack.size();
    }

    public PathInfo getTopPathInfo() {
        PathInfo path = this.pathStack.peek();
        if (path == null) {
            path = getRootPathInfo();
        }
        return path;
    }

    public PathInfo getRootPathInfo() {
        return this.mRootPathInfo;
    }

    public boolean hasUp() {
        int size = this.pathStack.size();
        size--;
        if (size > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getStorage() {
        return this.storage;
    }

    /**
     * Accepts a path only when its encoding in the platform default charset is under 255 bytes:
     * 254 bytes passes, 255 fails, and null is rejected.
     */
    public static boolean checkPathDepthValidity(String path) {
        if (path == null) {
            return false;
        }

        if (path.getBytes().length<255) {
            return true;
        }

        return false;
    }

    /**
     * Throws NullPointerException for null. The comparison ignores case.
     */
    public boolean isRootPath(String path) {
        validatePath(path);
        return Environment.isSingleSdcard(mContext) ? this.ROOT_INTERNAL_PATH.equalsIgnoreCase(path) : this.ROOT_PATH.equalsIgnoreCase(path);
    }

    public boolean isRootExternalPath(String path) {
        validatePath(path);
        return path.equalsIgnoreCase(ROOT_EXTERNAL_PATH);
    }

    /**
     * A separator must follow the root, so the external root itself gives false, and so does a
     * sibling such as /mnt/sdcard1x for a root of /mnt/sdcard1.
     */
    public boolean isAtExternalSD(String path) {
        validatePath(path);
        return ROOT_EXTERNAL_PATH == null ? false : path.startsWith(ROOT_EXTERNAL_PATH + File.separator);
    }

    public boolean isRootInternalPath(String path) {
        validatePath(path);
        return path.equalsIgnoreCase(ROOT_INTERNAL_PATH);
    }

    public boolean isAtInternalSD(String path) {
        validatePath(path);
        return ROOT_INTERNAL_PATH == null ? false : path.startsWith(ROOT_INTERNAL_PATH + File.separator);
    }

    private static void validatePath(String path) throws NullPointerException {
        if (path == null) {
            throw new NullPointerException("path is null!");
        }
    }

    /**
     * Records the storage as a side effect. With internal root /storage/emulated/0,
     * /storage/emulated/0/DCIM/a.jpg gives DCIM/a.jpg and the root itself gives an empty string. A
     * path under neither root counts as internal and comes back unchanged. null is returned as is
     * and leaves storage untouched.
     */
    public String cutRootPath(String path) {
        if (path != null) {
            storage = isRootExternalPath(path) || isAtExternalSD(path) ? STORAGE_EXTERNAL : STORAGE_INTERNAL;
            if (storage == STORAGE_EXTERNAL) {
                if (path.startsWith(ROOT_EXTERNAL_PATH + "/")) {
                    path = path.substring(ROOT_EXTERNAL_PATH.length() + 1);
                } else if (path.startsWith(ROOT_EXTERNAL_PATH)) {
                    path = "";
                }
            } else if (storage == STORAGE_INTERNAL) {
                if (path.startsWith(ROOT_INTERNAL_PATH + "/")) {
                    path = path.substring(ROOT_INTERNAL_PATH.length() + 1);
                } else if (path.startsWith(ROOT_INTERNAL_PATH)) {
                    path = "";
                }

            }
        }
        return path;
    }

    /**
     * The simple info of the path entity.
     */
    public static class PathInfo {
        /**
         * These copy the static roots that exist when PathInfo is first initialized and do not
         * follow later changes.
         */
        public static final PathInfo ROOT_EXTERNAL = new PathInfo(ROOT_EXTERNAL_PATH,0);
        public static final PathInfo ROOT_INTERNAL = new PathInfo(ROOT_INTERNAL_PATH,0);
        public static final PathInfo ROOT = new PathInfo(PathHelper.ROOT_PATH,0);
        private String path;
        private int position;
        private String name;

        public PathInfo(String path) {
            this.path = path;
            // The name is the last path segment, e.g. /a/b/c.txt gives c.txt; setPath recomputes
            // it so the two stay in step.
            name = FilenameUtils.getName(this.path);
        }

        public PathInfo(String path, int position) {
            this(path);
            this.position = position;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
            name = FilenameUtils.getName(this.path);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            result = prime * result + position;
            return result;
        }

        @Override
        public boolean equals(Object obj){
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PathInfo other = (PathInfo) obj;
            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            return true;
        }

    }
}
