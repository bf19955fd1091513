/*
 * Static entry points for file operations: each builds a task or thread from the helper package,
 * starts it, and returns it so callers can follow it. Copy and cut first reject empty lists and
 * pastes back into a file's own folder. Cut then uses a fast move when every source lies on the
 * target's storage volume, and otherwise a copy flagged as cut. Rename keeps the old extension
 * unless the whole-name variant is used, and send shares a lone file directly.
 */
package com.oppo.filemanager.controller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.helper.task.CopyThread;
import com.oppo.filemanager.helper.task.DeleteTask;
import com.oppo.filemanager.helper.task.FastCutThread;
import com.oppo.filemanager.helper.task.RenameTask;
import com.oppo.filemanager.helper.task.SendTask;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class Controller {

    public static DeleteTask fileDelete(Context context, FileWrapper targetFile) {
        DeleteTask dt = new DeleteTask(context);
        dt.execute(targetFile);
        return dt;
    }

    public static DeleteTask fileDelete(Context context, ArrayList<FileWrapper> files) {

        if (files != null) {
            int size = files.size();
            // More than one file goes to a single task as an array, and exactly one uses the
            // single-file overload; null or empty lists start nothing and return null.
            if (size > 1) {
                FileWrapper[] filesArray = new FileWrapper[size];
                files.toArray(filesArray);
                DeleteTask dt = new DeleteTask(context);
                dt.execute(filesArray);
                return dt;
            } else if (size > 0) {
                return fileDelete(context, files.get(0));
            } else {
                // Do not process the request when 0.
                return null;
            }
        }
        return null;   
    }

    public static RenameTask fileRename(Context context, FileWrapper sourceFile, String sourceName) {
        String extension = null;
        // Directories get no extension; for a file the new name keeps the old one, so renaming
        // report.txt to summary yields summary.txt, while a file without an extension gets the
        // name unchanged.
        if (!sourceFile.isDirectory()) {
            extension = FilenameUtils.getExtension(sourceFile.getAbsolutePath());
        }
        RenameTask rt = new RenameTask(context);
        FileWrapper tfileWrapper = new FileWrapper(sourceName + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        rt.execute(sourceFile, tfileWrapper);
        return rt;
    }

    public static RenameTask fileRenameWhole(Context context, FileWrapper sourceFile,
            String sourceName) {
        String extension = null;
        if (!sourceFile.isDirectory()) {
            extension = FilenameUtils.getExtension(sourceFile.getAbsolutePath());
        }
        RenameTask rt = new RenameTask(context);
        // Uses the given name exactly, so the caller supplies any extension.
        FileWrapper tfileWrapper = new FileWrapper(sourceName);

        rt.execute(sourceFile, tfileWrapper);
        return rt;

    }

    public static Thread fileCut(Context context, ArrayList<FileWrapper> fileList,
            FileWrapper targetFile) {
        if (fileList == null || fileList.size() == 0) {
            return null;
        }

        // Checked before the disk test, so a paste into the same folder returns null after the
        // toast and starts no thread.
        if (checkSameFolder(context, fileList, targetFile)) {
            return null;
        }

        // The returned Thread is either a FastCutThread or a CopyThread, so callers only get the
        // common type.
        boolean sameDisk = isDirectoriesSameDisk(context, fileList, targetFile.getAbsolutePath());
        if (sameDisk) {
            FastCutThread ct = new FastCutThread(context);
            ct.addCopyTask(fileList, targetFile);
            ct.start();
            return ct;
        } else {
            return fileCopy(context, fileList, targetFile, true);
        }
    }

    public static CopyThread fileCopy(Context context, ArrayList<FileWrapper> fileList,
            FileWrapper targetFile) {
        if (fileList == null || fileList.size() == 0) {
            return null;
        }

        if (checkSameFolder(context, fileList, targetFile)) {

            return null;
        }
        return fileCopy(context, fileList, targetFile, false);
    }

    private static CopyThread fileCopy(Context context, ArrayList<FileWrapper> fileList,
            FileWrapper targetFile, boolean isCut) {

        CopyThread ct = new CopyThread(context);
        ct.addCopyTask(fileList, targetFile, isCut);
        ct.start();
        return ct;

    }

    private static boolean isDirectoriesSameDisk(Context context, ArrayList<FileWrapper> fileList,
            String targetParent) {
        boolean sameDisk = true;
        String source;
        // With a single card every path counts as the same disk; otherwise the loop stops at the
        // first source whose volume differs from the target's.
        if (!Environment.isSingleSdcard(context)) {
            int fileCount = fileList.size();
            for (int i = 0; i < fileCount; i++) {
                source = fileList.get(i).getAbsolutePath();

                sameDisk = isDirectoriesSameDisk(context, source, targetParent);
                if (!sameDisk) {
                    break;
                }
            }

        } else {
            return true;
        }
        return sameDisk;
    }

    private static boolean isDirectoriesSameDisk(Context context, String source, String targetParent) {
        ArrayList<FileWrapper> volumeList = Environment.getVolumeList(context);
        int volumeCount = volumeList.size();

        for (int i = 0; i < volumeCount; i++) {

            String volume = volumeList.get(i).getAbsolutePath();
            // Plain string prefix tests against each volume's absolute path.
            boolean sourceCheck = source.startsWith(volume);
            boolean targetCheck = targetParent.startsWith(volume);

            // A volume holding both paths or neither decides nothing, while one holding only one
            // of them ends the check with false. Example: with volumes /a and /b, source /a/x and
            // target /b, volume /a matches only the source, so the result is false. If no volume
            // decides, the result is true.
            if ((sourceCheck && targetCheck)) {
                continue;
            }
            if (sourceCheck) {
                return false;
            }
            if (targetCheck) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkSameFolder(final Context context, ArrayList<FileWrapper> fileList,
            FileWrapper targetFile) {

        // Posting to the main looper lets the toast show even when this runs on a worker thread.
        Handler handler = new Handler(context.getMainLooper());
        for (int i = 0; i < fileList.size(); i++) {
            // Builds where the file would land; if that equals its current path, source and target
            // folder are the same, and the first such file stops the whole paste.
            FileWrapper t = new FileWrapper(targetFile.getAbsolutePath() + File.separator
                    + fileList.get(i).getName());
            if (t.getPath().equals(fileList.get(i).getPath())) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        TOAST.SHORT_SHOW(context, R.string.paste_same_file_normal);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public static boolean fileRenameTo(FileWrapper source, FileWrapper target) {

        // Moves source into the target directory under its own name and returns the renameTo
        // result.
        File file = new File(target.getAbsolutePath() + File.separator + source.getName());
        return source.renameTo(file);

    }

    public static void fileSend(Context context, FileWrapper targetFile) {

        // A single regular file is shared directly; anything else, such as a folder, goes through
        // SendTask.
        if (targetFile.isFile()) {
            Utils.share(context, targetFile);
        } else {
            SendTask st = new SendTask(context);

            st.execute(targetFile);

        }
    }

    public static void fileSend(Context context, ArrayList<FileWrapper> paths) {
        // A null or empty list sends nothing.
        if (paths != null) {
            int size = paths.size();
            if (size > 0) {
                FileWrapper[] filesArray = new FileWrapper[size];
                paths.toArray(filesArray);
                SendTask st = new SendTask(context);

                st.execute(filesArray);

            } else {
                return;
            }
        }
    }
}
