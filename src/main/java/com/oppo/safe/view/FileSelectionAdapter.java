/*
 * Backs a list of files and folders in which the user ticks entries. The ticked FileWrapper
 * objects are kept in the inherited selection array, and an OnUpdateButtonStateListener is told
 * whether anything is ticked. setData replaces the rows, empties the selection and refreshes the
 * current path. getView then binds each recycled row, queues name and thumbnail loads on the
 * shared async loaders and syncs the row's checkbox with the selection. Checkbox clicks come back
 * through onCheckedChanged, which finds the file by the path stored in the checkbox tag, so that
 * tag must be set before the box's state changes.
 */
package com.oppo.safe.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.helper.AnotherNameLoaderListener;
import com.oppo.filemanager.helper.AsyncAnotherNameLoader;
import com.oppo.filemanager.helper.AsyncThumbnailLoader;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.ImageThumbnailLoaderListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.ThumbnailHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.AdapterDataChangable;

import java.util.ArrayList;

public class FileSelectionAdapter extends SelectionAdapter<FileWrapper> implements
		AdapterDataChangable, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "FileSelectionAdapter";
	private ArrayList<FileWrapper> mFileList;
	private Context mContext;
	/**
	 * mRootPath is read once in the constructor, while mCurrentPath is refreshed on every setData;
	 * on multi-volume devices getView compares the two to decide whether rows are storage volumes
	 * or ordinary entries.
	 */
	private String mRootPath = null;
	private String mCurrentPath = null;
	private BrowserController mController;
	private PathHelper mPathHelper;
	private OnUpdateButtonStateListener mListener;

	private AsyncThumbnailLoader mAsyncThumbnailLoader;
	private ImageThumbnailLoaderListener mImageThumbnailLoaderListener;
	private AsyncAnotherNameLoader mAsyncAnotherNameLoader;
	private AnotherNameLoaderListener mAnotherNameLoaderListener;

	public FileSelectionAdapter(Context ctx, BrowserController controller) {
		mContext = ctx;
		mController = controller;
		mPathHelper = mController.getPathHelper();
		mAsyncThumbnailLoader = AsyncThumbnailLoader.getInstance();
		mImageThumbnailLoaderListener = new ImageThumbnailLoaderListener(ctx);
		mAsyncAnotherNameLoader = AsyncAnotherNameLoader.getInstance();
		mAnotherNameLoaderListener = new AnotherNameLoaderListener(ctx);
		mRootPath = mPathHelper.getRootPath();
		mCurrentPath = mController.getCurrentPath();
	}

	@Override
	public void setData(Object object) {
		mFileList = (ArrayList<FileWrapper>) object;
		// The old selection is dropped together with the old list, so ticks never carry over into
		// another folder.
		getSelectionArray().clear();

		// Re-read because the controller's path changes on navigation, and getView's
		// root-versus-folder decision depends on this value.
		mCurrentPath = mController.getCurrentPath();
		updateSeletion();
		// The loaders are started before notifyDataSetChanged, whose redraw calls getView and
		// queues the name and thumbnail loads.
		mAsyncThumbnailLoader.start();
		mAsyncAnotherNameLoader.start();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first setData the list is null and shows as empty, so getView is never asked
		// for a row then.
		return mFileList != null ? mFileList.size() : 0;
	}

	@Override
	public FileWrapper getItem(int position) {
		return mFileList != null ? mFileList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so click handlers must use the position, not the id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A new view gets a ViewHolder built and stored as its tag, and a
		// reused view returns that holder from the tag.
		ViewHolder vh = null;
		if (null == convertView) {
			convertView = View.inflate(mContext,
					R.layout.file_selection_list_item, null);
			vh = findView(convertView);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		FileWrapper file = getItem(position);
		ImageView img = vh.img;
		TextView anotherNameView = vh.anotherName;
		TextView title = vh.title;
		TextView detail = vh.detail;
		String path = file.getAbsolutePath();
		// The tag is read before it is overwritten, so the thumbnail loader receives both the path
		// this recycled ImageView last showed and the new one. The name view is tagged with the
		// same path.
		String oldPath = (String) img.getTag();
		int type = file.getType();
		img.setTag(path);
		anotherNameView.setTag(path);
		// On a single-card device the current folder's entries are always listed; with several
		// volumes, the root level lists the volumes themselves instead.
		if (Environment.isSingleSdcard(mContext)) {
			if (file.isDirectory()) {
				vh.anotherName.setVisibility(View.VISIBLE);
				vh.title.setText(file.getBaseNameWithExt());
				mAsyncAnotherNameLoader.load(path, anotherNameView,
						mAnotherNameLoaderListener);
			} else {
				// Files have no alias text, and clearing it stops a recycled row from keeping a
				// folder's alias.
				anotherNameView.setText("");
				vh.title.setText(file.getBaseNameWithExt());
			}
			// A generic icon for the type is set first. It may then be swapped by the DRM check
			// and, for the three listed types, replaced later by the async thumbnail.
			img.setImageDrawable(ThumbnailHelper
					.getClassifyDrawable(mContext, type));
			Utils.exchangeDrmThumbnail(mContext, path, img, null);
			// these file types get their thumbnails loaded asynchronously
			if (type == 4 || type == 16 || type == 64) {
				mAsyncThumbnailLoader.load(path, oldPath, img,
						mImageThumbnailLoaderListener);
			}
			detail.setText(com.oppo.filemanager.utils.Utils.formatDetail(file, mContext));
		} else {
			// At the root each entry is a storage volume. The check mark is hidden, the internal
			// and external roots get fixed titles and icons, and any other volume shows its name
			// with the external icon. The detail line describes the storage rather than the file.
			if (mRootPath.equals(mCurrentPath)) {
				vh.markView.setVisibility(View.GONE);
				if (mPathHelper.isRootInternalPath(path)) {
					title.setText(R.string.storage_internal);
					img.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.internal_icon));
				} else if (mPathHelper.isRootExternalPath(path)) {
					title.setText(R.string.storage_external);
					img.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.external_icon));
				} else {
					title.setText(file.getName());
					img.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.external_icon));
				}
				detail.setText(com.oppo.filemanager.utils.Utils.formatStorageDetail(mContext, path));
				anotherNameView.setText("");
			} else {
				// Below the root the mark view is shown again, undoing a GONE left on a row
				// recycled from the root listing.
				vh.markView.setVisibility(View.VISIBLE);
				if (file.isDirectory()) {
					vh.anotherName.setVisibility(View.VISIBLE);
					vh.title.setText(file.getBaseNameWithExt());
					mAsyncAnotherNameLoader.load(path, anotherNameView,
							mAnotherNameLoaderListener);
				} else {
					anotherNameView.setText("");
					vh.title.setText(file.getBaseNameWithExt());
				}
				img.setImageDrawable(ThumbnailHelper
						.getClassifyDrawable(mContext, type));
				Utils.exchangeDrmThumbnail(mContext, path, img, null);
				// these file types get their thumbnails loaded asynchronously
				if (type == 4 || type == 16 || type == 64) {
					mAsyncThumbnailLoader.load(path, oldPath, img,
							mImageThumbnailLoaderListener);
				}
				detail.setText(com.oppo.filemanager.utils.Utils.formatDetail(file, mContext));
			}

		}

		// Runs last so the checkbox tag holds this row's path before any state change reaches
		// onCheckedChanged.
		setItemCheck(file, vh.check);

		return convertView;
	}

	/**
	 * Outside choice mode the checkbox is left untouched. The tag is set before setChecked because
	 * a state change fires onCheckedChanged, which reads the tag. For example, a recycled box
	 * still ticked for a.txt is rebound to b.txt, which is unselected. It fires with path b.txt
	 * and isChecked false, finds b.txt not selected and changes nothing, whereas the old tag would
	 * have removed a.txt.
	 */
	private void setItemCheck(FileWrapper file, CompoundButton cb) {
		if (isChoiceMode()) {
			cb.setTag(file.getAbsolutePath());
			Log.v(TAG, "setItemCheck path = " + file.getAbsolutePath());
			if (getSelectionArray().contains(file)) {
				if (!cb.isChecked()) {
					cb.setChecked(true);
				}
			} else {
				cb.setChecked(false);
			}
		}
	}

	/**
	 * Used for row clicks on files: after the inherited toggle, the listener is told whether any
	 * selection remains.
	 */
	public void setItemCheck(FileWrapper file) {
		switchItemSelection(file);
		notificationStateChange();
	}

	private ViewHolder findView(View parent) {
		ViewHolder holder = new ViewHolder();
		holder.img = (ImageView) parent
				.findViewById(R.id.mark_file_list_item_icon);
		holder.title = (TextView) parent
				.findViewById(R.id.mark_file_list_item_title);
		holder.anotherName = (TextView) parent
				.findViewById(R.id.another_name_view);
		// The alias view starts visible. getView re-shows it for folders, but for file rows it
		// only clears the text.
		holder.anotherName.setVisibility(View.VISIBLE);
		holder.detail = (TextView) parent
				.findViewById(R.id.mark_file_list_item_detail);
		holder.check = (CheckBox) parent.findViewById(R.id.selection_check);
		holder.markView = parent.findViewById(R.id.mark_check);
		// The adapter itself listens to every row's checkbox; making the box non-focusable keeps
		// the row itself clickable in the list.
		holder.check.setOnCheckedChangeListener(this);
		holder.check.setFocusable(false);
		parent.setTag(holder);
		return holder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChoiceMode()) {
			// A FileWrapper is rebuilt from the tag path, so contains and remove match the stored
			// entry only if FileWrapper equality treats wrappers for the same path as equal.
			String path = (String) buttonView.getTag();
			FileWrapper file = new FileWrapper(path);
			Log.v(TAG, "onCheckedChanged path = " + path + "|| check = "
					+ isChecked);
			boolean isSelected = getSelectionArray().contains(file);

			// Only real changes are applied. An unticked box for an unselected file, or a ticked
			// box for a selected one, leaves the array and listener alone, which is what lets
			// setItemCheck sync boxes silently.
			if (isSelected) {
				if (!isChecked) {
					getSelectionArray().remove(file);
					notificationStateChange();
				}
			} else {
				if (isChecked) {
					// In single-choice mode the earlier pick is dropped first, so the array never
					// holds more than one file.
					if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
						getSelectionArray().clear();
					}
					getSelectionArray().add(file);
					notificationStateChange();

				}
			}
		}

	}

	class ViewHolder {
		TextView title;
		TextView anotherName;
		TextView detail;
		ImageView img;
		CheckBox check;
		View markView;
	}

	@Override
	public void update() {
	}

	public void setOnUpdateButtonStateListener(OnUpdateButtonStateListener l) {
		mListener = l;
	}

	private void notificationStateChange() {
		if (mListener != null) {
			// Sends true while at least one file is selected; nothing happens if no listener has
			// been set.
			mListener.onUpdateState(getSelectionArray().size() > 0);
		}
	}
}
