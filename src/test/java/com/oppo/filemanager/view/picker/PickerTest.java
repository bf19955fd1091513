/*
 * Drives the file, folder and image picker screens under Robolectric the way another app would
 * reach them. Each test builds a storage tree with storage() and launches a picker with start()
 * and an intent. It then navigates with tap() and press() and reads the result code and result
 * intent from the activity's shadow. The helpers are public static, and MusicFilePickerTest
 * imports them. Each helper that acts calls settle() before it returns.
 */
package com.oppo.filemanager.view.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.oppo.filemanager.view.Screens.names;
import static com.oppo.filemanager.view.Screens.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The device's storage holding the given files (a few bytes each), which the media provider has scanned. */
    public static File storage(String... names) throws Exception {
        // createTempDirectory makes a new, uniquely named folder on every call, and callers build
        // their expected paths from the File that is returned.
        File root = Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile();
        for (String name : names) {
            File file = new File(root, name);
            // Names may hold slashes, so the parent folders are made first. For a top-level name
            // the parent is the root itself, and mkdirs just returns false for an existing folder.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file holds its own name as bytes, so "Pictures/beach.jpg" writes 18 bytes
                // and no file is empty.
                out.write(name.getBytes());
            }
        }
        return HostSetup.setUp(root);
    }

    /** Starts the screen the system resolves the other app's intent to, as that app would reach it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // resolved becomes true once any resolved activity has type's class name, and |= keeps it
        // true whatever the order of the results. This shows the intent reaches the screen through
        // the manifest, not only by its class.
        boolean resolved = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0)) {
            resolved |= info.activityInfo.name.equals(type.getName());
        }
        assertTrue(type.getSimpleName() + " answers " + intent, resolved);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // settle() runs.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the row named name in the list. */
    public static void tap(ListView list, String name) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the name of the File item the adapter holds, so the cast throws
            // for adapters whose items are not File objects.
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                // performItemClick with a null view and id 0 still calls the list's item click
                // listener for position i.
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError(name + " not listed");
    }

    /** Presses the short-cut bar's button (1 = OK, 2 = back), which must be enabled. */
    public static void press(Activity activity, int bar, int button) throws InterruptedException {
        // The button is looked up inside the given bar, so the ids 1 and 2 are only searched
        // within that bar.
        View view = activity.findViewById(bar).findViewById(button);
        // A disabled button fails the test, so a step can only press what a user could press.
        assertTrue(view.isEnabled());
        view.performClick();
        settle();
    }

    public static ListView list(Activity activity) {
        // The list is taken as the container's first child rather than found by an id, and the
        // cast fails if that child is not a ListView.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.select_folder_list_view_container)).getChildAt(0);
    }

    @Test
    public void getContentBrowsesFoldersAndReturnsThePickedFile() throws Exception {
        File root = storage("Pictures/beach.jpg", "Documents/notes.txt");
        FilePickerActivity picker = start(FilePickerActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE));
        // The root shows only the two folders, in the order Documents, Pictures.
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
        // new.jpg is made after storage() returns, so it is not among the files storage() had
        // scanned. It comes back as a file URI rather than a content URI.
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
        // With these extras, Contacts is expected to list a.csv and b.csv but not c.txt.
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
        List<String> listed = names(list(picker));
        // The names are sorted before comparing, so the order in which files from different
        // folders are listed does not matter. list.txt is expected to be absent.
        listed.sort(null);
        assertEquals(Arrays.asList("list.csv", "old.vcf"), listed);
        tap(list(picker), "old.vcf");
        press(picker, R.id.select_folder_list_buttons, 1);

        // old.vcf was listed without its folder, yet its full path under backup is returned.
        assertEquals(Arrays.asList(root + "/backup/old.vcf"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("absolutepath"));
    }

    @Test
    public void filePickerInSaveModeReturnsTheFolderShown() throws Exception {
        File root = storage("Documents/Letters/b.txt");
        FilePickerActivity picker = start(FilePickerActivity.class,
                new Intent("oppo.intent.action.ACTION_FILEMANAGER_PICK").putExtra("CurrentAppType", 2));
        tap(list(picker), "Documents");
        press(picker, R.id.select_folder_list_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("file://" + root + "/Documents", shadowOf(picker).getResultIntent().getStringExtra("SAVE_PATH"));
    }

    @Test
    public void backAtTheStorageRootReturnsNothing() throws Exception {
        storage("Pictures/beach.jpg");
        FilePickerActivity picker = start(FilePickerActivity.class, new Intent(Intent.ACTION_PICK).setType("*/*"));
        tap(list(picker), "Pictures");
        // The first back press leaves Pictures for the root, and the screen stays open.
        press(picker, R.id.select_folder_list_buttons, 2);
        assertTrue(!picker.isFinishing());
        // The second press, at the root, finishes with RESULT_CANCELED and no result intent.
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
        // The folder picker has its own container and bar ids, so the list() helper does not fit
        // it.
        ListView folders = (ListView) ((ViewGroup) picker.findViewById(R.id.folder_list_view_container)).getChildAt(0);
        tap(folders, "Documents");
        assertEquals(Arrays.asList("Letters"), names(folders));
        // Menu item id 1 is invoked directly, and the dialog it opens is then taken as the latest
        // AlertDialog.
        shadowOf(picker).getOptionsMenu().performIdentifierAction(1, 0);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.file_name_edit)).setText("Scans");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After OK in the dialog, Documents lists the new folder after Letters.
        assertEquals(Arrays.asList("Letters", "Scans"), names(folders));
        tap(folders, "Scans");
        press(picker, R.id.folder_list_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("file://" + root + "/Documents/Scans", shadowOf(picker).getResultIntent().getStringExtra("SAVE_PATH"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagePickerListsThePicturesWithTheirThumbnailsAndReturnsThePickedOne() throws Exception {
        File root = storage("DCIM/a.jpg", "DCIM/b.png", "Music/song.mp3");
        // Builds a 64 by 48 image filled with the single colour 0x2060a0. It overwrites the text
        // that b.png held, while a.jpg keeps its text bytes.
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 48; i++) {
            // i runs from 0 to 3071; x is i % 64 and y is i / 64, so i = 100 paints (36, 1).
            picture.setRGB(i % 64, i / 64, 0x2060a0);
        }
        ImageIO.write(picture, "png", new File(root, "DCIM/b.png"));
        ImageFilePickerActivity picker = start(ImageFilePickerActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
        List<String> listed = names(list(picker));
        listed.sort(null);
        assertEquals(Arrays.asList("a.jpg", "b.png"), listed);
        ListView list = list(picker);
        // The row is fetched at b.png's actual index, because this listing was not sorted;
        // settle() runs before the icon is read.
        View row = list.getAdapter().getView(names(list).indexOf("b.png"), null, list);
        settle();
        Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.video_list_item_icon)).getDrawable())
                .getBitmap();
        // getPixel returns ARGB, so the opaque fill reads 0xff2060a0 at the centre of the
        // thumbnail, whatever its size.
        assertEquals(0xff2060a0, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
        tap(list(picker), "b.png");
        press(picker, R.id.select_folder_list_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "DCIM/b.png")), shadowOf(picker).getResultIntent().getData());
    }
}
