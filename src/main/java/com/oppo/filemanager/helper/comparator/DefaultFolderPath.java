/*
 * Builds absolute paths for the default folder names under each mounted SD root, keeps them in a
 * shared static sorted set, then creates those that do not exist yet. initPath must run before
 * createDefaultFolder, which only walks PATH. The set is never cleared, so repeated initPath calls
 * accumulate paths, while the TreeSet drops duplicates.
 */
package com.oppo.filemanager.helper.comparator;

import android.content.Context;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class DefaultFolderPath {

    public static final Set<String> PATH = new TreeSet<>();

    public static void initPath(Context context) {
        String[] file_name = context.getResources().getStringArray(
                R.array.default_folder_names);
        String external_sd_path = Environment.getExternalSdPath(context);
        String internal_sd_path = Environment.getInternalSdPath(context);
        boolean isExternal = Environment.isExternalSDMounted(context);
        boolean isInternal = Environment.isInternalSDMounted(context);
        for (String name : file_name) {
            // A root adds a path only when its path is non-null and it is reported mounted, giving
            // one path per name for each such root.
            if (external_sd_path != null && isExternal) {
                PATH.add(external_sd_path + File.separator + name);
            }
            if (internal_sd_path != null && isInternal) {
                PATH.add(internal_sd_path+ File.separator + name);
            }
        }
    }

    public static void createDefaultFolder() {
        if (!PATH.isEmpty()) {
            Iterator<String> it = PATH.iterator();
            while (it.hasNext()) {
                FileWrapper filewrapper = new FileWrapper(it.next());
                Log.v("createDefaultFolder" + filewrapper.exists() + "\\"
                                + filewrapper.getAbsolutePath());
                if (!filewrapper.exists()) {
                    filewrapper.mkdir();
                }
            }
        }
    }
}
