package com.oppo.filemanager.ftpfileshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.ui.DlanActivityTest;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerControlActivityTest {

    /** The system's part of startService / stopService: the FTP service's next started or stopped intent. */
    public static Intent nextFtpIntent(boolean started) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        } while (intent != null && !new ComponentName(app, FTPServerService.class).equals(intent.getComponent()));
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void startListDownloadUploadAndStop() throws Exception {
        File storage = HostSetup.setUp();
        byte[] song = "la la la".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(storage, "song.mp3").toPath(), song);
        DlanActivityTest.connectWifi(true);
        // a fresh process: the FTP settings holders know no context yet and serve the primary volume
        Globals.setContext(null);
        // The server is rooted in the temp storage folder, so the client lists files written there
        // and uploads land there.
        Defaults.chrootDir = storage.getPath();
        Application app = RuntimeEnvironment.getApplication();
        ServerControlActivity activity = Robolectric.buildActivity(ServerControlActivity.class).setup().get();

        activity.findViewById(R.id.ftp_open).findViewById(1).performClick();
        ServiceController<FTPServerService> service =
                Robolectric.buildService(FTPServerService.class, nextFtpIntent(true)).create().startCommand(0, 1);
        // The service's state reaches the screen through the main looper, so the looper is idled
        // before the tip and the notification are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = (TextView) activity.findViewById(R.id.ftp_instruction_tip);
        assertTrue(tip.getText().toString(), tip.getText().toString().endsWith("ftp://127.0.0.1:2121"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(123453));

        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", 2121);
        assertTrue(ftp.login("anonymous", "guest"));
        // Passive mode makes the client open the data connections itself. Binary type keeps the
        // downloaded bytes equal to the written ones.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        assertTrue(Arrays.asList(ftp.listNames()).contains("song.mp3"));
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("song.mp3", download));
        assertArrayEquals(song, download.toByteArray());
        assertTrue(ftp.storeFile("up.txt", new ByteArrayInputStream("uploaded".getBytes(StandardCharsets.UTF_8))));
        ftp.logout();
        ftp.disconnect();
        assertEquals("uploaded", new String(Files.readAllBytes(new File(storage, "up.txt").toPath()),
                StandardCharsets.UTF_8));

        activity.findViewById(R.id.ftp_open).findViewById(1).performClick();
        // The second click only queues a stop. Taking it from the queue and destroying the service
        // is the system's part.
        nextFtpIntent(false);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FTPServerService.isRunning());
        assertFalse(tip.getText().toString().contains("ftp://"));
        assertNull(shadowOf(nm).getNotification(123453));
    }

    @Test
    public void startWithoutWifiStopsWithoutCrashing() {
        File storage = HostSetup.setUp();
        DlanActivityTest.connectWifi(false);
        Globals.setContext(null);
        Defaults.chrootDir = storage.getPath();
        Application app = RuntimeEnvironment.getApplication();

        ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class,
                new Intent(app, FTPServerService.class)).create().startCommand(0, 1);
        // With no Wi-Fi the service is expected to call stopSelf during its start, leaving nothing
        // running and no notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FTPServerService.isRunning());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123453));
    }
}
