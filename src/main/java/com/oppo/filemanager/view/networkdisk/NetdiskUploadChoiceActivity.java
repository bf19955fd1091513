/*
 * Shows a preference screen where the user picks the storage to upload from: the internal storage
 * or the SD card entry opens NetdiskUploadMarkActivity with that root path and with the target
 * path this screen received. A RESULT_OK from that activity closes this screen as well. While the
 * screen is open, a receiver watches media shared, pre-shared, unmounted and bad-removal
 * broadcasts and closes the screen when Utils.isOperateDatabase accepts the affected path. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;

public class NetdiskUploadChoiceActivity extends PreferenceActivity {

	private static final String TAG = "NetdiskUploadChoiceActivity";
	/**
	 * Extra key used both to read the target path from the incoming intent and to forward it to
	 * NetdiskUploadMarkActivity.
	 */
	public static final String NETDISK_TARGET_PATH = "netdisk_targer_path";
	public static final String NETDISK_GET_ROOT_PATH = "netdisk_get_root_path";
	/**
	 * Request code that onActivityResult uses to recognise the result of
	 * NetdiskUploadMarkActivity.
	 */
	private static final int NETDISK_UPLOAD_MARK = 100;
	/**
	 * Stays null if the launching intent has no such extra; it is forwarded unchanged.
	 */
	private String mTargetPath = null;

	// 增加广播的监听
	// 存储卡被共享、卸载或异常移除时，若涉及当前操作的盘，则关闭本界面

	private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.v(TAG, "onReceive action = " + action);

			// The pre-shared action is matched by its literal string, the same string added to the
			// filter in onCreate.
			if (Intent.ACTION_MEDIA_SHARED.equals(action)
					|| "android.intent.action.MEDIA_PRE_SHARED".equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				// 比较发生改变的盘地址，如果是当前操作的盘则关闭界面

				Uri uri = intent.getData();
				String path = uri.getPath();
				Log.v(TAG, "onReceive path = " + path);
				// The decision to close is left to Utils.isOperateDatabase on the path taken from
				// the broadcast's data URI.
				if (Utils.isOperateDatabase(context, path)) {
					finish();
					return;
				}
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// A data scheme is required: a filter with no scheme matches only intents that carry no
		// data, and these media broadcasts carry a file URI.
		iFilter.addDataScheme("file");
		registerReceiver(mBrodcastReceiver, iFilter);

		addPreferencesFromResource(R.xml.netdisk_upload_choice);
		ActionBar ab = getActionBar();
		if (ab != null) {
			int options = ab.getDisplayOptions();
			// XOR flips the home-as-up bit and the mask applies only that bit; for example, if the
			// bit was off the up arrow is turned on.
			options ^= ActionBar.DISPLAY_HOME_AS_UP;
			ab.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP);
		}
		Intent intent = getIntent();
		if (intent != null) {
			mTargetPath = intent.getStringExtra(NETDISK_TARGET_PATH);
		}

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		// Both storage entries return true, as does any other key, so every click counts as
		// handled.
		if (key.equals("netdisk_upload_phone")) {
			String rootPath = Environment.getInternalSdPath(this);
			Intent intent = new Intent(this, NetdiskUploadMarkActivity.class);
			intent.putExtra(NETDISK_GET_ROOT_PATH, rootPath);
			intent.putExtra(NETDISK_TARGET_PATH, mTargetPath);
			startActivityForResult(intent, NETDISK_UPLOAD_MARK);

		} else if (key.equals("netdisk_upload_sdcard")) {
			String rootPath = Environment.getExternalSdPath(this);
			Intent intent = new Intent(this, NetdiskUploadMarkActivity.class);
			intent.putExtra(NETDISK_GET_ROOT_PATH, rootPath);
			intent.putExtra(NETDISK_TARGET_PATH, mTargetPath);
			startActivityForResult(intent, NETDISK_UPLOAD_MARK);
		}
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// 使用Home键返回
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case NETDISK_UPLOAD_MARK:
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK closes this screen; any other result returns the user to the
				// storage choice.
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy to pair with the registration in onCreate.
		unregisterReceiver(mBrodcastReceiver);
		super.onDestroy();
	}

}
