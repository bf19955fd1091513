package com.oppo.filemanager;

import android.app.Activity;

/**
 * The base of the file manager's activities; they use only Activity's own members.
 */
public class BaseActivity extends Activity {
}
