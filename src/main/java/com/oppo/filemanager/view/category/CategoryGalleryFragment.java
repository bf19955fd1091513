/*
 * Drives the category home page: a storage usage bar, six category tiles, a menu bar, shortcut
 * buttons, and an empty view shown when storage is not mounted. Refreshes come from a
 * MSG_UPDATE_LIST message addressed to HANDLER_CATEGORY_LIST_UPDATE, the key mHandler is
 * registered under, and from mount or scanner-finished broadcasts. Both paths funnel into
 * refreshFragment. That method sets visibility, fills the tiles from saved counts before the
 * controller loads fresh ones asynchronously, and computes storage sizes on a single-thread
 * executor whose result is posted back to the main thread. Tapping a tile gets a URI and a
 * selection from CategoryController and opens CategoryFileBrowser. Registrations follow the
 * lifecycle: the receiver in onAttach and onDetach, the handler in onCreateView and onDestroy, and
 * a media content observer in onStart and onStop.
 */
package com.oppo.filemanager.view.category;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import com.oppo.filemanager.DatabaseObserver;
import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.CategoryController;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.dlna.ui.DlanActivity;
import com.oppo.filemanager.ftpfileshare.ServerControlActivity;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.OnFragmentPageStateChanged;
import com.oppo.filemanager.view.garbage.GarbageCleanupActivity;
import com.oppo.filemanager.view.memory.MemoryStateLayout;
import com.oppo.filemanager.view.pager.OppoFragment;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.safe.view.GraphLockSetAndCheckActivity;
import com.oppo.safe.view.LockModeSelectionActivity;
import com.oppo.safe.view.WordLockSetAndCheckActivity;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoShortCutButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Show the category page.
 */
public class CategoryGalleryFragment extends OppoFragment implements OnBackPressed, View.OnClickListener, OnFragmentPageStateChanged {
    private static final String TAG = "CategoryGalleryFragment";

    /**
     * Host activity captured in onAttach; every resource lookup, storage check, receiver
     * registration and activity launch goes through it, so it must be set before any other
     * callback here runs.
     */
    private Activity mContext;

    /**
     * Created in onStart and set back to null on unregister, so the second unregister that
     * onDetach makes after onStop does nothing.
     */
    private DatabaseObserver mdbObserver;
    /**
     * Root view inflated once and kept; later onCreateView calls return it again, so the child
     * views and listeners wired to it persist when the fragment's view is re-created.
     */
    private View mLayout = null;

    private String[] mCategoryItemText = null;
    /**
     * Six counters, one per tile, reset to zero on every attach; being static, the array is shared
     * by all instances of this fragment.
     */
    public static int mPreCount[];
    /**
     * Forces the first storage result after attach to be drawn even if free space has not moved by
     * more than INTERVAL_VALUE; cleared as soon as that drawing happens.
     */
    private boolean mFirstCome = false;

    /**
     * True from attach until the first onResume sends the update message; a mount or scanner
     * broadcast also clears it, because that path refreshes directly.
     */
    private boolean mFirstLoadData = false;

    /**
     * Combined phone and SD card free bytes last drawn in the usage bar; this is the baseline for
     * the INTERVAL_VALUE change test.
     */
    private long mAvailableSize = 0;
    /**
     * One mebibyte (1,048,576 bytes); a change in free space no larger than this does not redraw
     * the usage bar.
     */
    private static final long INTERVAL_VALUE = 1024 * 1024;

    /**
     * Single worker that keeps the storage size queries off the main thread; it is recreated on
     * demand because onDestroy shuts it down.
     */
    private ExecutorService mExecutor;
    private CategoryController mCategoryController;

    /**
     * Number of category tiles; the size arrays hold one extra slot at this index for used space
     * not claimed by any category.
     */
    private static final int GALLERY_TTEM_COUNT = 6;

    /**
     * Tile positions 0 to 5, used as indexes into category, mCategoryItemText, the size arrays and
     * the item view.
     */
    private static final int ITEM_AUDIO = 0;
    private static final int ITEM_VIDEO = 1;
    private static final int ITEM_IMAGE = 2;
    private static final int ITEM_DOC = 3;
    private static final int ITEM_APK = 4;
    private static final int ITEM_COMPRESS = 5;

