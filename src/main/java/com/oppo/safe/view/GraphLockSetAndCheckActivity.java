/*
 * Lets the user draw a lock pattern to set a new one, change the stored one, or check it before
 * the encrypted file browser opens. The intent action picks the starting mode. The pattern
 * listener passes each pattern of four or more cells to handleConfirmation, which acts on
 * mCurMode. The footer menu bar then moves mCurMode through its draw and confirm steps via
 * updateUiToMode. A new pattern is saved either directly through SafeUtils.savePassword or, when
 * modifying or resetting, only after a ModifyPasswordTask reports success; the forget link starts
 * a question check and reset chain handled in onActivityResult.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.widget.LinearLayoutWithDefaultTouchRecepient;
import com.google.android.collect.Lists;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.task.ModifyPasswordTask;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoLockPatternView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Mode, the first drawn pattern, the chosen pattern and the reset flag are written in
 * onSaveInstanceState and read back in onCreate, so a recreated activity resumes the same step.
 */
public class GraphLockSetAndCheckActivity extends Activity{
	private static final String TAG = "GraphLockSetAndCheckActivity";
    protected OppoLockPatternView mLockPatternView;
    protected TextView mHeaderText;
    /**
     * Pattern string recorded in MODE_ADD_NEW; MODE_NEW_CONFIRM compares the second drawing
     * against it, and it is kept across recreation under KEY_NEW_PATTERN.
     */
    private String mNewPassword;
    /**
     * Pattern string recorded in MODE_MODIFY_NEW and compared against in MODE_MODIFY_CONFIRM.
     */
    private String mOldPassword;
    private boolean mFeedback = false;
	/**
	 * Stays -1 until judgeActionAndSetMode or the saved state sets it; handleConfirmation and the
	 * footer listener both branch on it, and with -1 neither does anything.
	 */
	private int mCurMode = -1;
    private boolean mIsModifyPassword = false;
    private boolean mIsNeedResult = false;
    private boolean mIsFirstSet = false;
    /**
     * Comes from the intent, is set by the forget link, and is restored from saved state; when
     * true, saving goes through encrypWithNewPassword instead of a direct save.
     */
    private boolean mIsResetPassword = false;
    /**
     * Filled by saveChosenPatternAndFinish, then returned as the "password" extra once the
     * question guide started with request code MODE_ADD_NEW comes back OK.
     */
    private String mPassword = null;
    private TextView mForgetView = null;
    private OppoOptionMenuBar mMenuBar;
	private static final String KEY_UI_STAGE = "uiStage";
	private static final String KEY_PATTERN_CHOICE = "chosenPattern";
	private static final String KEY_NEW_PATTERN = "newPattern";
	private static final String KEY_RESET_PASSWORD = "resetPassword";
	private static final String ACTION_NEW_APP_PROTECT_PATTERN = "oppo.intent.action.NEW_APP_PROTECT_PATTERN";
	private static final String ACTION_CHECK_APP_PROTECT_PATTERN = "oppo.intent.action.CHECK_APP_PROTECT_PATTERN";
	private static final String ACTION_MODIFY_APP_PROTECT_PATTERN = "oppo.intent.action.MODIFY_APP_PROTECT_PATTERN";

    /**
     * Codes in the ten range belong to the new-pattern flow, the twenties to the modify flow, and
     * 30 to checking; MODE_ADD_NEW is also reused as a request code.
     */
    private static final int MODE_NEW_CONFIRM = 11;
	private static final int MODE_ADD_NEW = 10;
	private static final int MODE_MODIFY = 20;
	private static final int MODE_MODIFY_NEW = 21;
	private static final int MODE_MODIFY_CONFIRM = 22;
	private static final int MODE_CHECK  = 30;

    /**
     * Copy of the last pattern accepted by onPatternDetected, saved as a string by
     * onSaveInstanceState.
     */
    protected List<OppoLockPatternView.Cell> mChosenPattern = null;
    static final int INFORMATION_MSG_TIMEOUT_MS = 3000;
    /**
     * A wrong or too-short pattern stays on screen for 2000 ms before mClearPatternRunnable wipes
     * it.
     */
    private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;
    private final List<OppoLockPatternView.Cell> mAnimatePattern = Collections
            .unmodifiableList(Lists.newArrayList(
                    OppoLockPatternView.Cell.of(0, 0), OppoLockPatternView.Cell.of(0, 1),
                    OppoLockPatternView.Cell.of(1, 1), OppoLockPatternView.Cell.of(2, 1)));
    
