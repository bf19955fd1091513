/*
 * Hosts the safe's file list and sets up the safe before showing it. When encryption.db exists in
 * the safe folder and SafeUtils.isRecoverDB agrees, it starts BackupService with operate_type 0.
 * It then waits for the service's recover callbacks, showing a progress dialog, before adding the
 * fragment. Otherwise the fragment is added at once. The activity closes itself when storage
 * becomes shared, and on destroy it starts BackupService with operate_type 1.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;

public class EncrytionFileBrowser extends Activity {

    private static final String TAG = "EncrytionFileBrowser";
    
    private EncryptionFileBrowserFragment mFragment;
    private Handler mHandler;
    private Dialog mDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBar(getActionBar());
        setContentView(R.layout.category_file_browser);
        SafeUtils.createSafeFile(this);
        // Created in onCreate, so it posts to the main thread. The recover callbacks use it to
        // touch the dialog and add the fragment there.
        mHandler = new Handler();
        mDialog = DialogFactory.getProgressDialog(this, getResources().getString(R.string.recover_progress_text));
        if(isRecoverDB())
        {
            // The listener is registered before the service is started, so the start and complete
            // callbacks have somewhere to go.
            registRecoverListener();
            Intent intent = new Intent(this, BackupService.class);
            intent.putExtra("operate_type", 0);
            startService(intent);
        }
        else
        {
            createFragment();
        }
        
        IntentFilter iFilter =new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
        // Media broadcasts carry a file data URI. A filter without a data scheme would not match
        // them, and the receiver would never fire.
        iFilter.addDataScheme("file");
        registerReceiver(mBrodcastReceiver, iFilter);
    }
    
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_MEDIA_SHARED.equals(intent.getAction()) || "android.intent.action.MEDIA_PRE_SHARED".equals(intent.getAction()))
            {
                finish();
            }
        }
    };
    
    /**
     * BackupService keeps a single listener set through a static call. Registering here replaces
     * any other listener, and passing null removes it.
     */
    private void registRecoverListener()
    {
        BackupService.setOnBackupCompleteListener(new BackupService.OnRecoverCompleteListener() {
            
            @Override
            public void onRecoverStart() {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mDialog != null)
                        {
                            mDialog.show();
                        }
                    }
                });
            }
            
            @Override
            public void onRecoverComplete(boolean complete) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(mDialog != null)
                        {
                            mDialog.dismiss();
                        }   
                        // The fragment is created whatever the complete flag says, so the list
                        // appears even after a failed recovery.
                        createFragment();
                    }
                });
                // Cleared after the first completion, so a later completion cannot add the
                // fragment again.
                unRegistRecoverListener();
            }
        });
    }

    private void unRegistRecoverListener() {
        BackupService.setOnBackupCompleteListener(null);
    }
    
    
    /**
     * The same fragment instance is reused, and replace puts it into main_frame in place of
     * whatever is there.
     */
    private void createFragment()
    {
        if(mFragment == null)
        {
            mFragment = new EncryptionFileBrowserFragment();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, mFragment);
        ft.show(mFragment);
        ft.commitAllowingStateLoss();
    }
    
    private boolean isRecoverDB()
    {
        String smcPath = Environment.getInternalSdPath(this);
        String path = SafeUtils.getSafeFolder(smcPath) 
                + File.separator + "encryption.db";
        // Both the database file and the SafeUtils.isRecoverDB check must hold for a recovery to
        // run.
        return new File(path).exists()&& SafeUtils.isRecoverDB(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();
        boolean consumed = true;
        switch (menuId) {
            case android.R.id.home:
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so the service cannot post callbacks into a destroyed activity, then
        // starts the service with operate_type 1.
        unRegistRecoverListener();
        mHandler.removeCallbacksAndMessages(null);
        if(mDialog != null)
        {
            mDialog.dismiss();
        }
        unregisterReceiver(mBrodcastReceiver);
        Intent intent = new Intent(this, BackupService.class);
        intent.putExtra("operate_type", 1);
        startService(intent);
    }
    
}
