/*
 * Lets the user browse a storage volume and either pick one or more files or choose a target
 * folder, then hands the choice back to the calling activity through setResult and finishes it.
 * onAttach reads the calling Intent, and processParameters fixes the select or save mode, the
 * single or multiple list mode and the file type filter. onCreate seeds the shared
 * BrowserController with the start path, and onCreateView builds the layout and the list. onResume
 * registers mHandler and the list's handler with MessageDispatcher by name and asks the list to
 * load; list events come back through mHandler and switch between the progress, empty and list
 * views. The OK button builds the result, and back steps through the controller's back stack.
 */
package com.oppo.filemanager.view.picker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoShortCutButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnBackPressed so pressBack can walk the folder history, and the short-cut button
 * listener so the OK and back buttons reach onShortCutButtonClick.
 */
public class FilePickerFragment extends Fragment implements OnBackPressed,
        OppoShortCutButton.OnShortCutButtonListener {

    /**
     * processParameters adds only type 2 to the filter when it receives this action.
     */
    private static final String PICKER_ACTION = "oppo.intent.action.ACTION_FILEMANAGER_PICK";
    public static final String PARAMETER_STORAGE = "storage";
    private static final String TAG = "FilePickerFragment";

    public static final String PARAMETER_CURRENT_PATH = "current_path";

    /**
     * Read from the fragment arguments; onResume only loads when 1 is paired with a mounted
     * external card or 0 with a mounted internal one.
     */
    private int mStorage;
    private String mCurrentPath;
    private OppoShortCutButton mOppoShortCutButton;
    private Context mContext;
    /**
     * 1 is the default. processParameters sets 2 when several files may be chosen, which also
     * moves every handler name and message target to the "_multi" variant.
     */
    private int mAdapterMode = 1;
    private OppoEmptyBottle mOppoEmptyBottle;
    private BrowserController mController;
    private FilePickerListView mFileList;
    private ViewGroup mLayout;
    private ActionBar mActionBar;
    /**
     * Mirrors the list's select-all state so the menu item knows whether its next tap selects or
     * deselects; message 22 and the menu both update it.
     */
    private boolean mIsSelectAll = false;
    /**
     * Stays null unless onCreateOptionsMenu ran with mDisplayMultipleMenu set, which is why every
     * use is null-checked.
     */
    private MenuItem mSelectAllItem;
    private int mSelectMode;// identify the file picker mode (select or save)
    public static final int PARAMETER_SIZE = 2;
    /**
     * Taken from the "SourceFile" extra. In save mode a target folder equal to one of these paths,
     * or inside one, is refused.
     */
    private ArrayList<String> mSourcePath;

    /**
     * Built by addToTypeMapAndListFromType and passed to the list in loadData. The list keeps the
     * type values in insertion order, and the map pairs each type with a file extension, which is
     * an empty string for types 1 and 2.
     */
    private HashMap<Integer, String> mTypeMap;
    private ArrayList<Integer> mTypeList;

    /**
     * Only the 2048 case sets this to 1, which makes a single selection come back as a path list
     * rather than as a URI intent.
     */
    private int resultMode = 0;

    /**
     * keep the picker mode
     */
    // mode
    public static final int FILE_SELECT = 1;
    public static final int FILE_SAVE = 2;
    public static final int FILE_MANGER = 3;

    /**
     * When true, onCreateOptionsMenu adds the select-all item, and initFileList passes the flag to
     * setSingleSelected.
     */
    private boolean mDisplayMultipleMenu = false;

    // values of the "selectMode" and "isHasDirectory" extras
    public static int NOFILTER = 0;
    public static int ISFILTER = 1;
    /**
     * Values for the "isHasDirectory" extra. hasDirectory (0) makes the select action OR 2 into
     * the requested filter type; the default is noHasDirectory.
     */
    public static int hasDirectory = 0;
    public static int noHasDirectory = 1;

    private RelativeLayout mProgressLayout = null;

    /**
     * Puts the given path into the argument bundle under the PARAMETER_CURRENT_PATH key.
     */
    public static FilePickerFragment newInstance(String InternalSdPath) {
        FilePickerFragment filePickerFragment = new FilePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAMETER_CURRENT_PATH, InternalSdPath);
        filePickerFragment.setArguments(bundle);
        return filePickerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Context, action bar and intent parameters are read here because onCreate and
        // onCreateView rely on mSelectMode, mAdapterMode and the type filter already being set.
        mContext = activity;
        mActionBar = activity.getActionBar();
        Intent intent = activity.getIntent();

        mSourcePath = intent
                .getStringArrayListExtra("SourceFile");
        processParameters(intent);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The arguments must be set before onCreate, because a null bundle makes getInt throw a
        // NullPointerException.
        Bundle parameter = getArguments();
        mStorage = parameter.getInt(PARAMETER_STORAGE);
        mCurrentPath = parameter.getString(PARAMETER_CURRENT_PATH);
        // Only one controller is created; the list view and pressBack share it, so its path stack
        // and back stack form the one navigation state.
        if (mController == null) {
            mController = new BrowserController((Activity) mContext, this);
        }
        Log.v(TAG, "onCreate mStorage = " + mStorage);
        Log.v(TAG, "onCreate mCurrentPath = " + mCurrentPath);
        // Seeds the controller's path stack, so the getCurrentPath call in loadData returns this
        // start folder on the first resume.
        mController.getPathHelper().pushTo(mCurrentPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container.
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.file_picker, null);
        mProgressLayout = (RelativeLayout) layout
                .findViewById(R.id.progress_layout);
        mLayout = (ViewGroup) layout
                .findViewById(R.id.select_folder_list_view_container);
        mOppoEmptyBottle = (OppoEmptyBottle) layout
                .findViewById(R.id.emptybottle);
        // This is the default empty-view text; onResume replaces it only when the external card
        // has been removed.
        mOppoEmptyBottle.setMessage(R.string.storage_unmounted);
        mOppoShortCutButton = (OppoShortCutButton) layout
                .findViewById(R.id.select_folder_list_buttons);
        mOppoShortCutButton.setShortButtonListener(this);
        // In save mode the button stays enabled, because the current folder
        // itself is the answer.
        if (mSelectMode == FILE_SELECT) {
            // in select mode the positive button stays disabled until a file is chosen
            setEnable(false);
        }

        // Must run after processParameters has fixed mAdapterMode, because the list is built for
        // that mode and cannot change it later.
        initFileList(mLayout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These names must equal the targets used in loadData, refreshView and the menu handler,
        // or Messager.send reaches no handler.
        MessageDispatcher.register(Messager.HANDLER_FILE_PICKER_FRAGMENT,
                mHandler);
        if (mAdapterMode == 1) {
            MessageDispatcher.register(Messager.HANDLER_FILE_PICKER_LIST,
                    mFileList.getHandler());
        } else if (mAdapterMode == 2) {
            MessageDispatcher.register(Messager.HANDLER_FILE_PICKER_LIST_MULTI,
                    mFileList.getHandler());
        }
        Log.d("FilePickerFragment", "in onReume");
        // For example, mStorage 1 with an unmounted external card skips loading: the list and
        // buttons are hidden and the empty view is shown instead.
        if ((Environment.isExternalSDMounted(mContext) && mStorage == 1)
                || (Environment.isInternalSDMounted(mContext) && mStorage == 0)) {
            refreshView(true, false);
            loadData();
        } else {
            mLayout.setVisibility(View.GONE);
            // A removed card shows "no sdcard"; any other unmounted state keeps the message set in
            // onCreateView.
            if (Environment.isExternalSDRemoved(mContext) && mStorage == 1) {
                setEmptyViewText(R.string.no_sdcard);
            }
            setEmptyViewVisible(View.VISIBLE);

            if (mOppoShortCutButton != null) {
                mOppoShortCutButton.setVisibility(View.GONE);
            }

            if (mSelectAllItem != null) {
                mSelectAllItem.setVisible(false);
            }
            showProgressDialog(false);
        }

    }

    @Override
    public void onPause() {
        // Unregisters the same names onResume registered. mAdapterMode is only set during
        // onAttach, so both methods pick the same pair.
        MessageDispatcher.unregister(Messager.HANDLER_FILE_PICKER_FRAGMENT);
        if (mAdapterMode == 1) {
            MessageDispatcher.unregister(Messager.HANDLER_FILE_PICKER_LIST);
        } else if (mAdapterMode == 2) {
            MessageDispatcher.unregister(Messager.HANDLER_FILE_PICKER_LIST_MULTI);
        }
        super.onPause();
    }

    private void initFileList(ViewGroup layout) {
        // The list receives the shared controller, so folders it opens update the path that
        // loadData and pressBack read.
        mFileList = new FilePickerListView(mContext, mController, mAdapterMode);
        layout.addView(mFileList);
        mFileList.setSingleSelected(mDisplayMultipleMenu);
    }

    private void loadData() {
        Log.v(TAG,
                "loadData path = "
                        + mController.getCurrentPath());
        // Sends message 3 to the list handler that matches the mode. The bundle carries the folder
        // and the type filter, so the filter is sent again on every resume.
        Bundle bundle = new Bundle();
        bundle.putString("CurrentPath",
                mController.getCurrentPath());
        bundle.putInt("AdapterMode", mAdapterMode);
        bundle.putSerializable("TypeMap", mTypeMap);
        bundle.putIntegerArrayList("TypeList", mTypeList);
        if (mAdapterMode == 1) {
            Messager.send(Messager.MSG_LOAD_DATA, bundle,
                    Messager.HANDLER_FILE_PICKER_LIST);
        } else if (mAdapterMode == 2) {
            Messager.send(Messager.MSG_LOAD_DATA, bundle,
                    Messager.HANDLER_FILE_PICKER_LIST_MULTI);
        }
    }

    private void setEmptyViewText(int resid) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setMessage(resid);
        }
    }

    /**
     * The animation is started only when the bottle becomes visible, never when it is hidden.
     */
    private void setEmptyViewVisible(int visible) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setVisibility(visible);
            if (visible == View.VISIBLE) {
                mOppoEmptyBottle.startAnim();
            }
        }
    }

    /**
     * isPre true shows the progress bar and hides everything else. isPre false with hasData false
     * shows "empty file". isPre false with hasData true shows the list with the positive button
     * disabled, and in multiple mode it also clears any selection and resets the menu item to
     * "select all".
     */
    private void refreshView(boolean isPre, boolean hasData) {
        showProgressDialog(isPre);

        if (isPre || !hasData) {
            mLayout.setVisibility(View.GONE);

            if (!isPre && !hasData) {
                setEmptyViewText(R.string.empty_file);
                setEmptyViewVisible(View.VISIBLE);
            } else {
                setEmptyViewVisible(View.GONE);
            }

            if (mOppoShortCutButton != null) {
                mOppoShortCutButton.setVisibility(View.GONE);
            }

            if (mSelectAllItem != null) {
                mSelectAllItem.setVisible(false);
            }
        } else {
            setEmptyViewVisible(View.GONE);
            mLayout.setVisibility(View.VISIBLE);

            if (mOppoShortCutButton != null) {
                mOppoShortCutButton.setVisibility(View.VISIBLE);
            }
            // In select mode disabled on every refresh because a newly loaded folder has no
            // selection yet; message 23 enables the button again.
            if (mSelectMode == FILE_SELECT) {
                setEnable(false);
            }

            if (mAdapterMode == 2) {
                mIsSelectAll = false;
                // deselect all
                Messager.send(Messager.MSG_EDITOR_DESELECT_ALL,
                        Messager.HANDLER_FILE_PICKER_LIST_MULTI);
                if (mSelectAllItem != null) {
                    mSelectAllItem
                            .setTitle(R.string.file_list_editor_select_all);
                    mSelectAllItem
                            .setIcon(201850947);
                }
                if (mSelectAllItem != null) {
                    mSelectAllItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Unlike refreshView this neither disables the button nor clears the selection, so an update
     * that keeps the old listing leaves the user's choice as it was.
     */
    private void restoreOldLayout(boolean update) {
        showProgressDialog(false);
        if (update) {
            setEmptyViewVisible(View.GONE);
            mLayout.setVisibility(View.VISIBLE);
            if (mSelectAllItem != null) {
                mSelectAllItem.setVisible(true);
            }
            if (mOppoShortCutButton != null) {
                mOppoShortCutButton.setVisibility(View.VISIBLE);
            }
        } else {
            setEmptyViewText(R.string.empty_file);
            setEmptyViewVisible(View.VISIBLE);
        }

    }

    /**
     * mProgressLayout is set in onCreateView, so this must not run before the view exists.
     */
    private void showProgressDialog(boolean show) {

        if (show) {
            mProgressLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in onResume under "msg_handler_file_picker_fragment"; it receives list events and
     * adjusts the title, button and layout on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Messager.MSG_UPDATE_ACTIVITY_TITLE:
                    // update the title
                    FileWrapper fileWrapper = (FileWrapper) msg.obj;
                    if (fileWrapper != null) {
                        ActionBar actionBar = ((Activity) mContext)
                                .getActionBar();
                        actionBar.setTitle(fileWrapper.getName());
                    }

                    break;
                case Messager.MSG_BUTTON_STATE:
                    // selection count changed
                    if (mSelectMode == FILE_SELECT) {
                        // Only select mode reacts here; in save mode the button does not depend on
                        // what is selected.
                        setEnable((msg.arg1 >= 0));
                    }
                    break;
                case Messager.MSG_MENU_TITLE_UPDATE:
                    // select all state changed
                    if ((Boolean) msg.obj) {
                        mIsSelectAll = true;
                        if (mSelectAllItem != null) {
                            mSelectAllItem
                                    .setTitle(R.string.file_list_editor_deselect_all);
                            mSelectAllItem
                                    .setIcon(201850948);
                        }
                    } else {
                        if (mSelectAllItem != null) {
                            mSelectAllItem
                                    .setTitle(R.string.file_list_editor_select_all);
                            mSelectAllItem
                                    .setIcon(201850947);
                        }
                        mIsSelectAll = false;
                    }
                    break;
                case Messager.MSG_UPDATE_LIST:
                    Log.d(TAG, "MSG_UPDATE_LIST arg2 = " + msg.arg2);
                    // For example, arg2 5 shows the list, arg2 0 shows the empty view, and arg2 -1
                    // keeps the old layout, restored when arg1 is above 0 or replaced by the empty
                    // view otherwise.
                    if (msg.arg2 >= 0) {
                        refreshView(false, msg.arg2 > 0);
                    } else {
                        restoreOldLayout(msg.arg1 > 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Relies on mOppoShortCutButton from onCreateView, so it cannot be called before the view is
     * built.
     */
    private void setEnable(boolean enabled) {
        mOppoShortCutButton.setButtonPositiveEnbale(enabled);
    }

    /**
     * OK returns a result and finishes the activity in every path except a DRM refusal or a
     * refused save target, which both leave the picker open. BACK first tries to climb one folder.
     */
    public void onShortCutButtonClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case OKBUTTON:
                Intent intent = new Intent();
                Activity activity = (Activity) mContext;
                if (mSelectMode == FILE_SELECT) {
                    if (mAdapterMode == 2) {
                        // In multiple mode the whole selection is returned as a string list under
                        // "absolutepath".
                        ArrayList<String> paths = mFileList.getSelectFilesPath();
                        // When the DRM check refuses the files, break leaves without setting a
                        // result, so the user can choose again.
                        if (Utils.isNoShareForDrm(activity, paths)) {
                            break;
                        }
                        if (paths == null) {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        } else {
                            intent.putStringArrayListExtra(
                                    "absolutepath", paths);
                        }
                    } else {
                        String path = mFileList.getSelectFilePath();
                        if (Utils.isNoShareForDrm(activity, path)) {
                            break;
                        }
                        if (path == null) {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        } else {
                            // Set only for the CSV filter, where the caller gets the single path
                            // wrapped in a one-element list instead of a URI.
                            if (resultMode == 1) {
                                ArrayList<String> paths = new ArrayList<String>();
                                paths.add(path);
                                intent.putStringArrayListExtra(
                                        "absolutepath", paths);
                            } else {
                                // only file:// or content:// data is returned
                                Uri uri = null;
                                // The path is turned into a URI only while mCurrentPath from the
                                // arguments is non-null; media files get a media URI from
                                // MediaHelper, and other files get a file URI.
                                if (path != null && mCurrentPath != null) {
                                    FileWrapper fileWrapper = new FileWrapper(
                                            path);
                                    if (TypeHelper.isMediaType(fileWrapper
                                            .getType())) {
                                        uri = MediaHelper
                                                .getUri(mContext, fileWrapper);
                                    } else {
                                        uri = Uri.fromFile(fileWrapper);
                                    }
                                }

                                if (uri != null
                                        && (uri.toString().startsWith("content://") || uri
                                                .toString()
                                                .startsWith("file://"))) {
                                    intent = new Intent(null, uri);
                                    /* Send file to outside */
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent.putExtra("SELECT_PATH", "file://"
                                            + path);

                                    activity.setResult(Activity.RESULT_OK,
                                            intent);
                                    Log.v(TAG, "-- 0000dev -- targetPath = "
                                            + path + "  fileUri = "
                                            + uri);
                                    activity.finish();
                                    break;
                                }
                            }

                        }
                    }
                } else if (mSelectMode == FILE_SAVE) {
                    // In save mode the answer is the folder the controller is showing now, not a
                    // selected entry.
                    String strDBPath = mController.getCurrentPath();
                    if (strDBPath == null) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                        break;
                    } else {
                        if (mSourcePath != null) {
                            String unablePastMSG = null;
                            boolean bFind = false;
                            // the target must not be a source folder or inside one
                            for (String sourcePath : mSourcePath) {
                                if (sourcePath.equalsIgnoreCase(strDBPath)) {
                                    unablePastMSG = mContext
                                            .getString(
                                                    R.string.paste_error_source_folder,
                                                    strDBPath);
                                    bFind = true;
                                } else if (strDBPath.startsWith(sourcePath
                                        + "/")) {
                                    unablePastMSG = mContext
                                            .getString(
                                                    R.string.paste_error_sub_source_folder,
                                                    sourcePath);
                                    bFind = true;
                                }

                                if (bFind) {
                                    break;
                                }
                            }

                            if (bFind == true) {
                                TOAST.LONG_SHOW(mContext, unablePastMSG);
                                // Returning here shows the toast but sets no result, so the
                                // activity stays open for another folder.
                                return;
                            }
                        }
                        intent.putExtra("SAVE_PATH", "file://" + strDBPath);
                    }
                }

                // The shared exit for multiple selection, the path-list result and save mode:
                // RESULT_OK with whatever extras were put on the intent.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case BACKBUTTON:
                // pressBack returns false at a storage root or with an empty back stack, and in
                // that case the whole picker closes.
                boolean result = pressBack();
                if (!result) {
                    ((Activity) mContext).finish();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item exists only in multiple mode and starts hidden; refreshView shows it once a
        // folder with entries is displayed.
        if (mDisplayMultipleMenu) {
            menu.add(0, MENU_SELECT_ALL, 0,
                    R.string.file_list_editor_select_all);
            mSelectAllItem = menu.findItem(MENU_SELECT_ALL);
            mSelectAllItem.setIcon(201850947);
            mSelectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mSelectAllItem.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case MENU_SELECT_ALL: {
                // With no list or an empty list, the tap is ignored and false is returned without
                // changing the state.
                if (mFileList != null && mFileList.getCount() != 0) {
                    if (mIsSelectAll) {
                        mIsSelectAll = false;
                        item.setTitle(R.string.file_list_editor_select_all);
                        mSelectAllItem
                                .setIcon(201850947);
                        // deselect all
                        Messager.send(Messager.MSG_EDITOR_DESELECT_ALL,
                                Messager.HANDLER_FILE_PICKER_LIST_MULTI);
                    } else {
                        mIsSelectAll = true;
                        item.setTitle(R.string.file_list_editor_deselect_all);
                        mSelectAllItem
                                .setIcon(201850948);
                        // select all
                        Messager.send(Messager.MSG_EDITOR_SELECT_ALL,
                                Messager.HANDLER_FILE_PICKER_LIST_MULTI);
                    }
                } else {
                    return result;
                }
            }
                result = super.onOptionsItemSelected(item);
                break;
            // The action bar home button closes the picker without setting a result.
            case android.R.id.home:
                ((Activity) mContext).finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Menu.FIRST is used as the id of the only item this fragment adds.
     */
    private static final int MENU_SELECT_ALL = Menu.FIRST;

    /**
     * Compared with the view id the short-cut button passes to onShortCutButtonClick.
     */
    private static final int OKBUTTON = 1;
    private static final int BACKBUTTON = 2;

    /**
     * 
     * Init class properties from Activity Intent
     * 
     * @param intent
     *            Intent where get the params
     */
    private void processParameters(Intent intent) {

        // Each known action fixes the filter, and some also switch to multiple mode or save mode.
        // An unknown action uses "FilterFileType" and ORs in 2 when "selectMode" is NOFILTER, so
        // an intent with no extras ends up with filter type 2.
        String action = intent.getAction();
        Log.v(TAG, "FilePickerFragment : action =" + action);
        int filterType = 0;
        filterType = intent
                .getIntExtra("FilterFileType", filterType);

        // Defaults to FILE_SELECT; the save action overrides this value whatever the caller sent.
        mSelectMode = intent.getIntExtra("CurrentAppType",
            FILE_SELECT);

        int isHasDirectory = intent.getIntExtra("isHasDirectory",
                noHasDirectory);

        int isFilter = intent.getIntExtra("selectMode", NOFILTER);

        boolean multi = false;
        multi = intent.getBooleanExtra("multiple", false);
        Log.v(TAG, "isMultiple = " + intent.hasExtra("multiple"));
        if (PICKER_ACTION.equals(action)) {
            addToTypeMapAndListFromType(2);
        } else if ("com.oppo.select.cvs".equals(action)) {
            addToTypeMapAndListFromType(2048);
        } else if ("com.oppo.select.vcf".equals(action)) {
            mDisplayMultipleMenu = true;
            mAdapterMode = 2;
            addToTypeMapAndListFromType(6144);
        } else if ("oppo.intent.action.ACTION_FILEMANAGER_SAVE".equals(action)) {
            mSelectMode = FILE_SAVE;
            addToTypeMapAndListFromType(2);
        } else if ("oppo.intent.action.ACTION_SELECT_MEMO".equals(action)) {
            mDisplayMultipleMenu = true;
            mAdapterMode = 2;
            addToTypeMapAndListFromType(8192);
        } else if ("oppo.intent.action.ACTION_FILEMANAGER_SELECT".equals(action)) {
            // The "multiple" extra is honoured only for this action; the vcf and memo actions
            // force multiple mode on their own.
            if (multi) {
                mAdapterMode = 2;
            }

            // A missing filter becomes type 1. Otherwise, for example, FilterFileType 262144 with
            // isHasDirectory 1 selects the ".dat" case, while with isHasDirectory 0 it becomes
            // 262146: the folders and the ".dat" files.
            if (filterType == 0) {
                Log.v(TAG, "filterFileType == 0");
                filterType = 1;
                addToTypeMapAndListFromType(filterType);
            } else {
                if (isHasDirectory == hasDirectory) {
                    filterType |= 2;
                }

                addToTypeMapAndListFromType(filterType);
            }
        } else if (Intent.ACTION_GET_CONTENT.equals(action)
                || Intent.ACTION_PICK.equals(action)) {
            addToTypeMapAndListFromType(1);
        } else {
            if (isFilter == NOFILTER) {
                filterType |= 2;
                addToTypeMapAndListFromType(filterType);
            } else {
                addToTypeMapAndListFromType(filterType);
            }
        }

    }

    /**
     * The collections are created on first use and filled by appending, so each call adds to the
     * filter instead of replacing it. A value with no matching case adds nothing.
     */
    private void addToTypeMapAndListFromType(int type) {

        if (mTypeList == null)
            mTypeList = new ArrayList<Integer>();

        if (mTypeMap == null)
            mTypeMap = new HashMap<Integer, String>();

        if (type != 2 && (type & 2) != 0) {
            addToTypeMapAndListFromType(2);
            type &= ~2;
        }
        switch (type) {

            case 1:
                mTypeList.add(2);
                mTypeList.add(1);
                mTypeMap.put(2, "");
                mTypeMap.put(1, "");
                break;
            case 2:
                mTypeList.add(2);
                mTypeMap.put(2, "");
                break;
            case 2048:
                mTypeList.add(2048);
                mTypeMap.put(2048, ".csv");
                // Besides setting the filter, this case switches single selection to returning a
                // path list; see onShortCutButtonClick.
                resultMode = 1;
                break;
            case 6144:
                mTypeList.add(4096);
                mTypeList.add(2048);
                mTypeMap.put(4096, ".vcf");
                mTypeMap.put(2048, ".csv");
                break;
            case 8192:
                // This case forces multiple mode and the select-all menu itself, so the
                // ".ics"/".vcs" filter always uses the multiple-mode handlers.
                mDisplayMultipleMenu = true;
                mAdapterMode = 2;
                mTypeList.add(8192);
                mTypeList.add(16384);
                mTypeMap.put(8192, ".ics");
                mTypeMap.put(16384, ".vcs");
                break;
            case 262144:
                mTypeList.add(262144);
                mTypeMap.put(262144, ".dat");
                break;
            default:
                Log.e(TAG, "the type can not exit");
                break;
        }
    }

    /**
     * Returns false when there is no external card path at all, and otherwise asks whether that
     * path is mounted.
     */
    private boolean isExternalStorageExist() {
        String path = Environment.getExternalSdPath(mContext);

        return path == null ? false : Environment.isMountedByPath(mContext,
            path);
    }

    @Override
    public boolean pressBack() {

        // The pop happens first, so one history entry is used up on every call. The title is
        // updated before delegating, because the delegate changes the current path.
        boolean result = false;
        OnBackPressed onKey = mController.getBackStack().pop();
        PathHelper pathHelper = mController.getPathHelper();
        if (onKey != null) {

            String currentPath = mController.getCurrentPath();
            Log.v(TAG,
                    "pressBack path = " + currentPath);
            // A null path or a storage root ends the navigation: the history is cleared and false
            // is returned, so the BACK button closes the picker.
            if (currentPath == null || pathHelper.isRootInternalPath(currentPath)
                    || pathHelper.isRootExternalPath(currentPath)) {
                mController.getBackStack().clear();

            } else {

                // update the title to the parent folder
                if ((Environment.isSingleSdcard(mContext) && !pathHelper
                        .isRootInternalPath(currentPath))
                        || (!isExternalStorageExist() && !pathHelper
                                .getRootPath().equals(
                                        Environment.getInternalSdPath(mContext)))) {

                    FileWrapper fileWrapper = new FileWrapper(currentPath);
                    FileWrapper parent = fileWrapper.getParentFile();
                    if (!pathHelper.isRootInternalPath(parent.getAbsolutePath())) {
                        mActionBar.setTitle(parent.getName());
                    } else {
                        mActionBar.setTitle(R.string.internal_title);
                    }
                }

                result = onKey.pressBack();

            }
        } else {
            // An empty back stack also returns false after clearing, with the same effect as being
            // at a root.
            mController.getBackStack().clear();
        }
        return result;
    }
}
