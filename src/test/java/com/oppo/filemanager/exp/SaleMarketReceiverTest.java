package com.oppo.filemanager.exp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaleMarketReceiverTest {
    @Test
    public void saleMarketModeFollowsTheScreenSaverAndTheRestore() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Utils.isForSaleMarket(app));

        app.sendBroadcast(new Intent("com.oppo.screensaver.on"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.isForSaleMarket(app));

        app.sendBroadcast(new Intent("com.oppo.settings.restore.stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.isForSaleMarket(app));
    }
}
