/*
 * Shows a legend of seven per-category storage sizes. The constructor inflates the flag layout
 * into this view and collects its seven text views in a fixed order: music, video, picture,
 * document, apk, compress, other. setItemText then writes a readable size into each of them from
 * an array in that same order.
 */
package com.oppo.filemanager.view.memory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Utils;

public class MemoryPictureFlagLayout extends RelativeLayout {

    private static final String TAG = "MemoryPictureFlagLayout";

    private View view;
    /**
     * Indexed 0 to 6 in the order the constructor fills it; setItemText relies on this order
     * matching its input array.
     */
    private TextView[] mItemVolumeView;
    
    public MemoryPictureFlagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (inflater).inflate(R.layout.memory_picture_flag,this);
        mItemVolumeView = new TextView[7];
        mItemVolumeView[0] = (TextView) findViewById(R.id.itemmusic);
        mItemVolumeView[1] = (TextView)findViewById(R.id.itemvideo);
        mItemVolumeView[2] = (TextView)findViewById(R.id.itempic);    
        mItemVolumeView[3] = (TextView)findViewById(R.id.itemdoc); 
        mItemVolumeView[4] = (TextView)findViewById(R.id.itemapk);   
        mItemVolumeView[5] = (TextView)findViewById(R.id.itemcompress);
        mItemVolumeView[6] = (TextView)findViewById(R.id.itemother);
    }
    
    public void setItemVisible(boolean isVisible) {
    }
    
    /**
     * Expects at least seven entries: index i of itemVolume goes to text view i, so a shorter
     * array throws an index exception.
     */
    public void setItemText(long[] itemVolume) {
        for(int i = 0; i < 7; i++) {
            mItemVolumeView[i].setText(Utils.byteCountToDisplaySize(itemVolume[i]));
        }
    }
}
