/*
 * Stand-in for the device maker's framework (android.preference): the row that leads to the online ringtone store,
 * a plain Preference. The maker's row also sets the transition its activity plays when the store opens; there are
 * no such transitions here.
 */
package android.preference;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public class OppoOnlineRingtonePreference extends Preference {

    public OppoOnlineRingtonePreference(Context context) {
        super(context);
    }

    public OppoOnlineRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoOnlineRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void overridePendingTransition(Activity activity) {
    }
}
