/*
 * Runs the DLNA media server from DlanActivity end to end, with real service binding, and then
 * acts as a network client against it. The test binds the same AndroidUpnpServiceImpl to reach its
 * registry and router. It sends SOAP Browse requests to the ContentDirectory control URL, streams
 * and uploads files over HTTP on port 8962, and queries the download provider. The static helpers
 * are also used by other tests; ContentDirectoryServiceTest, for one, calls connectWifi before
 * building its service. tearDown clears the real-binding property so that later tests run with
 * Robolectric's default binding.
 */
package com.oppo.filemanager.dlna.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.provider.WifiP2pShareProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDAServiceType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DlanActivityTest {

    /** The device is on a Wi-Fi network at this machine's loopback address. */
    public static void connectWifi(boolean connected) {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // When disconnected, Wi-Fi is disabled and an empty WifiInfo is set. When connected, the
        // info gets an SSID, the loopback address and the COMPLETED supplicant state, so the
        // server and its URLs use 127.0.0.1.
        wifi.setWifiEnabled(connected);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (connected) {
            shadowOf(info).setSSID("home");
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Binding starts and ends the bound service, as on a device. */
    static void bindRealServices() {
        // The property makes Robolectric run the bound services' real lifecycle. The shadow
        // setting stops unbindService from calling onServiceDisconnected.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The UPnP service that the media server runs, bound by the test as another client of it. */
    static AndroidUpnpService bindUpnpService(UpnpConnection connection) {
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 omit BIND_AUTO_CREATE, so this binding attaches to the service the server has
        // already started rather than creating one. The idle then delivers onServiceConnected; the
        // returned binder stays null if that call never arrives.
        app.bindService(new Intent(app, AndroidUpnpServiceImpl.class), connection, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return connection.binder;
    }

    static void clickStartStop(DlanActivity activity) {
        // The start and stop button is the view with id 1 inside the dlna_open container; one
        // click toggles the server.
        activity.findViewById(R.id.dlna_open).findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static class UpnpConnection implements ServiceConnection {
        AndroidUpnpService binder;

        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (AndroidUpnpService) service;
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void startBrowseStreamReceiveAndStop() throws Exception {
        File storage = Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile();
        byte[] photo = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
        new File(storage, "DCIM").mkdir();
        new File(storage, "Music").mkdir();
        Files.write(new File(storage, "DCIM/a.jpg").toPath(), photo);
        Files.write(new File(storage, "Music/b.mp3").toPath(), new byte[] { 1, 2, 3 });
        HostSetup.setUp(storage);
        connectWifi(true);
        bindRealServices();
        Application app = RuntimeEnvironment.getApplication();

        DlanActivity activity = Robolectric.buildActivity(DlanActivity.class).setup().get();
        clickStartStop(activity);
        UpnpConnection connection = new UpnpConnection();
        AndroidUpnpService upnp = bindUpnpService(connection);
        // The UPnP stream server's port on loopback is recorded here so that its closing can be
        // checked after the stop.
        int upnpPort = upnp.get().getRouter().getActiveStreamServers(InetAddress.getLoopbackAddress()).get(0)
                .getPort();

        // started: the device is registered, the notification shows, the button offers Stop
        assertEquals(1, upnp.getRegistry().getLocalDevices().size());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The server's notification is looked up by the id 12112; it must be present while the
        // server runs and gone after the stop.
        assertNotNull(shadowOf(nm).getNotification(12112));
        Button button = (Button) activity.findViewById(R.id.dlna_open).findViewById(1);
        assertEquals(app.getString(R.string.stop_server), button.getText().toString());

        // browse the photo and the music containers through the ContentDirectory's control URL
        String photos = browse(upnp.get(), "1");
        // A served file's URL is the file server on port 8962 followed by the file's absolute
        // path.
        String photoUrl = "http://127.0.0.1:8962" + new File(storage, "DCIM/a.jpg").getAbsolutePath();
        assertTrue(photos, photos.contains(">" + photoUrl + "<"));
        assertTrue(browse(upnp.get(), "2").contains(
                ">http://127.0.0.1:8962" + new File(storage, "Music/b.mp3").getAbsolutePath() + "<"));

        // stream the photo, whole and from a byte on
        HttpURLConnection get = (HttpURLConnection) new URL(photoUrl).openConnection();
        assertArrayEquals(photo, read(get.getInputStream()));
        get = (HttpURLConnection) new URL(photoUrl).openConnection();
        // "bytes=4-" asks for everything from the fifth byte, so "not really a jpeg" loses "not "
        // and "really a jpeg" comes back with status 206.
        get.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, get.getResponseCode());
        assertEquals("really a jpeg", new String(read(get.getInputStream()), StandardCharsets.UTF_8));
        // a file outside the storage is not served
        File outside = Files.createTempFile(Paths.get("/tmp"), "outside", ".txt").toFile();
        get = (HttpURLConnection) new URL("http://127.0.0.1:8962" + outside.getAbsolutePath()).openConnection();
        // A path outside the storage folder is refused with 403.
        assertEquals(403, get.getResponseCode());
        outside.delete();

        // a pushed file is stored in the received-files folder and recorded
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8962/notes.txt").openConnection();
        post.setDoOutput(true);
        // The fixed length of 5 matches the five bytes of "hello".
        post.setFixedLengthStreamingMode(5);
        try (OutputStream out = post.getOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        shadowOf(Looper.getMainLooper()).idle();
        // The upload must land under the name from the URL path in the received-files folder that
        // DlnaSharedPreferences reports.
        File received = new File(DlnaSharedPreferences.getStorageLocation(app), "notes.txt");
        assertEquals("hello", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        try (Cursor row = app.getContentResolver().query(WifiP2pShareProvider.CONTENT_DOWNLOAD_URI,
                new String[] { "title", "path", "state" }, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("notes.txt", row.getString(0));
            assertEquals(received.getPath(), row.getString(1));
            assertEquals(2, row.getInt(2));
        }

        // stopped: the UPnP service ends with its last client, the file server is closed, the notification gone
        app.unbindService(connection);
        clickStartStop(activity);
        assertEquals(app.getString(R.string.start_server), button.getText().toString());
        assertNull(shadowOf(nm).getNotification(12112));
        // A connect to either port must fail with ConnectException; a successful connect fails the
        // test, and try-with-resources closes that socket.
        for (int port : new int[] { 8962, upnpPort }) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                fail("still listening on " + port);
            } catch (ConnectException expected) {
            }
        }
    }

    /** A UPnP Browse of a container's children, posted as SOAP to the service's control URL; the DIDL result. */
    static String browse(UpnpService upnp, String objectId) throws Exception {
        // The first local device in the registry is taken; the started test asserts there is
        // exactly one.
        LocalDevice device = upnp.getRegistry().getLocalDevices().iterator().next();
        LocalService<?> service = device.findService(new UDAServiceType("ContentDirectory"));
        int port = upnp.getRouter().getActiveStreamServers(InetAddress.getLoopbackAddress()).get(0).getPort();
        // The control URL joins the stream server's loopback port with the control path the
        // namespace gives for the ContentDirectory service.
        URL control = new URL("http://127.0.0.1:" + port
                + upnp.getConfiguration().getNamespace().getControlPath(service));
        HttpURLConnection post = (HttpURLConnection) control.openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        post.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
        String body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><ObjectID>" + objectId
                + "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
                + "<StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount><SortCriteria></SortCriteria>"
                + "</u:Browse></s:Body></s:Envelope>";
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        String response = new String(read(post.getInputStream()), StandardCharsets.UTF_8);
        // The DIDL sits XML-escaped inside the Result element, and DOTALL lets the match span line
        // breaks. &amp; is unescaped last so that a literal "&amp;lt;" becomes "&lt;" rather than
        // "<".
        Matcher result = Pattern.compile("<Result>(.*)</Result>", Pattern.DOTALL).matcher(response);
        assertTrue(response, result.find());
        return result.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }

    static byte[] read(InputStream in) throws IOException {
        // The stream is read to its end by transferTo and closed even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
