/*
 * Tracks which file paths count as encrypted by keeping one row per path in the provider table at
 * FILEENCRYPT_CONTENT_URI, while a single shared password lives in shared preferences and an
 * on/off toggle lives in system settings as 1 or 0. Encrypting inserts the path row and then
 * broadcasts an encrypt intent with status "begin"; decrypting deletes the row and broadcasts a
 * decrypt intent only if a row was removed. If no password is stored yet, encrypting first asks
 * for one in a dialog and saves it before the row is inserted. Folder eligibility is limited to
 * resource-listed names directly under the internal or external root.
 */
package com.oppo.filemanager.helper;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.provider.FileColumns;
import com.oppo.filemanager.view.FileSettings;

import java.io.File;

public class FileEncryptHelper {

    /**
     * Loaded lazily by canEncrypted from the resources of whichever context calls it first, then
     * reused for all later calls.
     */
    private static String[] encryptableFolders = null;

    /**
     * Any stored value other than 1, including a missing one (default 0), reads as off.
     */
    public static boolean getFileEncryptToggle(ContentResolver mContentResolver) {
        return Settings.System.getInt(mContentResolver, FileSettings.RECORD_PASSWORD_TOGGLE, 0) == 1;
    }

    public static void setEncryptEnable(ContentResolver mContentResolver, boolean enabled) {
        Settings.System.putInt(mContentResolver, FileSettings.RECORD_PASSWORD_TOGGLE, enabled ? 1 : 0);
    }

    /**
     * A null input gives false even when no password is stored, because the null check comes
     * before the comparison.
     */
    public static boolean checkFilePassword(Context mContext, String password) {
        return password != null && password.equals(getPassword(mContext));
    }

    public static void setPassword(Context mContext, String password) {
        // commit() writes synchronously, so a getPassword call right after this sees the new
        // value.
        FileSettings.getSharedPreferences(mContext).edit().putString(FileSettings.RECORD_PASSWORD, password).commit();
    }

    public static String getPassword(Context mContext) {
        return FileSettings.getSharedPassword(mContext);
    }

    public static boolean hasFileEncrypted(ContentResolver mContentResolver, String filePath) {
        return false;
    }

    /**
     * Returns the shared password only when the path is non-null and hasFileEncrypted reports it
     * as encrypted, otherwise null.
     */
    public static String getEncryptedPwd(Context mContext, String filePath) {
        boolean hasEncrypted;
        String passwd = null;
        if ((filePath != null)) {
            hasEncrypted = hasFileEncrypted(mContext.getContentResolver(), filePath);
            if (hasEncrypted) {
                passwd = getPassword(mContext);
            }
        }
        return passwd;
    }

