/*
 * Screen that shows the current Wi-Fi connection and a button that starts or stops the shared
 * MediaServer, with an ongoing notification while it runs. onCreate takes the MediaServer
 * singleton, makes this activity its connect listener, wires the button, registers a
 * Wi-Fi/connectivity receiver and starts a background service by action. Broadcasts and onResume
 * all end in updateUi, which rebuilds the label and button text and stops the server when Wi-Fi is
 * lost. Starting is asynchronous: the click only asks MediaServer to connect, and the notification
 * (id 12112) appears later in onServiceConnected; WifiStateChangeReceiver cancels the same id.
 */
package com.oppo.filemanager.dlna.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.client.DeviceItem;
import com.oppo.filemanager.dlna.helper.WifiInfoHelper;
import com.oppo.filemanager.dlna.server.MediaServer;
import com.oppo.filemanager.dlna.server.UpnpServiceConnectListener;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoShortCutButton;

import java.util.ArrayList;

public class DlanActivity extends Activity implements UpnpServiceConnectListener{
    
    private String TAG = "MainActivity";
    private ArrayList<Object> mCallbacksList = new ArrayList<Object>();  
    /**
     * Despite the name, holds Build.MODEL once updateUi has run; it is shown after the
     * device_model string on screen and in the notification, and passed to MediaServer.
     */
    private String mMacAdress = null;
    /**
     * Guards registerWifiStateReceiver against registering the same receiver twice; reset in
     * unregisterWifiStateReceiver.
     */
    private boolean mIsRegister = false;
    private static final String DEVICE_PRE_NAME = "OPPO";
    /**
     * Id passed to showDialog and matched in onCreateDialog for the "set Wi-Fi" prompt.
     */
    private static final int DLG_SETWIFI = 1;
    
    public static final int MEDIASTORE_ID = 0;
    public static final int MEDIASTORE_TITLE = 1;
    public static final int MEDIASTORE_DATA = 2;
    public static final int MEDIASTORE_MIME_TYPE = 3;
    public static final int MEDIASTORE_SIZE = 4;
    public static final int MEDIASTORE_ARTIST = 5;
    public static final int MEDIASTORE_ALBUM = 6;
    
    private String[] mCursorCols;
    
    private final Uri MUSIC_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    TextView mWifiStatetTextView;
    OppoShortCutButton mDlnaOpen;

    private Activity mActivity;

    TextView mWifiAdresstTextView;
    private MediaServer mMediaServer;
    private ArrayAdapter<DeviceItem> mDeviceAdapter;
    private static final int ENABLE_WIFI_DIRECT = 0x01;
    private NotificationManager mNotificationManager;
    protected static final int REQUEST_CODE_CONNECT = 0;

