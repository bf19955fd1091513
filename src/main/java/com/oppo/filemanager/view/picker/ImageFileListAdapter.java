/*
 * Adapter for a single-choice list of files in ImageFilePickerActivity, built from the
 * video_file_list_item layout. Each row shows a thumbnail, name, detail line and radio button.
 * Real thumbnails are requested from the shared AsyncThumbnailLoader only for types 4, 16 and 64.
 * Loading pauses while the list scrolls and resumes when it is idle. Check state combines mHashMap
 * per position, a pending mSelectedPath and the ListView's own checked item, reconciled in
 * getView. The context must be an ImageFilePickerActivity, because getView casts it.
 */
package com.oppo.filemanager.view.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.AsyncThumbnailLoader;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.IThumbLoaderListener;
import com.oppo.filemanager.helper.ImageThumbnailLoaderListener;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.browser.FileThumb;

import java.util.ArrayList;
import java.util.HashMap;

/**.
 * Image file list adapter
 */
public class ImageFileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static final String TAG = "ImageFileListAdapter";

    private Context mContext;

    private ArrayList<FileWrapper> mListData;

    private AsyncThumbnailLoader mAsyncThumbnailLoader;

    private IThumbLoaderListener mLoadListener;

    private String mSelectedPath;

    /**
     * Maps position to a pending-check flag: true is set by setItemCheck and used once, and false
     * marks a position that has already been bound.
     */
    private HashMap<Integer, Boolean> mHashMap;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public ImageFileListAdapter(Context context) {
        mContext = context;
        mHashMap = new HashMap<Integer, Boolean>();
        mAsyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
        mLoadListener = new ImageThumbnailLoaderListener(mContext);
        mSelectedPath = null;
    }

    /**
     * Get asynchronous thumbnail loader.
     *
     * @return AsyncThumbnailLoader the loader.
     */
    public AsyncThumbnailLoader getAsyncThumbnailLoader() {
        return mAsyncThumbnailLoader;
    }

    /**
     * Set data to adapter.
     *
     * @param data the data.
     */
    public void setData(Object data) {
        // Expects an ArrayList of FileWrapper; refreshes the rows and restarts thumbnail loading.
        mListData = (ArrayList<FileWrapper>) data;
        handleDataChange();
        mAsyncThumbnailLoader.start();
    }
    /**.
     * Selected item
     * @param path .
     */
    public void setSelectedPath(String path) {
        // Compared with each row's absolute path in getView and cleared once matched.
        mSelectedPath = path;
    }

    /**.
     * Single item is checked
     * @param position .
     */
    public void setItemCheck(int position) {
        // Takes effect the next time getView binds that position.
        mHashMap.put(position, true);
    }

    public void handleDataChange() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData != null ? mListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.video_file_list_item, null);
            holder = new ViewHolder();
            holder.icon = (FileThumb) convertView.findViewById(R.id.video_list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.video_list_item_title);
            holder.detail = (TextView) convertView.findViewById(R.id.video_list_item_detail);
            holder.checkbox = (RadioButton) convertView.findViewById(R.id.video_list_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileThumb thumb = holder.icon;
        FileWrapper file = mListData.get(position);
        holder.title.setText(file.getBaseNameWithExt());
        holder.detail.setText(Utils.formatDetail(file, mContext));
        String path = file.getAbsolutePath();
        // oldPath is the path this recycled view last showed; it is passed to the loader together
        // with the new path.
        String oldPath = (String) thumb.getTag();
        int type = file.getType();
        thumb.setTag(path);
        // The generic type icon is set first, so a recycled row does not keep its previous
        // thumbnail.
        thumb.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
        // Only these types request a real thumbnail; all others keep the type icon.
        if (type == 4 ||
                type == 16 ||
                type == 64) {

            mAsyncThumbnailLoader.load(path, oldPath, thumb, mLoadListener);
        }

        // A non-null entry means the position was bound before or marked by setItemCheck.
        if (this.mHashMap.get(position) != null) {
            boolean isChecked = ((ImageFilePickerActivity) this.mContext).
                    getListView().isItemChecked(position);
            boolean flag = ((boolean) this.mHashMap.get(position));
            Log.v(TAG, "isChecked =" + isChecked + "/flag" + flag);
            // A pending mark from setItemCheck checks both the radio button and the ListView item.
            if (flag) {
                holder.checkbox.setChecked(true);
                ((ImageFilePickerActivity) this.mContext).
                        getListView().setItemChecked(position,true);
            } else {
                holder.checkbox.setChecked(isChecked);
            }
            // Matches the pending path once, then clears it so later binds do not check the row
            // again.
            if (path.equals(mSelectedPath)) {
                holder.checkbox.setChecked(true);
                ((ImageFilePickerActivity) this.mContext).
                        getListView().setItemChecked(position,true);
                mSelectedPath = null;
            }
            // Reset to false so a pending check applies only once; later binds mirror the
            // ListView's checked state.
            this.mHashMap.put(position, false);
        } else {
            // On the first bind of a position the row shows unchecked, and the position is
            // recorded.
            holder.checkbox.setChecked(false);
            this.mHashMap.put(position, false);
        }

        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnails load only while the list is idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mAsyncThumbnailLoader.start();
        } else {
            mAsyncThumbnailLoader.stop();
        }

    }

    class ViewHolder {
        FileThumb icon;

        TextView title;

        TextView detail;

        RadioButton checkbox;
    }

}
