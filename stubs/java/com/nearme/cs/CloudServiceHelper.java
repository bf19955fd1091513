/*
 * Stand-in for the cloud disk SDK (com.nearme.cs) and its server: a small working cloud disk kept in a folder on
 * this machine, the system property "netdisk.store" (default: the app's files folder/netdisk-store). That folder
 * is the app's folder in the cloud (DataBaseUtils.NETDISK_DEFAULT_PATH). File requests run in order on one
 * thread, transfers one after another on another; every answer comes on the main thread.
 */
package com.nearme.cs;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.oppo.filemanager.view.networkdisk.DataBaseUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Maps cloud paths onto files under the store folder. Each request is answered by posting
 * Callback.onSuccess to the main looper, with success or failure given only as the status error
 * code, and onFailure is never called. File requests share one lazily started handler thread and
 * run in the order they are posted. Transfers are held in a shared task list and run one at a time
 * on a second thread. A paused or removed transfer is skipped when its turn comes, or has its
 * result dropped if it is paused or removed while running.
 */
public class CloudServiceHelper {
    public static final String STORE_PROPERTY = "netdisk.store";

    public enum Sort {
        NAME
    }

    private static final int OK = 0;
    private static final int INVALID_PARAMETER = 1;
    private static final int UNKNOWN_ERROR = 2;
    private static final int FILE_EXISTS = 31061;
    private static final int FILE_NOT_EXIST = 31066;

    private static final ArrayList<Task> sTasks = new ArrayList<Task>();
    private static int sLastTaskId;
    private static Handler sOperations;
    private static Handler sTransfers;

    private static synchronized Handler operations() {
        if (sOperations == null) {
            HandlerThread thread = new HandlerThread("cloud-operations");
            thread.start();
            sOperations = new Handler(thread.getLooper());
        }
        return sOperations;
    }

    private static synchronized Handler transfers() {
        if (sTransfers == null) {
            HandlerThread thread = new HandlerThread("cloud-transfers");
            thread.start();
            sTransfers = new Handler(thread.getLooper());
        }
        return sTransfers;
    }

    static File store() {
        String dir = System.getProperty(STORE_PROPERTY);
        File store = dir != null ? new File(dir)
                : new File(ActivityThread.currentApplication().getFilesDir(), "netdisk-store");
        store.mkdirs();
        return store;
    }

    /** A cloud path, absolute or relative to the app's folder, made relative; "" is the app's folder. */
    static String relative(String path) {
        String root = DataBaseUtils.NETDISK_DEFAULT_PATH;
        String rel = path == null ? "" : path;
        if (rel.equals(root) || rel.startsWith(root + "/")) {
            rel = rel.substring(root.length());
        }
        while (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        while (rel.endsWith("/")) {
            rel = rel.substring(0, rel.length() - 1);
        }
        return rel;
    }

    static String absolute(String rel) {
        return rel.length() == 0 ? DataBaseUtils.NETDISK_DEFAULT_PATH : DataBaseUtils.NETDISK_DEFAULT_PATH + "/" + rel;
    }

    /** The store's file for a cloud path; null when the path leaves the store. */
    static File file(String path) {
        String rel = relative(path);
        if (Arrays.asList(rel.split("/")).contains("..")) {
            return null;
        }
        return rel.length() == 0 ? store() : new File(store(), rel);
    }

    private static CloudServiceResponse.CSFileInfo info(File file) {
        CloudServiceResponse.CSFileInfo info = new CloudServiceResponse.CSFileInfo();
        String rel = file.getAbsolutePath().substring(store().getAbsolutePath().length());
        info.path = absolute(relative(rel));
        info.isdir = file.isDirectory();
        info.size = file.isDirectory() ? 0 : file.length();
        info.mtime = file.lastModified() / 1000;
        return info;
    }

    private static <T> void answer(final Callback<T> callback, final T result) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static CloudServiceResponse response(int errorCode) {
        CloudServiceResponse response = new CloudServiceResponse();
        response.status.errorCode = errorCode;
        return response;
    }

    /** Runs a file request on the request thread and answers with its response. */
    private interface Request {
        CloudServiceResponse run() throws IOException;
    }

    private static void request(final Request request, final Callback<CloudServiceResponse> callback) {
        operations().post(new Runnable() {
            public void run() {
                CloudServiceResponse response;
                try {
                    response = request.run();
                } catch (IOException e) {
                    response = response(UNKNOWN_ERROR);
                }
                answer(callback, response);
            }
        });
    }

    public static void list(final String path, Sort sort, final boolean ascending,
            Callback<CloudServiceResponse> callback) {
        request(new Request() {
            public CloudServiceResponse run() {
                File dir = file(path);
                if (dir == null) {
                    return response(INVALID_PARAMETER);
                }
                File[] children = dir.listFiles();
                if (children == null) {
                    return response(FILE_NOT_EXIST);
                }
                Arrays.sort(children, new Comparator<File>() {
                    public int compare(File a, File b) {
                        int order = a.getName().compareToIgnoreCase(b.getName());
                        return ascending ? order : -order;
                    }
                });
                CloudServiceResponse response = response(OK);
                for (File child : children) {
                    response.list.add(info(child));
                }
                return response;
            }
        }, callback);
    }

    public static void mkDir(final String path, Callback<CloudServiceResponse> callback) {
        request(new Request() {
            public CloudServiceResponse run() {
                File dir = file(path);
                if (dir == null) {
                    return response(INVALID_PARAMETER);
                }
                if (dir.exists()) {
                    return response(FILE_EXISTS);
                }
                return response(dir.mkdirs() ? OK : UNKNOWN_ERROR);
            }
        }, callback);
    }

    public static void remove(final List<String> paths, Callback<CloudServiceResponse> callback) {
        final List<String> removed = new ArrayList<String>(paths);
        request(new Request() {
            public CloudServiceResponse run() {
                int errorCode = OK;
                for (String path : removed) {
                    File target = file(path);
                    if (target == null || !target.exists() || relative(path).length() == 0 || !delete(target)) {
                        errorCode = UNKNOWN_ERROR;
                    }
                }
                return response(errorCode);
            }
        }, callback);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static void move(final String src, final String dst, Callback<CloudServiceResponse> callback) {
        request(new Request() {
            public CloudServiceResponse run() {
                File from = file(src);
                File to = file(dst);
                if (!movable(from, to)) {
                    return response(UNKNOWN_ERROR);
                }
                to.getParentFile().mkdirs();
                return response(from.renameTo(to) ? OK : UNKNOWN_ERROR);
            }
        }, callback);
    }

    public static void copy(final String src, final String dst, Callback<CloudServiceResponse> callback) {
        request(new Request() {
            public CloudServiceResponse run() throws IOException {
                File from = file(src);
                File to = file(dst);
                if (!movable(from, to)) {
                    return response(UNKNOWN_ERROR);
                }
                copyTree(from, to);
                return response(OK);
            }
        }, callback);
    }

    private static void copyTree(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath());
            return;
        }
        to.mkdirs();
        for (File child : children) {
            copyTree(child, new File(to, child.getName()));
        }
    }

