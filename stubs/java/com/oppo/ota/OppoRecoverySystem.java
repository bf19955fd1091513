// Stand-in for the device maker's framework (com.oppo.ota): writes the recovery command for an OTA install, never reboots.
package com.oppo.ota;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class OppoRecoverySystem {

    /** The command file recovery reads on the next boot; here under the app's cache folder. */
    public static File getCommandFile(Context context) {
        return new File(new File(context.getCacheDir(), "recovery"), "command");
    }

    /**
     * Asks recovery to install the given packages. An entry whose path starts with "--" is passed on as an
     * option (e.g. "--wipe_data"); the others must be readable packages.
     */
    public static void installOppoOtaPackage(Context context, ArrayList<File> packages) throws IOException {
        StringBuilder command = new StringBuilder();
        for (File file : packages) {
            String path = file.getPath();
            if (path.startsWith("--")) {
                command.append(path).append('\n');
            } else if (file.canRead()) {
                command.append("--update_package=").append(file.getCanonicalPath()).append('\n');
            } else {
                throw new IOException("cannot read package " + path);
            }
        }
        File commandFile = getCommandFile(context);
        commandFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(commandFile);
        try {
            writer.write(command.toString());
        } finally {
            writer.close();
        }
    }
}
