/*
 * Detects long frame stalls on the main thread using a Choreographer frame callback, and reports
 * each stall's duration with a stack trace. FrameMonitor only forwards start, pause, resume and
 * stop to the shared FrameTracker, and only on API 16 or above, where Choreographer exists.
 * FrameTracker reposts itself every frame, compares each frame time with the previous one and
 * accumulates skipped frames. When a stall longer than 80 frames has ended, it reports through
 * Reporter.logValue.
 */
package com.baidu.matt.APPMonitor;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.baidu.matt.reflect.Logger;

import java.util.concurrent.TimeUnit;

/**
 * 帧率监控
 */
public class FrameMonitor implements Lifecycle {

    public void start() {
        if (Build.VERSION.SDK_INT >= 16)
        FrameTracker.INSTANCE.start();
    }

    public void pause() {
        stop();
    }

    public void resume() {
        start();
    }

    public void stop() {
        if (Build.VERSION.SDK_INT >= 16) {
            FrameTracker.INSTANCE.stop();
        }
    }

    @TargetApi(16)
    static class FrameTracker implements Choreographer.FrameCallback {
        static final FrameTracker INSTANCE = new FrameTracker();
        private boolean started = false;
        private long lastFrameNanos = 0L;
        /**
         * About 2.5 frame intervals (41666666 / 16666665 ≈ 2.5). A longer gap between frames
         * counts as jank.
         */
        private long jankThresholdNanos = 41666666L;
        private long frameIntervalNanos = 16666665L;
        /**
         * Accumulated skipped frames. It grows on each long gap and drops by one on each normal
         * frame, so short stalls fade out without a report.
         */
        private int jankFrames = 0;
        /**
         * Stack captured at the first long gap of an episode, while jankFrames is still 0.
         */
        private String lastStack = null;

        private FrameTracker() {
            ;
        }

        @Override
        public void doFrame(long currentFrameTimeNanos) {
            try {
                // The first frame after reset only stores its timestamp, because there is no
                // previous frame to compare with.
                if (this.lastFrameNanos != 0L) {
                    long jankNanos = currentFrameTimeNanos - this.lastFrameNanos;
                    //如果差值大于 2.5 帧
                    if (jankNanos > this.jankThresholdNanos) {
                        if (this.jankFrames == 0) {
                            this.lastStack = StackTraceSource.getStackTrace();
                        }
                        // Example: a 50 ms gap is 50000000 ns, and 50000000 / 16666665 = 3 in
                        // integer division, so jankFrames grows by 3.
                        this.jankFrames = (int) (jankNanos / this.frameIntervalNanos + this.jankFrames);
                    } else if (this.jankFrames >= 1) {
                        // Reporting waits for a normal frame, so the report covers a stall that
                        // has ended. For example, 90 accumulated frames report 90 * 16666665 ns,
                        // which is 1499 ms.
                        if (this.jankFrames > 80) {
                            //卡顿结束, 上报卡顿时长和调用栈
                            String stack = StackTraceSource.getStackTrace();
                            // Joins the start and end stacks with a comma when they differ and the
                            // end stack is not null. Otherwise only the start stack is used, and
                            // with no start stack the end stack is used.
                            if (this.lastStack != null) {
                                if (!this.lastStack.equals(stack) && stack != null) {
                                    stack = this.lastStack + "," + stack;
                                } else {
                                    stack = this.lastStack;
                                }
                            }
                            try {
                                Reporter.logValue(TimeUnit.NANOSECONDS.toMillis((long)this.jankFrames * this.frameIntervalNanos), stack);
                            } catch (Exception e) {
                                ;
                            }
                            // Set to 1 so that the decrement below leaves 0, which starts a fresh
                            // episode.
                            this.jankFrames = 1;
                        }
                        this.jankFrames--;
                    }
                }
                lastFrameNanos = currentFrameTimeNanos;
            } catch (Throwable e) {
                Logger.error("doFrame:", e);
            }
            // Reposting from inside the callback keeps the tracker running on every frame, even
            // after an exception, until stop removes it.
            Choreographer.getInstance().postFrameCallback(this.INSTANCE);
        }

        public void reset() {
            this.lastFrameNanos = 0L;
            this.jankFrames = 0;
        }

        public void start() {
            if (!this.started) {
                this.started = true;
                this.reset();
                // Choreographer.getInstance returns the calling thread's instance, so registration
                // is moved onto the main looper when start is called from another thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    Choreographer.getInstance().postFrameCallback(this.INSTANCE);
                } else {
                    new Handler(Looper.getMainLooper()).post(new StartFrameCallbackTask(this));
                }
            }
        }

        public void stop() {
            this.reset();
            this.started = false;
            this.reset();
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Choreographer.getInstance().removeFrameCallback(this.INSTANCE);
            } else {
                new Handler(Looper.getMainLooper()).post(new StopFrameCallbackTask(this));
            }
        }
    }
}
