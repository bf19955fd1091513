/*
 * Settings screen for automatic cleanup, with an on/off switch and a period list that onCreate
 * loads from an XML preference resource and listens to. On every resume it clears the
 * cleanup-finished notification, reads the stored period index through AutoCleanupUtils, shows the
 * matching label and writes the index back. Writing the index back also reschedules the alarm from
 * now while the switch is checked. Choosing a period stores its position in the cleanup_period
 * string array. Switching on arms an alarm from the stored index.
 */
package com.oppo.filemanager.view.garbage;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.OppoCheckSwitchPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;

public class AutoCleanupActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "AutoCleanupActivity";

    private static final long ONE_DAY = 2 * 60 * 1000;
    private static final long ONE_WEEK = 14 * 60 * 1000;
    private static final long ONE_MOUNTH = 60 * 60 * 1000;
    private static final long THREE_MOUNTH = 3 * 60 * 60 * 1000;

    /**
     * These two keys must match the keys in auto_cleanup_settings, because findPreference looks
     * the preferences up by them. The receiver also reads SWITCH_KEY to decide whether to act.
     */
    public static final String SWITCH_KEY = "cleanup_switch";
    public static final String CLEANUP_PERIOD_KEY = "cleanup_period";
    /**
     * Key of the int period position that getPeriodArrayIndex reads; -1 there means nothing was
     * stored.
     */
    public static final String PERIOD_ARRAY_INDEX = "period_array_index";

    private OppoCheckSwitchPreference mSwitchPreference;
    private ListPreference mListPreference;

    public AutoCleanupActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBar(getActionBar());
        addPreferencesFromResource(R.xml.auto_cleanup_settings);

        // The cast requires the resource to declare a switch preference of this type under
        // SWITCH_KEY. A missing key makes the next line throw a NullPointerException.
        mSwitchPreference = (OppoCheckSwitchPreference) findPreference(SWITCH_KEY);
        mSwitchPreference.setOnPreferenceChangeListener(this);

        mListPreference = (ListPreference) findPreference(CLEANUP_PERIOD_KEY);
        mListPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The notification id is the drawable id that AutoCleanupService.sendNotification posts
        // with, so opening this screen dismisses the finished-cleanup notice.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager
                .cancel(R.drawable.auto_cleanup_notification_icon);

        String periodArray[] = getResources().getStringArray(R.array.cleanup_period);
        int arrayIndex = AutoCleanupUtils.getPeriodArrayIndex(this);
        // getPeriodArrayIndex returns -1 when nothing is stored, and an out-of-range value is
        // possible too. Both fall back to EVERY_WEEK, the second label. For example, a stored 7
        // with four labels shows entry 1.
        if (arrayIndex < 0 || arrayIndex >= periodArray.length) {
            arrayIndex = AutoCleanupUtils.EVERY_WEEK;
        }

        String value = periodArray[arrayIndex];
        mListPreference.setValue(value);
        mListPreference.setSummary(value);
        // Persists the fallback index. Through savePeriodArrayIndex it also re-arms the alarm from
        // the current time whenever the switch is on, so each visit moves the next cleanup.
        savePeriodArrayIndex(value);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the chosen entry value. The lookup in savePeriodArrayIndex only finds it if
        // the list's entry values are the same strings as cleanup_period.
        if (CLEANUP_PERIOD_KEY.equals(preference.getKey())) {
            preference.setSummary(String.valueOf(newValue));
            savePeriodArrayIndex(String.valueOf(newValue));
        } else if (SWITCH_KEY.equals(preference.getKey())) {
            // For the switch, newValue is a Boolean. This block only arms the alarm on; switching
            // off reaches only the return below.
            if ((Boolean) newValue == true) {
                Log.v(TAG, "newValue = " + newValue);
                int arrayIndex = AutoCleanupUtils.getPeriodArrayIndex(this);
                Log.v(TAG, "selection = " + arrayIndex);
                if (arrayIndex < 0) {
                    arrayIndex = AutoCleanupUtils.EVERY_WEEK;
                }
                AutoCleanupUtils.scheduleNextCleanupAlarm(this, arrayIndex);
            }
        }
        // Returning true accepts the change, so the preference framework stores the new value.
        return true;
    }

    /**
     * Finds the label by a linear equality scan, where the first match wins and no match leaves
     * -1. It stores that position and, if the switch is checked, schedules the next alarm for it.
     */
    private void savePeriodArrayIndex(String keyName) {
        String periodArray[] = getResources().getStringArray(R.array.cleanup_period);
        if (periodArray != null) {
            int posi = -1;
            for (int i = 0; i < periodArray.length; i++) {
                if (periodArray[i].equals(keyName)) {
                    posi = i;
                    break;
                }
            }
            if (posi < 0 && posi >= periodArray.length) {
                posi = AutoCleanupUtils.EVERY_WEEK;
            }

            // A -1 stored here makes later readers fall back to EVERY_WEEK.
            savePeriodArrayIndex(posi);

            // mSwitchPreference is only assigned in onCreate, hence the null check.
            if (mSwitchPreference != null && mSwitchPreference.isChecked()) {
                AutoCleanupUtils.scheduleNextCleanupAlarm(this, posi);
            }
        } else {
            Log.e(TAG, "get interval period exception");
        }
    }

    private void savePeriodArrayIndex(int arrayIndex) {
        SharedPreferences sp = AutoCleanupUtils.getSharedPreferences(this);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(AutoCleanupActivity.PERIOD_ARRAY_INDEX, arrayIndex);
            // commit writes synchronously, so the receiver and AutoCleanupUtils see the new index
            // right away.
            editor.commit();
        } else {
            Log.e(TAG, "open xml exception");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Returning false consumes no click, so default preference handling applies.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action-bar home button just closes the screen.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
