/*
 * Shows the preferences inflated from R.xml.settings, with an action bar set up by
 * Utils.setActionBar. A click on the format_storage preference opens the system memory card
 * settings screen in a new task, and the home action finishes the activity.
 */
package com.oppo.filemanager.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Utils;

public class Settings extends PreferenceActivity {
    private static final String TAG = "Settings";

    private static final String FORMATE_STORAGE_KEY = "format_storage";
    private static final String MODIFY_PASSWORD_KEY = "modify_password";

    private Preference mFormateStoragePreference;
    private Preference mModifyPasswordPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        configActionBar();

        mFormateStoragePreference = findPreference(FORMATE_STORAGE_KEY);
    }

    private void configActionBar() {
        ActionBar actionBar = getActionBar();
        Utils.setActionBar(actionBar);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        boolean result = false;
        // Matched by key rather than by the stored field; any other preference returns false, so
        // this method leaves it unhandled.
        if (FORMATE_STORAGE_KEY.equals(preference.getKey())) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        // The action bar home item closes this screen; any other item goes to the default
        // handling.
        case android.R.id.home:
            this.finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
