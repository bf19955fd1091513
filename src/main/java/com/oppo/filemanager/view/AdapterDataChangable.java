package com.oppo.filemanager.view;

/**
 * Data Changable interface
 *
 */
public interface AdapterDataChangable {
    /**
     * change data
     *
     * @param object
     */
    void setData(Object object);

    /**
     * update
     */
    void update();
}
