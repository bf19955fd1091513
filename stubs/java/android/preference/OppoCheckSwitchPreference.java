/*
 * Stand-in for the device maker's framework (android.preference): the maker's on/off switch preference, the
 * platform's SwitchPreference (kept under its key in the default shared preferences).
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;

public class OppoCheckSwitchPreference extends SwitchPreference {

    public OppoCheckSwitchPreference(Context context) {
        super(context);
    }

    public OppoCheckSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoCheckSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
