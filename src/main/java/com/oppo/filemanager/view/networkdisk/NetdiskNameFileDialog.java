/*
 * Builds an alert dialog that asks for a name, either for a new folder under mCurrentPath or for
 * renaming the file at mSourcePath. The type and source path must be set before build, which uses
 * them to fill the title, the edit box and the buttons. While the user types, onTextChanged strips
 * characters the name helper rejects and input beyond fifty characters. On confirm, onPositive
 * trims the text and checks that it is non-empty, legal and unused in the list snapshot. It then
 * passes the full new path to the listener and dismisses the dialog.
 */
package com.oppo.filemanager.view.networkdisk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileNameHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.widget.OppoEditText;

import java.io.File;
import java.util.ArrayList;

public class NetdiskNameFileDialog extends FileAlertDialog implements TextWatcher {

	private OppoEditText mFileNameFileter;
	private Context mContext;
	private NameSuccessListener mListener;
	private int mType;
	public static final int CREATE_NEW_FOLDER = 1;
	public static final int RENAME_FILE = 2;
	private String mCurrentPath;
	private Resources mResources;
	/**
	 * For a rename, this is the full path of the item being renamed; build and onPositive split it
	 * at its last '/'.
	 */
	private String mSourcePath = null;
	private boolean mIsDirectory = false;
	/**
	 * The extension including its dot. It is set only for a file whose name has a dot after its
	 * first character. It is kept out of the edit box and added back on confirm.
	 */
	private String mSuffixString = null;
	private ArrayList<NetdiskFile> mListData;
	private int mResFoldOrFileId;
	public static final int MAX_LENGTH = 50;

	protected NetdiskNameFileDialog(Context context, int type) {
		super(context);
		this.mContext = context;
		this.mType = type;
	}

