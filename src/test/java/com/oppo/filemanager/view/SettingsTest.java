/*
 * Robolectric tests that drive the settings activities through their preference lists. Before each
 * test the host is prepared with HostSetup.setUp. A test then builds an activity and uses the
 * static helpers: list and row find a preference by key, tap clicks its row, and answer fills and
 * confirms the latest password dialog. After each click the helpers idle the main looper, so
 * posted dialogs, toasts and started activities are in place before the assertions run.
 */
package com.oppo.filemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileEncryptHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, started as the host starts a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        // Runs before every test, so each activity built below starts against the state
        // HostSetup.setUp prepares.
        HostSetup.setUp();
    }

    /** The row of the preference with the key in the screen's list. */
    static int row(ListView list, String key) {
        // Scans the adapter from the top and returns the first match, so with a duplicate key the
        // earliest row wins; items that are not a Preference are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        // A missing key fails the test here instead of returning an index that would click the
        // wrong row.
        throw new AssertionError(key + " not listed");
    }

    /** The screen's list of preferences: its fragment's, if it has one. */
    static ListView list(Activity activity) {
        // A screen hosted in a fragment at android.R.id.content keeps its list in the fragment's
        // view; without a fragment the activity's own content view is searched.
        Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        View view = fragment != null ? fragment.getView() : activity.findViewById(android.R.id.content);
        return (ListView) view.findViewById(android.R.id.list);
    }

    /** Taps the row of the preference with the key. */
    static void tap(Activity activity, String key) {
        ListView list = list(activity);
        int i = row(list, key);
        // Builds the row's view from the adapter and passes the index as both position and id,
        // which is what the list hands to its item-click listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Clicks can post dialogs or fragment work to the main looper; idling runs that work so
        // the caller sees the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the password dialog's fields in order and taps its OK, which is its negative button. */
    static void answer(String... passwords) {
        // Works on the dialog shown most recently, so a dialog opened by the previous answer is
        // the one filled next.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_edit)).setText(passwords[0]);
        // With a single password only the first field is filled, as in the dialog that checks the
        // current password; a second password also fills the confirmation field.
        if (passwords.length > 1) {
            ((EditText) dialog.findViewById(R.id.confirm_password_edit)).setText(passwords[1]);
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's validation toast, or its dismissal, happen before the caller
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formatStorageOpensThePlatformsMemoryCardSettings() throws Exception {
        // setup() takes the activity through create, start and resume, so its preference list
        // exists before the tap.
        Activity settings = Robolectric.buildActivity(Settings.class).setup().get();
        tap(settings, "format_storage");
        // The shadow records started activities instead of launching them, so the tapped row's
        // intent is read back here.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS, intent.getAction());
    }

    @Test
    public void encryptionIsTurnedOnWithAPasswordWhichCanBeChanged() throws Exception {
        FileSettings settings = Robolectric.buildActivity(FileSettings.class).setup().get();
        ContentResolver resolver = settings.getContentResolver();
        tap(settings, "file_encrypt");
        // Kept to check later that this dialog stays open after a mismatch and closes after a
        // match.
        AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
        answer("1234", "4321");
        // The mismatched pair 1234 and 4321 only produces a toast; the dialog must stay up so the
        // user can try again.
        assertEquals(settings.getString(R.string.mismatch_password), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isShowing());
        answer("1234", "1234");
        assertEquals(settings.getString(R.string.set_password_success), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isShowing());
        // After the matching pair, the toggle read through the content resolver is on and 1234
        // verifies.
        assertTrue(FileEncryptHelper.getFileEncryptToggle(resolver));
        assertTrue(FileEncryptHelper.checkFilePassword(settings, "1234"));
        assertNull(android.provider.Settings.System.getString(resolver, FileSettings.RECORD_PASSWORD));
        ListView list = list(settings);
        // The switch's state and summary are read from the adapter item, so no view needs
        // redrawing.
        SwitchPreference toggle = (SwitchPreference) list.getAdapter().getItem(row(list, "file_encrypt"));
        assertTrue(toggle.isChecked());
        assertEquals(settings.getString(R.string.file_settings_summary_enable_enctypt), toggle.getSummary().toString());

        // Changing the password takes two dialogs: one for the current password, then one for the
        // new password and its confirmation.
        tap(settings, "modify_password");
        // A wrong current password shows an error toast; the dialog it leaves is answered again
        // below.
        answer("0000");
        assertEquals(settings.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        answer("1234");
        // The right current password closes the check dialog, and the new-password dialog becomes
        // the latest one for answer.
        assertFalse(old.isShowing());
        answer("5678", "8765");
        assertEquals(settings.getString(R.string.mismatch_password), ShadowToast.getTextOfLatestToast());
        answer("5678", "5678");
        assertEquals(settings.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(FileEncryptHelper.checkFilePassword(settings, "5678"));
        // After the change only the new password verifies.
        assertFalse(FileEncryptHelper.checkFilePassword(settings, "1234"));
    }

    @Test
    public void theScreenStillWorksWhenRecreated() throws Exception {
        // recreate() destroys and rebuilds the activity as a configuration change would; the tap
        // must still reach the rebuilt list.
        FileSettings settings = Robolectric.buildActivity(FileSettings.class).setup().recreate().get();
        tap(settings, "file_encrypt");
        AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(set.isShowing());
        // The confirmation field shows that the dialog opened is the two-field set-password
        // dialog.
        assertNotNull(set.findViewById(R.id.confirm_password_edit));
    }

    @Test
    public void theTipExplainsFolderEncryption() throws Exception {
        FileSettings settings = Robolectric.buildActivity(FileSettings.class).setup().get();
        tap(settings, "encrypt_tip");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The tip row opens a dialog whose instructions view holds the tip string.
        assertEquals(settings.getString(R.string.file_settings_encrypt_tip), ((TextView) dialog.findViewById(R.id.folder_encryption_instructions)).getText().toString());
    }
}
