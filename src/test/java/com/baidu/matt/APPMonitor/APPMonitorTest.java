package com.baidu.matt.APPMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.briretix.global.mimic.AppHost;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * APPMonitor is one per process: the app's start (MimicApplication) starts it, the first test
 * checks what that start did and the others use the monitors it started. Requests go to the real
 * URLs through the JVM proxy settings: to the backend stand-in, or to a local server answering 500
 * (no config, and the log stays).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = APPMonitorTest.Traffic.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class APPMonitorTest {

    /** The device's per-app traffic counters, which Robolectric leaves empty. */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        static long uidBytes = 0;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return uidBytes;
        }
    }

    static HttpServer server;
    static volatile int failed = 0;

    /** The backend stand-in is up before the app starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            readAll(exchange.getRequestBody());
            if (exchange.getRequestURI().getPath().equals("/monitor/uploadwarningdev"))
                failed++;
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        AppHost.backend();
    }

    static void toFailingServer() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Frames come one per 16 ms of the looper clock, not all at once. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void a_appStartFetchesTheConfigWhoseFrameWatchSendsAStallToTheHost() throws Exception {
        for (int i = 0; i < 500 && APPMonitor.monitors.size() < 4; i++)
            Thread.sleep(20);
        List<Class<?>> started = new ArrayList<Class<?>>();
        for (Lifecycle m : APPMonitor.monitors)
            started.add(m.getClass());
        // the seed turns on frames, traffic, PSS and the ANR watch, all of which run without hooks
        assertEquals(4, started.size());
        assertTrue(started.contains(FrameMonitor.class));
        assertTrue(started.contains(TrafficMonitor.class));
        assertTrue(started.contains(PssMonitor.class));
        assertTrue(started.contains(StackTraceSource.class));
        assertTrue(receivers(RuntimeEnvironment.getApplication()).contains(NetStatusReceiver.class));

        // a stall of the main thread shows in the frames; its record is the first, so it is sent at once
        idleFrames(5);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idleFrames(5);
        List<JsonObject> received = AppHost.backend().monitorUploads;
        awaitUpload(received, 0);
        JSONObject record = new JSONObject(received.get(0).getAsJsonArray("log").get(0).getAsString());
        assertEquals(5, record.getInt("type"));
        assertTrue(record.getLong("delay") >= 1900);
        // the process memory from the host's stand-in (stubs/shadows)
        assertTrue(record.getString("pss").matches("[1-9][0-9]*kB"));
        assertEquals("com.briretix.global.mimic", received.get(0).getAsJsonObject("params").get("packageName").getAsString());
        toFailingServer();
    }

    @Test
    public void b_offlineTheConfigWaitsForAConnectionAndAFailedFetchLeavesTheDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MonitorConfig before = APPMonitor.config;
        APPMonitor.updateConfig();
        assertTrue(receivers(app).contains(NetworkChangeReceiver.class));
        assertTrue(APPMonitor.config == before);

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && APPMonitor.config == before; i++)
            Thread.sleep(20);
        assertFalse(receivers(app).contains(NetworkChangeReceiver.class));
        assertFalse(APPMonitor.config.isMonitorFrame);
        assertEquals(-1, APPMonitor.config.anrTimeOut);
        assertEquals(4, APPMonitor.monitors.size());
    }

    @Test
    public void memoryOverTheAlarmIsLoggedAfterAnAction() throws Exception {
        // an alarm below any memory in use
        new PssMonitor(1024).start();
        ActionMonitor.getInstance().recordAction("click");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        assertTrue(awaitRecord(13).getLong("pss") > 1024);
    }

    @Test
    public void mobileTrafficIsLoggedWhenTheAppGoesToBackground() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) APPMonitor.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        Traffic.uidBytes = 1000000;
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        APPMonitor.onEnterBackground();
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        APPMonitor.onEnterBackground();
        Traffic.uidBytes = 1250000;
        APPMonitor.onEnterBackground();

        awaitLine("\"type\":11,\"traffic\":250000}");
    }

    @Test
    public void threadsOverTheAlarmAreDumped() throws Exception {
        new ThreadMonitor(2).checkThreads();

        JSONObject record = awaitRecord(14);
        assertTrue(record.getInt("threadCount") >= 2);
        assertTrue(record.getString("threadDump").contains("ThreadName: appm worker"));
    }

    @Test
    public void rulesReportWhatFailsInAMatchingCase() throws Exception {
        RuleMatcher matcher = new RuleMatcher(new MonitorConfig(new JSONArray("[{type:2,caseId:'c1',url:'/video/list',"
                + "params:{page:'1'},conditionRuleList:[{keyPath:'status',ruleDefine:1,value:'ok',id:'only-ok'}],"
                + "ruleList:[{keyPath:'data/id',ruleDefine:6,id:'has-id'},{keyPath:'data/n',ruleDefine:3,value:'1,5',id:'n-range'}]}]")));
        JSONObject bad = new JSONObject("{status:'ok',data:[{id:1,n:3},{n:9}]}");

        List<RuleMatcher.MatchResult> r = matcher.match("http://h/video/list?page=1", bad, null);
        assertEquals(2, r.size());
        for (RuleMatcher.MatchResult m : r)
            assertEquals("c1", m.caseId);
        assertEquals("data/id", r.get(0).key);
        assertEquals("has-id", r.get(0).type);
        assertEquals("9", r.get(1).value);
        assertEquals("n-range", r.get(1).type);
        // params may come in the post body; the condition tree excludes the case; url must match exactly
        assertEquals(2, matcher.match("http://h/video/list", bad, "page=1").size());
        assertEquals(0, matcher.match("http://h/video/list?page=1", new JSONObject("{status:'no',data:[{}]}"), null).size());
        assertEquals(0, matcher.match("http://h/video/lists?page=1", bad, null).size());
        assertEquals(0, matcher.match("http://h/video/list?page=2", bad, null).size());
        // a case url that opens the request url, a rule kind this version lacks, an open lower bound
        RuleMatcher open = new RuleMatcher(new MonitorConfig(new JSONArray("[{type:2,caseId:'c2',url:'http://h/v',"
                + "ruleList:[{keyPath:'x',ruleDefine:9,id:'later'},{keyPath:'n',ruleDefine:3,value:',5',id:'at-most-5'}]}]")));
        assertEquals(0, open.match("http://h/v?p=1", new JSONObject("{n:-2}"), null).size());
        assertEquals("at-most-5", open.match("http://h/v?p=1", new JSONObject("{n:7}"), null).get(0).type);
    }

    @Test
    public void uploadFailureKeepsTheLogUntilItPassesTheSizeLimit() throws Exception {
        Reporter.logMessage("kept");
        awaitLine("kept");
        int before = failed;
        Reporter.scheduleFlush();
        for (int i = 0; i < 500 && failed == before; i++)
            Thread.sleep(20);
        Reporter.logMessage("still kept");
        awaitLine("still kept");
        assertTrue(logFile().exists());
        assertEquals(before + 1, failed);

        char[] big = new char[2000];
        java.util.Arrays.fill(big, 'x');
        List<JsonObject> received = AppHost.backend().monitorUploads;
        int sent = received.size();
        for (int i = 0; i < 60; i++)
            Reporter.logMessage(new String(big));
        awaitUpload(received, sent);
        assertTrue(received.get(sent).get("log").toString().contains("still kept"));
        toFailingServer();
    }

    @Test
    public void uploadSendsTheLogWhenTheAppGoesToBackground() throws Exception {
        Reporter.logMessage("to upload");
        awaitLine("to upload");
        List<JsonObject> received = AppHost.backend().monitorUploads;
        int sent = received.size();

        new AppStatusReceiver().onReceive(APPMonitor.context(), new Intent("com.baidu.matt.action.enterbackground"));
        awaitUpload(received, sent);
        JsonObject params = received.get(sent).getAsJsonObject("params");
        assertTrue(params.has("deviceId"));
        assertEquals("com.briretix.global.mimic", params.get("packageName").getAsString());
        String log = received.get(sent).get("log").toString();
        assertTrue(log.contains("{\\\"time\\\":"));
        assertTrue(log.contains("\\\"log\\\":\\\"to upload\\\"}"));
        for (int i = 0; i < 50 && logFile().exists(); i++)
            Thread.sleep(20);
        assertFalse(logFile().exists());
        toFailingServer();
    }

    @Test
    public void workerErrorStartsANewWorker() throws Exception {
        Handler old = Reporter.handler;
        Reporter.post(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("task failed");
            }
        });
        for (int i = 0; i < 500 && Reporter.handler == old; i++)
            Thread.sleep(20);
        assertNotSame(old, Reporter.handler);

        Reporter.logMessage("after the error");
        awaitLine("after the error");
    }

    /** Last: after a rejection nothing more is logged in this process. */
    @Test
    public void z_serverRejectionStopsLogging() throws Exception {
        Reporter.logMessage("last line");
        awaitLine("last line");

        AppHost.backend().answerNext("/monitor/uploadwarningdev", "{\"error_code\":\"100001\"}");
        Reporter.scheduleFlush();
        for (int i = 0; i < 500 && logFile().exists(); i++)
            Thread.sleep(20);
        Reporter.logMessage("not written");
        Thread.sleep(300);
        assertFalse(logFile().exists());
    }

    // ---------------------------------------------------------------------------------------------

    static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    static List<Class<?>> receivers(Application app) {
        List<Class<?>> list = new ArrayList<Class<?>>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            list.add(w.getBroadcastReceiver().getClass());
        return list;
    }

    static void idleFrames(int n) {
        for (int i = 0; i < n; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static File logFile() {
        return new File(APPMonitor.context().getFilesDir(), "matt/appm_log.txt");
    }

    static String awaitLine(String text) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (logFile().exists()) {
                for (String line : Files.readAllLines(logFile().toPath())) {
                    if (line.contains(text))
                        return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no line with " + text);
    }

    static JSONObject awaitRecord(int type) throws Exception {
        return new JSONObject(awaitLine("\"type\":" + type + ","));
    }

    static void awaitUpload(List<JsonObject> received, int sent) throws Exception {
        for (int i = 0; i < 500 && received.size() == sent; i++)
            Thread.sleep(20);
        assertEquals(sent + 1, received.size());
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