    // category type for each gallery item, indexed by item position
    private static int[] category = {
            2, 4, 1, 8, 16, 32
    };

    /**
     * Set through setCallBackAction; onResume calls it with 1 every time the page resumes.
     */
    private ViewPagerAdapter.CallBackAction mCallBackAction;

    private OppoEmptyBottle mOppoEmptyBottle;

    private MemoryStateLayout mMemoryStateLayout;
    private CategoryGalleryItemView mCategoryGalleryItemView;

    private OppoOptionMenuBar mOppoOptionMenuBar;

    /**
     * Matched against the clicked button's getId() in initShortCutButton.
     */
    private static final int SHORTCUT_FTP = 1;
    private static final int SHORTCUT_DLNA = 2;
    private static final int SHORTCUT_GARBAGE = 3;

    private OppoShortCutButton mShortCutButton;

    // refreshes the page on category update and storage change messages
    private Handler mHandler = new Handler() {
        // MSG_UPDATE_LIST reloads the tiles and storage only while storage is mounted.
        // MSG_FRAGMENT_STATE acts only when storage is unmounted, switching to the empty view, and
        // leaves a mounted page untouched.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Messager.MSG_UPDATE_LIST:
                    if (Utils.isStorageMounted(mContext)) {
                        Log.v(TAG, "update category");
                        refreshFragment(true);
                    }

                    break;

                case Messager.MSG_FRAGMENT_STATE:
                    if (!Utils.isStorageMounted(mContext)) {
                        setEmptyVisible(View.VISIBLE);
                        mMemoryStateLayout.setVisibility(View.GONE);
                        setCategoryItemVisible(View.GONE);

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registered in onAttach with a file data scheme. Media mount broadcasts carry a file: URI,
     * and an intent filter that declares no scheme would not match intents that carry data.
     */
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive action =" + action);
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                if (Utils.isStorageMounted(mContext)) {
                    // Clearing the flag stops the first onResume from sending a second update when
                    // this broadcast has already refreshed the page.
                    mFirstLoadData = false;
                    refreshFragment(true);
                }
            }
        }
    };

    /**
     * Each item id maps to the same category value that the category array holds at that index,
     * e.g. ITEM_IMAGE (2) maps to 1. That value selects the URI and selection from the controller;
     * a null URI means nothing is opened.
     */
    private CategoryGalleryItemView.ClickCallBack mItemClickCallBack = new CategoryGalleryItemView.ClickCallBack() {
        @Override
        public void clickItem(int itemId) {
            switch (itemId) {
                case ITEM_AUDIO:
                    Uri mediaUri = mCategoryController.getCuttentCategoryItemURI(2);
                    String selection = mCategoryController.getCuttentCategoryItemSQL(2);
                    if (mediaUri != null) {
                        startActivity(mediaUri, selection, ITEM_AUDIO);
                    }
                    break;

                case ITEM_VIDEO:
                    mediaUri = mCategoryController.getCuttentCategoryItemURI(4);
                    selection = mCategoryController.getCuttentCategoryItemSQL(4);
                    if (mediaUri != null) {
                        startActivity(mediaUri, selection, ITEM_VIDEO);
                    }
                    break;

                case ITEM_IMAGE:
                    mediaUri = mCategoryController.getCuttentCategoryItemURI(1);
                    selection = mCategoryController.getCuttentCategoryItemSQL(1);
                    if (mediaUri != null) {
                        startActivity(mediaUri, selection, ITEM_IMAGE);
                    }
                    break;

                case ITEM_DOC:
                    mediaUri = mCategoryController.getCuttentCategoryItemURI(8);
                    selection = mCategoryController.getCuttentCategoryItemSQL(8);
                    if (mediaUri != null) {
                        startActivity(mediaUri, selection, ITEM_DOC);
                    }
                    break;

                case ITEM_APK:
                    mediaUri = mCategoryController.getCuttentCategoryItemURI(16);
                    selection = mCategoryController.getCuttentCategoryItemSQL(16);
                    if (mediaUri != null) {
                        startActivity(mediaUri, selection, ITEM_APK);
                    }
                    break;

                case ITEM_COMPRESS:
                    mediaUri = mCategoryController.getCuttentCategoryItemURI(32);
                    selection = mCategoryController.getCuttentCategoryItemSQL(32);
                    if (mediaUri != null) {
                        startActivity(mediaUri, selection, ITEM_COMPRESS);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Resets per-attach state. Both first-time flags are set, so the first resume triggers a load
     * and the first storage result is drawn. The counters and the cached free size go back to
     * zero. An existing controller is kept.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.w(TAG, " CategoryGalleryFragment onAttach");
        mContext = activity;

        mFirstCome = true;
        mFirstLoadData = true;
        mPreCount = new int[] {
                0, 0, 0, 0, 0, 0
        };
        if (mCategoryController == null) {
            mCategoryController = new CategoryController(mContext);
        }

        mAvailableSize = 0;

        // Titles are indexed by item id; startActivity reads mCategoryItemText[itemId], so the
        // array needs at least six entries.
        mCategoryItemText = mContext.getResources().getStringArray(R.array.category_activity_title);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addDataScheme("file");
        mContext.registerReceiver(mBrodcastReceiver, iFilter);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The executor is built here, and again in refreshStorageInfo when needed, because
        // onDestroy's shutdownNow leaves a dead executor behind.
        if (null == mExecutor || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView");

        // Registered on every view creation, even when the cached layout is reused; onDestroy
        // removes the registration.
        MessageDispatcher.register(Messager.HANDLER_CATEGORY_LIST_UPDATE, mHandler);
        View layout = null;
        if (mLayout != null) {
            layout = mLayout;
        } else {
            mLayout = inflater.inflate(R.layout.category_gallery_imageview, null);
            initOppoOptionMenuBar();
            ViewStub mViewStub = (ViewStub) mLayout.findViewById(R.id.category_stub);
            mViewStub.inflate();

            mCategoryGalleryItemView = (CategoryGalleryItemView) mLayout.findViewById(R.id.category_gallery_item_view);
            // Tile taps reach mItemClickCallBack through this callback rather than through
            // onClick.
            mCategoryGalleryItemView.setItemClickCallback(mItemClickCallBack);
            initContentView();
            initShortCutButton();
            initEmptyView(mLayout);
            layout = mLayout;
        }

        return layout;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
        // The observer exists only between onStart and onStop, so media database changes made
        // while the page is stopped are not observed.
        registerContentObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Only the first resume after attach sends the update; later resumes rely on the observer,
        // the broadcasts and dispatched messages.
        if (mFirstLoadData) {
            Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_CATEGORY_LIST_UPDATE);
            mFirstLoadData = false;
        }
        if (mCallBackAction != null) {
            mCallBackAction.callBackAction(1);
        }
    }

    /**
     * Finds the usage bar and puts it in state 1 before any sizes are known; refreshStorageInfo
     * sets the same state again after drawing data.
     */
    private void initContentView() {
        mMemoryStateLayout = (MemoryStateLayout) mLayout.findViewById(R.id.usagestub);
        mMemoryStateLayout.setState(mContext, 1);
        mMemoryStateLayout.postInvalidate();
    }

    /**
     * Fills all six tiles through newItem; with mediastore_has_data false, every call returns
     * early and the tiles keep their current text.
     */
    private void refreshCategory(boolean mediastore_has_data) {

        if (null != mCategoryGalleryItemView) {
            // get category item count for current media database
            newItem(mCategoryGalleryItemView, ITEM_AUDIO, mediastore_has_data);
            newItem(mCategoryGalleryItemView, ITEM_VIDEO, mediastore_has_data);
            newItem(mCategoryGalleryItemView, ITEM_IMAGE, mediastore_has_data);
            newItem(mCategoryGalleryItemView, ITEM_DOC, mediastore_has_data);
            newItem(mCategoryGalleryItemView, ITEM_APK, mediastore_has_data);
            newItem(mCategoryGalleryItemView, ITEM_COMPRESS, mediastore_has_data);
        }
    }

    /**
     * Runs the size queries on the executor and draws the result on the main thread. Slot 6 of
     * itemSize receives used space not claimed by a category. Example: a 64,000 MB phone, no SD
     * card, 20,000 MB free and 30,000 MB across the categories gives 64,000 − 20,000 − 30,000 =
     * 14,000 MB.
     */
    private void refreshStorageInfo(boolean mediastore_has_data) {
        // Nothing is queried when the layout is missing or the caller reports no media data.
        if (null == mMemoryStateLayout || !mediastore_has_data) {
            return;
        }

        // The same recreation as in onCreate, needed when a refresh arrives after onDestroy has
        // shut the worker down.
        if (null == mExecutor || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // size unit is byte
                final long phoneTotalSize = getPhoneTotalSize();
                final long phoneAvailableSize = getPhoneAvailableSize();
                final long sdcardTotalSize = getSdcardTotalSize();
                final long sdcardAvailableSize = getSdcardAvailableSize();
                // Free space across both volumes; this single sum is what the INTERVAL_VALUE test
                // compares against mAvailableSize.
                final long availableSize = phoneAvailableSize + sdcardAvailableSize;

                final long phoneItemSize[] = {
                        0, 0, 0, 0, 0, 0, 0
                };
                final long sdcardItemSize[] = {
                        0, 0, 0, 0, 0, 0, 0
                };
                // getItemSize returns GALLERY_TTEM_COUNT + 1 entries, which leaves room for the
                // remainder written below.
                final long itemSize[] = getItemSize();
                long tempSize = 0;
                for (int i = 0; i < GALLERY_TTEM_COUNT; i++) {
                    tempSize += itemSize[i];
                }
                Log.v(TAG, "tempSize = " + tempSize + "; availableSize = " + availableSize);
                // No clamp is applied, so the remainder is negative whenever the six category
                // sizes add up to more than total minus free.
                itemSize[GALLERY_TTEM_COUNT] = (phoneTotalSize + sdcardTotalSize - availableSize - tempSize);

                // post the result to main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // update only when some storage is available and the
                        // available space has changed by more than the
                        // interval, or on the first load
                        if ((phoneTotalSize > 0 || sdcardTotalSize > 0)
                                && ((Math.abs(availableSize - mAvailableSize) > INTERVAL_VALUE) || mFirstCome)) {
                            // Example: with 5,000,000,000 bytes last drawn, a new sum of
                            // 4,999,500,000 differs by 500,000, which is under 1,048,576, so it is
                            // skipped unless this is the first result. A result that passes
                            // becomes the new baseline.
                            mFirstCome = false;
                            mAvailableSize = availableSize;
                            // The animation is stopped before the item count and volumes change,
                            // and restarted only after the state is reset.
                            mMemoryStateLayout.stopChildAnimation();

                            // Seven segments: the six categories plus the remainder slot.
                            mMemoryStateLayout.setItemCount(mContext, 7);
                            mMemoryStateLayout.setVolumeAll(mContext, phoneTotalSize, phoneAvailableSize, sdcardTotalSize,
                                    sdcardAvailableSize);
                            mMemoryStateLayout.setVolumeItem(mContext, phoneItemSize, sdcardItemSize, itemSize);

                            mMemoryStateLayout.setState(mContext, 1);

                            mMemoryStateLayout.startChildAnimation(mContext);
                        }
                    }
                });
            }
        });// mExecutor.execute
    }

    /**
     * Single entry point for every refresh path. Unmounted storage shows the animated empty view
     * and hides both the usage bar and the tiles. Mounted storage reverses that and then reloads
     * both, so visibility is always set before any data is loaded.
     */
    private void refreshFragment(boolean mediastore_has_data) {
        if (!Utils.isStorageMounted(mContext)) {
            setEmptyVisible(View.VISIBLE);
            if (null != mMemoryStateLayout) {
                mMemoryStateLayout.setVisibility(View.GONE);
            }
            setCategoryItemVisible(View.GONE);

            return;
        }

        setEmptyVisible(View.GONE);
        if (null != mMemoryStateLayout) {
            mMemoryStateLayout.setVisibility(View.VISIBLE);
        }
        setCategoryItemVisible(View.VISIBLE);
        refreshCategory(mediastore_has_data);
        refreshStorageInfo(mediastore_has_data);
    }

    /**
     * Shows the count and size last saved for this item at once, then asks the controller to load
     * current figures asynchronously into the item view for the category value at the same index.
     * Ids of GALLERY_TTEM_COUNT or more are ignored, which also keeps category[id] in range.
     */
    private void newItem(CategoryGalleryItemView galleryItemView, int id, boolean mediastore_has_data) {
        if (!mediastore_has_data || id >= GALLERY_TTEM_COUNT) {
            return;
        }
        long[] categoryDbItemData = getCategoryItemLastData(id);
        // Index 1 holds the size in bytes and index 0 the count.
        String unitSizeStr = Utils.byteCountToDisplaySize(categoryDbItemData[1]);
        galleryItemView.updateTextInfo(id, categoryDbItemData[0], unitSizeStr);

        // get latest category item count for every media in sdcard from async
        // load thread.
        mCategoryController.asyncLoadCount(mCategoryGalleryItemView, id, category[id]);

    }

    /**
     * Returns {count, size} read from the saved record keys for this item; an id outside 0 to 5
     * leaves both at zero.
     */
    private long[] getCategoryItemLastData(int id) {
        long[] categoryItemLastData = {
                0, 0 // category item count,category item size
        };
        switch (id) {
            case ITEM_AUDIO:
                categoryItemLastData[0] = Utils
                        .getCategoryItemLastRecord(mContext, "last_audio_count");
                categoryItemLastData[1] = Utils
                        .getCategoryItemLastRecord(mContext, "last_audio_size");

                break;

            case ITEM_VIDEO:
                categoryItemLastData[0] = Utils
                        .getCategoryItemLastRecord(mContext, "last_video_count");
                categoryItemLastData[1] = Utils
                        .getCategoryItemLastRecord(mContext, "last_video_size");

                break;

            case ITEM_IMAGE:
                categoryItemLastData[0] = Utils
                        .getCategoryItemLastRecord(mContext, "last_image_count");
                categoryItemLastData[1] = Utils
                        .getCategoryItemLastRecord(mContext, "last_image_size");

                break;

            case ITEM_DOC:
                categoryItemLastData[0] = Utils.getCategoryItemLastRecord(mContext, "last_doc_count");
                categoryItemLastData[1] = Utils.getCategoryItemLastRecord(mContext, "last_doc_size");

                break;

            case ITEM_APK:
                categoryItemLastData[0] = Utils.getCategoryItemLastRecord(mContext, "last_apk_count");
                categoryItemLastData[1] = Utils.getCategoryItemLastRecord(mContext, "last_apk_size");

                break;

            case ITEM_COMPRESS:
                categoryItemLastData[0] = Utils
                        .getCategoryItemLastRecord(mContext, "last_compress_count");
                categoryItemLastData[1] = Utils
                        .getCategoryItemLastRecord(mContext, "last_compress_size");

                break;

            default:
                break;
        }

        return categoryItemLastData;
    }

    /**
     * The null check matters because a broadcast can call refreshFragment after onAttach has
     * registered the receiver but before onCreateView has found this view.
     */
    private void setCategoryItemVisible(int status) {
        if (null != mCategoryGalleryItemView) {
            mCategoryGalleryItemView.setVisibility(status);
        }
    }

    @Override
    public void onPause() {
        Log.w(TAG, "onPause");
        super.onPause();

    }

    /**
     * Drops the media observer; the next onStart registers a new one.
     */
    @Override
    public void onStop() {
        Log.w(TAG, "onStop");
        super.onStop();
        unregisterContentObserver();

    }

    /**
     * shutdownNow interrupts a running size query. This method also stops the controller's count
     * loads and removes the dispatcher registration made in onCreateView.
     */
    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");
        super.onDestroy();
        if (mExecutor != null) {
            if (!mExecutor.isShutdown()) {
                Log.v(TAG, "mExecutor.isShutdown()");
                mExecutor.shutdownNow();
            }
        }
        if (mCategoryController != null) {
            mCategoryController.stopAsyncLoadCount();
        }

        MessageDispatcher.unregister(Messager.HANDLER_CATEGORY_LIST_UPDATE);

    }

    /**
     * Pairs with the receiver registration in onAttach. The observer unregister does nothing after
     * onStop, because the field is already null by then.
     */
    @Override
    public void onDetach() {
        Log.w(TAG, "onDetach");
        mContext.unregisterReceiver(mBrodcastReceiver);
        unregisterContentObserver();
        super.onDetach();
    }

    /**
     * Looks up the empty bottle and sets its message; setEmptyVisible depends on this having run.
     */
    private void initEmptyView(View layout) {
        mOppoEmptyBottle = (OppoEmptyBottle) layout.findViewById(R.id.emptybottle);
        mOppoEmptyBottle.setMessage(R.string.category_no_data);
    }

    /**
     * Starts the bottle animation every time it is made visible; hiding it does not stop the
     * animation. The null check covers calls made before the view exists.
     */
    private void setEmptyVisible(int status) {
        if (mOppoEmptyBottle != null) {
            mOppoEmptyBottle.setVisibility(status);
            if (status == View.VISIBLE) {
                mOppoEmptyBottle.startAnim();
            }
        }
    }

    /**
     * Chooses the menu resource with the sale-market check, passing 3 with that menu and 2
     * otherwise. The listener handles the safe, garbage, FTP and DLNA items. Garbage cleanup opens
     * only when storage is mounted and shows a long toast otherwise. The listener returns false
     * for every item.
     */
    private void initOppoOptionMenuBar() {
        mOppoOptionMenuBar = (OppoOptionMenuBar) mLayout.findViewById(R.id.menu_bar);
        if (com.oppo.filemanager.exp.Utils.isForSaleMarket(mContext)) {
            mOppoOptionMenuBar.setMenuItems(R.menu.category_button_option_for_salemarket_exp,
                    3);
        } else {
            mOppoOptionMenuBar.setMenuItems(R.menu.category_button_option, 2);
        }
        mOppoOptionMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {

            public boolean onOptionsItemSelected(OppoMenuItem menuItem) {
                if (menuItem != null) {
                    int resId = menuItem.getItemId();
                    switch (resId) {
                        case R.id.action_safe:
                            onActionSafe();
                            break;

                        case R.id.action_cleanup_garbage:
                            if (Utils.isStorageMounted(mContext)) {
                                Intent intent = new Intent(mContext, GarbageCleanupActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, R.string.storage_enable, Toast.LENGTH_LONG)
                                        .show();
                            }
                            break;
                        case R.id.action_ftp:
                            Intent intent = new Intent(mContext, ServerControlActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case R.id.action_dlna:
                            Intent gintent = new Intent(mContext, DlanActivity.class);
                            mContext.startActivity(gintent);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }

        });
    }

    /**
     * Skipped when the layout has no shortcut button. Buttons are told apart by view ids 1, 2 and
     * 3. Garbage cleanup needs mounted storage, as it does from the menu, and any other id does
     * nothing.
     */
    private void initShortCutButton() {
        mShortCutButton = (OppoShortCutButton) mLayout.findViewById(R.id.shortcut_button);
        if (mShortCutButton != null) {
            mShortCutButton.setShortButtonListener(new OppoShortCutButton.OnShortCutButtonListener() {

                @Override
                public void onShortCutButtonClick(View button) {
                    int id = button.getId();
                    switch (id) {
                        case SHORTCUT_FTP:// ftp
                            Intent intent = new Intent(mContext, ServerControlActivity.class);
                            mContext.startActivity(intent);
                            break;
                        case SHORTCUT_DLNA:// dlna
                            Intent gintent = new Intent(mContext, DlanActivity.class);
                            mContext.startActivity(gintent);
                            break;
                        case SHORTCUT_GARBAGE:// garbage
                            if (Utils.isStorageMounted(mContext)) {
                                Intent garbageintent = new Intent(mContext, GarbageCleanupActivity.class);
                                mContext.startActivity(garbageintent);
                            } else {
                                Toast.makeText(mContext, R.string.storage_enable, Toast.LENGTH_LONG)
                                        .show();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reads the lock mode and the stored password through SafeUtils from paths under the internal
     * storage path. With no mode (-1) or no password, it opens mode selection flagged as a first
     * setup. Mode 0 opens the pattern check and mode 1 the password check. Without mounted storage
     * it shows a short toast and opens nothing.
     */
    private void onActionSafe() {
        if (Utils.isStorageMounted(mContext)) {
            String safePath = Environment.getInternalSdPath(mContext);
            String passWordTypePath = SafeUtils.getSafeFilePath(safePath, "abcedomefas");
            String passWordPath = SafeUtils.getSafeFilePath(safePath, "adromcssapb");
            int passWordType = SafeUtils.getLockMode(mContext, passWordTypePath);
            String passWordValue = SafeUtils.getPassword(mContext, passWordPath);
            Intent safeIntent = new Intent();
            if (passWordType == -1 || passWordValue == null) {
                safeIntent.setClass(mContext, LockModeSelectionActivity.class);
                safeIntent.putExtra("is_first_set", true);
            } else {
                if (passWordType == 0) {
                    safeIntent.setAction("oppo.intent.action.CHECK_APP_PROTECT_PATTERN");
                    safeIntent.setClass(mContext, GraphLockSetAndCheckActivity.class);
                } else if (passWordType == 1) {
                    safeIntent.setAction("oppo.intent.action.CHECK_APP_PROTECT_PASSWORD");
                    safeIntent.setClass(mContext, WordLockSetAndCheckActivity.class);
                }
            }
            mContext.startActivity(safeIntent);
        } else {
            TOAST.SHORT_SHOW(mContext, R.string.storage_disable);
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean pressBack() {
        return false;
    }

    /**
     * Internal storage total in bytes, or 0 when internal storage is not mounted.
     */
    private long getPhoneTotalSize() {
        long totalSize = 0;
        // Phone storage
        if (Environment.isInternalSDMounted(mContext)) {
            totalSize += Utils.getStorageTotalSize(Environment.getInternalSdPath(mContext));
        }

        return totalSize;
    }

    /**
     * Free bytes on internal storage, or 0 when it is not mounted.
     */
    private long getPhoneAvailableSize() {
        long availableSize = 0;
        // Phone storage
        if (Environment.isInternalSDMounted(mContext)) {
            availableSize += Utils.getStorageAvailableSize(Environment.getInternalSdPath(mContext));
        }

        return availableSize;
    }

    /**
     * Six category sizes plus a zero remainder slot. Audio, video and images are sized from their
     * media URIs, and the other categories by file extension lists. Any exception stops the
     * filling, so the failing entry and every later one stay 0, and the array is still returned.
     */
    private long[] getItemSize() {
        long[] unvisableitemSize = new long[GALLERY_TTEM_COUNT + 1];

        try {
            unvisableitemSize[ITEM_AUDIO] = MediaHelper.getMediaSpace(MediaHelper.AUDIO_MEDIA_URI, mContext);
            unvisableitemSize[ITEM_VIDEO] = MediaHelper.getMediaSpace(MediaHelper.VIDEO_MEDIA_URI, mContext);
            unvisableitemSize[ITEM_IMAGE] = MediaHelper.getMediaSpace(MediaHelper.IMAGES_MEDIA_URI, mContext);

            unvisableitemSize[ITEM_DOC] = MediaHelper.getSpaceByType(mContext, TypeHelper.CATEGORY_DOC);
            unvisableitemSize[ITEM_APK] = MediaHelper.getSpaceByType(mContext, new String[] { ".apk" });
            unvisableitemSize[ITEM_COMPRESS] = MediaHelper.getSpaceByType(mContext, TypeHelper.CATEGORY_COMPRESS);
            unvisableitemSize[ITEM_COMPRESS + 1] = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unvisableitemSize;
    }

    /**
     * SD card total, counted only on devices that are not single-SD and have the external card
     * mounted; otherwise it is 0, which keeps the card out of the combined sums.
     */
    private long getSdcardTotalSize() {
        long totalSize = 0;
        if (!Environment.isSingleSdcard(mContext)) {
            // sdcard storage
            if (Environment.isExternalSDMounted(mContext)) {
                totalSize += Utils.getStorageTotalSize(Environment.getExternalSdPath(mContext));
            }
        }
        return totalSize;
    }

    /**
     * SD card free bytes under the same single-SD and mount conditions as getSdcardTotalSize;
     * otherwise 0.
     */
    private long getSdcardAvailableSize() {
        long availableSize = 0;
        if (!Environment.isSingleSdcard(mContext)) {
            // sdcard storage
            if (Environment.isExternalSDMounted(mContext)) {
                availableSize += Utils.getStorageAvailableSize(Environment.getExternalSdPath(mContext));
            }
        }
        return availableSize;
    }

    private void registerContentObserver() {

        mdbObserver = new DatabaseObserver(mHandler, 1, mContext);
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://media/"), true, mdbObserver);
    }

    private void unregisterContentObserver() {
        if (mdbObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mdbObserver);
            mdbObserver = null;
        }
    }

    /**
     * Opens CategoryFileBrowser with the URI as data, the selection under SQL, the tile title, and
     * the category value at this index. It is started through the host activity with request code
     * 7.
     */
    private void startActivity(Uri uri, String sql, int itemId) {
        Intent intent = new Intent(mContext, CategoryFileBrowser.class);
        intent.setData(uri);
        intent.putExtra("SQL", sql);
        intent.putExtra("TITLE", mCategoryItemText[itemId]);
        intent.putExtra("CATEGORY_TYPE", category[itemId]);
        mContext.startActivityForResult(intent, 7);
    }

    /**
     * Uses the same category mapping as the tile callback, keyed by view id instead of item index.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.music_view:
                Uri mediaUri = mCategoryController.getCuttentCategoryItemURI(2);
                String selection = mCategoryController.getCuttentCategoryItemSQL(2);
                if (mediaUri != null) {
                    startActivity(mediaUri, selection, ITEM_AUDIO);
                }
                break;

            case R.id.picture_view:
                mediaUri = mCategoryController.getCuttentCategoryItemURI(1);
                selection = mCategoryController.getCuttentCategoryItemSQL(1);
                if (mediaUri != null) {
                    startActivity(mediaUri, selection, ITEM_IMAGE);
                }
                break;

            case R.id.apk_view:
                mediaUri = mCategoryController.getCuttentCategoryItemURI(16);
                selection = mCategoryController.getCuttentCategoryItemSQL(16);
                if (mediaUri != null) {
                    startActivity(mediaUri, selection, ITEM_APK);
                }

                break;

            case R.id.video_view:
                mediaUri = mCategoryController.getCuttentCategoryItemURI(4);
                selection = mCategoryController.getCuttentCategoryItemSQL(4);
                if (mediaUri != null) {
                    startActivity(mediaUri, selection, ITEM_VIDEO);
                }

                break;

            case R.id.doc_view:
                mediaUri = mCategoryController.getCuttentCategoryItemURI(8);
                selection = mCategoryController.getCuttentCategoryItemSQL(8);
                if (mediaUri != null) {
                    startActivity(mediaUri, selection, ITEM_DOC);
                }
                break;

            case R.id.zip_view:
                mediaUri = mCategoryController.getCuttentCategoryItemURI(32);
                selection = mCategoryController.getCuttentCategoryItemSQL(32);
                if (mediaUri != null) {
                    startActivity(mediaUri, selection, ITEM_COMPRESS);
                }

                break;

            default:
                break;
        }
    }

    public void setCallBackAction(ViewPagerAdapter.CallBackAction callBackAction) {
        mCallBackAction = callBackAction;
    }

    /**
     * Gives the menu bar focus and registers it when the page becomes current;
     * onFragmentUnselected undoes the registration.
     */
    @Override
    public void onFragmentSelected() {
        if (null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.requestFocus();
            mOppoOptionMenuBar.register();
        }
    }

    @Override
    public void onFragmentUnselected() {
        if (null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.unRegister();
        }
    }
}