    /** A file or folder can go to a new place: it is there, the place is free and not inside it. */
    private static boolean movable(File from, File to) {
        return from != null && to != null && from.exists() && !to.exists() && !from.equals(store())
                && !(to.getAbsolutePath() + "/").startsWith(from.getAbsolutePath() + "/");
    }

    public static void search(final String path, final String key, final boolean recursive,
            Callback<CloudServiceResponse> callback) {
        request(new Request() {
            public CloudServiceResponse run() {
                File dir = file(path);
                if (dir == null || key == null) {
                    return response(INVALID_PARAMETER);
                }
                CloudServiceResponse response = response(OK);
                search(dir, key.toLowerCase(Locale.ROOT), recursive, response.list);
                return response;
            }
        }, callback);
    }

    private static void search(File dir, String key, boolean recursive, List<CloudServiceResponse.CSFileInfo> hits) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().toLowerCase(Locale.ROOT).contains(key)) {
                hits.add(info(child));
            }
            if (recursive && child.isDirectory()) {
                search(child, key, true, hits);
            }
        }
    }

    // ---- transfers ----

    public static void getTaskList(Callback<ArrayList<Task>> callback) {
        synchronized (sTasks) {
            answer(callback, new ArrayList<Task>(sTasks));
        }
    }

    public static void startTask(Task task) {
        synchronized (sTasks) {
            task.mTaskId = ++sLastTaskId;
            task.mState = Task.STATE_WAITING;
            sTasks.add(task);
        }
        queue(task);
    }

    public static void startTaskList(List<? extends Task> tasks) {
        for (Task task : tasks) {
            startTask(task);
        }
    }

    public static void startTask(int taskId) {
        Task task = find(taskId);
        if (task != null && (task.mState == Task.STATE_PAUSED || task.mState == Task.STATE_FAILED)) {
            task.mState = Task.STATE_WAITING;
            queue(task);
        }
    }

    public static void pauseTask(int taskId) {
        Task task = find(taskId);
        if (task != null) {
            pause(task);
        }
    }

    public static void pauseAllTask() {
        synchronized (sTasks) {
            for (Task task : sTasks) {
                pause(task);
            }
        }
    }

    private static void pause(Task task) {
        if (task.mState == Task.STATE_WAITING || task.mState == Task.STATE_RUNNING) {
            task.mState = Task.STATE_PAUSED;
        }
    }

    public static void removeTask(int taskId) {
        Task task = find(taskId);
        if (task != null) {
            synchronized (sTasks) {
                task.mRemoved = true;
                sTasks.remove(task);
            }
        }
    }

    public static void removeAllTask(Callback<ArrayList<Task>> callback) {
        synchronized (sTasks) {
            for (Task task : sTasks) {
                task.mRemoved = true;
            }
            sTasks.clear();
        }
        answer(callback, new ArrayList<Task>());
    }

    private static Task find(int taskId) {
        synchronized (sTasks) {
            for (Task task : sTasks) {
                if (task.mTaskId == taskId) {
                    return task;
                }
            }
        }
        return null;
    }

    private static void queue(final Task task) {
        transfers().post(new Runnable() {
            public void run() {
                if (task.mRemoved || task.mState != Task.STATE_WAITING) {
                    return;
                }
                task.mState = Task.STATE_RUNNING;
                task.mOffset = 0;
                int errorCode;
                try {
                    errorCode = task.transfer();
                } catch (IOException e) {
                    errorCode = -1;
                }
                if (task.mRemoved || task.mState != Task.STATE_RUNNING) {
                    return;
                }
                task.mState = errorCode == OK ? Task.STATE_FINISHED : Task.STATE_FAILED;
                status(task, errorCode);
            }
        });
    }

    static void progress(final Task task) {
        if (task.mListener != null) {
            final long offset = task.mOffset;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    task.mListener.onProgress(task, offset, task.mSize);
                }
            });
        }
    }

    private static void status(final Task task, final int errorCode) {
        if (task.mListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    task.mListener.onStatus(task, errorCode, errorCode == OK ? null : "error " + errorCode);
                }
            });
        }
    }
}
