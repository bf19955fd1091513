/*
 * Stand-in for the cloud account's sign-in SDK (com.nearme.ocloud.account): the user is signed in.
 */
package com.nearme.ocloud.account;

import android.content.Context;

public class OcloudAccountAgent {

    public static boolean isLogin(Context context) {
        return true;
    }
}
