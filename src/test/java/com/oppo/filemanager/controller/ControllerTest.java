/*
 * Exercises the Controller's static file operations with a plain activity as context and
 * FileWrapper lists as the selection. The copy and cut calls return a worker thread, which
 * finish() waits on while pumping the main looper and answering each replace dialog. waitFor()
 * polls a condition between looper idles, and delete and rename return tasks that get() blocks on.
 * Outcomes are checked on disk, through the latest toast, through media store sizes from
 * MediaHelper, or through the intents the activity started. setUp() gives every test a fresh
 * storage root.
 */
package com.oppo.filemanager.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.task.CopyThread;
import com.oppo.filemanager.helper.task.DeleteTask;
import com.oppo.filemanager.view.dialog.FileAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The mark menu's file operations, through Controller as SelectionFragment calls it. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private File root;
    /**
     * A bare Activity is enough: the operations need only a context to show dialogs and toasts and
     * to start activities.
     */
    private Activity activity;

    @Before
    public void setUp() {
        root = HostSetup.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    private static ArrayList<FileWrapper> list(File... files) {
        ArrayList<FileWrapper> list = new ArrayList<FileWrapper>();
        for (File file : files) {
            list.add(new FileWrapper(file.getPath()));
        }
        return list;
    }

    /** Runs the main thread until the worker ends, answering the replace questions in turn. */
    private static void finish(Thread worker, boolean... replace) throws InterruptedException {
        // Each round idles the main looper so that work the worker posts, such as dialogs and
        // toasts, actually runs. Then, if a FileAlertDialog is showing, the next answer is
        // applied: true clicks the positive button and false the negative one. With (true, false),
        // the a.txt clash is answered with the first and the b.txt clash with the second.
        int asked = 0;
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof FileAlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(replace[asked++]
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // The 10 ms join bounds each round, so the looper keeps being pumped while the worker
            // is still alive.
            worker.join(10);
        }
        // A last idle delivers anything posted just before the thread ended, such as the
        // completion toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled up to 500 times, 10 ms apart, which is about five seconds,
        // idling the looper each time. The final check is returned so the caller can assert on it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void copyReplacesOrSkipsOnANameClash() throws Exception {
        File a = write(root, "src/a.txt", "new a");
        File b = write(root, "src/b.txt", "new b");
        File dest = new File(root, "dest");
        write(dest, "a.txt", "old a");
        write(dest, "b.txt", "old b");

        // Answering replace for a.txt and skip for b.txt leaves new a and old b in dest. Because
        // this is a copy, both sources stay in place.
        finish(Controller.fileCopy(activity, list(a, b), new FileWrapper(dest.getPath())), true, false);

        assertEquals("new a", read(new File(dest, "a.txt")));
        assertEquals("old b", read(new File(dest, "b.txt")));
        assertTrue(a.exists() && b.exists());
        assertEquals("Copy complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppingTheCopyWhileTheReplaceQuestionIsOpenEndsTheThread() throws Exception {
        File a = write(root, "src/a.txt", "new");
        File dest = new File(root, "dest");
        write(dest, "a.txt", "old");

        CopyThread copy = Controller.fileCopy(activity, list(a), new FileWrapper(dest.getPath()));
        // The worker blocks while the replace question is open. stopCopyTask() must release it
        // from that wait, and the two-second join bounds the check, with the old file left
        // untouched.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FileAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        copy.stopCopyTask();
        copy.join(2000);

        assertFalse(copy.isAlive());
        assertEquals("old", read(new File(dest, "a.txt")));
    }

    @Test
    public void copyIsRefusedWhenSpaceRunsShort() throws Exception {
        File a = write(root, "src/a.txt", "some text");
        // The root is registered with 1000 blocks, 0 free and 0 available, so the nine-byte copy
        // cannot fit: no file is written and the space toast shows.
        ShadowStatFs.registerStats(root, 1000, 0, 0);

        finish(Controller.fileCopy(activity, list(a), new FileWrapper(new File(root, "dest").getPath())));

        assertFalse(new File(root, "dest/a.txt").exists());
        assertEquals("Not enough space on Phone storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutMovesWithinOneVolume() throws Exception {
        File a = write(root, "src/a.txt", "alpha");
        File folder = new File(root, "src/docs");
        write(folder, "b.txt", "beta");
        File dest = new File(root, "dest");
        dest.mkdirs();

        finish(Controller.fileCut(activity, list(a, folder), new FileWrapper(dest.getPath())));

        assertEquals("alpha", read(new File(dest, "a.txt")));
        assertEquals("beta", read(new File(dest, "docs/b.txt")));
        assertFalse(a.exists() || folder.exists());
        assertEquals("Move complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutToAnotherVolumeCopiesThenRemovesTheSource() throws Exception {
        // A second temporary folder is registered as a mounted, removable volume and given 1 << 20
        // blocks with half free and available. A cut onto it crosses volumes, so it has to copy
        // and then delete the source.
        File card = Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile();
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard1", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        ShadowStatFs.registerStats(card, 1 << 20, 1 << 19, 1 << 19);
        File a = write(root, "src/a.txt", "alpha");

        finish(Controller.fileCut(activity, list(a), new FileWrapper(card.getPath())));

        assertEquals("alpha", read(new File(card, "a.txt")));
        assertFalse(a.exists());
        assertEquals("Move complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiedAndDeletedFilesReachTheMediaStore() throws Exception {
        final boolean[] scanned = new boolean[1];
        // The handler is registered under the name the dispatcher routes category list updates to.
        // It sets the flag only when the latest message's what equals 8.
        MessageDispatcher.register("msg_handler_category_list_update", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                scanned[0] = msg.what == 8;
            }
        });
        File photo = write(root, "src/photo.jpg", "not really a picture");
        File dest = new File(root, "dest");
        dest.mkdirs();
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        finish(Controller.fileCopy(activity, list(photo), new FileWrapper(dest.getPath())));
        // After the copy the test waits for that message, then expects the image space under the
        // root to equal one photo's length.
        assertTrue(waitFor(() -> scanned[0]));
        assertEquals(photo.length(), MediaHelper.getMediaSpace(images, root.getPath(), activity));

        DeleteTask task = Controller.fileDelete(activity, list(new File(dest, "photo.jpg")));
        // get() blocks until the background delete has finished, and the idle then runs its
        // main-thread completion.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dest, "photo.jpg").exists());
        // Removal from the media store is polled until the image space reaches 0. Checked
        // exceptions from the query are rethrown unchecked because BooleanSupplier cannot throw
        // them.
        assertTrue(waitFor(() -> {
            try {
                return MediaHelper.getMediaSpace(images, root.getPath(), activity) == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        File old = write(root, "old.txt", "text");

        // The new name is given without an extension; the rename is expected to keep ".txt",
        // producing new.txt.
        Controller.fileRename(activity, new FileWrapper(old.getPath()), new File(root, "new").getPath()).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(old.exists());
        assertEquals("text", read(new File(root, "new.txt")));
    }

    @Test
    public void sendSharesEveryFileOfTheSelection() throws Exception {
        File a = write(root, "a.txt", "alpha");
        File folder = new File(root, "docs");
        File b = write(folder, "b.txt", "beta");

        // The send is prepared off the test's path, so the test waits until an activity start is
        // recorded.
        Controller.fileSend(activity, list(a, folder));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND_MULTIPLE intent in EXTRA_INTENT. Its stream list must
        // be a.txt and then docs/b.txt: the folder is expanded into its files, and the folder
        // itself is not listed.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
