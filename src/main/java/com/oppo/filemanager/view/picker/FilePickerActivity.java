/*
 * Hosts one file-picker fragment and lets the user switch it between internal storage and an
 * external SD card. onCreate reads an optional title and the calling action, builds the action
 * bar, and starts the fragment on the internal path with storage index 0. When an external card is
 * mounted, the action bar shows two tab buttons, and clicking them swaps in a new fragment for
 * index 0 or 1. A broadcast receiver is registered in onCreate and unregistered in onDestroy; it
 * closes the screen when media becomes shared and resets to internal storage after a media scan.
 * Back presses go to the fragment first.
 */
package com.oppo.filemanager.view.picker;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnBackPressed;

/**
 * The host Activity of FilePickerFragment
 */

public class FilePickerActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Set only when the caller used the memo or phonebook action. It selects the alternate theme
     * and the "mark" drawables for the tab buttons.
     */
    private boolean mIsMark = false;
    public static final String SELECT_MEMO_ACTION = "oppo.intent.action.ACTION_SELECT_MEMO";
    
    public static final String SELECT_PHONEBOOK_ACTION = "com.oppo.select.vcf";
    /**
     * Boolean extra read in finish to decide whether phonebook callers get a custom exit
     * animation.
     */
    private static final String OPEN_FROM_DIALOG= "open_from_dialog"; 
    
    
    private String mTitle = null;
    private ActionBar mActionBar;
    private Button mPhoneBtn;
    private Button mSdcardBtn;
    private FragmentManager mFragmentManager;
    /**
     * Transaction begun in onCreate. Later fragment swaps call remove on it and then build the new
     * fragment through a fresh transaction.
     */
    private FragmentTransaction mCurTransaction;
    private FilePickerFragment mFilePickerFragment;
        

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            // title string passed in by the caller
            mTitle = intent.getStringExtra("android.intent.extra.TITLE");
            // setTheme runs before setContentView so that the chosen theme applies to the inflated
            // layout.
            if (FilePickerActivity.SELECT_MEMO_ACTION.equals(intent.getAction())
                    || FilePickerActivity.SELECT_PHONEBOOK_ACTION.equals(intent.getAction())) {
                setTheme(201523236);
                mIsMark = true;
            }
        }
          
        setContentView(R.layout.file_picker1);
        
        // The action bar is set up before the receiver is registered, so mPhoneBtn already shows
        // whether tab buttons exist when a broadcast arrives.
        initActionBar();
        mFragmentManager = getFragmentManager();
        mCurTransaction = mFragmentManager.beginTransaction();
        initPickerFragment(mCurTransaction, 0,
                Environment.getInternalSdPath(this));
        
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: data URI, so the filter would not match them without this
        // scheme.
        iFilter.addDataScheme("file");
        registerReceiver(mBrodcastReceiver, iFilter);
        
        
    }

    /**
     * Creates a fresh fragment on every call and stores it in mFilePickerFragment. The storage
     * index (callers pass 0 for internal, 1 for external) and the start path go into its
     * arguments, and it replaces the R.id.fragment container. commitAllowingStateLoss lets this
     * run from the receiver even after state has been saved.
     */
    private void initPickerFragment(FragmentTransaction fragmentTransaction, int storage,
            String path) {
        mFilePickerFragment = new FilePickerFragment();
        Bundle parameter = new Bundle(2);
        parameter.putInt("storage", storage);
        parameter.putString("current_path", path);
        mFilePickerFragment.setArguments(parameter);
        fragmentTransaction.replace(R.id.fragment, mFilePickerFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    private void initActionBar() {
        mActionBar = getActionBar();
        if (null != mActionBar) {
           // With no mounted external card, a plain title is shown: the caller's title, or the
           // internal-storage string when the title is null or only whitespace (for example "  "
           // trims to empty).
           if (!isExternalStorageExist()) {
               Utils.setActionBar(mActionBar);
               if (mTitle == null || TextUtils.isEmpty(mTitle.trim())) {
                   mActionBar.setTitle(R.string.storage_internal);
               } else {
                   mActionBar.setTitle(mTitle);
               }
           } else {
               // Otherwise the title is hidden in favour of the custom tab layout. The mask names
               // four options and only DISPLAY_SHOW_CUSTOM is turned on, so title, home and up are
               // cleared.
               mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP);
               mActionBar.setCustomView(R.layout.picker_actionbar);
               initTabButton();
           }
        } 
    }
    
    /**
     * 格式化版本时，sd卡，手机、u盘变化时，需要推出
     */
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if("android.intent.action.MEDIA_PRE_SHARED".equals(intent.getAction())
                    || Intent.ACTION_MEDIA_SHARED.equals(intent.getAction())){
                finish();
            }
            /**
             * 格式化版本时，sd卡，手机、u盘变化时，需要分卷根目录
             */
            if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction()) && Utils.isStorageMounted(context)){
                if (mPhoneBtn != null) {
                    onClick(mPhoneBtn);
                    return;
                }
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                mCurTransaction.remove(mFilePickerFragment);
                initPickerFragment(fragmentTransaction, 0,
                        Environment.getInternalSdPath(FilePickerActivity.this));
            }
        }
    };
    
    /**
     * Connects both tabs to this activity's onClick and draws the phone tab as selected, matching
     * the internal-storage fragment created in onCreate. Disabling it stops a tap from rebuilding
     * the fragment that is already shown.
     */
    private void initTabButton() {
        final View anyView = mActionBar.getCustomView();
        mPhoneBtn = (Button) anyView.findViewById(R.id.phoneBtn);
        mSdcardBtn = (Button) anyView.findViewById(R.id.sdcardBtn);
        mPhoneBtn.setOnClickListener(this);
        mSdcardBtn.setOnClickListener(this);
        
        if(mIsMark){
            mPhoneBtn.setBackgroundResource(R.drawable.mark_button_background_left_down);
            mSdcardBtn.setBackgroundResource(R.drawable.mark_button_background_right);
        }else{
            mPhoneBtn.setBackgroundResource(R.drawable.button_background_left_down);
            mSdcardBtn.setTextColor(getResources().getColor(R.color.custom_white_tab_button_normal_textcolor));
        }
        mPhoneBtn.setEnabled(false);
    }

    /**
     * Returns false when no external path is known; otherwise returns whether that path is
     * mounted.
     */
    private boolean isExternalStorageExist() {
        String ePath = Environment.getExternalSdPath(this);
        if (null == ePath) {
            return false;
        }
        return Environment.isMountedByPath(this, ePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBrodcastReceiver);
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        // Only phonebook-action callers that set OPEN_FROM_DIALOG to true get the custom
        // animation. overridePendingTransition is called right after super.finish so that it
        // applies to this exit.
        super.finish();
        Intent intent = getIntent();
        if (null != intent) {
            if (!FilePickerActivity.SELECT_MEMO_ACTION.equals(intent.getAction())) {
                if (FilePickerActivity.SELECT_PHONEBOOK_ACTION.equals(intent.getAction())) {
                    boolean isOpenFromDialog = 
                            intent.getBooleanExtra(OPEN_FROM_DIALOG, false);
                    if (isOpenFromDialog) {
                        overridePendingTransition(201981963,
                                201981962);
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View parent) {
        // Each tab click draws its own button as selected, disables it and enables the other one.
        // It then swaps in a new fragment for that storage: index 0 with the internal path, or
        // index 1 with the external path.
        int viewId = parent.getId();
        FragmentTransaction fragmentTransaction =  mFragmentManager.beginTransaction();
        switch(viewId){
        case R.id.phoneBtn:
            if(mIsMark){
                mPhoneBtn.setBackgroundResource(R.drawable.mark_button_background_left_down);
                mSdcardBtn.setBackgroundResource(R.drawable.mark_button_background_right);
                mSdcardBtn.setTextColor(getResources().getColor(R.color.custom_tab_button_normal_textcolor));//normal
            }else{
                mPhoneBtn.setBackgroundResource(R.drawable.button_background_left_down);
                mSdcardBtn.setBackgroundResource(R.drawable.button_background_right);
                mSdcardBtn.setTextColor(getResources().getColor(R.color.custom_white_tab_button_normal_textcolor));
            }
            mPhoneBtn.setEnabled(false);
            mPhoneBtn.setTextColor(getResources().getColor(R.color.custom_tab_button_press_textcolor));
            mSdcardBtn.setEnabled(true);
            mCurTransaction.remove(mFilePickerFragment);
            initPickerFragment(fragmentTransaction, 0,
                    Environment.getInternalSdPath(this));
            break;
        case R.id.sdcardBtn:
            if(mIsMark){
                mSdcardBtn.setBackgroundResource(R.drawable.mark_button_background_right_down);
                mPhoneBtn.setBackgroundResource(R.drawable.mark_button_background_left);
                mPhoneBtn.setTextColor(getResources().getColor(R.color.custom_tab_button_normal_textcolor));
            }else{
                mSdcardBtn.setBackgroundResource(R.drawable.button_background_right_down);
                mPhoneBtn.setBackgroundResource(R.drawable.button_background_left);
                mPhoneBtn.setTextColor(getResources().getColor(R.color.custom_white_tab_button_normal_textcolor));
            }
            mSdcardBtn.setEnabled(false);
            mSdcardBtn.setTextColor(getResources().getColor(R.color.custom_tab_button_press_textcolor));
            mPhoneBtn.setEnabled(true);
            mCurTransaction.remove(mFilePickerFragment);
            initPickerFragment(fragmentTransaction, 1,
                    Environment.getExternalSdPath(this));
            break;
        }
    }
    
    @Override    
    public void onBackPressed() {
      // The fragment is cast to OnBackPressed, and pressBack returning true means it consumed the
      // press. Only a false result, or no fragment at all, lets the activity handle back normally.
      if (null == mFilePickerFragment
              || !(((OnBackPressed)mFilePickerFragment).pressBack())) {
          super.onBackPressed();
      }    
 }
    
}
