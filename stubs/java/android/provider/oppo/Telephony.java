/*
 * Stand-in for the device maker's framework (android.provider.oppo): the SIM cards in the phone, from the platform's
 * SubscriptionManager. Without the permission to read them, one card and no names are reported.
 */
package android.provider.oppo;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public final class Telephony {

    public static class SIMInfo {
        public String mDisplayName;

        public static int getInsertedSIMCount(Context context) {
            try {
                return context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoCount();
            } catch (SecurityException e) {
                return 1;
            }
        }

        /** The card in the slot, or null when the slot is empty. */
        public static SIMInfo getSIMInfoBySlot(Context context, int slot) {
            SubscriptionInfo info;
            try {
                info = context.getSystemService(SubscriptionManager.class)
                        .getActiveSubscriptionInfoForSimSlotIndex(slot);
            } catch (SecurityException e) {
                return null;
            }
            if (info == null) {
                return null;
            }
            SIMInfo simInfo = new SIMInfo();
            simInfo.mDisplayName = info.getDisplayName() == null ? null : info.getDisplayName().toString();
            return simInfo;
        }
    }
}
