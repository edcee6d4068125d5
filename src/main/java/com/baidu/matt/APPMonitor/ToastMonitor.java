/*
 * Installs one hook on Toast.show, which ToastHook uses to forward toast text. The array holds
 * only the callback, matching a show method with no parameters. A failed hook is logged and unhook
 * stays null, so the next start or resume tries again.
 */
package com.baidu.matt.APPMonitor;

import android.widget.Toast;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.reflect.Logger;

/**
 * Toast 监控, 记录弹出的 Toast 文本
 */
public class ToastMonitor implements Lifecycle {
    private XC_MethodHook.Unhook unhook = null;
    private XC_MethodHook hook = new ToastHook(this);

    public void start() {
        if (this.unhook == null) {
            try {
                this.unhook = DexposedBridge.findAndHookMethod(Toast.class, "show", new Object[]{this.hook});
            } catch (Throwable e) {
                Logger.error("ToastMonitor", e);
            }
        }
    }

    public void pause() {

    }

    public void resume() {
        start();
    }
}
