/*
 * Hosts a folder-naming dialog inside a DialogFragment. onAttach resolves the new folder's parent
 * path from the "CurrentPath" argument, or falls back to the internal SD path. onCreateDialog then
 * builds a NameFileDialog in CREATE_NEW_FOLDER mode with that path and a success listener. When
 * naming succeeds, the listener sends MSG_CREATE_NEW_FOLDER to the folder picker's list handler if
 * the host activity is FolderPickerActivity, and to the browser list view otherwise.
 */
package com.oppo.filemanager.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.picker.FolderPickerActivity;

public class CreateNewFolderDialogFragment extends DialogFragment{

    private Context mContext;

    private String mCurrentPath; // New the folder's parent path
    NameFileDialog nameFileDialog;
    private NameFileDialog.NameSuccessListener nameSucListener = new NameFileDialog.NameSuccessListener() {

        @Override
        public void onNameSuccess( String name) {
            // The target handler follows the host activity, so the list that receives the message
            // is the one on screen.
            if ( isFolderPickerActivity() ) {
                Messager.send(Messager.MSG_CREATE_NEW_FOLDER , Messager.HANDLER_FOLDER_PICKER_LIST );
            }else{
                Messager.send(Messager.MSG_CREATE_NEW_FOLDER , Messager.HANDLER_BROWSER_LIST_VIEW );
            }
         }
    };

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
        Bundle bundle = this.getArguments();
        if( bundle != null ){
            mCurrentPath = bundle.getString("CurrentPath");
        }
        // This covers both a missing argument bundle and a bundle without the "CurrentPath" key.
        if ( mCurrentPath == null ){
            mCurrentPath = Environment.getInternalSdPath(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        nameFileDialog = new NameFileDialog(mContext, NameFileDialog.CREATE_NEW_FOLDER);
        nameFileDialog.setCurrentPath( mCurrentPath );
        nameFileDialog.setNameSuccessListener(nameSucListener);
        nameFileDialog.build();
        return nameFileDialog;
    }

    public void hideSoftInput(){
        // nameFileDialog is only set once onCreateDialog has run, so an earlier call does nothing.
        if(nameFileDialog != null){
            nameFileDialog.hideSoftInput();
        }
    }

    private boolean isFolderPickerActivity(){
        // Class names are compared exactly, so a subclass of FolderPickerActivity gives false
        // here.
        return mContext.getClass().toString().equals(FolderPickerActivity.class.toString());
    }
}
