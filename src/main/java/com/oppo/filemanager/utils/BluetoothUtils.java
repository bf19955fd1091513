/*
 * Holds shared string constants used as intent extra keys for a file path or its URI, and as
 * Bluetooth intent action names for settings and for setting or removing a timed auto turn-off.
 */
package com.oppo.filemanager.utils;

public class BluetoothUtils {

    public static final String FILE_PATH = "android.bluetooth.intent.file_path";
    public static final String FILE_PATH_URI = "android.bluetooth.intent.file_path_uri";

    public static final String BLUETOOTH_SETTINGS = "android.bluetooth.intent.action.BLUETOOTH_SETTINGS";

    public static final String AUTO_TURN_OFF_IN_TIME_ACTION = "android.bluetooth.intent.action.AUTO_TURN_OFF_IN_TIME_ACTION";
    public static final String REMOVE_AUTO_TURN_OFF_IN_TIME_ACTION = "android.bluetooth.intent.action.REMOVE_AUTO_TURN_OFF_IN_TIME_ACTION";
}
