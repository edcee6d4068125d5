package com.baidu.matt.dexposed;

import com.baidu.matt.reflect.ReflectUtils;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Dexposed's hooking bridge, a Dalvik method-hooking runtime this host cannot run. It
 * resolves the method asked for (throwing NoSuchMethodError where it does not exist) and keeps the
 * callback registered until unhooked, but never intercepts a call.
 */
public final class DexposedBridge {
    private static final Map<Member, List<XC_MethodHook>> hooked = new HashMap<Member, List<XC_MethodHook>>();

    public static XC_MethodHook.Unhook findAndHookMethod(Class<?> clazz, String methodName,
            Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[last];
        return hookMethod(ReflectUtils.findMethodByTypeNames(clazz, methodName,
                Arrays.copyOf(parameterTypesAndCallback, last)), callback);
    }

    public static XC_MethodHook.Unhook hookMethod(Member method, XC_MethodHook callback) {
        synchronized (hooked) {
            List<XC_MethodHook> callbacks = hooked.get(method);
            if (callbacks == null) {
                callbacks = new ArrayList<XC_MethodHook>();
                hooked.put(method, callbacks);
            }
            callbacks.add(callback);
        }
        return callback.new Unhook(method);
    }

    static void unhookMethod(Member method, XC_MethodHook callback) {
        synchronized (hooked) {
            List<XC_MethodHook> callbacks = hooked.get(method);
            if (callbacks != null) {
                callbacks.remove(callback);
            }
        }
    }
}
