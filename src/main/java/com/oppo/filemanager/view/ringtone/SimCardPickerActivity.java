/*
 * Works out which SIM a chosen ringtone applies to and returns that choice to the calling activity
 * in a "sim_picker" extra. onCreate reads the clip flag, audio URI, ringtone type and online
 * string from the intent, then counts the inserted SIMs. With more than one SIM it builds a list
 * dialog, and the chosen item sets mSimFlag. With one SIM or none it skips the dialog. In clip
 * mode the clip activity is started instead of finishing at once, and onActivityResult then
 * combines the returned clip URI with mSimFlag.
 */
package com.oppo.filemanager.view.ringtone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.oppo.Telephony;
import android.view.KeyEvent;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;

public class SimCardPickerActivity extends BaseActivity {
    private static final String TAG = "SimCardPickerActivity";
    private static final String FLAG_ALL = "all";
    private static final String FLAG_SIM1 = "sim1";
    private static final String FLAG_SIM2 = "sim2";
    private static final String FLAG_DEFAULT = "default";
    /**
     * Request code used by both clip launch paths and checked in onActivityResult to recognise the
     * clip result.
     */
    private static final int MUSIC_CLIPS_CODE = 1;

    private boolean mClip = false;
    private String mUriString = null;
    private int mRingtoneType = -1;
    private AlertDialog mAlertDialog;
    /**
     * Stays null unless a dialog item is chosen, and onActivityResult turns null into
     * FLAG_DEFAULT.
     */
    private String mSimFlag = null;
    private int mSimCardCount = 0;
    private String mOnlineString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mClip = intent.getBooleanExtra("isClip", false);
            Log.v(TAG, "onCreate mClip = " + mClip);
            mUriString = intent.getStringExtra("audio_uri");
            Log.v(TAG, "onCreate mUriString = " + mUriString);
            mRingtoneType = intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);
            Log.v(TAG, "onCreate mRingtoneType = " + mRingtoneType);
            mSimCardCount = Telephony.SIMInfo.getInsertedSIMCount(this);
            Log.v(TAG, "currentSimCount = " + mSimCardCount);
            mOnlineString = intent.getStringExtra("online_ring_string");
            Log.v(TAG, "dzc mOnlineUri = " + mOnlineString);

            // createSimCardPickerDialog only builds the dialog; it is shown in onResume, which
            // runs after onCreate.
            if (mSimCardCount > 1) {
                createSimCardPickerDialog();
            } else if (mClip) {
                Intent resultIntent = new Intent();
                resultIntent.setAction("com.oppo.music.create_clip");
                resultIntent.putExtra("audio_uri", mUriString);
                resultIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingtoneType);
                startActivityForResult(resultIntent, MUSIC_CLIPS_CODE);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sim_picker", FLAG_DEFAULT);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the dialog built in onCreate, and shows it again on any later resume where it is
        // hidden; mSimCardCount > 1 is the only case in which mAlertDialog is created.
        if (mSimCardCount > 1 && mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    private DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int witch) {
            Log.v(TAG, "witch = " + witch);

            Intent resultIntent = new Intent();
            // List position maps to the extra: tapping position 1 yields "sim2" and position 2
            // yields "all". Any other position leaves both the extra and mSimFlag unchanged.
            switch (witch) {
                case 0:
                    resultIntent.putExtra("sim_picker", FLAG_SIM1);
                    mSimFlag = FLAG_SIM1;
                    break;
                case 1:
                    resultIntent.putExtra("sim_picker", FLAG_SIM2);
                    mSimFlag = FLAG_SIM2;
                    break;
                case 2:
                    resultIntent.putExtra("sim_picker", FLAG_ALL);
                    mSimFlag = FLAG_ALL;
                    break;
                default:
                    break;
            }
            // The same intent, already holding "sim_picker", is sent to the clip activity, and
            // mSimFlag keeps the choice for onActivityResult.
            if (mClip) {
                resultIntent.setAction("com.oppo.music.create_clip");
                resultIntent.putExtra("audio_uri", mUriString);
                resultIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, mRingtoneType);
                startActivityForResult(resultIntent, MUSIC_CLIPS_CODE);
            } else {
                // The online ring string is passed back only on this non-clip path.
                if (mOnlineString != null) {
                    resultIntent.putExtra("online_ring_string", mOnlineString);
                }

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }

    };

    private void createSimCardPickerDialog() {
        // The array needs at least two entries, because positions 0 and 1 may be overwritten with
        // the slot display names when those exist.
        String[] contents = getResources().getStringArray(R.array.sim_picker_contents);
        Telephony.SIMInfo siminfo1 = Telephony.SIMInfo.getSIMInfoBySlot(this, 0);
        Telephony.SIMInfo siminfo2 = Telephony.SIMInfo.getSIMInfoBySlot(this, 1);

        if (siminfo1 != null && siminfo1.mDisplayName != null) {
            contents[0] = siminfo1.mDisplayName;
        }

        if (siminfo2 != null && siminfo2.mDisplayName != null) {
            contents[1] = siminfo2.mDisplayName;
        }
        mAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.sim_picker_dialog_title)
                .setItems(contents, mListener).create();
        // The dialog can be cancelled but not by an outside touch; the back key is handled below
        // so that the activity finishes together with the dialog.
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int which, KeyEvent event) {
                Log.v(TAG, "onKey1");
                // Keys other than back return false, so the dialog handles them as usual.
                boolean result = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    Log.v(TAG, "onKey");
                    dialog.dismiss();
                    finish();
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, or an OK result with another request code, finishes without calling
        // setResult, so the caller receives Android's default RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            if (requestCode == MUSIC_CLIPS_CODE) {
                Log.v(TAG, "onActivityResult mSimFlag = " + mSimFlag);
                String uriStr = data.getStringExtra("clip_uri");
                // A clip activity that returns OK without "clip_uri" is reported upward as
                // cancelled.
                if (uriStr == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("clip_uri", uriStr);
                // For example, choosing SIM 2 in the dialog returns "sim2", while the single-SIM
                // clip path returns "default".
                if (mSimFlag != null) {
                    intent.putExtra("sim_picker", mSimFlag);
                } else {
                    intent.putExtra("sim_picker", FLAG_DEFAULT);
                }
                intent.putExtra("isClip", true);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }
}
