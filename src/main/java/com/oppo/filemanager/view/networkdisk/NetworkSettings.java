/*
 * Shows a network-unavailable page: an empty-state view with a tip message and a button that opens
 * the system Wi-Fi settings. onResume starts the empty-state animation on the view that onCreate
 * looks up, so onCreate must have run first.
 */
package com.oppo.filemanager.view.networkdisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoEmptyBottle;

/** 
 * The page of network disk without wifi network use
 */
public class NetworkSettings extends BaseActivity{

	/**
	 * Wifi action
	 */
	private static final String WIFI_ACTION = "android.settings.WIFI_SETTINGS";
    /**
     * Empty bottle
     */
	private OppoEmptyBottle mOppoEmptyBottle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_settings);
		
        mOppoEmptyBottle = (OppoEmptyBottle) this.findViewById(R.id.emptybottle);
        mOppoEmptyBottle.setMessage(getString(R.string.netdisk_network_settings_tip1));

        Utils.setActionBar(getActionBar());

		Button settingsBtn = (Button) findViewById(R.id.settings_btn);
		settingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WIFI_ACTION);
				startActivity(intent);
				// Finishing after launching Wi-Fi settings means going back from settings skips
				// this page.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mOppoEmptyBottle.startAnim();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
       	// The action-bar home item closes the page, and returning true marks the item as handled.
       	case android.R.id.home:
       		finish();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
}
