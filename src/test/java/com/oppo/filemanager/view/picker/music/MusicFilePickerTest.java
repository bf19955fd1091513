/*
 * Tests the music picker that the ringtone screen opens. Only the mp3 files under Music are
 * listed, a tapped song shows a pause icon until it is tapped again, and OK returns either the
 * chosen song's media URI or a clip made by another activity. startPicker() builds the storage and
 * launches the picker with PickerTest's helpers, keeping the root in mRoot for path checks.
 */
package com.oppo.filemanager.view.picker.music;

import static com.oppo.filemanager.view.picker.PickerTest.press;
import static com.oppo.filemanager.view.picker.PickerTest.start;
import static com.oppo.filemanager.view.picker.PickerTest.storage;
import static com.oppo.filemanager.view.picker.PickerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.oppo.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicFilePickerTest {
    /**
     * Set by startPicker(), so it is only valid after that call.
     */
    private File mRoot;

    @Before
    public void setUp() {
        // the device's media engine plays any song for three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Starts the picker with the intent the ringtone screen sends. */
    private MusicFilePickerActivity startPicker() throws Exception {
        mRoot = storage("Music/a.mp3", "Music/b.mp3", "Music/c.cue");
        // The intent names the picker class explicitly, and start() still checks that it resolves.
        MusicFilePickerActivity picker = start(MusicFilePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicFilePickerActivity.class)
                        .putExtra("FilterFileType", 201326600)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
        return picker;
    }

    private static ListView list(Activity activity) {
        // The music picker has its own container id, so PickerTest.list does not fit it.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.music_file_picker_list_view_container)).getChildAt(0);
    }

    /** The drawable the row of the song at position shows: a pause sign while the song plays. */
    private static int icon(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the icon shows the adapter's
        // current state.
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.single_selected_list_item_icon);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
        // compare with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedSongPlaysAndOkReturnsTheWholeSong() throws Exception {
        MusicFilePickerActivity picker = startPicker();
        // c.cue is not listed, so b.mp3 is at position 1.
        assertEquals(2, list(picker).getAdapter().getCount());
        tap(list(picker), "b.mp3");
        assertEquals(R.drawable.music_pause, icon(list(picker), 1));
        // A second tap on the same row switches the icon back to play.
        tap(list(picker), "b.mp3");
        assertEquals(R.drawable.music_play, icon(list(picker), 1));
        press(picker, R.id.music_file_picker_buttons, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // SELECT_PATH holds a content URI string, and querying its _data column maps it back to
        // the file's path.
        Uri song = Uri.parse(shadowOf(picker).getResultIntent().getStringExtra("SELECT_PATH"));
        try (Cursor row = picker.getContentResolver().query(song, new String[] {"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(mRoot + "/Music/b.mp3", row.getString(0));
        }
    }

    @Test
    public void clipChosenReturnsTheClipTheMusicAppMade() throws Exception {
        MusicFilePickerActivity picker = startPicker();
        tap(list(picker), "a.mp3");
        picker.findViewById(R.id.music_file_clip).performClick();
        press(picker, R.id.music_file_picker_buttons, 1);

        // After the clip button, OK starts an activity for result instead of finishing.
        Intent clip = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("com.oppo.music.create_clip", clip.getAction());
        assertTrue(clip.getStringExtra("audio_uri").startsWith("content://media/external/audio/media/"));
        // receiveResult delivers the clip activity's answer, and the picker then finishes with
        // that clip_uri as SELECT_PATH.
        shadowOf(picker).receiveResult(clip, Activity.RESULT_OK,
                new Intent().putExtra("clip_uri", "content://media/external/audio/media/99"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("content://media/external/audio/media/99",
                shadowOf(picker).getResultIntent().getStringExtra("SELECT_PATH"));
    }
}
