package com.baidu.matt.APPMonitor;

import android.os.Debug;

import com.baidu.matt.dexposed.XC_MethodHook;

import java.util.UUID;

/**
 * After each onDestroy, tracks the destroyed object and schedules a leak check 100 ms later. The
 * current action log is kept as the tag.
 */
class LifecycleHook extends XC_MethodHook {

    final ActivityLeakMonitor monitor;

    LifecycleHook(ActivityLeakMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        // Nothing is tracked while a debugger is attached.
        if (Debug.isDebuggerConnected()) {
            return;
        }

        String refId = UUID.randomUUID().toString();
        monitor.trackedIds.add(refId);
        ActivityLeakMonitor.TrackedRef ref =
            new ActivityLeakMonitor.TrackedRef(param.thisObject, refId, monitor.refQueue);

        // get tag info
        String tag = ActionMonitor.getInstance().getActionLog();

        Reporter.postDelayed(new GcCheckTask(this, ref, tag), 100);
    }
}
