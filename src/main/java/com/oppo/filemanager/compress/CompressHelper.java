/*
 * Walks one archive job from naming to completion. The constructor fills an input dialog with a
 * default name and the target folder, and doCompress shows it. Its OK button checks the name, free
 * space, total source size and whether the target already exists, then starts CompressThread. That
 * thread compresses on its own, while mHandlerProgress, on the thread that built this helper,
 * shows the progress dialog and once a second turns the archive's growing size into a percentage.
 * mCompleteFlag is the shared signal that ends this polling; onDestroy clears mDestoryState so
 * that a late failure no longer opens a dialog.
 */
package com.oppo.filemanager.compress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.CanDismissAlertDialog;
import com.oppo.filemanager.view.dialog.CompressProgressDialog;
import com.oppo.filemanager.view.mark.SelectionFragment;
import com.oppo.filemanager.view.picker.FilePickerFragment;

import java.io.File;

public class CompressHelper {
	private static final String TAG = "Compress";

	private static final int COMPRESSING = 0;

	private static final int COMPRESS_ERROR = 1;

	private static final int OVERIDE_CONFIRM = 2;

	private static final int FILE_TOO_LARGE = 3;

	private static final int SPACE_FULL = 4;

	private EditText mFileNameEditor;

	private View mCompressView;

	private Button mSavePathButton;

	private Activity mActivity;

	private Compress mCompress;

	private String mCompressType = null;

	private String mTargetPath = null;

	private File[] mSourceFiles = null;

	/**
	 * Total bytes of the sources, measured when OK is pressed; it is the divisor of the progress
	 * percentage.
	 */
	private long mSourceSize = 0;

	private Dialog mCompressingDialog = null;

	/**
	 * Set when OK is pressed; its growing length is the numerator of the progress percentage.
	 */
	private File mTargetFile = null;

	/**
	 * True while a compression runs and the progress poll should post itself again;
	 * CompressThread's finally block sets it false.
	 */
	private boolean mCompleteFlag = true;

	private Resources res;

	private CompressListener mCompressListener;

	/**
	 * Holds the same object as mCompressingDialog, kept in its own field because the progress
	 * calls need this concrete type.
	 */
	private CompressProgressDialog noTitledialog = null;

	private CompressThread mCompressThread = null;

	/**
	 * Set true when a compression starts and false in onDestroy; the error dialog is shown only
	 * while it is true.
	 */
	private boolean mDestoryState = false;

	private Toast mToast;


	public interface CompressListener {
		public void onCompressFinish();
	}

	public CompressHelper(Activity activity, String compressType,
			String sourceFilePath, String targetPath,
			SelectionFragment fragment) {
		this(activity, compressType, new File[] { new File(sourceFilePath) },
				targetPath, fragment);
	}

	public CompressHelper(final Activity activity, String compressType,
			File[] sourceFiles, String targetPath,
			final SelectionFragment fragment) {
		if (compressType != null) {
			// Lowercased once, so the label and the extension in getTargetFilePath use the same
			// form: "ZIP" becomes ".zip".
			mCompressType = compressType.toLowerCase();
		}
		this.mSourceFiles = sourceFiles;
		this.mTargetPath = targetPath;
		this.mActivity = activity;
		this.mCompress = new CommonCompressFactory()
				.createCompress(this.mCompressType);

		mCompressView = LayoutInflater.from(activity).inflate(
				R.layout.compress_dialog, null);
		res = activity.getResources();

		mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);

		mFileNameEditor = (EditText) mCompressView
				.findViewById(R.id.file_name_editor);

