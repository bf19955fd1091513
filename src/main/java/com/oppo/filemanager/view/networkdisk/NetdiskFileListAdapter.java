/*
 * Adapts a list of NetdiskFile entries to list rows and tracks which rows are checked during
 * multi-select. The caller hands over the list with setData and switches mark mode with
 * setMarkEnable. In no-account mode, rows show only the item name as a single line of text. Check
 * states live in a sparse map keyed by list position; setSelectedItemCheck, selectAll and
 * deselectAll write it, and getSelectedCount, getSelectedItems and getSelectedItem read it back.
 * Keys are positions, not files, so an entry refers to whatever item now sits at that position;
 * the two item getters skip keys beyond the current list size.
 */
package com.oppo.filemanager.view.networkdisk;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.util.OppoMultiSelectHelper;

import java.util.ArrayList;

public class NetdiskFileListAdapter extends BaseAdapter {
    /**
     * Maps list position to a checked flag. A position can hold false after
     * setSelectedItemCheck(p, false), so readers look at the values and not just the map size.
     */
    private SparseBooleanArray mCheckStates;
    private Context mContext;
    private boolean mIsMark;
    private ArrayList<NetdiskFile> mListViewData;
    private OppoMultiSelectHelper mOppoMultiSelectHelper;
    
    /**
     * When true, getView shows each row as one text line with the item name and hides the icon,
     * details and checkbox.
     */
    private boolean mNoAccountMode = false;

    public NetdiskFileListAdapter(Context mContext) {
        this.mContext = mContext;
        this.mCheckStates = new SparseBooleanArray();
        this.mIsMark = false;
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        // The list is kept by reference, not copied. The cast is unchecked, so the caller must
        // pass an ArrayList of NetdiskFile.
        this.mListViewData = (ArrayList<NetdiskFile>) data;
        handleAdapterUptate();
    }

    public void setOppoMultiSelectHelper(OppoMultiSelectHelper oppoMultiSelectHelper) {
        this.mOppoMultiSelectHelper = oppoMultiSelectHelper;
    }

    /**
     * Replaces the map without notifying the list, so visible checkboxes keep their old state
     * until the next redraw.
     */
    public void resetCheckState() {
        this.mCheckStates = new SparseBooleanArray();
    }

    public void handleAdapterUptate() {
        notifyDataSetChanged();
    }
    
    public void setAccountMode(boolean mode) {
    	mNoAccountMode = mode;
    }

    public void setMarkEnable(boolean b) {
        this.mIsMark = b;
    }
    
    public boolean isMark() {
    	return this.mIsMark;
    }

    public int getCount() {
        return this.mListViewData == null ? 0 : this.mListViewData.size();
    }