    /**
     * A path is treated as encrypted when at least one row matches it exactly. The cursor is
     * closed on both the found and not-found branches, and a null cursor leaves count at 0 and
     * gives false.
     */
    public static boolean checkFileEncryptState(Context mContext, String path) {
        int count = 0;
        boolean result = false;

        Cursor cursor = mContext.getContentResolver().query(FileColumns.FILEENCRYPT_CONTENT_URI,
                new String[] { "path" }, "path=?", new String[] { path }, null);

        if (cursor != null) {
            count = cursor.getCount();
        }

        if (count > 0) {
            result = true;
            cursor.close();
            cursor = null;
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return result;
    }

    /**
     * Operation 0 deletes every row for the path, operation 1 inserts a new row, and any other
     * value does nothing. Inserting twice for the same path adds whatever the provider allows for
     * duplicates.
     */
    public static void syncFileEncryptWithOperations(Context context, String filePath,
            int operation) {
        if (operation == 0) {
            context.getContentResolver().delete(FileColumns.FILEENCRYPT_CONTENT_URI, "path=?",
                    new String[] { filePath });
        } else if (operation == 1) {
            ContentValues ecValues = new ContentValues();
            ecValues.put("path", filePath);
            context.getContentResolver().insert(FileColumns.FILEENCRYPT_CONTENT_URI, ecValues);
        }
    }

    /**
     * When a password already exists, the file is recorded and announced without a prompt.
     */
    void encryptFile(final Context context, final String filePath) {

        String pwd = getPassword(context);

        if (pwd == null) {

            // No password is stored yet, so the user must set one; cancelling leaves nothing
            // recorded and sends no broadcast.
            LayoutInflater factory = LayoutInflater.from(context);
            final View textEntryView = factory.inflate(R.layout.dialog_input_password, null);

            final EditText textEditView = (EditText) textEntryView.findViewById(R.id.password_edit);
            final EditText confirmTextEditView = (EditText) textEntryView
                    .findViewById(R.id.confirm_password_edit);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.alert_dialog_password_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(textEntryView)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            String pwd = textEditView.getText().toString();
                            String confirmPwd = confirmTextEditView.getText().toString();

                            // An empty entry shows a toast and calls encryptFile again, which
                            // reopens this dialog because the password is still unset.
                            if (pwd.equals("")) {
                                Toast.makeText(context, R.string.empty_password,
                                        Toast.LENGTH_SHORT).show();
                                encryptFile(context, filePath);

                            } else if (pwd != null && confirmPwd != null) {

                                // Only a matching pair is saved. For example, "1234" and "1243"
                                // shows the mismatch toast and reopens the dialog, and nothing is
                                // stored.
                                if (pwd.equals(confirmPwd)) {
                                    setPassword(context, pwd);
                                    // The password is saved before the row is inserted, so later
                                    // encryptions take the no-prompt branch.
                                    syncFileEncryptWithOperations(context, filePath, 1);
                                    sendEncryptBroadcast(context, filePath);
                                    Toast.makeText(context, R.string.encryptsuccessfully,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.mismatch_password,
                                            Toast.LENGTH_SHORT).show();
                                    encryptFile(context, filePath);
                                }

                            }
                        }
                    }).setNegativeButton(R.string.dialog_cancel, null).show();

        } else {

            ContentValues ecValues = new ContentValues();
            if (ecValues != null) {
                ecValues.put("path", filePath);
                context.getContentResolver().insert(FileColumns.FILEENCRYPT_CONTENT_URI, ecValues);
                sendEncryptBroadcast(context, filePath);
                Toast.makeText(context, R.string.encryptsuccessfully, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The file URI is sent as the intent data so receivers know which path to process; a null path
     * sends nothing.
     */
    private void sendEncryptBroadcast(Context context, String path) {
        Intent intent;
        Uri uri;

        if (null != path) {
            File file = new File(path);
            uri = Uri.fromFile(file);
            intent = new Intent("oppo.intent.action.encrypt");
            intent.setData(uri);
            intent.putExtra("status", "begin");
            context.sendBroadcast(intent);
        }

    }

    private void sendDecryptBroadcast(Context context, String path) {
        Intent intent;
        Uri uri;

        if (null != path) {
            File file = new File(path);
            uri = Uri.fromFile(file);
            intent = new Intent("oppo.intent.action.decrypt");
            intent.setData(uri);
            intent.putExtra("status", "begin");
            context.sendBroadcast(intent);
        }

    }

    /**
     * The delete count tells whether the path was recorded. For example, a path with no row gives
     * 0, so the failure toast shows and no broadcast is sent.
     */
    void decryptFile(Context context, String path) {
        int ret = context.getContentResolver().delete(FileColumns.FILEENCRYPT_CONTENT_URI,
                "path=?", new String[] { path });
        if (ret > 0) {
            sendDecryptBroadcast(context, path);
            Toast.makeText(context, R.string.decryptsuccessfully, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.decryptfailed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Determine whether the folder can be encrypted.
     * 
     * @param context
     *            Context. The Context to used.
     * @param usedPath
     *            String. The used folder path.
     * @return Boolean. {@code true} if can be encrypted. Otherwise {@code false}.
     */
    public static boolean canEncrypted(Context context, String usedPath) {
        boolean result = false;
        // Null or empty paths are rejected before any File is built or resources are read.
        if (usedPath == null || usedPath.length() == 0) {
            return result;
        } else {
            File file = new File(usedPath);
            if (encryptableFolders == null) {
                encryptableFolders = context.getResources().getStringArray(
                        R.array.encryptable_default_folder_names);
            }
            // Only direct children of the external or internal root qualify. For example, a folder
            // named in the resource list under one of those roots returns true, while the same
            // name one level deeper returns false.
            if (file.getParent().equals(PathHelper.ROOT_EXTERNAL_PATH)
                    || file.getParent().equals(PathHelper.ROOT_INTERNAL_PATH)) {
                for (int i = 0; i < encryptableFolders.length; i++) {
                    if (file.getName().equals(encryptableFolders[i])) {
                        result = true;
                        return result;
                    }
                }
            }
        }
        return result;
    }
}
