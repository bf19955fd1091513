package com.oppo.filemanager.view.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The device's storage holding the given files (a few bytes each), which the media provider has scanned. */
    public static File storage(String... names) throws Exception {
        File root = Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile();
        for (String name : names) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
        }
        return HostSetup.setUp(root);
    }

    /** Runs what the screen posts, on the main thread and on its workers. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Starts the screen the system resolves the other app's intent to, as that app would reach it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        boolean resolved = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0)) {
            resolved |= info.activityInfo.name.equals(type.getName());
        }
        assertTrue(type.getSimpleName() + " answers " + intent, resolved);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the row named name in the list. */
    public static void tap(ListView list, String name) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    public static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileWrapper) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Presses the short-cut bar's button (1 = OK, 2 = back), which must be enabled. */
    public static void press(Activity activity, int bar, int button) throws InterruptedException {
        View view = activity.findViewById(bar).findViewById(button);
        assertTrue(view.isEnabled());
        view.performClick();
        settle();
    }

    public static ListView list(Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.select_folder_list_view_container)).getChildAt(0);
    }

    @Test
    public void getContentBrowsesFoldersAndReturnsThePickedFile() throws Exception {
        File root = storage("Pictures/beach.jpg", "Documents/notes.txt");
        FilePickerActivity picker = start(FilePickerActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
        assertEquals(Arrays.asList("Documents", "Pictures"), names(list(picker)));
        tap(list(picker), "Pictures");
        tap(list(picker), "beach.jpg");
        press(picker, R.id.select_folder_list_buttons, 1);

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        Uri uri = result.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(uri, result.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("file://" + root + "/Pictures/beach.jpg", result.getStringExtra("SELECT_PATH"));
    }

    @Test
    public void pictureTheMediaProviderHasNoRowForComesBackAsItsFile() throws Exception {
        File root = storage("Pictures/beach.jpg");
        File unscanned = new File(root, "Pictures/new.jpg");
        unscanned.createNewFile();
        FilePickerActivity picker = start(FilePickerActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        tap(list(picker), "Pictures");
        tap(list(picker), "new.jpg");
        press(picker, R.id.select_folder_list_buttons, 1);

        assertEquals(Uri.fromFile(unscanned), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void selectMultipleWithFoldersReturnsThePathsOfTheAskedType() throws Exception {
        File root = storage("Contacts/a.csv", "Contacts/b.csv", "Contacts/c.txt");
        FilePickerActivity picker = start(FilePickerActivity.class,
                new Intent("oppo.intent.action.ACTION_FILEMANAGER_SELECT").putExtra("multiple", true)
                        .putExtra("FilterFileType", 2048).putExtra("isHasDirectory", 0));
        tap(list(picker), "Contacts");
        assertEquals(Arrays.asList("a.csv", "b.csv"), names(list(picker)));
        tap(list(picker), "a.csv");
        tap(list(picker), "b.csv");
        press(picker, R.id.select_folder_list_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(root + "/Contacts/a.csv", root + "/Contacts/b.csv"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("absolutepath"));
    }

    @Test
    public void phonebookPickFindsContactFilesAnywhereBelowTheStorage() throws Exception {
        File root = storage("backup/old.vcf", "Download/list.csv", "Download/list.txt");
        FilePickerActivity picker = start(FilePickerActivity.class, new Intent("com.oppo.select.vcf"));
        ArrayList<String> listed = names(list(picker));
        listed.sort(null);
        assertEquals(Arrays.asList("list.csv", "old.vcf"), listed);
        tap(list(picker), "old.vcf");
        press(picker, R.id.select_folder_list_buttons, 1);

        assertEquals(Arrays.asList(root + "/backup/old.vcf"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("absolutepath"));
    }

    @Test
    public void backAtTheStorageRootReturnsNothing() throws Exception {
        storage("Pictures/beach.jpg");
        FilePickerActivity picker = start(FilePickerActivity.class, new Intent(Intent.ACTION_PICK).setType("*/*"));
        tap(list(picker), "Pictures");
        press(picker, R.id.select_folder_list_buttons, 2);
        assertTrue(!picker.isFinishing());
        press(picker, R.id.select_folder_list_buttons, 2);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void folderPickerForSavingMakesANewFolderAndReturnsIt() throws Exception {
        File root = storage("Download/a.txt", "Documents/Letters/b.txt");
        // a phone with a memory card slot
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oppo.external.storage.support", true);
        FolderPickerActivity picker = start(FolderPickerActivity.class,
                new Intent("oppo.intent.action.ACTION_FILEMANAGER_SAVE"));
        ListView folders = (ListView) ((ViewGroup) picker.findViewById(R.id.folder_list_view_container)).getChildAt(0);
        tap(folders, "Documents");
        assertEquals(Arrays.asList("Letters"), names(folders));
        shadowOf(picker).getOptionsMenu().performIdentifierAction(1, 0);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.file_name_edit)).setText("Scans");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("Letters", "Scans"), names(folders));
        tap(folders, "Scans");
        press(picker, R.id.folder_list_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("file://" + root + "/Documents/Scans", shadowOf(picker).getResultIntent().getStringExtra("SAVE_PATH"));
    }

    @Test
    public void imagePickerListsThePicturesAndReturnsThePickedOne() throws Exception {
        File root = storage("DCIM/a.jpg", "DCIM/b.png", "Music/song.mp3");
        ImageFilePickerActivity picker = start(ImageFilePickerActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
        ArrayList<String> listed = names(list(picker));
        listed.sort(null);
        assertEquals(Arrays.asList("a.jpg", "b.png"), listed);
        tap(list(picker), "b.png");
        press(picker, R.id.select_folder_list_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "DCIM/b.png")), shadowOf(picker).getResultIntent().getData());
    }
}
