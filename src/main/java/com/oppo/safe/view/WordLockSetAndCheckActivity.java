/*
 * Collects a four-digit PIN through four one-character EditText boxes fed by an on-screen
 * keyboard, and, depending on the intent action, sets a new PIN (entry then confirmation),
 * verifies the stored PIN for a modify flow, or checks it before opening the encrypted file
 * browser. Typing a character moves focus forward through delayed runnables on mHandlerFocus. When
 * focus wraps from the last box, mEdit1Runnable finds four characters and posts
 * MESEAGE_HANDLE_NEXT, whose handler calls handleConfirmation with mCurMode, the shared state that
 * handleConfirmation advances. New PINs are stored through SafeUtils, but in modify or reset flows
 * a ModifyPasswordTask runs first and the PIN is stored only if it succeeds. The forget link
 * chains question check, lock mode selection and pattern setup screens, routed by request code in
 * onActivityResult, and a phone state change to idle finishes the activity.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import javax.crypto.Cipher;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.safe.task.ModifyPasswordTask;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoPasswordEntryKeyboardHelper;
import com.oppo.widget.OppoPasswordEntryKeyboardView;

public class WordLockSetAndCheckActivity extends Activity implements View.OnFocusChangeListener, TextWatcher{
	private static final String TAG = "WordLockSetAndCheckActivity";
	/**
	 * The only message mHandlerMessage acts on; it makes the handler run handleConfirmation for
	 * the current mode.
	 */
	private static final int MESEAGE_HANDLE_NEXT = 1;
	/**
	 * handleConfirmation ignores any combined entry of another length, and validatePassword
	 * reports shorter ones as too short.
	 */
	private static final int PASSWORD_FIXED_LENGTH = 4;
	
	/**
	 * judgeActionAndSetMode maps each of these three actions to a starting mode and tip text.
	 */
	private static final String ACTION_NEW_APP_PROTECT_PASSWORD = "oppo.intent.action.NEW_APP_PROTECT_PASSWORD";
	private static final String ACTION_MODIFY_APP_PROTECT_PASSWORD = "oppo.intent.action.MODIFY_APP_PROTECT_PASSWORD";
	private static final String ACTION_CHECK_APP_PROTECT_PASSWORD = "oppo.intent.action.CHECK_APP_PROTECT_PASSWORD";
	
	private TextView mTipText;

	/**
	 * handleConfirmation switches on these values of mCurMode and moves between members of one
	 * group, e.g. MODE_ADD_NEW becomes MODE_NEW_CONFIRM after the first entry.
	 */
	private static final int MODE_ADD_NEW = 10;				// 添加新密码模式
	private static final int MODE_NEW_CONFIRM = 11;			// 添加新密码确认模式
	
	private static final int MODE_MODIFY = 20;				// 修改密码验证旧密码模式
	private static final int MODE_MODIFY_NEW = 21;			// 修改密码输入新密码模式
	private static final int MODE_MODIFY_CONFIRM = 22;		// 修改密码输入新密码确认模式
	
	private static final int MODE_CHECK = 30;				// 密码验证模式
	
	private EditText mEdit1;
	private EditText mEdit2;
	private EditText mEdit3;
	private EditText mEdit4;
	/**
	 * The box that last gained focus, set in onFocusChange; clearText, afterTextChanged and the
	 * focus moves all act on it.
	 */
	private EditText  mTargetView;
	/**
	 * Container that takes focus when delete is pressed in the first box.
	 */
	private View mEditView;
	
	private KeyboardView mKeyboardView;
	/**
	 * Haptics flag from the "Feedback" extra; it must be read before initLayout builds the
	 * keyboard helper.
	 */
	private boolean mFeedback = false;
	private int mCurMode = -1;
	/**
	 * First entry of the add flow, compared against the confirmation entry.
	 */
	private String mNewPassword;
	/**
	 * Holds the first entry made in MODE_MODIFY_NEW, compared against the MODE_MODIFY_CONFIRM
	 * entry.
	 */
	private String mOldPassword;
	private String mPin;
	private boolean mIsModifyPassword = false;
	private boolean mIsNeedResult = false;
	private boolean mIsFirstSet = false;
	/**
	 * Set from the intent, from saved state, or by the forget link; when true, saving goes through
	 * encrypWithNewPassword.
	 */
	private boolean mIsResetPassword = false;
	/**
	 * PIN last passed to savePasswordAndFinish; returned to the caller for request 10 and in reset
	 * results.
	 */
	private String mPassword = null;
	
	private TextView mForgetView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With this flag the window does not interact with the system input method, so digits come
		// only from the in-layout KeyboardView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,  
							 WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setContentView(R.layout.check_password_layout);
		
		// The receiver registered here finishes the activity when the phone state returns to idle;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(AppCloseReceiver, filter);

		initLayout();
		// initLayout already read the flag from the intent; the saved value overrides it after
		// recreation, keeping the intent value as default.
		if (savedInstanceState != null) {
			mIsResetPassword = savedInstanceState.getBoolean("is_reset_password", mIsResetPassword);
		}
	}

	private void initLayout() {
		mKeyboardView = (OppoPasswordEntryKeyboardView)findViewById(R.id.keyboard);
		mTipText = (TextView) findViewById(R.id.tip);
		
		mForgetView = (TextView) findViewById(R.id.forget_view);
		// The forget link is underlined and anti-aliased so it reads as a link; it stays hidden
		// unless check mode shows it.
		mForgetView.setOnClickListener(mForgetViewClickListener);
		mForgetView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mForgetView.getPaint().setAntiAlias(true);
		
		OppoOptionMenuBar menuBar = (OppoOptionMenuBar)findViewById(R.id.option_menu_bar);
		menuBar.setMenuItems(R.menu.choose_lockpattern_menu);
		menuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
		menuBar.setMenuItemTitle(R.id.footerRightButton_1, getText(R.string.oppo_password_controller_text_cancel));

		// Only the right button is visible; it finishes without setting a result.
		menuBar.setMenuItemVisible(R.id.footerLeftButton_1, false);
		menuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() { 
			public boolean onOptionsItemSelected(OppoMenuItem item) {
				switch(item.getItemId()) {
				case R.id.footerRightButton_1:
					finish();
					break;
				default:
					break;
				}
				return true; 
			}
		}); 
		menuBar.invalidateOptionMenuBar();
		
		mEdit1 = (EditText)findViewById(R.id.passwordinput1);
		mEdit1.addTextChangedListener(this);
		mEdit1.setOnFocusChangeListener(this);
		// Focusing the first box makes onFocusChange point mTargetView at it.
		mEdit1.requestFocus();
		
		mEdit2 = (EditText)findViewById(R.id.passwordinput2);
		mEdit2.addTextChangedListener(this);
		mEdit2.setOnFocusChangeListener(this);
		mEdit3 = (EditText)findViewById(R.id.passwordinput3);
		mEdit3.addTextChangedListener(this);
		mEdit3.setOnFocusChangeListener(this);
		mEdit4 = (EditText)findViewById(R.id.passwordinput4);
		mEdit4.addTextChangedListener(this);
		mEdit4.setOnFocusChangeListener(this);
		
		mTargetView = mEdit1;
		mEditView = findViewById(R.id.passwordinput);

		// Must run before the keyboard helper is built, since it sets mFeedback.
		judgeActionAndSetMode();

		// Key releases from mKeyboardView reach dispatchKeyEvent in the subclass below.
		OppoPasswordEntryKeyboardHelper keyboardHelper = new LocalOppoPasswordEntryKeyboardHelper(this, mKeyboardView, mEdit1);
		keyboardHelper.setEnableHaptics(mFeedback);
		keyboardHelper.setKeyboardMode(1);
	}
	
	/**
	 * Reads the intent flags, then chooses mode and tip from the action; an action matching none
	 * of the three leaves mCurMode at -1, which handleConfirmation's default case ignores.
	 */
	private void judgeActionAndSetMode() {
		Intent intent = getIntent();

		mFeedback  = intent.getBooleanExtra("Feedback", false);
		mIsModifyPassword = intent.getBooleanExtra("is_modify_password", false);
		mIsNeedResult = intent.getBooleanExtra("is_need_result", false);
		mIsFirstSet = intent.getBooleanExtra("is_first_set", false);
		mIsResetPassword = intent.getBooleanExtra("is_reset_password", false);
		
		String action = intent.getAction();
		if (action.equals(ACTION_NEW_APP_PROTECT_PASSWORD)) {
			mCurMode = MODE_ADD_NEW;
			mTipText.setText(R.string.oppo_password_controller_tips);
		} else if (action.equals(ACTION_MODIFY_APP_PROTECT_PASSWORD)) {
			mCurMode = MODE_MODIFY;
			mTipText.setText(R.string.oppo_password_controller_input_old_password);
		} else if (action.equals(ACTION_CHECK_APP_PROTECT_PASSWORD)) {
			mCurMode = MODE_CHECK;
			mTipText.setText(R.string.oppo_password_controller_input_password);
			// The forget link is offered only for a plain check, not when checking as part of a
			// modify.
			if (!mIsModifyPassword) {
				mForgetView.setVisibility(View.VISIBLE);
			}
		}
	}

	 @Override
	 public void onResume() {
		 super.onResume();
		 // handleBack dismisses any popup keyboard left open; all keys are then redrawn and the
		 // keyboard takes focus.
		 mKeyboardView.handleBack();
		 mKeyboardView.invalidateAllKeys();
		 mKeyboardView.requestFocus();
	 }

	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
		 super.onSaveInstanceState(savedInstanceState);
		 // Saved so onCreate can restore a reset started before recreation.
		 savedInstanceState.putBoolean("is_reset_password", mIsResetPassword);
	 }

	 @Override
	 protected void onPause() {
		 super.onPause();
	 }
	 
	 @Override  
	 protected void onDestroy() {
		 unregisterReceiver(AppCloseReceiver);
		 
		 super.onDestroy();
	 }
	 
	 @Override
	 public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		 if (resultCode == Activity.RESULT_OK) {
			 // Question setup finished after a first-time set, so the PIN saved earlier is handed
			 // back to the caller.
			 if (requestCode == 10) {
				 Log.v(TAG, "mPassword set = " + (mPassword != null));
				 Intent intent = new Intent();
				 intent.putExtra("password", mPassword);
				 setResult(Activity.RESULT_OK, intent);
				 finish();
			 } else if (requestCode == 8) { // QuestionSetAndCheckActivity
				 if (data != null) {
					 // The question check reports whether the user may reset; only then is lock
					 // mode selection opened, itself flagged as a reset.
					 boolean isRest = data.getBooleanExtra("is_reset_password", false);
					 Log.v(TAG, "isRest = " + isRest);
					 if (isRest) {
						 Intent intent = new Intent(WordLockSetAndCheckActivity.this, 
								 LockModeSelectionActivity.class);
						 intent.putExtra("is_reset_password", true);
						 startActivityForResult(intent, 9);
					 }
				 }
			 } else if (requestCode == 9) { // LockModeSelectionActivity
				 if (data != null) {
					 int mode = data.getIntExtra("lock_mode", -1);
					 Log.v(TAG, "mode = " + mode);
					 if (mode != -1) {
						 // Mode 1 keeps this screen and restarts it in add-new mode; because
						 // mIsResetPassword is true, the later save goes through
						 // encrypWithNewPassword.
						 if (mode == 1) { // WordLockSetAndCheckActivity
							 updateUIToNewMode();
						 } else if (mode == 0) { // GraphLockSetAndCheckActivity
							 Intent intent = new Intent(WordLockSetAndCheckActivity.this, 
									 GraphLockSetAndCheckActivity.class);
							 // The pattern screen receives the reset flag and the caller's
							 // need-result flag, and its result comes back as request 6.
							 intent.setAction("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
							 intent.putExtra("is_reset_password", true);
							 intent.putExtra("is_need_result", mIsNeedResult);
							 startActivityForResult(intent, 6);
						 }
					 }
				 }
			 } else if (requestCode == 6) {
				 if (data != null) {
					 String password = data.getStringExtra("password");
					 // The pattern screen's data is forwarded only when it carries a non-empty
					 // password; the activity finishes either way once data is present.
					 if (!TextUtils.isEmpty(password)) {
						 setResult(Activity.RESULT_OK, data);
					 }
					 finish();
				 }
			 }
		 }
		 
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	/**
	 * Returns the too-short message for null or fewer than four characters, otherwise null; e.g.
	 * "12" yields the message formatted with 4.
	 */
	private String validatePassword(String password) {
		if (password == null || password.length() < PASSWORD_FIXED_LENGTH) {
			return getString(R.string.lockpassword_password_too_short,
					PASSWORD_FIXED_LENGTH);
		}
		return null;
	}
	
	/**
	 * A plain new PIN is written immediately; modify or reset flows hand the PIN to the
	 * re-encryption task, which writes it only on success.
	 */
	private void savePasswordAndFinish(String password) {
		mPassword = password;
		
		String savePath = com.oppo.filemanager.utils.Environment.getInternalSdPath(this);
		
		if (!mIsModifyPassword && !mIsResetPassword) {
			SafeUtils.savePassword(this, password, 
					SafeUtils.getSafeFilePath(savePath, "adromcssapb"));
			if (mIsNeedResult) {
				// With need-result, question setup runs as request 10 and the caller gets
				// mPassword once it returns OK.
				if (mIsFirstSet) { // 第一次设置密码时，跳转到设置密码保护的界面并等待结果
					Intent intent = new Intent(WordLockSetAndCheckActivity.this, 
							QuestionSetAndCheckActivity.class);
					intent.putExtra("is_guide", true);
					intent.putExtra("is_need_result", true);
					startActivityForResult(intent, 10);
				}
			} else {
				if (mIsFirstSet) { // 第一次设置密码时，跳转到设置密码保护的界面
					Intent intent = new Intent(WordLockSetAndCheckActivity.this, 
							QuestionSetAndCheckActivity.class);
					intent.putExtra("is_guide", true);
					startActivity(intent);
					
					// Without need-result the caller gets OK at once while question setup starts
					// on its own.
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		} else {
			encrypWithNewPassword(password, savePath);
		}
	}
	
	/**
	 * Runs ModifyPasswordTask with the new PIN; the stored password file is rewritten only in the
	 * success callback, so a failed task leaves the old PIN stored.
	 */
	private void encrypWithNewPassword(final String password, final String savePath) {
		ModifyPasswordTask modifyPasswordTask = new ModifyPasswordTask(this);
		modifyPasswordTask.setNewPassword(password);
		modifyPasswordTask.setOnModifyPasswordListener(new ModifyPasswordTask.OnModifyPasswordListener() {
			
			@Override
			public void onModifyStart() {
				
			}
			
			@Override
			public void onModifyComplete(boolean result) {
				if (result) {
					Log.v(TAG, "modify password success");
					
					SafeUtils.savePassword(WordLockSetAndCheckActivity.this, password, 
							SafeUtils.getSafeFilePath(savePath, "adromcssapb"));
					Intent intent = new Intent();
					// A reset either returns the PIN or opens the safe browser; a modify that is
					// not a reset returns an empty OK intent.
					if (mIsResetPassword) {
						if (mIsNeedResult) {
							intent.putExtra("password", mPassword);
						} else {
							openSafe();
						}
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// On failure a toast is shown and the activity finishes without setting a
					// result.
					TOAST.SHORT_SHOW(WordLockSetAndCheckActivity.this, 
							R.string.reset_password_fail_tips);
					finish();
				}
			}
		});
		modifyPasswordTask.start();
	}
	
	/**
	 * Called after lock mode selection picks this PIN screen; the forget link is hidden because a
	 * new PIN is now being set.
	 */
	private void updateUIToNewMode() {
		mCurMode = MODE_ADD_NEW;
		
		mForgetView.setVisibility(View.GONE);
		
		mTipText.setText(R.string.oppo_password_controller_tips);
		
		clearAllText();
	}
	
	/**
	 * Combines the four boxes and returns early unless four characters are present. In add mode,
	 * entering 1,2,3,4 stores "1234", clears and switches to confirm; entering 1234 again saves
	 * it, while 1243 shows the mismatch toast and returns to add mode.
	 */
	private void handleConfirmation(int curMode) {
		String password = getAllText();
		if (password.length() != PASSWORD_FIXED_LENGTH)
			return;
		switch (curMode) {
		case MODE_ADD_NEW:
			mNewPassword = new String(password);
			mTipText.setText(R.string.oppo_password_controller_new_password_confirm);
			clearAllText();
			mCurMode = MODE_NEW_CONFIRM;
			break;
		case MODE_NEW_CONFIRM:
			if (mNewPassword.equals(password)) {
				// Lock mode 1 is recorded before the PIN itself is saved.
				saveSelect();
				savePasswordAndFinish(password);
			} else {// 两次输入密码不一致
				Toast.makeText(this, R.string.oppo_password_controller_password_confirm_error, 
						Toast.LENGTH_SHORT).show();
				mTipText.setText(R.string.oppo_password_controller_tips);
				clearAllText();
				mCurMode = MODE_ADD_NEW;
			}
			break;
			
		case MODE_MODIFY:
			// This step only verifies the old PIN and returns OK to the caller; a wrong entry
			// clears the boxes and stays in this mode.
			boolean isRight = isPasswordRight(password);
			if (isRight) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				clearAllText();
				Toast.makeText(this, R.string.oppo_password_controller_password_wrong, 
						Toast.LENGTH_SHORT).show();
			}
			break;
		case MODE_MODIFY_NEW:
			mOldPassword = new String(password);
			clearAllText();
			mTipText.setText(R.string.oppo_password_controller_new_password_confirm);
			mCurMode = MODE_MODIFY_CONFIRM;
			break;
			
		case MODE_MODIFY_CONFIRM:
			// On mismatch the flow returns to MODE_MODIFY_NEW so the new PIN is entered again.
			if (mOldPassword.equals(password))
				savePasswordAndFinish(password);
			else {
				Toast.makeText(this, R.string.oppo_password_controller_password_confirm_error, 
						Toast.LENGTH_SHORT).show();
				clearAllText();
				mTipText.setText(R.string.oppo_password_controller_input_new_password);
				mCurMode = MODE_MODIFY_NEW;
			}
			break;
			
		case MODE_CHECK:
			boolean isPasswordRight = isPasswordRight(password);
			if (isPasswordRight) {
				// The safe browser opens only for a plain check; when the caller needs a result,
				// the verified PIN travels back in the intent.
				if (!mIsModifyPassword && !mIsNeedResult) {
					openSafe();
				}
				Intent intent = new Intent();
				if (mIsNeedResult) {
					intent.putExtra("password", password);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {// 密码验证失败，继续验证
				Toast.makeText(this, R.string.oppo_password_controller_password_wrong, 
						Toast.LENGTH_SHORT).show();
				clearAllText();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void openSafe() {
		Intent intent = new Intent();
		intent.setClass(this, EncrytionFileBrowser.class);
		startActivity(intent);
	}
	
	private void saveSelect() {
		setPasswordMode(1);
	}
	
	/**
	 * Stores the lock mode in its own safe file; saveSelect passes 1, the same value
	 * onActivityResult treats as this PIN screen.
	 */
	protected void setPasswordMode(final int type) {
		SafeUtils.saveLockMode(this, type, 
				SafeUtils.getSafeFilePath(com.oppo.filemanager.utils.Environment.getInternalSdPath(this), "abcedomefas"));
	}
	
	/**
	 * Encrypts the candidate with an AES cipher built from CIPHER_KEY and compares it to the
	 * stored string; a null encryption or any mismatch gives false.
	 */
	private boolean isPasswordRight(String pwd) {
		String enc = SafeUtils.encrypString(pwd, SafeUtils
				.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.ENCRYPT_MODE));
		
		if (enc != null) {
			String pass = SafeUtils.getPassword(this,
					SafeUtils.getSafeFilePath(com.oppo.filemanager.utils.Environment.getInternalSdPath(this), "adromcssapb"));
			if (enc.equals(pass)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * After the base class handles a key release, the clear, delete and done keys get this
	 * screen's own handling.
	 */
	private class LocalOppoPasswordEntryKeyboardHelper extends OppoPasswordEntryKeyboardHelper {
		private static final int LF_DONE = 10;//换行符，完成
		public LocalOppoPasswordEntryKeyboardHelper(Context context,
				KeyboardView keyboardView, View targetView) {
			super(context, keyboardView, targetView);
		}

		@Override
		public void onRelease(int primaryCode) {
			super.onRelease(primaryCode);
			dispatchKeyEvent(primaryCode);
		}
		
		private void dispatchKeyEvent(int keyCode) {
			if (keyCode == -7) { // 清空键
				clearAllText();
			} else if ((keyCode == Keyboard.KEYCODE_DELETE || keyCode == LF_DONE)) {
				String password = mTargetView.getText().toString();
				{
					if (keyCode == Keyboard.KEYCODE_DELETE) {
						// Delete empties the current box and moves focus back one box; from the
						// first box focus goes to the container.
						clearText();
						changeTheFocusToPre();
						
					} else if (keyCode == LF_DONE) {
						String pwd = getAllText();
						// Done with fewer than four characters refocuses the first empty box, e.g.
						// "12" queues mEdit3Runnable, and shows the too-short tip; the current box
						// is then cleared whatever the length.
						if (pwd != null && pwd.length() < 4) {
							getCurrentEditViewFocus(pwd.length());
							String tips = validatePassword(pwd);
							mTipText.setText(tips);
						}
						clearText();
					}
				}
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Tracks the focused box and puts its cursor after its text.
		if (v != null && hasFocus) {
			mTargetView = (EditText) v;
			mTargetView.setSelection(mTargetView.getText().toString().length(),mTargetView.getText().toString().length());
		}
	}
	
	/**
	 * Maps a filled count to the next box: 1 to mEdit2, 2 to mEdit3, 3 to mEdit4, anything else to
	 * mEdit1Runnable, which also submits a full PIN; each move is posted with a 50 ms delay.
	 */
	private void getCurrentEditViewFocus(final int focus){
		if (mTargetView != null) {
			if (focus == 3) {
				mHandlerFocus.postDelayed(mEdit4Runnable, 50);
			} else if (focus == 2) {
				mHandlerFocus.postDelayed(mEdit3Runnable, 50);
			} else if (focus == 1) {
				mHandlerFocus.postDelayed(mEdit2Runnable, 50);
			} else {
				mHandlerFocus.postDelayed(mEdit1Runnable, 50);
			}
		}
	}
	
	/**
	 * Moves only when mTargetView also really has focus; leaving the fourth box wraps to
	 * mEdit1Runnable, which is where a complete PIN gets submitted.
	 */
	private void changeTheFocusToNext() {
		if (mTargetView != null) {
			if (mTargetView == mEdit1 && mEdit1.hasFocus()) {
				mHandlerFocus.postDelayed(mEdit2Runnable, 50);
			} else if (mTargetView == mEdit2 && mEdit2.hasFocus()) {
				mHandlerFocus.postDelayed(mEdit3Runnable, 50);
			} else if (mTargetView == mEdit3 && mEdit3.hasFocus()) {
				mHandlerFocus.postDelayed(mEdit4Runnable, 50);
			} else if (mTargetView == mEdit4 && mEdit4.hasFocus()) {
				mHandlerFocus.postDelayed(mEdit1Runnable, 50);
			}
		}
	}
	
	/**
	 * Moves focus back one box; if the target is the first box, the container takes focus.
	 */
	private void changeTheFocusToPre() {
		if (mTargetView != null) {
			if (mTargetView == mEdit2) {
				mEdit1.requestFocus();
			} else if (mTargetView == mEdit3) {
				mEdit2.requestFocus();
			} else if (mTargetView == mEdit4) {
				mEdit3.requestFocus();
			} else {
				mEditView.requestFocus();
			}
		}
	}
	
	/**
	 * The first box is emptied and focused before the others, so afterTextChanged calls caused by
	 * clearing them see an empty target and queue no focus move.
	 */
	private void clearAllText() {
		mEdit1.getText().clear();
		mEdit1.requestFocus();
		mEdit2.getText().clear();
		mEdit3.getText().clear();
		mEdit4.getText().clear();
	
		// Drops queued focus moves so none made before the clear runs after it.
		mHandlerFocus.removeCallbacks(mEdit1Runnable);
		mHandlerFocus.removeCallbacks(mEdit2Runnable);
		mHandlerFocus.removeCallbacks(mEdit3Runnable);
		mHandlerFocus.removeCallbacks(mEdit4Runnable);
	}
	
	private void clearText() {
		if (mTargetView != null)
			mTargetView.getText().clear();
	}
	
	/**
	 * Joins the boxes in order; empty boxes add nothing, e.g. "1", "2", "", "4" gives "124",
	 * length 3.
	 */
	private String getAllText() {
		return mEdit1.getText().toString() + mEdit2.getText().toString() + 
				mEdit3.getText().toString() + mEdit4.getText().toString();
	}
	
	/**
	 * Inspects the focused box rather than the changed Editable; exactly one character in it
	 * advances focus.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// 当前输入框输入一位后聚焦到下一个输入框
		if (mTargetView != null) {
			String pwd = mTargetView.getText().toString();
			if (pwd != null && pwd.length() == 1) {
				changeTheFocusToNext();
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Marks the flow as a reset before starting the question check as request 8.
	 */
	private View.OnClickListener mForgetViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mIsResetPassword = true;
			Intent intent = new Intent(WordLockSetAndCheckActivity.this, 
					QuestionSetAndCheckActivity.class);
			intent.putExtra("is_check_mode", true);
			startActivityForResult(intent, 8); // QuestionSetAndCheckActivity
		}
	};
	
	/**
	 * Finishes the activity when a phone state broadcast reports the idle state.
	 */
	private BroadcastReceiver AppCloseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					WordLockSetAndCheckActivity.this.finish();
				}
			}
		}
		
	};
	
	private Handler mHandler = new Handler();
	/**
	 * Created with the activity, so posted focus runnables run on the main thread's looper.
	 */
	private Handler mHandlerFocus = new Handler();
	
	/**
	 * Runs handleConfirmation from a queued message, so it happens only after the posting runnable
	 * has returned.
	 */
	private Handler mHandlerMessage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESEAGE_HANDLE_NEXT:
				handleConfirmation(mCurMode);
				break;

			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * When all four boxes are filled, queues MESEAGE_HANDLE_NEXT; in every case it then focuses
	 * the first box, which happens before the message is handled.
	 */
	private Runnable mEdit1Runnable = new Runnable() {

		@Override
		public void run() {
			String pwd = getAllText();
			if (pwd != null && pwd.length() == PASSWORD_FIXED_LENGTH) {
				Message msg = new Message();
				msg.what = MESEAGE_HANDLE_NEXT;
				mPin = pwd;
				mHandlerMessage.sendMessage(msg);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				
				}
			}
			mEdit1.requestFocus();
		}
		
	};
	
	/**
	 * Each of these only moves focus; they are posted with a 50 ms delay and cancelled by
	 * clearAllText.
	 */
	private Runnable mEdit2Runnable = new Runnable() {

		@Override
		public void run() {
			mEdit2.requestFocus();
		}
	};
	
	private Runnable mEdit3Runnable = new Runnable() {

		@Override
		public void run() {
			mEdit3.requestFocus();
		}
	};
	
	private Runnable mEdit4Runnable = new Runnable() {

		@Override
		public void run() {
			mEdit4.requestFocus();
		}
	};
}
