/*
 * Hosts the file manager's paged display. On creation it builds the DisplayFragment over the view
 * pager, starts DRM handling where supported, starts recording the battery level, and opens either
 * the storage page at a shortcut's folder or the category page. A copy or cut picked in the
 * category list returns through onActivityResult, which switches to the storage page at the
 * destination and hands the work to Controller. Back presses reach the current page first. The
 * battery receiver registered in onCreate is unregistered in onDestroy, so the two must stay
 * paired.
 */
package com.oppo.filemanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.oppo.filemanager.controller.Controller;
import com.oppo.filemanager.exp.DrmManager;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.pager.CustomViewPager;
import com.oppo.filemanager.view.pager.DisplayFragment;

import java.util.ArrayList;

public class Main extends BaseActivity {

    private static final int REQUEST_CATEGORY_LIST = 7;

    private static final int ITEM_COPY = 12;

    private static final int ITEM_CUT = 13;

    private CustomViewPager mPager;

    private DisplayFragment mDisplayFragment;

    // the OTA install is refused below a battery level, which only this receiver records
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the raw level into a percentage: level 45 on scale 50 gives 90. A missing
            // level counts as 0. A scale of 0 or less passes the level through unchanged, which
            // avoids dividing by zero.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            Utils.setBatteryLeft(scale > 0 ? level * 100 / scale : level);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_viewpager);
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mDisplayFragment = new DisplayFragment(this, mPager);
        if (com.oppo.filemanager.exp.Utils.isDrmSupport()) {
            DrmManager.getInstance().init(this);
        }
        // The battery broadcast is sticky, so the receiver gets the current level at once, not
        // only at the next change.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // the desktop shortcut (Utils.setDesktopShortCut) opens a folder on the storage page
        String dir = getIntent().getStringExtra("CurrentDir");
        init(dir != null ? DisplayFragment.MEMORY_VIEW : DisplayFragment.CATEGORY_VIEW, dir, true);
    }

    /** Shows page position; the storage page opens folder path (null: where it is). */
    public void init(int position, String path, boolean isFirstLoad) {
        mDisplayFragment.setPickerPath(path);
        mDisplayFragment.initCurrentFragment(position, isFirstLoad);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a copy or cut chosen in a category list comes back here to be carried out
        if (requestCode != REQUEST_CATEGORY_LIST || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> sourcePath = data.getStringArrayListExtra("SourcePath");
        String destPath = data.getStringExtra("DestPath");
        // When the extra is absent this is -1: the page still switches to the destination below,
        // but neither copy nor cut runs.
        int action = data.getIntExtra("Action", -1);
        if (sourcePath == null || destPath == null) {
            return;
        }
        ArrayList<FileWrapper> source = new ArrayList<FileWrapper>();
        for (String path : sourcePath) {
            source.add(new FileWrapper(path));
        }
        FileWrapper destFolder = FileHelper.validateAndCheckPath(destPath);
        // The storage page opens at the destination before the transfer starts; false marks this
        // as a reload rather than the first load.
        init(DisplayFragment.MEMORY_VIEW, destPath, false);
        if (action == ITEM_COPY) {
            Controller.fileCopy(this, source, destFolder);
        } else if (action == ITEM_CUT) {
            Controller.fileCut(this, source, destFolder);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = mDisplayFragment.getCurrentFragment();
        // The page consumes the press by returning true. Otherwise, or if the page lacks
        // OnBackPressed, the activity handles the press as usual, which finishes it.
        if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).pressBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBatteryReceiver);
        super.onDestroy();
    }
}
