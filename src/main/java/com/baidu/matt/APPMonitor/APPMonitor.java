package com.baidu.matt.APPMonitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.baidu.matt.reflect.DeviceInfo;
import com.baidu.matt.reflect.HttpUploader;
import com.baidu.matt.reflect.Logger;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point for the host: start sets up the log worker and receivers, then reads the monitor
 * config on its own thread and starts the monitors it enables. Hooks are installed only where
 * DeviceInfo.isCompatible() allows.
 */
public class APPMonitor {
    static Context appContext = null;
    static BroadcastReceiver networkReceiver = null;
    static MonitorConfig config = null;

    private static Class<? extends HttpMonitorBase> httpMonitorClass = null;
    static final List<Lifecycle> monitors = new CopyOnWriteArrayList<Lifecycle>();

    private static final IParameterSerializer serializer = new IParameterSerializer() {
        @Override
        public String serialize(Object object) {
            return Reporter.stringify(object);
        }
    };

    public static void registerHttpMonitor(Class<? extends HttpMonitorBase> clazz) {
        httpMonitorClass = clazz;
    }

    public static synchronized void start(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        Reporter.init(appContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.matt.action.enterbackground");
        filter.addAction("com.baidu.matt.action.enterforeground");
        // app-private broadcasts; from API 33 the receiver must say so
        if (Build.VERSION.SDK_INT >= 33)
            appContext.registerReceiver(new AppStatusReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        else
            appContext.registerReceiver(new AppStatusReceiver(), filter);

        if (DeviceInfo.isCompatible()) {
            startMonitor(ActionMonitor.getInstance());
            try {
                ForegroundActivityTracker.hookLifecycle();
            } catch (Throwable e) {
                Logger.error("hookLifecycle", e);
            }
        }
        asyncUpdateConfig(0L);
    }

    static Context context() {
        return appContext;
    }

    static Application application() {
        return (Application) appContext;
    }

    static void asyncUpdateConfig(long delay) {
        new Thread(new DelayedConfigUpdate(delay), "appm config").start();
    }

    /**
     * Offline, waits for a connection (NetworkChangeReceiver calls back). Otherwise asks the
     * monitoring host for the config, a JSON array; no answer, or one that can't be read, leaves
     * every monitor at its default.
     */
    static void updateConfig() throws Exception {
        if (!DeviceInfo.isNetworkConnected(appContext)) {
            networkReceiver = new NetworkChangeReceiver();
            appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            return;
        }
        JSONArray types = new JSONArray();
        HttpURLConnection con = HttpUploader.postForm("http://appm.example:8080/monitor/getconfig", Reporter.commonParams);
        if (con != null) {
            try {
                types = new JSONArray(HttpUploader.readResponse(con));
            } catch (Exception e) {
                Logger.error("config", e);
            } finally {
                con.disconnect();
            }
        }
        setConfig(new MonitorConfig(types));
    }

    static synchronized void setConfig(MonitorConfig cfg) throws Exception {
        Logger.debug("config:\n" + cfg);
        config = cfg;
        Reporter.setConfig(cfg);

        if (cfg.isMonitorFrame)
            startMonitor(new FrameMonitor());
        if (cfg.isMonitorTraffic)
            startMonitor(TrafficMonitor.getInstance());
        if (cfg.pssAlarmValue > 0)
            startMonitor(new PssMonitor(cfg.pssAlarmValue));
        if (cfg.isMonitorANR && cfg.anrTimeOut > 0)
            startMonitor(new StackTraceSource(cfg.anrTimeOut));

        if (!DeviceInfo.isCompatible())
            return;
        if (cfg.isMonitorActivity)
            startMonitor(new ActivityLifecycleTracker());
        if (cfg.isMonitorToast)
            startMonitor(new ToastMonitor());
        if (cfg.isMonitorSAPI)
            startMonitor(new SapiWebViewMonitor());
        if (cfg.isMonitorSql)
            startMonitor(new SqlMonitor(cfg.maxSqlExecTime));
        if (cfg.threadAlarmValue > 0)
            startMonitor(new ThreadMonitor(cfg.threadAlarmValue));
        if (cfg.isMonitorMemoryLeak)
            startMonitor(new ActivityLeakMonitor());
        if (cfg.methods != null)
            MethodHookManager.init(new JSONArray(cfg.methods), serializer);
        if (httpMonitorClass != null && (cfg.isMonitorNet || cfg.isMonitorBusinessError || cfg.dataCases != null))
            httpMonitorClass.newInstance().start();
    }

    /**
     * Each kind of monitor is started once per process; one whose start fails is left out.
     */
    private static void startMonitor(Lifecycle monitor) {
        for (Lifecycle m : monitors) {
            if (m.getClass() == monitor.getClass())
                return;
        }
        try {
            monitor.start();
            monitors.add(monitor);
        } catch (Throwable e) {
            Logger.error("start " + monitor.getClass().getSimpleName(), e);
        }
    }

    static void onEnterBackground() {
        for (Lifecycle m : monitors)
            m.pause();
    }

    static void onEnterForeground() {
        for (Lifecycle m : monitors)
            m.resume();
    }

    static String getCuid() {
        return DeviceInfo.getCuid(appContext);
    }

    static boolean isWifiOnly() {
        return false;
    }

    /** In kB. */
    static long getMaxLogSize() {
        return 2048;
    }

    static boolean onlyCollectionException() {
        return false;
    }
}
