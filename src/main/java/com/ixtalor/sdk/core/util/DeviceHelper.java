/*
 * Static helpers that read device identity and hardware facts from Build, TelephonyManager,
 * ActivityManager and the network interfaces, and match the device against vendor and ROM markers.
 * getDeviceInfo gathers several of these getters into one JSON string. The static initializer runs
 * once at class load: below API 26 it loads build.prop, and then it reads two system properties,
 * caching them lowercased in sMiuiVersionName and sFlymeVersionName for the ROM checks. Methods
 * without a Context parameter take one from ApplicationWrapper.context(), which must be ready
 * before they are called. Many getters catch failures and return an empty string, while
 * getDeviceId falls back to a random UUID.
 */
package com.ixtalor.sdk.core.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.provider.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {

    /**
     * System property keys read by the static initializer; isFlyme searches the value of the
     * second key for the FLYME marker and isFlymeLowerThan parses a version number out of it.
     */
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_FLYME_VERSION_NAME = "ro.build.display.id";
    private static final String FLYME = "flyme";
    private static final String ZUK_Z1 = "zuk z1";
    private static final String ZTE_C2016 = "zte c2016";
    /**
     * Cached lowercased property values. Each stays null if neither build.prop nor the reflective
     * lookup gives it, and the ROM checks treat null and empty as absent.
     */
    private static String sMiuiVersionName;
    private static String sFlymeVersionName;

    static {
        Properties props = new Properties();
        // build.prop is read directly only below API 26; from API 26 on, props stays empty and
        // every lookup goes through the reflective SystemProperties.get.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                props.load(inStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If the reflective lookup of the class or method fails, both cached names stay null even
        // when build.prop loaded, because the two assignments sit after it in the same try.
        try {
            @SuppressLint("PrivateApi") Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);

            sMiuiVersionName = getLowerCaseName(props, method, KEY_MIUI_VERSION_NAME);
            sFlymeVersionName = getLowerCaseName(props, method, KEY_FLYME_VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the loaded build.prop first and calls the reflected static get (null receiver) only
     * when the key is missing there; invocation errors are swallowed and leave null. The value is
     * lowercased with the default locale, so "V9" becomes "v9" for the isMIUIV* checks.
     */
    private static String getLowerCaseName(Properties p, Method get, String key) {
        String name = p.getProperty(key);
        if (name == null) {
            try {
                name = (String) get.invoke(null, key);
            } catch (Exception ignored) {
            }
        }
        if (name != null) {
            name = name.toLowerCase(Locale.getDefault());
        }
        return name;
    }

    /**
     * @return imei = devicesId/Android ID-Api28 ram = 内存的信息 hardware_serial_number = 硬件序列号信息
     * phone_model = 设备型号 manufacturer = 厂商名称 android_edition = 设备系统版本信息
     * imsi = 实际用户识别码或sim卡标识 mac = 设备的硬件地址 version_name = SDK版本号
     */
    public static String getDeviceInfo() {
        // Getter results go in as they come; getMacAddress can return null, and JSONObject.put
        // with a null value removes the mapping, so the "mac" key is then absent from the output.
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("imei", getDeviceId());
            infoJson.put("ram", getTotalRAM());
            infoJson.put("hardware_serial_number", getSerial());
            infoJson.put("phone_model", getModelName());
            infoJson.put("manufacturer", getManufacturerName());
            infoJson.put("android_edition", getDeviceVersionName());
            infoJson.put("imsi", getIMSI());
            infoJson.put("mac", getMacAddress());
            // The version_name value is a fixed literal, not read from the package manager or
            // Build.
            infoJson.put("version_name", "2.1.5");
            return infoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty string, not null, is returned if building the JSON throws.
        return "";
    }


    /**
     * 获取厂商名称
     */
    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号
     */
    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * 获取手机硬件信息
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            // From API 26 Build.getSerial is used, which throws SecurityException without
            // phone-state permission; the catch turns that, like the Build.UNKNOWN placeholder,
            // into an empty string.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            if (!serial.equals(Build.UNKNOWN)) {
                return serial;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取系统的产品名称，这个的信息有些时候能获取到一些乱乱的名称，不建议使用，仅作为补充参考信息
     */
    public static String getProductName() {
        try {
            // Same pattern as getSerial: the UNKNOWN placeholder and any exception both give an
            // empty string.
            String product = Build.PRODUCT;
            if (!product.equals(Build.UNKNOWN)) {
                return product;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 获取商标/品牌信息，这个的信息有些时候能获取到一些乱乱的名称，不建议使用，仅作为补充参考信息
     */
    public static String getBrand() {
        // isVivo, isOppo, isHuawei and isEssentialPhone all run case-sensitive contains on this
        // value, so the empty fallback makes each of them false.
        try {
            String brand = Build.BRAND;
            if (!brand.equals(Build.UNKNOWN)) {
                return brand;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static int getDeviceVersionCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceVersionName() {

        try {
            // RELEASE is the user-visible version text such as "9"; getDeviceVersionCode gives the
            // numeric API level instead.
            String release = Build.VERSION.RELEASE;
            if (!release.equals(Build.UNKNOWN)) {
                return release;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 获取实际用户识别码或sim卡标识
     *
     * @return String 获取的到值，获取不到时返回空字符串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI() {
        try {
            Context context = ApplicationWrapper.context();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId can return null (no SIM) or throw without permission; the null fails
            // on the equals call, and both cases end in the catch and return an empty string.
            String subscriberId = telephonyManager.getSubscriberId();
            if (!subscriberId.equals(Build.UNKNOWN)) {
                return subscriberId;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取操作系统的显示名称
     */
    public static String getOsVersionDisplayName() {
        return Build.DISPLAY;
    }

    /**
     * 获取设备的主机名
     */
    public static String getHost() {
        return Build.HOST;
    }

    /**
     * 获得设备标识：API 28 起为 Android ID，更早为 IMEI；无权限时为随机 UUID
     *
     * @return 设备标识
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        Context context = ApplicationWrapper.context();
        // 获得DeviceId
        String uniqueDeviceId = UUID.randomUUID().toString();
        // uniqueDeviceId starts as a fresh random UUID, so without READ_PHONE_STATE, or when the
        // lookup throws, each call returns a different value.
        boolean hasPermission = PermissionHelper.hasPermissions(context, "android.permission.READ_PHONE_STATE");

        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // API 28 and up read ANDROID_ID from Settings.Secure, API 26–27 use getImei and
                // older releases use getDeviceId. A null from the chosen call replaces the UUID
                // and is returned as null.
                uniqueDeviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uniqueDeviceId;
    }

    /**
     * gps是否开启检测
     */
    public static boolean checkGpsEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获得mac地址信息
     *
     * @return mac地址
     */
    public static String getMacAddress() {
        // 本地IP所在网卡的mac地址
        String macAddress = findMacAddressByLocalIpAddress();
        // Falls back to the first interface with any hardware address when the interface holding
        // the local IPv4 address yields nothing.
        if (!TextHelper.isNotEmpty(macAddress)) {
            macAddress = getMachineHardwareAddress();
        }
        return macAddress;
    }

    /**
     * Looks up the interface that owns getLocalIpAddress() and formats its bytes as
     * colon-separated uppercase hex. A null address or a missing hardware address surfaces as
     * NullPointerException and gives an empty string.
     */
    private static String findMacAddressByLocalIpAddress() {
        try {
            byte[] mac = NetworkInterface.getByInetAddress(getLocalIpAddress()).getHardwareAddress();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    stringBuilder.append(':');
                }
                String s = Integer.toHexString(mac[i] & 0xFF);
                // Pads one-digit hex with a leading zero; 0 + s is string concatenation, so byte
                // 0x07 gives "07", and bytes {0x0A, 0x0B, 0x03} give "0A:0B:03".
                stringBuilder.append(s.length() == 1 ? 0 + s : s);
            }
            return stringBuilder.toString().toUpperCase();
        } catch (NullPointerException | SocketException e) {
        }
        return "";
    }

    /**
     * Walks every interface and returns the first non-loopback address whose text has no colon,
     * that is an IPv4 address. inetAddress is reset to null on each rejected candidate, so after
     * the inner break it holds either a match or null.
     */
    private static InetAddress getLocalIpAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface networkInterface = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !Objects.requireNonNull(inetAddress.getHostAddress()).contains(":")) {
                        break;
                    } else {
                        inetAddress = null;
                    }
                }
                // The break only leaves the inner loop; this check is what stops the outer loop at
                // the first interface with a match.
                if (inetAddress != null) {
                    return inetAddress;
                }
            }
        } catch (NullPointerException | SocketException e) {
            e.printStackTrace();
        }
        // Null when no interface has such an address or when the enumeration fails.
        return inetAddress;
    }

    /**
     * Returns the first non-empty hardware address in enumeration order, which may belong to any
     * interface. It returns null when no interface has one and an empty string on exception.
     */
    private static String getMachineHardwareAddress() {
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] addr = networkInterface.getHardwareAddress();
                macAddress = convertAddressToString(addr);
                if (macAddress != null) {
                    return macAddress;
                }
            }
            return macAddress;
        } catch (NullPointerException | SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String convertAddressToString(byte[] addr) {
        if (addr == null || addr.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte s : addr) {
            // Each byte becomes two uppercase hex digits and a colon; Formatter prints a negative
            // byte as its unsigned value, so (byte)0xAB gives "AB", not a sign-extended form.
            builder.append(String.format("%02X:", s));
        }
        if (builder.length() > 0) {
            // Removes the colon left after the last byte.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static String getAvailableRAM() {
        Context context = ApplicationWrapper.context();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availableMemory = memoryInfo.availMem;
        // formatFileSize renders the byte count in human-readable units for the context's locale.
        return Formatter.formatFileSize(context, availableMemory);
    }

    public static String getTotalRAM() {
        Context context = ApplicationWrapper.context();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availableMemory = memoryInfo.availMem;
        long totalMemory = memoryInfo.totalMem;
        // The result is a display string: a fixed prefix, then available and total memory as two
        // formatted sizes separated by a slash, so it is not meant to be parsed as numbers.
        return "可用/总共：" + Formatter.formatFileSize(context, availableMemory) +
                "/" + Formatter.formatFileSize(context, totalMemory);
    }

    /**
     * 获取当前设备 ip 地址
     */
    public static String getIpAddress() {
        String ipAddress = "";
        // 如果未连接网络，返回
        if (ApplicationWrapper.isConnected()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
                            .hasMoreElements(); ) {
                        InetAddress mInetAddress = enumIpAddr.nextElement();
                        // Unlike getLocalIpAddress, IPv6 addresses count here as long as they are
                        // neither loopback nor link-local, so the first such address in
                        // enumeration order is returned.
                        if (!mInetAddress.isLoopbackAddress() &&
                                !mInetAddress.isLinkLocalAddress()) {
                            ipAddress = mInetAddress.getHostAddress() == null ? ipAddress : mInetAddress.getHostAddress();
                            return ipAddress;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        // Also reached when interfaces exist but none has a qualifying address.
        return "";
    }


    /**
     * 是否魅族
     */
    public static boolean isMeizu() {
        // True when Build.BOARD exactly equals one of four listed values, or when the cached
        // display id contains the flyme marker.
        return isPhone(new String[]{"m9", "M9", "mx", "MX"}) || isFlyme();
    }

    /**
     * Exact, case-sensitive match of Build.BOARD against the given values; a null board never
     * matches.
     */
    private static boolean isPhone(String[] boards) {
        String board = Build.BOARD;
        if (board == null) {
            return false;
        }
        for (String value : boards) {
            if (board.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断魅族设备是否是Flyme系统
     */
    public static boolean isFlyme() {
        // The cached value is already lowercase, so the marker matches whatever case the property
        // used.
        return !TextUtils.isEmpty(sFlymeVersionName) && sFlymeVersionName.contains(FLYME);
    }

    /**
     * 是否是Flyme 版本低于某一版本
     *
     * @param versionFirst 主版本号
     */
    public static boolean isFlymeLowerThan(int versionFirst) {
        return isFlymeLowerThan(versionFirst, 0, 0);
    }


    /**
     * Takes the first "n.n.d" match from the cached display id and compares it part by part; the
     * second and third parts count only when their arguments are positive. With "flyme 6.2.0a",
     * (7,0,0) gives lower because 6 < 7, and (6,3,0) gives lower because 6 == 6 and 2 < 3. The
     * last group is one digit, so "6.2.15" reads as 6.2.1.
     */
    public static boolean isFlymeLowerThan(int versionFirst, int versionSecond, int versionThird) {
        boolean lower = false;
        if (sFlymeVersionName != null && !sFlymeVersionName.equals("")) {
            try {
                Pattern pattern = Pattern.compile("(\\d+\\.){2}\\d");
                Matcher matcher = pattern.matcher(sFlymeVersionName);
                if (matcher.find()) {
                    String mFlymeVersion = matcher.group();
                    if (mFlymeVersion.length() > 0) {
                        String[] arr = mFlymeVersion.split("\\.");
                        if (arr.length >= 1) {
                            lower = Integer.parseInt(arr[0]) < versionFirst;
                        }
                        if (arr.length >= 2 && versionSecond > 0) {
                            lower = lower || (Integer.parseInt(arr[0]) == versionFirst
                                    && Integer.parseInt(arr[1]) < versionSecond);
                        }
                        if (arr.length >= 3 && versionThird > 0) {
                            lower = lower || (Integer.parseInt(arr[0]) == versionFirst
                                    && Integer.parseInt(arr[1]) == versionSecond
                                    && Integer.parseInt(arr[2]) < versionThird);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // Any parse failure leaves lower false, and the result also requires isMeizu.
        return isMeizu() && lower;
    }

    /**
     * 是否小米
     */
    public static boolean isXiaomi() {
        // Case-insensitive match on MANUFACTURER, unlike the case-sensitive brand checks below.
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    /**
     * 判断小米设备是否是MIUI系统
     */
    public static boolean isMIUI() {
        // Any non-empty cached value counts, whatever the manufacturer.
        return !TextUtils.isEmpty(sMiuiVersionName);
    }

    /**
     * 判断MIUI版本是不是V5
     */
    public static boolean isMIUIV5() {
        // Exact match on the lowercased cached name, so "V5" and "v5" both match, while a value
        // such as "v10" matches none of these version checks.
        return "v5".equals(sMiuiVersionName);
    }

    /**
     * 判断MIUI版本是不是V6
     */
    public static boolean isMIUIV6() {
        return "v6".equals(sMiuiVersionName);
    }

    /**
     * 判断MIUI版本是不是V7
     */
    public static boolean isMIUIV7() {
        return "v7".equals(sMiuiVersionName);
    }

    /**
     * 判断MIUI版本是不是V8
     */
    public static boolean isMIUIV8() {
        return "v8".equals(sMiuiVersionName);
    }

    /**
     * 判断MIUI版本是不是V9（暂时只到V9）
     */
    public static boolean isMIUIV9() {
        return "v9".equals(sMiuiVersionName);
    }

    /**
     * 判断VIVO设备
     */
    public static boolean isVivo() {
        // getBrand is called once per marker, and each test is case-sensitive, so only these exact
        // lowercase substrings match.
        if (getBrand().contains("vivo") || getBrand().contains("bbk"))
            return true;
        else return false;
    }

    /**
     * 判断OPPO设备
     */
    public static boolean isOppo() {
        if (getBrand().contains("oppo"))
            return true;
        else return false;
    }

    /**
     * 判断华为设备
     */
    public static boolean isHuawei() {
        // Only the all-caps and all-lowercase forms of the first marker are tested; a mixed-case
        // brand matches neither.
        if (getBrand().contains("HUAWEI")
                || getBrand().contains("huawei")
                || getBrand().contains("honor")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断Essential设备
     */
    public static boolean isEssentialPhone() {
        if (getBrand().contains("essential")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断设备是否为ZUKZ1
     */
    public static boolean isZUKZ1() {
        // MODEL is lowercased with the default locale before the substring test against the
        // lowercase constant.
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.getDefault()).contains(ZUK_Z1);
    }

    /**
     * 判断设备是否为ZTKC2016
     */
    public static boolean isZTKC2016() {
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.getDefault()).contains(ZTE_C2016);
    }


    /**
     * 启动当前应用设置页面
     */
    public static void startCurrentApplicationSettingActivity(Context context) {
        try {
            // NEW_TASK lets a non-Activity context start the screen; if the per-app details screen
            // has no handler, the general settings screen is opened instead.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", context.getApplicationInfo().packageName, null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            startSystemSettingActivity(context);
        }
    }

    /**
     * 启动系统设置页面
     */
    public static void startSystemSettingActivity(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no settings screen can be found either, the failure is only printed and nothing
            // opens.
            e.printStackTrace();
        }
    }

    /**
     * 判断应用是否已经安装。
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Scans the whole installed list for an exact package-name match; GET_UNINSTALLED_PACKAGES
        // also includes apps removed but with their data kept. An empty name or any exception
        // gives false.
        if (TextHelper.isEmpty(packageName)) {
            return false;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                for (ApplicationInfo applicationInfo : applicationInfoList) {
                    if (packageName.equals(applicationInfo.packageName)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * 安装应用
     */
    public static void installApk(Context context, File file) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI authority is this app's package name plus ".fileprovider", and the read and
        // write grants let the handling activity open the URI; the start is not wrapped in a
        // catch, so ActivityNotFoundException reaches the caller.
        Uri apkUri = FileProvider.getUriForFile(context,
                context.getApplicationInfo().packageName + ".fileprovider", file);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }
}
