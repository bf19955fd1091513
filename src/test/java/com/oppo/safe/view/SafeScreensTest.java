/*
 * Walks the safe box's screens in Robolectric as a user would: the category page, setting or
 * checking a pattern or PIN lock, the security question, and the safe's list. It also covers file
 * selection, marking, decryption into a picked folder, deletion, settings and the background
 * backup. Each test gets a new SafeBox with PIN 1234 saved and no lock mode; the lock mode is
 * saved as 0 for a pattern and 1 for a PIN. Screens are chained by next, which builds whatever
 * activity the last screen started, and by back, which hands a finished screen's result to its
 * starter. Each step settles so posted work and task callbacks have run. draw and type feed the
 * pattern view and the PIN keyboard through their touch and key handling.
 */
package com.oppo.safe.view;

import static com.oppo.filemanager.view.Screens.listIn;
import static com.oppo.filemanager.view.Screens.settle;
import static com.oppo.filemanager.view.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.view.Screens;
import com.oppo.filemanager.view.browser.FileBrowserFragment;
import com.oppo.filemanager.view.pager.CustomViewPager;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;
import com.oppo.filemanager.view.picker.FolderPickerActivity;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoLockPatternView.Cell;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.SafeBox;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.task.DencryptionTask;
import com.oppo.safe.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeScreensTest {
    private final SafeBox box;
    private final File root;

    /**
     * JUnit makes a new instance for each test method, so every test starts from a freshly built
     * storage and safe.
     */
    public SafeScreensTest() throws Exception {
        box = new SafeBox(); // its PIN 1234 is saved, with no lock mode yet
        root = box.root;
    }

    /** Starts, as the system would, the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // The started intent names the class. Building it with setup takes the screen through
        // create, start and resume and makes it visible.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The cast is unchecked, so T comes from the caller's variable, and a different screen
        // fails at that assignment.
        T screen = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity screen, Activity to) throws Exception {
        assertTrue(screen.isFinishing());
        // The screen's own launch intent is the one its caller started, which lets receiveResult
        // match it to the pending request.
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        settle();
    }

    static void press(Activity screen, int id) throws Exception {
        View button = screen.findViewById(id);
        // A disabled button fails here rather than being clicked silently.
        assertTrue(button.isEnabled());
        button.performClick();
        settle();
    }

    /** Draws a pattern through the cells (row * 3 + column) of the lock pattern view. */
    static void draw(Activity screen, int... cells) throws Exception {
        View pattern = screen.findViewById(R.id.lockPattern);
        // Each cell is a third of the view. A cell's centre is at ((column + 0.5) * w, (row + 0.5)
        // * h), so cell 5 sits at (2.5 w, 1.5 h).
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Sends one event more than there are cells: DOWN on the first cell, MOVE on each later
        // one, and UP on the last cell again through Math.min. For 0, 1, 2, 5 this gives DOWN 0,
        // MOVE 1, 2, 5, UP 5.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            // Event times rise by 1 ms per event from a single down time.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, w * (cell % 3 + .5f), h * (cell / 3 + .5f), 0));
        }
        settle();
    }

    /** Types digits on the PIN screen's keyboard. */
    static void type(WordLockSetAndCheckActivity screen, String digits) throws Exception {
        // The keyboard view's listener is reached by calling getOnKeyboardActionListener through
        // reflection.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                screen.findViewById(R.id.keyboard), "getOnKeyboardActionListener");
        for (char digit : digits.toCharArray()) {
            // Each digit's char value is its key code, e.g. '1' is 49, and every press is followed
            // by its release.
            keys.onKey(digit, new int[] {digit});
            keys.onRelease(digit);
            // Settling after each key lets the screen act on a complete PIN before another digit
            // arrives.
            settle();
        }
    }

    /**
     * Path of a named lock file in root's safe folder.
     */
    private String lockFile(String name) {
        return SafeUtils.getSafeFilePath(root.getPath(), name);
    }

    @Test
    public void firstEntryFromTheCategoryPageSetsAPatternAndTheQuestionAndLandsInTheEmptySafe() throws Exception {
        // Without the saved secret, the safe counts as never set up.
        new File(lockFile("adromcssapb")).delete();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        press(main, R.id.action_safe);
        LockModeSelectionActivity modes = next(main);
        ListView list = modes.findViewById(R.id.list);
        // Two lock modes are offered, and position 0 is the pattern.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        GraphLockSetAndCheckActivity lock = next(modes);

        // The first drawing records the pattern, and the left footer button moves on to the
        // confirm step.
        draw(lock, 0, 1, 2, 5);
        assertEquals(lock.getString(R.string.oppo_pattern_controller_pattern_recorded), text(lock, R.id.headerText));
        press(lock, R.id.footerLeftButton_1);
        // A different pattern at confirm shows the wrong message and leaves the button disabled
        // until the first pattern is drawn again.
        draw(lock, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.oppo_pattern_controller_pattern_confirm_wrong), text(lock, R.id.headerText));
        assertFalse(lock.findViewById(R.id.footerLeftButton_1).isEnabled());
        draw(lock, 0, 1, 2, 5);
        press(lock, R.id.footerLeftButton_1);
        // Mode 0 is saved. The secret is the string form of cells (0,0), (0,1), (0,2), (1,2),
        // which are cells 0, 1, 2 and 5 as drawn.
        assertEquals(0, SafeUtils.getLockMode(lock, lockFile("abcedomefas")));
        assertEquals(OppoLockPatternUtils.patternToString(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2),
                Cell.of(1, 2))), SafeUtils.getPasswordWithoutEncryption(lock));

        QuestionSetAndCheckActivity question = next(lock);
        ((EditText) question.findViewById(R.id.question_content)).setText("First pet?");
        ((EditText) question.findViewById(R.id.answer_content)).setText("Rex");
        // The button with id 1 in the buttons group confirms; id 2 skips, as a later test uses it.
        question.findViewById(R.id.buttons).findViewById(1).performClick();
        EncrytionFileBrowser safe = next(question);
        // The empty marker shows because nothing has been encrypted yet.
        assertEquals(View.VISIBLE, safe.findViewById(R.id.empty_bottle).getVisibility());
        // Only the MD5 of the answer is kept.
        assertEquals(SafeUtils.getMD5("Rex"), SafeUtils.getUnlockParam(lockFile("answer")));
    }

    @Test
    public void aNewPatternIsConfirmedAndSavedAfterTheScreenIsRecreated() throws Exception {
        // The intent's action opens the screen straight at setting a new pattern.
        ActivityController<GraphLockSetAndCheckActivity> controller = Robolectric.buildActivity(
                GraphLockSetAndCheckActivity.class, new Intent("oppo.intent.action.NEW_APP_PROTECT_PATTERN")).setup();
        settle();
        draw(controller.get(), 0, 1, 2, 5);
        press(controller.get(), R.id.footerLeftButton_1);
        // Recreating the activity after the first pattern must keep that pattern, so the next
        // drawing is taken as its confirmation.
        controller.recreate();
        settle();
        GraphLockSetAndCheckActivity lock = controller.get();
        draw(lock, 0, 1, 2, 5);
        assertEquals(lock.getString(R.string.oppo_pattern_controller_pattern_confirm_right), text(lock, R.id.headerText));
        press(lock, R.id.footerLeftButton_1);
        assertEquals(0, SafeUtils.getLockMode(lock, lockFile("abcedomefas")));
        assertEquals(OppoLockPatternUtils.patternToString(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2),
                Cell.of(1, 2))), SafeUtils.getPasswordWithoutEncryption(lock));
    }

    /** A safe box locked with the PIN 1234, entered from the category page. */
    private Main pinLocked() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Lock mode 1 (PIN) is saved after Main is up; the PIN 1234 comes from SafeBox.
        SafeUtils.saveLockMode(main, 1, lockFile("abcedomefas"));
        settle();
        return main;
    }

    @Test
    public void laterEntriesOpenTheSafeWithTheRightPinAndRefuseAWrongOne() throws Exception {
        Main main = pinLocked();
        press(main, R.id.action_safe);
        WordLockSetAndCheckActivity lock = next(main);
        // 1243 has the right digits in the wrong order. The result is a toast, the screen stays
        // open, and the input is cleared.
        type(lock, "1243");
        assertEquals(lock.getString(R.string.oppo_password_controller_password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertEquals("", text(lock, R.id.passwordinput1));
        type(lock, "1234");
        // The right PIN finishes the lock screen and starts the safe's list.
        assertTrue(lock.isFinishing());
        EncrytionFileBrowser safe = next(lock);
        assertEquals(View.VISIBLE, safe.findViewById(R.id.empty_bottle).getVisibility());
    }

    /** The safe box as a right PIN opens it. */
    private ActivityController<EncrytionFileBrowser> safe() throws Exception {
        // Opening the list directly skips the lock check.
        SafeUtils.saveLockMode(box.activity, 1, lockFile("abcedomefas"));
        ActivityController<EncrytionFileBrowser> safe = Robolectric.buildActivity(EncrytionFileBrowser.class).setup();
        settle();
        return safe;
    }

    /** The row whose title is the given text, as its list's adapter makes it. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row afresh through getView with no view to reuse, and tags it with its
            // position so click and mark can pass that on.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.mark_file_list_item_title))) {
                row.setTag(R.id.list, i);
                return row;
            }
        }
        // No row has that title.
        throw new AssertionError("no row " + title);
    }

    static void click(ListView list, String title) throws Exception {
        View row = row(list, title);
        list.performItemClick(row, (Integer) row.getTag(R.id.list), 0);
        settle();
    }

    @Test
    public void filesAddedFromTheSafeLeaveTheirFolderAndAreListedWithNameSizeAndThumbnail() throws Exception {
        // The size is taken before the file leaves its folder.
        long imageSize = box.image.length();
        File notes = new File(root, "DCIM/notes.txt");
        Files.write(notes.toPath(), SafeBox.bytes(5000, 4));
        EncrytionFileBrowser safe = safe().get();
        press(safe, R.id.action_add_file);
        FileSelectionActivity select = next(safe);
        ListView files = listIn(select.findViewById(R.id.file_list_view_container));
        click(files, "DCIM");
        click(files, "photo.png");
        // Tapping photo.png makes it the selection path. notes.txt is tapped as well, and both end
        // up encrypted.
        assertEquals(box.image.getPath(), ((FileSelectionListView) files).getSelectFilePath());
        click(files, "notes.txt");
        // Button id 1 confirms the selection. Handing its result to the safe starts the
        // encryption.
        select.findViewById(R.id.file_list_buttons).findViewById(1).performClick();
        back(select, safe);

        assertFalse(box.image.exists());
        assertFalse(notes.exists());
        ListView list = safe.findViewById(R.id.safe_list);
        assertEquals(2, list.getCount());
        View photo = row(list, "photo.png");
        // The detail line shows the original size as Utils formats it.
        assertEquals(Utils.byteCountToDisplaySize(imageSize), text(photo, R.id.mark_file_list_item_detail));
        assertEquals(Utils.byteCountToDisplaySize(5000), text(row(list, "notes.txt"), R.id.mark_file_list_item_detail));
        // A further settle lets the thumbnail loading finish.
        settle();
        Drawable.ConstantState icon = ThumbnailHelper.getClassifyDrawable(safe, 4).getConstantState();
        // The classify drawable for 4 is cached, so two calls share one constant state. The
        // photo's icon has a different state, showing that the decrypted thumbnail took its place.
        assertSame(icon, ThumbnailHelper.getClassifyDrawable(safe, 4).getConstantState());
        Drawable shown = ((ImageView) photo.findViewById(R.id.mark_file_list_item_icon)).getDrawable();
        assertNotSame(icon, shown.getConstantState()); // the photo's thumbnail, decrypted
    }

    /** On the storage page, marks the photo by a long press and taps Encrypt in the mark menu bar, then its dialog's OK. */
    private void encryptMarkedPhoto(Main main) throws Exception {
        // Navigation item 1 is the storage page, found at index 1 of the pager's fragment cache.
        main.getActionBar().setSelectedNavigationItem(1);
        settle();
        FileBrowserFragment page = (FileBrowserFragment) ((ViewPagerAdapter) ((CustomViewPager) main
                .findViewById(R.id.pager)).getAdapter()).getFragmentsCache().get(1);
        click(page.getListView(), "DCIM");
        Screens.longPress(page.getListView(), "photo.png");
        settle();
        // Encrypt in the mark bar opens a confirm dialog, and its positive button goes on.
        page.getView().findViewById(R.id.action_encryp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void filesMarkedOnTheStoragePageAreEncryptedAfterTheLockCheck() throws Exception {
        Main main = pinLocked();
        encryptMarkedPhoto(main);
        // With a lock set, encryption waits for the PIN check and happens only after the check's
        // result reaches Main.
        WordLockSetAndCheckActivity lock = next(main);
        type(lock, "1234");
        back(lock, main);

        assertFalse(box.image.exists());
        // One record, for the photo.
        assertEquals(box.image.getPath(), box.fetch().get(0).getOriginalPath());
    }

    /** A new user's first encrypt: the lock is set first, and its secret comes back to the storage page. */
    @Test
    public void aFirstEncryptSetsTheLockAndEncryptsWithIt() throws Exception {
        // Removing the secret makes the first encrypt start the lock setup.
        new File(lockFile("adromcssapb")).delete();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        encryptMarkedPhoto(main);
        LockModeSelectionActivity modes = next(main);
        ((ListView) modes.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Position 1, chosen above, is the PIN mode, so the PIN screen opens.
        WordLockSetAndCheckActivity pin = next(modes);
        // The PIN is typed once to set it and once to confirm it.
        type(pin, "2468");
        type(pin, "2468");
        QuestionSetAndCheckActivity question = next(pin);
        question.findViewById(R.id.buttons).findViewById(2).performClick(); // skip
        // Results go back along the chain, from question to PIN to modes to Main, which then
        // encrypts with the new secret.
        back(question, pin);
        back(pin, modes);
        back(modes, main);
        assertFalse(box.image.exists());
        assertEquals(box.image.getPath(), box.fetch().get(0).getOriginalPath());
        assertEquals("2468", SafeUtils.getPasswordWithoutEncryption(main));
    }

    @Test
    public void anOpenedItemIsShownDecryptedToItsViewerAndSealedAgainWhenTheSafeComesBack() throws Exception {
        byte[] plain = Files.readAllBytes(box.image.toPath());
        box.encrypt(box.image);
        File sealed = box.encrypted(box.fetch().get(0));
        byte[] encrypted = Files.readAllBytes(sealed.toPath());
        ActivityController<EncrytionFileBrowser> safe = safe();
        click((ListView) safe.get().findViewById(R.id.safe_list), "photo.png");
        // Tapping an item starts a view intent on a decrypted copy.
        Intent view = shadowOf(safe.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File shown = new File(view.getData().getPath());
        assertArrayEquals(plain, Files.readAllBytes(shown.toPath()));

        // Taking the list through stop and back to resume reseals: the copy is removed and the
        // sealed file is as it was before.
        safe.pause().stop().restart().start().resume();
        settle();
        assertFalse(shown.exists());
        assertArrayEquals(encrypted, Files.readAllBytes(sealed.toPath()));
    }

    /** Long-presses the row with the given title: the safe list's select mode. */
    static void mark(ListView list, String title) throws Exception {
        View row = row(list, title);
        // Calls the list's long-click listener with the row's position, which starts select mode.
        list.getOnItemLongClickListener().onItemLongClick(list, row, (Integer) row.getTag(R.id.list), 0);
        settle();
    }

    @Test
    public void allItemsSelectedAreDecryptedIntoTheFolderChosenInThePicker() throws Exception {
        byte[] plain = Files.readAllBytes(box.document.toPath());
        box.encrypt(box.image, box.document, box.folder);
        EncrytionFileBrowser safe = safe().get();
        ListView list = safe.findViewById(R.id.safe_list);
        mark(list, "photo.png");
        // The action mode belongs to the fragment in main_frame. Its subtitle counts selected over
        // total, so it reads 1 / 3 after one mark.
        ActionMode mode = ((MarkEncryptionFileFragment) safe.getFragmentManager().findFragmentById(R.id.main_frame))
                .mOppoMultiSelectHelper.getActionMode();
        assertEquals("1 / 3", mode.getSubtitle());
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3 / 3", mode.getSubtitle());
        // Decrypt opens the folder picker and tells it the request comes from the safe.
        press(safe, R.id.action_decryption);
        Intent picker = shadowOf(safe).getNextStartedActivity();
        assertEquals(FolderPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("isFromSafe", false));
        File download = new File(root, "Download");
        download.mkdirs();
        // The picker's answer for Download, in the form Screens.pick makes it, starts decryption
        // into that folder.
        shadowOf(safe).receiveResult(picker, Activity.RESULT_OK, Screens.pick(picker, "Download"));
        settle();

        assertArrayEquals(plain, Files.readAllBytes(new File(download, "report.pdf").toPath()));
        // The photo's bytes were not kept, so only a non-empty file is checked.
        assertTrue(new File(download, "photo.png").length() > 0);
        assertTrue(new File(download, "Notes/sub/b.txt").exists());
        assertEquals(0, box.records());
        // Decrypted items leave both the records and the list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aMarkedItemIsDeletedFromTheSafe() throws Exception {
        box.encrypt(box.image, box.document);
        File sealed = box.encrypted(box.item(box.fetch(), box.document));
        EncrytionFileBrowser safe = safe().get();
        ListView list = safe.findViewById(R.id.safe_list);
        mark(list, "report.pdf");
        press(safe, R.id.action_delete);
        // Deleting asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(sealed.exists());
        // Only the unmarked photo remains.
        assertEquals(1, list.getCount());
        assertEquals("photo.png", text(row(list, "photo.png"), R.id.mark_file_list_item_title));
    }

    /** A safe box locked with the pattern 0-1-2-5, its security question answered "Rex", holding the document. */
    private void patternLockedWithDocument() throws Exception {
        // Saves mode 0 with the pattern 0-1-2-5 as the secret. The question is stored encrypted
        // with CIPHER_KEY alone, and the answer as its MD5.
        SafeUtils.saveLockMode(box.activity, 0, lockFile("abcedomefas"));
        SafeUtils.savePassword(box.activity, OppoLockPatternUtils.patternToString(Arrays.asList(
                Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2))), lockFile("adromcssapb"));
        SafeUtils.saveUnlockParam(SafeUtils.encrypString("First pet?", SafeUtils.initAESCipher(
                EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.ENCRYPT_MODE)), lockFile("question"));
        SafeUtils.saveUnlockParam(SafeUtils.getMD5("Rex"), lockFile("answer"));
        // The document is sealed after the secret is saved.
        box.encrypt(box.document);
    }

    /** Decrypts every item of the safe into the folder, as its decrypt action does. */
    private void decryptAll(File folder) throws Exception {
        folder.mkdirs();
        DencryptionTask task = new DencryptionTask(box.activity, null);
        // Requires the task to accept the list and all records to be gone afterwards.
        assertTrue(task.addDecryptionTask(box.fetch(), folder.getPath()));
        SafeBox.finish(task);
        assertEquals(0, box.records());
    }

    @Test
    public void theRightAnswerToTheQuestionLetsANewLockBeSetAndTheItemsStillDecrypt() throws Exception {
        byte[] plain = Files.readAllBytes(box.document.toPath());
        patternLockedWithDocument();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        press(main, R.id.action_safe);
        GraphLockSetAndCheckActivity lock = next(main);
        // forget_view leads to the question screen, which shows the stored question decrypted.
        lock.findViewById(R.id.forget_view).performClick();
        QuestionSetAndCheckActivity question = next(lock);
        assertEquals("First pet?", text(question, R.id.question_content));
        ((EditText) question.findViewById(R.id.answer_content)).setText("Max");
        // Max is the wrong answer: an error toast appears and the screen stays open.
        question.findViewById(R.id.buttons).findViewById(1).performClick();
        assertEquals(question.getString(R.string.check_safe_question_answer_error), ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());
        ((EditText) question.findViewById(R.id.answer_content)).setText("Rex");
        question.findViewById(R.id.buttons).findViewById(1).performClick();
        // The right answer returns to the lock screen, which then offers lock mode selection.
        back(question, lock);
        LockModeSelectionActivity modes = next(lock);
        ((ListView) modes.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Position 1 picks PIN, and handing that back lets the lock screen open the PIN screen.
        back(modes, lock);
        WordLockSetAndCheckActivity pin = next(lock);
        type(pin, "4321");
        // Setting 4321 and confirming with 4322 shows the mismatch toast. Setting then starts
        // over, with 4321 typed twice.
        type(pin, "4322");
        assertEquals(pin.getString(R.string.oppo_password_controller_password_confirm_error),
                ShadowToast.getTextOfLatestToast());
        type(pin, "4321");
        type(pin, "4321");
        assertTrue(pin.isFinishing());
        // A finished PIN setup opens the safe's list.
        assertEquals(EncrytionFileBrowser.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        assertEquals(1, SafeUtils.getLockMode(main, lockFile("abcedomefas")));
        assertEquals("4321", SafeUtils.getPasswordWithoutEncryption(main));
        // The document sealed under the old pattern still decrypts now that the new PIN is saved.
        decryptAll(new File(root, "Out"));
        assertArrayEquals(plain, Files.readAllBytes(new File(root, "Out/report.pdf").toPath()));
    }

    @Test
    public void safeSettingsChangeTheLockAfterCheckingTheOldOneAndChangeTheQuestion() throws Exception {
        byte[] plain = Files.readAllBytes(box.document.toPath());
        patternLockedWithDocument();
        EncrytionFileBrowser safe = Robolectric.buildActivity(EncrytionFileBrowser.class).setup().get();
        settle();
        press(safe, R.id.action_modify_password);
        SafeSettings settings = next(safe);
        // Settings row 0 changes the lock after checking the current pattern, and that check
        // screen hides the forgot option.
        settings.getListView().performItemClick(null, 0, 0);
        GraphLockSetAndCheckActivity old = next(settings);
        assertEquals(View.GONE, old.findViewById(R.id.forget_view).getVisibility());
        // Two attempts, a three-cell pattern and a wrong four-cell one, come before the right one.
        // Only the second attempt's message is checked.
        draw(old, 0, 1, 2);
        draw(old, 0, 1, 2, 4);
        assertEquals(old.getString(R.string.oppo_pattern_controller_pattern_confirm_wrong), text(old, R.id.headerText));
        draw(old, 0, 1, 2, 5);
        // The check's result lets settings open lock mode selection.
        back(old, settings);
        LockModeSelectionActivity modes = next(settings);
        ((ListView) modes.findViewById(R.id.list)).performItemClick(null, 1, 1);
        WordLockSetAndCheckActivity pin = next(modes);
        type(pin, "5678");
        // Setting and confirming PIN 5678 finishes the lock setup started from settings.
        type(pin, "5678");
        assertTrue(pin.isFinishing());
        assertEquals(1, SafeUtils.getLockMode(safe, lockFile("abcedomefas")));
        assertEquals("5678", SafeUtils.getPasswordWithoutEncryption(safe));
        decryptAll(new File(root, "Out"));
        assertArrayEquals(plain, Files.readAllBytes(new File(root, "Out/report.pdf").toPath()));

        // Row 1 edits the question. The new question is stored encrypted and the answer as its
        // MD5.
        settings.getListView().performItemClick(null, 1, 1);
        QuestionSetAndCheckActivity question = next(settings);
        ((EditText) question.findViewById(R.id.question_content)).setText("Home town?");
        ((EditText) question.findViewById(R.id.answer_content)).setText("Lyon");
        question.findViewById(R.id.buttons).findViewById(1).performClick();
        assertTrue(question.isFinishing());
        assertEquals("Home town?", SafeUtils.dencrypString(SafeUtils.getUnlockParam(lockFile("question")),
                SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.DECRYPT_MODE)));
        assertEquals(SafeUtils.getMD5("Lyon"), SafeUtils.getUnlockParam(lockFile("answer")));
    }

    /** Runs the backup service as the system would start it for the intent the safe box sent. */
    private static void runStartedService() throws Exception {
        // Takes the latest service intent the app started and checks that it is BackupService.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackupService.class.getName(), intent.getComponent().getClassName());
        // Built and started as the system would. Its work thread is joined through the private
        // field for up to 20 s, and then main-thread callbacks run.
        BackupService service = Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1).get();
        ((Thread) ReflectionHelpers.getField(service, "mBackupThread")).join(20000);
        settle();
    }

    @Test
    public void theRecordsAreBackedUpWhenTheSafeClosesAndRestoredWhenTheirDatabaseIsGone() throws Exception {
        box.encrypt(box.image, box.document);
        ActivityController<EncrytionFileBrowser> safe = safe();
        // Destroying the safe's list starts the backup service, which writes encryption.db.
        safe.pause().stop().destroy();
        runStartedService();
        assertTrue(new File(SafeUtils.getSafeFolder(root.getPath()), "encryption.db").exists());

        // the app's data is cleared: the records and the cached secret are gone, the safe folder stays
        box.activity.getContentResolver().delete(EncryptionColumns.FILE_URI, null, null);
        box.activity.getSharedPreferences("safe", Context.MODE_PRIVATE).edit().clear().commit();
        // Opening the list with the records gone starts the service again to restore them, after
        // which both items are listed. row fails if either title is missing.
        EncrytionFileBrowser again = Robolectric.buildActivity(EncrytionFileBrowser.class).setup().get();
        runStartedService();
        ListView list = again.findViewById(R.id.safe_list);
        settle();
        assertEquals(2, list.getCount());
        row(list, "photo.png");
        row(list, "report.pdf");
    }
}
