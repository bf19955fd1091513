/*
 * Drives the ringtone settings screen under Robolectric the way the phone's settings open it with
 * the ringtone picker intent, over a storage that holds two sounds under Ringtones and one song
 * under Music. Tests tap rows of the screen's preference list through tap, save with the editor
 * bar's button at index 1, and read what the screen returned through picked. Two tests follow the
 * hand-off to the music picker and to the SIM picker by answering their started-for-result intents
 * with receiveResult. The last test drives the SIM picker's own dialog over two faked
 * subscriptions.
 */
package com.oppo.filemanager.view.ringtone;

import static com.oppo.filemanager.view.Screens.settle;
import static com.oppo.filemanager.view.picker.PickerTest.press;
import static com.oppo.filemanager.view.picker.PickerTest.start;
import static com.oppo.filemanager.view.picker.PickerTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.telephony.SubscriptionManager;
import android.widget.ListView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.view.picker.music.MusicFilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * Storage root made by startScreen. Only tests that open the screen through startScreen set
     * it, and systemSoundPicked builds its expected path from it.
     */
    private File mRoot;

    @Before
    public void setUp() {
        // Every media source reports a duration of 3000 ms with no preparation delay, so the
        // screen's sound previews can prepare and play without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The ringtone screen as the phone's settings open it, over the system sounds on the storage. */
    private RingtoneSettingsActivity startScreen() throws Exception {
        mRoot = storage("Ringtones/bell.ogg", "Ringtones/chime.ogg", "Music/song.mp3");
        // The intent asks for the phone ringtone type and carries a title, as settings pass them.
        return start(RingtoneSettingsActivity.class, new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Phone ringtone"));
    }

    /** Taps the row titled title. */
    private static void tap(RingtoneSettingsActivity screen, String title) throws InterruptedException {
        ListView list = screen.getListView();
        // Walks every adapter position and passes over entries that are not Preference objects.
        // String.valueOf turns a null title into the text "null" rather than throwing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // A click by position, with a null view and id 0, reaches the list's item-click
                // handling for that preference. settle then lets posted work run before the next
                // step looks at the screen.
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        // Reaching the end means no row carries the title, so the step fails and names it.
        throw new AssertionError(title + " not listed");
    }

    private static Uri picked(Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // hasExtra is true even when the stored URI is null, which is how the silent choice comes
        // back, so the value returned may be null.
        assertTrue(result.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
        return result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
    }

    @Test
    public void systemSoundPicked() throws Exception {
        RingtoneSettingsActivity screen = startScreen();
        tap(screen, "chime");
        // The editor bar's button at index 1 saves the current choice and finishes with the
        // result.
        press(screen, R.id.ringtone_editor_bar, 1);

        // The returned media URI's _data column must hold the full path of chime.ogg, e.g. root +
        // "/Ringtones/chime.ogg".
        try (Cursor row = screen.getContentResolver().query(picked(screen), new String[] {"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(mRoot + "/Ringtones/chime.ogg", row.getString(0));
        }
    }

    @Test
    public void silentPickedGivesNoUri() throws Exception {
        RingtoneSettingsActivity screen = startScreen();
        tap(screen, "bell");
        // Bell is chosen first and silent after it. The later choice replaces the earlier one, so
        // the result carries no URI.
        tap(screen, screen.getString(R.string.ringtone_silent));
        press(screen, R.id.ringtone_editor_bar, 1);

        assertNull(picked(screen));
    }

    @Test
    public void silentSavedAfterACancelledSimPickGivesNoUri() throws Exception {
        // This storage has no song and the intent has no title. The sim_picker_dialog_show extra
        // makes saving go through the SIM picker first.
        storage("Ringtones/bell.ogg", "Ringtones/chime.ogg");
        RingtoneSettingsActivity screen = start(RingtoneSettingsActivity.class,
                new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                        .putExtra("sim_picker_dialog_show", true));
        tap(screen, "bell");
        press(screen, R.id.ringtone_editor_bar, 1);
        // The first save starts the SIM picker for result. Answering it with RESULT_CANCELED must
        // leave the screen open so another sound can be chosen and saved.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        tap(screen, screen.getString(R.string.ringtone_silent));
        press(screen, R.id.ringtone_editor_bar, 1);
        // After silent is chosen, the second save starts the SIM picker again, recognised by its
        // action.
        Intent sim = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("oppo.intent.action.SIM_PICKER", sim.getAction());

        // Only an RESULT_OK answer finishes the screen, with no URI and the chosen SIM's value,
        // here sim2, copied into its own result.
        shadowOf(screen).receiveResult(sim, Activity.RESULT_OK, new Intent().putExtra("sim_picker", "sim2"));
        assertNull(picked(screen));
        assertEquals("sim2", shadowOf(screen).getResultIntent().getStringExtra("sim_picker"));
    }

    @Test
    public void songFromTheMusicPickerPicked() throws Exception {
        RingtoneSettingsActivity screen = startScreen();
        // The row for picking from the file manager starts the music picker for result and passes
        // the ringtone type along.
        tap(screen, screen.getString(R.string.ringtone_from_filemanager));
        Intent music = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MusicFilePickerActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_RINGTONE, music.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));

        // The music picker answers with a content URI as a string under SELECT_PATH. The screen
        // returns it parsed, unchanged, as the picked URI.
        shadowOf(screen).receiveResult(music, Activity.RESULT_OK,
                new Intent().putExtra("SELECT_PATH", "content://media/external/audio/media/3"));
        assertEquals(Uri.parse("content://media/external/audio/media/3"), picked(screen));
    }

    @Test
    public void simPickerAsksWhichOfTwoSims() throws Exception {
        // Two active subscriptions: id 1 "Work" in slot 0 and id 2 "Home" in slot 1.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(
                        SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Work")
                                .buildSubscriptionInfo(),
                        SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("Home")
                                .buildSubscriptionInfo());
        SimCardPickerActivity picker = start(SimCardPickerActivity.class, new Intent("oppo.intent.action.SIM_PICKER"));
        // Starting the SIM picker shows a list dialog at once, and item 1 is the subscription in
        // slot 1.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Home", dialog.getListView().getAdapter().getItem(1));
        // Choosing position 1, the Home entry, finishes the picker with RESULT_OK and sim2 under
        // the sim_picker extra.
        shadowOf(dialog).clickOnItem(1);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("sim2", shadowOf(picker).getResultIntent().getStringExtra("sim_picker"));
    }
}
