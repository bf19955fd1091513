/*
 * Checks that the network settings screen, built by Robolectric after HostSetup.setUp(), shows the
 * first tip string in its empty view, and that pressing the settings button starts the Wi-Fi
 * settings action and finishes the screen.
 */
package com.oppo.filemanager.view.networkdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {

    @Test
    public void showsNoNetworkAndOpensWifiSettings() {
        HostSetup.setUp();
        NetworkSettings activity = Robolectric.setupActivity(NetworkSettings.class);

        assertEquals(activity.getString(R.string.netdisk_network_settings_tip1),
                ((TextView) activity.findViewById(R.id.emptybottle)).getText().toString());
        activity.findViewById(R.id.settings_btn).performClick();
        // getNextStartedActivity returns the intent the click launched; if nothing was started it
        // is null and getAction throws.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
