/*
 * Shows the file manager's settings screen and offers static helpers that read and write values in
 * one private preferences file. The screen comes from FileSettingsPreferenceFragment, which
 * inflates the preference XML, stores the encrypt switch, modify-password and tip preferences in
 * this activity's fields, and sends clicks back to onPreferenceTreeClick here. Turning encryption
 * on with no password opens the set-password dialog, and the switch flips only after a matching
 * password is saved. Turning it off shows a warning and then asks for the stored password;
 * changing the password first checks the old one. Within this class the encrypt state changes only
 * in changeEncryptState, which keeps isEncryptToggleOn, the stored toggle, the switch, its summary
 * and a broadcast in step.
 */
package com.oppo.filemanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileEncryptHelper;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.dialog.FileAlertDialog;

import java.lang.reflect.Field;

public class FileSettings extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "FileSettings";

    /**
     * Public key names for entries in the file returned by getSharedPreferences; the static
     * readers below use RECORD_VIEWMODE, RECORD_SORTMODE, RECORD_LAST_SORTMODE,
     * RECORD_PASSWORD_TOGGLE, RECORD_PASSWORD, RECORD_DELETE_CHECKED, RECORD_CLIPMODE and
     * RECORD_LAST_PATH.
     */
    public static final String RECORD_FILE = "RECORD_FILEPATH";

    public static final String RECORD_SORTMODE = "RECORD_SORTMODE";

    public static final String RECORD_VIEWMODE = "RECORD_VIEWMODE";

    public static final String RECORD_LAST_SORTMODE = "RECORD_LAST_SORTMODE";

    public static final String RECORD_PASSWORD = "RECORD_PASSWORD";

    public static final String RECORD_PASSWORD_TOGGLE = "RECORD_PASSWORD_TOGGLE";

    public static final String RECORD_DELETE_CHECKED = "RECORD_DELETE_CHECKED";

    public static final String RECORD_ACTION = "RECORD_ACTION";

    public static final String RECORD_CLIPMODE = "RECORD_CLIPMODE";

    /**
     * Lowercase record names; setSharedSortMode and the two-argument getSharedSortMode accept any
     * key string, such as these.
     */
    public static final String BROWSER_SORT_RECORD = "browser";

    public static final String BROWSER_LAST_SORT_RECORD = "browser_last";

    public static final String CATETORY_SORT_RECORD = "category";

    public static final String RECORD_LAST_PATH = "RECORD_LAST_PATH";

    public static final String RECORD_SIM_COUNT = "RECORD_SIM_COUNT";

    public static final String RECORD_SIM_NUMBER = "RECORD_SIM_NUMBER";

    public static final String RECORD_CATEGORY_MODE = "record_mode";

    private static final String SHARED_PREFS_NAME = "com.oppo.filemanager_preferences";

    private ListPreference mViewMode;

    private ListPreference mSortMode;

    /**
     * Last view mode written by onPreferenceChange; it starts at 0, so choosing 0 first writes
     * nothing.
     */
    private int mSelectViewMode;

    private int mSelectSortMode;

    /**
     * Editor field that updateParam replaces with a fresh editor on each call; setRestoredLastPath
     * uses its own local editor of the same name instead.
     */
    private SharedPreferences.Editor shEdit = null;

    /**
     * Summary labels indexed by mode number: onPreferenceChange shows mViewModes[mSelectViewMode],
     * so a value outside the array's bounds would throw.
     */
    private String[] mViewModes = null;

    /**
     * Sort mode labels, indexed the same way by mSelectSortMode.
     */
    private String[] mSortModes = null;

    // Data password.
    private String currentPassword = null;

    /**
     * Set by FileSettingsPreferenceFragment.onCreate; onPreferenceTreeClick compares the clicked
     * preference by identity against this field and the next two.
     */
    private SwitchPreference mFileEncrypt;

    private Preference mModifyPassword;

    private Preference mEncryptTip;

    /**
     * In-memory copy of the toggle held by FileEncryptHelper; it is read in the fragment's
     * onCreate and in encryptToggle, flipped in changeEncryptState, and used to reset the switch
     * whenever a dialog is cancelled or rejects input.
     */
    private boolean isEncryptToggleOn;

    /**
     * Both edit fields are replaced on each inflatePasswordView call and read by the set-password
     * dialog's OK handler.
     */
    private EditText mConfirmPasswordEditView;

    private EditText mPasswordEditView;

    /**
     * One toast, created in onCreate and reused by showToastResource for every message.
     */
    private Toast mToast;

    // Modify password is successfully or password set is successfully.
    private int mModifyPasswordToastResources;

    /**
     * Set-password layout; modifyPassword inflates it again before each showDialog, so
     * onCreateDialog attaches fresh, empty fields.
     */
    private View mModifyPasswordView;

    /**
     * True only while an enable waits for a first password: encryptCancelConfirm sets it, a
     * successful save in the set-password dialog uses it and clears it, and that dialog's cancel
     * button or back/search key clears it.
     */
    private boolean neededChangeTheToggleState;// 是否需要更改开关状态

    private boolean deleteChecked;

    /**
     * Cached in onCreate; the dialog button labels read it, so dialogs must be built after
     * onCreate.
     */
    private Resources mResources;

    /**
     * Keys passed to findPreference by the fragment; findPreference returns null for a key absent
     * from R.xml.file_settings.
     */
    private static final String KEY_FILE_ENCRYPT = "file_encrypt";

    private static final String KEY_MODIFY_PASSWORD = "modify_password";

    private static final String KEY_ENCRYPT_TIP = "encrypt_tip";

    /**
     * Managed dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog
     * and onPrepareDialog.
     */
    private static final int PASSWORD_SETTINGS_DIALOG = 0;

    private static final int PASSWORD_MODIFY_DIALOG = 1;

    // Input the old password.
    private View mEnterOldPasswordView;

    /**
     * Old-password field inside mEnterOldPasswordView, read by the modify dialog's OK handler.
     */
    private EditText mOldPasswordEditView;

    /**
     * get shared preferences
     *
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // The static readers, updateParam and setSharedSortMode all use this one named file in
        // private mode, so a value written by one is what the others read.
        return context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * get shared view mode
     *
     * @param context
     * @return viewMode
     */
    public static int getSharedViewMode(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Returns 0 when RECORD_VIEWMODE has never been written; the null branch falls back to the
        // same default.
        return mSharedPreferences != null ? mSharedPreferences.getInt(
                RECORD_VIEWMODE, 0) : 0;
    }

    /**
     * get sorted mode
     *
     * @param context
     * @return
     */
    public static int getSharedSortMode(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Default 0 when no sort mode is stored.
        return mSharedPreferences != null ? mSharedPreferences.getInt(
                RECORD_SORTMODE, 0) : 0;
    }

    /**
     * get last sorted mode
     *
     * @param context
     * @return
     */
    public static int getLastSharedSortMode(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Default 0 when no previous sort mode is stored.
        return mSharedPreferences != null ? mSharedPreferences.getInt(
                RECORD_LAST_SORTMODE, 0) : 0;
    }

    /**
     * set sorted mode
     *
     * @param recordMode
     * @param sortMode
     * @param context
     */
    public void setSharedSortMode(Context context, String recordMode,
                                  int sortMode) {
        // Writes an int under a key the caller chooses, e.g. setSharedSortMode(ctx,
        // BROWSER_SORT_RECORD, 2) stores 2 under "browser"; commit writes synchronously before
        // returning. Unlike the static readers, it has no null guard on the preferences object.
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(recordMode, sortMode);
        editor.commit();
    }

    /**
     * get sharesd sort mode
     *
     * @param context
     * @return sortMode
     */
    public static int getSharedSortMode(Context context, String RECORD) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Generic int reader, default 0; getSharedSortMode(ctx, CATETORY_SORT_RECORD) reads the
        // "category" entry written by setSharedSortMode.
        return mSharedPreferences != null ? mSharedPreferences.getInt(RECORD, 0)
                : 0;
    }

    /**
     * get password toggle
     *
     * @param context
     * @return
     */
    public static boolean getPasswordToggle(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Defaults to true when no value is stored.
        return mSharedPreferences != null ? mSharedPreferences.getBoolean(
                RECORD_PASSWORD_TOGGLE, true) : true;
    }

    /**
     * get shared pass word
     *
     * @param context
     * @return
     */
    public static String getSharedPassword(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Returns null when no password is stored under RECORD_PASSWORD; the encryption dialogs
        // here read the password through FileEncryptHelper instead.
        return mSharedPreferences != null ? mSharedPreferences.getString(
                RECORD_PASSWORD, null) : null;
    }

    /**
     * get delete checked
     *
     * @param context
     * @return deleteChecked
     */
    public static boolean getDeleteChecked(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Defaults to true when no value is stored.
        return mSharedPreferences != null ? mSharedPreferences.getBoolean(
                RECORD_DELETE_CHECKED, true) : true;
    }

    /**
     * get shared clip mode
     *
     * @param context
     * @return
     */
    public static boolean getSharedClipMode(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Defaults to false when no value is stored.
        return mSharedPreferences != null ? mSharedPreferences.getBoolean(
                RECORD_CLIPMODE, false) : false;
    }

    /**
     * get resumed category last path
     *
     * @param context
     * @return path
     */
    public static String getRestoredLastPath(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        // Returns null when no path is stored.
        return mSharedPreferences != null ? mSharedPreferences.getString(
                RECORD_LAST_PATH, null) : null;
    }

    /**
     * set resumed category last path
     *
     * @param context
     * @param storePath
     */
    public static void setRestoredLastPath(Context context, String storePath) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        if (mSharedPreferences != null) {
            // This local editor shadows the shEdit field; passing a null storePath to putString
            // removes the entry.
            SharedPreferences.Editor shEdit = mSharedPreferences.edit();
            if (shEdit != null) {
                shEdit.putString(RECORD_LAST_PATH, storePath);
                shEdit.commit();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's onCreate fills mFileEncrypt, mModifyPassword and mEncryptTip on this
        // activity; commit() runs the transaction later, so those fields are still unset when this
        // method returns.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new FileSettingsPreferenceFragment()).commit();
        // Empty toast created once; showToastResource sets its text before each show.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mResources = getResources();
    }

    /**
     * Set the dialog whether dismiss
     *
     * @param dialog
     * @param flags
     *            true can be dissMissed
     */
    private void setDialogAutoDismiss(DialogInterface dialog, boolean flags) {
        // Looks up a field named mShowing on the superclass of the dialog's runtime class and
        // overwrites it; the OK handlers pass false before checking input so that a rejected entry
        // leaves the dialog on screen. Any lookup or access failure is swallowed, leaving the
        // dialog's default behaviour.
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, flags);
        } catch (Exception e) {
            // do nothing.
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Runs only when no cached dialog exists for the id; modifyPassword and
        // modifyEncryptPassword call removeDialog first, so each showDialog rebuilds the dialog
        // around the views inflated just before.
        Dialog dialog = null;
        switch (id) {
            case PASSWORD_SETTINGS_DIALOG:
                // Uses mModifyPasswordView, so inflatePasswordView must run before this case;
                // modifyPassword keeps that order.
                final FileAlertDialog passwordSettingDialog = new FileAlertDialog(this);
                passwordSettingDialog.setTitle(R.string.empty_password);
                passwordSettingDialog.setIcon(android.R.drawable.ic_dialog_alert);
                passwordSettingDialog.setView(mModifyPasswordView);
                // The OK label sits on the negative button slot and Cancel on the positive one;
                // each handler is bound to its slot, so moving a label means moving its handler
                // too.
                passwordSettingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        mResources.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Marked as not showing before any check, so the automatic dismiss
                                // after this click does not close the dialog when the input is
                                // rejected.
                                setDialogAutoDismiss(dialog, false);
                                String password = mPasswordEditView.getText()
                                        .toString();
                                String confirmPassword = mConfirmPasswordEditView
                                        .getText().toString();
                                // An empty first field gives a warning and keeps the dialog open;
                                // the confirm field is not checked in this case.
                                if (password != null
                                        && TextUtils.isEmpty(password)) {
                                    showToastResource(R.string.empty_password);
                                    // password set empty.
                                    passwordSettingDialog.setCanDissmissed(false);
                                } else if (password != null
                                        && confirmPassword != null) {
                                    // Example: "1234" and "1234" save the password; "1234" and
                                    // "1243" go to the mismatch branch and leave the dialog open
                                    // for another try.
                                    if (password.equals(confirmPassword)) {
                                        FileEncryptHelper.setPassword(
                                                FileSettings.this, password);
                                        showToastResource(mModifyPasswordToastResources);

                                        // A pending enable finishes here: after the first
                                        // successful save, changeEncryptState turns the switch on,
                                        // and clearing the flag stops a later password change from
                                        // flipping it again.
                                        if (neededChangeTheToggleState) {
                                            changeEncryptState(mFileEncrypt);
                                            neededChangeTheToggleState = false;
                                        }

                                        // The explicit dismiss sits between setCanDissmissed(true)
                                        // and setCanDissmissed(false), so only this dismiss is let
                                        // through.
                                        passwordSettingDialog.setCanDissmissed(true);
                                        dialog.dismiss();
                                        passwordSettingDialog.setCanDissmissed(false);
                                    } else {
                                        // On mismatch the switch is reset to the stored toggle;
                                        // neededChangeTheToggleState stays set, so a later
                                        // matching entry still turns encryption on.
                                        isEncryptToggleOn = getEncryptToggleState();
                                        mFileEncrypt.setChecked(isEncryptToggleOn);

                                        showToastResource(R.string.mismatch_password);
                                    }
                                }
                            }
                        });
                passwordSettingDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        mResources.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancel drops a pending enable: the switch returns to the stored
                                // state and the flag is cleared.
                                isEncryptToggleOn = getEncryptToggleState();
                                mFileEncrypt.setChecked(isEncryptToggleOn);
                                neededChangeTheToggleState = false;
                            }
                        });
                passwordSettingDialog
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                // Back or search has the same effect as Cancel; returning false
                                // leaves the key to the dialog's normal handling, so back still
                                // closes it.
                                if ((keyCode == KeyEvent.KEYCODE_BACK)
                                        || keyCode == KeyEvent.KEYCODE_SEARCH) {
                                    isEncryptToggleOn = getEncryptToggleState();
                                    mFileEncrypt.setChecked(isEncryptToggleOn);
                                    neededChangeTheToggleState = false;
                                }
                                return false;
                            }
                        });

                dialog = passwordSettingDialog;
                break;
            case PASSWORD_MODIFY_DIALOG:
                // Asks for the existing password before a change; it uses mEnterOldPasswordView,
                // which modifyEncryptPassword inflates before showDialog.
                final FileAlertDialog passwordModifyDialog = new FileAlertDialog(this);
                passwordModifyDialog.setTitle(R.string.alert_dialog_past_password_title);
                passwordModifyDialog.setIcon(android.R.drawable.ic_dialog_alert);
                passwordModifyDialog.setView(mEnterOldPasswordView);
                passwordModifyDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        mResources.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Kept open unless the check below succeeds and dismisses it
                                // explicitly.
                                setDialogAutoDismiss(dialog, false);
                                String input = mOldPasswordEditView.getText()
                                        .toString();
                                // A non-empty entry is checked with
                                // FileEncryptHelper.checkFilePassword; on success this dialog
                                // closes and modifyPassword opens the set-password dialog, and on
                                // failure a toast appears and the dialog stays.
                                if (input != null && input.length() > 0) {
                                    if (FileEncryptHelper.checkFilePassword(
                                            FileSettings.this, input)) {
                                        passwordModifyDialog.setCanDissmissed(true);
                                        dialog.dismiss();
                                        passwordModifyDialog.setCanDissmissed(false);
                                        modifyPassword();
                                    } else {
                                        showToastResource(R.string.error_password);
                                    }
                                } else {
                                    passwordModifyDialog.setCanDissmissed(false);
                                    showToastResource(R.string.empty_password);
                                }
                            }
                        });
                passwordModifyDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        mResources.getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                dialog = passwordModifyDialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case PASSWORD_SETTINGS_DIALOG:
                // Runs on every showDialog. With no stored password (null or zero length), the
                // dialog is titled for setting one and the later success toast reports a set;
                // otherwise it is titled for a new password and the toast reports a change.
                currentPassword = FileEncryptHelper
                        .getPassword(this);
                int passwordTitle;
                // Set the dialog information with the current password.
                if (currentPassword == null || currentPassword.length() <= 0) {
                    passwordTitle = R.string.set_dialog_password_title;
                    mModifyPasswordToastResources = R.string.set_password_success;
                } else {
                    passwordTitle = R.string.alert_dialog_new_password_title;
                    mModifyPasswordToastResources = R.string.modify_password_success;
                }
                dialog.setTitle(passwordTitle);

                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    private void inflatePasswordView() {
        // Each call replaces mModifyPasswordView and both edit fields with freshly inflated ones.
        mModifyPasswordView = LayoutInflater.from(this).inflate(
                R.layout.dialog_input_password, null);
        mPasswordEditView = (EditText) mModifyPasswordView
                .findViewById(R.id.password_edit);
        mConfirmPasswordEditView = (EditText) mModifyPasswordView
                .findViewById(R.id.confirm_password_edit);
    }

    // Infalte a xml on the screen, with enter the password,for input old
    // password.
    private void inflateInputOldPasswordView() {
        // Each call replaces the old-password view and its edit field, so the rebuilt modify
        // dialog starts empty.
        mEnterOldPasswordView = LayoutInflater.from(this).inflate(
                R.layout.dialog_enter_password, null);
        TextView mPasswordPrompt = (TextView) mEnterOldPasswordView
                .findViewById(R.id.password_view);
        mPasswordPrompt.setText(R.string.alert_dialog_password);
        mOldPasswordEditView = (EditText) mEnterOldPasswordView
                .findViewById(R.id.password_edit);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.PreferenceActivity#onPreferenceTreeClick(android.
	 * preference.PreferenceScreen, android.preference.Preference)
	 */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Identity checks against the fields set by the fragment; every click, matched or not, is
        // reported as handled by returning true.
        if (preference == mFileEncrypt) {
            encryptCancelConfirm(mFileEncrypt);
        } else if (preference == mModifyPassword) {
            modifyEncryptPassword();
        } else if (preference == mEncryptTip) {
            showEncryptTip();
        }
        return true;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference.OnPreferenceChangeListener#
	 * onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // Values arrive as strings, e.g. "2" becomes 2; a non-numeric value throws
        // NumberFormatException. Nothing is written when the same mode is chosen again.
        int value = Integer.parseInt((String) objValue);
        if (preference == mViewMode) {
            if (mSelectViewMode != value) {
                mSelectViewMode = value;
                updateParam(RECORD_VIEWMODE, mSelectViewMode);
                preference.setSummary(mViewModes[mSelectViewMode]);
            }
        } else if (preference == mSortMode) {
            if (mSelectSortMode != value) {
                mSelectSortMode = value;
                updateParam(RECORD_SORTMODE, mSelectSortMode);
                preference.setSummary(mSortModes[mSelectSortMode]);
            }

        }
        return true;
    }

    /**
     * Get the encrtpy toggle.
     */
    private boolean getEncryptToggleState() {
        // The toggle is read through the content resolver, not from this class's preferences file.
        return FileEncryptHelper.getFileEncryptToggle(getContentResolver());
    }

    // Update the data of view and sort.
    private void updateParam(String where, int which) {
        // Gets a new editor each time and commits synchronously, e.g. updateParam(RECORD_VIEWMODE,
        // 1) stores 1, which getSharedViewMode then returns.
        shEdit = getSharedPreferences(this).edit();
        if (shEdit != null) {
            shEdit.putInt(where, which);
            shEdit.commit();
        }
    }

    /**
     * Sets the text from a string resource id on the shared toast and shows it.
     */
    private void showToastResource(int resource) {
        mToast.setText(resource);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void modifyEncryptPassword() {
        // Get the current password from the preferences.
        currentPassword = FileEncryptHelper.getPassword(this);
        Log.d(TAG, "modifyEncryptPassword, get password");
        // If exist password, whether set or modify the password,identify the
        // input pasword is or not correct.
        if (currentPassword != null && currentPassword.length() > 0) {
            // Modify data is need input old password.
            // Add enter pasword view to the XML.

            inflateInputOldPasswordView();
            // Prepare status of dialog, in order to ensure it's availability at
            // all time.
            removeDialog(PASSWORD_SETTINGS_DIALOG);
            // Both ids are cleared so the next showDialog calls onCreateDialog again instead of
            // reusing a cached dialog with stale views.
            removeDialog(PASSWORD_MODIFY_DIALOG);
            // open enter encrypt password dialog.
            showDialog(PASSWORD_MODIFY_DIALOG);
        } else {
            // With no password yet, setting one needs no old password.
            modifyPassword();
        }
    }

    // Get the xml for set the password.
    private void modifyPassword() {
        // Prepare status of dialog, in order to ensure it's availability at all
        // time.
        removeDialog(PASSWORD_SETTINGS_DIALOG);
        removeDialog(PASSWORD_MODIFY_DIALOG);
        // The view must exist before showDialog, because onCreateDialog, forced to run by the
        // removeDialog calls, attaches mModifyPasswordView.
        inflatePasswordView();
        showDialog(PASSWORD_SETTINGS_DIALOG);
    }

    // Whether need handle toggle.
    private void encryptCancelConfirm(Preference preference) {
        // Switch currently on: the warning must be confirmed first, and only then does
        // encryptToggle ask for the password; Cancel or back/search puts the switch back to
        // isEncryptToggleOn.
        if (isEncryptToggleOn) {
            String cancel_encrypt_warning_info = getString(R.string.file_settings_cancel_encrypt_tip);
            final Preference togglePreference = preference;

            new AlertDialog.Builder(
                    this)
                    .setTitle(R.string.file_settings_title_encrypt_toggle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(cancel_encrypt_warning_info)
                    .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    encryptToggle(mFileEncrypt);
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    ((SwitchPreference) togglePreference)
                                            .setChecked(isEncryptToggleOn);
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)
                                    || keyCode == KeyEvent.KEYCODE_SEARCH) {
                                ((SwitchPreference) togglePreference)
                                        .setChecked(isEncryptToggleOn);
                            }
                            // Returning false keeps the dialog's normal key handling.
                            return false;
                        }
                    }).show();
        } else {
            // Switch currently off: with no stored password the enable waits for the set-password
            // dialog; otherwise encryptToggle finds the stored toggle off and flips it on at once
            // without asking for the password.
            currentPassword = FileEncryptHelper
                    .getPassword(this);
            if (currentPassword == null || currentPassword.length() < 1) {
                neededChangeTheToggleState = true;

                modifyPassword();
            } else {
                encryptToggle(mFileEncrypt);
            }
        }
    }

    private void encryptToggle(Preference preference) {
        final Preference togglePreference = preference;

        // Both values are re-read here, so the choice below and the flip in changeEncryptState
        // start from the stored state rather than the cached field.
        isEncryptToggleOn = FileEncryptHelper
                .getFileEncryptToggle(getContentResolver());
        currentPassword = FileEncryptHelper
                .getPassword(this);

        Log.d(TAG, "toggle state changed, re-get encryptToggle =  " + isEncryptToggleOn);
        // Only turning encryption off asks for the password. Example: toggle on with a stored
        // password shows the prompt; toggle off, or a null password, goes straight to
        // changeEncryptState.
        if (isEncryptToggleOn && currentPassword != null) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View textEntryView = inflater.inflate(
                    R.layout.dialog_enter_password, null);
            TextView mPasswordPrompt = (TextView) textEntryView
                    .findViewById(R.id.password_view);
            mPasswordPrompt.setText(R.string.alert_dialog_password);
            final EditText textEditView = (EditText) textEntryView
                    .findViewById(R.id.password_edit);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_dialog_password_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(textEntryView)
                    .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    String input = textEditView.getText()
                                            .toString();
                                    if (input != null) {
                                        // Compared with currentPassword as read when this dialog
                                        // was built; it is not read again at click time.
                                        if (input.equals(currentPassword)) {
                                            changeEncryptState(togglePreference);
                                        } else {
                                            showToastResource(R.string.error_password);
                                            ((SwitchPreference) togglePreference)
                                                    .setChecked(isEncryptToggleOn);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    ((SwitchPreference) togglePreference)
                                            .setChecked(isEncryptToggleOn);
                                }
                            }).show();
        } else {
            changeEncryptState(togglePreference);
        }
    }

    void changeEncryptState(Preference preference) {
        // Flips the in-memory value, so isEncryptToggleOn must already match the stored toggle
        // when this is called.
        isEncryptToggleOn = !isEncryptToggleOn;

        Log.d(TAG, "after changeEncryptState, encryptToggle = " + isEncryptToggleOn);

        // The new state is stored through the content resolver first; then the switch, its summary
        // and the broadcast follow.
        FileEncryptHelper.setEncryptEnable(getContentResolver(), isEncryptToggleOn);
        ((SwitchPreference) preference).setChecked(isEncryptToggleOn);
        preference.setSummary(getEncryptStateString(isEncryptToggleOn));
        notifyEnctyptStateChanged(this, isEncryptToggleOn);
    }

    private String getEncryptStateString(boolean toggle) {
        return toggle ?
                getResources().getString(
                        R.string.file_settings_summary_enable_enctypt) :
                getResources().getString(
                        R.string.file_settings_summary_disable_encrypt);
    }

    private void notifyEnctyptStateChanged(Context context, boolean status) {
        // The new state travels as the boolean extra "status" on this action.
        Intent intent = new Intent("oppo.intent.action.encrypt.stateChanged");
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    private void showEncryptTip() {
        // Read-only instructions dialog; its single button just cancels it.
        View view = LayoutInflater.from(FileSettings.this).inflate(
                R.layout.dialog_folder_encryption_instructions, null);
        TextView folderEncryptionInstructions = (TextView) (view
                .findViewById(R.id.folder_encryption_instructions));
        folderEncryptionInstructions
                .setText(getString(R.string.file_settings_encrypt_tip));
        new AlertDialog.Builder(FileSettings.this)
                .setTitle(R.string.file_settings_summary_encrypt_tip)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    /**
     * Must be hosted by FileSettings: both methods cast getActivity() to it and reach into its
     * private fields.
     */
    public static class FileSettingsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.file_settings);
            // The cast throws ClassCastException if the fragment is hosted by any other activity.
            FileSettings activity = (FileSettings) getActivity();

            // set encrypt state
            activity.isEncryptToggleOn = activity.getEncryptToggleState();
            Log.d(TAG, "init encrypt toggle = " + activity.isEncryptToggleOn);

            // The switch is set from the stored toggle, overriding any value the preference kept
            // itself.
            activity.mFileEncrypt = (SwitchPreference) findPreference(KEY_FILE_ENCRYPT);
            activity.mFileEncrypt.setChecked(activity.isEncryptToggleOn);
            activity.mFileEncrypt.setSummary(
                    activity.getEncryptStateString(activity.isEncryptToggleOn));
            activity.mModifyPassword = findPreference(KEY_MODIFY_PASSWORD);
            activity.mEncryptTip = findPreference(KEY_ENCRYPT_TIP);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Clicks on this fragment's preferences go to the activity's dialog logic, and its
            // result, always true, is returned as this fragment's result.
            return ((FileSettings) getActivity()).onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
