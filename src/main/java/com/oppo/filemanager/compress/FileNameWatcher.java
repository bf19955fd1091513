/*
 * Filters the archive name field as it is edited. Each change is checked against the whole text,
 * and any offending input is removed from the editor in place with a toast. Deleting from within
 * onTextChanged fires the watcher again on the shortened text.
 */
package com.oppo.filemanager.compress;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.oppo.filemanager.R;

/** Keeps an archive's file name valid while it is typed: no reserved characters, no leading dot, at most 50. */
class FileNameWatcher implements TextWatcher {
	private final Context mActivity;

	private final EditText mFileNameEditor;

	private final Toast mToast;

	private Toast mInputExceededToast;

	FileNameWatcher(Context activity, EditText fileNameEditor, Toast toast) {
		mActivity = activity;
		mFileNameEditor = fileNameEditor;
		mToast = toast;
	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

		String temp = s.toString();
		// A reserved character anywhere, whether pasted or typed, removes the span just changed.
		// Typing "?" after "ab" gives start 2, before 0 and count 1, so delete(2, 3) removes it.
		if (temp.contains("?") || temp.contains("/")
				|| temp.contains("\\") || temp.contains(":")
				|| temp.contains("*") || temp.contains("<")
				|| temp.contains(">") || temp.contains("\"")
				|| temp.contains("|")) {
			// an IME may re-send the kept text ahead of the typed one: then drop only what was added
			if (count - before > 0 && !temp.substring(start, start + before)
					.matches("(?s).*[?/\\\\:*<>\"|].*")) {
				mFileNameEditor.getText().delete(start + before,
						start + count);
			} else {
				mFileNameEditor.getText().delete(start,
						start + count);
			}
			mToast.setText(R.string.error_strange_filename);
			mToast.show();
		} else {
			int i = temp.indexOf(".");
			// Only a dot at the very start is removed, one per change; later dots stay.
			if (i == 0) {
				mFileNameEditor.getText().delete(0, 1);
				mToast.setText(R.string.error_has_dot_at_first);
				mToast.show();
			}
			
			// Past 50 characters the newly added tail is dropped: 50 characters plus one more
			// typed gives start 50 and count 1, so delete(50, 51).
			if (s.toString().length() > 50) {
				mFileNameEditor.getText().delete((start + before),
						(start + count));
				if (mInputExceededToast == null) {
					mInputExceededToast = Toast.makeText(mActivity,
							R.string.toast_input_exceeded,
							Toast.LENGTH_SHORT);
				}
				mInputExceededToast.show();
			}
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void afterTextChanged(Editable s) {

	}
}
