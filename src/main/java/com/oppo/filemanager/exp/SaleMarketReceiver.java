/*
 * Keeps a persisted flag in the private salemarket_model preferences, which Utils.isForSaleMarket
 * reads. The screensaver-on action sets is_salemarket_model to true and the restore-stop action
 * sets it to false. Any other action leaves it unchanged.
 */
package com.oppo.filemanager.exp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class SaleMarketReceiver extends BroadcastReceiver {
    private SharedPreferences mSharedPreferences;

    public void onReceive(Context context,Intent intent) {
        mSharedPreferences = context.getSharedPreferences("salemarket_model",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String intentAction = intent.getAction();

        if (intentAction.equals("com.oppo.screensaver.on")) {
            Log.i("jdoe","com.oppo.screensaver.on");
            editor.putBoolean("is_salemarket_model",true);
            // commit writes synchronously, so the flag is stored before onReceive returns.
            editor.commit();
        } else if(intentAction.equals("com.oppo.settings.restore.stop")) {
            Log.i("jdoe","com.oppo.settings.restore.stop");
            editor.putBoolean("is_salemarket_model",false);
            editor.commit();
        }
    }
}
