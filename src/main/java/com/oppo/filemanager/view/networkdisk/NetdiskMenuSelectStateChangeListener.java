/*
 * Callback for the select-all menu toggle and for the end of the selection menu.
 */
package com.oppo.filemanager.view.networkdisk;

public interface NetdiskMenuSelectStateChangeListener {
    /**
     * 菜单处于选择全部还是全不选状态
     */
    public void onMenuSelectStateChange(boolean selectAll);

    /**
     * 菜单销毁
     */
    public void onMenuDestroy();
}
