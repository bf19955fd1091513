/*
 * Turns a list of FileWrapper entries into rows with icon, name, detail text, an alias and a
 * selection checkbox. update() lists the controller's current path on a new GetFileListThread. It
 * applies the result through setData only if that thread is still the latest and the path is
 * unchanged. setData then refreshes selection, redraws and restarts thumbnail and alias loading in
 * the controller. Storage-root rows compute their detail text on a private HandlerThread and post
 * it to the main thread, where tags keep recycled rows from getting stale text.
 */
package com.oppo.filemanager.view.browser;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.mark.SelectionAdapter;
import com.oppo.util.OppoMultiSelectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileListAdapter extends SelectionAdapter<FileWrapper> implements
        AdapterDataChangable {
    private static final String TAG = "FileListAdapter";
    /**
     * Null until the first setData; getCount and getItem treat null as empty.
     */
    private ArrayList<FileWrapper> mFiles;
    private Context mContext = null;
    private BrowserController mController = null;
    /**
     * Latest thread started by update(); results from older threads are ignored.
     */
    private GetFileListThread mGetFileListThread = null;
    private String mCurrentPath = null;
    /**
     * Posts computed detail text back to the main thread, while mAsynHandler on mAsynThread does
     * the computing.
     */
    private Handler mUiHandler;
    private Handler mAsynHandler;
    private HandlerThread mAsynThread;
    private static final String FILE_LIST_ADAPTER_THREAD = "file_list_adapter_thread";
    private static final int MSG_FORMAT_STORAGE_DEATAIL = 0;

    public FileListAdapter(Context context, BrowserController controller) {
        this.mController = controller;
        this.mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        mAsynThread = new HandlerThread(FILE_LIST_ADAPTER_THREAD);
        mAsynThread.start();
        mAsynHandler = new AsynHandler(this, mAsynThread.getLooper());
    }

    /**
     * Quits the worker looper started in the constructor; repeated calls do nothing, because the
     * field is cleared.
     */
    @Override
    public void destoryThread() {
        if (mAsynThread != null) {
            mAsynThread.quit();
            mAsynThread = null;
        }
    }

    public void setBrowserController(BrowserController controller) {
        this.mController = controller;
    }

    @Override
    public int getCount() {
        return mFiles != null ? mFiles.size() : 0;
    }

    @Override
    public FileWrapper getItem(int i) {
        return mFiles != null ? mFiles.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView detail;
        CheckBox checkbox;
        TextView anotherName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the ViewHolder that findView stored as the view's tag.
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.mark_list_item, null);
            holder = findView(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FileWrapper file = this.getItem(position);
        ImageView img = holder.img;
        TextView title = holder.title;
        TextView anotherName = holder.anotherName;
        String path = file.getAbsolutePath();
        // The icon's old tag is the path this recycled row last showed; it is read before
        // retagging and passed to asyncLoadThumbnail as oldPath.
        String oldPath = (String) img.getTag();
        // Tags record which path a row shows now, so async results can be checked against them.
        title.setTag(path);
        img.setTag(path);
        anotherName.setTag(path);

        // Storage roots get fixed labels and icons for the internal and external SD paths, while
        // other roots show their name with the external icon. Root details are computed
        // asynchronously, and roots never show a checkbox.
        if (file.getRootStorageFlag()) {
            if (path.equals(Environment.getInternalSdPath(mContext))) {
                holder.title.setText(R.string.storage_internal);
                img.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.internal_icon));
            } else if (path.equals(Environment.getExternalSdPath(mContext))) {
                holder.title.setText(R.string.storage_external);
                img.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.external_icon));
            } else {
                holder.title.setText(file.getName());
                img.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.external_icon));
            }
            setDetail(holder, path);
            holder.checkbox.setVisibility(View.GONE);
            anotherName.setText("");
        } else {
            // Only directories load an alias asynchronously; files clear it.
            if (file.isDirectory()) {
                holder.anotherName.setVisibility(View.VISIBLE);
                holder.title.setText(file.getBaseNameWithExt());
                mController.asyncLoadAnotherName(anotherName, path);
            } else {
                anotherName.setText("");
                holder.title.setText(file.getBaseNameWithExt());
            }
            int type = file.getType();
            img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext,
                    type));
            Utils.exchangeDrmThumbnail(mContext, path, img, null);
            // file types that have a loadable thumbnail
            switch (type) {
                case 4:
                case 16:
                case 64:
                    mController.asyncLoadThumbnail(img, path, oldPath);
                    break;
            }

            holder.detail.setTag(path);
			holder.detail.setText(com.oppo.filemanager.utils.Utils.formatDetail(file, mContext));
            // Check if the selection mode
            if (isSelectEnabled()) {
                // The slide animation runs only when checkbox visibility actually changes, so
                // rebinding an already shown row does not replay it.
                if (holder.checkbox.getVisibility() != View.VISIBLE && mOppoMultiSelectHelper != null) {
                    mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper.makeRightIn(
                            mContext, holder.checkbox));
                }
                holder.checkbox.setVisibility(View.VISIBLE);
                // Check if the selected
                if (mSelectionArray.contains(getItem(position))) {
                    holder.checkbox.setChecked(true);
                } else {
                    holder.checkbox.setChecked(false);
                }
            } else {
                if (holder.checkbox.getVisibility() == View.VISIBLE && mOppoMultiSelectHelper != null) {
                    mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper.makeRightOut(
                            mContext, holder.checkbox));
                }
                holder.checkbox.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Pairs a detail view with the path it was requested for, so the result can be checked after
     * the background work.
     */
    class DetailHolder {
        TextView detail;
        String path;
    }

    /**
     * Holds the adapter weakly, so queued messages don't keep it alive; when the reference is
     * cleared, the message is dropped.
     */
    private static class AsynHandler extends Handler {
        private WeakReference<FileListAdapter> mAdapterRef;;

        public AsynHandler(FileListAdapter adapter, Looper looper) {
            super(looper);
            mAdapterRef = new WeakReference<FileListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FORMAT_STORAGE_DEATAIL:
                    final DetailHolder holder = (DetailHolder) msg.obj;
                    final FileListAdapter adapter = mAdapterRef.get();
                    if (adapter != null) {
                        // Runs on the worker thread; only setText is posted to the main thread.
                        final String formatStorageDetail = com.oppo.filemanager.utils.Utils
                                .formatStorageDetail(adapter.mContext,
                                        holder.path);

                        adapter.mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TextView detail = holder.detail;
                                Object currentPath = detail.getTag();
                                // If the row was rebound meanwhile, its tag differs and the text
                                // is discarded. Example: a request for /a, then the row is rebound
                                // to /b; the tag is /b, so the /a text is skipped.
                                if (holder.path != null
                                        && holder.path.equals(currentPath)) {
                                    detail.setText(formatStorageDetail);
                                }
                            }
                        });
                    }
                    break;
            }
        }

    }

    /**
     * The tag is set before sending, so the posted result matches it.
     */
    private void setDetail(ViewHolder holder, String path) {
        holder.detail.setTag(path);
        DetailHolder detailHolder = new DetailHolder();
        detailHolder.detail = holder.detail;
        detailHolder.path = path;
        mAsynHandler.sendMessage(mAsynHandler.obtainMessage(
                MSG_FORMAT_STORAGE_DEATAIL, detailHolder));
    }

    private ViewHolder findView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) convertView
                .findViewById(R.id.mark_file_list_item_icon);
        holder.title = (TextView) convertView
                .findViewById(R.id.mark_file_list_item_title);
        holder.detail = (TextView) convertView
                .findViewById(R.id.mark_file_list_item_detail);
        // checkbox id from the system resources
        holder.checkbox = (CheckBox) convertView
                .findViewById(201457665);
        // Keeping the checkbox non-clickable and non-focusable lets row clicks reach the list's
        // item click listener.
        holder.checkbox.setClickable(false);
        holder.checkbox.setFocusable(false);
        holder.anotherName = (TextView) convertView
                .findViewById(R.id.another_name_view);
        holder.anotherName.setVisibility(View.VISIBLE);
        convertView.setTag(holder);
        return holder;
    }

    public GetFileListThread getCurrentFileListThread() {
        return this.mGetFileListThread;
    }

    /**
     * Unchecked cast: data must be an ArrayList of FileWrapper or null.
     */
    @Override
    public void setData(Object data) {
        this.mFiles = (ArrayList<FileWrapper>) data;
        updateSeletion();
        notifyDataSetChanged();
        mController.startLoaderThumbnail();
        mController.startLoaderAnotherName();
    }

    @Override
    public void update() {
        // Each call starts a new thread. Capturing the thread and path lets the callback reject
        // results from superseded calls or after the path changed. Example: update at /a then /b;
        // the /a callback sees a different current thread and is dropped.
        final GetFileListThread thread = new GetFileListThread(mContext);
        mGetFileListThread = thread;
        final String path = mController.getCurrentPath();
        mCurrentPath = path;
        mGetFileListThread
                .addRequestTask(new GetFileListThread.RequestTask(mCurrentPath, null));
        mGetFileListThread.start();
        mGetFileListThread
                .setOnGetFileListListener(new GetFileListListener() {
                    @Override
                    public void onExploreCompleted(
                            ArrayList<FileWrapper> files,
                            GetFileListThread.RequestTask requestTask) {
                        if (thread == mGetFileListThread
                                && TextUtils.equals(path, mController.getCurrentPath())) {
                            setData(files);
                        }
                    }
                });
    }
}
