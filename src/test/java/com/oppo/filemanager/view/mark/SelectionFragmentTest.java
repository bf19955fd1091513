/*
 * Robolectric tests that drive the mark mode on Main's storage page through the helpers inherited
 * from Screens. Each test builds a file tree with start, enters the mode by a long press on a row,
 * then taps rows and action buttons and checks the disk under root, the names in the list, and the
 * dialogs, toasts or intents that come up. The count of marked rows is read from the action mode's
 * subtitle, formatted as "marked / total". Dialogs are fetched as ShadowAlertDialog's latest
 * dialog, so each one is fetched again after the click that opens it. settle is called before any
 * assertion that reads work the click leaves pending.
 */
package com.oppo.filemanager.view.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.Screens;
import com.oppo.filemanager.view.picker.FolderPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/** The mark mode's jobs on Main's storage page. */
@RunWith(RobolectricTestRunner.class)
public class SelectionFragmentTest extends Screens {
    /**
     * Reads the subtitle of the mode that the long press started, so it is called only while the
     * mark mode is on.
     */
    CharSequence subtitle() {
        return page.mModeCallback.getActionMode().getSubtitle();
    }

    @Test
    public void longPressEntersMultiSelectItemsToggleAllOrNoneAndBackLeaves() throws Exception {
        // start takes name and size pairs. A trailing slash makes a folder, and the later
        // assertions find every entry under root's W folder.
        start("a.txt", 10, "b.jpg", 20, "Docs/", 0);
        longPress("a.txt");
        settle();
        assertTrue(page.isSelectEnabled());
        // One row is marked out of three. Rename is offered for that single text file, but set-as
        // is not.
        assertEquals("1 / 3", subtitle().toString());
        assertTrue(action(R.id.action_rename).isEnabled());
        assertFalse(action(R.id.action_set_as).isEnabled());

        click(list, "b.jpg"); // an image alone can be set as wallpaper
        // Tapping a.txt again unmarks it, so only the image is left: the count stays 1 / 3 and
        // set-as turns on.
        click(list, "a.txt");
        assertEquals("1 / 3", subtitle().toString());
        assertTrue(action(R.id.action_set_as).isEnabled());

        // With b.jpg and the folder marked, rename, which was on for one item, is off for two, and
        // set-as is off because a folder is in the selection.
        click(list, "Docs");
        assertEquals("2 / 3", subtitle().toString());
        assertFalse(action(R.id.action_rename).isEnabled());
        assertFalse(action(R.id.action_set_as).isEnabled());

        Menu menu = page.mModeCallback.getActionMode().getMenu();
        assertEquals(main.getString(R.string.file_list_editor_select_all), menu.findItem(R.id.action_select_all).getTitle());
        // The same menu item toggles. From 2 / 3 it marks all and its title becomes deselect-all.
        // A second press clears every mark, and with none marked delete is disabled.
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3 / 3", subtitle().toString());
        assertEquals(main.getString(R.string.file_list_editor_deselect_all), menu.findItem(R.id.action_select_all).getTitle());
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("0 / 3", subtitle().toString());
        assertEquals(main.getString(R.string.file_list_editor_select_all), menu.findItem(R.id.action_select_all).getTitle());
        assertFalse(action(R.id.action_delete).isEnabled());

        // Back ends the mark mode and brings back the page's own menu.
        back();
        assertFalse(page.isSelectEnabled());
        assertTrue(action(R.id.action_edit).isShown()); // the storage page's own menu is back
    }

    @Test
    public void copyAndCutGoThroughTheFolderPickerAndMainShowsTheFolder() throws Exception {
        start("a.txt", 10, "b.txt", 20, "Dest/", 0);
        longPress("a.txt");
        // Copy asks FolderPickerActivity for a result. The assertion resolves the started intent
        // to check that it is the activity that answers.
        action(R.id.action_copy).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FolderPickerActivity.class.getName(),
                main.getPackageManager().resolveActivity(request.intent, 0).activityInfo.name);
        // pick builds the picker's answer for W/Dest. Its SAVE_PATH extra is the file URI of that
        // folder, and receiveResult hands it to main as the picker would.
        Intent result = pick(request.intent, "W", "Dest");
        assertEquals("file://" + new File(root, "W/Dest").getPath(), result.getStringExtra("SAVE_PATH"));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();
        assertTrue(new File(root, "W/Dest/a.txt").isFile());
        // A copy leaves the source in W, and afterwards the list shows the destination folder,
        // which holds only a.txt.
        assertTrue(new File(root, "W/a.txt").isFile());
        assertEquals(Arrays.asList("a.txt"), names(list));

