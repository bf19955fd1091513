/*
 * Contract for switching a selection mode on and off and managing which list positions are chosen;
 * SelectionAdapter implements it.
 */
package com.oppo.filemanager.view.mark;

public interface SelectionListener {

    public void setSelectEnabled(boolean enabled);

    public boolean isSelectEnabled();

    public void selectAll();

    public void cancelAll();

    public int getSelectCount();

    public void switchItemSelection(int position);

    void setSelectEnabled(boolean selectEnabled, int position);

}
