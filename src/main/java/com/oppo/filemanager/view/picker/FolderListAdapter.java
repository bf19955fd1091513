/*
 * Lists a folder's contents for the folder picker, with a radio button on each row. Checked rows
 * are kept by position in a SparseBooleanArray. Data arrives either through setData, which takes a
 * list as given, or through update, which lists the controller's current path on a
 * GetFileListThread filtered by FolderPickerListView.mTypeList. Both paths reset the checks, start
 * the alias loader and redraw. getView renders each row according to the device and the current
 * path, and binds its radio button to the row position so onCheckedChanged can update the checks
 * that getSelectedItem reads back.
 */
package com.oppo.filemanager.view.picker;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.AnotherNameLoaderListener;
import com.oppo.filemanager.helper.AsyncAnotherNameLoader;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.AdapterDataChangable;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter implements AdapterDataChangable,
        CompoundButton.OnCheckedChangeListener {
    
    private static final String TAG = "FolderListAdapter";
    
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;
    /**
     * 0 means none, 1 single, 2 multiple; any value above 0 makes the radio buttons visible.
     */
    private int choiceMode;
    
    /**
     * When true, every row is drawn checked regardless of checkStates.
     */
    private boolean isSelectAll = false;
    
    private Context mContext;
    private BrowserController mController;

    private ArrayList<FileWrapper> mFiles;
    private PathHelper mPathHelper;
    /**
     * Read once in the constructor; getView compares it with mCurrentPath to decide whether rows
     * are drawn as storage volumes.
     */
    private String mRootPath = null;
    /**
     * Follows the controller on each setData and each completed update.
     */
    private String mCurrentPath = null;
    private AsyncAnotherNameLoader mAsyncAnotherNameLoader;
    private AnotherNameLoaderListener mAnotherNameLoaderListener;
    private GetFileListThread mGetFileListThread;
    /**
     * Created lazily by initCheckArray. getView reads it, so one of these must come first:
     * setChoiceMode with a mode above 0, setData with data, or a completed update.
     */
    private SparseBooleanArray checkStates;
    
    public FolderListAdapter(Context context, BrowserController controller) {
        mContext = context;
        mController = controller;
        mPathHelper = mController.getPathHelper();
        mAsyncAnotherNameLoader = AsyncAnotherNameLoader.getInstance();
        mAnotherNameLoaderListener = new AnotherNameLoaderListener(context);
        mRootPath = mPathHelper.getRootPath();
        mCurrentPath = mController.getCurrentPath();
    }
    
    public GetFileListThread getFileListThread(){
        return mGetFileListThread;
    }
    
    public boolean isChoiceState(){
        return choiceMode > CHOICE_MODE_NONE;
    }

    public void setChoiceMode(int choiceMode) {
        // Turning choice on clears earlier checks; switching to none keeps them.
        if (choiceMode > CHOICE_MODE_NONE) {
            initCheckArray();
        }
        this.choiceMode = choiceMode;
        notifyDataSetChanged();
    }
    
    private void initCheckArray() {
        if (null != checkStates) { // Clear all items first.
            checkStates.clear();
        } else { // init checkStates at first
            checkStates = new SparseBooleanArray();
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void setData(Object data) {
        // The path is refreshed even when data is null, while the list and checks stay as they
        // were.
        mCurrentPath = mController.getCurrentPath();
        if (null != data) {
            // The list is used as given, and checks are cleared because positions from the old
            // list no longer apply.
            mFiles = (ArrayList<FileWrapper>) data;
            initCheckArray();
            mAsyncAnotherNameLoader.start();
            notifyDataSetChanged();
            Messager.send(Messager.MSG_UPDATE_ACTIVITY_TITLE, Messager.HANDLER_FOLDER_PICKER_ACTIVITY);
        }
    }

    @Override
    public void update() {
        final String currentPath = mController.getCurrentPath();
        if (null == currentPath) {
            Log.e(TAG, "get a empry path, when to update FolderList.");
            return;
        }

        mGetFileListThread = new GetFileListThread(mContext);
        mGetFileListThread.setOnGetFileListListener(new GetFileListListener() {
            @Override
            public void onExploreCompleted(ArrayList<FileWrapper> files,
                    GetFileListThread.RequestTask requestTask) {
                // Applies the path captured when the request was made, so mCurrentPath matches the
                // folder actually listed even if the controller has moved on.
                mCurrentPath = currentPath;
                mFiles = files;
                initCheckArray();
                mAsyncAnotherNameLoader.start();
                notifyDataSetChanged();
            }
        });

        // The type filter is the static list in FolderPickerListView, shared by every instance of
        // this adapter.
        mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath,
                FolderPickerListView.mTypeList));
        mGetFileListThread.start();
    }
    
    @Override
    public int getCount() {
        return mFiles != null ? mFiles.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null before any data has arrived.
        return mFiles != null ? mFiles.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new row stores its holder as the view tag, and a reused row reads
        // it back.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.single_selected_list_item, null);
            holder = findView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileWrapper file = (FileWrapper) getItem(position);
        
        ImageView img = holder.img;
        TextView anotherNameView = holder.anotherName;
        TextView title = holder.title;
        TextView detail = holder.detail;
        
        String path = file.getAbsolutePath();
        String prevPath = (String) img.getTag();
        int type = file.getType();
        
        img.setTag(path);
        anotherNameView.setTag(path);

        Log.v(TAG, "getView mCurrentPath = " + mCurrentPath + "; mRootPath = " + mRootPath);

        // Three layouts. On a single-storage device, each row shows its file name, with an alias
        // loaded asynchronously for folders. At the root path on other devices, each row is a
        // storage volume labelled internal, external or by its name. Elsewhere, rows look as in
        // the first case.
        if (Environment.isSingleSdcard(mContext)) {
            if (file.isDirectory()) {
                holder.anotherName.setVisibility(View.VISIBLE);
                holder.title.setText(file.getBaseNameWithExt());
                mAsyncAnotherNameLoader.load(path, anotherNameView, mAnotherNameLoaderListener);
            } else {
                anotherNameView.setText("");
                holder.title.setText(file.getBaseNameWithExt());
            }
            img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
            detail.setText(Utils.formatDetail(file, mContext));
        } else if (mRootPath.equals(mCurrentPath)) {
            if (mPathHelper.isRootInternalPath(path)) {
                title.setText(R.string.storage_internal);
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.internal_icon));
            } else if (mPathHelper.isRootExternalPath(path)) {
                title.setText(R.string.storage_external);
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.external_icon));
            } else {
                title.setText(file.getName());
                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.external_icon));
            }

            detail.setText(Utils.formatStorageDetail(mContext, path));
            anotherNameView.setText("");
        } else {
            if (file.isDirectory()) {
                holder.anotherName.setVisibility(View.VISIBLE);
                holder.title.setText(file.getBaseNameWithExt());
                mAsyncAnotherNameLoader.load(path, anotherNameView, mAnotherNameLoaderListener);
            } else {
                anotherNameView.setText("");
                holder.title.setText(file.getBaseNameWithExt());
            }
            img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
            detail.setText(Utils.formatDetail(file, mContext));
        }

        setItemCheckStatus(position, holder);

        return convertView;
    }
    
    private ViewHolder findView(View convertView) {
        ViewHolder holder = new ViewHolder();
        
        holder.img = (ImageView) convertView
                .findViewById(R.id.single_selected_list_item_icon);
        holder.title = (TextView) convertView
                .findViewById(R.id.single_selected_list_item_title);
        holder.detail = (TextView) convertView
                .findViewById(R.id.single_selected_list_item_detail);
        holder.check = (RadioButton) convertView
                .findViewById(R.id.single_selected_list_item_check);
        // One listener instance serves every row; the button id, set on each bind, tells the rows
        // apart.
        holder.check.setOnCheckedChangeListener(this);
        holder.anotherName = (TextView) convertView
                .findViewById(R.id.another_name_view);
        holder.anotherName.setVisibility(View.VISIBLE);
        
        convertView.findViewById(R.id.mark_check).setVisibility(View.VISIBLE);
        convertView.setTag(holder);
        
        return holder;
    }
    
    private void setItemCheckStatus(int position, ViewHolder holder) {
        RadioButton check = holder.check;
        int count = checkStates.size();
        // SparseBooleanArray keys are sorted ascending, so the last key is the largest stored
        // position. Example: with entries at 2 and 7, position 9 is drawn unchecked without a
        // lookup, while position 3 looks up and gets false.
        int keyMax = (count == 0) ? 0 : checkStates.keyAt(count - 1);
        // The id must be set before setChecked, because setChecked on a changed state calls
        // onCheckedChanged, which reads this id as the position.
        check.setId(position);

        if (isSelectAll) {
            check.setChecked(true);
        } else if (position > keyMax) {
            check.setChecked(false);
        } else {
            check.setChecked(checkStates.get(position));
        }
        if (choiceMode > CHOICE_MODE_NONE) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
    }
    
    public void setItemCheckStatus(int position) {
        if(choiceMode == CHOICE_MODE_NONE) return;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (choiceMode == CHOICE_MODE_NONE) {
            return;
        }
        int pos = buttonView.getId();
        // Single mode: checking a row clears all others first, and unchecking the checked row
        // clears everything. Unchecking an already unchecked row changes nothing. Example: with
        // row 3 checked, tapping row 5 leaves only 5 checked.
        if (choiceMode == CHOICE_MODE_SINGLE) {
            if (isChecked || isItemChecked(pos)) {
                checkStates.clear();
            }
            if (isChecked) {
                checkStates.put(pos, isChecked);
                notifyDataSetChanged();
            }
        } else if (choiceMode == CHOICE_MODE_MULTIPLE) {
            // Multiple mode stores false entries too, so unchecked rows remain as keys in the
            // array.
            checkStates.put(pos, isChecked);
            notifyDataSetChanged();
        }
    }
    
    private boolean isItemChecked(int position) {
        if (choiceMode == CHOICE_MODE_NONE || null == checkStates) {
            return false;
        }

        return checkStates.get(position);
    }
    
    public FileWrapper getSelectedItem() {
        // Returns null when no check was ever recorded or there are no files.
        if (null == checkStates || checkStates.size() <= 0 || mFiles == null
                || mFiles.size() <= 0) {
            return null;
        }

        return innerGetSelectedItem();
    }
    
    private FileWrapper innerGetSelectedItem() {
        FileWrapper file = null;
        // Takes the first key whose value is true, which in single mode is the one selected row. A
        // stored position beyond the current list gives null.
        int position = checkStates.indexOfValue(true);
        if (position >= 0) {
            int pos = checkStates.keyAt(position);
            if (pos >= 0 && pos < mFiles.size()) {
                file = mFiles.get(pos);
            }
        }
        return file;
    }

    class ViewHolder{
        ImageView img;
        TextView title;
        TextView detail;
        RadioButton check;
        TextView anotherName;
    }
}