        // Back returns from Dest to W so that b.txt can be marked.
        back();
        longPress("b.txt");
        action(R.id.action_cut).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, pick(request.intent, "W", "Dest"));
        settle();
        assertTrue(new File(root, "W/Dest/b.txt").isFile());
        // Cut moves the file, so the source is gone. Dest now lists both files.
        assertFalse(new File(root, "W/b.txt").exists());
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(list));
    }

    @Test
    public void deleteAfterTheConfirmation() throws Exception {
        // Docs holds c.txt, so deleting the folder has to remove a non-empty tree.
        start("a.txt", 10, "b.txt", 20, "Docs/c.txt", 5);
        longPress("a.txt");
        click(list, "Docs");
        action(R.id.action_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is deleted until the confirmation's positive button is pressed. Afterwards the
        // folder is gone with its content, only b.txt is listed and the mark mode has ended.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(new File(root, "W/a.txt").exists());
        assertFalse(new File(root, "W/Docs").exists());
        assertEquals(Arrays.asList("b.txt"), names(list));
        assertFalse(page.isSelectEnabled());
    }

    @Test
    public void renameRefusesAnEmptyAndAnIllegalName() throws Exception {
        start("Docs/", 0, "a.txt", 10);
        // The dialog starts filled with the current name, Docs.
        longPress("Docs");
        action(R.id.action_rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.file_name_edit);
        assertEquals("Docs", name.getText().toString());
        name.setText("");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The empty-name toast is formatted with the word for a folder, because the marked item is
        // a folder.
        assertEquals(main.getString(R.string.toast_file_name_empty, main.getString(R.string.folder)),
                ShadowToast.getTextOfLatestToast());
        name.setText("..");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.toast_file_name_illegal), ShadowToast.getTextOfLatestToast());
        // Both refusals keep the dialog open, so the same field is reused for the next attempt.
        assertTrue(dialog.isShowing());

        name.setText("Papers");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
        // The accepted name renames the folder on disk, and the list shows the new name in place
        // of the old one.
        assertTrue(new File(root, "W/Papers").isDirectory());
        assertFalse(new File(root, "W/Docs").exists());
        assertEquals(Arrays.asList("Papers", "a.txt"), names(list));
    }

    @Test
    public void detailsOfAFileAFolderAndSeveralItems() throws Exception {
        start("a.txt", 1000, "Docs/b.txt", 2000, "Docs/Sub/c.txt", 3000);
        longPress("a.txt");
        action(R.id.action_detail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("a.txt", shadowOf(dialog).getTitle().toString());
        // With a single file marked, the dialog's title is the file name and the size field shows
        // its own 1000 bytes.
        assertEquals(Utils.byteCountToDisplaySize(1000), text(dialog, R.id.file_size_info));

        // Unmarks a.txt and marks Docs, so Docs alone is detailed.
        click(list, "a.txt");
        click(list, "Docs");
        action(R.id.action_detail).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is fetched before settle and read after it, so the totals checked are the
        // ones present once pending work has run.
        settle();
        // 5000 is b.txt's 2000 plus c.txt's 3000, the two files under Docs.
        assertEquals(Utils.byteCountToDisplaySize(5000), text(dialog, R.id.file_size_info));
        assertEquals("1" + main.getString(R.string.dialog_status_folders) + "2"
                + main.getString(R.string.dialog_status_files), text(dialog, R.id.content_info));

        // a.txt is marked again next to Docs, so the size grows by its 1000 to 6000, and the files
        // counted grow from two to three.
        click(list, "a.txt");
        action(R.id.action_detail).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        settle();
        assertEquals(Utils.byteCountToDisplaySize(6000), text(dialog, R.id.file_size_info));
        assertEquals("2" + main.getString(R.string.dialog_status_folders) + "3"
                + main.getString(R.string.dialog_status_files), text(dialog, R.id.content_info));
    }

    @Test
    public void compressTheSelectionIntoAZipInAChosenFolder() throws Exception {
        start("a.txt", 10, "b.txt", 20, "Dest/", 0);
        longPress("a.txt");
        click(list, "b.txt");
        action(R.id.action_compress).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The archive's name field starts as W.
        assertEquals("W", text(dialog, R.id.file_name_editor));
        // The location field opens the folder picker for a result. Dest under W is chosen, and the
        // name is changed to both.
        dialog.findViewById(R.id.file_location_editor).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, pick(request.intent, "W", "Dest"));
        ((EditText) dialog.findViewById(R.id.file_name_editor)).setText("both");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(new File(root, "W/Dest/both.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        // Entries are sorted, so the assertion does not depend on the order the archive stores
        // them in.
        Collections.sort(entries);
        assertEquals(Arrays.asList("a.txt", "b.txt"), entries);
        // After the archive is written, the mark mode has ended.
        assertFalse(page.isSelectEnabled());
    }

    @Test
    public void reservedCharacterPastedOverPartOfTheArchiveNameIsDropped() throws Exception {
        start("a.txt", 10);
        longPress("a.txt");
        action(R.id.action_compress).performClick();
        settle();
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_name_editor);
        name.setText("both");
        // "both" has its characters 1 to 3, "ot", replaced by "?xyz". The whole insertion is
        // dropped, not just the "?", which leaves "bh". Appending "*" is dropped the same way.
        name.getText().replace(1, 3, "?xyz");
        assertFalse(name.getText().toString(), name.getText().toString().contains("?"));
        assertEquals("bh", name.getText().append("*").toString());
    }

    @Test
    public void tappingAnEncryptedZipAsksItsPasswordAndAWrongOneIsRefused() throws Exception {
        // start lists enc.zip as an empty file. That file is then deleted and rebuilt with zip4j
        // as an archive encrypted with the password "right", so the row the test taps is a real
        // encrypted archive.
        start("enc.zip", 0);
        new File(root, "W/enc.zip").delete();
        File inner = new File(Files.createTempDirectory("zip").toFile(), "inner.txt");
        Files.write(inner.toPath(), "secret text".getBytes("UTF-8"));
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("right");
        new net.lingala.zip4j.core.ZipFile(new File(root, "W/enc.zip")).addFile(inner, parameters);

        // Tapping the archive opens the password dialog, which decompress answers with a wrong
        // password.
        click(list, "enc.zip");
        decompress("wrong");
        assertEquals(main.getString(R.string.decompress_error_password), ShadowToast.getTextOfLatestToast());
        File out = new File(root, "W/enc/inner.txt");
        // A wrong password must not yield the plain text. An output file may exist, but it must
        // not hold the secret text.
        assertFalse(out.exists() && "secret text".equals(new String(Files.readAllBytes(out.toPath()), "UTF-8")));

        longPress("enc.zip");
        // For a zip the compress button's label reads decompress, and it leads to the same
        // password dialog as a tap.
        assertEquals(main.getString(R.string.menu_file_list_decompress), ((Button) action(R.id.action_compress)).getText());
        action(R.id.action_compress).performClick();
        settle();
        decompress("right");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // the folder exists: replace
        settle();
        // The right password extracts inner.txt into W/enc with its text intact.
        assertEquals("secret text", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    @Test
    public void shareSendsTheFilesAndSetAsOffersWallpaperOrRingtone() throws Exception {
        start("a.txt", 10, "b.txt", 20, "c.jpg", 30, "d.mp3", 40);
        longPress("a.txt");
        action(R.id.action_share).performClick();
        settle();
        // The started activity wraps the share intent in EXTRA_INTENT. One file goes as
        // ACTION_SEND, with its path in EXTRA_STREAM.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new File(root, "W/a.txt").getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        click(list, "b.txt");
        action(R.id.action_share).performClick();
        settle();
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two marked files switch the intent to ACTION_SEND_MULTIPLE, with one stream each.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Unmarks both text files and marks c.jpg, so the image is the only item.
        click(list, "a.txt");
        click(list, "b.txt");
        click(list, "c.jpg");
        action(R.id.action_set_as).performClick();
        Intent wallpaper = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        // For an image, set-as wraps ACTION_ATTACH_DATA typed image/jpeg.
        assertEquals("image/jpeg", wallpaper.getType());

        // Swaps the image for the mp3. For audio the set-as intent is started directly, not
        // wrapped, and carries a media content URI in its audio_uri extra.
        click(list, "c.jpg");
        click(list, "d.mp3");
        action(R.id.action_set_as).performClick();
        Intent ringtone = shadowOf(main).getNextStartedActivity();
        assertEquals("com.oppo.music.set_ringtone", ringtone.getAction());
        assertTrue(ringtone.getStringExtra("audio_uri").startsWith("content://media/"));
    }

    /** Answers the password dialog, then confirms the decompress dialog. */
    static void decompress(String password) throws Exception {
        // The password dialog is the latest one while this helper runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.decompress_input_password)).setText(password);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Pressing positive opens a second dialog, the decompress dialog, whose name field is
        // filled with the archive's name without ".zip".
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("enc", text(dialog, R.id.file_name_editor));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
    }


}
