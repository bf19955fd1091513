/*
 * Defines the what codes and handler keys shared across the app, and offers send overloads that
 * pack what, arg1, arg2 and obj into a Message and pass it to MessageDispatcher by key. A target
 * only receives messages after its Handler is registered under the matching key with
 * MessageDispatcher.register.
 */
package com.oppo.filemanager.controller;

import android.os.Message;

public class Messager {

    /**
     * Values used as Message.what are not contiguous: 10, 14, 15, 17 and 18 are not defined here,
     * so a new code must not collide with one already in use.
     */
    public final static int MSG_OPEN = 1;
    public final static int MSG_PATH_SELECTED = 2;
    public final static int MSG_LOAD_DATA = 3;
    public final static int MSG_CREATE_NEW_FOLDER = 4;
    public final static int MSG_BACK_PRESS = 5;
    public final static int MSG_EXIST = 6;
    public final static int MSG_SORT = 7;
    public final static int MSG_UPDATE_LIST = 8;
    public final static int MSG_EDITOR_SELECT_ALL = 9;
    public final static int MSG_EDITOR_DESELECT_ALL = 11;
    public final static int MSG_EDITOR_COPY = 12;
    public final static int MSG_EDITOR_CUT = 13;
    public final static int MSG_ACTIVITY_RESULT = 16;
    public final static int MSG_UPDATE_ACTIVITY_TITLE = 19;
    public final static int MSG_PLAY_MUSIC = 20;
    public final static int MSG_STOP_MUSIC = 21;
    public final static int MSG_MENU_TITLE_UPDATE = 22;
    public final static int MSG_BUTTON_STATE = 23;
    public final static int MSG_FRAGMENT_STATE = 24;
    public final static int MSG_ADD_LIST_HEADER = 25;
    public final static int MSG_SELECTED = 26;
    public final static int MSG_UPDATE_TO_NETDISK = 27;
    public final static int MSG_SUSPEND_MUSIC = 28;


    // handlers' keys
    public final static String HANDLER_BROWSER_FRAGMENT = "msg_handler_browser_fragment";
    /**
     * Key strings name registration slots; two keys with the same string would share one slot,
     * since registering replaces the earlier handler.
     */
    public final static String HANDLER_FILE_BROWSER_LIST = "msg_handler_file_browser_list";

    public final static String HANDLER_FOLDER_PICKER_LIST = "msg_handler_folder_picker_list";

    public static final String HANDLER_FOLDER_PICKER_ACTIVITY = "msg_handler_folder_picker";

    public final static String HANDLER_FILE_PICKER_FRAGMENT = "msg_handler_file_picker_fragment";
    public final static String HANDLER_FILE_PICKER_LIST = "msg_handler_file_picker_list";

    public final static String HANDLER_FILE_PICKER_LIST_MULTI = "msg_handler_file_picker_list_multi";

    public final static String HANDLER_CATEGORY_LIST_UPDATE = "msg_handler_category_list_update";

    public final static String HANDLER_FILE_PICKER_AUDIO_STATE = "msg_handler_picker_button";

    public final static String HANDLER_BROWSER_LIST_VIEW = "msg_handler_browser_list_view";

    public static void send(Message mes, String target) {
        MessageDispatcher.dispach(mes, target);
    }

    public static void send(int what, Object obj, String target) {
        // Fields not set here keep their Message defaults, so arg1 and arg2 are 0.
        Message mes = new Message();
        mes.obj = obj;
        mes.what = what;
        MessageDispatcher.dispach(mes, target);
    }

    public static void send(int what, int arg1, int arg2, String target) {
        Message mes = new Message();
        mes.what = what;
        mes.arg1 = arg1;
        mes.arg2 = arg2;
        MessageDispatcher.dispach(mes, target);
    }

    /**
     * Fills all four payload fields for a single target.
     */
    public static void send(int what, int arg1, int arg2, Object object, String target) {
        Message mes = new Message();
        mes.what = what;
        mes.arg1 = arg1;
        mes.arg2 = arg2;
        mes.obj = object;
        MessageDispatcher.dispach(mes, target);
    }

    /**
     * With several targets, each handler gets its own copy of msg.
     */
    public static void send(Message msg, String[] target) {
        MessageDispatcher.dispach(msg, target);
    }

    /**
     * The receiver sees only what; arg1, arg2 and obj are left unset.
     */
    public static void send(int msg, String target) {
        MessageDispatcher.dispach(msg, target);
    }

    public static void send(int msg, String[] target) {
        MessageDispatcher.dispach(msg, target);
    }

}
