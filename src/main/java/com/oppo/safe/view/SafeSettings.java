/*
 * Settings screen for the safe, built from an XML preference resource, that handles taps on two
 * keyed entries. Changing the password first starts a check of the current lock, choosing the
 * pattern or password activity from the lock mode stored for a safe file on internal storage. That
 * check is started for a result, and when it succeeds onActivityResult opens lock mode selection
 * in modify mode. Changing the security question opens the question activity directly, and the
 * action bar's home item closes the screen.
 */
package com.oppo.safe.view;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.utils.SafeUtils;

public class SafeSettings extends PreferenceActivity {
    private static final int CHECK_OLD_PASSWORD = 1;
    public static final String IS_MODIFY_PASSWORD = "is_modify_password";
    private static final String MODIFY_PASSWORD_KEY = "modify_password";
    private static final String MODIFY_QUESTION_KEY = "modify_question";

    /**
     * Returns true only when it starts an activity; any other key, or a stored lock mode other
     * than 0 or 1, returns false so the tap is left unhandled.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String preferenceKey = preference.getKey();
        if (MODIFY_PASSWORD_KEY.equals(preferenceKey)) {
            String intPath = Environment.getInternalSdPath(this);
            Intent intent = new Intent();
            // The lock mode is looked up from a path built from the internal storage path and a
            // fixed file name.
            String path = SafeUtils.getSafeFilePath(intPath, "abcedomefas");
            int type = SafeUtils.getLockMode(this, path);
            // Marks the check as part of a modify flow for whichever checking activity is chosen
            // below.
            intent.putExtra(IS_MODIFY_PASSWORD, true);
            // The old lock has to be checked first: mode 0 is a pattern, mode 1 a password
            if (type == 0) {
                intent.setClass(this, GraphLockSetAndCheckActivity.class);
                intent.setAction("oppo.intent.action.CHECK_APP_PROTECT_PATTERN");
                startActivityForResult(intent, CHECK_OLD_PASSWORD);
                return true;
            } else if (type != 1) {
                return false;
            } else {
                intent.setClass(this, WordLockSetAndCheckActivity.class);
                intent.setAction("oppo.intent.action.CHECK_APP_PROTECT_PASSWORD");
                startActivityForResult(intent, CHECK_OLD_PASSWORD);
                return true;
            }
        } else if (!MODIFY_QUESTION_KEY.equals(preferenceKey)) {
            return false;
        } else {
            Intent questionIntent = new Intent(this, QuestionSetAndCheckActivity.class);
            // Started without a result request, so nothing here reacts when the question screen
            // finishes.
            questionIntent.putExtra("is_check_mode", false);
            startActivity(questionIntent);
            return true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBar(getActionBar());
        addPreferencesFromResource(R.xml.safe_settings);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Old lock verified: let the user pick the new lock mode
        if (-1 == resultCode && CHECK_OLD_PASSWORD == requestCode) {
            Intent modifyLoacklock = new Intent(this, LockModeSelectionActivity.class);
            modifyLoacklock.putExtra("isModify", true);
            startActivity(modifyLoacklock);
        }
        // The superclass still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