		// one file is named after itself, several after their folder
		String name = FileUtils.getFileName(sourceFiles.length == 1 ? sourceFiles[0]
				.getPath() : sourceFiles[0].getParent());
		// A name of MAX_LENGTH characters or more is cut to exactly MAX_LENGTH.
		if (name.length() >= FileUtils.MAX_LENGTH) {
			name = name.substring(0, FileUtils.MAX_LENGTH);
		}
		mFileNameEditor.setText(name);
		mFileNameEditor.setSelection(name.length());
		// The watcher is attached after the default name is set, so that name is not run through
		// its checks; the cursor is placed at the end.
		mFileNameEditor.addTextChangedListener(new FileNameWatcher(mActivity, mFileNameEditor, mToast));
		((TextView) mCompressView.findViewById(R.id.file_format_label))
				.setText("." + mCompressType);
		mSavePathButton = (Button) mCompressView
				.findViewById(R.id.file_location_editor);
		mSavePathButton.setText(FileUtils.formatPath(mActivity, mTargetPath));
		mSavePathButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"oppo.intent.action.ACTION_FILEMANAGER_SAVE");
				intent.putExtra("CurrentAppType", FilePickerFragment.FILE_SAVE);
				intent.putExtra("isFromOtherApp", false);
				// Started from the fragment, so the picker's result with request code 4 arrives in
				// that fragment's onActivityResult, not the activity's.
				fragment.startActivityForResult(intent, 4);
				activity.overridePendingTransition(201981961, 201981960);
			}
		});
	}

	/**
	 * Shows path as the save location; the next OK press builds the target file from it.
	 */
	public void setCompressSavePath(String path) {
		mTargetPath = path;
		mSavePathButton.setText(FileUtils.formatPath(mActivity, mTargetPath));
	}

	public void setCompressListener(CompressListener listener) {
		this.mCompressListener = listener;
	}

	/**
	 * Runs when the user accepts overwriting an existing archive; Cancel leaves the job undone.
	 */
	private DialogInterface.OnClickListener mOverideConfirmListListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			startCompressThread();
		}
	};

	private void startCompressThread() {
		mCompressThread = new CompressThread();
		mCompressThread.start();
		// Lowest priority, so the compression competes less with the UI thread.
		mCompressThread.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * Builds a new dialog on every call and reuses none. COMPRESSING also stores its dialog in
	 * noTitledialog so the progress handler can update it. An unknown id returns null.
	 */
	private Dialog createDialog(int dialogID) {
		Dialog dialog = null;
		switch (dialogID) {
		case COMPRESSING:
			noTitledialog = new CompressProgressDialog(mActivity);
			noTitledialog.setCancelable(false);
			noTitledialog.setCanceledOnTouchOutside(false);
			dialog = noTitledialog;
			break;
		case COMPRESS_ERROR:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.compress_file)
					.setMessage(R.string.compress_error)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case OVERIDE_CONFIRM:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.compress_file)
					.setMessage(R.string.already_exist_overide_or_not)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							mOverideConfirmListListener)
					.setNegativeButton(android.R.string.cancel, null).create();
			break;
		case FILE_TOO_LARGE:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.compress_too_large)
					.setMessage(R.string.compress_too_large_detail)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case SPACE_FULL:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.storage_space_not_enough)
					.setMessage(R.string.compress_space_less_then_100M)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	private Dialog createCompressDialog() {
		final CanDismissAlertDialog compressDialog = new CanDismissAlertDialog(
				mActivity);
		compressDialog.setTitle(R.string.compress_file);
		compressDialog.setView(mCompressView);
		compressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res
				.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		compressDialog.setButton(DialogInterface.BUTTON_POSITIVE, res
				.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						String name = mFileNameEditor.getText().toString()
								.trim();

						// A name that is empty or only whitespace marks the dialog as not
						// dismissable and shows a toast.
						if (TextUtils.isEmpty(name)) {
							compressDialog.setCanDissmissed(false);
							mToast.setText(R.string.file_name_null);
							mToast.show();
							return;
						}

						// The checks run in order: free space at the target, then total source
						// size against Compress.MAX_COMPRESS_SIZE, then whether the target exists.
						// The first check that fails shows its dialog and stops.
						if (FileUtils.checkIsPathFull(mTargetPath)) {
							createDialog(SPACE_FULL).show();
							return;
						}

						mSourceSize = FileUtils.getFilesPathSize(mSourceFiles);
						if (mSourceSize > Compress.MAX_COMPRESS_SIZE) {
							createDialog(FILE_TOO_LARGE).show();
							return;
						}

						mTargetFile = new File(getTargetFilePath());
						Log.d(TAG, "createCompressDialog: targetFilePath = "
								+ mTargetFile);
						// If the file already exists, compression starts only after the overwrite
						// dialog is confirmed; either way the input dialog closes.
						if (mTargetFile.exists()) {
							createDialog(OVERIDE_CONFIRM).show();
						} else {
							startCompressThread();
						}
						compressDialog.setCanDissmissed(true);
						dialog.dismiss();
					}
				});
		return compressDialog;
	}

	private String getTargetFilePath() {
		// Read from the editor on each call: folder "/sdcard/Download", name " photos " and type
		// "zip" give "/sdcard/Download/photos.zip".
		return mTargetPath + "/" + mFileNameEditor.getText().toString().trim()
				+ "." + mCompressType;
	}

	public void doCompress() {
		createCompressDialog().show();
	}

	private class CompressThread extends Thread {

		@Override
		public void run() {
			boolean success = true;

			// Marks the job live, so a failure may still show the error dialog unless onDestroy
			// clears the flag in the meantime.
			mDestoryState = true;

			String targetFilePath = getTargetFilePath();
			// Dialogs are handled only on the handler's thread. The show is posted before any
			// dismiss, so the two stay in that order in the queue and the closing dismiss never
			// runs first.
			mHandlerProgress.post(new Runnable() {

				public void run() {
					mCompressingDialog = createDialog(COMPRESSING);
					noTitledialog.setCompressInfo(res
							.getString(R.string.compressing) + " ...");
					mCompressingDialog.show();
				}
			});
			mCompleteFlag = true;
			// The first progress poll comes one second after the start; each poll posts the next
			// one while mCompleteFlag holds.
			mHandlerProgress.sendEmptyMessageDelayed(COMPRESS_MSG, 1000);
			try {
				// entries are named from the sources' folder on
				mCompress.doCompress(mSourceFiles, targetFilePath,
						mSourceFiles[0].getParent());
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				Log.e(TAG, "Compress Exception happen");
				mHandlerProgress.post(new Runnable() {

					public void run() {
						if (mDestoryState) {
							createDialog(COMPRESS_ERROR).show();
						}
					}
				});
			} finally {
				File targetFile = new File(targetFilePath);
				if (targetFile.exists()) {
					// Any archive file that exists, even one left behind by a failure, goes to the
					// media scan, but only where Utils.isOperateDatabase allows it.
					if (Utils.isOperateDatabase(mActivity, targetFilePath)) {
						ScanFile scanFile = new ScanFile(mActivity);
						scanFile.setScanPath(targetFilePath);
						scanFile.beginScanFile();
					}
				}

				if (success) {
					mHandlerProgress.post(new Runnable() {

						public void run() {
							mToast.setText(R.string.compress_completed);
							mToast.show();
						}
					});
				}
				// Stops the polling: the next poll sees false and does not post again.
				mCompleteFlag = false;
				mHandlerProgress.post(new Runnable() {

					public void run() {
						if (mCompressingDialog != null) {
							mCompressingDialog.dismiss();
						}
					}
				});
			}
			// Called on the compression thread, after success or failure alike, not on the
			// handler's thread.
			if (mCompressListener != null) {
				mCompressListener.onCompressFinish();
			}
		}
	}

	private int calculateCompressProgress() {
		// Percentage of source bytes already written: a 30 MB archive from 120 MB of sources gives
		// 25. If either size is zero the result is 0, and 100 or more is held at 99, so 100 is
		// never shown.
		long targeSize = mTargetFile != null ? mTargetFile.length() : 0;
		long compressSize = (targeSize != 0 && mSourceSize != 0) ? ((100 * targeSize) / mSourceSize)
				: 0;
		return compressSize >= 100 ? 99 : (int) compressSize;
	}

	private static final int COMPRESS_MSG = 0;

	private Handler mHandlerProgress = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPRESS_MSG:
				if (mCompleteFlag) {
					int progress = calculateCompressProgress();
					// Progress only rises; a reading smaller than the one shown is ignored.
					if (noTitledialog != null
							&& noTitledialog.getProgress() < progress) {
						noTitledialog.setProgress(progress);
						noTitledialog.setProgressInfo(progress + "%");
					}
					mHandlerProgress.sendEmptyMessageDelayed(COMPRESS_MSG, 1000);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Call this from the owner's teardown: clearing mDestoryState stops a pending error dialog,
	 * the progress dialog closes and the thread is interrupted.
	 */
	public void onDestroy() {
		mDestoryState = false;
		if (mCompressingDialog != null) {
			mCompressingDialog.dismiss();
		}
		if (mCompressThread != null) {
			mCompressThread.interrupt();
		}
	}
}