    /**
     * Listens for phone state broadcasts and finishes the activity when the "state" extra equals
     * the idle state, so the screen closes when a call ends.
     */
    private BroadcastReceiver AppCloseReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					GraphLockSetAndCheckActivity.this.finish();
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on; canceled results fall through to the super call
		// below.
		if (resultCode == RESULT_OK) {
			// The question guide finished after a first-time set, so return the saved pattern to
			// this activity's caller.
			if (requestCode == MODE_ADD_NEW) {
				Log.v(TAG, "mPassword set = " + (mPassword != null));
				Intent intent = new Intent();	
				intent.putExtra("password", mPassword);
				setResult(RESULT_OK, intent);
				finish();
			} else if(requestCode ==8){
				if(data != null){
					boolean isRest = data.getBooleanExtra("is_reset_password", false);
					Log.v(TAG, "isRest = " + isRest);
					if(isRest){
						Intent intent = new Intent(GraphLockSetAndCheckActivity.this, LockModeSelectionActivity.class);
						intent.putExtra("is_reset_password", true);
						startActivityForResult(intent, 9);
					}
				}
			}else if(requestCode == 9){
				if(data != null){
					// lock_mode 0 keeps the user here to draw a new pattern; 1 hands over to the
					// word lock screen as request 7; -1 and other values are ignored.
					int mode = data.getIntExtra("lock_mode", -1);
					if(mode != -1){
						if(mode == 0){
				            mCurMode = MODE_ADD_NEW;
				            updateUiToMode(mCurMode);
						}else if(mode == 1){
							Intent intent = new Intent(GraphLockSetAndCheckActivity.this, WordLockSetAndCheckActivity.class);
							intent.setAction("oppo.intent.action.NEW_APP_PROTECT_PASSWORD");
							intent.putExtra("is_reset_password", true);
							intent.putExtra("is_need_result", mIsNeedResult);
							startActivityForResult(intent, 7);
						}
					}
				}
			}else if(requestCode ==7){
				// Result of the word lock screen: it is forwarded only when it carries a non-empty
				// password, but the activity finishes either way once data is present.
				if(data!=null){
					String password = data.getStringExtra("password");
					if(!TextUtils.isEmpty(password)){
						setResult(RESULT_OK, data);
					}
					finish();
				}
			}
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.setActionBar(getActionBar());

		setContentView(R.layout.check_pattern_layout);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or the unregister throws.
		registerReceiver(AppCloseReceiver, intentFilter);
		
		mForgetView = (TextView) findViewById(R.id.forget_view);
		mForgetView.setOnClickListener(mForgetViewClickListener);
		// Underline the forget text so it reads as a link.
		mForgetView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    mForgetView.getPaint().setAntiAlias(true); 

		mHeaderText = (TextView) findViewById(R.id.headerText);
		mLockPatternView = (OppoLockPatternView) findViewById(R.id.lockPattern);
		
        mMenuBar = (OppoOptionMenuBar)findViewById(R.id.option_menubar);
        mMenuBar.setMenuItems(R.menu.choose_lockpattern_menu);  
        mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionsMenuListener());

