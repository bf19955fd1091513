/*
 * Starts the DLNA media server and the FTP server from their screens with Wi-Fi on, then leaves
 * both screens. It then drops Wi-Fi and checks that the connectivity broadcast makes the watchdog
 * service clear both notifications and ask the FTP service to stop. The watchdog's start intent is
 * taken from the shadow application's queue and built into a service by hand, because Robolectric
 * only records started services. The FTP service's start and stop requests are taken from the same
 * queue by the FTP test's helper.
 */
package com.oppo.filemanager.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.server.MediaServer;
import com.oppo.filemanager.ftpfileshare.FTPServerService;
import com.oppo.filemanager.ftpfileshare.ServerControlActivity;
import com.oppo.filemanager.ftpfileshare.ServerControlActivityTest;

import org.junit.After;
import org.junit.Test;
import org.swiftp.Globals;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WifiStateChangeServiceTest {

    @After
    public void tearDown() {
        // The media server is a process-wide singleton. Stopping it here, and clearing the
        // real-services property, keeps this test's state out of later tests in the same JVM.
        MediaServer.getInstance(RuntimeEnvironment.getApplication()).stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void losingWifiStopsFtpAndClearsBothNotifications() {
        HostSetup.setUp();
        DlanActivityTest.connectWifi(true);
        DlanActivityTest.bindRealServices();
        Globals.setContext(null);
        Application app = RuntimeEnvironment.getApplication();

        // both servers started from their screens, then the screens left
        ActivityController<DlanActivity> dlna = Robolectric.buildActivity(DlanActivity.class).setup();
        // This is read before the start/stop click, so the queue's next started service is the one
        // the screen's setup asked for. The assertion below checks that it resolves to this
        // watchdog.
        Intent watchdog = shadowOf(app).getNextStartedService();
        DlanActivityTest.clickStartStop(dlna.get());
        ActivityController<ServerControlActivity> ftp = Robolectric.buildActivity(ServerControlActivity.class).setup();
        ftp.get().findViewById(R.id.ftp_open).findViewById(1).performClick();
        // This plays the system's part: the FTP start request queued by the click becomes a
        // created and started service.
        ServiceController<FTPServerService> ftpService = Robolectric.buildService(FTPServerService.class,
                ServerControlActivityTest.nextFtpIntent(true)).create().startCommand(0, 1);
        dlna.pause().stop().destroy();
        ftp.pause().stop().destroy();

        // the screens' start of the watchdog reaches it
        assertEquals(new ComponentName(app, WifiStateChangeService.class),
                app.getPackageManager().resolveService(watchdog, 0).getComponentInfo().getComponentName());
        Robolectric.buildService(WifiStateChangeService.class, watchdog).create();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(12112));
        assertNotNull(shadowOf(nm).getNotification(123453));

        DlanActivityTest.connectWifi(false);
        // The broadcast is only queued. Idling the main looper delivers it to the receivers before
        // the assertions run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(nm).getNotification(12112));
        assertNull(shadowOf(nm).getNotification(123453));
        // Asserts that losing Wi-Fi queued a stop of the FTP service. Destroying the service then
        // plays the system's part, so isRunning can turn false.
        ServerControlActivityTest.nextFtpIntent(false);
        ftpService.destroy();
        assertFalse(FTPServerService.isRunning());
    }
}
