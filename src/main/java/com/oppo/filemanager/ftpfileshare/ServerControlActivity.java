package com.oppo.filemanager.ftpfileshare;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoShortCutButton;

import java.io.File;
import java.net.InetAddress;

import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.MyLog;
import org.swiftp.UiUpdater;

public class ServerControlActivity extends BaseActivity {
	
	protected MyLog myLog = new MyLog(getClass().getName());; 
	
	private TextView ipText;
	private OppoShortCutButton startStopButton;
	private Activity mActivity;
	/**
	 * Id passed to showDialog; onCreateDialog builds the Wi‑Fi prompt only for this id.
	 */
	private static final int DLG_SETWIFI = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		mActivity = this;
		configActionBar();
		setContentView(R.layout.wifi_ftp_share);
		
		// Globals keeps a process-wide context; it is filled from the application context only
		// when nothing has set it, and a missing application context aborts creation.
		Context myContext = Globals.getContext();
		if (myContext == null) {
			myContext = mActivity.getApplicationContext();
			if(myContext == null) {
				throw new NullPointerException("Null context!?!?!?");
			}
			Globals.setContext(myContext);
		}
		ipText = (TextView) findViewById(R.id.ftp_instruction_tip);
		startStopButton = (OppoShortCutButton) findViewById(R.id.ftp_open);
		startStopButton.setShortButtonListener(mOnShortCutButtonListener);
		updateUi();
		UiUpdater.registerClient(handler);
		
