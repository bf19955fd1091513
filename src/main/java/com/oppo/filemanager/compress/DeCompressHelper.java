/*
 * Runs the extract-an-archive flow on Android. doDeCompress asks for a password when the archive
 * reports encryption, then shows a dialog for the folder name and save location. Confirming starts
 * a background DeCompressThread, which creates the target folder and passes it to the Compress
 * object chosen by archive type. While that runs, mHandlerProgress, GetDirAndFileCountThread and
 * mGetFileSize form a one-second loop: each pass sums the bytes already written and shows them as
 * a percentage of the archive size. The loop runs while mCompleteFlag is true. onDestroy clears
 * mDestoryState so that later error dialogs are not shown.
 */
package com.oppo.filemanager.compress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.CanDismissAlertDialog;
import com.oppo.filemanager.view.dialog.CompressProgressDialog;
import com.oppo.filemanager.view.mark.SelectionFragment;
import com.oppo.filemanager.view.picker.FilePickerFragment;

import de.innosystec.unrar.exception.RarException;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

public class DeCompressHelper {
	private static final String TAG = "Compress";

	/**
	 * IDs passed to createDialog to pick which dialog to build.
	 */
	private static final int DECOMPRESSING = 0;

	private static final int DECOMPRESS_ERROR = 1;

	private static final int OVERIDE_CONFIRM = 2;

	private static final int FILE_TOO_LARGE = 3;

	private static final int SPACE_FULL = 4;

	private static final int ENCRYPTED_EXCEPTION = 5;

	private EditText mFileNameEditor;
	private View mCompressView;

	private Button mSavePathButton;

	private Activity mActivity;

	private Compress mCompress;

	private String mCompressType = null;

	private String mTargetPath = null;

	private String mSourceFilePath = null;

	private String mPassWord = null;

	private Dialog mCompressingDialog = null;

	private File mTargetFile = null;

	/**
	 * Read by mHandlerProgress on each tick; a tick only updates progress and schedules the next
	 * scan while this is true. The worker sets it false when it finishes or fails.
	 */
	private boolean mCompleteFlag = true;

	private Resources res;

	private DecompressListener mDecompressListener;
	
	/**
	 * The progress dialog that mHandlerProgress updates; createDialog(DECOMPRESSING) sets it, so
	 * it stays null until the worker's first posted runnable has run.
	 */
	private CompressProgressDialog noTitledialog = null;

	private boolean mIsRuning = true;

	/**
	 * Bytes found under the target folder by the latest GetDirAndFileCountThread pass. The handler
	 * reads it as the numerator of the progress ratio.
	 */
	private long mGetFileSize = 0;
	
	private DeCompressThread mDeCompressThread = null;

	/**
	 * Set true when the worker starts and false in onDestroy. Failure dialogs are shown only while
	 * it is true.
	 */
	private boolean mDestoryState = false;

	private Toast mToast;


	public interface DecompressListener {
		public void onDecompressFinish();
	}

	private String formatShowingPath(String path) {

		return FileUtils.formatPath(mActivity, path);
	}

	/**
	 * Updates both the stored target and the button label. The worker reads mTargetPath only when
	 * it starts, so a change after confirming has no effect on a running extraction.
	 */
	public void setDeCompressSavePath(String path) {
		mTargetPath = path;
		mSavePathButton.setText(formatShowingPath(mTargetPath));
	}

	

