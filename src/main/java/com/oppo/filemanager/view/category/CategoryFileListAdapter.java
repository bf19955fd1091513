/*
 * Backs a category list whose rows are either files or section headers; a header is any item whose
 * absolute path equals the separator followed by "i" or "u". getView picks a header layout or a
 * file layout for each position, and doData fills file rows with the name, icon, async thumbnail
 * and selection checkbox, and gives type 64 rows an install or uninstall button. Detail text is
 * formatted on a private HandlerThread and posted back to the main looper, where it is applied
 * only if the row still shows the same path. setData supplies the list, finds the "i" header that
 * decides the button labels, then refreshes the list and starts the thumbnail loader. A button
 * click asks the package manager about the archive and opens the system install or delete screen.
 */
package com.oppo.filemanager.view.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.AsyncThumbnailLoader;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.IThumbLoaderListener;
import com.oppo.filemanager.helper.ImageThumbnailLoaderListener;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.mark.SelectionAdapter;
import com.oppo.util.OppoMultiSelectHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Needs a Context that is an Activity, because file rows are inflated through the Activity's
 * layout inflater.
 */
public class CategoryFileListAdapter extends SelectionAdapter<FileWrapper>
        implements AdapterDataChangable {
    private static final String TAG = "CategoryFileListAdapter";

    /**
     * Cached views of a file row, stored as the row's tag so that recycled rows skip findViewById;
     * header rows never carry one.
     */
    static class ViewHolder {
        Button button;
        CheckBox checkbox;
        ImageView img;
        TextView title;
        TextView detail;
    }

    /**
     * Exists only inside one getView call; header views are not tagged with it, so a recycled
     * header view is never reused.
     */
    static class TitleViewHolder {
        TextView title;
    }

    private ArrayList<FileWrapper> mFiles;
    private Context mContext;
    private AsyncThumbnailLoader asyncThumbnailLoader;
    private IThumbLoaderListener loadListener;
    private String mInstallText = null;
    private String mUninstallText = null;
    /**
     * Set by setData to the index of the "i" header, to the list size when that header is absent,
     * or to 0 when the list starts with it; doData compares row positions with it to choose the
     * button label.
     */
    private int mUninstallPosition = 0;
    private int mInstallPosition = 0;
    /**
     * Marker paths: an item whose absolute path equals one of these is drawn as a section header,
     * not as a file.
     */
    private String mInstallString = null;
    private String mUninstallString = null;

    public AsyncThumbnailLoader getAsyncThumbnailLoader() {
        return asyncThumbnailLoader;
    }

    private static final String CATEGORY_FILE_LIST_ADAPTER_THREAD = "category_file_list_adapter_thread";

    private Handler mUiHandler;
    private HandlerThread mAsynThread;
    private Handler mAsynHandler;
    private static final int MSG_FORMAT_STORAGE_DEATAIL = 0;

    public CategoryFileListAdapter(Context context) {
        mContext = context;
        asyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
        loadListener = new ImageThumbnailLoaderListener(mContext);
        mInstallText = mContext.getString(R.string.install_text);
        mUninstallText = mContext.getString(R.string.uninstall_text);
        mInstallString = File.separator + "i";
        mUninstallString = File.separator + "u";

        // Main-looper handler that the background handler uses to put formatted detail text back
        // on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());

        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        mAsynThread = new HandlerThread(CATEGORY_FILE_LIST_ADAPTER_THREAD);
        mAsynThread.start();
        mAsynHandler = new AsynHandler(this, mAsynThread.getLooper());
    }

    @Override
    public int getCount() {
        return (null != mFiles) ? mFiles.size() : 0;
    }

    @Override
    public int getAllCount() {
        // Counts the rows minus the header markers; if a non-marker item comes before any marker
        // has been subtracted, the full size is returned at once. Example: [u, f1, f2, i, f3]
        // drops to 4 at index 0 and to 3 at index 3, so it returns 3; [f1, i, f2] returns 3 at
        // index 0.
        int cnt = 0;
        if (mFiles != null) {
            cnt = mFiles.size();
            int temp = cnt;
            for (int i = 0; i < temp; i++) {
                FileWrapper fw = mFiles.get(i);
                if (mUninstallString.equals(fw
                        .getAbsolutePath())) {
                    cnt--;
                } else if (mInstallString.equals(fw
                        .getAbsolutePath())) {
                    cnt--;
                } else if (cnt == temp) {
                    return temp;
                }
            }
        }
        return cnt;
    }

    @Override
    public FileWrapper getItem(int position) {
        return (null != mFiles) ? mFiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        FileWrapper file = getItem(position);
        TitleViewHolder titleHolder = null;
        // Fresh view: header markers get the title layout, and other items get the file layout
        // with a new ViewHolder.
        if (convertView == null) {
            if (mInstallString.equals(file.getAbsolutePath())
                    || mUninstallString.equals(file.getAbsolutePath())) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.apk_list_title_item, null);
                titleHolder = new TitleViewHolder();
                titleHolder.title = (TextView) convertView
                        .findViewById(R.id.install_title);
            } else {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.file_list_item, parent, false);

                holder = new ViewHolder();
                holder.img = (ImageView) convertView
                        .findViewById(R.id.file_list_item_icon);

                holder.title = (TextView) convertView
                        .findViewById(R.id.file_list_item_title);

                holder.detail = (TextView) convertView
                        .findViewById(R.id.file_list_item_detail);

                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.list_item_select);

                holder.button = (Button) convertView.findViewById(R.id.install_btn);

                // The shared listener finds its file through the button's tag, which doData sets.
                holder.button.setOnClickListener(mOnClickListener);

                convertView.setTag(holder);
            }
        } else {
            // A recycled file row is reused only for a file item; a header item inflates a new
            // title view instead.
            if (convertView.getTag() instanceof ViewHolder) {
                if (mInstallString.equals(file.getAbsolutePath())
                        || mUninstallString.equals(file.getAbsolutePath())) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.apk_list_title_item, null);
                    titleHolder = new TitleViewHolder();
                    titleHolder.title = (TextView) convertView
                            .findViewById(R.id.install_title);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } else {
                // The recycled view is a header view with no ViewHolder tag, so both branches
                // inflate a new view.
                if (mInstallString.equals(file.getAbsolutePath())
                        || mUninstallString.equals(file.getAbsolutePath())) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.apk_list_title_item, null);
                    titleHolder = new TitleViewHolder();
                    titleHolder.title = (TextView) convertView
                            .findViewById(R.id.install_title);
                } else {
                    convertView = ((Activity) mContext).getLayoutInflater()
                            .inflate(R.layout.file_list_item, parent, false);

                    holder = new ViewHolder();
                    holder.img = (ImageView) convertView
                            .findViewById(R.id.file_list_item_icon);

                    holder.title = (TextView) convertView
                            .findViewById(R.id.file_list_item_title);

                    holder.detail = (TextView) convertView
                            .findViewById(R.id.file_list_item_detail);

                    holder.checkbox = (CheckBox) convertView
                            .findViewById(R.id.list_item_select);

                    holder.button = (Button) convertView.findViewById(R.id.install_btn);

                    holder.button.setOnClickListener(mOnClickListener);

                    convertView.setTag(holder);
                }
            }
        }

        // Header rows get their label and lose click, touch and long-click handling, so they act
        // as plain captions.
        if (holder != null) {
            doData(file, holder, position);
        } else if (titleHolder != null) {
            if (mInstallString.equals(file.getAbsolutePath())) {
                titleHolder.title.setText(R.string.has_install_text);
            } else {
                titleHolder.title.setText(R.string.no_install_text);
            }
            convertView.setClickable(false);
            convertView.setOnTouchListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * The path is tagged before the message is queued, so a later rebind of the same view replaces
     * the tag and the path check in AsynHandler drops the stale result.
     */
    private void setDetail(ViewHolder holder, String path, FileWrapper file) {
        holder.detail.setTag(path);

        DetailHolder detailHolder = new DetailHolder();
        detailHolder.detail = holder.detail;
        detailHolder.path = path;
        detailHolder.file = file;
        mAsynHandler.sendMessage(mAsynHandler.obtainMessage(
                MSG_FORMAT_STORAGE_DEATAIL, detailHolder));
    }

    /**
     * Message payload that carries the target view, the path it was tagged with, and the file to
     * format.
     */
    class DetailHolder {
        TextView detail;
        String path;
        FileWrapper file;
    }

    /**
     * Holds the adapter weakly so that pending messages on the background looper do not keep it
     * alive; once the adapter has been collected, the message is ignored.
     */
    private static class AsynHandler extends Handler {
        private WeakReference<CategoryFileListAdapter> mAdapterRef;

        public AsynHandler(CategoryFileListAdapter adapter, Looper looper) {
            super(looper);
            mAdapterRef = new WeakReference<CategoryFileListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_FORMAT_STORAGE_DEATAIL:
                final DetailHolder holder = (DetailHolder) msg.obj;
                CategoryFileListAdapter adapter = mAdapterRef.get();
                if (adapter != null) {
                    // formatDetail runs on the background thread, and only the setText is posted,
                    // because views may be touched only on the main thread.
                    final String formatStorageDetail = com.oppo.filemanager.utils.Utils.formatDetail(
                            holder.file, adapter.mContext);
                    adapter.mUiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            TextView detail = holder.detail;
                            Object objTag = detail.getTag();
                            // The view may have been rebound to another path while formatting ran;
                            // in that case the result is discarded.
                            if (holder.path != null
                                    && holder.path.equals(objTag)) {
                                detail.setText(formatStorageDetail);
                            }
                        }
                    });
                }

                break;

            default:
                break;
            }
        }
    }

    @Override
    public void destoryThread() {
        if (mAsynThread != null) {
            mAsynThread.quit();
            mAsynThread = null;
        }
    }

    private void doData(FileWrapper file, ViewHolder holder, int position) {
        // Hidden first because a recycled row may have shown it; only type 64 rows outside
        // selection mode show it again below.
        holder.button.setVisibility(View.GONE);
        ImageView img = holder.img;

        holder.title.setText(file.getBaseNameWithExt());

        String picPath = file.getAbsolutePath();
        // Path this recycled icon showed before, passed to the loader together with the new path.
        String oldPath = (String) img.getTag();
        int fileType = file.getType();
        img.setTag(picPath);
        // The click listener reads this tag to know which archive to install or uninstall.
        holder.button.setTag(picPath);
        // A generic icon for the type is shown first; the DRM swap and, for types 4, 16 and 64,
        // the async thumbnail may replace it.
        img.setImageDrawable(ThumbnailHelper.getClassifyDrawable(mContext,
                fileType));

        Utils.exchangeDrmThumbnail(mContext, picPath, img, null);

        if (fileType == 4
                || fileType == 16
                || fileType == 64) {
            asyncThumbnailLoader.load(picPath, oldPath, img, loadListener);
        }

        setDetail(holder, picPath, file);

        if (isSelectEnabled()) {
            // The checkbox is animated in only when it was hidden, so rebinding a row that is
            // already visible does not replay the animation.
            if ((holder.checkbox.getVisibility() != View.VISIBLE)
                    && (null != mOppoMultiSelectHelper)) {
                mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper
                        .makeRightIn(mContext, holder.checkbox));
            }

            holder.checkbox.setVisibility(View.VISIBLE);
            // The checked state comes from the inherited selection set, so it survives view
            // recycling.
            if (mSelectionArray.contains(getItem(position))) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
        } else { // 从选择模式到取消, 隐藏之前出现的checkbox
            if ((holder.checkbox.getVisibility() == View.VISIBLE)
                    && (null != mOppoMultiSelectHelper)) {
                mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper
                        .makeRightOut(mContext, holder.checkbox));
            }

            holder.checkbox.setVisibility(View.GONE);

            // With mInstallPosition 0 every row gets the uninstall label; otherwise rows above the
            // "i" header get install and rows below it get uninstall. Example: for [u, a, b, i, c]
            // mInstallPosition is 3, so a and b show install and c shows uninstall.
            if (fileType == 64) {
                if (mInstallPosition == 0) {
                    holder.button.setText(mUninstallText);
                } else {
                    if (position < mInstallPosition) {
                        holder.button.setText(mInstallText);
                    } else {
                        holder.button.setText(mUninstallText);
                    }
                }
                holder.button.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 更新ListView的Adapter的数据 */
    @Override
    public void setData(Object obj) {
        // Unchecked cast: the caller must pass an ArrayList of FileWrapper or null. A null or
        // empty list leaves both positions at their earlier values.
        mFiles = (ArrayList<FileWrapper>) obj;

        if (null != mFiles && mFiles.size() > 0) {
            FileWrapper fw = mFiles.get(0);
            // The first item is not the "i" header, so it is searched for from index 2. If the
            // loop runs out, i equals size and mInstallPosition becomes the size, which gives
            // every type 64 row the install label.
            if (!fw.getAbsolutePath().equals(mInstallString)) {
                mUninstallPosition = 0;
                mInstallPosition = 0;
                int size = mFiles.size();
                int i = 2;
                for (; i < size; i++) {
                    fw = mFiles.get(i);
                    if (fw.getAbsolutePath().equals(mInstallString)) {
                        mInstallPosition = i;
                        break;
                    }
                }
                if (size == i) {
                    mInstallPosition = i;
                }
            } else {
                // The list starts with the "i" header; position 0 makes every row use the
                // uninstall label.
                mUninstallPosition = 0;
                mInstallPosition = 0;
            }
        }

        // The selection is reconciled with the new data before the list redraws.
        updateSeletion();
        notifyDataSetChanged();
        // Gets the loader singleton again if the field is null, so that start always has a loader.
        if (null == asyncThumbnailLoader) {
            Log.e(TAG, "setData null == asyncThumbnailLoader");
            asyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
        }
        asyncThumbnailLoader.start();
    }

    @Override
    public void update() {
    }

    public ArrayList<FileWrapper> getData() {
        return mFiles;
    }

    /** 开始加载缩略图 */
    public void startLoadThumb() {
        if (null != asyncThumbnailLoader) {
            asyncThumbnailLoader.start();
        }
    }

    /** 结束加载缩略图 */
    public void stopLoadThumb() {
        if (null != asyncThumbnailLoader) {
            asyncThumbnailLoader.stop();
        }
    }

    public void onDestroy() {
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Holds the absolute path set in doData.
            String installPath = (String) v.getTag();
            Log.v("OnClickListener", "position =" + installPath);

            // true means the package is not installed, so the archive is offered for install;
            // otherwise the installed package is offered for removal.
            boolean install = checkApkInstall(mContext, installPath);

            if (install) {
                installApk(installPath);
            } else {
                uninstallApk(installPath);
            }
        }
    };

    /**
     * 检测应用是否已经安装
     * 
     * @param context
     * @param path
     * @return 未安装时返回true
     */
    private boolean checkApkInstall(Context context, String path) {
        PackageManager installPackageManager = context.getPackageManager();
        boolean install = false;
        try {
            PackageInfo pkg = installPackageManager.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            if (pkg != null) {
                String packageName = pkg.packageName;
                Log.v("checkApkInstall", "packageName =" + packageName
                        + ";path = " + path);
                if (!TextUtils.isEmpty(packageName)) {
                    // Only the exception matters here: getApplicationInfo throws
                    // NameNotFoundException when the package is absent, which sets install to
                    // true. An archive whose package name is empty leaves install false.
                    installPackageManager.getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                }
            } else {
                // 获取到的包信息为空则未安装
                install = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            install = true;
        }

        return install;
    }

    /**
     * 安装
     * 
     * @param apkPath
     */
    private void installApk(String apkPath) {
        File file = new File(apkPath);
        // Nothing happens if the file no longer exists.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            // The package-archive MIME type routes this view intent to the system installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * 卸载
     * 
     * @param apkPath
     */
    private void uninstallApk(String apkPath) {
        PackageManager installPackageManager = mContext.getPackageManager();
        // The package name is read again from the archive; an unreadable archive shows an error
        // toast instead.
        PackageInfo pkg = installPackageManager.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);

        if (pkg == null) {
            TOAST.SHORT_SHOW(mContext, R.string.Toast_install_error);
        } else {
            String packageName = pkg.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                // ACTION_DELETE with a package: URI opens the system uninstall screen for that
                // package.
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                mContext.startActivity(uninstallIntent);
            }
        }
    }
}
