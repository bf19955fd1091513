package com.oppo.statistics.util;

import com.oppo.statistics.model.ConfigProvider;

public class ConfigUtil {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** MD5 of the settings last reported to the server. */
    public static String getConfigMd5() {
        return Md5Util.getMd5(ConfigProvider.getLastConfig());
    }
}
