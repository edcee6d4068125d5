/*
 * Watches the number of live threads to catch leaks. start hooks Thread.create so that each thread
 * creation calls checkThreads. When the count exceeds threadThreshold, checkThreads posts a
 * ThreadDumpTask through Reporter.
 */
package com.baidu.matt.APPMonitor;

import android.os.Looper;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;

/**
 * 线程监控, 防止线程泄漏
 *
 */
public class ThreadMonitor implements Lifecycle {

    final int maxThreads;

    final ThreadGroup rootGroup;

    /**
     * Starts at maxThreads - 1, so the first dump comes when the count reaches maxThreads.
     * ThreadDumpTask raises it after each dump.
     */
    int threadThreshold;

    private XC_MethodHook.Unhook unhook;
    private XC_MethodHook hook = new ThreadHook(this);

    /**
     *
     * @param maxThreads 最大允许的线程数
     */
    public ThreadMonitor(int maxThreads) {
        super();
        this.maxThreads = maxThreads;
        threadThreshold = this.maxThreads - 1;
        // Moves up one level from the main thread's group so that counts include threads in
        // sibling groups.
        ThreadGroup rootGroup = Looper.getMainLooper().getThread().getThreadGroup();
        if (rootGroup.getParent() != null)
            rootGroup = rootGroup.getParent();
        this.rootGroup = rootGroup;
    }

    final void checkThreads() {
        if (rootGroup.activeCount() > threadThreshold) {
            Reporter.post(new ThreadDumpTask(this));
        }
    }

    public void start() {
        if (unhook == null) {
            // One check before hooking covers threads that already exist. The unhook guard keeps
            // the hook from being installed twice.
            checkThreads();
            unhook = DexposedBridge.findAndHookMethod(Thread.class, "create", ThreadGroup.class, Runnable.class, String.class, long.class, hook);
        }
    }

    public void pause() {

    }

    public void resume() {
        start();
    }
}
