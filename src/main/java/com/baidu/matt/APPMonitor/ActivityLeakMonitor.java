package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.app.Fragment;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Detects Activities and Fragments that stay reachable after onDestroy. Each destroyed object gets
 * an id in trackedIds and a weak reference on refQueue. Once the collector clears the reference,
 * draining the queue removes the id.
 */
public class ActivityLeakMonitor implements Lifecycle {

    private boolean started = false;
    private XC_MethodHook hook;

    /**
     * Copy-on-write set, because ids are added from the hook and removed from tasks posted through
     * Reporter.
     */
    final Set<String> trackedIds = new CopyOnWriteArraySet<String>();
    final ReferenceQueue<Object> refQueue = new ReferenceQueue<Object>();

    /**
     * The class name is captured up front, so reports never need to touch the referent.
     */
    static final class TrackedRef extends WeakReference<Object> {

        public final String refId;
        public final String className;

        TrackedRef(Object referent, String refId, ReferenceQueue<Object> q) {
            super(referent, q);
            this.refId = refId;
            this.className = referent.getClass().getName();
        }
    }

    public ActivityLeakMonitor() {
        hook = new LifecycleHook(this);
    }


    @Override
    public void start() {
        // Hooks are installed once. pause leaves them in place, and resume only calls start.
        if (!started) {
            started = true;
            hookLifecycle();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        start();
    }

    private void hookLifecycle() {
        // One try covers all three hooks. A failure on one skips those after it, so Activity is
        // hooked first.
        try {
            // hook Activity onDestroy
            // hook Fragment onDestroy
            // hook Support Fragment onDestroy
            DexposedBridge.findAndHookMethod(Activity.class, "onDestroy", hook);
            DexposedBridge.findAndHookMethod(Fragment.class, "onDestroy", hook);
            DexposedBridge.findAndHookMethod(android.support.v4.app.Fragment.class, "onDestroy", hook);
        } catch (Throwable e) {
            // noop
        }
    }

    /**
     * An id missing from the set means its reference was enqueued and drained.
     */
    final boolean isReleased(TrackedRef ref) {
        return (!trackedIds.contains(ref.refId));
    }

    final void drainReleased() {
        for (;;) {
            TrackedRef ref = (TrackedRef) refQueue.poll();
            if (ref == null) {
                break;
            }
            trackedIds.remove(ref.refId);   // released
        }
    }

}
