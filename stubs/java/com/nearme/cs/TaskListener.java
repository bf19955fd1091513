/*
 * Stand-in for the cloud disk SDK (com.nearme.cs): hears a transfer task's progress and its end, on the main thread.
 */
package com.nearme.cs;

public abstract class TaskListener {

    protected void onProgress(Task task, long progress, long total) {
    }

    protected void onStatus(Task task, int errorCode, String message) {
    }
}
