/*
 * Backs a list of audio files in which each row shows an icon, name, details and a radio button
 * whose state lives in checkStates, keyed by row position. choiceMode decides whether rows can be
 * checked and whether one or many stay checked; setData replaces the files and resets every check.
 * getView also checks the row matching a preset path once. For the row at mClickPosition it can
 * swap the icon to reflect the play state set through setMusicState. Selection changes are sent as
 * button-state messages through Messager.
 */
package com.oppo.filemanager.view.picker.music;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.view.AdapterDataChangable;

import java.util.ArrayList;

public class MusicFilePickerListAdapter extends BaseAdapter implements AdapterDataChangable {
    @SuppressWarnings("unused")
    private static final String TAG = "MusicFilePickerListAdapter";

    /**
     * Any mode above zero enables checking, and only single mode clears other rows on toggle.
     */
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    /**
     * Play states used for the row at mClickPosition when ringtone setting mode is on.
     */
    public static final int MUSIC_NO_STATE = 0;
    public static final int MUSIC_PLAYING = 1;
    public static final int MUSIC_PAUSE = 2;

    private ArrayList<FileWrapper> files;
    /**
     * Position-to-checked map; it is created by setData or by setChoiceMode with a positive mode,
     * and getView needs it to exist.
     */
    private SparseBooleanArray checkStates;
    private int choiceMode;

    private Context mContext;
    private String mExistPath;
    private boolean mIsSetRingtone = false;
    private int mMusicState = 0;
    /**
     * Row whose icon may show the play state; -1 matches no row.
     */
    private int mClickPosition = -1;


    public MusicFilePickerListAdapter(Context context) {
        mContext = context;
        mIsSetRingtone = false;
        mMusicState = MUSIC_NO_STATE;
    }

    public void setSelectedPath(String path) {
        mExistPath = path;
    }

    public void setFlagRingtoneSettings(boolean isSetRingtone){
        mIsSetRingtone = isSetRingtone;
    }
    public void setMusicState(int state){
        mMusicState = state;
    }
    public void setClickPosition(int clickPosition){
        mClickPosition = clickPosition;
    }

    public boolean isChoiceState() {
        return choiceMode > 0;
    }

    /**
     * A positive mode resets all checks before switching; switching to none keeps the old states
     * but hides the radio buttons.
     */
    public void setChoiceMode(int mode) {
        if (mode > 0) {
            initCheckArray();
        }
        choiceMode = mode;
        notifyDataSetChanged();
    }

    private void initCheckArray() {
        if (checkStates != null) {
            checkStates.clear();
        } else {
            checkStates = new SparseBooleanArray();
        }
    }

    @Override
    public void setData(Object data) {
        files = (ArrayList<FileWrapper>) data;
        initCheckArray();
        notifyDataSetChanged();
    }

    @Override
    public void update() {
        // do nothing
    }

    @Override
    public int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public FileWrapper getItem(int position) {
        // Null only when no data has been set.
        return files != null ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.single_selected_list_item, null);
            viewHolder = findView(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FileWrapper file = getItem(position);

        ImageView img = viewHolder.img;
        viewHolder.title.setText(file.getBaseNameWithExt());
        String path = file.getAbsolutePath();


        // The preset path is matched once, when its row is drawn: the row is checked, the path is
        // cleared so later redraws do not check it again, and a button-state message with 1 goes
        // to the audio picker state handler.
        if (mExistPath != null && mExistPath.equals(path)) {
            checkStates.put(position, true);
            mExistPath = null;
            Messager.send(Messager.MSG_BUTTON_STATE, 1, 0, Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
        }

        int type = file.getType();
        img.setTag(path);
        // music and drm music items of the clicked row show the play state
        if (mIsSetRingtone && (type == 8
                || type == 134217728
                || type == 67108864)&& mClickPosition == position ){
            switch(mMusicState){
            case MUSIC_NO_STATE:
                img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
                break;
            case MUSIC_PLAYING:
                img.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.music_pause));
                break;
            case MUSIC_PAUSE:
                img.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.music_play));

