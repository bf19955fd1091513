/*
 * Lets the user pick an audio file from the media store as a ringtone, alarm or notification
 * sound, previewing the selected entry through one MediaPlayer whose stream follows the requested
 * ringtone type. Setup happens only when the launching intent carries a FilterFileType extra: the
 * list view is built, a full media rescan may be broadcast, and scanner and storage-sharing
 * broadcasts then switch between the list, progress and empty views. The list view reports play,
 * stop, pause and button-state events to mHandler, which drives the player and the confirm button.
 * Confirming returns the chosen URI as SELECT_PATH, either directly or after a clip editor or SIM
 * picker whose result onActivityResult forwards.
 */
package com.oppo.filemanager.view.picker.music;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.media.MediaPlayer;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoShortCutButton;

/**
 * Acts as click listener for the full/clip rows, listener for the confirm and back buttons, and
 * completion listener for the preview player.
 */
public class MusicFilePickerActivity extends BaseActivity implements View.OnClickListener,
        OppoShortCutButton.OnShortCutButtonListener, MediaPlayer.OnCompletionListener, Runnable {
    private static final String TAG = "MusicFilePickerActivity";
    
    private MusicFilePickerListView mMusicFilePickerListView;
    /**
     * Mirrors the confirm button state as last set through setPositiveButtonEnable; the
     * PRESS_OK_MSG debounce changes the button without touching this field.
     */
    private boolean mPositiveButtonEnable = true;
    private ViewGroup mLayout;
    private OppoEmptyBottle mOppoEmptyBottle;
    private ActionBar mActionBar;
    private View mProgressView;
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager;
    /**
     * True returns the whole track on confirm; false sends the selection to clip creation first.
     * Only onClick changes it.
     */
    private boolean mFullOrClip = true;
    private RadioButton mFullCheckBox;
    private RadioButton mClipCheckBox;
    private View mFullLayout;
    private View mClipLayout;
    private Uri mPlayingUri = null;
    private Ringtone mPreviousRingtone = null;
    public static final String SQL = "sql";
    /**
     * Stays -1 when the FilterFileType extra is absent, and then onResume and onDestroy skip all
     * list and receiver work.
     */
    private int mType = -1;
    private Uri mExistUri = null;
    /**
     * The first load passes mExistUri so the list can start from the current sound; later reloads
     * omit it.
     */
    private boolean mFirstCome = true;
    private static final Uri AUDIO_URI = MediaHelper.AUDIO_MEDIA_URI;
    /**
     * Set when a scan is running or was just requested, so the next onResume shows the progress
     * view once and then clears it.
     */
    private boolean mScan = false;
    public static final int MUSIC_CLIPS_CODE = 1;
    private int mRingtoneType = -1;
    private boolean mSim_picker = false;
    private Uri mUri = null;
    private OppoShortCutButton mOppoShortCutButton;
    /**
     * Compared against the clicked view's id in onShortCutButtonClick, together with BACKBUTTON.
     */
    private static final int OKBUTTON = 1 ;
    private static final int BACKBUTTON = 2;
    /**
     * Request code for the SIM picker, checked in onActivityResult alongside MUSIC_CLIPS_CODE.
     */
    private static final int SIM_PICKER_ACTIVITY_RESULT = 3;
    /**
     * True while a confirm press is being debounced; further presses are ignored until
     * PRESS_OK_MSG clears it.
     */
    private boolean mPressOkState = false;
    private static final int PRESS_OK_MSG = 0;
    private int PRESS_OK_MSG_DELAY_TIME = 200;//ms
    /**
     * Set only when a focus loss paused active playback, so regaining focus resumes that playback
     * and nothing else.
     */
    private boolean mPausedByFocusLoss = false;

    /**
     * Pushes a playback state to the list view; the null check covers the case where the list was
     * never built because mType is -1.
     */
    private void sendMusicState(int state){
        if(mMusicFilePickerListView != null){
           mMusicFilePickerListView.updateData(state);
       }
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mFirstCome = true;
        setContentView(R.layout.musicfile_picker);
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "null == intentMusicFilePickerActivity");
            finish();
        }
        // When set, confirming goes through the SIM picker before a result is returned.
        mSim_picker = intent.getBooleanExtra("sim_picker_dialog_show", false);
        Log.v(TAG, "onCreate mSim_picker = " + mSim_picker);
        mMediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during a preview while the screen is off.
        mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK); 
        mMediaPlayer.setOnCompletionListener(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mExistUri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI);
        mRingtoneType = intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);
        // Routes the preview and the hardware volume keys to the stream of the requested sound
        // type; any other type keeps the player's default stream.
        if (mRingtoneType == RingtoneManager.TYPE_RINGTONE) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            setVolumeControlStream(AudioManager.STREAM_RING);
        } else if (mRingtoneType == RingtoneManager.TYPE_ALARM) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            setVolumeControlStream(AudioManager.STREAM_ALARM);
        } else if (mRingtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        }
        mType = intent.getIntExtra("FilterFileType", -1);
        // All views, the dispatcher registration and the broadcast receiver are set up only when a
        // filter type was supplied.
        if (mType != -1) {
            mLayout = (ViewGroup) findViewById(R.id.music_file_picker_list_view_container);
            mOppoEmptyBottle = (OppoEmptyBottle) findViewById(R.id.emptybottle);
            mOppoEmptyBottle.setMessage(R.string.storage_unmounted);
            mActionBar = getActionBar();
            // mHandler receives the play, stop, pause and button-state messages sent by the list
            // view through the dispatcher.
            MessageDispatcher.register(Messager.HANDLER_FILE_PICKER_AUDIO_STATE, mHandler);
            initActionBar();
            initProgressView();
            initFileListView(mLayout);
            initButton();
            boolean isSystemSizeChange = false;
            boolean isScan = false;
            boolean isScaning = false;
            // Compares current free space with the value saved by the last rescan; a saved value
            // of zero falls back to the generic stored size.
            long size = com.oppo.filemanager.utils.Utils.getFileSystemNowAvailableSize(this);
            long fileSystemLastSize = com.oppo.filemanager.utils.Utils.getFileSystemLastAvailableSize(this,
                    "last_file_system_size_in_music");
            if(0 == fileSystemLastSize){
                fileSystemLastSize = com.oppo.filemanager.utils.Utils.getFileSystemLastAvailableSize(this);
            }
            // rescan when the free space changed by more than 1 MB
            if(Math.abs(size - fileSystemLastSize) > 1048576L){
               isSystemSizeChange = true;
            }
            Log.v(TAG, "onCreate isSystemSizeChange = "+ isSystemSizeChange);
            isScaning = com.oppo.filemanager.utils.Utils.isMediaScannerScanning(this);
            // A rescan is broadcast only when none is running, storage is mounted and free space
            // moved by more than 1 MB. For example, 500 MB free now against 498 MB recorded gives
            // a 2 MB difference and triggers it. The new size is saved so the next visit compares
            // against it.
            if(!isScaning && com.oppo.filemanager.utils.Utils.isStorageMounted(this) && isSystemSizeChange){
                isScan = true;
                Intent localIntent = new Intent("oppo.intent.action.MEDIA_SCAN_ALL");
                localIntent.putExtra("scanFlag", 1);
                sendBroadcast(localIntent);
                com.oppo.filemanager.utils.Utils.writeNowAvailableSizeToFile(this,
                        "last_file_system_size_in_music", size);
            }
            Log.v(TAG, "isScan = "+ isScan);
            // Either an ongoing scan or one just requested makes onResume show progress instead of
            // loading a list that may be stale.
            if (isScaning || isScan) {
                mScan = true;
                Log.v(TAG, "mScan = " + mScan);
            }
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
            // Media broadcasts carry file URIs, and an intent with data matches only a filter that
            // declares its scheme, so without this none of these actions would arrive.
            iFilter.addDataScheme("file");
            registerReceiver(mBrodcastReceiver, iFilter);
        }
    }

    @Override
    protected void onResume() {        
        super.onResume();
        if (mType == -1) {
            return;
        }
        // Three display states: mounted and not scanning shows the list and loads it; scanning
        // shows progress and clears mScan so the next resume loads; otherwise the empty bottle
        // reports unmounted storage.
        if (com.oppo.filemanager.utils.Utils.isStorageMounted(this) && !mScan) {
            setEmptyViewVisible(View.GONE);
            mLayout.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            loadData();
        } else if (mScan) {
            setEmptyViewVisible(View.GONE);
            mLayout.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mScan = false;
        } else {
            setEmptyViewVisible(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        mActionBar.setTitle(R.string.music_picker_title);
        com.oppo.filemanager.utils.Utils.setActionBar(mActionBar);
    }

    /**
     * Full is selected first. A selected option's radio and row are made unclickable, so only the
     * other row takes clicks, and the radios themselves never do; onClick keeps this pattern. The
     * confirm button starts disabled until a selection enables it.
     */
    private void initButton(){
        mFullCheckBox = (RadioButton)findViewById(R.id.full_picker);
        mClipCheckBox = (RadioButton)findViewById(R.id.clip_picker);
        mFullLayout = findViewById(R.id.music_file_full);
        mClipLayout = findViewById(R.id.music_file_clip);
        mFullLayout.setOnClickListener(this);
        mClipLayout.setOnClickListener(this);
        mFullCheckBox.setChecked(true);
        
        mFullCheckBox.setClickable(false);
        mClipCheckBox.setClickable(false);
        mFullLayout.setClickable(false);
        
        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.music_file_picker_buttons);
        mOppoShortCutButton.setShortButtonListener(this);
        mOppoShortCutButton.setButtonPositiveEnbale(false);
    }
    
    /**
     * Null-safe because the empty bottle exists only when mType is not -1; the animation starts
     * only when it is shown.
     */
    private void setEmptyViewVisible(int visibility) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                mOppoEmptyBottle.startAnim();
            }
        }
    }

    /**
     * Updates the field and the button together so isPositiveEnable matches what the user sees.
     */
    private void setPositiveButtonEnable(boolean enable) {
        mPositiveButtonEnable = enable;
        mOppoShortCutButton.setButtonPositiveEnbale(enable);
    }
    
    private boolean isPositiveEnable() {
        return mPositiveButtonEnable;
    }

    private void initFileListView(ViewGroup layout) {
        mMusicFilePickerListView = new MusicFilePickerListView(this);
        layout.addView(mMusicFilePickerListView);
    }

    private void initProgressView() {
        mProgressView = findViewById(R.id.progress_layout);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Only the first call passes mExistUri; later calls, after a resume or a finished scan, reload
     * without it.
     */
    private void loadData() {
        if (mFirstCome) {
            mMusicFilePickerListView.loadData(AUDIO_URI, null, mExistUri);
            mFirstCome = false;
        } else {
            mMusicFilePickerListView.loadData(AUDIO_URI, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
        int id = item.getItemId();
        boolean ret = false;
        switch (id) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Probes playability by setting the data source on a throwaway player. A failure shows a toast
     * and returns false, and the finally block releases the probe player on both paths.
     */
    private boolean isSuppoutFile(Uri uri){
        Log.d(TAG, "isSuppoutFile uri = "+uri);
        //Ensure this file is supported.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(MusicFilePickerActivity.this,uri);
        }catch(Exception e){
            //Send the tip message here.
            String notSupport = getString(R.string.bad_file) + "/" + getString(R.string.notif_not_supported);
            Toast.makeText(MusicFilePickerActivity.this, notSupport, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            if (mediaPlayer != null)
            {
                Log.d(TAG, "onCreate--player released");
                mediaPlayer.release();
            }
        }
        return true;
    }

    /**
     * Handles the debounce timeout and the playback and button messages the list view sends
     * through the dispatcher.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case PRESS_OK_MSG:
                    // Re-enables the button directly, leaving mPositiveButtonEnable unchanged, and
                    // allows another confirm press.
                    mPressOkState = false;
                    mOppoShortCutButton.setButtonPositiveEnbale(true);
                    break;
                case Messager.MSG_PLAY_MUSIC:
                    // Confirm is enabled only when an item is selected and that item has the
                    // rights to be set as a ringtone.
                    FileWrapper selectedItem = mMusicFilePickerListView.getSelectFilePath();
                    if (selectedItem == null) {
                        setPositiveButtonEnable(false);
                    } else {
                        setPositiveButtonEnable(true);
                    }
                    // a file without the rights to be set as ringtone cannot be confirmed
                    if(selectedItem != null){
                        if(!Utils.isRightsSetRingtone(selectedItem)){
                            setPositiveButtonEnable(false);                    
                        }
                    }
                    // With nothing selected, playback stops. Otherwise the URI in msg.obj plays
                    // from the start: reset, set source, synchronous prepare, start. The list is
                    // told PLAYING on success and NO_STATE on any exception.
                    if(selectedItem == null && mMediaPlayer != null){
                        if(mMediaPlayer.isPlaying()){
                            mMediaPlayer.stop();
                        }
                    } else {
                        Uri playUri = (Uri)msg.obj;
                        if (playUri != null) {
                            boolean requstSuc = true;
                            try {
                                // Focus is requested before playback starts so other audio can
                                // yield to the preview.
                                requestAudioFocus();
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(MusicFilePickerActivity.this, playUri);
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                requstSuc = false;
                            } finally {
                                if (requstSuc) {
                                    sendMusicState(MusicFilePickerListAdapter.MUSIC_PLAYING);
                                } else {
                                    sendMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
                                }
                            }
                        }
                    }
                    break;
                case Messager.MSG_STOP_MUSIC:
                    // Stopping also disables confirm; the list gets NO_STATE only if something was
                    // actually playing.
                    setPositiveButtonEnable(false);
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                        sendMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
                    }
                    break;
                case Messager.MSG_BUTTON_STATE:
                    // A positive arg1 enables confirm; zero or negative disables it.
                    if(msg.arg1 >0){
                        setPositiveButtonEnable(true);
                    }else{
                        setPositiveButtonEnable(false);
                    }
                    break;
                case Messager.MSG_SUSPEND_MUSIC:
                    // Toggles the preview: pause and report PAUSE when playing, otherwise resume
                    // the prepared track and report PLAYING, or NO_STATE if start throws.
                    if (mMediaPlayer != null) {
                        if(mMediaPlayer.isPlaying()){
                            mMediaPlayer.pause();
                            sendMusicState(MusicFilePickerListAdapter.MUSIC_PAUSE);
                        }
                        else {
                            boolean requstSuc = true;
                            try {
                                mMediaPlayer.start();
                            } catch (Exception ex) {
                                Log.v(TAG, ex.toString());
                                requstSuc = false;
                            } finally {
                                if (requstSuc) {
                                    sendMusicState(MusicFilePickerListAdapter.MUSIC_PLAYING);
                                } else {
                                    sendMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mAppManagerCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.FORCE_CLOSE_ALL_PROCESS")) {
                finish();
            }
            if (intent.getAction().equals("android.intent.action.FORCE_CLOSE_PROCESS")) {
            }
        }
    };
    
    public void onShortCutButtonClick(View view) {
        switch (view.getId()) {
            case OKBUTTON:
                // The first press disables the button and schedules PRESS_OK_MSG 200 ms later;
                // presses in between are ignored.
                if(!mPressOkState){
                    Log.d(TAG, "abc onShortCutButtonClick mPressOkState1 = "+mPressOkState);
                    mPressOkState = true;
                    Log.d(TAG, "abc onShortCutButtonClick mPressOkState2 = "+mPressOkState);
                    mOppoShortCutButton.setButtonPositiveEnbale(false);
                    mHandler.sendEmptyMessageDelayed(PRESS_OK_MSG, PRESS_OK_MSG_DELAY_TIME);
                    FileWrapper selectedItem = mMusicFilePickerListView.getSelectFilePath();
                    if (selectedItem != null) {
                        // A selected file that no longer exists sets RESULT_CANCELED but leaves
                        // the picker open.
                        if (!selectedItem.exists()) {
                            setResult(RESULT_CANCELED);
                            return;
                        }
                        Log.v(TAG, "onShortCutButtonClick file.path = "+ selectedItem.getAbsolutePath());
                        // A null media URI cancels and finishes; an unsupported file shows a toast
                        // and keeps the picker open.
                        mUri = MediaHelper.getUri(this, selectedItem);
                        if (mUri != null) {
                            if (!isSuppoutFile(mUri)) {
                                return;
                            }
                            // Clip mode hands the URI and ringtone type to the SIM picker when it
                            // is enabled, marked isClip, or to the clip editor otherwise. The
                            // reply arrives in onActivityResult.
                            if (!mFullOrClip) {
                                if (mSim_picker) {
                                    Intent intent = new Intent();
                                    intent.setAction("oppo.intent.action.SIM_PICKER");
                                    intent.putExtra("isClip", true);
                                    intent.putExtra("audio_uri", mUri.toString());
                                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingtoneType);
                                    startActivityForResult(intent, SIM_PICKER_ACTIVITY_RESULT);
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.stop();
                                    }
                                    return;
                                }
                                Intent clipsIntent = new Intent("com.oppo.music.create_clip");
                                clipsIntent.putExtra("audio_uri", mUri.toString());
                                clipsIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingtoneType);
                                startActivityForResult(clipsIntent, MUSIC_CLIPS_CODE);
                                return;
                            }
                            // Full mode with the SIM picker keeps mUri so onActivityResult can
                            // return it once the SIM choice comes back.
                            if (mSim_picker) {
                                Intent intent = new Intent();
                                intent.setAction("oppo.intent.action.SIM_PICKER");
                                startActivityForResult(intent, SIM_PICKER_ACTIVITY_RESULT);
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                                return;
                            }
                            // Full mode without the SIM picker returns the media URI straight away
                            // as SELECT_PATH.
                            Intent outData = new Intent();
                            outData.putExtra("SELECT_PATH", mUri.toString());
                            setResult(RESULT_OK, outData);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                }
                break;
            // Back always cancels and closes, whatever is selected.
            case BACKBUTTON:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Keeps mFullOrClip and both radios in step; the chosen row becomes unclickable and the
        // other row clickable.
        switch (v.getId()) {
        case R.id.music_file_full:
            mFullOrClip = true;
            mFullCheckBox.setChecked(true);
            mFullCheckBox.setClickable(false);
            mFullLayout.setClickable(false);
            mClipCheckBox.setChecked(false);
            mClipCheckBox.setClickable(false);
            mClipLayout.setClickable(true);
            break;
        case R.id.music_file_clip:
            mFullOrClip = false;
            mFullCheckBox.setChecked(false);  
            mFullCheckBox.setClickable(false);
            mFullLayout.setClickable(true);
            mClipCheckBox.setChecked(true);
            mClipCheckBox.setClickable(false);
            mClipLayout.setClickable(false);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result leaves the picker open so the user can
        // choose again.
        if (resultCode == RESULT_OK) {
            String flag = data.getStringExtra("sim_picker");
            boolean isClip = data.getBooleanExtra("isClip", false);
            String uri = data.getStringExtra("clip_uri");
            Log.v(TAG, "onActivityResult flag = " + flag);
            Log.v(TAG, "onActivityResult uriStr = " + uri);
            Log.v(TAG, "onActivityResult isClip = " + isClip);
            // The clip editor's clip_uri becomes SELECT_PATH; a missing URI cancels. The
            // sim_picker flag is passed on only if present.
            if (requestCode == MUSIC_CLIPS_CODE) {
                if (uri == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent outDatas = new Intent();
                    outDatas.putExtra("SELECT_PATH",uri);
                    if (flag != null) {
                        outDatas.putExtra("sim_picker", flag);
                    }
                    setResult(RESULT_OK, outDatas);
                }
                finish();
            } else if (requestCode == SIM_PICKER_ACTIVITY_RESULT) {
                Intent outDatas = new Intent();
                // The SIM picker reply picks clip_uri in clip mode, otherwise the mUri saved on
                // confirm, and always passes sim_picker on.
                if (isClip) {
                    outDatas.putExtra("SELECT_PATH", uri);
                } else {
                    outDatas.putExtra("SELECT_PATH", mUri.toString());
                }
                outDatas.putExtra("sim_picker", flag);
                setResult(RESULT_OK, outDatas);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Every exit path (home, back, OK, storage sharing) ends here, so the preview stops and audio
     * focus is released when the picker closes.
     */
    @Override
    public void finish() {
        super.finish();
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMusicFilePickerListView != null){
            mMusicFilePickerListView.onPause();
        }
    }

    @Override
    protected void onStop() {
        // Stops the preview and drops focus so audio does not keep playing once the picker is no
        // longer visible.
        super.onStop();
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered only when mType is not -1, and this check keeps
        // unregistering in step with onCreate.
        if (mType != -1) {
            unregisterReceiver(mBrodcastReceiver);
        }
        if(mMusicFilePickerListView != null){
            mMusicFilePickerListView.onDestroy();
        }
        // Releases the player and clears the field so later null checks in the handler and focus
        // listener skip it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Cancels any pending run so only the latest URI is handled, after delayMs.
     */
    private void playRingtone(Uri uri, int delayMs) {
        mHandler.removeCallbacks(this);
        mPlayingUri = uri;
        mHandler.postDelayed(this, delayMs);
    }

    private void stopRingtone() {
        // Focus is released only when something was playing.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns audio focus once a preview ends by itself.
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }

    /**
     * Requests transient audio focus on the music stream for the preview.
     */
    private void requestAudioFocus() {
        if(mAudioManager != null){
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Any kind of focus loss pauses a playing preview. Gain resumes it only if that loss caused
     * the pause, so a pause by the user stays paused.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
                        mMediaPlayer.pause();
                        mPausedByFocusLoss = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mMediaPlayer != null && mPausedByFocusLoss){
                        mPausedByFocusLoss = false;
                        mMediaPlayer.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    public void run() {
        // Stops the previously obtained Ringtone before replacing it with one for mPlayingUri; a
        // null URI leaves everything unchanged.
        if (mPlayingUri != null) {
            if (mPreviousRingtone != null) {
                mPreviousRingtone.stop();
            }
            mPreviousRingtone = RingtoneManager.getRingtone(this, mPlayingUri);
        }
    }

    /**
     * Listens for storage sharing and media scanner broadcasts.
     */
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "action = " + intent.getAction());
            // Storage being shared or about to be shared closes the picker.
            if (Intent.ACTION_MEDIA_SHARED
                        .equals(intent.getAction()) 
                            || "android.intent.action.MEDIA_PRE_SHARED"
                                    .equals(intent.getAction())) {
                finish();
            } 
            // A scan start swaps the list for the progress view until the finish broadcast
            // arrives.
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent
                    .getAction())) {
                
                setEmptyViewVisible(View.GONE);
                mLayout.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }
            // A finished scan shows the list again only while storage is mounted; the path comes
            // from the broadcast's data URI and stays null without one.
            if (com.oppo.filemanager.utils.Utils.isStorageMounted(context)
                    && Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent
                            .getAction())) {
                Uri uri = intent.getData();
                String path = null;
                if (uri != null) {
                    path = uri.getPath();
                }
                Log.v(TAG, "path = "+path);
                setEmptyViewVisible(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                // reload only when the internal storage scan has finished
                String pathPre = Environment.getInternalSdPath(context);
                if(pathPre != null && pathPre.equals(path))
                {
                    Log.v(TAG, "loadData");
                    loadData();
                }
            }
        }
    };
}
