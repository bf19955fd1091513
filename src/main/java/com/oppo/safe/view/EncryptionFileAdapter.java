/*
 * Fills rows of a selectable list of encrypted files. Each row shows the original file name, a
 * readable size and a type icon, and rows whose type is 4 or 16 also get a thumbnail loaded
 * asynchronously from the encrypted file's path. setData swaps in a new list, refreshes the
 * selection state and starts the shared thumbnail loader before notifying the list. In selection
 * mode, each row's checkbox is shown, animated in if it was hidden, and checked when the item is
 * in the selection set.
 */
package com.oppo.safe.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.mark.SelectionAdapter;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.helper.AsyncThumbLoader;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.util.OppoMultiSelectHelper;

import java.util.ArrayList;

public class EncryptionFileAdapter extends SelectionAdapter<EncryptionFileInfo> {
    private static final String TAG = "EncrytionFileAdapter";

    private Context mContext;

    private ArrayList<EncryptionFileInfo> mFileList;

    private AsyncThumbLoader mAsyncThumbLoader;

    private EncryptionFileThumbLoadListener mThumbLoadListener;

    public EncryptionFileAdapter(Context context) {
        mContext = context;
        mThumbLoadListener = new EncryptionFileThumbLoadListener(context);
        mAsyncThumbLoader = AsyncThumbLoader.getInstance();
    }

    @SuppressWarnings("unchecked")
    public void setData(Object object) {
        // The argument must be an ArrayList of EncryptionFileInfo or null, otherwise the cast
        // throws. With null, getCount reports zero rows.
        mFileList = (ArrayList<EncryptionFileInfo>) object;
        updateSeletion();

        // The loader is fetched again here if the constructor's getInstance call left it null, and
        // it is started on every data change.
        if (mAsyncThumbLoader == null) {
            mAsyncThumbLoader = AsyncThumbLoader.getInstance();
        }
        mAsyncThumbLoader.start();

        notifyDataSetChanged();
    }

    @Override
    public EncryptionFileInfo getItem(int position) {
        return mFileList != null ? mFileList.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFileList != null ? mFileList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so items cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.mark_list_item, null);
            holder = findView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a recycled view, the tag holds the encrypted path this image view showed before; for
        // a new view it is null. It is read before being overwritten so the loader receives both
        // the old and the new path.
        String oldEncryption = (String) holder.img.getTag();
        EncryptionFileInfo info = mFileList.get(position);
        String originalPath = info.getOriginalPath();
        String rootPath = info.getRootPath();
        String name = info.getEncryptionName();
        String path = SafeUtils.getEncryptionPath(rootPath, name);
        int type = info.getOriginalFileType();
        long size = info.getOriginalFileSize();

        holder.title.setText(SafeUtils.getOriginalFileName(originalPath));
        holder.detail.setText(Utils.byteCountToDisplaySize(size));

        // The type icon is set first as a placeholder, which a loaded thumbnail may later replace
        // for the two thumbnail types.
        holder.img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext, type));
        holder.img.setTag(path);

        // 图片和视频加载缩略图
        if (type == 4 || type == 16) {
            mAsyncThumbLoader.load(path, oldEncryption, holder.img, mThumbLoadListener);
        }
        if (isSelectEnabled()) {
            // The slide-in animation plays only when the checkbox changes from hidden to shown, so
            // rows already in selection mode do not animate again on every redraw.
            if (holder.checkbox.getVisibility() != View.VISIBLE && mOppoMultiSelectHelper != null) {
                mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper.makeRightIn(mContext,
                        holder.checkbox));
            }
            holder.checkbox.setVisibility(View.VISIBLE);
            Log.v(TAG, "position = " + position);
            Log.v(TAG, "mSelectionArray.length = " + mSelectionArray.size());
            // Membership relies on contains, so it depends on how EncryptionFileInfo defines
            // equality.
            if (mSelectionArray.contains(info)) {
                Log.v(TAG, "chech = true");
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
        } else {
            if (holder.checkbox.getVisibility() == View.VISIBLE && mOppoMultiSelectHelper != null) {
                mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper.makeRightOut(mContext,
                        holder.checkbox));
            }
            holder.checkbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img;

        TextView title;

        TextView detail;

        CheckBox checkbox;
        
        TextView anotherName;
    }

    private ViewHolder findView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) convertView.findViewById(R.id.mark_file_list_item_icon);
        holder.title = (TextView) convertView.findViewById(R.id.mark_file_list_item_title);
        holder.detail = (TextView) convertView.findViewById(R.id.mark_file_list_item_detail);
        holder.checkbox = (CheckBox) convertView
                .findViewById(201457665);
        // Making the checkbox non-clickable and non-focusable lets touches and focus go to the row
        // instead.
        holder.checkbox.setClickable(false);
        holder.checkbox.setFocusable(false);
        holder.anotherName = (TextView) convertView
            .findViewById(com.oppo.filemanager.R.id.another_name_view);
        // Storing the holder as the view's tag lets getView skip these lookups when the view is
        // recycled.
        convertView.setTag(holder);
        return holder;
    }
}
