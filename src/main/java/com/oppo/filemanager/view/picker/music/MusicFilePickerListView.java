/*
 * Single-choice list of audio files for a picker screen: it loads rows through LoadMusicData,
 * previews the tapped file and tracks which path is playing. A load call first settles mExistPath,
 * either by checking it on disk or by reading it from a content URI, and hands it to the adapter
 * as the selected path. It then registers a listener whose onLoadEnd drops .cue entries, fills the
 * adapter and scrolls. Clicks probe each file with a MediaPlayer and send play, suspend or stop
 * messages through Messager to the audio-state handler, and updateData pushes the resulting state
 * back into the adapter. onPause stops loading, forgets the clicked row and saves the scroll
 * position that the next plain loadData restores.
 */
package com.oppo.filemanager.view.picker.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.media.MediaPlayer;
import com.oppo.widget.OppoListView;

import java.util.ArrayList;

public class MusicFilePickerListView extends OppoListView implements OnScrollListener,
        OnItemClickListener, OnBackPressed {

    private static final String TAG = "MusicFilePickerListView";

    private Context mContext = null;

    private MusicFilePickerListAdapter mAdapter = null;

    /**
     * Row last clicked, -1 when none; onItemClick compares against it to tell a new file from a
     * repeated tap.
     */
    private int mClickPosition = -1;

    private String mExistPath = null;// 当前正在播放音乐对应的路径

    private LoadMusicData mLoadMusicData;

    /**
     * Scroll position saved in onPause and reapplied when the plain loadData finishes.
     */
    private int mFirstVisiblePosition = 0;

    public MusicFilePickerListView(Context context) {
        super(context);

        mContext = context;
        mLoadMusicData = new LoadMusicData(context);
        init();
    }

    /**
     * The adapter is created and attached here, so every other method relies on mAdapter being
     * non-null once the constructor returns.
     */
    private void init() {

        setOptions();

        setOnScrollListener(this);

        mAdapter = new MusicFilePickerListAdapter(mContext);
        setAdapter(mAdapter);

        mAdapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 音乐选中控制

        this.setOnItemClickListener(this);// 注册点击事件
    }

    /**
     * 设置ListView的属性
     */
    private void setOptions() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);// 充满父窗体
        setLayoutParams(layoutParams);

        // 设置弹性
        setSpringEnabled(true);
        setFillDivider(true);
        setVerticalFadingEdgeEnabled(true);
    }

    /**
     * Returns the adapter's selected item, which is null when nothing is selected.
     */
    public FileWrapper getSelectFilePath() {
        FileWrapper file = mAdapter.getSelectedItem();
        if (file == null) {
            file = null;
        }
        return file;
    }

    @Override
    public boolean pressBack() {
        // Never consumes the back key.
        return false;
    }

    /**
     * 判断音乐文件是否是支持格式
     */
    private boolean isSuppoutFile(Uri uri) {
        Log.d(TAG, "isSuppoutFile uri = " + uri);
        boolean isSuppoutFile = true;
        
        // A throwaway player is used only to see whether setDataSource accepts the URI; it is
        // released in finally whether or not that call succeeds, and no playback starts here.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mContext, uri);
        } catch (Exception e) {
            // Any exception counts as unsupported and shows a toast that joins the two strings
            // with a slash.
            isSuppoutFile = false;
            String msg = mContext.getString(R.string.bad_file) + "/"
                    + mContext.getString(R.string.notif_not_supported);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        } finally {
            if (player != null) {
                Log.d(TAG, "onCreate--player released");
                player.release();
            }
        }
        
        return isSuppoutFile;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        // A null item skips everything, including the update of mClickPosition.
        FileWrapper file = (FileWrapper) adapter.getItem(position);
        if (file != null) {
            if (file.isFile()) {
                if (mClickPosition != position) {// 新的文件

                    // Zero-length files are refused before any type check or URI lookup.
                    if (file.length() > 0) {
                        // 设置当前项目选中状态, 先保存状态，可以在进行数据更新后保持
                        if (!mAdapter.getItemCheckStatus(position)) {
                            mAdapter.setItemCheckStatus(position);
                        }

                        // 保存新的播放音乐路径
                        mExistPath = file.getAbsolutePath();

                        // 检查该文件是否是音频文件
                        int type = file.getType();
                        // Only these three type values lead to a play or stop message; other file
                        // types still become checked and recorded in mExistPath, but nothing is
                        // sent.
                        if (type == 134217728
                                || type == 67108864
                                || type == 8) {

                            // 获取播放路径
                            Uri mPlayUri = MediaHelper.getUri(mContext, file);
                            if (isSuppoutFile(mPlayUri)) {
                                Messager.send(Messager.MSG_PLAY_MUSIC, mPlayUri,
                                        Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
                            } else {
                                // 停止上次播放
                                mAdapter.setMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
                                // For an unsupported file the adapter state is cleared and redrawn
                                // before the stop message, so the row no longer shows as playing.
                                mAdapter.handleUpdateData();
                                Messager.send(Messager.MSG_STOP_MUSIC,
                                        Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
                            }

                        }
                    } else {
                        mExistPath = null;
                        TOAST.SHORT_SHOW(mContext, R.string.no_content);

                        // 停止上次播放
                        mAdapter.setMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
                        mAdapter.handleUpdateData();
                        Messager.send(Messager.MSG_STOP_MUSIC,
                                Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
                    }
                } else {// 相同文件
                    // A repeated tap on the same row skips the type check, and a supported file
                    // sends a suspend message instead of play.
                    if (file.length() > 0) {

                        // 保存新的播放音乐路径
                        mExistPath = file.getAbsolutePath();

                        Uri mPlayUri = MediaHelper.getUri(mContext, file);
                        if (isSuppoutFile(mPlayUri)) {
                            // 尝试连续播放
                            Messager.send(Messager.MSG_SUSPEND_MUSIC,
                                    Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
                        } else {
                            // 停止上次播放
                            mAdapter.setMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
                            mAdapter.handleUpdateData();
                            Messager.send(Messager.MSG_STOP_MUSIC,
                                    Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
                        }
                    } else {
                        // Unlike the new-file branch, an empty file on a repeated tap sends no
                        // stop message and leaves the adapter state unchanged.
                        TOAST.SHORT_SHOW(mContext, R.string.no_content);
                        mExistPath = null;
                    }
                }
            }
            // Also set for directories and other non-file items, so a later tap on a file row is
            // compared against that position.
            mClickPosition = position;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 加载无默认铃声歌曲的音乐列表
     * @param uri
     *            列表uri
     * @param sql
     *            过滤sql
     */
    public void loadData(Uri uri, String sql) {

        // 判断当前播放音乐是否存在
        if (mExistPath != null) {
            // A remembered path whose file no longer exists is dropped; this then resets the
            // adapter state and sends a button-state message with both arguments zero.
            FileWrapper file = new FileWrapper(mExistPath);
            if (!file.exists()) {
                mExistPath = null;
            }
        }
        Log.v(TAG, "mExistPath =" + mExistPath);
        if (mExistPath == null) {
            mAdapter.setMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
            Messager.send(Messager.MSG_BUTTON_STATE, 0,
                    0, Messager.HANDLER_FILE_PICKER_AUDIO_STATE);
        }

        // Passes the possibly null path so that the playing file stays selected after the reload.
        mAdapter.setSelectedPath(mExistPath);// 要求选中的项目默认设置为播放项目

        // Each call registers a new listener, replacing the one set by either loadData variant.
        mLoadMusicData.setOnLoadMusicDataListener(new LoadMusicData.OnLoadMusicDataListener() {

            @Override
            public void onLoadBegin() {

            }

            @Override
            public void onLoadEnd(ArrayList<FileWrapper> list, int position, String path) {
                Log.v(TAG, "onLoadEnd without existPath");
                mAdapter.setData(getFilterList(list));
                // The position and path reported by the loader are ignored; the scroll position
                // saved in onPause is restored instead.
                setSelection(mFirstVisiblePosition);
            }
        });

        // No exist path is passed to the loader in this variant.
        mLoadMusicData.startLoadData(uri, sql, null);
    }

    /**
     * 加载有默认铃声歌曲的音乐列表
     * @param uri
     *            列表uri
     * @param sql
     *            过滤sql
     * @param existUri
     *            默认铃声uri
     */
    public void loadData(Uri uri, String sql, Uri existUri) {
        // Reads mExistPath from existUri before loading so that the loader receives it; a null
        // URI, a failed query or an empty result keeps the previous mExistPath.
        getExistAudioPath(existUri);
        mLoadMusicData.setOnLoadMusicDataListener(new LoadMusicData.OnLoadMusicDataListener() {

            @Override
            public void onLoadBegin() {

            }

            @Override
            public void onLoadEnd(ArrayList<FileWrapper> list, int position, String existPath) {
                Log.v(TAG, "onLoadEnd with existPath");

                mAdapter.setData(getFilterList(list));
                // Scrolls to the position the loader reported rather than to the saved scroll
                // position.
                setSelection(position);
            }
        });

        mLoadMusicData.startLoadData(uri, sql, mExistPath);
    }

    /**
     * 过滤数据，只保留非.cue的文件
     */
    private ArrayList<FileWrapper> getFilterList(ArrayList<FileWrapper> list) {
        // Always returns a new list, which is empty for null or empty input. Null entries,
        // directories and names ending in .cue are dropped, so a.mp3 and a.cue give [a.mp3].
        ArrayList<FileWrapper> newList = new ArrayList<FileWrapper>();
        if (list != null && list.size() > 0) {
            for (FileWrapper fw : list) {
                if (fw != null) {
                    if (fw.isFile()) {
                        String name = fw.getName();
                        if (!name.endsWith(".cue")) {
                            newList.add(fw);
                        }
                    }
                }
            }
        }
        return newList;
    }

    /**
     * 更新布局
     */
    public void updateData(int state) {
        // The ringtone flag and the last clicked row are set before notifyDataSetChanged, so the
        // redraw sees the new state for that row.
        mAdapter.setMusicState(state);
        mAdapter.setFlagRingtoneSettings(true);
        mAdapter.setClickPosition(mClickPosition);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前正在播放音乐
     */
    private void getExistAudioPath(Uri uri) {
        if (uri != null) {
            Cursor cursor = null;

            try {
                if (uri != null) {
                    cursor = mContext.getContentResolver().query(uri, new String[] {
                        MediaStore.MediaColumns.DATA
                    }, null, null, null);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                // The cursor is read in finally, so a result is used whenever the query returned
                // one; only the DATA column of the first row is taken.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mExistPath = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            mAdapter.setSelectedPath(mExistPath);
        }
    }

    /**
     * 暂停时停止加载
     */
    public void onPause() {
        Log.v(TAG, "onPause");
        if (mLoadMusicData != null) {
            mLoadMusicData.stopLoad();
        }
        // Resetting to -1 makes the next tap on any row count as a new file.
        mClickPosition = -1;
        // Saved here and reapplied by the plain loadData once its load ends.
        mFirstVisiblePosition = getFirstVisiblePosition();
        
        // 设置停止状态
        mAdapter.setMusicState(MusicFilePickerListAdapter.MUSIC_NO_STATE);
    }

    /**
     * 销毁时停止加载
     */
    public void onDestroy() {

        // Only the loader is stopped; adapter and playback state are left as they are.
        if (mLoadMusicData != null) {
            mLoadMusicData.stopLoad();
        }
    }

}
