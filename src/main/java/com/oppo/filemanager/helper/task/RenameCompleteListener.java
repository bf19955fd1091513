/*
 * Callback that RenameTask calls on the UI thread after a successful rename.
 */
package com.oppo.filemanager.helper.task;

public interface RenameCompleteListener {
    public void onRenameComplete();
}
