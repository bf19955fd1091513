/*
 * Base list adapter that tracks which items are chosen while a selection mode is on. The chosen
 * items live in mSelectionArray and are reached only through getCount and getItem, so an override
 * of those two methods decides what selectAll and switchItemSelection can pick. Turning selection
 * mode off clears the chosen items. Each change to the selection calls notifyDataSetChanged so the
 * list redraws.
 */
package com.oppo.filemanager.view.mark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oppo.util.OppoMultiSelectHelper;

import java.io.File;
import java.util.ArrayList;

public class SelectionAdapter<T> extends BaseAdapter implements SelectionListener {

    private boolean mSelectEnabled = false;

    /**
     * Items are matched by equals in switchItemSelection, so two equal items count as one
     * selection.
     */
    protected ArrayList<T> mSelectionArray = new ArrayList<T>();

    protected OppoMultiSelectHelper mOppoMultiSelectHelper;

    private UpdateSelectionListener mUpdateSelectionListener;

    public void setOppoMultiSelectHelper(OppoMultiSelectHelper oppoMultiSelectHelper) {
        mOppoMultiSelectHelper = oppoMultiSelectHelper;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change the adapter's selection.
     */
    public ArrayList<T> getSelectionArray() {
        return mSelectionArray;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public T getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void setSelectEnabled(boolean selectEnabled) {
        mSelectEnabled = selectEnabled;
        if (!selectEnabled) {
            cancelAll();
        }
    }

    @Override
    public boolean isSelectEnabled() {
        return mSelectEnabled;
    }

    @Override
    public void selectAll() {
        // Clearing first means a repeated select-all never adds an item twice.
        mSelectionArray.clear();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            T object = getItem(i);
            // Files at /u and /i are left out of select-all
            if (object instanceof File) {
                if ((File.separator + "u").equals(((File) object).getAbsolutePath())
                        || (File.separator + "i").equals(((File) object).getAbsolutePath())) {
                    continue;
                }
            }
            mSelectionArray.add(getItem(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public void cancelAll() {
        mSelectionArray.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getSelectCount() {
        return mSelectionArray.size();
    }

    public int getAllCount() {
        return getCount();
    }

    @Override
    public void switchItemSelection(int position) {
        // Example: tapping position 2 twice first adds its item and then removes it, leaving the
        // selection as it was.
        if (mSelectionArray.contains(getItem(position))) {
            mSelectionArray.remove(getItem(position));
        } else {
            mSelectionArray.add(getItem(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing while no UpdateSelectionListener is set.
     */
    public void updateSeletion() {
        if (mUpdateSelectionListener != null) {
            mUpdateSelectionListener.update();
        }
    }

    public void setUpdateSelectionListener(UpdateSelectionListener listener) {
        mUpdateSelectionListener = listener;
    }

    @Override
    public void setSelectEnabled(boolean enabled, int position) {

    }

    public void destoryThread() {

    }
}
