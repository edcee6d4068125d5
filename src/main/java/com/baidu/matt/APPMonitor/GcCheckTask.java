package com.baidu.matt.APPMonitor;

/**
 * First check: if the reference is still tracked, forces a GC and schedules a final check 10 s
 * later.
 */
class GcCheckTask implements Runnable {

    final LifecycleHook hook;
    final ActivityLeakMonitor.TrackedRef ref;
    final String tag;

    GcCheckTask(LifecycleHook hook, ActivityLeakMonitor.TrackedRef ref, String tag) {
        this.hook = hook;
        this.ref = ref;
        this.tag = tag;
    }


    @Override
    public void run() {
        hook.monitor.drainReleased();
        if (!hook.monitor.isReleased(ref)) {
            System.gc();
            Reporter.postDelayed(new GcFinalizeCheckTask(this), 10000);
        }
    }
}
