/*
 * Android service that runs a single Apache FtpServer, held in a static field so that isRunning()
 * can answer from anywhere. onStartCommand builds and starts the server only when none exists;
 * onDestroy stops it and cancels the notification. createServer assembles one user account, a
 * connection config, a native file system rooted at the share folder, and a listener bound to the
 * Wi-Fi address. Globals.setContext must run before createServer, because getSettings and
 * getWifiIp both read that context. A failed start records its message in Globals and stops the
 * service.
 */
package com.oppo.filemanager.ftpfileshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.WifiInfoHelper;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.MyLog;
import org.swiftp.UiUpdater;

/**
 * The FTP server of the FTP share screen: serves Globals' folder on Defaults' port at the Wi-Fi address,
 * to the user named in the FTP settings or, when none is set, to anonymous users. While it runs, a
 * notification shows its address; the screen is told of each start and stop through UiUpdater.
 */
public class FTPServerService extends Service {

    private static final String TAG = "FTPServerService";
    /** The id WifiStateChangeReceiver cancels when Wi-Fi goes away. */
    private static final int NOTIFICATION_ID = 123453;

    protected static MyLog myLog = new MyLog(TAG);
    /**
     * Null whenever no server has been started, or after a failed start or onDestroy; isRunning
     * and onStartCommand both rely on that.
     */
    private static FtpServer server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands while a server exists change nothing and just return
        // START_STICKY.
        if (server == null) {
            Globals.setContext(getApplicationContext());
            try {
                server = createServer();
                server.start();
                myLog.i("FTP server started on " + getWifiIp() + ":" + getPort());
            } catch (FtpException e) {
                Log.e(TAG, "cannot start the FTP server", e);
                Globals.setLastError(e.getMessage());
                // Cleared so that the next start command retries. stopSelf leads to onDestroy,
                // which then finds no server to stop but still cancels the notification and
                // updates the screen.
                server = null;
                stopSelf();
                // Not sticky, so the system does not keep restarting a service that could not open
                // its server.
                return START_NOT_STICKY;
            }
            setupNotification();
            UiUpdater.updateClients();
        }
        // Sticky, so the system restarts the service if its process is killed while sharing.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
            myLog.i("FTP server stopped");
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        UiUpdater.updateClients();
        super.onDestroy();
    }

    private FtpServer createServer() throws FtpException {
        // The folder set in Globals takes precedence; Defaults.chrootDir is used only when Globals
        // has none.
        File root = Globals.getChrootDir() != null ? Globals.getChrootDir() : new File(Defaults.chrootDir);

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        SharedPreferences settings = getSettings();
        String username = settings.getString("username", null);
        String password = settings.getString("password", null);
        // Both values are needed for a named login; a username saved without a password still
        // gives an anonymous server.
        boolean anonymous = username == null || password == null;
        user.setName(anonymous ? "anonymous" : username);
        user.setPassword(anonymous ? null : password);
        user.setHomeDirectory(root.getAbsolutePath());
        // WritePermission is the only authority granted; it lets the user upload, rename and
        // delete as well as read.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The saved user is the only account in this user manager, so it is the only one that can
        // log in.
        users.save(user);

        ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
        // Anonymous login is switched on only in the case where the account itself is named
        // "anonymous".
        connectionConfig.setAnonymousLoginEnabled(anonymous);

        NativeFileSystemFactory fileSystem = new NativeFileSystemFactory();
        // The home folder is not created on login, so the share folder must already exist.
        fileSystem.setCreateHome(false);

        ListenerFactory listener = new ListenerFactory();
        InetAddress wifiIp = getWifiIp();
        // Checked before the listener is built, so a missing Wi-Fi connection becomes an
        // FtpException that onStartCommand reports and then stops on.
        if (wifiIp == null) {
            throw new FtpException("Wi-Fi is not connected");
        }
        listener.setServerAddress(wifiIp.getHostAddress());
        listener.setPort(getPort());
        // Clients idle for 300 seconds are disconnected.
        listener.setIdleTimeout(300);

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.setConnectionConfig(connectionConfig.createConnectionConfig());
        factory.setFileSystem(fileSystem);
        factory.addListener("default", listener.createListener());
        return factory.createServer();
    }

    private void setupNotification() {
        Intent intent = new Intent(this, ServerControlActivity.class);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_ftp)
                .setTicker(getString(R.string.notif_server_starting))
                .setContentTitle(getString(R.string.notif_title))
                .setContentText("ftp://" + getWifiIp().getHostAddress() + ":" + getPort())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                .setOngoing(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    /** Whether Wi-Fi is on and connected, so the server can be reached. */
    public static boolean isWifiEnabled() {
        return WifiInfoHelper.isWifiConnected(Globals.getContext());
    }

    public static boolean isRunning() {
        // isStopped catches a server that has stopped while the field still holds it.
        return server != null && !server.isStopped();
    }

    /** The address on the Wi-Fi network the server listens on, or null without Wi-Fi. */
    public static InetAddress getWifiIp() {
        if (!isWifiEnabled()) {
            return null;
        }
        try {
            return WifiInfoHelper.getWifiAddress(Globals.getContext());
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static int getPort() {
        return Defaults.portNumber;
    }

    public static SharedPreferences getSettings() {
        Context context = Globals.getContext();
        // Null until Globals has been given a context.
        return context == null ? null : context.getSharedPreferences(Defaults.getSettingsName(),
                Defaults.getSettingsMode());
    }
}
