/*
 * Wraps a CategoryHelper that loads category counts asynchronously into text views or gallery
 * items. It also exposes each category index's URI and count query from that helper.
 */
package com.oppo.filemanager.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;

import com.oppo.filemanager.helper.CategoryHelper;
import com.oppo.filemanager.view.category.CategoryGalleryItemView;

public class CategoryController {

    private Handler mHandler;
    private CategoryHelper categoryHelper;
    private Context mContext;
    

    public CategoryController (Context context){
        mContext = context;
        // new Handler() binds to the constructing thread's Looper, so the controller must be built
        // on a thread that has one; CategoryHelper is given this Handler.
        mHandler = new Handler();
        categoryHelper = new CategoryHelper(mHandler, mContext);
    }
    
    public void asyncLoadCount(TextView text, int mCategoryType){
        
    }
    
    public void asyncLoadCount(TextView text,TextView sizeText, int mCategoryType){
        categoryHelper.asyncLoadCount(text,sizeText,mCategoryType);
    }
    
    public void asyncLoadCount(CategoryGalleryItemView view, int index, int mCategoryType){
        categoryHelper.asyncLoadCount(view,index,mCategoryType);
    }
    
    public void stopAsyncLoadCount(){
        if(categoryHelper != null)
        categoryHelper.stopAsyncLoadCount();
    }
    
    
    public Uri getCuttentCategoryItemURI(int index){
        return categoryHelper.getUri(index);
    }
    
    
    public String getCuttentCategoryItemSQL(int index){
        return categoryHelper.getCountSql(index);
    }
    
    
}
