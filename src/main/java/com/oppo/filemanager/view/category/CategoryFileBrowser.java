/*
 * Shows the files of one category. onCreate reads a content URI, a selection string, a category
 * type and a title from the launching intent. When at least one of URI, selection or title is
 * present, it sets the action bar title, passes the rest to a CategoryFileFragment as arguments
 * and registers a receiver that closes the screen on a media-shared broadcast. Back presses go to
 * the fragment first; activity results either become this screen's result or go to the list
 * handler through Messager.
 */
package com.oppo.filemanager.view.category;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.utils.Utils;

public class CategoryFileBrowser extends BaseActivity {

    private final static String TAG = "CategoryFileBrowser";

    public static String CATEGORY_FILE_BROWSER_TYPE_KEY = "category_type";

    private CategoryFileFragment mCategoryFileFragment;

    private ActionBar mActionBar;

    private Uri mUri;

    private String mSql;
    private int mCategoryType;
    
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_SHARED.equals(intent.getAction())
                    || "android.intent.action.MEDIA_PRE_SHARED".equals(intent.getAction())) {
                finish();
            }
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        Utils.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Utils.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_file_browser);
        Intent intent = getIntent();
        if (intent == null) {
            Log.v(TAG, "unknown error");
        } else {
            mUri = intent.getData();
            mSql = intent.getStringExtra("SQL");
            // Defaults to -1 when the extra is absent and is passed to the fragment unchanged.
            mCategoryType = intent.getIntExtra("CATEGORY_TYPE", -1);
            String title = intent.getStringExtra("TITLE");
            // Only a launch with all three empty is rejected; then no fragment or receiver is set
            // up and the layout stays empty.
            if (mUri != null || TextUtils.isEmpty(mSql) == false || TextUtils.isEmpty(title) == false) {
                initActionBar(title);
                setCategoryFileFragment();
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
                iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
                // With the file scheme added, only broadcasts whose data is a file URI match this
                // filter.
                iFilter.addDataScheme("file");
                registerReceiver(mBrodcastReceiver, iFilter);              
                Utils.setActivity(this);
            } else {
                Log.e(TAG, "data(uri, sql, title) error");
            }
        }
    }
    
    /**
     * set file browser
     */
    public void setCategoryFileFragment() {
        // An existing fragment instance is reused, but its arguments are rebuilt from the current
        // fields on every call.
        if (mCategoryFileFragment == null) {
            mCategoryFileFragment = new CategoryFileFragment();
        }
        Bundle bundle = new Bundle();
        // The URI travels as a string, and as null when the intent had none.
        bundle.putString("URI", mUri != null ? mUri.toString() : null);
        bundle.putString("SQL", mSql);
        bundle.putInt("CATEGORY_TYPE", mCategoryType);
        mCategoryFileFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace removes whatever fragment was in main_frame before adding this one.
        ft.replace(R.id.main_frame, mCategoryFileFragment);
        ft.show(mCategoryFileFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        // the receiver is registered together with the fragment setup
        if (mCategoryFileFragment != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, so the call is gated on the fragment field.
            unregisterReceiver(mBrodcastReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        super.finish();
    }

    private void initActionBar(String title) {
        mActionBar = getActionBar();
        Utils.setActionBar(mActionBar);
        mActionBar.setTitle(title);
    }

    /**
     * Handles results of activities started from this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 7 hands the returned intent back as this screen's own result and closes
            // it; any other code forwards the intent to the file list handler.
            if (requestCode == 7) {
                this.setResult(Activity.RESULT_OK, data);
                finish();
            }else{
                Messager.send(Messager.MSG_ACTIVITY_RESULT, data, Messager.HANDLER_FILE_BROWSER_LIST);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The action bar home button closes the screen.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; the default back action runs only when there is no
        // fragment or it did not consume the press.
        if (mCategoryFileFragment == null || mCategoryFileFragment.onBackPressed() == false) {
            super.onBackPressed();
        }
    }
}
