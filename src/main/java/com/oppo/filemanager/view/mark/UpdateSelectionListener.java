/*
 * Single callback that SelectionAdapter.updateSeletion calls when one is registered.
 */
package com.oppo.filemanager.view.mark;

public interface UpdateSelectionListener {

    public void update();
}