	public void afterTextChanged(Editable arg0) {

	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// count > 0 means characters were inserted. The deletions below edit the text again and
		// fire this watcher with count 0, which this guard ignores.
		if (count > 0) {
			// 如果包含特殊字符就吐丝给用户
			if (FileNameHelper.dynamicNameMatch(s.toString())) {
				int len = mFileNameFileter.getText().length();
				// When an edit inserts more characters than it replaces, only the net new part
				// [start+before, start+count) is removed. For example, typing '*' at position 3
				// gives start 3, before 0, count 1, which deletes 3..4. Otherwise the whole
				// inserted range is removed.
				if (count - before > 0) {
					if (start + before < len && start + count <= len) {
						mFileNameFileter.getText().delete(start + before, start + count);
					}
				} else if (start < len && start + count <= len) {
					mFileNameFileter.getText().delete(start, start + count);
				}

				TOAST.SHORT_SHOW(mContext, mContext.getResources().getString(R.string.toast_file_name_illegal_input_char) + "\n \\ / : * ? \" < > |");
			} else if (s.toString().length() > MAX_LENGTH && count > before) {
				mFileNameFileter.getText().delete(start + before, start + count);
				Toast.makeText(mContext, R.string.toast_input_exceeded, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public NetdiskNameFileDialog build() {
		initRes();
		View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_name_file, null);
		mFileNameFileter = (OppoEditText) textEntryView.findViewById(R.id.file_name_edit);
		String fileName = "";
		if (mType != CREATE_NEW_FOLDER) {
			if (mIsDirectory) {
				fileName = mSourcePath.substring(mSourcePath.lastIndexOf("/") + 1);
			} else {
				// With no dot (-1), or a dot at or before the first character of the name, the
				// whole name is kept and mSuffixString stays null. So "/d/notes.txt" shows "notes"
				// with suffix ".txt", while "/d/.cfg" shows ".cfg".
				int extensionIndex = mSourcePath.lastIndexOf(".");
				if (extensionIndex <= mSourcePath.lastIndexOf("/") + 1) {
					fileName = mSourcePath.substring(mSourcePath.lastIndexOf("/") + 1);
				} else {
					mSuffixString = mSourcePath.substring(extensionIndex);
					fileName = mSourcePath.substring(mSourcePath.lastIndexOf("/") + 1, extensionIndex);
				}
			}

		}
		mFileNameFileter.setText(fileName);
		int urlLength = fileName.length();
		// Puts the cursor at the end of the prefilled name, capped at 50 because longer names are
		// not shortened here.
		mFileNameFileter.setSelection( urlLength > MAX_LENGTH ? MAX_LENGTH : urlLength );
		mFileNameFileter.addTextChangedListener(this);
		this.setIcon(android.R.drawable.ic_dialog_alert);
		this.setView(textEntryView);
		mResources = mContext.getResources();
		setButton(DialogInterface.BUTTON_POSITIVE, mResources.getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				onPositive();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				hideSoftInput();
				setCanDissmissed(true);
			}
		});
		setCanHandled(true);
		return this;
	}

	private void initRes() {
		if (mType == CREATE_NEW_FOLDER) {
			this.setTitle(R.string.dialog_create_folder);
			mResFoldOrFileId = R.string.folder;
		} else {
			this.setTitle(R.string.dialog_rename_title);
			// Used in the empty-name and already-exists toasts to say folder or file.
			mResFoldOrFileId = mIsDirectory ? R.string.folder : R.string.file;
		}
	}

	public interface NameSuccessListener {
		public void onNameSuccess(String path);
	}

	public void setNameSuccessListener(NameSuccessListener listener) {
		mListener = listener;
	}

	public void setCurrentPath(String path) {
		mCurrentPath = path;
	}

	public void setCurrentFilePath(String path, boolean isDirectory) {
		mSourcePath = path;
		mIsDirectory = isDirectory;
	}

	@SuppressWarnings("unchecked")
	public void setCurrentListData(ArrayList<NetdiskFile> data) {
		if (data != null) {
			// A shallow copy, so later adds or removals on the caller's list do not change the
			// duplicate check.
			mListData = (ArrayList<NetdiskFile>) data.clone();
		}
	}

	private void onPositive() {
		// The flag stops the button from being handled again. Each failing check sets it back to
		// true so the user can retry.
		if (canHandled()) {
			setCanHandled(false);
			String newName = mFileNameFileter.getText().toString().trim();
			if (newName == null) {
				newName = "";
			}

			if (validateFileName(newName)) {
				String path;
				if (mType == CREATE_NEW_FOLDER) {
					path = mCurrentPath + File.separator + newName;
				} else {
					// 保留原文件后缀名
					if (mSuffixString != null) {
						// A rename keeps the parent folder and the extension, so "/d/old.txt" with
						// the new name "new" becomes "/d/new.txt".
						path = mSourcePath.substring(0, mSourcePath.lastIndexOf("/")) + File.separator + newName + mSuffixString;
					} else {
						path = mSourcePath.substring(0, mSourcePath.lastIndexOf("/")) + File.separator + newName;
					}
				}
				// The listener is called without a null check, so it must be set before the user
				// confirms.
				mListener.onNameSuccess(path);
				setCanDissmissed(true);
				hideSoftInput();
				dismiss();
			}
		}
	}

	private boolean validateFileName(String fileName) {
		// The checks run in order and stop at the first failure, so only one toast is shown. The
		// duplicate check compares the name with its extension added.
		return validateEmptyName(fileName) && validateIllegalName(fileName) && validateExist(mSuffixString != null ? fileName + mSuffixString : fileName);
	}

	private boolean validateEmptyName(String fileName) {
		boolean valid = true;
		int fileNameLength = fileName.length();
		if (fileNameLength == 0) {
			TOAST.SHORT_SHOW(mContext, mResources.getString(R.string.toast_file_name_empty, mResources.getString(mResFoldOrFileId)));
			setCanHandled(true);
			valid = false;
		}
		return valid;
	}

	private boolean validateIllegalName(String fileName) {
		boolean valid = true;
		if (FileNameHelper.finalNameMatch(fileName)) {
			TOAST.SHORT_SHOW(mContext, mResources.getString(R.string.toast_file_name_illegal));
			setCanHandled(true);
			valid = false;
		}
		return valid;
	}

	private boolean validateExist(String validateName) {
		if (mListData != null) {
			int count = mListData.size();
			String temp;
			for (int i = 0; i < count; i++) {
				temp = mListData.get(i).getName();
				// The comparison ignores case, so "Photos" clashes with "photos" in the snapshot.
				if (validateName.equalsIgnoreCase(temp)) {
					if (mType == CREATE_NEW_FOLDER) {
						TOAST.SHORT_SHOW(mContext, R.string.toast_create_folder_exist_error);
					} else {
						TOAST.SHORT_SHOW(mContext, mResources.getString(R.string.toast_file_name_file_exist, mResources.getString(mResFoldOrFileId)));
					}
					setCanHandled(true);
					return false;
				}
			}
		}
		return true;
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit box created in build to find the window token.
		imm.hideSoftInputFromWindow(mFileNameFileter.getWindowToken(), 0);
	}
}
