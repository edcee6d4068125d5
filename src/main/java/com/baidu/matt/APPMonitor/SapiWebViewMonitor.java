package com.baidu.matt.APPMonitor;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.reflect.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hooks setAuthorizationListener on SapiWebView, if that class can be loaded, so that each
 * listener class passed in gets its onFailed hooked. Missing classes are ignored.
 */
public class SapiWebViewMonitor implements Lifecycle {

    /**
     * Names of listener classes already hooked, so each class is hooked once.
     */
    List<String> hookedClasses = new ArrayList<String>();
    List<XC_MethodHook.Unhook> unhooks = new ArrayList<XC_MethodHook.Unhook>();

    @Override
    public void start() {
        // try sapi webview
        try {
            Class<?> webViewClazz = ReflectUtils.forName("com.baidu.sapi2.SapiWebView");
            XC_MethodHook.Unhook unhook = DexposedBridge.findAndHookMethod(webViewClazz, "setAuthorizationListener",
                ReflectUtils.forName("com.baidu.sapi2.shell.listener.AuthorizationListener"),
                new AuthorizationListenerHook(this));
            unhooks.add(unhook);
        } catch (Throwable e) {
            //noop
        }
    }

    @Override
    public void resume() {
        if (unhooks.isEmpty()) {
            start();
        }
    }

    @Override
    public void pause() {

    }

}
