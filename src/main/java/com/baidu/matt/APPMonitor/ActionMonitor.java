/*
 * Records the last ten user actions (clicks, item clicks, key presses and radio selections) by
 * hooking framework methods through DexposedBridge. start installs the hooks once. Each hook class
 * builds a text entry with appendViewDescription or getResourceName and passes it to recordAction.
 * recordAction trims the log and notifies every registered ActionListener. Once start has run,
 * getActionLog returns the log as text.
 */
package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.reflect.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 跟踪用户操作的类, 保留最近的操作记录.
 */
public class ActionMonitor implements Lifecycle {

    /**
     * Called after each recorded action. It gets no argument, so a listener that needs the new
     * entry reads it with getActionLog.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * The holder's class initialization builds INSTANCE on the first getInstance call, and the JVM
     * guarantees it is built once.
     */
    private static class Holder {
        static final ActionMonitor INSTANCE = new ActionMonitor();
    }

    public static ActionMonitor getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Static flag set by start and not cleared by any code here. Until it is set, getActionLog
     * returns null.
     */
    private static boolean started = false;
    /**
     * recordAction keeps this list at ten entries or fewer. The list is also the lock for every
     * read and write of the log.
     */
    private LinkedList<String> actionLog = new LinkedList<String>();
    private List<ActionListener> listeners;

    /**
     * Unhook handles filled by start. While this list is non-empty, start installs nothing, so
     * repeated start or resume calls do not hook twice.
     */
    private List<XC_MethodHook.Unhook> hooks = new ArrayList<XC_MethodHook.Unhook>();

    private XC_MethodHook clickHook = new ClickHook(this);

    private XC_MethodHook scrollHook = new ScrollHook(this);

    private XC_MethodHook itemClickHook = new ItemClickHook(this);

    private XC_MethodHook keyHook = new KeyHook(this);

    private XC_MethodHook radioHook = new RadioHook(this);


    private ActionMonitor() {
    }


    /**
     * Uses LinkedList.toString, so two entries give text like "[A, B]".
     */
    public String getActionLog() {
        if (!started)
            return null;
        synchronized (this.actionLog) {
            return actionLog.toString();
        }
    }

    /**
     * Creates the list on first use. A copy-on-write list lets notifyListeners iterate while
     * listeners are being added. Null listeners and ones already added are ignored.
     */
    public void addListener(ActionListener listener) {
        if (listener != null) {
            if (this.listeners == null) {
                this.listeners = new CopyOnWriteArrayList<ActionListener>();
            }

            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }

    /**
     * Each listener runs in its own try block, so a listener that throws is logged and the
     * remaining listeners still run.
     */
    public void notifyListeners() {
        if (listeners != null && listeners.size() > 0) {
            for (ActionListener listener : this.listeners) {

                try {
                    listener.onAction();
                } catch (Throwable e) {
                    Logger.error("performActionChanged", e);
                }
            }
        }
    }

    public void start() {
        started = true;
        if (hooks.size() == 0) {
            hooks.add(DexposedBridge.findAndHookMethod(View.class, "performClick", clickHook));
            if (Build.VERSION.SDK_INT >= 15)
                hooks.add(DexposedBridge.findAndHookMethod(View.class, "callOnClick", clickHook));

            hooks.add(DexposedBridge.findAndHookMethod(AdapterView.class, "performItemClick", View.class, "int", "long", itemClickHook));
            hooks.add(DexposedBridge.findAndHookMethod(KeyEvent.class, "dispatch", KeyEvent.Callback.class, KeyEvent.DispatcherState.class, Object.class, keyHook));
            hooks.add(DexposedBridge.findAndHookMethod(RadioGroup.class, "setCheckedId", "int", radioHook));
        }
    }

    public void pause() {
    }

    public void resume() {
        start();
    }

    /**
     * Appends the entry, then drops the oldest one when the size exceeds ten. For example, the
     * eleventh record raises the size to 11 and removeFirst brings it back to 10. Listeners are
     * notified while the lock is held, so they run on the hooking thread before the hooked method
     * continues.
     */
    public void recordAction(String record) {
        synchronized (this.actionLog) {
            this.actionLog.addLast(record);
            if (this.actionLog.size() > 10) {
                this.actionLog.removeFirst();
            }
            this.notifyListeners();
        }
    }

    /**
     * Falls back to the numeric id as text when the lookup throws, for example for an id that has
     * no resource entry.
     */
    String getResourceName(View view, int id) {
        String str;
        try {
            str = view.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            str = String.valueOf(id);
        }
        return str;
    }

    /**
     * Writes "<activity name> <view class>(<id entry name>)". The activity part is left out when
     * the view's context is not an Activity, and the numeric id is written when the entry name
     * cannot be resolved.
     */
    void appendViewDescription(View view, StringBuilder description) {
        if (view == null) {
            description.append("null");
        } else {
            Context context = view.getContext();
            if (context instanceof Activity) {
                description.append(ForegroundActivityTracker.getActivityName((Activity) context)).append(" ");
            }
            description.append(view.getClass().getName());
            description.append("(");
            int id = view.getId();
            try {
                description.append(view.getResources().getResourceEntryName(id));
            } catch (Exception e) {
                description.append(id);
            }
            description.append(")");
        }
    }

    /**
     * Cached reflective handle, used only below API 15. It stays null when the lookup fails, so
     * the lookup is tried again on the next call.
     */
    private static Field onClickListenerField = null;

    boolean hasClickListener(View view) {
        //API 15 之前只能通过反射判断点击监听器是否为空
        //API 15 起使用公开 API
        boolean hasListener = true;
        if (Build.VERSION.SDK_INT >= 15) {
            hasListener = view.hasOnClickListeners();
        } else {
            if (onClickListenerField == null) {
                try {
                    onClickListenerField = View.class.getDeclaredField("mOnClickListener");
                    onClickListenerField.setAccessible(true);
                } catch (Exception e) {

                }
            }
            if (onClickListenerField != null) {
                try {
                    // A readable field decides the answer directly and returns before the id
                    // fallback below.
                    hasListener = onClickListenerField.get(view) != null;
                    return hasListener;
                } catch (Exception e) {

                }
            }
            //无法反射获取 mOnClickListener 时, 以是否设置了 id 判断
            hasListener = view.getId() != 0;
        }
        return hasListener;
    }
}
