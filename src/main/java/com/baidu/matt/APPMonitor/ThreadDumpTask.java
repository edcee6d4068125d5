/*
 * Reports a stack dump of all threads when the thread count passes the monitor's threshold, then
 * raises the threshold to that count.
 */
package com.baidu.matt.APPMonitor;

import java.util.Map;

class ThreadDumpTask implements Runnable {

    final ThreadMonitor monitor;

    ThreadDumpTask(ThreadMonitor threadMonitor) {
        this.monitor = threadMonitor;
    }

    @Override
    public void run() {
        // activeCount is a cheap estimate. The costly full dump runs only when the estimate
        // exceeds the threshold, and the exact map size is then checked against the threshold
        // again.
        if (monitor.rootGroup.activeCount() > monitor.threadThreshold) {
            //耗时操作, 当活跃线程超过阀值时才执行
            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
            if (threads.size() > monitor.threadThreshold) {
                try {
                    StringBuilder dump = new StringBuilder();
                    int deep = 0;
                    // Each thread adds its name and at most five stack frames, followed by blank
                    // lines. Null frames and the DexposedBridge hook frames are skipped.
                    for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
                        dump.append("ThreadName: ").append(entry.getKey().getName()).append("\n");
                        StackTraceElement[] stackElements = entry.getValue();

                        deep = 0;
                        for (int i = 0; i < stackElements.length && deep < 5; ++i) {
                            if (stackElements[i] != null) {
                                String s = stackElements[i].toString();
                                //过滤掉DexposedBridge的堆栈信息
                                if (!s.startsWith("com.baidu.matt.dexposed.DexposedBridge.invokeOriginalMethodNative") && !s.startsWith("com.baidu.matt.dexposed.DexposedBridge.handleHookedMethod")) {
                                    ++deep;
                                    dump.append(s).append("\n");
                                }
                            }
                        }
                        dump.append("\n\n\n");
                    }
                    Reporter.logIdEvent(threads.size(), dump.toString());
                    // Example: with a threshold of 49 and 60 threads, the dump is reported and the
                    // threshold becomes 60, so the next dump needs 61 or more. If the dump fails,
                    // the threshold stays unchanged.
                    monitor.threadThreshold = threads.size();
                } catch (Throwable e) {

                }
            }
        }
    }
}
