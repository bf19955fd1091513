/*
 * Routes Android Messages to Handlers registered under string keys in one static map, so any
 * component can reach another by key. Sends to unknown keys, or with null arguments, are silently
 * dropped.
 */
package com.oppo.filemanager.controller;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    // messages handlers
    private static final Map<String, Handler> MSG_HANDLER = new HashMap<String, Handler>();

    public static void register(String key, Handler handler) {
        if (handler == null || key == null) {
            throw new NullPointerException("The handler or key must be an instance.");
        }
        // A second registration under the same key replaces the earlier handler.
        MSG_HANDLER.put(key, handler);
    }
    
    public static void unregister(String key) {
        if (key == null) {
            return;
        }
        // Removing an unknown key does nothing.
        MSG_HANDLER.remove(key);
    }
    
    protected static void dispach(Message msg, String target) {
        if (target == null || msg == null) {
            return;
        }
        Handler handler = MSG_HANDLER.get(target);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    protected static void dispach(Message mes, String[] targets) {
        if (targets == null || mes == null) {
            return;
        }

        for (String key : targets) {
            Handler handler = MSG_HANDLER.get(key);
            if (handler != null) {
                // Each target gets its own copy, since one Message instance can be queued only
                // once; the original itself is not sent.
                handler.sendMessage(Message.obtain(mes));
            }
        }
    }

    protected static void dispach(int msg, String target) {
        if (target == null) {
            return;
        }
        Handler handler = MSG_HANDLER.get(target);
        if (handler != null) {
            // Sends a message carrying only the what code.
            handler.sendEmptyMessage(msg);
        }
    }

    protected static void dispach(int msg, String[] targets) {
        if (targets == null) {
            return;
        }

        for (String key : targets) {
            Handler handler = MSG_HANDLER.get(key);
            if (handler != null) {
                handler.sendEmptyMessage(msg);
            }
        }
    }

}
