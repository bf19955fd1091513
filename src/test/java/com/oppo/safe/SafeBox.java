/*
 * Builds a fresh storage through HostSetup with a plain activity as context and saves the PIN 1234
 * into the safe folder. It then writes three items to put in the safe: a 64x48 PNG of random
 * pixels, a 10000-byte document, and a Notes folder holding a.txt and sub/b.txt. Field
 * initialisers run before the constructor body, so root and the three File fields already exist
 * when it writes them. The helper methods run the safe's task threads to their end through finish.
 * records and safeFolder then read the database and the safe folder to show what a task left
 * behind.
 */
package com.oppo.safe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.safe.helper.AsyncFetchData;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.task.EncryptionTask;
import com.oppo.safe.utils.SafeUtils;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

/** A storage with a safe box whose PIN is 1234, files to put in it, and the steps the safe's screens take. */
public class SafeBox {
    public final File root = HostSetup.setUp();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final File image = new File(root, "DCIM/photo.png");
    public final File document = new File(root, "Documents/report.pdf");
    public final File folder = new File(root, "Notes");

    public SafeBox() throws Exception {
        // The PIN goes into the lock file of that name in root's safe folder.
        SafeUtils.savePassword(activity, "1234", SafeUtils.getSafeFilePath(root.getPath(), "adromcssapb"));
        image.getParentFile().mkdirs();
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // The fixed seed 1 gives the same pixels on every run, and random colours keep the PNG
        // from compressing small.
        Random random = new Random(1);
        for (int i = 0; i < 64 * 48; i++) {
            // Pixel i goes to column i % 64 and row i / 64, so i = 65 lands at (1, 1) and each of
            // the 3072 pixels is set once.
            picture.setRGB(i % 64, i / 64, random.nextInt());
        }
        ImageIO.write(picture, "png", image);
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), bytes(10000, 2));
        new File(folder, "sub").mkdirs();
        // "first note" is 10 bytes, so the folder's files add up to 10 + 5000 = 5010 bytes.
        Files.write(new File(folder, "a.txt").toPath(), "first note".getBytes());
        Files.write(new File(folder, "sub/b.txt").toPath(), bytes(5000, 3));
    }

    /**
     * The same length and seed always give the same bytes, so tests can compare contents across
     * calls.
     */
    public static byte[] bytes(int length, long seed) {
        byte[] data = new byte[length];
        new Random(seed).nextBytes(data);
        return data;
    }

    /** Encrypts the files as the safe's add and encrypt actions do. */
    public void encrypt(File... files) throws Exception {
        ArrayList<FileWrapper> list = new ArrayList<FileWrapper>();
        for (File file : files) {
            list.add(new FileWrapper(file.getPath()));
        }
        EncryptionTask task = new EncryptionTask(activity, null);
        // A one-element array lets the listener lambda set a flag that the method reads
        // afterwards.
        final boolean[] done = {false};
        task.setOnEncryptionCompleteListener(() -> done[0] = true);
        task.addEncryptionTask(list);
        finish(task);
        // Fails if the listener was not called by the time finish returns, including when the 20 s
        // join ran out.
        if (!done[0]) {
            throw new AssertionError("encryption did not complete");
        }
    }

    /** The safe box's items as its list reads them. */
    public ArrayList<EncryptionFileInfo> fetch() throws Exception {
        AsyncFetchData fetch = new AsyncFetchData(activity);
        // Requests every record under the file URI, as the safe's list does.
        fetch.setFetchRequest(new AsyncFetchData.RequestTask(EncryptionColumns.FILE_URI));
        final ArrayList<EncryptionFileInfo> items = new ArrayList<EncryptionFileInfo>();
        // Filled only when the fetch result reaches the listener. An empty list after finish means
        // either no records or no callback.
        fetch.setOnFetchDataCompleteListener(list -> items.addAll(list));
        finish(fetch);
        return items;
    }

    public EncryptionFileInfo item(ArrayList<EncryptionFileInfo> items, File original) {
        for (EncryptionFileInfo info : items) {
            // Matches the original path as exact text, so the File given must be built the same
            // way as the one that was encrypted.
            if (info.getOriginalPath().equals(original.getPath())) {
                return info;
            }
        }
        throw new AssertionError("no item for " + original);
    }

    public File encrypted(EncryptionFileInfo info) {
        // The sealed file's path comes from the item's storage root and its encryption name.
        return new File(SafeUtils.getEncryptionPath(info.getRootPath(), info.getEncryptionName()));
    }

    public int records() {
        Cursor cursor = activity.getContentResolver().query(EncryptionColumns.FILE_URI, null, null, null, null);
        try {
            // Counts every record row, and the finally closes the cursor even if counting throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Names in the safe folder besides the lock's files. */
    public ArrayList<String> safeFolder() {
        ArrayList<String> names = new ArrayList<String>(Arrays.asList(
                new File(SafeUtils.getSafeFolder(root.getPath())).list()));
        // The nomedia marker and the PIN file are present once a password is saved. Dropping them
        // leaves only what tasks wrote.
        names.removeAll(Arrays.asList(".nomedia", "adromcssapb"));
        return names;
    }

    /** Runs a task's thread to its end and then what it posted to the main thread. */
    public static void finish(Thread task) throws InterruptedException {
        task.start();
        // join returns after 20 s even if the thread is still running. Idling the main looper then
        // runs whatever the thread posted, such as completion listeners.
        task.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
