/*
 * Sends the screen-saver broadcast and checks that sale-market mode turns on and that Main then
 * starts in that mode, with its FTP action opening the FTP control screen. It then checks that the
 * settings-restore-stop broadcast turns the mode off again.
 */
package com.oppo.filemanager.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.ftpfileshare.ServerControlActivity;
import com.oppo.filemanager.view.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaleMarketReceiverTest {
    @Test
    public void saleMarketModeFollowsTheScreenSaverAndTheRestoreAndMainStartsInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Utils.isForSaleMarket(app));

        app.sendBroadcast(new Intent("com.oppo.screensaver.on"));
        // Broadcasts are delivered on the main looper, so the looper is idled before each mode
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.isForSaleMarket(app));
        HostSetup.setUp();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Lets Main's posted work run before the FTP action is clicked.
        Screens.settle();
        main.findViewById(R.id.action_ftp).performClick();
        assertEquals(ServerControlActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent("com.oppo.settings.restore.stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.isForSaleMarket(app));
    }
}