    /**
     * Routes the broadcasts registered in registerWifiStateReceiver to the handlers below, which
     * mostly end in updateUi.
     */
    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "dlnaWifiStateReceiver.onReceive " + action);
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                handleP2pStateChanged(intent.getIntExtra(
                        WifiP2pManager.EXTRA_WIFI_STATE,
                        WifiP2pManager.WIFI_P2P_STATE_DISABLED));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.endsWith(action)) {
                handleConnectionChanged();
            }
        }
    };
    
    /**
     * Only the settled states refresh the screen; transitional states such as enabling or
     * disabling fall through to default and are ignored.
     */
    private void handleWifiStateChanged(int state) {
        Log.d(TAG, "dlnahandleWifiStateChanged: state = " + state);
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_ENABLED:
                updateUi();
                break;
            default:
                break;
        }
    }

    private void handleP2pStateChanged(int state) {
        Log.d(TAG, "dlnahandleP2pStateChanged: state = " + state);
        switch (state) {
            case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
                break;
            case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
                break;
        }
    }

    private void handleConnectionChanged() {
        updateUi();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        configActionBar();
        setContentView(R.layout.wifidlan);
        String deviceModel = getResources().getString(R.string.device_model);
        mActivity = this;
        mMediaServer = MediaServer.getInstance(getApplicationContext());
        mMediaServer.setOnServiceConnectListener(this);
        
        mWifiStatetTextView = (TextView)findViewById(R.id.wifi_state);
        mDlnaOpen = (OppoShortCutButton)findViewById(R.id.dlna_open);
        mDlnaOpen.setShortButtonListener(mOnShortCutButtonListener);
        mWifiAdresstTextView = (TextView)findViewById(R.id.dlna_mac_address);
        updateUi();
        // updateUi must run before this line because it fills mMacAdress; before that the field is
        // null and string concatenation would print "null" after the model label.
        mWifiAdresstTextView.setText(deviceModel + mMacAdress);
        
        // Replaces this thread's StrictMode policy with one that enables detection of network
        // access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
        StrictMode.setThreadPolicy(policy);
        registerWifiStateReceiver();
        // setPackage limits the implicit service intent to this app's own package.
        Intent service = new Intent("com.oppo.filemanager.dlna.ui.WifiStateChangeService").setPackage(getPackageName());
        startService (service);
    }

    private void setText(String text) {
        mWifiStatetTextView.setText(text);
    }
    private void configActionBar() {
        ActionBar actionBar = getActionBar();
        Utils.setActionBar(actionBar);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    
    /**
     * Recomputes everything from live system state rather than cached flags. Example: Wi-Fi drops
     * while the server runs, a connectivity broadcast arrives, isWifiConnected is false, so the
     * server is stopped, the notification cancelled and the button reset to "start". When Wi-Fi is
     * up the button shows stop or start from isRunning, and a not-running server also gets its
     * notification cleared.
     */
    private void updateUi() {
        int startServerId = R.string.start_server;
        String text = null;
        String connectInfo = null;
        WifiManager wifiMgr = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiMgr.getWifiState();
        WifiInfo info = wifiMgr.getConnectionInfo();
        // Refreshed on every call and pushed to MediaServer so the server always carries the
        // current model name.
        mMacAdress = Build.MODEL;
        mMediaServer.setMacAdress(mMacAdress);
        String wifiId = null;
        if (info != null) {
            wifiId = info.getSSID();    
        }        
        // If getConnectionInfo returned null the SSID part prints as "null", but this text is
        // shown only when Wi-Fi is connected.
        connectInfo = getString(R.string.connect_wifi) + wifiId;
        boolean isWifiReady = WifiInfoHelper.isWifiConnected(this);
        text = isWifiReady ? connectInfo: getString(R.string.no_wifi);
        setText(text);
        boolean running = mMediaServer.isRunning();
        if (isWifiReady) {   
            mDlnaOpen.setButtonPositiveText(getResources().getString(
                    (running ? R.string.stop_server : startServerId)));
            if (!running) {
                stopNotification();
            }

        } else {
            if (mMediaServer.isRunning()) {
                mMediaServer.stop();
                stopNotification();
                mDlnaOpen.setButtonPositiveText(getResources().getString(R.string.start_server));
            }

        }
    }
    /**
     * Only warns; the caller still checks the storage state itself before starting the server.
     */
    private void warnIfNoExternalStorage() {
        if (!Utils.isStorageMounted(this)) {
            Toast toast = Toast.makeText(mActivity, R.string.storage_enable, Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case DLG_SETWIFI:
                dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.set_wifi)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getString(R.string.internet_tip))
                    .setPositiveButton(R.string.set_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    // An exception from opening Wi-Fi settings is caught and
                                    // dropped, so the dialog simply closes.
                                    try {
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                    }
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .show();
                break;
        }
        if (dlg == null) {
            dlg = super.onCreateDialog(id);
        }
        return dlg;
    }
    
    /**
     * Button handler: with no Wi-Fi connection it prompts for Wi-Fi. Otherwise it toggles the
     * server. Starting needs mounted external storage and enabled Wi-Fi and only requests the UPnP
     * service connection; the notification is posted later by onServiceConnected. Stopping stops
     * the server and cancels the notification at once. updateUi then refreshes the button text.
     */
    private OppoShortCutButton.OnShortCutButtonListener mOnShortCutButtonListener =
        new OppoShortCutButton.OnShortCutButtonListener() {
        @Override
        public void onShortCutButtonClick(View v) {
            boolean isWifiReady =  WifiInfoHelper.isWifiConnected(DlanActivity.this);
            if (!isWifiReady) {
                showDialog(DLG_SETWIFI);
            } else {
                if (!mMediaServer.isRunning()) {
                    warnIfNoExternalStorage();
                    String storageState = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(storageState)
                            && WifiInfoHelper.isWifiEnabled(DlanActivity.this)) {
                        mMediaServer.connectAndroidUpnpService();
                    }
                   
                } else {
                    if (mMediaServer != null) {
                        mMediaServer.stop();
                        stopNotification();                       
                    }
                }
                updateUi();
            }
            
        }
    };
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dlna_open) {
                boolean isWifiReady =  WifiInfoHelper.isWifiConnected(DlanActivity.this);
                if (!isWifiReady) {
                    showDialog(DLG_SETWIFI);
                } else {
                    if (!mMediaServer.isRunning()) {
                        warnIfNoExternalStorage();
                        String storageState = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(storageState)
                                && WifiInfoHelper.isWifiEnabled(DlanActivity.this)) {
                            mMediaServer.connectAndroidUpnpService();
                        }
                       
                    } else {
                        if (mMediaServer != null) {
                            mMediaServer.stop();
                            stopNotification();
                        }
                    }
                    updateUi();
                }
            }
        }
    };
    
    /**
     * Called by MediaServer through the listener set in onCreate once the UPnP service is bound;
     * this is where the running-server notification is posted.
     */
    @Override
    public void onServiceConnected() {                               
        setupNotification();   
        Log.d(TAG, "dlna----onServiceConnected");
    }
    
    /**
     * Posts notification 12112 with the device label as text; tapping it reopens this activity.
     * FLAG_ONGOING_EVENT keeps it from being cleared by the user, so it stays until
     * stopNotification or WifiStateChangeReceiver cancels it.
     */
    private void setupNotification() {
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);        
        int icon = R.drawable.notification_dlna;
        CharSequence tickerText = getString(R.string.notif_server_dlna_starting);
        long when = 0;
        Notification notification = new Notification(icon, tickerText, when);

        Context context = getApplicationContext();
        CharSequence contentTitle = getString(R.string.notif_dlna_title);
        String deviceModel = getResources().getString(R.string.device_model);
        CharSequence contentText = deviceModel + mMacAdress;
        Intent notificationIntent = new Intent(this, DlanActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(12112, notification);
    }
    
    /**
     * Works even if setupNotification never ran, since it fetches the manager on demand; the field
     * is nulled afterwards, so setupNotification always fetches it again.
     */
    private void stopNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        Log.v(TAG, "stopNotification");
        mNotificationManager.cancel(12112);
        mNotificationManager = null;
    }

    private void registerWifiStateReceiver() {
        if (mIsRegister == false) {
            mIsRegister = true;
            // Only Wi-Fi state and connectivity actions are added, so these are the broadcasts
            // this receiver gets.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mWifiStateReceiver, intentFilter);
        }
    }

    
    
    @Override
    protected void onResume() {
        super.onResume();
        updateUi();
    }

    
    @Override
    protected void onStop() {
        super.onStop();
    }

   
    /**
     * Unregisters the receiver and detaches this activity from the MediaServer singleton so no
     * callback reaches a destroyed activity; the server itself is not stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "dlnaononDestroy");
        unregisterWifiStateReceiver();
        if (mDlnaOpen != null) {
            mDlnaOpen.setShortButtonListener(null);
            mDlnaOpen = null;
        }
        if (mMediaServer != null) {
            mMediaServer.setOnServiceConnectListener(null);
        }
    }
    private void unregisterWifiStateReceiver() {
        mIsRegister = false;
        Log.d(TAG, "dlnaunregisterWifiStateReceiver");
        if (mWifiStateReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is caught and logged.
            try {
                unregisterReceiver(mWifiStateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
