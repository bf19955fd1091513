/*
 * Backs an expandable list of garbage-scan categories. Each group row shows a name from the
 * group_item_names array, a size or count, a three-state checkbox and a progress bar, and groups
 * 4, 5 and 6 expand into app-garbage, large-file and duplicate-APK child rows. The scanner feeds
 * data in through setGroupData, the three child-data setters and the progress and finish setters;
 * all of them except setGroupItemProgress and setGroupItemFinish call notifyDataSetChanged.
 * Selection is kept in two layers: mGroupMark records that a whole group is selected, and three
 * selected lists hold per-child picks, which the mark methods and the checkbox callbacks keep
 * consistent with the group mark. The get*SelectedItems methods merge both layers into the items
 * to clean, and the registered OnUpdateButtonStateListener is told whenever a group checkbox
 * changes the selection.
 */
package com.oppo.filemanager.view.garbage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.garbage.AsyncGarbageCleanupHelper.GarbageItem;
import com.oppo.filemanager.view.garbage.AsyncGarbageCleanupHelper.GarbageItemDuplicateApk;
import com.oppo.widget.OppoCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the data source for the list and the listener for group checkboxes; getGroupView
 * registers this adapter as the state-change listener on the checkbox of groups 4, 5 and 6.
 */
public class GarbageExpandAdapter extends BaseExpandableListAdapter implements
        CompoundButton.OnCheckedChangeListener,
        OppoCheckBox.OnStateChangeListener {
    private static final String TAG = "GarbageExpandAdapter";

    private Context mContext = null;

    private LayoutInflater mInflater = null;

    /**
     * Children of group 4; null until setChildData runs, and getChildrenCount then reports zero
     * children for that group, so getChildView is not reached with a null list.
     */
    private List<GarbageItem> mListData = null;
    /**
     * Children of group 5, set by setLargeFileChildDate; while it is null, group 5 reports no
     * children.
     */
    private List<GarbageItem> mLargeFileListData = null;
    /**
     * Children of group 6, set by setDuplicateChildDate; getChildView casts these items to
     * GarbageItemDuplicateApk, so every element must be that subtype.
     */
    private List<GarbageItem> mDuplicateApkListData = null;

    // group name
    private String[] mGroupItemName = null;

    // group size
    private long[] mGroupItemSize = null;

    // progress bar state, 0 shows the progress bar
    private int[] mState = null;
    /**
     * Per-group flag set by setGroupItemFinish; once true, the group row hides its checkbox and
     * progress bar.
     */
    private boolean[] mGroupFinishFlag = null;

    // group item mark<index, mark false or true>
    private HashMap<Integer, Boolean> mGroupMark = null;

    /**
     * Compared with each child's rootPath in getChildView to decide whether the title gets the
     * internal-storage label.
     */
    private String mInternalPath = null;
    /**
     * Counterpart of mInternalPath for the external-storage label, at index 1 of
     * mRootPathResources.
     */
    private String mExternalPath = null;
    /**
     * Index 0 holds the internal label and index 1 the external label; getChildView relies on this
     * order.
     */
    private String[] mRootPathResources = null;

    /**
     * Explicit picks for group 4. While the group mark is true this list can lag behind mListData,
     * because only the mark method, the selection getter and the checkbox callbacks refill it from
     * the full list.
     */
    private List<GarbageItem> mSelectedArray = null;
    /**
     * Explicit picks for group 5, kept in step with mGroupMark the same way as mSelectedArray.
     */
    private List<GarbageItem> mSelectedLargeFileArrary = null;
    /**
     * Explicit picks for group 6, kept in step with mGroupMark the same way as mSelectedArray.
     */
    private List<GarbageItem> mSelectedDuplicateApkArray = null;

    /**
     * Called without a null check by both checkbox callbacks, so it must be set before the user
     * can toggle a group checkbox.
     */
    private OnUpdateButtonStateListener mListener;

    /**
     * Replaces the size text of any group whose size is zero or negative.
     */
    private String mNoGarbageString = null;

    /**
     * When true, every group and child row hides its checkbox and progress bar, and the checkbox
     * callbacks ignore input.
     */
    private boolean mFinishState = false;

    /**
     * Builds every per-group array from the length of group_item_names, so each array covers the
     * same group indices. Every group starts out marked as selected, and every progress state
     * starts at 0.
     */
    public GarbageExpandAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupItemName = context.getResources().getStringArray(
                R.array.group_item_names);
        // Sized to the name array, so every index that getGroupCount exposes has a size slot; each
        // size starts at 0, which shows the no-garbage text until setGroupData runs.
        mGroupItemSize = new long[mGroupItemName.length];
        mGroupMark = new HashMap<Integer, Boolean>();
        mSelectedArray = new ArrayList<GarbageItem>();
        mSelectedLargeFileArrary = new ArrayList<GarbageItem>();
        mSelectedDuplicateApkArray = new ArrayList<AsyncGarbageCleanupHelper.GarbageItem>();

        String internalPathName = mContext.getResources().getString(R.string.internal);
        String externalPathName = mContext.getResources().getString(R.string.external);
        // Index order must match the lookups in getChildView: internal first, external second.
        mRootPathResources = new String[] { internalPathName, externalPathName };

        mInternalPath = Environment.getInternalSdPath(mContext);

        mExternalPath = Environment.getExternalSdPath(mContext);
        mNoGarbageString = mContext.getResources().getString(R.string.no_garbage);

        // Java fills new int arrays with 0, and 0 means scanning, so every row shows a progress
        // bar with its checkbox hidden until a non-zero state is set.
        mState = new int[mGroupItemName.length];
        mGroupFinishFlag = new boolean[mGroupItemName.length];
        // Marks every group as fully selected by default; mGroupItemSize has the same length as
        // the name array, so this covers every group.
        for (int i = 0; i < mGroupItemSize.length; i++) {
            mGroupMark.put(i, true);
        }

        // no group has finished yet
        for (int i = 0; i < mGroupItemName.length; i++) {
            mGroupFinishFlag[i] = false;
        }
    }

    /**
     * Flips all rows into the finished look and refreshes at once.
     */
    public void setFinishState(boolean state) {
        mFinishState = state;
        notifyDataSetChanged();
    }

    /**
     * Accepts any object but casts it to a list; the generic cast checks only that it is a List,
     * so a wrong element type fails later when an item is read. Earlier picks for group 4 are
     * dropped because they may not belong to the new list.
     */
    public void setChildData(Object data) {
        mListData = (List<GarbageItem>) data;
        mSelectedArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the change shows on the next notifyDataSetChanged, for example
     * from setGroupData. Indices past the array end throw.
     */
    public void setGroupItemFinish(int groupPosition) {
        if (mGroupFinishFlag != null) {
            mGroupFinishFlag[groupPosition] = true;
        }
    }

    /**
     * Replaces the large-file children and drops the previous large-file picks before refreshing.
     */
    public void setLargeFileChildDate(Object data) {
        mLargeFileListData = (List<GarbageItem>) data;
        mSelectedLargeFileArrary.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the duplicate-APK children and drops the previous picks; every element must be a
     * GarbageItemDuplicateApk for getChildView to work.
     */
    public void setDuplicateChildDate(Object data) {
        mDuplicateApkListData = (List<GarbageItem>) data;
        mSelectedDuplicateApkArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Positions past the last group are ignored without a refresh, while a negative position
     * throws from the array access. Group 3 treats the value as a count rather than bytes.
     */
    public void setGroupData(int position, long groupSize) {
        if (position < mGroupItemSize.length) {
            mGroupItemSize[position] = groupSize;
            notifyDataSetChanged();
        }
    }

    /**
     * No bounds check and no refresh; a state of 0 shows the progress bar for that group on the
     * next redraw.
     */
    public void setGroupItemProgress(int pos, int state) {
        mState[pos] = state;
    }

    /**
     * Sets the same progress state on every group and redraws, for example 0 to restart scanning
     * everywhere.
     */
    public void setAllGroupItemProgress(int state) {
        for (int i = 0; i < mGroupItemName.length; i++) {
            mState[i] = state;
        }
        notifyDataSetChanged();
    }

    /**
     * Throws for an index outside the group array, like the setter.
     */
    public int getGroupItemProgressState(int pos) {
        return mState[pos];
    }

    /**
     * Collects the indices 0 to 6 whose mark is true. For example, marks {0: true, 4: false, 5:
     * true} give [0, 5]; missing keys count as unmarked.
     */
    public ArrayList getGroupMarkItem() {
        ArrayList<Integer> markArray = new ArrayList<Integer>();
        if (mGroupMark != null) {
            for (int index = 0; index <= 6; index++) {
                if (mGroupMark.containsKey(index) && mGroupMark.get(index)) {
                    markArray.add(index);
                }
                }
        }
        return markArray;
    }

    /**
     * Clears every explicit pick and sets every group mark to false, so every selection getter
     * then returns an empty list.
     */
    public void cancelAllMark() {
        mSelectedArray.clear();
        mSelectedLargeFileArrary.clear();
        mSelectedDuplicateApkArray.clear();
        if (mGroupMark != null) {
        for (int i = 0; i < mGroupItemSize.length; i++) {
            mGroupMark.put(i, false);
        }
        }
        notifyDataSetChanged();
    }

    /*
     * mark app garbage item child, a child is a garbage item
     */
    public void markAppGarbageChildItem(int groupPosition, int childPosition) {
        // Toggles one app-garbage child. If the group mark is true, the picks are first expanded
        // to the full list, so removing one child leaves the rest selected. Example: 3 children,
        // group marked, tap child 1 → picks become all 3, child 1 is removed, 2 ≠ 3, so the mark
        // drops to false and the group shows the partial state.
        if (groupPosition == 4) {
            if (mListData != null && childPosition < mListData.size()) {
                GarbageItem item = mListData.get(childPosition);
                // A missing key is treated like false, so the explicit picks are used as they
                // stand.
                if (mGroupMark != null && mGroupMark.containsKey(groupPosition)) {
                    boolean markParent = mGroupMark.get(groupPosition);
                    if (markParent) {
                        mSelectedArray.clear();
                        mSelectedArray.addAll(mListData);
                    }
                }
                // GarbageItem equality decides membership, so duplicates are matched by equals
                // rather than by position.
                if (mSelectedArray.contains(item)) {
                    mSelectedArray.remove(item);
                } else {
        mSelectedArray.add(item);
                }
                if (mGroupMark != null) {
                    // Recomputes the group mark from the count, so picking the last missing child
                    // turns the mark back to true and the group checkbox to fully checked.
                    if (mSelectedArray.size() != mListData.size()) {
                        mGroupMark.put(groupPosition, false);
                    } else {
                        mGroupMark.put(groupPosition, true);
     }
                }
                notifyDataSetChanged();
            }
        }
    }

    /*
     * mark large file child, a child is a file
     */
    public void markLargeFileChildItem(int groupPosition, int childPosition) {
        // Same toggle rules as the app-garbage method, applied to group 5 and its own pick list;
        // calls with any other group, a null list or an out-of-range child do nothing.
        if (groupPosition == 5) {
            if (mLargeFileListData != null && childPosition < mLargeFileListData.size()) {
                GarbageItem item = mLargeFileListData.get(childPosition);
                if (mGroupMark != null && mGroupMark.containsKey(groupPosition)) {
                    boolean markParent = mGroupMark.get(groupPosition);
                    if (markParent) {
                        mSelectedLargeFileArrary.clear();
                        mSelectedLargeFileArrary.addAll(mLargeFileListData);
                    }
                }
                if (mSelectedLargeFileArrary.contains(item)) {
                    mSelectedLargeFileArrary.remove(item);
                } else {
                    mSelectedLargeFileArrary.add(item);
                }
                if (mGroupMark != null) {
                    // Equal counts mean every large file is picked, so the group becomes fully
                    // marked again.
                    if (mSelectedLargeFileArrary.size() != mLargeFileListData.size()) {
                        mGroupMark.put(groupPosition, false);
                    } else {
                        mGroupMark.put(groupPosition, true);
            }
        }
                notifyDataSetChanged();
            }
        }
    }

    /*
     * mark duplicate apk child, a child is a file
     */
    public void markDuplicateApkChildItem(int groupPosition, int childPosition) {
        // Same toggle rules for group 6. Unlike the other two mark methods, a wrong group, a null
        // list or a bad position logs an error instead of returning silently.
        if (groupPosition == 6 && mDuplicateApkListData != null
                && childPosition < mDuplicateApkListData.size()) {
                GarbageItem item = mDuplicateApkListData.get(childPosition);
                if (mGroupMark != null && mGroupMark.containsKey(groupPosition)) {
                    boolean markParent = mGroupMark.get(groupPosition);
                    if (markParent) {
                        mSelectedDuplicateApkArray.clear();
                        mSelectedDuplicateApkArray.addAll(mDuplicateApkListData);
                    }
                }
                if (mSelectedDuplicateApkArray.contains(item)) {
                    mSelectedDuplicateApkArray.remove(item);
                } else {
                    mSelectedDuplicateApkArray.add(item);
                }
                if (mGroupMark != null) {
                    // Equal counts restore the full group mark.
                    if (mSelectedDuplicateApkArray.size() != mDuplicateApkListData.size()) {
                        mGroupMark.put(groupPosition, false);
                    } else {
                        mGroupMark.put(groupPosition, true);
        }
                }
                notifyDataSetChanged();
        } else {
            Log.e(TAG, "mark duplicate apk child item error ,list may be null ," +
                    "or get a wrong child position");
        }
    }

    /**
     * Counts only explicit picks. While the group mark is true and no refill has run, this can be
     * lower than the number of children.
     */
    public int getChildMarkItem() {
        return mSelectedArray != null ? mSelectedArray.size() : 0;
    }

    /**
     * Counts explicit large-file picks, with the same limit as getChildMarkItem.
     */
    public int getLargeFileChildMarkItem() {
        return mSelectedLargeFileArrary != null ? mSelectedLargeFileArrary.size() : 0;
    }

    /**
     * Counts explicit duplicate-APK picks, with the same limit as getChildMarkItem.
     */
    public int getDuplicateApkChildMarkItem() {
        return mSelectedDuplicateApkArray != null ? mSelectedDuplicateApkArray.size() : 0;
    }

    /**
     * Merges both layers: a true group mark with a non-empty child list refills the picks from
     * every child first. The adapter's own list is returned, so changes made by the caller change
     * the adapter's selection.
     */
    public List<GarbageItem> getAppGargbageSelectedItems() {
        if (mGroupMark != null && mGroupMark.containsKey(4)) {
            boolean markParent = mGroupMark.get(4);
            if (markParent && mListData != null && mListData.size() > 0) {
                mSelectedArray.clear();
                mSelectedArray.addAll(mListData);
            }
        }

        return mSelectedArray;
    }

    /**
     * Same merge for large files; returns the adapter's own pick list.
     */
    public List<GarbageItem> getLargeGarbageSelectedItems() {
        if (mGroupMark != null && mGroupMark.containsKey(5)) {
            boolean markParent = mGroupMark.get(5);
            if (markParent && mLargeFileListData != null && mLargeFileListData.size() > 0) {
                mSelectedLargeFileArrary.clear();
        mSelectedLargeFileArrary.addAll(mLargeFileListData);
            }
        }

        return mSelectedLargeFileArrary;
    }

    /**
     * Same merge for duplicate APKs; returns the adapter's own pick list.
     */
    public List<GarbageItem> getDuplicateApkSelectedItems() {
        if (mGroupMark != null && mGroupMark.containsKey(6)) {
            boolean markParent = mGroupMark.get(6);
            if (markParent && mDuplicateApkListData != null && mDuplicateApkListData.size() > 0) {
                mSelectedDuplicateApkArray.clear();
                mSelectedDuplicateApkArray.addAll(mDuplicateApkListData);

    }
        }

        return mSelectedDuplicateApkArray;
    }

    /**
     * Flips the group mark, treating a missing key as false, so the first call on an unknown group
     * marks it. The pick lists are left alone; the getters reconcile them later.
     */
    public void markGroupItem(int groupPosition) {
        if (mGroupMark != null) {
            boolean isMark = false;
            if (mGroupMark.containsKey(groupPosition)) {
        isMark = mGroupMark.get(groupPosition);
            }
            mGroupMark.put(groupPosition, !isMark);
        notifyDataSetChanged();
}
    }

    /**
     * Returns null for groups without children and for child lists that are not set yet; an
     * out-of-range child index throws from List.get.
     */
    @Override
    public GarbageItem getChild(int groupPosition, int childPosition) {
        if (mGroupItemName != null && groupPosition == 4 && mListData != null) {
            return mListData.get(childPosition);
        } else if (mGroupItemName != null && groupPosition == 5 && mLargeFileListData != null) {
            return mLargeFileListData.get(childPosition);
        } else if (mGroupItemName != null && groupPosition == 6 && mDuplicateApkListData != null) {
            return mDuplicateApkListData.get(childPosition);
        }
        return null;
    }

    /**
     * Ids are just positions, which fits hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one child row. Its checkbox shows checked when the whole group is marked or when the
     * item is among the explicit picks. The title is the item path relative to its root, with a
     * storage label in front when the root matches a known storage path.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.child_item_layout, null);
            holder = findChildView(convertView);
        } else {
            // A recycled view whose tag is not a ChildViewHolder is replaced with a freshly
            // inflated row instead of being cast.
            boolean bChildView = convertView.getTag() instanceof ChildViewHolder;
            if (!bChildView) {
                convertView = mInflater.inflate(R.layout.child_item_layout, null);
                holder = findChildView(convertView);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
        }
        GarbageItem item = null;
        String rootPathName = null;
        if (groupPosition == 4) {
            item = mListData.get(childPosition);
            // A true group mark overrides the explicit picks, which may still be stale at this
            // point.
            if (mGroupMark != null && mGroupMark.containsKey(groupPosition)) {
                boolean markParent = mGroupMark.get(groupPosition);
                if (markParent) {
                    holder.mCheckBox.setChecked(markParent);
                } else {
                    if (mSelectedArray.contains(item)) {
                        holder.mCheckBox.setChecked(true);
        } else {
                        holder.mCheckBox.setChecked(false);
                    }
                }
            } else {
                if (mSelectedArray.contains(item)) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                    }
            }

            //display name
            String path = item.path.substring(item.rootPath.length());

            // Example: rootPath "/r" and path "/r/a/b" give "/a/b"; if "/r" is the internal path,
            // the title is anotherName + "[" + internal label + "/a/b]". An unknown root leaves
            // the label out.
            if (item.rootPath.equals(mInternalPath)) {
                rootPathName = mRootPathResources[0];
            } else if (item.rootPath.equals(mExternalPath)) {
                rootPathName = mRootPathResources[1];
            }

            if (rootPathName != null) {
                holder.mTitle.setText(
                        item.anotherName + "[" + rootPathName + path + "]");
            } else {
                holder.mTitle.setText(item.anotherName + "[" + path + "]");
                }
            // Sizes are shown in a readable byte format by Utils.
            holder.mSizeInfo.setText(Utils.byteCountToDisplaySize(item.size));
        }

        // Large-file rows use the same checkbox rules with their own pick list, and their title
        // has no anotherName or brackets.
        if (groupPosition == 5) {
            item = mLargeFileListData.get(childPosition);
            if (mGroupMark != null && mGroupMark.containsKey(groupPosition)) {
                boolean markParent = mGroupMark.get(groupPosition);
                if (markParent) {
                    holder.mCheckBox.setChecked(markParent);
                } else {
                    if (mSelectedLargeFileArrary.contains(item)) {
                        holder.mCheckBox.setChecked(true);
            } else {
                        holder.mCheckBox.setChecked(false);
                    }
                }
            } else {
                if (mSelectedLargeFileArrary.contains(item)) {
                    holder.mCheckBox.setChecked(true);
                } else {
                            holder.mCheckBox.setChecked(false);
                        }
                    }

            String path = item.path.substring(item.rootPath.length());
            if (item.rootPath.equals(mInternalPath)) {
                rootPathName = mRootPathResources[0];
            } else if (item.rootPath.equals(mExternalPath)) {
                rootPathName = mRootPathResources[1];
            }
            // Only the storage label and the relative path are shown, for example internal label +
            // "/a/b".
            if (rootPathName != null) {
                holder.mTitle.setText(rootPathName + path);
            } else {
                holder.mTitle.setText(path);
            }
            holder.mSizeInfo.setText(Utils.byteCountToDisplaySize(item.size));
        }

        // Duplicate-APK rows use the same checkbox and title rules as large files, plus a
        // background colour.
        if (groupPosition == 6) {
            item = mDuplicateApkListData.get(childPosition);
            if (mGroupMark != null && mGroupMark.containsKey(groupPosition)) {
                boolean markParent = mGroupMark.get(groupPosition);
                if (markParent) {
                    holder.mCheckBox.setChecked(markParent);
                } else {
                    if (mSelectedDuplicateApkArray.contains(item)) {
                        holder.mCheckBox.setChecked(true);
        } else {
                        holder.mCheckBox.setChecked(false);
                    }
                }
            } else {
                if (mSelectedDuplicateApkArray.contains(item)) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }
            }

            String path = item.path.substring(item.rootPath.length());
            if (item.rootPath.equals(mInternalPath)) {
                rootPathName = mRootPathResources[0];
            } else if (item.rootPath.equals(mExternalPath)) {
                rootPathName = mRootPathResources[1];
            }

            if (rootPathName != null) {
                holder.mTitle.setText(rootPathName + path);
            } else {
                holder.mTitle.setText(path);
            }
            holder.mSizeInfo.setText(Utils.byteCountToDisplaySize(item.size));

            // Consecutive duplicate sets alternate between two backgrounds by the parity of
            // apkGroup: even uses bg1 and odd uses bg2, so adjacent sets stay visually distinct.
            int apkGroup = ((GarbageItemDuplicateApk)item).apkGroup;
            if (apkGroup%2 == 0) {
                convertView.setBackgroundColor(
                        mContext.getResources().getColor(R.color.garbage_apks_duplicate_bg1));
            } else {
                convertView.setBackgroundColor(
                        mContext.getResources().getColor(R.color.garbage_apks_duplicate_bg2));
            }
        }

        //progrss bar display
        if (mState[groupPosition] == 0) {
            // State 0 means this group is still scanning, so the progress bar takes the checkbox's
            // place.
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mBar.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mBar.setVisibility(View.GONE);
        }

        // The finished state overrides the progress state and hides both controls.
        if (mFinishState) {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only groups 4, 5 and 6 can have children; every other group, and a group whose list is not
     * set yet, reports 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (mGroupItemName != null && groupPosition == 4 && mListData != null) {
            return mListData.size();
        } else if (mGroupItemName != null && groupPosition == 5 && mLargeFileListData != null) {
            return mLargeFileListData.size();
        } else if (mGroupItemName != null && groupPosition == 6 && mDuplicateApkListData != null) {
            return mDuplicateApkListData.size();
        }
        return 0;
    }

    /**
     * Throws for an index outside the name array.
     */
    @Override
    public String getGroup(int groupPosition) {
        return mGroupItemName != null ? mGroupItemName[groupPosition] : null;
    }

    @Override
    public int getGroupCount() {
        return mGroupItemName != null ? mGroupItemName.length : 0;
    }

    /**
     * Type 1 selects the checkbox-style layout for the three expandable groups; type 0 is used for
     * all others.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (6 == groupPosition ||
                4 == groupPosition ||
                5 == groupPosition) {
            return 1;
        }

        return 0;
    }

    /**
     * Must match the number of distinct values getGroupType returns, 0 and 1, for view recycling
     * to keep layouts apart.
     */
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
                return groupPosition;
    }

    /**
     * Binds one group row: title, size text, expand-indicator rotation for groups 4 to 6, the
     * three-state checkbox and the progress or finished look.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder holder = null;
        // A new row uses the layout for its type; recycled rows come back with a matching type
        // because getGroupType and getGroupTypeCount agree.
        if (convertView == null) {
            int type = getGroupType(groupPosition);
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.group_item_layout, null);
            } else if (type == 1) {
                convertView = mInflater.inflate(R.layout.group_item_layout_checkboxstyle, null);
            }
            holder = findGroupView(convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(mGroupItemName[groupPosition]);
        Log.v(TAG, "isExpanded = " + isExpanded + "; groupPosition = " + groupPosition);
        // The tag carries the group index that onStateChanged and onCheckedChanged read back.
        holder.mCheckBox.setTag(groupPosition);
        // Only the expandable groups show the indicator and take checkbox input through
        // onStateChanged.
        if (groupPosition == 4) {
            // rotate the expand indicator
            holder.mImageViewParent.setVisibility(View.VISIBLE);
            holder.mCheckBox.setClickable(true);
            holder.mCheckBox.setOnStateChangeListener(this);
            // The last seen expanded state is kept in a field, so the 300 ms rotation runs only
            // when the state changes, and not on every redraw; fillAfter keeps the arrow at its
            // end angle.
            if (isExpanded) {
                if (isExpanded != mIsAppGargbageItemExpanded) {
                    // Expanding turns the arrow from 0 to 180 degrees around its centre, using the
                    // view's current size.
                    Animation a = new RotateAnimation(0, 180, holder.mImageView.getWidth() / 2, holder.mImageView.getHeight() / 2);
                    a.setDuration(300);
                    a.setFillAfter(true);
                    holder.mImageView.startAnimation(a);
                    mIsAppGargbageItemExpanded = isExpanded;
        }
            } else {
        if (isExpanded != mIsAppGargbageItemExpanded) {
            // Collapsing turns the arrow back from 180 to 0 degrees.
            Animation a = new RotateAnimation(180, 0, holder.mImageView.getWidth() / 2, holder.mImageView.getHeight() / 2);
            a.setDuration(300);
            a.setFillAfter(true);
            holder.mImageView.startAnimation(a);
                    mIsAppGargbageItemExpanded = isExpanded;
                }
            }

        } else if (groupPosition == 5) {
            // Large-file group: same indicator logic, tracked in mIsLargeFileItemExpanded.
            holder.mImageViewParent.setVisibility(View.VISIBLE);
            holder.mCheckBox.setClickable(true);
            holder.mCheckBox.setOnStateChangeListener(this);
            if (isExpanded) {
                if (isExpanded != mIsLargeFileItemExpanded) {
	        Animation a = new RotateAnimation(0, 180, holder.mImageView.getWidth() / 2, holder.mImageView.getHeight() / 2);
	        a.setDuration(300);
	        a.setFillAfter(true);
	        holder.mImageView.startAnimation(a);
                    mIsLargeFileItemExpanded = isExpanded;
	    }
                    } else {
                if (isExpanded != mIsLargeFileItemExpanded) {
                    Animation a = new RotateAnimation(180, 0, holder.mImageView.getWidth() / 2, holder.mImageView.getHeight() / 2);
                    a.setDuration(300);
                    a.setFillAfter(true);
                    holder.mImageView.startAnimation(a);
                    mIsLargeFileItemExpanded = isExpanded;
                }
            }
        } else if (groupPosition == 6) {
            // Duplicate-APK group: same indicator logic, tracked in mIsDuplicateAPKItemExpanded.
            holder.mImageViewParent.setVisibility(View.VISIBLE);
            holder.mCheckBox.setClickable(true);
            holder.mCheckBox.setOnStateChangeListener(this);
            if (isExpanded) {
                if (isExpanded != mIsDuplicateAPKItemExpanded) {
                    Animation a = new RotateAnimation(0, 180, holder.mImageView.getWidth() / 2,
                            holder.mImageView.getHeight() / 2);
                    a.setDuration(300);
                    a.setFillAfter(true);
                    holder.mImageView.startAnimation(a);
                    mIsDuplicateAPKItemExpanded = isExpanded;
                }
            } else {
                if (isExpanded != mIsDuplicateAPKItemExpanded) {
                    Animation a = new RotateAnimation(180, 0, holder.mImageView.getWidth() / 2,
                            holder.mImageView.getHeight() / 2);
                    a.setDuration(300);
                    a.setFillAfter(true);
                    holder.mImageView.startAnimation(a);
                    mIsDuplicateAPKItemExpanded = isExpanded;
                }
            }
        } else {
            // Non-expandable groups hide the indicator and leave their checkbox non-clickable.
            holder.mCheckBox.setClickable(false);
            holder.mImageViewParent.setVisibility(View.GONE);
        }

        // Group 3 stores a count rather than bytes, so its value goes into the
        // garbage_folder_count string.
        if (groupPosition == 3) {
            holder.mSizeInfo.setText(
                    mContext.getResources().getString(R.string.garbage_folder_count,
                            mGroupItemSize[groupPosition]));
        } else {
            holder.mSizeInfo.setText(Utils.byteCountToDisplaySize(mGroupItemSize[groupPosition]));
        }

        // Applied last, so a size of zero or less always shows the no-garbage text, for group 3 as
        // well.
        if (mGroupItemSize[groupPosition] <= 0) {
            holder.mSizeInfo.setText(mNoGarbageString);
        }
        // display checkbox checked status
        if (mGroupMark == null) {
            // Checkbox states: 0 is unchecked, 1 is partly checked and 2 is fully checked.
            holder.mCheckBox.setState(0);
        } else {
            // Groups without a mark entry show as unchecked.
            if (!mGroupMark.containsKey(groupPosition)) {
                holder.mCheckBox.setState(0);
            } else {
                boolean markParent = mGroupMark.get(groupPosition);
                if (groupPosition == 4) {
                    // Partial state example: 5 children, group mark false, 2 picks → 0 < 2 < 5, so
                    // state 1. With 0 picks, or when the group is marked, the state is 0 or 2
                    // instead.
                    int selectedChildNum = mSelectedArray.size();

                    boolean partSelected = false;
                    if (!mGroupMark.get(groupPosition) && selectedChildNum > 0) {
                        if (mListData != null && selectedChildNum < mListData.size()) {
                            partSelected = true;
                        }
                    }

                    // Partial wins over the mark; it can only be set when the mark is false
                    // anyway.
                    if (partSelected) {
                        holder.mCheckBox.setState(1);
                        Log.d("chenxw", "adapter get group view part select");
                    } else if (markParent) {
        holder.mCheckBox.setState(2);
        } else {
        holder.mCheckBox.setState(0);
        }
                } else if (groupPosition == 5) {
                    // Large-file group: same partial test against its own pick list.
                    int selectedChildNum = mSelectedLargeFileArrary.size();

                    boolean partSelected = false;
                    if (!mGroupMark.get(groupPosition) && selectedChildNum > 0) {
                        if (mLargeFileListData != null && selectedChildNum < mLargeFileListData.size()) {
                            partSelected = true;
                        }
                    }

                    if (partSelected) {
                        holder.mCheckBox.setState(1);
                        Log.d("chenxw", "adapter get group view part select");
                    } else if (markParent) {
                        holder.mCheckBox.setState(2);
                    } else {
                        holder.mCheckBox.setState(0);
                    }
                } else if (groupPosition == 6) {
                    // Duplicate-APK group: same partial test against its own pick list.
                    int selectedChildNum = mSelectedDuplicateApkArray.size();

                    boolean partSelected = false;
                    if (!mGroupMark.get(groupPosition) && selectedChildNum > 0) {
                        if (mDuplicateApkListData != null &&
                                selectedChildNum < mDuplicateApkListData.size()) {
                            partSelected = true;
                        }
                    }

                    if (partSelected) {
                        holder.mCheckBox.setState(1);
                        Log.d("chenxw", "GarbageExpandAdapter get group view part selected");
                    } else if (markParent) {
                        holder.mCheckBox.setState(2);
                    } else {
                        holder.mCheckBox.setState(0);
                    }
                } else {
                    // Groups without children have no partial state; only the mark decides.
                    if (markParent) {
                        holder.mCheckBox.setState(2);
                    } else {
                        holder.mCheckBox.setState(0);
                    }
                }
            }
        }

        //progrss bar display
        if (mState[groupPosition] == 0) {
            // Scanning groups hide the checkbox and show the progress bar.
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mBar.setVisibility(View.GONE == View.GONE ? View.VISIBLE : View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mBar.setVisibility(View.GONE);
        }

        // group finished, or end of scan and clean
        if (mGroupFinishFlag[groupPosition] || mFinishState) {
            // A finished group, or a finished scan, hides both controls; the finish icon appears
            // only if the checkbox was not in state 0, meaning something in the group was
            // selected.
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mBar.setVisibility(View.GONE);
            if (holder.mCheckBox.getState() != 0) {
                holder.mFinishView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Ids are positions, so they are not stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child reports selectable, so the list delivers taps on child rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
    }

    /**
     * Caches the group row's subviews; it is stored as the row's tag by findGroupView.
     */
    private class GroupViewHolder {
        View mImageViewParent;
        ImageView mImageView;
        TextView mTitle;
        TextView mSizeInfo;
        OppoCheckBox mCheckBox;
        ProgressBar mBar;
        ImageView mFinishView;
    }

    /**
     * Caches the child row's subviews; getChildView checks the tag type before reusing it.
     */
    private class ChildViewHolder {
        TextView mTitle;
        TextView mSizeInfo;
        CheckBox mCheckBox;
        ProgressBar mBar;
    }

    /**
     * Last expanded state seen for each expandable group, compared in getGroupView so the
     * indicator animates only on a change.
     */
    private boolean mIsAppGargbageItemExpanded = false;
    private boolean mIsLargeFileItemExpanded = false;
    private boolean mIsDuplicateAPKItemExpanded = false;

    /**
     * Looks up every group subview once and stores the holder as the view's tag for reuse.
     */
    private GarbageExpandAdapter.GroupViewHolder findGroupView(View view) {
        GarbageExpandAdapter.GroupViewHolder gHolder = new GarbageExpandAdapter.GroupViewHolder();
        gHolder.mImageViewParent = view.findViewById(R.id.group_image_parent);
        gHolder.mImageView = (ImageView) view.findViewById(R.id.group_image);
        gHolder.mTitle = (TextView) view.findViewById(R.id.group_name);
        gHolder.mSizeInfo = (TextView) view.findViewById(R.id.group_size);
        gHolder.mCheckBox = (OppoCheckBox) view.findViewById(R.id.group_picker);
        gHolder.mBar = (ProgressBar) view.findViewById(R.id.group_progress);
        gHolder.mFinishView = (ImageView) view.findViewById(R.id.finish_view);
        view.setTag(gHolder);
        return gHolder;
    }

    /**
     * Looks up child subviews once and tags the view with the holder.
     */
    private ChildViewHolder findChildView(View view) {
        ChildViewHolder cHolder = new ChildViewHolder();
        cHolder.mTitle = (TextView) view.findViewById(R.id.child_name);
        cHolder.mSizeInfo = (TextView) view.findViewById(R.id.child_size);
        cHolder.mCheckBox = (CheckBox) view.findViewById(R.id.child_picker);
        cHolder.mBar = (ProgressBar) view.findViewById(R.id.child_progress);
        // The child checkbox is non-clickable, so it only shows the state set in getChildView.
        cHolder.mCheckBox.setClickable(false);
        view.setTag(cHolder);
        return cHolder;
    }

    /**
     * Same select-all or select-none logic as onStateChanged, driven by a plain checked flag: if
     * the flag differs from the group mark, the mark is set to it and the pick list is cleared,
     * then refilled with every child when checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedOld) {
        // Relies on the Integer tag set in getGroupView; a button without one would fail here.
        int pos = (Integer) buttonView.getTag();
        boolean isCheckedNew = isCheckedOld;
        if (pos == 4) {
            // Input is ignored while the group is scanning (state 0) or after the whole run has
            // finished.
            if (mState[pos] == 0 || mFinishState) {
                return; // do nothing when scan
            }

            boolean isMark = false;
            if (mGroupMark != null && mGroupMark.containsKey(pos)) {
        isMark = mGroupMark.get(pos);
        }
        
            if (isCheckedNew != isMark) {
                if (mGroupMark != null) {
                    mGroupMark.put(pos, isCheckedNew);
                }
                mSelectedArray.clear();
                if (isCheckedNew && mListData != null && mListData.size() > 0) {
                    mSelectedArray.addAll(mListData);
    }
                // The listener is told before the redraw; it must already be set.
                mListener.onUpdate();
                notifyDataSetChanged();
            }
        }

        if (pos == 5) {
            if (mState[pos] == 0 || mFinishState) {
                return; // do nothing when scan
            } else {
                boolean isMark = false;
                if (mGroupMark != null && mGroupMark.containsKey(pos)) {
                    isMark = mGroupMark.get(pos);
                }

                if (isCheckedNew != isMark) {
                    if (mGroupMark != null) {
        mGroupMark.put(pos, isCheckedNew);
    }
                    mSelectedLargeFileArrary.clear();
                    if (isCheckedNew && mLargeFileListData != null && mLargeFileListData.size() > 0) {
                        mSelectedLargeFileArrary.addAll(mLargeFileListData);
                    }
                    mListener.onUpdate();
                    notifyDataSetChanged();
                }
            }
        }

        // Here the scanning case is an empty branch rather than a return; nothing follows it, so
        // the result is the same.
        if (pos == 6) {
            if (mState[pos] == 0 || mFinishState) {
                //do nothing when scan
            } else {
                boolean isMark = false;
                if (mGroupMark != null && mGroupMark.containsKey(pos)) {
                    isMark = mGroupMark.get(pos);
                }

                if (isCheckedNew != isMark) {
                    if (mGroupMark != null) {
        mGroupMark.put(pos, isCheckedNew);
        }
                    mSelectedDuplicateApkArray.clear();
                    if (isCheckedNew && mDuplicateApkListData != null
                            && mDuplicateApkListData.size() > 0) {
                        mSelectedDuplicateApkArray.addAll(mDuplicateApkListData);
        }
                    mListener.onUpdate();
                    notifyDataSetChanged();
                    }
            }
        }
    }

    /**
     * Handles taps on the group checkbox of groups 4 to 6: only state 2 means select all, and any
     * other state clears the group. A change that matches the current mark does nothing.
     */
    @Override
    public void onStateChanged(OppoCheckBox w, int state) {
        // The group index comes from the tag set in getGroupView.
        int pos = (Integer) w.getTag();
        if (pos == 4) {
            if (mState[pos] == 0 || mFinishState) {
                return; // do nothing when scan
            } else {
                // Example: a partly checked group that is tapped to state 2 gives true, so the
                // mark becomes true and every child is picked; a tap to state 0 gives false and
                // clears all picks.
                boolean isCheckedNew = false;
                // state 2 is fully checked
                if (state == 2) {
                    isCheckedNew = true;
                }

                boolean isMark = false;
                if (mGroupMark != null && mGroupMark.containsKey(pos)) {
                    isMark = mGroupMark.get(pos);
                }

                // Skipping equal states avoids clearing the picks and notifying the listener when
                // nothing changed.
                if (isCheckedNew != isMark) {
                    if (mGroupMark != null) {
                        mGroupMark.put(pos, isCheckedNew);
                    }
                    // Clearing first makes the pick list either empty or the full child list,
                    // never a mix.
                    mSelectedArray.clear();
                    if (isCheckedNew && mListData != null && mListData.size() > 0) {
                        mSelectedArray.addAll(mListData);
                    }
                    mListener.onUpdate();
                    notifyDataSetChanged();
                }
            }
        }

        // Same handling for the large-file group and its pick list.
        if (pos == 5) {
            if (mState[pos] == 0 || mFinishState) {
                return; // do nothing when scan
            } else {
                boolean isCheckedNew = false;
                if (state == 2) {
                    isCheckedNew = true;
                }

                boolean isMark = false;
                if (mGroupMark != null && mGroupMark.containsKey(pos)) {
                    isMark = mGroupMark.get(pos);
                }

                if (isCheckedNew != isMark) {
                    if (mGroupMark != null) {
                        mGroupMark.put(pos, isCheckedNew);
                    }
                    mSelectedLargeFileArrary.clear();
                    if (isCheckedNew && mLargeFileListData != null && mLargeFileListData.size() > 0) {
                        mSelectedLargeFileArrary.addAll(mLargeFileListData);
                    }
                    mListener.onUpdate();
                    notifyDataSetChanged();
                }
            }
        }

        // Same handling for the duplicate-APK group; the scanning case is an empty branch with
        // nothing after it.
        if (pos == 6) {
            if (mState[pos] == 0 || mFinishState) {
                //do nothing when scan
            } else {
                boolean isCheckedNew = false;
                if (state == 2) {
                    isCheckedNew = true;
                }

                boolean isMark = false;
                if (mGroupMark != null && mGroupMark.containsKey(pos)) {
                    isMark = mGroupMark.get(pos);
                }

                if (isCheckedNew != isMark) {
                    if (mGroupMark != null) {
                        mGroupMark.put(pos, isCheckedNew);
                    }
                    mSelectedDuplicateApkArray.clear();
                    if (isCheckedNew && mDuplicateApkListData != null
                            && mDuplicateApkListData.size() > 0) {
                        mSelectedDuplicateApkArray.addAll(mDuplicateApkListData);
                    }
                    mListener.onUpdate();
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called after any group checkbox changes the selection, so the owner can refresh controls
     * that depend on what is selected.
     */
    public interface OnUpdateButtonStateListener {
        public void onUpdate();
    }

    /**
     * Must be called before the user can toggle a group checkbox, because both callbacks call the
     * listener without a null check.
     */
    public void setOnUpdateButtonStateListener(OnUpdateButtonStateListener listener) {
        mListener = listener;
    }

}