	/**
	 * OK on the overwrite prompt starts the worker into the existing folder. The priority is
	 * lowered only after start().
	 */
	private DialogInterface.OnClickListener mOverideConfirmListListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			mDeCompressThread = new DeCompressThread();
			mDeCompressThread.start();
		    mDeCompressThread.setPriority(Thread.MIN_PRIORITY);
		}
	};

	public DeCompressHelper(Activity activity, String sourceFilePath,
			String targetPath, SelectionFragment selectionFragment) {
		// Derives the type from the source file and delegates; the other constructor lower-cases
		// it before asking the factory for a Compress.
		this(activity, FileUtils.getFileType(new File(sourceFilePath)),
				sourceFilePath, targetPath, selectionFragment);
	}

	public DeCompressHelper(final Activity activity, String compressType,
			String sourceFilePath, String targetPath,
			final SelectionFragment fragment) {
		if (compressType != null) {
			mCompressType = compressType.toLowerCase();
		}
		this.mSourceFilePath = sourceFilePath;
		this.mTargetPath = targetPath;
		this.mActivity = activity;
		this.mCompress = new CommonCompressFactory()
				.createCompress(this.mCompressType);

		mCompressView = LayoutInflater.from(activity).inflate(
				R.layout.decompress_dialog, null);
		res = activity.getResources();

		mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);

		mFileNameEditor = (EditText) mCompressView
				.findViewById(R.id.file_name_editor);

		String name = FileUtils.getFileName(sourceFilePath);
		// Names of 50 or more characters are cut to their first 50 before being offered as the
		// folder name.
		if (name.length() >= 50) {
			name = name.substring(0, 50);
		}
		mFileNameEditor.setText(name);
		if (name != null) {
			mFileNameEditor.setSelection(name.length());
		}
		mFileNameEditor.addTextChangedListener(new FileNameWatcher(mActivity, mFileNameEditor, mToast));
		mSavePathButton = (Button) mCompressView
				.findViewById(R.id.file_location_editor);
		mSavePathButton.setText(formatShowingPath(mTargetPath));
		mSavePathButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"oppo.intent.action.ACTION_FILEMANAGER_SAVE");
				intent.putExtra("CurrentAppType", FilePickerFragment.FILE_SAVE);
				intent.putExtra("isFromOtherApp", false);
				// Opens the save-location picker with request code 4; the button label changes
				// only through setDeCompressSavePath.
				fragment.startActivityForResult(intent, 4);
				activity.overridePendingTransition(201981961, 201981960);
			}
		});
	}

	/**
	 * Returns null for an ID it does not know. Each call builds a new dialog; for DECOMPRESSING it
	 * also replaces noTitledialog.
	 */
	private Dialog createDialog(int dialogID) {
		Dialog dialog = null;
		switch (dialogID) {
		// Not cancelable by back or outside touch; only the worker's finally block or onDestroy
		// dismisses it.
		case DeCompressHelper.DECOMPRESSING:
			
			 noTitledialog = new CompressProgressDialog(mActivity);
			 noTitledialog.setCancelable(false);
			 noTitledialog.setCanceledOnTouchOutside(false);
			dialog = noTitledialog;
			break;
		case DeCompressHelper.DECOMPRESS_ERROR:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.decompress_file)
					.setMessage(R.string.decompress_error)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case DeCompressHelper.OVERIDE_CONFIRM:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.decompress_file)
					.setMessage(R.string.directory_exist_error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							mOverideConfirmListListener)
					.setNegativeButton(android.R.string.cancel, null).create();

			break;
		case DeCompressHelper.FILE_TOO_LARGE:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.decompress_file)
					.setMessage(R.string.decompress_too_large_detail)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case DeCompressHelper.SPACE_FULL:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.storage_space_not_enough)
					.setMessage(R.string.decompress_space_less_then_100M)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		case DeCompressHelper.ENCRYPTED_EXCEPTION:
			dialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.file_encripted)
					.setMessage(R.string.file_encripted_error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, null).create();
			break;
		default:
			break;
		}
		return dialog;

	}

	private Dialog createDeCompressDialog() {
		final CanDismissAlertDialog compressDialog = new CanDismissAlertDialog(
				mActivity);
		compressDialog.setTitle(R.string.decompress_file);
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

						// An empty or whitespace-only name flags the dialog as not dismissible and
						// returns before anything is created.
						if (TextUtils.isEmpty(name)) {
							compressDialog.setCanDissmissed(false);
							
							mToast.setText(R.string.file_name_null);
							mToast.show();
							return;
						}

						// On a full target the space dialog is shown and the method returns
						// without setting the dismiss flag or closing the input dialog.
						if (FileUtils.checkIsPathFull(mTargetPath)) {
							createDialog(DeCompressHelper.SPACE_FULL).show();
							return;
						}

						// The trailing slash is only used for this existence check; the worker
						// builds its own path without it.
						String path = mTargetPath + "/" + name + "/";
						Log.d(TAG, "createDeCompressDialog: targetFilePath = "
								+ path);
						File temp = new File(path);

						// An existing folder leads to a confirm prompt instead of starting now;
						// the worker starts only if the user accepts.
						if (temp.exists()) {
							createDialog(DeCompressHelper.OVERIDE_CONFIRM)
									.show();
						} else {
							mDeCompressThread = new DeCompressThread();
							mDeCompressThread.start();
						    mDeCompressThread.setPriority(Thread.MIN_PRIORITY);
						}
						// Reached on both branches, so the input dialog closes whether the work
						// started or is waiting on the overwrite prompt.
						compressDialog.setCanDissmissed(true);
						dialog.dismiss();
					}
				});
		return compressDialog;
	}

	private Dialog createInputPasswordDialog() {
		final CanDismissAlertDialog compressDialog = new CanDismissAlertDialog(
				mActivity);
		compressDialog.setTitle(R.string.input_password);
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.decompress_input_password, null);
		final EditText pwdEditText = (EditText) view
				.findViewById(R.id.decompress_input_password);
		compressDialog.setView(view);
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
						// The trimmed password is kept in mPassWord until the worker reads it. The
						// name dialog opens only after OK here; Cancel ends the flow.
						mPassWord = pwdEditText.getText().toString().trim();
						dialog.dismiss();
						createDeCompressDialog().show();
					}
				});
		return compressDialog;
	}

	/**
	 * Entry point. Encrypted archives go through the password dialog first, and that dialog then
	 * opens the same name dialog.
	 */
	public void doDeCompress() {
		if (isEncrypted(mSourceFilePath)) {
			createInputPasswordDialog().show();
		} else {
			createDeCompressDialog().show();
		}
	}

	/**
	 * Returns false when there is no Compress for the type, or when it does not support
	 * encryption, without reading the file.
	 */
	public boolean isEncrypted(String sourcePath) {
		boolean result = false;
		if (mCompress != null && mCompress.supportEncrypted()) {
			File sourceFile = new File(sourcePath);
			if (mCompress.isEncrypted(sourceFile)) {
				result = true;
			}
		}
		return result;
	}

	private class DeCompressThread extends Thread {

		public DeCompressThread() {
			    // step 1: create a HandlerThread instance
				HandlerThread thread = new HandlerThread("DeCompressThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// step 2: start the HandlerThread
				thread.start();
				thread.quit();
				
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			boolean success = true;

			// Marks the helper live so failure dialogs posted below are shown unless onDestroy
			// runs first.
			mDestoryState = true; 

			// The folder name is read from the editor at run time, so the worker uses whatever
			// text the field holds when the thread starts.
			String name = mFileNameEditor.getText().toString().trim();
			String targetFilePath = mTargetPath + "/" + name;
			mTargetFile = new File(targetFilePath);

			FileUtils.forceMkdir(mTargetFile);
			// This runnable is posted with no delay and the first tick is sent a second later to
			// the same handler, so noTitledialog exists before the tick reads it.
			mHandlerProgress.post(new Runnable() {

				public void run() {
					mCompressingDialog = createDialog(DECOMPRESSING);
					noTitledialog.setCompressInfo(res
							.getString(R.string.decompressing) + " ...");
					mCompressingDialog.show();
				}
			});
			mCompleteFlag = true;
			mHandlerProgress.sendEmptyMessageDelayed(COMPRESS_MSG, 1000);
			try {
				// Encryption is checked again here to choose the overload that takes mPassWord.
				if (isEncrypted(mSourceFilePath)) {
					mCompress.doDecompress(mSourceFilePath, targetFilePath,
							mPassWord);
				} else {
					mCompress.doDecompress(mSourceFilePath, targetFilePath);
				}

			} catch (Compress.EncryptedException e) {
				success = false;
				mCompleteFlag = false;
				mHandlerProgress.post(new Runnable() {

					public void run() {
						createDialog(DeCompressHelper.ENCRYPTED_EXCEPTION)
								.show();
					}
				});
			} catch (RarException e) {
				// RAR and zip4j failures show the generic error dialog plus a wrong-password
				// toast; the EncryptedException branch above shows its own dialog even after
				// onDestroy.
				success = false;
				mCompleteFlag = false;
				Log.e(TAG, "Decompress Exception happen");
				mHandlerProgress.post(new Runnable() {

					public void run() {
						if (mDestoryState) {
							createDialog(DeCompressHelper.DECOMPRESS_ERROR)
									.show();
						}
					}
				});

				mHandlerProgress.post(new Runnable() {

					public void run() {
						mToast.setText(R.string.decompress_error_password);
						mToast.show();
					}
				});
			} catch (ZipException ex) {
				success = false;
				mCompleteFlag = false;
				Log.e(TAG, "Decompress Exception happen resson:"
						+ ex.getMessage());
				mHandlerProgress.post(new Runnable() {

					public void run() {
						if (mDestoryState) {
							createDialog(DeCompressHelper.DECOMPRESS_ERROR)
									.show();
						}
					}
				});

				mHandlerProgress.post(new Runnable() {

					public void run() {
						mToast.setText(R.string.decompress_error_password);
						mToast.show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				mCompleteFlag = false;
				Log.e(TAG, "Decompress Exception happen");
				mHandlerProgress.post(new Runnable() {

					public void run() {
						if (mDestoryState) {
							createDialog(DeCompressHelper.DECOMPRESS_ERROR)
									.show();
						}
					}
				});
			} catch (Throwable ex) {
				ex.printStackTrace();

				// a missing class is not treated as a failed decompression
				if (!NoClassDefFoundError.class.equals(ex.getClass())) {
					success = false;
					mCompleteFlag = false;
					mHandlerProgress.post(new Runnable() {

						public void run() {
							if (mDestoryState) {
								createDialog(DeCompressHelper.DECOMPRESS_ERROR)
										.show();
							}
						}
					});
				}
			} finally {
				// Runs even after a failure, so a partly extracted folder is still scanned when
				// Utils.isOperateDatabase allows it.
				File targetFile = new File(targetFilePath);
				if (targetFile.exists()) {
					if (Utils.isOperateDatabase(mActivity, targetFilePath)) {
						ScanFile scanFile = new ScanFile(mActivity);
						scanFile.setScanPath(targetFilePath);
						scanFile.beginScanFile();
					}

				}

				// success stays true for a NoClassDefFoundError, so that case also shows the
				// completion toast.
				if (success) {
					mHandlerProgress.post(new Runnable() {

						public void run() {
							mToast.setText(R.string.decompress_completed);
							mToast.show();
						}
					});

				}
				// Clearing the flag makes the next tick skip its work and schedule nothing more,
				// which ends the polling loop.
				mCompleteFlag = false;
				mHandlerProgress.post(new Runnable() {

					public void run() {
						if (mCompressingDialog != null) {
							mCompressingDialog.dismiss();
						}
					}
				});

			}
			// Called on this worker thread, not the UI thread, after success or failure.
			if (mDecompressListener != null) {
				mDecompressListener.onDecompressFinish();
			}
		}
	}

	private long readTargetFileSize() {
		  return mGetFileSize;
	}
	
	private long getSourceFileSize(){
	    	
	    	return mSourceFilePath != null ? new File(mSourceFilePath).length() : 0;
	}
	

	/**
	 * Percentage of bytes written against the archive size, with integer division. For example,
	 * 5,000,000 written from a 20,000,000-byte archive gives 500,000,000 / 20,000,000 = 25, so
	 * "25%". A zero on either side gives "0%", and any value of 100 or more is shown as "99%".
	 */
	private String calculateCompressSizeToString() {
		long targeSize = readTargetFileSize();
		long sourceSize = getSourceFileSize();
		Long compressSize = (targeSize != 0 && sourceSize != 0) ? ((targeSize * 100) / sourceSize) : 0;
		String temp = null;
		if (compressSize >= 100) {
			temp = "99";
		} else {
			temp = compressSize.toString();
		}
		return temp + "%";
	}

	/**
	 * Same ratio as the label but returned as an int for the progress bar, with no 99 cap.
	 */
	private int calculateCompressProgress() {
		long targeSize = readTargetFileSize();
		long sourceSize = getSourceFileSize();

		Long compressSize = (targeSize != 0 && sourceSize != 0) ? ((100 * targeSize) / sourceSize) : 0;

		return compressSize.intValue();
	}

	private static final int COMPRESS_MSG = 0;

	/**
	 * Drives the progress loop. Each COMPRESS_MSG updates the dialog and starts a scan thread, and
	 * that thread sends the next COMPRESS_MSG one second after it finishes.
	 */
	private Handler mHandlerProgress = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPRESS_MSG:
				if (mCompleteFlag) {
					String info = calculateCompressSizeToString();
			     	// Progress is only moved forward, so a scan that counts fewer bytes than an
			     	// earlier one leaves the bar where it is.
			     	if(noTitledialog.getProgress() < calculateCompressProgress()){
					noTitledialog.setProgress(calculateCompressProgress());
					noTitledialog.setProgressInfo(info);
					mCompressingDialog = noTitledialog;
			     	}
					// A fresh scanner per tick restarts its running total at zero.
					new GetDirAndFileCountThread(mActivity, mTargetFile).start();
					

				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Walks the target folder tree and publishes the running byte total; its finally block
	 * reschedules the next tick whether the walk succeeds or throws.
	 */
	public class GetDirAndFileCountThread extends Thread {
        
        private File file;
        /**
         * Accumulates across the recursive calls of this one instance; each partial total is
         * copied into mGetFileSize as it grows.
         */
        private long size;
        
        
        public GetDirAndFileCountThread(Context context,File file) {
            this.file = file;
        }
        @Override
        public void run() {
            try {
                getDirectoryAndFileInfo(file);
            } catch (Exception e) {
               
            } finally {
                mHandlerProgress.sendEmptyMessageDelayed(COMPRESS_MSG, 1000);
            }
        }
        
        /**
         * Depth-first walk that returns early for a null, missing or empty folder, or when
         * mIsRuning is false. Only file lengths are added, not directory entries.
         */
        public void getDirectoryAndFileInfo(File file) {
            if (file == null) {
                Log.e(TAG, "-- path is null error return --");
                return;
            }
            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                if (!mIsRuning) {
                    return;
                }
                if (f.isDirectory()) {
                    getDirectoryAndFileInfo(f);
                } else {
                    size = size + f.length();
                    mGetFileSize = size;
                }
            }
        }
    }

	public void setDecompressListener(DecompressListener listener) {
		this.mDecompressListener = listener;
	}

	public void onDestroy() {

		// Cleared first so any error runnable still queued on the handler skips its dialog.
		mDestoryState = false;
		if (mCompressingDialog != null) {
			mCompressingDialog.dismiss();
		}
		if (mDeCompressThread != null) {
			// Interrupts the worker thread; extraction itself continues unless doDecompress
			// responds to the interrupt.
			mDeCompressThread.interrupt();
		}

	}
}
