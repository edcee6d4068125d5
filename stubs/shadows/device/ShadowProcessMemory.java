/*
 * Stand-in for the phone's per-process memory counters, which this host lacks: Robolectric's
 * ActivityManager answers getProcessMemoryInfo with null. Each pid asked for gets one
 * Debug.MemoryInfo whose Dalvik PSS is this process's memory in use (the JVM heap in use, in kB),
 * read when asked. Registered for every Robolectric run by shadows= in robolectric.properties.
 */
package device;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime runtime = Runtime.getRuntime();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        }
        return infos;
    }
}
