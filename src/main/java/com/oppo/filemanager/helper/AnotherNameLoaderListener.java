/*
 * Looks up a folder's alternate display name in a content provider and shows it in a list row's
 * TextView. fetchAnotherName strips the storage root from an absolute path and queries
 * FolderAnotherNameColumns.APP_URI by the relative path. onload receives the result and writes it
 * only if the view's tag still equals the path. The roots are read once in the constructor, so
 * later card changes are not seen.
 */
package com.oppo.filemanager.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.widget.TextView;

import com.oppo.filemanager.provider.FolderAnotherNameColumns;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;

public class AnotherNameLoaderListener{
	private static final String TAG = "AnotherNameLoaderListener";
	private String mInternalPath;
	private String mExternalPath;
    private Context mContext;
    public AnotherNameLoaderListener(Context context){
    	mContext = context;
    	mInternalPath = Environment.getInternalSdPath(mContext);
    	mExternalPath = Environment.getExternalSdPath(mContext);
    }
    public void onload(TextView textView, String anotherName, String path){
		String tag = (String) textView.getTag();
		Log.v(TAG, "onload tag = " + tag + "\\" + "path = " + path + "\\ anothername = " + anotherName);
		// The tag holds the path the row currently shows; a mismatch means the row was reused, so
		// the text is left alone.
		if (path.equals(tag)) {
			if (anotherName != null) {
				// When Utils.isExpROM() is true the text is cleared even though a name was found.
				if (Utils.isExpROM()) {
					textView.setText("");
				} else {
					textView.setText(" | " + anotherName);
				}
			} else {
				Log.v(TAG, path + " no anothername");
				textView.setText("");
			}
		} else {
			Log.e(TAG, "!name.equals(tag)");
		}
	};
	
    public String fetchAnotherName(String path){  
        String tempPath = cutRootPath(path);
        Log.v(TAG, "tempPath = " + tempPath);
        return getAnotherName(tempPath);
    };
	
	private String getAnotherName(String path) {
		Cursor dbCursor = null;
		String anotherName = null;
		try{
			// A null path skips the query and yields null; only the first matching row is read,
			// and a SQLiteException also yields null.
			if(path != null){
			dbCursor = mContext.getContentResolver().query(
					FolderAnotherNameColumns.APP_URI, 
					new String[]{"name"}, 
					"path= ?",
					new String[]{path}, null);
			if(dbCursor != null && dbCursor.getCount() > 0){
				dbCursor.moveToFirst();
				anotherName = dbCursor.getString(0);
			}
			}
		}catch(SQLiteException e){
			e.printStackTrace();
		} finally {
			if (dbCursor != null) {
				dbCursor.close();
			}
		}
		return anotherName;
	}
	
    /**
     * Example: root /r/a and path /r/a/DCIM give /DCIM. On a single card a path not longer than
     * the root is returned unchanged.
     */
    private String cutRootPath(String path) {
    	if(Environment.isSingleSdcard(mContext)){
			if(mInternalPath != null && path.length() > mInternalPath.length() && path.startsWith(mInternalPath)){
				path = path.substring(mInternalPath.length()) ;
			}
		} else {
			boolean containsInternal = false;
			boolean containsExternal = false;
			if(mInternalPath != null && mExternalPath == null && path.startsWith(mInternalPath)){
				path = path.substring(mInternalPath.length()) ;
			}else if(mInternalPath != null && mExternalPath != null){
				if(path.startsWith( mInternalPath )){
					containsInternal = true;
				}
				if(path.startsWith(mExternalPath)){
					containsExternal = true;
				}
				if(containsInternal && !containsExternal){
					path = path.substring(mInternalPath.length());
				} else if(containsInternal && containsExternal){
					if(mInternalPath.startsWith(mExternalPath)){
						path = path.substring(mInternalPath.length());
					} else if(mExternalPath.startsWith(mInternalPath)){
						path = path.substring(mExternalPath.length());
					}	
				}else if(!containsInternal && containsExternal){
					path = path.substring(mExternalPath.length());
				}
			}
		}
		return path;
	}
}