    public Object getItem(int position) {
        // With no data this returns Integer 0 rather than an item. Otherwise an out-of-range
        // position throws from ArrayList.get.
        return this.mListViewData == null ? Integer.valueOf(0) : this.mListViewData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the tag. A recycled row may come from the other
        // mode, so both branches below set the visibility of every view.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.netdisk_browser_activity_fileitem, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.empty_text = (TextView) convertView.findViewById(R.id.empty); 
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            // checkbox id from the system framework resources
            holder.checkbox = (CheckBox) convertView.findViewById(201457665);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This mode reads only the name, but the item at this position must still exist in the
        // list.
        if (mNoAccountMode) {
        	String name = mListViewData.get(position).getName();
            holder.text.setVisibility(View.GONE);
            holder.detail.setVisibility(View.GONE);
            holder.empty_text.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.GONE);
            holder.empty_text.setText(name);
        } else {
	        holder.text.setVisibility(View.VISIBLE);
	        holder.detail.setVisibility(View.VISIBLE);
	        holder.empty_text.setVisibility(View.GONE);
	        holder.icon.setVisibility(View.VISIBLE);
	        if (this.mIsMark) {
	            // The slide-in runs only when the checkbox was hidden, so rows that already show
	            // it, such as rows rebound while scrolling, are not animated again. A null helper
	            // just skips the animation.
	            int visible = holder.checkbox.getVisibility();
	            if ((visible != View.VISIBLE) && (this.mOppoMultiSelectHelper != null)) {
	                this.mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper.makeRightIn(this.mContext, holder.checkbox));
	            }
	            holder.checkbox.setVisibility(View.VISIBLE);
	        } else {
	            // This mirrors the case above: the slide-out runs only when leaving mark mode on a
	            // row whose box is still showing.
	            int visible = holder.checkbox.getVisibility();
	            if ((visible == View.VISIBLE) && (this.mOppoMultiSelectHelper != null)) {
	                this.mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper.makeRightOut(this.mContext, holder.checkbox));
	            }
	            holder.checkbox.setVisibility(View.GONE);
	        }
	
	        NetdiskFile item = this.mListViewData.get(position);
	        String name = item.getName();
	        long size = item.getSize();
	        long fileModifyTime = item.getTime();
	        int type = item.getType();
	        
	        holder.text.setText(name);
	        // The stored time is multiplied by 1000 before formatting, so a stored value of 1500
	        // reaches formatDetail as 1500000.
	        holder.detail.setText(NetdiskUtils.formatDetail(fileModifyTime * 1000, type, size, mContext));
	        holder.icon.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
	        // Checked state is written only in mark mode. Outside mark mode the box is hidden, so
	        // stale state on a recycled row is never seen.
	        if (this.mIsMark) {
	            if (isItemCheck(position)) {
	                holder.checkbox.setChecked(true);
	            } else {
	                holder.checkbox.setChecked(false);
	            }
	        }
        }
        return convertView;
    }

    /**
     * Marks positions 0 to count-1 as true, so 3 items give {0:true, 1:true, 2:true}. Keys at or
     * above count that are left from earlier data stay as they were.
     */
    public void selectAll() {
    	int count = this.getCount();
    	for (int i = 0; i < count; i++) {
    		this.mCheckStates.put(i, true);
    	}
    	this.notifyDataSetChanged();
    }

    public void deselectAll() {
    	// Clearing removes every key, so isItemCheck then returns false for every position.
    	this.mCheckStates.clear();
    	this.notifyDataSetChanged();
    }

    /**
     * Counts only true values; keys set to false are not counted.
     */
    public int getSelectedCount() {
        int count = 0;
        if (this.mCheckStates != null) {
            int checkSize = this.mCheckStates.size();
            for (int i=0; i<checkSize; i++) {
                if (this.mCheckStates.valueAt(i)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Does not notify the list, so the row's checkbox changes only on the next redraw.
     */
    public void setSelectedItemCheck(int position, boolean check) {
        if (this.mCheckStates != null) {
            this.mCheckStates.put(position, check);
        }
    }

    /**
     * Returns false when the map is empty or has no key for the position. Otherwise it returns the
     * stored flag, which may be false.
     */
    public boolean isItemCheck(int position) {
    	boolean check = false;
        if ((this.mCheckStates != null) && (this.mCheckStates.size() > 0)) {
        	int index = this.mCheckStates.indexOfKey(position);
        	Log.v("", "index = " + index);
        	if ((index >= 0) && (index <= this.mCheckStates.size())) {
        		check = this.mCheckStates.valueAt(index);
        	}
        }
        return check;
    }
    
    /**
     * Walks the map in ascending key order, so the result follows list order. It returns null, not
     * an empty list, when the map or the data is empty. A map that holds only false entries yields
     * an empty list.
     */
    public ArrayList<NetdiskFile> getSelectedItems() {
    	if ((this.mCheckStates == null) || (this.mListViewData == null)) {
    		return null;
    	}
    	ArrayList<NetdiskFile> items = new ArrayList<NetdiskFile>();
    	int checkSize = this.mCheckStates.size();
    	int count = this.mListViewData.size();
    	if ((checkSize > 0) && (count > 0)) {
	    	for (int i=0; i<checkSize; i++) {
	    		if (this.mCheckStates.valueAt(i)) {
	    			int key = this.mCheckStates.keyAt(i);
	    			// Keys outside 0..size-1 are skipped, since positions can outlive a shorter
	    			// list set later.
	    			if ((key >= 0) && (key < count)) {
	    				items.add(this.mListViewData.get(key));
	    			}
	    		}
	    	}
	    	return items;
    	}
    	return null;
    }

    public NetdiskFile getSelectedItem() {
        if ((this.mCheckStates == null) || (this.mCheckStates.size() <= 0) 
                || (this.mListViewData == null) || (this.mListViewData.size() <= 0)) {
        	return null;
        }
        return innerGetSelectedItem();
    }

    /**
     * indexOfValue finds the first entry holding true, and keys are sorted, so this is the lowest
     * checked position. For example, {1:false, 4:true, 7:true} gives the item at 4. A key past the
     * end of the list gives null.
     */
    private NetdiskFile innerGetSelectedItem() {
    	NetdiskFile netdiskFile  = null;
    	int index = this.mCheckStates.indexOfValue(true);
    	if (index >= 0) {
    		int key = this.mCheckStates.keyAt(index);
    		if ((key >= 0) && (key < this.getCount())) {
    			netdiskFile = this.mListViewData.get(key);
    		}
    	}
    	return netdiskFile;
    }

    class ViewHolder {
        CheckBox checkbox;
        TextView detail;
        ImageView icon;
        TextView text;
        TextView empty_text;
    }
}
