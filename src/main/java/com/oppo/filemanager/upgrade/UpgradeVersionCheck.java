/*
 * Reads upgrade zip packages and decides whether each one fits the running device. The constructor
 * parses the device's OTA version property once into mDeviceVersion. scanningPackage then opens a
 * zip and reads its metadata entry twice: first for the ota-id line, through parseVersion and
 * parseId, then for the wipe flag. It checks the result against mDeviceVersion with verifyPackage
 * and verifyDeviceType and adds a readable size. Version and PackageInfo are plain holders passing
 * parsed fields between these steps, and most parse errors end as a null result rather than a
 * thrown exception.
 */
package com.oppo.filemanager.upgrade;

import android.os.SystemProperties;

import com.oppo.filemanager.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UpgradeVersionCheck {


    private static final String TAG = "UpgradeVersionCheck";
    private static final boolean LOCAL_LOGV = false;
    private static final boolean LOCAL_LOGD = true;
    private static final String USERDATE_PARTITION_MTK = "wipe-data=1";
    private static final String TAG_OTA_ID = "ota-id=";

    /**
     * Field positions after splitting on '_': a five-field package id is machine, hardware,
     * software, order, date, while a five-field device string has its date at DEVICE_DATE_INDEX
     * and an extend type at DEVICE_LAST_INDEX.
     */
    private static final int MACHINE_TYPE_INDEX = 0;
    private static final int HARDWARE_VERSION_INDEX = 1;
    private static final int SOFTWARE_VERSION_INDEX = 2;
    private static final int VERSION_ORDER_INDEX = 3;
    private static final int DATE_INDEX = 4;
    private static final int DEVICE_LAST_INDEX = 4; //ota 属性最后一个元素的下标
    private static final int DEVICE_DATE_INDEX = 3; //ota 时间的下标
    private static final int LAST_INDEX = 5;        // 升级包属性最后一个元素的下标
    private static final String OTA_VERSION = "ro.build.version.ota";
    private static final String MEDADATA_PATH = "META-INF/com/android/metadata";

    /**
     * Two decimals with at least one integer digit, so 1.5 becomes "1.50"; the decimal separator
     * follows the default locale.
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#0.00");
    public static final String SIZE_FORMAT_STR = "#0.00";
    public static final float ONE_GB = 1024 * 1024 * 1024F;
    public static final float ONE_MB = 1024 * 1024F;
    public static final float ONE_KB = 1024F;

    /**
     * Null when the OTA property splits into fewer than four fields; both verify methods then
     * reject every package.
     */
    private Version mDeviceVersion;

    public interface ScanListener {
        void onScanStarted();
        void onPackageFound(PackageInfo info);
        void onScanEnd();
    }

    public static class PackageInfo {
        public String path;
        public String versionOrder;
        public Version version;
        public boolean wipe;
        public boolean valide;
        public String size;

        public PackageInfo() {
        }

        /**
         * Makes its own Version copy, so pkg.version must not be null.
         */
        public PackageInfo(PackageInfo pkg) {
            path = pkg.path;
            versionOrder = pkg.versionOrder;
            version = new Version(pkg.version);
            wipe = pkg.wipe;
            valide = pkg.valide;
            size = pkg.size;
        }

        /**
         * Produces machine_hw_sw_order[_extend][_wipe]_MMDD, where the date part comes from
         * parseDateFromTimeMillis.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(version.machineType).append('_')
            .append(version.hardwareVersion).append('_')
            .append(version.softwareVersion).append('_')
            .append(versionOrder);

            if (version.extendType != null) {
                sb.append('_').append(version.extendType);
            }

            if (wipe) {
                sb.append("_wipe");
            }

            sb.append('_').append(parseDateFromTimeMillis(version.date));

            return sb.toString();
        }
    }

    public static class Version {
        public String machineType;
        public String extendType;

        public String hardwareVersion;
        public String softwareVersion;
        public long date;

        public Version() {
        }

        public Version(Version version) {
            machineType = version.machineType;
            extendType = version.extendType;

            hardwareVersion = version.hardwareVersion;
            softwareVersion = version.softwareVersion;
            date = version.date;
        }

        @Override
        public String toString() {
            // A null extendType is printed as the text "null" by String.format.
            return String.format("%s_%s_%s_%s_%d", machineType, hardwareVersion,
                    softwareVersion, extendType, date);
        }
    }

    public UpgradeVersionCheck() {
        mDeviceVersion = deviceVersion();
    }

    /**
     * Returns null for hidden, unreadable or non-file paths, names not ending in lowercase ".zip",
     * zips without metadata or an ota-id line, parse failures and machine-type mismatches. A
     * package that matches the machine but fails the later checks is still returned.
     */
    public PackageInfo scanningPackage(
            String path) {
        PackageInfo info = null;

        File file = new File(path);
        if (file.isHidden() || !file.isFile() || !file.canRead()) {
            return null;
        }

        Log.d(TAG, "--------------------------------------------");
        Log.d(TAG, "scanning file --> " + path);

        boolean isZip = path.endsWith(".zip");
        if (isZip) {
            info = null;

            ZipFile zip = null;
            try {
                zip = new ZipFile(file);

                ZipEntry entry = zip.getEntry(MEDADATA_PATH);
                if (entry == null) {
                    // 没有metadata，不是有效的升级包
                    return info;
                }

                InputStream is = zip.getInputStream(entry);
                info = parseVersion(is);
                // Returning inside the try still runs the finally block, so the zip is closed on
                // every exit.
                if (info == null) {
                    // metadata没有ota-id字段，不是有效的升级包
                    is.close();
                    return info;
                }
                info.path = path;

                is.close();
                is = null;

                // The metadata entry is opened again because parseVersion closed the first stream;
                // the wipe flag is searched in the same entry.
                entry = zip.getEntry(MEDADATA_PATH);
                if (entry == null) {
                    // 不应该没有wipe信息
                    info = null;
                    return info;
                }

                is = zip.getInputStream(entry);
                info.wipe = detectPackageWipeFlag(is);
                is.close();

                // verifyPackage gives -1, 1 or 0, and only -1 makes valide false; a result of 1
                // still counts as valid here.
                int result = verifyPackage(info);
                info.valide = (result >= 0) ? true : false;

                // 获取升级包的大小
                info.size = byteCountToDisplaySize(file.length());
                Log.w(TAG, "scanningPackage info.size = " + info.size);
            } catch (ZipException e) {
                info = null;

            } catch (IOException e) {
                info = null;
                Log.i(TAG, e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                info = null;
            } catch (NumberFormatException e) {
                info = null;
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }

            // 校验升级包型号与当前平台是否匹配
            if (info != null && !verifyDeviceType(info)) {
                info = null;
            }
        }

        return info;

    }

    /**
     * Case-insensitive comparison of machine types; false whenever the device version could not be
     * parsed.
     */
    private boolean verifyDeviceType(PackageInfo info) {
        Version device = mDeviceVersion;
        Version pkg = info.version;

        return device != null && device.machineType.equalsIgnoreCase(pkg.machineType);
    }

    /**
     * 校验分区包升级的合法性
     *
     */

    private int verifyPackage(PackageInfo info) {
        Version device = mDeviceVersion;
        Version pkg = info.version;

        if (device == null || !device.machineType.equalsIgnoreCase(pkg.machineType)) {
            return -1;
        }

        if (device.extendType != null
                && !device.extendType.equalsIgnoreCase(pkg.extendType)) {
            return 1;
        } else if (pkg.extendType != null
                && !pkg.extendType.equalsIgnoreCase(device.extendType)) {
            return 1;
        }

        // 1. software version smaller than device version
        if (device.softwareVersion.compareTo(pkg.softwareVersion) > 0) {
            return 1;
        }

        // 2. date less than device version
        if (pkg.date < device.date) {
            return 1;
        }

        return 0;
    }

    /**
     * Two layouts. With exactly five fields they map directly, for example
     * "ABC_11_1.05_230115_EX". Otherwise the first field may be "machine-extend" and the second
     * must hold three dot parts, for example "ABC-EX_11.1.05_0001_230115" gives machine ABC,
     * extend EX, hardware 11, software 1.05 and date from 230115.
     */
    private Version deviceVersion() {
        String v = SystemProperties.get(OTA_VERSION);
        String[] versions = v.split("_");
        Log.d(TAG, "sections.length:" + versions.length);

        // Fewer than four fields cannot supply the date at DEVICE_DATE_INDEX, so no device version
        // is built.
        if (versions.length < DEVICE_LAST_INDEX) {
            return null;
        }

        Version device = new Version();
        if (versions.length == (DEVICE_LAST_INDEX + 1)) {
            device.machineType = versions[MACHINE_TYPE_INDEX];
            device.hardwareVersion = versions[HARDWARE_VERSION_INDEX];
            device.softwareVersion =
                versions[SOFTWARE_VERSION_INDEX];
            device.date = parseDateFromString(versions[DEVICE_DATE_INDEX]);
            if (versions.length > DEVICE_LAST_INDEX) {
                device.extendType = versions[DEVICE_LAST_INDEX];
            }
        } else {
            if (versions[MACHINE_TYPE_INDEX].split("-").length > 1) {
                device.machineType =
                    versions[MACHINE_TYPE_INDEX].split("-")[MACHINE_TYPE_INDEX];
            } else {
                device.machineType =
                    versions[MACHINE_TYPE_INDEX];
            }
            // Needs at least three dot-separated parts; the last two are joined back as the
            // software version.
            String[] hardSoft = versions[HARDWARE_VERSION_INDEX].split("\\.");
            device.hardwareVersion = hardSoft[0];
            device.softwareVersion = hardSoft[1] + "." + hardSoft[2];
            device.date = parseDateFromString(versions[DEVICE_DATE_INDEX]);
            if (versions[MACHINE_TYPE_INDEX].split("-").length > 1) {
                device.extendType =
                    versions[MACHINE_TYPE_INDEX].split("-")[1];
            }
        }

        return device;
    }

    /**
     * Only a whole line equal to "wipe-data=1" sets the flag. Closing the reader also closes the
     * caller's stream, and a read error returns whatever was found before it.
     */
    private boolean detectPackageWipeFlag(InputStream is) {
        if (LOCAL_LOGD) Log.d(TAG, "detectPackageWipeFlag");

        boolean wipe = false;

        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader buf = new BufferedReader(reader);

        try {
            String line = buf.readLine();
            while (line != null) {
                if (line.compareTo(USERDATE_PARTITION_MTK) == 0) {
                    wipe = true;
                    Log.d(TAG, "detectPackageWipeFlag wipe = " + wipe);
                    break;
                }
                line = buf.readLine();
            }
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            try {
                buf.close();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return wipe;
    }

    /**
     * Returns the PackageInfo for the first line starting with "ota-id=", or null when no such
     * line exists. The stream is closed before returning, so callers must reopen the entry to read
     * it again.
     */
    private PackageInfo parseVersion(InputStream is) {
        PackageInfo info = null;

        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader buf = new BufferedReader(reader);

        try {
            String line = buf.readLine();
            while (line != null) {
                if (line.startsWith(TAG_OTA_ID) == true) {
                    info = parseId(line);
                    break;
                }
                line = buf.readLine();
            }

        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            try {
                buf.close();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Example "ota-id=ABC-EX_11_1.05_0003_230115" has five fields: machine ABC, extend EX,
     * hardware 11, software 1.05, order 0003, date 230115. The four-field form
     * "ota-id=ABC_11.1.05_0003_230115" takes hardware and software from the dotted second field,
     * order from pkg[2] and date from pkg[3]. Six or more fields also use this second branch.
     */
    private PackageInfo parseId(String str) {
        PackageInfo info = null;

        int start = str.indexOf('=');
        // The pre-increment skips past '='; nothing after it means no id.
        if (start == -1 || ++start >= str.length()) {
            return info;
        }

        String version = str.substring(start);

        String[] pkg = version.split("_");
        // Fewer than four fields cannot fill every index read below.
        if (pkg.length < DEVICE_LAST_INDEX) {
            return info;
        }

        Version ver = new Version();
        // Machine type comes before any '-', and the text after the first '-' becomes the extend
        // type in both layouts.
        String[] machineType =
            pkg[MACHINE_TYPE_INDEX].split("-");
        ver.machineType = machineType[MACHINE_TYPE_INDEX];
        if (machineType.length > 1) {
            ver.extendType = machineType[1];
        }

        info = new PackageInfo();
        if (pkg.length == (DEVICE_LAST_INDEX + 1)) {
            ver.hardwareVersion = pkg[HARDWARE_VERSION_INDEX];
            ver.softwareVersion = pkg[SOFTWARE_VERSION_INDEX];
            ver.date = parseDateFromString(pkg[DATE_INDEX]);
            info.versionOrder = pkg[VERSION_ORDER_INDEX];
        } else {
            String[] hardSoft =
                pkg[HARDWARE_VERSION_INDEX].split("\\.");
            ver.hardwareVersion = hardSoft[0];
            ver.softwareVersion = hardSoft[1] + "." + hardSoft[2];
            ver.date = parseDateFromString(pkg[DATE_INDEX - 1]);
            info.versionOrder = pkg[VERSION_ORDER_INDEX - 1];
        }
        info.version = ver;

        return info;
    }

    /**
     * Reads yymmdd with the year offset by 2000, so "230115" calls set(2023, 1, 15). Hour and
     * smaller fields keep the construction-time values. Strings under six characters give -1, and
     * non-digits throw NumberFormatException.
     */
    private static long parseDateFromString(String datetime) {
        if (datetime.length() < 6) {
            return -1L;
        }

        int y = Integer.parseInt(datetime.substring(0, 2)) + 2000;
        int m = Integer.parseInt(datetime.substring(2, 4));
        int d = Integer.parseInt(datetime.substring(4, 6));

        GregorianCalendar gc = new GregorianCalendar(Locale.CHINA);
        gc.set(y, m, d);

        return gc.getTimeInMillis();
    }

    /**
     * Formats the zero-based Calendar.MONTH and the day as two digits each, so a time from
     * set(2023, 1, 15) becomes "0115".
     */
    private static String parseDateFromTimeMillis(long time) {
        GregorianCalendar gc = new GregorianCalendar(Locale.CHINA);
        gc.setTimeInMillis(time);

        int m = gc.get(Calendar.MONTH);
        int d = gc.get(Calendar.DAY_OF_MONTH);

        return String.format("%02d%02d", m, d);
    }

    /**
     * 将文件转换合理的大小
     *
     */
    private String byteCountToDisplaySize(long size) {
        String displaySize = "";
        float showSize = size / ONE_GB;
        if (showSize > 1) {
            displaySize = SIZE_FORMAT.format(showSize) + "GB";
            displaySize = format(displaySize, "GB");
        } else {
            showSize = size / ONE_MB;
            if (showSize > 1) {
                displaySize = SIZE_FORMAT.format(showSize) + "MB";
                displaySize = format(displaySize, "MB");
            } else {
                showSize = size / ONE_KB;
                if (showSize > 1) {
                    displaySize = SIZE_FORMAT.format(showSize) + "KB";
                    displaySize = format(displaySize, "KB");
                } else {
                    displaySize =  (size == 0 ? "0.00" : String.valueOf(size)) + "B";
                    displaySize = format(displaySize, "B");
                }
            }
        }
        return displaySize;
    }

    /**
     * Adds ".00" before the unit only when neither '.' nor the locale's decimal separator is
     * present, for example "500B" becomes "500.00B".
     */
    private String format(String displaySize, String unit) {
        if (!displaySize.contains(".")
                && displaySize.indexOf(SIZE_FORMAT.getDecimalFormatSymbols().getDecimalSeparator()) < 0) {
            displaySize = displaySize.substring(0, displaySize.indexOf(unit));
            displaySize = displaySize + ".00" + unit;
        }
        return displaySize;
    }

}
