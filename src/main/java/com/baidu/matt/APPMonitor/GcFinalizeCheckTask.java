package com.baidu.matt.APPMonitor;

import com.baidu.matt.reflect.Logger;

/**
 * Final check: runs finalizers and drains the queue again. If the object is still not released,
 * its class name is reported with the tag.
 */
class GcFinalizeCheckTask implements Runnable {

    final GcCheckTask check;

    GcFinalizeCheckTask(GcCheckTask check) {
        this.check = check;
    }


    @Override
    public void run() {
        System.runFinalization();
        check.hook.monitor.drainReleased();
        if (!check.hook.monitor.isReleased(check.ref)) {
            Reporter.logPair(check.ref.className, check.tag);
            Logger.error(check.ref.className + " don't release!");
        }
    }
}
