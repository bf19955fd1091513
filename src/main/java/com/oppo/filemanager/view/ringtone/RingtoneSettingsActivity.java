/*
 * Lets the user choose a ringtone, notification or alarm sound for the type given in the launching
 * intent, and returns the chosen URI through setResult. System sounds from RingtoneManager are
 * shown as a radio group, optionally led by a silent entry, and the checked one is previewed
 * through a MediaPlayer while transient audio focus is held. Other entries open a music file
 * picker or an online ringtone store, and their results are passed back to the caller. When the
 * SIM picker flag is set, the final URI goes through a SIM selection activity before finishing.
 * Group indexes differ from RingtoneManager cursor positions by one whenever the silent entry is
 * shown.
 */
package com.oppo.filemanager.view.ringtone;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.OppoOnlineRingtonePreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.oppo.Telephony;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.picker.music.MusicFilePickerActivity;
import com.oppo.media.MediaFile;
import com.oppo.media.MediaPlayer;
import com.oppo.widget.OppoShortCutButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves as its own listener for preference clicks, preview completion and the bottom bar's save
 * and cancel buttons.
 */
public class RingtoneSettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener, MediaPlayer.OnCompletionListener,
        OppoShortCutButton.OnShortCutButtonListener {

    private static final String TAG = "RingtoneSettingsActivity";

    /**
     * Compared with the clicked view's id in onShortCutButtonClick, so only views with ids 1 and 2
     * act as save and cancel.
     */
    private static final int SAVE_BUTTON = 1;
    private static final int CANCEL_BUTTON = 2;
    /**
     * Request code for the SIM selection activity; its result finishes this activity with
     * mResultUri.
     */
    private static final int SIM_PICKER_ACTIVITY_RESULT = 3;

    /**
     * Extra key under which the file picker receives its filter value.
     */
    private static final String FILTER_TYPE = "FilterFileType";

    /**
     * Request code for the music file picker; onActivityResult reads its SELECT_PATH extra.
     */
    public static final int ENTER_FILE_SELECT = 0;

    /**
     * Keys of the custom entries declared in the preference XML, looked up in
     * initCustomPreference.
     */
    private static final String NETWORK_KEY = "from_network";
    private static final String FILEMANAGER_KEY = "from_filemanager";
    /**
     * Column index read directly from the RingtoneManager cursor in getListData, while the title
     * column is looked up by name.
     */
    private static final int URICOLUMN = 2;
    private static final String DISPLAY_NAME = "title";
    /**
     * Action that opens the online store; MARKET_RETURN_ONLY asks it to return a result, and
     * AUDIO_ID is the media id it returns.
     */
    private final String ACTION_MORE_RINGTONE = "android.intent.action.OPPO_LIST_RINGTONE";
    private static final String MARKET_RETURN_ONLY = "com.oppo.market.retrun.only";
    private static final String AUDIO_ID = "audio_id";
    private static final int ONLINE_RING_ACTIVITY_RESULT = 100;
    private RingtoneManager mRingtoneManager;
    /**
     * When true, group index 0 is the silent entry and every ringtone's group index is its cursor
     * position plus one.
     */
    private boolean mHasSilentItem;
    private Preference mFileManagerPreference;
    private OppoOnlineRingtonePreference mNetworkPreference;
    private ActionBar mActionBar;
    private String mTitle;
    /**
     * Caller's current selection, which may be null; mDefaultUri is the type's default sound and
     * serves as a fallback in getClickPosition.
     */
    private Uri mExistUri = null;
    private Uri mDefaultUri = null;
    /**
     * Stays -1 when the caller passes no type; then setType is skipped and mDefaultUri stays null.
     */
    private int mRingToneType = -1;
    /**
     * Group index to check when the screen opens, computed by getClickPosition and applied by
     * setLocation after the first layout.
     */
    private int mClickedPos = -1;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Cleared when the no-online layout is loaded; mNetworkPreference is only looked up while this
     * is true.
     */
    private boolean mHasFromNetworkItem = true;
    /**
     * Set when only the system-sounds layout is loaded, so initCustomPreference is skipped.
     */
    private boolean mNotification = false;

    /**
     * URI held between the save click or a child result and the SIM picker's result.
     */
    private Uri mResultUri = null;
    private OppoShortCutButton mOppoShortCutButton;
    private AudioManager mAudioManager;
    private OppoRadioPreferencesGroup mPreferenceGroup;
    /**
     * Titles in group order; setLocation bounds-checks mClickedPos against its size.
     */
    private ArrayList<String> mList;
    
    private boolean mSim_Picker = false;
    /**
     * Set only when focus loss paused the preview, so only then does regaining focus resume it; an
     * explicit stop clears it.
     */
    private boolean mPausedByFocusLoss = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_settings);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        
        // Forwarded to the file picker and checked on save to decide whether a SIM picker runs
        // before returning.
        mSim_Picker = intent.getBooleanExtra("sim_picker_dialog_show", false);
        Log.v(TAG, "mSim_Picker = " + mSim_Picker);
        
        // Close the picker when the storage gets shared
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
        iFilter.addDataScheme("file");
        registerReceiver(mBrodcastReceiver, iFilter);

        // One of the RingtoneManager TYPE_ constants, or -1 when absent.
        mRingToneType = intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);

        // Online entries are hidden when the caller passes NO_ONLINE, when the client system
        // feature is present without the test feature, or when Utils.isExpROM() is true.
        boolean isNoOnline = intent.getBooleanExtra("NO_ONLINE", false);
        boolean hasSystemFeatureCmccTest = getPackageManager()
                .hasSystemFeature("oppo.cmcc.test");
        boolean hasSystemFeature = false;
        if (!hasSystemFeatureCmccTest) {
            hasSystemFeature = getPackageManager().hasSystemFeature(
                    "oppo.cmcc.client");
        }
        isNoOnline = isNoOnline || hasSystemFeature;

        if (Utils.isExpROM()) {
            isNoOnline = true;
        }

        // Notification requests with subtype 1 get the full or no-online layout; other
        // notification subtypes get the system-only layout; every other type gets the full or
        // no-online layout.
        if (mRingToneType == RingtoneManager.TYPE_NOTIFICATION) {
            int type = intent.getIntExtra("extra_oppo_notification_type", 0);
            if (type == 1) {
                if (getPackageManager().hasSystemFeature("oppo.cmcc.optr")
                        || isNoOnline) {
                    mHasFromNetworkItem = false;
                    addPreferencesFromResource(R.xml.oppo_ringtone_preference_settings_no_online);
                } else {
                    addPreferencesFromResource(R.xml.oppo_ringtone_preference_settings);
                }

            } else {
                mNotification = true;
                addPreferencesFromResource(R.xml.oppo_ringtone_preference_only_system);
            }

        } else if (getPackageManager().hasSystemFeature("oppo.cmcc.optr")
                || isNoOnline) {
            mHasFromNetworkItem = false;
            addPreferencesFromResource(R.xml.oppo_ringtone_preference_settings_no_online);
        } else {
            addPreferencesFromResource(R.xml.oppo_ringtone_preference_settings);
        }

        setActionBar();
        mTitle = intent.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE);

        // The caller's title is applied only when it is not blank, so a whitespace-only title
        // keeps the default.
        mActionBar = getActionBar();
        if (mActionBar != null && mTitle != null && !TextUtils.isEmpty(mTitle.trim())) {
            mActionBar.setTitle(mTitle);
        }

        // Created here and released in onDestroy; the partial wake lock keeps the CPU awake while
        // a preview plays.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnCompletionListener(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The silent entry is shown unless the caller explicitly passes false.
        mHasSilentItem = intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

        mRingtoneManager = new RingtoneManager(this);
        boolean includeDrm = intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM,
                true);
        mRingtoneManager.setIncludeDrm(includeDrm);
        mExistUri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI);

        Log.v(TAG, TAG + ": mExistUri =" + mExistUri);
        // The preview plays on the stream matching the type; with an unknown type the player keeps
        // its default stream.
        if (mRingToneType == RingtoneManager.TYPE_RINGTONE) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else if (mRingToneType == RingtoneManager.TYPE_NOTIFICATION) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        } else if (mRingToneType == RingtoneManager.TYPE_ALARM) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        }

        // setType has to run before the cursor is read, so that getClickPosition and getListData
        // see only sounds of this type.
        if (mRingToneType != -1) {
            mRingtoneManager.setType(mRingToneType);
            mDefaultUri = getDefaultRingtoneUri(mRingToneType);
        }
        // Makes the volume keys adjust the stream the manager infers for this type.
        setVolumeControlStream(mRingtoneManager.inferStreamType());
        
        // Order matters: the bar must exist before save is disabled, positions need the manager
        // and both URIs, and the group must exist before addPreference fills it. Save stays
        // disabled until a check change enables it.
        initContentView();
        setOppoShortCutButtonEnable(false);
        getClickPosition();
        if (!mNotification) {
            initCustomPreference();
        }
        initPreferenceCategory();
        addPreference();
        // Checking the initial row waits for the first layout so the group's rows exist; the
        // listener removes itself so this runs only once.
        getListView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        setLocation();
                        getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        getListView().setVerticalFadingEdgeEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void setActionBar() {
        ActionBar actionBar = getActionBar();
        Utils.setActionBar(actionBar);
    }

    /**
     * The bottom bar routes its button clicks to onShortCutButtonClick.
     */
    private void initContentView() {
        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.ringtone_editor_bar);
        mOppoShortCutButton.setShortButtonListener(this);
    }

    private void setOppoShortCutButtonEnable(boolean isEnable) {
        mOppoShortCutButton.setButtonPositiveEnbale(isEnable);
    }

    /**
     * Both entries come from the loaded XML; the online entry is wired only when the chosen layout
     * includes it.
     */
    private void initCustomPreference() {
        mFileManagerPreference = findPreference(FILEMANAGER_KEY);
        mFileManagerPreference.setOnPreferenceClickListener(this);
        if (mHasFromNetworkItem) {
            mNetworkPreference = (OppoOnlineRingtonePreference) findPreference(NETWORK_KEY);
            mNetworkPreference.setOnPreferenceClickListener(this);
            mNetworkPreference.overridePendingTransition(this);
        }
    }

    /**
     * The radio group is appended after the XML preferences, so the system sounds appear below
     * them on screen.
     */
    private void initPreferenceCategory() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        mPreferenceGroup = new OppoRadioPreferencesGroup(this);
        mPreferenceGroup.setTitle(R.string.ringtone_system_title);
        preferenceScreen.addPreference(mPreferenceGroup);
        mPreferenceGroup
                .setOnCheckedStateChangeListener(new OppoRadioPreferencesGroup.OnCheckedStateChangeListener() {

                    @Override
                    public void onCheckedStateChange(int checkType) {
                        // Group index of the row just checked or unchecked.
                        int checkPosition = mPreferenceGroup.getCheckedPreferenceIndex();
                        // The silent item sits before the ringtone list
                        if (mHasSilentItem) {
                            if (checkPosition == 0) {
                                mPreferenceGroup.onSilentPreferenceChecked();
                                setOppoShortCutButtonEnable(true);
                            }
                            // Maps a group index to a cursor position: with the silent row, group
                            // index 3 becomes ringtone 2, and the silent row itself becomes -1.
                            checkPosition--;
                        }
                        if (mRingtoneManager != null) {
                            Uri playUri = mRingtoneManager.getRingtoneUri(checkPosition);
                            // Without a URI, any preview is stopped and focus dropped, and save is
                            // not enabled on this path.
                            if (null == playUri) {
                                Log.e(TAG, "null == mPlayUri");
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                }
                                mAudioManager.abandonAudioFocus(mAudioFocusListener);
                            } else {
                                // checkType 1 starts a preview and 2 stops it; for any other value
                                // only save is enabled. Stopping also clears the focus-pause flag
                                // so that a later focus gain does not restart playback.
                                if (checkType == 1) {
                                    playMedia(playUri);
                                } else if (checkType == 2
                                        && (mMediaPlayer != null)) {
                                    mMediaPlayer.stop();
                                    mPausedByFocusLoss = false;
                                }
                                setOppoShortCutButtonEnable(true);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The file picker gets the current selection, the type and the SIM flag, and its answer
        // returns under ENTER_FILE_SELECT.
        if (preference == mFileManagerPreference) {
            Intent intent = new Intent(this, MusicFilePickerActivity.class);
            intent.putExtra(FILTER_TYPE, 201326600);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mExistUri);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingToneType);
            intent.putExtra("sim_picker_dialog_show", mSim_Picker);
            startActivityForResult(intent, ENTER_FILE_SELECT);
        } else if (preference == mNetworkPreference) {
            // If no activity handles the store action, the failure is only logged and the screen
            // stays as it was.
            Intent intent = new Intent(ACTION_MORE_RINGTONE);
            intent.putExtra(MARKET_RETURN_ONLY, true);
            try {
                startActivityForResult(intent, ONLINE_RING_ACTIVITY_RESULT);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startActivity:" + ACTION_MORE_RINGTONE + "ActivityNotFoundException happen");
            }
        }
        // Reports the click as handled for any preference.
        return true;
    }

    /**
     * Every tree click is reported as handled, so the default tree-click handling is skipped.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return true;
    }

    /**
     * Adds one plain Preference per title in order, so group index i matches mList index i.
     */
    private void addPreference() {
        if (mPreferenceGroup != null) {
            mList = getListData();
            if (mList == null) {
                return;
            }
            int count = mList.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Preference preference = new Preference(this);
                    preference.setTitle(mList.get(i));
                    mPreferenceGroup.addPreference(preference);
                }
            }
        }
        Log.v(TAG, "preference count =" + getPreferenceScreen().getRootAdapter().getCount());
    }

    private void setLocation() {
        // An index outside the list, such as -1 when neither the existing nor the default URI was
        // found, leaves nothing checked.
        if (mList != null && mClickedPos >= 0 && mClickedPos < mList.size()) {
            mPreferenceGroup.setIsFirst();
            mPreferenceGroup.setCheckedPreference(mClickedPos);
            // Computed only for the log line below.
            int position = getPreferenceScreen().getPreferenceCount() + mClickedPos;
            Log.v(TAG, "preference selected position =" + position + "\\" + "mClickedPos =" + mClickedPos);
        }
    }

    /**
     * reset lets the same player be reused from any earlier state, and prepare is synchronous, so
     * start follows immediately. Focus is requested before playback begins. An IOException returns
     * false with nothing playing.
     */
    private boolean playMedia(Uri uri) {
        try {
            requestAudioFocus();
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(this, uri);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
            return true;
        } catch (IOException ex) {
            Log.e(TAG, "mediaplayer is error");
            return false;
        }
    }

    /**
     * Computes the initial group index from mExistUri. With the silent row, a URI at cursor
     * position 4 gives index 5. A default-setting URI maps through mDefaultUri plus one, and a
     * null URI gives 0, the silent row. If the default lookup also fails, -1 plus one also lands
     * on 0.
     */
    private void getClickPosition() {
        if (mHasSilentItem) {
            if (mClickedPos == -1) {
                mClickedPos = mRingtoneManager.getRingtonePosition(mExistUri);
                if (mClickedPos == -1) {
                    if (RingtoneManager.isDefault(mExistUri)) {
                        mClickedPos = mRingtoneManager.getRingtonePosition(mDefaultUri);
                        mClickedPos++;
                    }
                    if (mExistUri == null) {
                        mClickedPos = 0;
                    }
                } else if (mClickedPos > -1) {
                    mClickedPos++;
                }
            }

        } else {
            if (mClickedPos == -1) {
                mClickedPos = mRingtoneManager.getRingtonePosition(mExistUri);
            }
            // Without the silent row, the default sound is checked only when the existing URI has
            // no file path or its file no longer exists. An existing file that is simply not in
            // the list leaves -1, so nothing is checked.
            if (mClickedPos == -1) {
                if (mDefaultUri != null) {
                    String audioPath = getAudioPathFromUri(mExistUri);
                    if (audioPath != null) {
                        File file = new File(audioPath);
                        if (!file.exists()) {
                            mClickedPos = mRingtoneManager.getRingtonePosition(mDefaultUri);
                        }
                    } else {
                        mClickedPos = mRingtoneManager.getRingtonePosition(mDefaultUri);
                    }
                }
            }
        }
    }

    /**
     * Titles are built in cursor order, with the silent label first when that row is shown, so
     * list indexes line up with group indexes.
     */
    private ArrayList<String> getListData() {
        ArrayList<String> list = new ArrayList<String>();
        if (mHasSilentItem) {
            list.add(getString(R.string.ringtone_silent));
        }
        // Framework arrays mapping system ringtone titles to display names
        String[] oldName = getResources().getStringArray(201785345);
        String[] newName = getResources().getStringArray(201785344);
        Cursor cursor = mRingtoneManager.getCursor();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndex(DISPLAY_NAME);
                String title = cursor.getString(columnIndex);
                // Strips any directory and extension, e.g. "Ring.ogg" becomes "Ring".
                title = FilenameUtils.getBaseName(title);
                boolean isFind = false;
                for (int j = 0; j < oldName.length; j++) {
                    // Only sounds on internal media storage are renamed, using the first match.
                    // newName is read at the same index j as oldName, so the two arrays are paired
                    // by position.
                    if (title.equals(oldName[j]) && cursor.getString(URICOLUMN).startsWith("content://media/internal")) {
                        Log.v(TAG, "newName = " + newName[j]);
                        list.add(newName[j]);
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    list.add(title);
                }
                cursor.moveToNext();
            }
        }

        return list;
    }

    /**
     * Returns the DATA column of the first row for the URI, or null for a null URI, a null cursor,
     * an empty result or an SQLiteException.
     */
    public String getAudioPathFromUri(Uri uri) {
        if (uri != null) {
            String[] sCols = new String[] {
                MediaStore.Audio.Media.DATA,
            };
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, sCols,
                        null, null, null);

                if (null == cursor) {
                    return null;
                }

                String filePath = null;
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    filePath = cursor.getString(0);
                }
                cursor.close();
                return filePath;
            } catch (SQLiteException aException) {
                Log.e(TAG, "we get exception here return null, the exception is " + aException);
            }
        }
        return null;
    }

    /**
     * According to ringtone type, return default uri
     */
    private Uri getDefaultRingtoneUri(int type) {
        // Any type other than ringtone, notification or alarm yields null.
        Uri ringtoneUri = null;
        if (type == RingtoneManager.TYPE_RINGTONE) {
            ringtoneUri = MediaFile.getDefaultRingtoneUri(this);
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            ringtoneUri = MediaFile.getDefaultNotificationUri(this);
        } else if (type == RingtoneManager.TYPE_ALARM) {
            ringtoneUri = MediaFile.getDefaultAlarmUri(this);
        }
        return ringtoneUri;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes with whatever result was last set, or RESULT_CANCELED if none was set.
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK answers are handled; any other answer leaves the screen open.
        if (resultCode == RESULT_OK) {
            // The child's sim_picker value is passed through to the caller unchanged.
            String flag = intent.getStringExtra("sim_picker");
            Log.v(TAG, "onActivityResult flag = " + flag);

            // A child result carrying online_ring_string replaces mResultUri, which the SIM-picker
            // branch returns; otherwise mResultUri keeps the value chosen on save.
            if (intent.hasExtra("online_ring_string")) {
                mResultUri = Uri.parse(intent.getStringExtra("online_ring_string"));
            }
            Log.v(TAG, "xyz onActivityResult mResultUri = " + mResultUri);
            // The picker returns a path string that is parsed as the picked URI. A missing path
            // sets RESULT_CANCELED but keeps this screen open.
            if (requestCode == ENTER_FILE_SELECT) {
                String resultPath = intent.getStringExtra("SELECT_PATH");
                Intent i = new Intent();
                if (resultPath != null) {
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(resultPath));

                    if (flag != null) {
                        i.putExtra("sim_picker", flag);
                    }

                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                }
            } else if (SIM_PICKER_ACTIVITY_RESULT == requestCode) {
                Log.v(TAG, "xyz onActivityResult SIM_PICKER_ACTIVITY_RESULT");
                Intent i = new Intent();
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, mResultUri);
                i.putExtra("sim_picker", flag);
                setResult(RESULT_OK, i);
                finish();

            }
            else if (ONLINE_RING_ACTIVITY_RESULT == requestCode && null != intent) {
                // A missing or -1 id cancels. Otherwise the id is appended to the external audio
                // URI, e.g. 42 gives EXTERNAL_CONTENT_URI plus "/42".
                long audioId = intent.getLongExtra(AUDIO_ID, -1);
                if (audioId == -1) {
                    setResult(RESULT_CANCELED);
                    return;
                }
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
                Log.v(TAG, "xyz onActivityResult result, uri = " + uri.toString());

                // The query only checks that the row exists; its column values are not read.
                String[] cols = new String[] {
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA
                };
                Cursor cursor = getContentResolver().query(uri, cols, null,
                        null, null);
                try {
                    // The downloaded ringtone must be in the media store
                    if (cursor == null || cursor.getCount() == 0) {
                        android.util.Log.d(TAG, "xyz onActivityResult RESULT_CANCELED 1");
                        setResult(RESULT_CANCELED);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // With more than one SIM inserted and the flag set, the URI string goes to the SIM
                // picker, whose result finishes through the SIM_PICKER branch. Otherwise the URI
                // is returned directly.
                int simCardCount = Telephony.SIMInfo.getInsertedSIMCount(this);
                if (simCardCount > 1 && mSim_Picker) {
                    android.util.Log.d(TAG, "xyz simCardCount = " + simCardCount);
                    Intent i = new Intent();
                    i.putExtra("online_ring_string", uri.toString());
                    i.setAction("oppo.intent.action.SIM_PICKER");
                    startActivityForResult(i, SIM_PICKER_ACTIVITY_RESULT);
                } else {
                    Intent i = new Intent();
                    if (uri != null) {
                        i.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
                        if (flag != null) {
                            i.putExtra("sim_picker", flag);
                        }
                        android.util.Log.d(TAG, "xyz onActivityResult RESULT_OK");
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        android.util.Log.d(TAG, "xyz onActivityResult RESULT_CANCELED 2");
                        setResult(RESULT_CANCELED);
                    }
                }
            }
        }
        // The superclass receives every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaPlayer.stop();
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    /**
     * Asks for transient focus on the music stream; the focus listener pauses and resumes the
     * preview as focus changes.
     */
    private void requestAudioFocus() {

        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(
                    mAudioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnyPlayingRingtone();
    }

    /**
     * Unregisters the receiver registered in onCreate and releases the player created there.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mBrodcastReceiver);
        mRingtoneManager = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "action = " + intent.getAction());
            if(("android.intent.action.MEDIA_PRE_SHARED").equals(intent.getAction())
                    || (Intent.ACTION_MEDIA_SHARED).equals(intent.getAction()))
            {
                finish();
            }
        }
    };

    /**
     * Besides stopping the preview and dropping focus, this clears mRingtoneManager, so later
     * group changes and bar clicks skip their work.
     */
    @Override
    public void finish() {
        super.finish();
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        mRingtoneManager = null;
    }

    private void stopAnyPlayingRingtone() {
        if (mRingtoneManager != null) {
            mRingtoneManager.stopPreviousRingtone();
        }
    }

    /**
     * Gives focus back once a preview plays to its end.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        mAudioManager.abandonAudioFocus(mAudioFocusListener);

    }

    /**
     * Save maps the checked group index to a URI: with the silent row, index 0 yields null
     * (silent) and index 3 yields ringtone 2. Nothing happens when no row is checked. With the SIM
     * flag, a SIM picker runs first and its result returns mResultUri; otherwise the URI is
     * returned at once.
     */
    @Override
    public void onShortCutButtonClick(View v) {
        if (mRingtoneManager != null) {
            switch (v.getId()) {
            case SAVE_BUTTON:
                int checkPosition = mPreferenceGroup.getCheckedPreferenceIndex();
                if (checkPosition >= 0) {
                    Intent retIntent = new Intent();
                    if (mHasSilentItem) {
                        checkPosition--;
                        if (checkPosition >= 0) {
                            mResultUri = mRingtoneManager.getRingtoneUri(checkPosition);
                        } else {
                            mResultUri = null;
                        }
                    } else {
                        mResultUri = mRingtoneManager.getRingtoneUri(checkPosition);
                    }

                    Log.v(TAG, "onShortCutButtonClick uri =" + mResultUri);
                    if (mSim_Picker) {
                        Intent i = new Intent();
                        i.setAction("oppo.intent.action.SIM_PICKER");
                        startActivityForResult(i, SIM_PICKER_ACTIVITY_RESULT);
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    } else {
                        retIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, mResultUri);

                        setResult(RESULT_OK, retIntent);
                        finish();
                    }
                    
                }
                break;
            case CANCEL_BUTTON:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Any kind of focus loss pauses a playing preview and marks it, and only a full focus gain
     * resumes a preview paused that way.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                      mMediaPlayer.pause();
                      mPausedByFocusLoss = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mMediaPlayer != null && mPausedByFocusLoss) {
                      mPausedByFocusLoss = false;
                      mMediaPlayer.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