        // make it so unhandled touch events within the unlock screen go to the
        // lock pattern view.
        final LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient)
                findViewById(R.id.topLayout);
        // Touches that land outside the pattern view are routed to it.
        topLayout.setDefaultTouchRecepient(mLockPatternView);

        mLockPatternView.enableInput();
        mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Correct);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        
        Intent intent = getIntent();
        // Read the flags before the mode is chosen, because judgeActionAndSetMode checks
        // mIsModifyPassword to decide on the forget link.
        mIsNeedResult = intent.getBooleanExtra("is_need_result", false);
        mIsFirstSet = intent.getBooleanExtra("is_first_set", false);
        mIsResetPassword = intent.getBooleanExtra("is_reset_password", false);
        mIsModifyPassword = intent.getBooleanExtra("is_modify_password", false);
        mFeedback = intent.getBooleanExtra("Feedback", false);

        if (savedInstanceState == null) {
        	judgeActionAndSetMode();
        } else {
            // restore from previous state
        	final String patternString = savedInstanceState.getString(KEY_PATTERN_CHOICE);
            if (patternString != null) {
                mChosenPattern = OppoLockPatternUtils.stringToPattern(patternString);
            }
            mCurMode = savedInstanceState.getInt(KEY_UI_STAGE);
            mNewPassword = savedInstanceState.getString(KEY_NEW_PATTERN);
            // Falls back to the intent value when the bundle has no reset entry.
            mIsResetPassword = savedInstanceState.getBoolean(KEY_RESET_PASSWORD, mIsResetPassword);
        }
        
        mLockPatternView.setTactileFeedbackEnabled(mFeedback);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // the home button acts as back
            case android.R.id.home:
            	// Send a back key down and up pair so the home button follows the same path as the
            	// back key.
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
	protected void onDestroy() {
		unregisterReceiver(AppCloseReceiver);
		super.onDestroy();
	}
    
	/**
	 * Maps the launch action to a starting mode and footer layout; an action matching none of the
	 * three leaves mCurMode at -1.
	 */
	private void judgeActionAndSetMode() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (action.equals(ACTION_NEW_APP_PROTECT_PATTERN)) {
            mCurMode = MODE_ADD_NEW;
            mHeaderText.setText(R.string.oppo_pattern_controller_pattern_tips);
    		// Next stays disabled until handleConfirmation records a first pattern.
    		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
    		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            mMenuBar.setMenuItemTitle(R.id.footerLeftButton_1, getText(R.string.oppo_password_controller_text_next));
            mMenuBar.setMenuItemTitle(R.id.footerRightButton_1, getText(R.string.oppo_password_controller_text_cancel));
        }else if(action.equals(ACTION_MODIFY_APP_PROTECT_PATTERN)){
            mCurMode = MODE_MODIFY;
            mHeaderText.setText(R.string.oppo_pattern_controller_input_old_pattern);
            mMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, false);
            mMenuBar.setMenuItemVisible(R.id.footerRightButton_1, false);
        } else if(action.equals(ACTION_CHECK_APP_PROTECT_PATTERN)){
            mCurMode = MODE_CHECK;
            mHeaderText.setText(R.string.oppo_pattern_controller_input_pattern);
            // Checking hides every footer button, leaving only the pattern and, outside the modify
            // flow, the forget link.
            mMenuBar.setMenuItemsVisible(false);	
            if(!mIsModifyPassword){
            	mForgetView.setVisibility(View.VISIBLE);
            }
        }
        // Apply the footer changes made above.
        mMenuBar.invalidateOptionMenuBar();
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_UI_STAGE, mCurMode);
		outState.putString(KEY_NEW_PATTERN, mNewPassword);
		outState.putBoolean(KEY_RESET_PASSWORD, mIsResetPassword);
        // Written only when set, matching the null check on restore.
        if (mChosenPattern != null) {
            outState.putString(KEY_PATTERN_CHOICE, OppoLockPatternUtils.patternToString(mChosenPattern));
        }
	}
    
    private void postClearPatternRunnable() {
        // Cancel any pending clear before posting, so there is one pending clear at a time and
        // each wrong pattern restarts the 2000 ms delay.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
    }
    
    protected OppoLockPatternView.OnPatternListener
    	mChooseNewLockPatternListener = new OppoLockPatternView.OnPatternListener() {

            public void onPatternStart() {
                // Starting a new drawing cancels a pending clear so it cannot wipe the pattern
                // being drawn.
                mLockPatternView.removeCallbacks(mClearPatternRunnable);
                patternInProgress();
            }

            public void onPatternCleared() {
                mLockPatternView.removeCallbacks(mClearPatternRunnable);
            }

            public void onPatternDetected(List<OppoLockPatternView.Cell> pattern) {
                // A pattern of, say, three cells is shown as wrong with the too-short message and
                // cleared after 2000 ms, and mChosenPattern keeps its earlier value.
                if (pattern.size() < 4) {
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                    mHeaderText.setText(R.string.oppo_pattern_controller_pattern_too_short);
                    postClearPatternRunnable();
                } else {
                    // Keep a copy of the accepted pattern, then let the current mode decide what
                    // it means.
                    mChosenPattern = new ArrayList<OppoLockPatternView.Cell>(pattern);
                	handleConfirmation(mCurMode);
                }
            }
            
            public void onPatternCellAdded(List<OppoLockPatternView.Cell> pattern) {
            }
            
            private void patternInProgress() {
            	mHeaderText.setText(R.string.oppo_pattern_controller_pattern_recording_inprogress);
            }
        };
        
        private Runnable mClearPatternRunnable = new Runnable() {
            public void run() {
                mLockPatternView.clearPattern();
            }
        };
        
		/**
		 * The left footer button moves to the next step or saves; the right one cancels with
		 * RESULT_CANCELED in every mode.
		 */
		private class OppoOptionsMenuListener implements
				OppoOptionMenuBar.OnOptionsItemSelectedListener {

			public OppoOptionsMenuListener() {
				super();
			}

			public boolean onOptionsItemSelected(OppoMenuItem item) {
				switch (item.getItemId()) {
					case R.id.footerLeftButton_1: {
						// The steps run ADD_NEW, NEW_CONFIRM, save, and MODIFY, MODIFY_NEW,
						// MODIFY_CONFIRM, save; the button is enabled only after
						// handleConfirmation accepts a drawing for the step.
						if (mCurMode == MODE_ADD_NEW) {
							mCurMode = MODE_NEW_CONFIRM;
				            updateUiToMode(mCurMode);
						} else if (mCurMode == MODE_NEW_CONFIRM) {
			                	// Record lock mode 0 before storing the new pattern.
			                	saveSelect();
			                	saveChosenPatternAndFinish();
					    } else if (mCurMode == MODE_MODIFY) {
				            mCurMode = MODE_MODIFY_NEW;
				            updateUiToMode(mCurMode);
						} else if(mCurMode == MODE_MODIFY_NEW){
					    	mCurMode = MODE_MODIFY_CONFIRM;
				            updateUiToMode(mCurMode);
				        } else if(mCurMode == MODE_MODIFY_CONFIRM){
				        	saveChosenPatternAndFinish();
				        }
					}
					break;
					case R.id.footerRightButton_1:{
				        setResult(RESULT_CANCELED);
				        finish();
					}
					break;
					default:
				}

				return true;
			}

	    }

        private void saveChosenPatternAndFinish() {
            // A direct save happens only when neither modifying nor resetting. When mIsFirstSet is
            // false, the pattern is saved and the activity stays open. A first set either starts
            // the question guide for a result, finishing later in onActivityResult, or starts it
            // and finishes at once with RESULT_OK.
            String patternString = OppoLockPatternUtils.patternToString(mChosenPattern);
            // Kept so onActivityResult can return it after the guide.
            mPassword = patternString;
            String safeappFilePath = Environment.getInternalSdPath(GraphLockSetAndCheckActivity.this);
            if(!mIsModifyPassword && !mIsResetPassword){
        		SafeUtils.savePassword(GraphLockSetAndCheckActivity.this, patternString, SafeUtils.getSafeFilePath(safeappFilePath, "adromcssapb"));
        		if(mIsNeedResult){
        			if(mIsFirstSet){
        				Intent intent = new Intent(GraphLockSetAndCheckActivity.this, QuestionSetAndCheckActivity.class);  
            			intent.putExtra("is_guide", true);
            			intent.putExtra("is_need_result", true);
                		startActivityForResult(intent, MODE_ADD_NEW);        				
        			}
        		}else{   
                	if(mIsFirstSet){
                		Intent intent = new Intent(GraphLockSetAndCheckActivity.this, QuestionSetAndCheckActivity.class);  
            			intent.putExtra("is_guide", true);
                		startActivity(intent);
					    setResult(RESULT_OK);
		                finish();            		
                	}
        		}
        	}else{
            	// A modify or reset must re-encrypt with the new pattern, so the save waits for
            	// the task.
            	encrypWithNewPassword(patternString, safeappFilePath);
            }
        }
        
        /**
         * The pattern is written only when the task reports success, so a failed re-encryption
         * keeps the old stored pattern. On failure a toast is shown and the activity finishes
         * without setResult, which leaves the default canceled result.
         */
        private void encrypWithNewPassword(final String password, final String path){
        	ModifyPasswordTask task = new ModifyPasswordTask(GraphLockSetAndCheckActivity.this);
        	task.setNewPassword(password);
        	task.setOnModifyPasswordListener(new ModifyPasswordTask.OnModifyPasswordListener() {
				
				@Override
				public void onModifyStart() {
				}
				
				@Override
				public void onModifyComplete(boolean result) {
					if(result){
						Log.v(TAG, "modify password success");
						SafeUtils.savePassword(GraphLockSetAndCheckActivity.this, password, SafeUtils.getSafeFilePath(path, "adromcssapb"));

						Intent intent = new Intent();	
						// After a reset, a caller that wants a result gets the pattern; otherwise
						// the encrypted browser opens. A plain modify returns an empty OK intent.
						if(mIsResetPassword){
							if(mIsNeedResult){
					        	intent.putExtra("password", mPassword);
					        }else{
					        	openSafe();
					        }
						}
		        		setResult(RESULT_OK, intent);
		        		finish();
					}else{
						TOAST.SHORT_SHOW(GraphLockSetAndCheckActivity.this, R.string.reset_password_fail_tips);
						finish();
					}
				}
			});
        	task.start();
        }
        
        /**
         * Each mode sets the header and footer, clears the drawing and re-enables input;
         * MODE_CHECK only resets the header and input.
         */
        private void updateUiToMode(int mode) {
            if (mode == MODE_ADD_NEW) {
        		mHeaderText.setText(R.string.oppo_pattern_controller_pattern_tips);
        		mMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, true);
        		mMenuBar.setMenuItemVisible(R.id.footerRightButton_1, true);
        		mMenuBar.setMajorOperationVisibility(View.VISIBLE);
        		// Next is disabled until a pattern is drawn in this mode.
        		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
        		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                mMenuBar.setMenuItemTitle(R.id.footerLeftButton_1, getText(R.string.oppo_password_controller_text_next));
                mMenuBar.setMenuItemTitle(R.id.footerRightButton_1, getText(R.string.oppo_password_controller_text_cancel));
                mMenuBar.invalidateOptionMenuBar();
            	mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
                // Hide the forget link, since a reset arrives here through lock_mode 0.
                mForgetView.setVisibility(View.GONE);
			}else if(mode == MODE_NEW_CONFIRM){
                mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm);
        		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
        		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                mMenuBar.setMenuItemTitle(R.id.footerLeftButton_1, getText(R.string.oppo_password_controller_text_ok));
                mMenuBar.setMenuItemTitle(R.id.footerRightButton_1, getText(R.string.oppo_password_controller_text_cancel));
                mMenuBar.invalidateOptionMenuBar();
                mLockPatternView.clearPattern();
                mLockPatternView.enableInput();				
			}else if(mode == MODE_MODIFY){
				mHeaderText.setText(R.string.oppo_pattern_controller_input_old_pattern);
	            mMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, false);
	            mMenuBar.setMenuItemVisible(R.id.footerRightButton_1, false);
	            mMenuBar.invalidateOptionMenuBar();
	            mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
			}else if(mode == MODE_MODIFY_NEW){
				mHeaderText.setText(R.string.oppo_pattern_controller_input_new_pattern);
	            mMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, true);
	            mMenuBar.setMenuItemVisible(R.id.footerRightButton_1, true);
	            mMenuBar.setMenuItemTitle(R.id.footerLeftButton_1, getText(R.string.oppo_password_controller_text_next));
	            mMenuBar.setMenuItemTitle(R.id.footerRightButton_1, getText(R.string.oppo_password_controller_text_cancel));
	            mMenuBar.invalidateOptionMenuBar();
	            mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
			}else if(mode == MODE_MODIFY_CONFIRM){
				mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm);
        		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
        		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                mMenuBar.setMenuItemTitle(R.id.footerLeftButton_1, getText(R.string.oppo_password_controller_text_ok));
                mMenuBar.setMenuItemTitle(R.id.footerRightButton_1, getText(R.string.oppo_password_controller_text_cancel));
                mMenuBar.invalidateOptionMenuBar();
                mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
			}else if(mode == MODE_CHECK){
                mHeaderText.setText(R.string.oppo_pattern_controller_input_pattern);
                mLockPatternView.enableInput();
			}
		}
		
		private void handleConfirmation(int mode) {
            // Each drawing is turned into the same string form that is stored, so all comparisons
            // are plain string equality.
            final String patternString = OppoLockPatternUtils.patternToString(mChosenPattern);
            mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
			if (mode == MODE_ADD_NEW) {
				mNewPassword = new String(patternString);
                mHeaderText.setText(R.string.oppo_pattern_controller_pattern_recorded);
        		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
        		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                mMenuBar.invalidateOptionMenuBar();
                // Input is locked after the first drawing until Next moves to confirm, where
                // updateUiToMode clears the view and unlocks it.
                mLockPatternView.disableInput();
			} else if (mode == MODE_NEW_CONFIRM) {
                // A mismatch marks the drawing wrong, clears it after 2000 ms and lets the user
                // try again; a match unlocks OK.
                if (mNewPassword.equals(patternString)) {
                	mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm_right);
            		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
            		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                    mMenuBar.invalidateOptionMenuBar();
                    mLockPatternView.disableInput();
                } else {
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                    postClearPatternRunnable();
                    mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
            		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                    mMenuBar.invalidateOptionMenuBar();
                }
			}else if(mode == MODE_MODIFY){
				// A correct old pattern ends the activity with RESULT_OK, leaving the rest of the
				// modify flow to the caller; a wrong one is cleared after 2000 ms.
				if(isPasswordRight(patternString)){
					setResult(RESULT_OK);
	                finish();
				}else{
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                    postClearPatternRunnable();
					mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
				}
			}else if(mode == MODE_MODIFY_NEW){
                // Record the new pattern for the MODIFY_CONFIRM comparison.
                mOldPassword = new String(patternString);
                mHeaderText.setText(R.string.oppo_pattern_controller_pattern_recorded);
        		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
        		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                mMenuBar.invalidateOptionMenuBar();
                mLockPatternView.disableInput();
			}else if(mode == MODE_MODIFY_CONFIRM){

                if (mOldPassword.equals(patternString)) {  
            		mMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
            		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                    mMenuBar.invalidateOptionMenuBar();
                    mLockPatternView.disableInput();
                    mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm_right);
                } else {
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                    postClearPatternRunnable();
                    mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
            		mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                    mMenuBar.invalidateOptionMenuBar();
                }
			}else if(mode == MODE_CHECK){
				if(isPasswordRight(patternString)){
                    // The browser opens only for a plain check; a modify or need-result caller
                    // handles what comes next itself.
                    if(!mIsModifyPassword && !mIsNeedResult){
                    	openSafe();
                    }
					Intent intent = new Intent();	
					if(mIsNeedResult){
			        	// A caller that wants a result gets the drawn pattern string back.
			        	intent.putExtra("password", patternString);
			        }
					setResult(RESULT_OK, intent);
	                finish();
				}else{
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                    postClearPatternRunnable();
					mHeaderText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
				}
			}
		}
		
		private boolean isPasswordRight(String password){
			// compare the encrypted input with the stored encrypted password
			String mEnpassword = SafeUtils.encrypString(password, SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.ENCRYPT_MODE));
			if(mEnpassword != null){
				String safeappFilePath = Environment.getInternalSdPath(this);
				String orginalpassword =  SafeUtils.getPassword(GraphLockSetAndCheckActivity.this, SafeUtils.getSafeFilePath(safeappFilePath, "adromcssapb"));
				if(mEnpassword.equals(orginalpassword)){
					return true;
				}else{
					return false;
				}
			}
			return false;
		}
		
	    /**
	     * Starts the encrypted file browser alongside this activity, without waiting for a result.
	     */
	    private void openSafe() {
			Intent intent = new Intent();
			intent.setClass(GraphLockSetAndCheckActivity.this, EncrytionFileBrowser.class);
			startActivity(intent);
	    }
	    private void saveSelect() {
	    	setPasswordMode(0);
	    }
	    /**
	     * Stores the lock mode at its own file path, separate from the password; this screen
	     * writes 0, the same value that lock_mode 0 selects in onActivityResult.
	     */
	    protected void setPasswordMode(int commit) {
	        SafeUtils.saveLockMode(this, commit, SafeUtils.getSafeFilePath(Environment.getInternalSdPath(this), "abcedomefas"));
	    }
	    private View.OnClickListener mForgetViewClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Set before the question check, so a pattern drawn later in the reset flow goes
				// through ModifyPasswordTask.
				mIsResetPassword = true;
				Intent intent = new Intent(GraphLockSetAndCheckActivity.this, QuestionSetAndCheckActivity.class);
				intent.putExtra("is_check_mode", true);
				startActivityForResult(intent, 8);
			}
	    };
}
