/*
 * Static helpers that read device facts from Android system services, system properties and the
 * file system: free RAM and disk, process PSS, a device id, the SIM operator, network state and a
 * CUID. Memory and disk byte counts become short text through formatBytes. isCompatible combines
 * the CPU, library, model, ROM, SDK and VM checks into one answer that is computed once and cached
 * in two static flags. fillDeviceParams copies the identifying values into a caller's map.
 */
package com.baidu.matt.reflect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.android.common.util.CommonParam;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {

    private static String cachedValue1 = null;
    private static String cachedValue2 = null;
    private static String cachedValue3 = null;

    /**
     * Both flags are read and written only inside the synchronized isCompatible, so every thread
     * sees the same cached answer.
     */
    private static boolean initialized = false;
    private static boolean compatible = false;

    /**
     * Returns "" when the telephony service lookup or call throws; otherwise whatever
     * getSimOperator returns.
     */
    public static String getSimOperator2(Context cx){
        String value = "";
        try {
            TelephonyManager phoneManage = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
            value = phoneManage.getSimOperator();
        } catch (Exception e) {
        }
        return value;
    }

    public static String getAvailMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return formatBytes(mi.availMem);
    }

    public static String getProcessPss(Context context) {

        int pid = android.os.Process.myPid();
        int[] myMempid = new int[]{pid};
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(myMempid);

        String myMem = "N/A";


        // Total PSS is in kilobytes, so 23456 becomes "23456kB"; an empty result array leaves
        // "N/A".
        if(mi.length > 0){
            myMem = mi[0].getTotalPss() + "kB";
        }

        return myMem;
    }

    public static String getDeviceId(Context cx) {

        String deviced = Settings.Secure.getString(cx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Android ID为固定值9774d56d682e549c时，生成并保存一个UUID作为替代
        if ("9774d56d682e549c".equals(deviced)) {
            SharedPreferences prefs = cx.getSharedPreferences("aop_loger_1.xml",
                    Context.MODE_PRIVATE);

            deviced = prefs.getString("DeviceId", "");
            if (null == deviced || deviced.length() == 0) {
                deviced = UUID.randomUUID().toString();
                // The generated id is stored in private preferences, so later calls read it back
                // instead of making a new one; commit writes synchronously before the id is
                // returned.
                prefs.edit().putString("DeviceId", deviced).commit();
            }
        }

        return deviced;
    }

    public static long getAvailDiskBytes() {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        // Counts only the blocks available to applications on the data partition, e.g. 1000 blocks
        // of 4096 bytes give 4096000.
        long size = statFs.getAvailableBlocks() * blockSize;

        return size;
    }

    public static String getAvailDiskText() {
        long size = getAvailDiskBytes();
        return formatBytes(size);
    }

    /**
     * Scales by powers of 1000 and keeps one decimal through integer division before the float
     * step, so digits are cut, not rounded: 1234567890 gives 1234567890/100000000 = 12, then 12/10
     * = "1.2G"; 999 stays "999B".
     */
    private static String formatBytes(long size){
        if(size/1000000000 > 0){
            float vl = size / 100000000;
            return (vl/10) + "G";
        }else if(size/1000000 > 0){
            float vl = size / 100000;
            return (vl/10) + "M";
        }else if(size/1000 > 0){
            float vl = size / 100;
            return (vl/10) + "K";
        }else{
            return size +"B";
        }
    }

    /**
     * 获得网络连接状态
     */
    public static Boolean isNetworkConnected(Context cx) {
        ConnectivityManager con = (ConnectivityManager) cx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = con.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * 是否是arm设备，根据Build.CPU_ABI是否含"armeabi"字符串判断
     * @return 是true, 不是false，如x86/mips返回false
     */
    public static boolean isArmCpu() {
        String cpuName = Build.CPU_ABI;
        if (cpuName.contains("armeabi")) {
            return true;
        }

        return false;
    }

    /**
     * 支持arm架构cpu手机类型判断，hasHoudiniLib use String.contains(filter) 函数，对包含此关键字的型号进行过滤
     *
     * @return true 支持，false 不支持
     */
    public static boolean isSupportedDevice() {
        if (hasHoudiniLib()) {
            return false;
        }
        String device = Build.MODEL;
        // 过滤这几种型号的设备
        if (device.contains("ASUS_T00J")
                || device.contains("K012")
                || device.contains("logan")) {
            return false;
        }
        return true;
    }

    // /system/lib/下是否存在libhoudini库
    public static boolean hasHoudiniLib() {
        // Lists /system/lib through HoudiniLibFilter, so any name beginning with libhoudini
        // counts; any error is logged and treated as no library.
        try {
            String houDiniLibDir = "/system/lib/";
            File file = new File(houDiniLibDir);
            if (file != null) {
                if (file.exists() && file.isDirectory()) {
                    String[] houDiniLibArray = file.list(new HoudiniLibFilter());
                    if (houDiniLibArray != null && houDiniLibArray.length > 0) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable t) {
            Logger.error("isIntel", t);
            return false;
        }
    }


    // 虚拟机主版本号是否小于2
    public static boolean isVmVersionOld() {
        String vmVersion = System.getProperty("java.vm.version");
        int pos = vmVersion.indexOf(".");
        // 有点取点前的字符串作为主版本号，没有点直接取整个字符串
        if (pos > 0) {
            vmVersion = vmVersion.substring(0, pos);
        }
        // "1.6.0" gives "1" and returns true; "2.1.0" gives "2" and returns false. A non-numeric
        // major part makes Integer.valueOf throw NumberFormatException to the caller.
        if (vmVersion == null || Integer.valueOf(vmVersion) < 2) {
            return true;
        }
        return false;
    }

    private static boolean isAndroidVersionInRange() {
        // Accepts SDK levels 14 through 19 inclusive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < 20;
    }

    /**
     * 判断当前设备环境是否兼容，结果只计算一次
     */
    public static synchronized boolean isCompatible() {
        if (initialized) {
            return compatible;
        }

        try {
            // The checks stop at the first false, so the VM version parse runs only when every
            // earlier check passes.
            compatible = isSupportedDevice() && isArmCpu()
                    && !isYunOs()
                    && isAndroidVersionInRange()
                    && isVmVersionOld();
        } catch (Exception e) {
            // Any exception, such as a parse failure in isVmVersionOld, is cached as not
            // compatible.
            compatible = false;
        } finally {
            // Set in finally, so the checks never run a second time, whichever way they ended.
            initialized = true;
        }

        return compatible;
    }

    private static boolean isYunOs(){
        String vmName = System.getProperty("java.vm.name");
        String name = System.getProperty("ro.yunos.version");
        // Either a VM name containing lemur or a non-blank ro.yunos.version property makes isYunOs
        // return true.
        return (vmName != null && vmName.toLowerCase().contains("lemur"))
                || (name != null && name.trim().length() > 0);
    }

    public static void fillDeviceParams(Map<String, String> params, Context cx){
        //设标识符
        params.put("deviceId", DeviceInfo.getDeviceId(cx));
        params.put("model", android.os.Build.MODEL);
        params.put("brand", android.os.Build.BRAND);
        params.put("osVN", Build.VERSION.RELEASE);


        //设备CUID
        String cuid = DeviceInfo.getCuid(cx);
        // deviceId, model, brand and osVN are always set; cuid is added only when getCuid returns
        // non-null.
        if(cuid != null){
            params.put("cuid", cuid);
        }
    }

    public static String getCuid(Context cx){
        String cuid = null;
        try {
            // Any Throwable from CommonParam.getCUID, linkage errors included, is logged and
            // turned into null.
            cuid = CommonParam.getCUID(cx);
        } catch (Throwable t) {
            Logger.error("getCUID", t);
            cuid = null;
        }
        return cuid;
    }
}
