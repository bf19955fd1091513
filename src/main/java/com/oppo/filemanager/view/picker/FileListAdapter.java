/*
 * Adapter for a file picker list: one row per FileWrapper with icon, name, alias and detail, plus
 * a SparseBooleanArray of checked row positions. When a row view is first inflated, the choice
 * mode decides whether it gets a radio button (single) or a check box (any other mode), so
 * recycled views keep that control. Selection changes are sent through Messager to the picker
 * fragment as a button-state message and, in multiple mode, a select-all flag for the menu title.
 * setData and update swap the list, reset the checks and ask the controller to start loading
 * thumbnails and aliases.
 */
package com.oppo.filemanager.view.picker;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.view.AdapterDataChangable;

import java.util.ArrayList;

/**
 * The appropriation between FileBrowser and files
 */
public class FileListAdapter extends BaseAdapter implements AdapterDataChangable,
                CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "FileBrowserListAdapter";
    private int mClickPosition = -1;

    private ArrayList<FileWrapper> files;
    /**store view's check state*/
    private SparseBooleanArray checkStates;
    /**selection mode, one of CHOICE_MODE_* */
    private int choiceMode;

    private Context mContext;
    /**
     * When true, every row renders checked regardless of checkStates. It is set by selectAll or
     * when a bind finds all rows checked in multiple mode, and cleared by deselectAll or any
     * toggle in multiple mode.
     */
    private boolean isSelectAll;

    /**
     * Path to pre-check; it is cleared when its row is first bound, so the check is applied once.
     */
    private String mExistPath;

    /**
     * When set and the list holds exactly one entry, that row is checked on every bind.
     */
    private boolean mSingleSelected = false;

    private BrowserController controller;

    /** Can not select any item(s). */
    public static final int CHOICE_MODE_NONE = 0;

    /** Can select only one item or group. */
    public static final int CHOICE_MODE_SINGLE = 1;

    /** Can select multiple items or groups. */
    public static final int CHOICE_MODE_MULTIPLE = 2;

    public void setSelectedPath(String path) {
        mExistPath = path;
    }

    public void setClickPosition(int clickPosition) {
        mClickPosition = clickPosition;
    }

    public void setSingleSelected(boolean selected) {
        mSingleSelected = selected;
    }

    public FileListAdapter(Context context, BrowserController controller) {
        this.controller = controller;
        mContext = context;
    }

    public boolean isChoiceState() {
        return choiceMode > CHOICE_MODE_NONE;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Entering single or multiple mode clears the checks; switching to none leaves them as they
     * were.
     */
    public void setChoiceMode(int choiceMode) {
        if(choiceMode > CHOICE_MODE_NONE) {
            initCheckArray();
        }
        this.choiceMode = choiceMode;
        notifyDataSetChanged();
    }

    private void initCheckArray() {
        if (checkStates != null) {
            checkStates.clear();
        } else {
            checkStates = new SparseBooleanArray();
        }
    }

    /**
     * Null is ignored; checks are reset because their positions refer to the old list.
     */
    @Override
    public void setData(Object data) {
        if (data != null) {
            files = (ArrayList<FileWrapper>) data;
            initCheckArray();
            notifyDataSetChanged();
            controller.startLoaderThumbnail();
            controller.startLoaderAnotherName();
        }
    }

    public ArrayList<FileWrapper> getData() {
        return files;
    }
    /**
     * Reloads the list from the controller's current path; checks are reset after the swap.
     */
    @Override
    public void update() {
        files = controller.listCurrentPath();
        notifyDataSetChanged();
        controller.startLoaderThumbnail();
        controller.startLoaderAnotherName();
        initCheckArray();
    }
    @Override
    public int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public FileWrapper getItem(int position) {
        return files != null ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds a row, reusing the ViewHolder stored in the tag of a recycled row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup vg) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.mark_list_item_file_picker, null);
            holder = findView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileWrapper file = getItem(position);
        ImageView img = holder.img;
        boolean isDir = false;
        if (file.isDirectory()) {
            holder.markView.setVisibility(View.GONE);
            isDir = true;
        }
        holder.title.setText(file.getBaseNameWithExt());
        String path = file.getAbsolutePath();
        // Read before the tag is replaced below, so asyncLoadThumbnail receives the path the
        // recycled icon showed last.
        String oldPath = (String) img.getTag();
        // Single-entry auto-check: each bind of that row checks it and sends button state 1.
        if((files != null) && (files.size() == 1) && mSingleSelected) {
            checkStates.put(position, true);
            Messager.send(Messager.MSG_BUTTON_STATE, 1, 0,
                    Messager.HANDLER_FILE_PICKER_FRAGMENT);
        }
        if(mExistPath != null && mExistPath.equals(path)) {
            checkStates.put(position, true);
            mExistPath = null;
            Messager.send(Messager.MSG_BUTTON_STATE, 1, 0,
                    Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
        }
        int type = file.getType();
        img.setTag(path);
        img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext,
                type));

        Utils.exchangeDrmThumbnail(mContext, path, img,null);
        // Only types 4, 16 and 64 get an asynchronously loaded thumbnail; other types keep the
        // classify drawable.
        if (type == 4
                || type == 16
                || type == 64) {
            controller.asyncLoadThumbnail(img, path, oldPath);
        }

        holder.anotherName.setTag(path);
        // Directories get an alias loaded asynchronously; files clear any alias text left over
        // from a recycled row.
        if (file.isDirectory()) {
            holder.anotherName.setVisibility(View.VISIBLE);
            controller.asyncLoadAnotherName(holder.anotherName, path);
        } else {
            holder.anotherName.setText("");
        }
        holder.detail.setText(com.oppo.filemanager.utils.Utils.formatDetail(file, mContext));

        setItemCheckStatus(position, holder, isDir);

        return convertView;
    }

    /**
     * Runs once per inflated row. The radio button or check box is made non-clickable and
     * non-focusable, so taps are left to the list row.
     */
    private ViewHolder findView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) convertView
                .findViewById(R.id.mark_file_list_item_icon);
        holder.title = (TextView) convertView
                .findViewById(R.id.mark_file_list_item_title);
        holder.anotherName = (TextView) convertView
                .findViewById(R.id.another_name_view);
        holder.anotherName.setVisibility(View.VISIBLE);
        holder.detail = (TextView) convertView
                .findViewById(R.id.mark_file_list_item_detail);

        if (getChoiceMode() == CHOICE_MODE_SINGLE) {
            holder.radio = (RadioButton) convertView
                    .findViewById(R.id.mark_radio_button);
            holder.radio.setVisibility(View.VISIBLE);
            holder.markView = convertView.findViewById(R.id.mark_check);
            holder.radio.setOnCheckedChangeListener(this);
            holder.radio.setClickable(false);
            holder.radio.setFocusable(false);
        } else {
            holder.check = (CheckBox) convertView
                    .findViewById(com.oppo.filemanager.R.id.browser_check_box);
            holder.check.setVisibility(View.VISIBLE);
            holder.markView = convertView.findViewById(R.id.mark_check);
            holder.check.setOnCheckedChangeListener(this);
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
        }

        convertView.setTag(holder);
        return holder;
    }

    /**
     * Positions above the largest checked key render unchecked without a lookup; others read
     * checkStates, where unset means false. Example: with keys {2, 5}, row 7 is unchecked, row 5
     * shows its stored value and row 3 reads false. An empty array uses 0 as that key.
     */
    private void setItemCheckStatus(int position, ViewHolder holder,
            boolean isDir) {

        if (getChoiceMode() == CHOICE_MODE_SINGLE) {

            RadioButton radio = holder.radio;
            int size = checkStates.size();
            int index = size == 0 ? 0 : checkStates.keyAt(size - 1);

            if (isSelectAll) {
                radio.setChecked(true);
            } else {
                if (position > index) {
                    radio.setChecked(false);
                } else {
                    radio.setChecked(checkStates.get(position));
                }

            }
        } else {
            CheckBox check = holder.check;
            int size = checkStates.size();
            int index = size == 0 ? 0 : checkStates.keyAt(size - 1);

            if (isSelectAll) {
                check.setChecked(true);
            } else {
                if (position > index) {
                    check.setChecked(false);
                } else {
                    check.setChecked(checkStates.get(position));
                }
            }
        }

        // The mark is shown only for non-directory rows while a choice mode is active.
        if (choiceMode > CHOICE_MODE_NONE && !isDir) {
            holder.markView.setVisibility(View.VISIBLE);
        } else {
            holder.markView.setVisibility(View.GONE);
        }

        // Counts true entries on each bind; once the count equals the row count, select-all turns
        // on and the menu title is updated. Example: 3 rows with 0, 1 and 2 checked gives a count
        // of 3.
        if (choiceMode == CHOICE_MODE_MULTIPLE) {
            int count = 0;
            for (int idx = 0; idx < checkStates.size(); idx++) {
                if (checkStates.get(checkStates.keyAt(idx))) {
                    count++;
                }
            }
            if ((count == getCount()) && (!isSelectAll)) {
                isSelectAll = true;
                Messager.send(Messager.MSG_MENU_TITLE_UPDATE, isSelectAll,
                        Messager.HANDLER_FILE_PICKER_FRAGMENT);
            }
        }
    }

    /**
     * Toggles one row and does nothing in mode none. Single mode clears all checks first, so at
     * most one stays true, and tapping the checked row unchecks it. Example: row 4 checked, tap
     * row 2: status false, clear, put(2, true). The button-state message carries
     * indexOfValue(true), the array index of the first true entry, or -1 when there is none.
     */
    public void setItemCheckStatus(int position) {
        if (choiceMode != CHOICE_MODE_NONE) {
            boolean status = checkStates.get(position);
            if (choiceMode == CHOICE_MODE_SINGLE) {
                checkStates.clear();
            }
            checkStates.put(position, !status);
            notifyDataSetChanged();
            if (isSelectAll && (choiceMode == CHOICE_MODE_MULTIPLE)) {
                isSelectAll = false;
                Messager.send(Messager.MSG_MENU_TITLE_UPDATE, isSelectAll,
                        Messager.HANDLER_FILE_PICKER_FRAGMENT);
            }
            Messager.send(Messager.MSG_BUTTON_STATE,
                    checkStates.indexOfValue(true), 0,
                    Messager.HANDLER_FILE_PICKER_FRAGMENT);
        }
    }

    /**
     * Unset positions read as false.
     */
    public boolean getItemCheckStatus(int position) {
        return checkStates.get(position);
    }

    class ViewHolder {
        /** logo */
        ImageView img;
        /**name */
        TextView title;
        /** phase detail */
        TextView detail;
        /** checked station */
        CheckBox check;
        /*another name view*/
        TextView anotherName;
        /** checked station */
        RadioButton radio;
        /** thumbnail check mark */
        View markView;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isCheck) {
    }

    private boolean isItemChecked(int position) {
        return choiceMode != CHOICE_MODE_NONE && checkStates != null ? checkStates
                .get(position) : false;
    }

    /**
     * No-op for an empty list or unmounted storage. Marks every position as true, directories
     * included, so the button state sent is 0, the first array index.
     */
    public void selectAll() {
        int count = getCount();

        if(count == 0) {
            return;
        }
        if(!com.oppo.filemanager.utils.Utils.isStorageMounted(mContext)) {
            return;
        }
        isSelectAll = true;
        for (int idx = 0; idx < count; idx++) {
            checkStates.put(idx, true);
        }
        Messager.send(Messager.MSG_BUTTON_STATE,
                checkStates.indexOfValue(true), 0,
                Messager.HANDLER_FILE_PICKER_FRAGMENT);
        notifyDataSetChanged();
    }

    /**
     * After the clear, indexOfValue(true) is -1, so button state -1 is sent.
     */
    public void deselectAll() {
        isSelectAll = false;
        checkStates.clear();
        Messager.send(Messager.MSG_BUTTON_STATE,
                checkStates.indexOfValue(true), 0,
                Messager.HANDLER_FILE_PICKER_FRAGMENT);
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is tracked, the list is empty, the mode is none, or single mode
     * finds no checked row.
     */
    public ArrayList<FileWrapper> getSelectedItems() {
        ArrayList<FileWrapper> arrayList = null;
        if ((checkStates == null)
                || (checkStates.size() <= 0)
                || (files == null)
                || (files.size() <= 0)) {
            return null;
        }

        arrayList = new ArrayList<FileWrapper>();

        // SparseBooleanArray keeps its keys ascending, so items come back in row order.
        if (choiceMode == CHOICE_MODE_MULTIPLE) {
            int size = checkStates.size();

            for (int idx = 0; idx < size; idx++) {
                boolean istrue = checkStates.valueAt(idx);
                if (!istrue) {
                    continue;
                }
                arrayList.add(files.get(checkStates.keyAt(idx)));
            }
        } else if (choiceMode == CHOICE_MODE_SINGLE) {
            FileWrapper item = innerGetSelectedItem();
            if (item == null) {
                return null;
            }
            arrayList.add(item);
        } else {
            return null;
        }

        return arrayList;
    }

    public FileWrapper getSelectedItem() {
        if ((checkStates == null)
                || (checkStates.size() <= 0)
                || (files == null)
                || (files.size() <= 0)) {
            return null;
        }
        return innerGetSelectedItem();
    }

    /**
     * Uses the first true entry, which is the lowest checked position; a position past the end of
     * files yields null.
     */
    private FileWrapper innerGetSelectedItem() {
        FileWrapper item = null;
        int index = checkStates.indexOfValue(true);
        if (index < 0) {
            return null;
        }
        index = checkStates.keyAt(index);
        if ((index < 0) && (index > checkStates.size())) {
            return null;
        }
        if ((files != null) && (files.size() > 0) && (files.size() > index)) {
            item = files.get(index);
        }
        return item;
    }

    /**
     * Single mode drops its check; multiple mode keeps its checks.
     */
    public void handleUpdateData() {
        if(choiceMode == CHOICE_MODE_SINGLE) {
            checkStates.clear();
        }
        notifyDataSetChanged();
    }

}
