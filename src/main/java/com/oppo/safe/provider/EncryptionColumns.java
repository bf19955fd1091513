package com.oppo.safe.provider;

import android.net.Uri;

/**
 * The records of the safe box: one row per item, in table file of {@link EncryptionProvider}.
 */
public class EncryptionColumns {
    public static final String AUTHORITY = "com.oppo.safe.provider.encryption";

    public static final Uri FILE_URI = Uri.parse("content://" + AUTHORITY + "/file");
}