		// Refresh the UI whenever the Wifi state or connectivity changes
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Paired with unregisterReceiver in onDestroy, so broadcasts refresh the UI for the whole
		// life of the activity, not only while it is visible.
		mActivity.registerReceiver(wifiReceiver, filter);
		// setPackage limits this action intent to a service inside this app.
		Intent service = new Intent("com.oppo.filemanager.dlna.ui.WifiStateChangeService").setPackage(getPackageName());
		startService(service);
	}
	private OppoShortCutButton.OnShortCutButtonListener mOnShortCutButtonListener = new OppoShortCutButton.OnShortCutButtonListener(){

		@Override
		public void onShortCutButtonClick(View v) {
			// Without Wi‑Fi only the dialog is shown and the service is left untouched.
			boolean isWifiReady = FTPServerService.isWifiEnabled();
			if (! isWifiReady) {
	            showDialog(DLG_SETWIFI);		
			} else {
				Globals.setLastError(null); 
				File chrootDir;
				chrootDir = new File(Defaults.chrootDir);
				// If the default root is not a directory the click does nothing.
				if(chrootDir.isDirectory()) {
					Context context = mActivity.getApplicationContext();
					final Intent intent = new Intent(context, FTPServerService.class);
					// With one card the server root is the default directory; otherwise /storage
					// is used as the root.
					if(Environment.isSingleSdcard(ServerControlActivity.this)){
						Globals.setChrootDir(chrootDir);
					}else{
						Globals.setChrootDir(new File("/storage"));
					}					
					// Check whether we're running
					if (FTPServerService.isRunning()) {
						context.stopService(intent);
					} else {
						// Always start when the button is pressed
	
						warnIfNoExternalStorage();
						if(android.os.Environment.MEDIA_MOUNTED.equals(
								android.os.Environment.getExternalStorageState())) {
							context.startService(intent);						
						}
					}
				}
			}
        }
		
	}; 
	
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			myLog.l(Log.DEBUG, "Wifi status broadcast received");
			updateUi();
		}
	};

	@Override
	public void onStart() {
		super.onStart();		
		updateUi();		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-registered after onPause removed it, and updateUi catches up on changes made while
		// paused.
		UiUpdater.registerClient(handler);
		updateUi();
	}
	@Override
	public void onPause() {
		super.onPause();
		UiUpdater.unregisterClient(handler);
		myLog.l(Log.DEBUG, "Unregistered for wifi updates");
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUpdater.unregisterClient(handler);
        if (startStopButton != null) {
        	startStopButton.setShortButtonListener(null);
            startStopButton = null;
        }
        // Matches the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(wifiReceiver);
        ipText = null;
    }
    
    
    private void configActionBar() {
    	ActionBar actionbar = getActionBar();
    	Utils.setActionBar(actionbar);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
	
	/**
	 * 
	 * Updates the UI when the service starts or stops. Must be called
	 * from the UI thread.
	 */
	private void updateUi() {
		WifiManager wifiMgr ;		
		// Reads Wi‑Fi and service state on each call. Running with a Wi‑Fi address shows the SSID
		// line, the instruction and the URL; running without one stops the service; not running
		// shows only the SSID line.
		wifiMgr =(WifiManager)mActivity.getSystemService(WIFI_SERVICE);
		wifiMgr.getWifiState();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();    
		/** 获得SSID */  
		String wifiId = wifiInfo !=null ? wifiInfo.getSSID() : null;
		String connect_wifi = getString(R.string.connect_wifi);
		String wifiIdString = connect_wifi + wifiId;
		boolean isWifiReady = FTPServerService.isWifiEnabled();
		boolean running = FTPServerService.isRunning();
		
		// When we enter this activity after service already started
		if (running) {
			InetAddress address = FTPServerService.getWifiIp();
			if (address != null) {
				String port = ":" + FTPServerService.getPort();
				// Port 21 is the FTP default and is left out; any other port, for example 2121, is
				// appended as :2121.
				ipText.setText(
						(isWifiReady ? wifiIdString : getString(R.string.no_wifi)
								)+"    "+getResources().getString(R.string.instruction) +"ftp://"+address.getHostAddress()
								+ (FTPServerService.getPort() == 21? "":port));
			} else {
				// Running with no Wi‑Fi address: the service is stopped and only the Wi‑Fi line is
				// shown.
				Context context = mActivity.getApplicationContext();
				final Intent intent = new Intent(context, FTPServerService.class);
				context.stopService(intent);
				ipText.setText(
						(isWifiReady ? wifiIdString : getString(R.string.no_wifi))+""
						);
			}
		} else {
			ipText.setText(
					(isWifiReady ? wifiIdString : getString(R.string.no_wifi))+""
					);
		}
		// The label is refreshed only while Wi‑Fi is ready; otherwise a running service is stopped
		// and the label keeps its last text.
		if(isWifiReady){
		startStopButton.setButtonPositiveText(getResources().getString(running ? R.string.stop_server
				:R.string.start_server));
		} else {
			if (FTPServerService.isRunning()) {
				Context context = mActivity.getApplicationContext();
				final Intent intent = new Intent(context, FTPServerService.class);
				context.stopService(intent);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DLG_SETWIFI:
			dlg =  new AlertDialog.Builder(this).setTitle(R.string.set_wifi).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.internet_tip))
				.setPositiveButton(R.string.set_button_text, new DialogInterface.OnClickListener() {			
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);			
					// If no activity handles the Wi‑Fi settings action, the exception is dropped
					// and only the dialog closes.
					try{
						startActivity(wifiSettingsIntent);
					}catch(Exception e){
						
					}

				}
			}).setNegativeButton(R.string.alert_dialog_cancel, null).show();
	        break;
		}
		if (dlg == null) {
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	};
	/*
	 * Shows a toast warning user if the sdcard is not mounted
	 */
	private void warnIfNoExternalStorage() {
		String storageState = android.os.Environment.getExternalStorageState();
		if(!Utils.isStorageMounted(this)) {
			myLog.i("Warning due to storage state " + storageState);
			Toast toast = Toast.makeText(mActivity, R.string.storage_enable, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * True only when both username and password keys exist in the FTP settings; an empty string
	 * still counts as set.
	 */
	boolean requiredSettingsDefined(){
		SharedPreferences settings = mActivity.getSharedPreferences(
				Defaults.getSettingsName(), Defaults.getSettingsMode());
		
		String usernameSetting = settings.getString("username", null);
		String passwordSetting = settings.getString("password", null);
		if(usernameSetting == null || passwordSetting == null){
			return false;
		}
		return true;
	}
	
	SharedPreferences getSettings() {
		// Falls back to this activity's private preferences, so the result is not null when the
		// service has no settings.
		SharedPreferences settings = FTPServerService.getSettings();
		if (settings == null) {
			// Can't return null
			settings = mActivity.getPreferences(Context.MODE_PRIVATE);
		}
		return settings;
	}
	
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// For what 0, queued duplicate refreshes are dropped before a single updateUi call;
			// what 1 only drops queued 1 messages.
			switch (msg.what) {
			case 0: // UI update request
				removeMessages(0);
				updateUi();
				break;
			case 1:
				removeMessages(1);
				break;
			}
		}
	};
}