                break;
            default:
                break;
            }
        } else {
          img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
        }

        // The DRM thumbnail helper gets the same mode, clicked-row and play-state values after the
        // icon is chosen.
        Utils.exchangeDrmThumbnail(mContext, path, img, mIsSetRingtone, mClickPosition==position ?true:false,mMusicState);

        viewHolder.detail.setText(com.oppo.filemanager.utils.Utils.formatDetail(file, mContext));

        setItemCheckStatus(position, viewHolder);

        return convertView;
    }

    private ViewHolder findView(View convertView) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.img = (ImageView) convertView.findViewById(R.id.single_selected_list_item_icon);
        viewHolder.title = (TextView) convertView
                .findViewById(R.id.single_selected_list_item_title);
        viewHolder.detail = (TextView) convertView
                .findViewById(R.id.single_selected_list_item_detail);
        viewHolder.check = (RadioButton) convertView
                .findViewById(R.id.single_selected_list_item_check);
        // The mark_check area is shown only when the row is first inflated, so a recycled row
        // keeps the choice mode that was active then.
        if (choiceMode == CHOICE_MODE_SINGLE || choiceMode == CHOICE_MODE_MULTIPLE) {
            convertView.findViewById(R.id.mark_check).setVisibility(View.VISIBLE);
        }
        // the check box only shows the state
        viewHolder.check.setClickable(false);
        viewHolder.check.setEnabled(false);

        convertView.setTag(viewHolder);

        return viewHolder;
    }

    private void setItemCheckStatus(int position, ViewHolder viewHolder) {
        final RadioButton check = viewHolder.check;

        // The radio button id is set to the row position; positions missing from checkStates read
        // as unchecked.
        check.setId(position);
        check.setChecked(checkStates.get(position));

        if (choiceMode > 0) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
    }

    public void setItemCheckStatus(int position) {
        // Toggles a row, reading the old state before single mode clears the map. Example: with
        // row 2 checked, clicking row 5 leaves only 5 checked; clicking 5 again stores false for
        // 5. The message to the file picker fragment handler carries the sparse-array index of the
        // first true entry, or -1 when nothing is checked.
        if (choiceMode != CHOICE_MODE_NONE) {
            boolean isChecked = checkStates.get(position);
            if (choiceMode == CHOICE_MODE_SINGLE) {
                checkStates.clear();
            }
            checkStates.put(position, !isChecked);
            notifyDataSetChanged();

            Messager.send(Messager.MSG_BUTTON_STATE, checkStates.indexOfValue(true), 0, Messager.HANDLER_FILE_PICKER_FRAGMENT);
        }
    }

    public boolean getItemCheckStatus(int position) {
        return checkStates.get(position);
    }

    public void handleUpdateData() {
        // In single mode all checks are dropped; other modes only redraw.
        if (choiceMode == CHOICE_MODE_SINGLE) {
            checkStates.clear();
        }
        notifyDataSetChanged();
    }

    private boolean isItemChecked(int position) {
        return choiceMode != CHOICE_MODE_NONE && checkStates != null ? checkStates.get(position)
                : false;
    }

    public ArrayList<FileWrapper> getSelectedItems() {
        ArrayList<FileWrapper> retVal = null;

        // Returns null when there are no check entries or no files, or when the mode is none;
        // otherwise it returns a list that may be empty, since unchecked rows can stay stored as
        // false.
        if (checkStates != null && checkStates.size() > 0 && files != null && files.size() > 0) {
            retVal = new ArrayList<FileWrapper>();

            // Multiple mode walks the entries in ascending position order and keeps those still
            // true.
            if (choiceMode == CHOICE_MODE_MULTIPLE) {
                int size = checkStates.size();
                for (int i = 0; i < size; i++) {
                    boolean isItemChecked = checkStates.valueAt(i);
                    if (isItemChecked) {
                        retVal.add(files.get(checkStates.keyAt(i)));
                    }
                }
            } else if (choiceMode == CHOICE_MODE_SINGLE) {
                FileWrapper selected = innerGetSelectedItem();
                if (selected != null) {
                    retVal.add(selected);
                }
            } else {
                retVal = null;
            }
        }

        return retVal;
    }

    public FileWrapper getSelectedItem() {
        FileWrapper retVal = null;
        if (checkStates != null && checkStates.size() > 0 && files != null && files.size() > 0) {
            retVal = innerGetSelectedItem();
        }

        return retVal;
    }

    private FileWrapper innerGetSelectedItem() {
        FileWrapper retVal = null;

        // Uses the first entry whose value is true and returns the file at its key position.
        int keyIndex = checkStates.indexOfValue(true);

        if (keyIndex >= 0) {
            int keyPosition = checkStates.keyAt(keyIndex);
            if (0 <= keyPosition || keyPosition <= checkStates.size()) {
                retVal = files.get(keyPosition);
            }
        }

        return retVal;
    }

    class ViewHolder {
        ImageView img;

        TextView title;

        TextView detail;

        RadioButton check;
    }
}
