package com.baidu.matt.dexposed;

import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Stand-in for Dexposed's hook callback (Dexposed patches Dalvik methods natively, which this host
 * cannot do). Only the members the library uses; see DexposedBridge.
 */
public class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        /** System.nanoTime() taken just before the original method runs. */
        public long startNanos;
        Object result;
        Throwable throwable;

        public Object getResult() {
            return result;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public boolean hasThrowable() {
            return throwable != null;
        }

        public boolean hasReturnValue() {
            return method instanceof Method && ((Method) method).getReturnType() != void.class;
        }
    }

    public class Unhook {
        private final Member hookMethod;

        Unhook(Member hookMethod) {
            this.hookMethod = hookMethod;
        }

        public Member getHookedMethod() {
            return hookMethod;
        }

        public void unhook() {
            DexposedBridge.unhookMethod(hookMethod, XC_MethodHook.this);
        }
    }
}
