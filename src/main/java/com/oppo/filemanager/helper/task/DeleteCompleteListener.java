/*
 * Callback a delete task fires once its deletion run has finished.
 */
package com.oppo.filemanager.helper.task;

public interface DeleteCompleteListener {
    public void onDeleteComplete();
}
