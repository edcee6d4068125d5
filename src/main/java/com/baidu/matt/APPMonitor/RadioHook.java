/*
 * Hook on RadioGroup check changes. It records "<description> setCheckedId: <entry name>" when the
 * group has a checked-change listener.
 */
package com.baidu.matt.APPMonitor;

import android.widget.RadioGroup;

import java.lang.reflect.Field;

import com.baidu.matt.dexposed.XC_MethodHook;

class RadioHook extends XC_MethodHook {
    final ActionMonitor monitor;

    RadioHook(ActionMonitor actionMonitor) {
        super();
        this.monitor = actionMonitor;
    }


    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        RadioGroup radioGroup = (RadioGroup) param.thisObject;
        boolean hasListener = true;
        // The private listener field is read by reflection on every call. If it cannot be found or
        // read, the group is treated as having a listener, so the change is still recorded.
        try {
            Field listenerField = RadioGroup.class.getDeclaredField("mOnCheckedChangeListener");
            listenerField.setAccessible(true);
            hasListener = listenerField.get(radioGroup) != null;
        } catch (Exception e) {
            hasListener = true;
        }
        if (hasListener) {
            StringBuilder detail = new StringBuilder(128);
            monitor.appendViewDescription(radioGroup, detail);
            // The first argument is the new checked id, boxed as Integer. getResourceName turns it
            // into the entry name, or into the number when that lookup fails.
            detail.append(" setCheckedId: ").append(monitor.getResourceName(radioGroup, (Integer) param.args[0]));
            monitor.recordAction(detail.toString());
        }
    }
}
