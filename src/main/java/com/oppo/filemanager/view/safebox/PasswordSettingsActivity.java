/*
 * Collects a password typed across four input boxes and saves it under the key "password" in a
 * private shared-preferences file. onCreate opens the preferences, styles the action bar and wires
 * the boxes and the shortcut button, so these fields are set before any click arrives. On confirm,
 * the click handler joins the boxes' text and rejects anything shorter than four characters with a
 * toast. Otherwise it saves and closes; other buttons and the home item just finish the activity.
 */
package com.oppo.filemanager.view.safebox;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoShortCutButton;

public class PasswordSettingsActivity extends BaseActivity implements
        OppoShortCutButton.OnShortCutButtonListener {
    private static final String TAG = "PasswordSettingsActivity";
    private static final String PASSWORD_FILE_NAME = "com.oppo.filemanager.password";
    private static final String PASSWORD_NAME = "password";
    /**
     * Compared against the clicked view's id in onShortCutButtonClick; any other id, CANCEL_BTN
     * included, takes the finish-only path.
     */
    private static final int OK_BTN = 1;
    private static final int CANCEL_BTN = 2;
    private EditText mFirstInputBox = null;
    private EditText mSecondInputBox = null;
    private EditText mThirdInputBox = null;
    private EditText mFourInputBox = null;
    private OppoShortCutButton mOppoShortCutButton = null;
    private SharedPreferences mSharedPreferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_settings);
        mSharedPreferences = getSharedPreferences(PASSWORD_FILE_NAME,
                Context.MODE_PRIVATE);
        configActionBar();
        initContentView();
    }

    private void initContentView() {
        mFirstInputBox = (EditText) findViewById(R.id.first_box);
        mSecondInputBox = (EditText) findViewById(R.id.second_box);
        mThirdInputBox = (EditText) findViewById(R.id.third_box);
        mFourInputBox = (EditText) findViewById(R.id.four_box);
        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.password_button);
        mOppoShortCutButton.setShortButtonListener(this);
    }

    private void configActionBar() {
        final ActionBar actionbar = getActionBar();
        Utils.setActionBar(actionbar);
    }

    /**
     * Concatenates the four boxes in order. joinPassword turns the initial null into an empty
     * string, so the result is never null and an all-empty form yields "". For example boxes "1",
     * "2", empty, "4" give "124".
     */
    private String getPasswordFrom() {
        String password = null;
        Editable temp = mFirstInputBox.getText();
        password = joinPassword(password, temp);
        temp = mSecondInputBox.getText();
        password = joinPassword(password, temp);
        temp = mThirdInputBox.getText();
        password = joinPassword(password, temp);
        temp = mFourInputBox.getText();
        password = joinPassword(password, temp);
        Log.v(TAG, "password length =" + password.length());
        return password;
    }

    /**
     * Treats a null accumulator as empty and skips a null Editable, so missing text adds nothing.
     */
    private String joinPassword(String password, Editable temp) {
        if (password == null)
            password = "";
        if (temp != null)
            password += temp.toString();
        return password;
    }

    /**
     * The action bar home item closes the screen; other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int menuId = item.getItemId();
        switch (menuId) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onShortCutButtonClick(View v) {
        final int id = v.getId();
        switch (id) {
            case OK_BTN:
                String password = getPasswordFrom();
                // A total under four characters, such as "124" above, shows a toast and breaks
                // out, so the activity stays open for correction.
                if (password.length() < 4) {
                    TOAST.SHORT_SHOW(this, R.string.toast_input_box_empty);
                    break;
                }
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(PASSWORD_NAME, password);
                // apply() writes asynchronously, so finish() below does not wait for the disk
                // write.
                editor.apply();
                TOAST.SHORT_SHOW(this, R.string.toast_password_set_sucessful);
            // The OK case has no break after its success toast, so it falls through here and the
            // activity closes after saving.
            default:
                finish();
                break;
        }
    }

}
