/*
 * Asks the user for a name, either to create a new folder or to rename an existing file or folder
 * in the directory given by setCurrentPath. Callers construct it with a type, call setSrcFile for
 * renames (initRes reads src, so it must be set before build), set the path and a
 * NameSuccessListener, then call build before showing it. While the user types, onTextChanged
 * strips characters rejected by FileNameHelper and limits the length. The positive button runs
 * onPositive, which passes the trimmed name through a chain of checks in validateFileName. On
 * success the listener gets the full new path and the dialog closes; on failure a toast is shown
 * and canHandled is set again so the user can retry.
 */
package com.oppo.filemanager.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileNameHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Log;
import com.oppo.widget.OppoEditText;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class NameFileDialog extends FileAlertDialog implements TextWatcher {
    public static final String TAG = "NameFileDialog";

    public interface NameSuccessListener {
        void onNameSuccess(String name);
    }

    public static final int CREATE_NEW_FOLDER = 1;

    public static final int RENAME_FILE = 2;

    /**
     * Length of the source name from setSrcFile; afterTextChanged sets it to -1 after the first
     * length change, so the text color is reset only once.
     */
    private int oraginalFileNameLen;
    private int resFoldOrFileId;
    private int type;

    private Context mContext;
    private File src;
    private NameSuccessListener nameSuccessListener;
    private String currentPath;
    private View textEntryView;
    private OppoEditText fileNameFileter;
    private Resources mResources;
    private boolean isDirectory;
    private Toast mInputExceededToast;
    /**
     * Max length of file name.
     */
    public static final int MAX_LENGTH = 50;
    /**
     * Support to judge if the new name's length is valid.
     */
    private int originalNameLength = -1;
    /**
     * Mark if the dialog has warned the user about modifying extension name.
     */
    private boolean hasWarningModifyExtName = false;

    /**
     * Only CREATE_NEW_FOLDER and RENAME_FILE are accepted; any other value throws before the type
     * is stored.
     */
    protected NameFileDialog(Context context, int type) {
        super(context);
        mContext = context;
        mInputExceededToast = Toast.makeText(context,
                R.string.toast_input_exceeded, Toast.LENGTH_SHORT);
        if (!(type == CREATE_NEW_FOLDER || type == RENAME_FILE)) {
            throw new IllegalArgumentException(
                    "type must be CREATE_NEW_FOLDER or RENAME_FILE");
        }
        this.type = type;
    }

    /**
     * resFoldOrFileId supplies the word "folder" or "file" that the empty-name and already-exists
     * toasts insert into their messages.
     */
    private void initRes() {
        if (type == CREATE_NEW_FOLDER) {
            setTitle(R.string.dialog_create_folder);
            resFoldOrFileId = R.string.folder;
        } else {
            isDirectory = src.isDirectory();
            resFoldOrFileId = isDirectory ? R.string.folder : R.string.file;
            setTitle(R.string.dialog_rename_title);
        }
    }

    public NameFileDialog build() {
        initRes();
        textEntryView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_name_file, null);
        fileNameFileter = (OppoEditText) textEntryView
                .findViewById(R.id.file_name_edit);
        int len = 0;
        String fileBaseName = "";
        String fileName = "";
        // Directories keep their whole name, while files get both a base name and a full name;
        // only the full name is put into the edit box.
        if (src != null) {
            if (src.isDirectory()) {
                fileBaseName = src.getName();
            } else {
                fileBaseName = FilenameUtils.getBaseName(src.getAbsolutePath());
                fileName = FilenameUtils.getName(src.getAbsolutePath());
                Log.d("devtag", "NameFileDialog get fileName = " + fileName);
            }
        }
        if (type == CREATE_NEW_FOLDER) {
            fileBaseName = mContext.getResources().getString(
                    R.string.dialog_create_folder);
        }
        if (src != null && src.isDirectory()) {
            fileNameFileter.setText(fileBaseName);
            len = fileBaseName.length();
        } else {
            fileNameFileter.setText(fileName);
            len = fileName.length();
        }
        // For a file, only the part before the last dot is selected, so "report.pdf" selects 0 to
        // 6 and typing replaces "report" but keeps ".pdf"; a name without a dot gets no selection.
        if (src != null && !src.isDirectory()) {
            int selectionStart = 0;
            int selectionEnd = fileNameFileter.getText().toString().lastIndexOf('.');
            if (selectionEnd != -1) {
                fileNameFileter.setSelection(selectionStart, selectionEnd);
            }
        } else if (src != null && src.isDirectory()) {
            fileNameFileter.selectAll();
        } else if (src == null) {
            fileNameFileter.setText(mContext.getResources().getString(
                    R.string.dialog_create_folder));
            fileNameFileter.selectAll();
        }
        // The watcher is added only after the initial text is set, so filling in the name does not
        // run the input checks.
        fileNameFileter.addTextChangedListener(this);
        setIcon(android.R.drawable.ic_dialog_alert);
        setView(textEntryView);
        mResources = mContext.getResources();
        setButton(DialogInterface.BUTTON_POSITIVE,
                mResources.getString(R.string.alert_dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onPositive();
                    }
                });

        setButton(DialogInterface.BUTTON_NEGATIVE,
                mResources.getString(R.string.alert_dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideSoftInput();
                        setCanDissmissed(true);
                    }
                });
        // Arms onPositive for the first press of the positive button.
        setCanHandled(true);
        return this;
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // do nothing
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Deletions report count 0, so the deletes below re-enter this method without doing
        // anything further.
        if (count > 0) {
            if (FileNameHelper.dynamicNameMatch(s.toString())) {
                int len = fileNameFileter.getText().length();
                // When the text grew, only the added part is removed; for example, replacing 1
                // char with 3 at start 4 deletes 5 to 7. The bounds checks keep delete within the
                // current text.
                if (count - before > 0) {
                    if (start + before < len && start + count <= len) {
                        fileNameFileter.getText().delete(start + before,
                                start + count);
                    }
                } else {
                    if (start < len && start + count <= len) {
                        fileNameFileter.getText().delete(start, start + count);
                    }
                }
                TOAST.SHORT_SHOW(mContext, mContext.getResources().getString(
                        R.string.toast_file_name_illegal_input_char)
                        + "\n \\ / : * ? \" < > |");
            } else {
                // Text longer than MAX_LENGTH is allowed only if it is not longer than the
                // original name. For example, a 60-char source may shrink to 55, but typing to 61
                // deletes the inserted text.
                if (s.toString().length() > MAX_LENGTH) {
                    // Input length exceed MAX_LENGTH, just allow to delete.
                    if (s.toString().length() > originalNameLength) {
                        fileNameFileter.getText().delete(start + before,
                                start + count);
                        if (mInputExceededToast != null) {
                            mInputExceededToast.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the edit text color the first time the name length differs from the original.
     */
    public void afterTextChanged(Editable s) {
        // Once the name length differs from the original, use the normal
        // text color.
        if (type == RENAME_FILE) {
            if (oraginalFileNameLen > 0 && s.length() != oraginalFileNameLen) {
                fileNameFileter
                        .setTextColor(mResources.getColor(R.color.oppo_EditText_color));
                oraginalFileNameLen = -1;
            }
        }
    }

    /**
     * validate file name, if file exist or name is original
     */
    private boolean validateFileName(String name) {
        boolean isvalid = false;

        // Check if file extension is modified.
        // If user neglect the warning, the file extension will be modified.
        boolean status = true;
        if (type == RENAME_FILE) {
            status = !needModifyingExtensionNameWarn(name);
        }

        if (status == true) {
            status = validateEmptyName(name);
        }
        if (status == true) {
            status = validateIllegalName(name);
        }
        if (status == true) {
            String path = FileHelper.getAbsolutePath(currentPath, name);
            // A null path fails without a toast and without setting canHandled again.
            if (path != null) {
                if (validateDeepPath(path)) {
                    if (validateOriginalName(name)) {
                        FileWrapper file = new FileWrapper(path);

                        isvalid = true;
                        if (type == CREATE_NEW_FOLDER) {
                            isvalid = validateCreatefolder(file);
                        }
                        if (type == RENAME_FILE) {
                            isvalid = validateFileExist(file);
                        }
                    }
                }
            }
        }
        return isvalid;
    }

    /**
     * Creates the folder on disk and records it in the media database; an existing target or a
     * failed mkdir gives a toast.
     */
    private boolean validateCreatefolder(FileWrapper file) {
        boolean isvalid = false;
        if (file.exists()) {
            TOAST.SHORT_SHOW(mContext, R.string.toast_create_folder_exist_error);
            setCanHandled(true);
        } else if (file.mkdir()) {
            isvalid = true;
            MediaHelper.insertFileMediaDB(mContext, file);
        } else {
            TOAST.SHORT_SHOW(mContext, R.string.toast_create_folder_error);
            setCanHandled(true);
        }
        return isvalid;
    }

    /**
     * Rejects a rename whose target already exists.
     */
    private boolean validateFileExist(FileWrapper file)
            throws Resources.NotFoundException {
        boolean isvalid = false;
        if (file.exists()) {
            TOAST.SHORT_SHOW(mContext, mResources.getString(
                    R.string.toast_file_name_file_exist,
                    mResources.getString(resFoldOrFileId)));
            setCanHandled(true);
        } else {
            isvalid = true;
        }
        return isvalid;
    }

    private boolean validateDeepPath(String path) {
        boolean isvalid = true;
        if (!PathHelper.checkPathDepthValidity(path)) {
            TOAST.SHORT_SHOW(mContext, R.string.toast_file_name_deep_path);
            setCanHandled(true);
            isvalid = false;
        }
        return isvalid;
    }

    private boolean validateIllegalName(String name) {
        boolean isvalid = true;
        // Checks the whole name at submit time, while onTextChanged checks each edit as it
        // happens.
        if (FileNameHelper.finalNameMatch(name)) {
            TOAST.SHORT_SHOW(mContext,
                    mResources.getString(R.string.toast_file_name_illegal));
            setCanHandled(true);
            isvalid = false;
        }
        return isvalid;
    }

    private boolean validateEmptyName(String name) {
        boolean isvalid = false;
        // onPositive trims the name first, so a name of only spaces counts as empty here.
        if (name.length() == 0) {
            TOAST.SHORT_SHOW(mContext, mResources.getString(
                    R.string.toast_file_name_empty,
                    mResources.getString(resFoldOrFileId)));
            setCanHandled(true);
        } else {
            isvalid = true;
        }
        return isvalid;
    }

    private boolean validateOriginalName(String name) {
        boolean isvalid = true;
        String tempName = name;
        // Add file type on the original name
        if (type == RENAME_FILE) {
            if (src != null) {
                if (src.isFile()) {
                    String tempExt = FilenameUtils.getExtension(src
                            .getAbsolutePath());
                    if (!TextUtils.isEmpty(tempExt)) {
                        tempName = tempName + "." + tempExt;
                    }
                    Log.v(TAG, tempName);
                }
            }
        }
        if (src != null) {

            // Compares the typed name with the source's full name, so leaving "a.txt" unchanged
            // gives the "is original" toast.
            if (FilenameUtils.getName(src.getAbsolutePath()).equals(name)) {
                TOAST.SHORT_SHOW(mContext, R.string.toast_file_name_is_original);
                setCanHandled(true);
                isvalid = false;
            }
        }
        return isvalid;
    }

    /**
     * Judge if the file extension modified, and then warn user not to do this.
     */
    private boolean needModifyingExtensionNameWarn(String newName) {
        Log.d("devtag", "check modify file extention");
        boolean needWarn = true;
        int pos = newName.lastIndexOf('.');
        String modifiedExtension = "";
        if (pos != -1 && pos != newName.length()) {
            modifiedExtension = newName.substring(pos + 1);
        }

        String extension = FilenameUtils.getExtension(src
                .getAbsolutePath());
        if (!modifiedExtension.equalsIgnoreCase(extension)
                && !hasWarningModifyExtName) {
            textEntryView.findViewById(R.id.extention_warning)
                    .setVisibility(View.VISIBLE);
            hasWarningModifyExtName = true;
            setCanHandled(true);
        } else {
            needWarn = false;
        }
        return needWarn;
    }

    private void onPositive() {
        // canHandled is cleared at once so repeated taps do not run validation twice; each failing
        // check sets it again.
        if (canHandled()) {
            setCanHandled(false);
            // The trimmed text is validated, and the same trimmed name is used to build the path
            // passed to the listener.
            String name = fileNameFileter.getText().toString().trim();
            if (name == null) {
                name = "";
            }
            if (validateFileName(name)) {
                String path = FileHelper.getAbsolutePath(currentPath, name);
                nameSuccessListener.onNameSuccess(path);
                setCanDissmissed(true);
                hideSoftInput();
                dismiss();
            }
        }
    }

    /**
     * Hides the keyboard using the edit box's window token; it does nothing before build has
     * created the edit box.
     */
    public void hideSoftInput() {
        if (mContext != null && fileNameFileter != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fileNameFileter.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    public void setNameSuccessListener(NameSuccessListener nameSuccessListener) {
        this.nameSuccessListener = nameSuccessListener;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    /**
     * Both length fields start from the length of getBaseNameWithExt, which the text-color reset
     * and the length limit use.
     */
    public void setSrcFile(FileWrapper file) {
        src = file;
        oraginalFileNameLen = file.getBaseNameWithExt().length();
        Log.d("NameFileDialog", "name " + file.getBaseNameWithExt());
        originalNameLength = oraginalFileNameLen;
    }
}
