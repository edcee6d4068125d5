package com.baidu.matt.APPMonitor;

import android.annotation.SuppressLint;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.CancellationSignal;

import com.baidu.matt.dexposed.DexposedBridge;
import com.baidu.matt.dexposed.XC_MethodHook;
import com.baidu.matt.reflect.Logger;
import com.baidu.matt.reflect.ReflectUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reports SQL statements that run longer than a threshold. The threshold is given in milliseconds
 * and kept in nanoseconds. On API 16 and above, the SQLiteSession execute methods are hooked. On
 * 14 and 15, SQLiteStatement and SQLiteQuery are hooked. Below 14, nothing is hooked.
 */
@SuppressLint("NewApi")
public class SqlMonitor implements Lifecycle {

    List<XC_MethodHook.Unhook> unhooks = new ArrayList<XC_MethodHook.Unhook>();

    private long thresholdNanos = 0;

    public SqlMonitor(long threshold) {
        // For example, 1000 ms becomes 1,000,000,000 ns.
        this.thresholdNanos = TimeUnit.MILLISECONDS.toNanos(threshold);
    }

    @Override
    public void start() {
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                if (Build.VERSION.SDK_INT >= 16) {
                    // SQLiteSession for API 16
                    final Class<?> sqLiteSessionClass =
                        ReflectUtils.forName("android.database.sqlite.SQLiteSession");
                    final SqlExecHook execHook = new SqlExecHook();
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass, "execute", String.class,
                                Object[].class, "int", CancellationSignal.class, execHook));
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass,
                                "executeForBlobFileDescriptor", String.class, Object[].class, "int",
                                CancellationSignal.class, execHook));
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass,
                                "executeForChangedRowCount", String.class, Object[].class, "int",
                                CancellationSignal.class, execHook));
                    // This variant also takes a cursor window and paging arguments, so its
                    // parameter list differs from the others.
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass,
                                "executeForCursorWindow", String.class, Object[].class, CursorWindow.class, "int",
                                "int", "boolean", "int", CancellationSignal.class, execHook));
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass,
                                "executeForLastInsertedRowId", String.class, Object[].class, "int",
                                CancellationSignal.class, execHook));
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass,
                                "executeForLong", String.class, Object[].class, "int",
                                CancellationSignal.class, execHook));
                    unhooks.add(DexposedBridge.findAndHookMethod(sqLiteSessionClass, "executeForString",
                                String.class, Object[].class, "int", CancellationSignal.class, execHook));
                } else {
                    // Before API 16, the SQL is read from SQLiteProgram's mSql field, which both
                    // hooked classes inherit.
                    SqlStatementHook statementHook = new SqlStatementHook();
                    // hook SQLiteStatement
                    unhooks.add(DexposedBridge.findAndHookMethod(SQLiteStatement.class, "executeUpdateDelete",
                                statementHook));
                    unhooks.add(DexposedBridge.findAndHookMethod(SQLiteStatement.class, "executeInsert",
                                statementHook));
                    // hook SQLiteQuery
                    unhooks.add(DexposedBridge.findAndHookMethod(SQLiteQuery.class, "fillWindow",
                                CursorWindow.class, statementHook));
                }
            }
        } catch (Throwable e) {
            // Hooks installed before the failure stay active and remain in unhooks; later hooks
            // are not installed.
            Logger.error("SQLMonitor", e);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        if (unhooks.isEmpty()) {
            start();
        }
    }

    private class SqlStatementHook extends XC_MethodHook {

        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            long nowNanos = System.nanoTime();
            long execNanos = nowNanos - param.startNanos;
            // Only runs strictly longer than the threshold are reported. A run equal to it is not.
            if (execNanos > thresholdNanos) {
                String sql = null;
                try {
                    // mSql is private, so it is read by reflection. If reading it fails, the error
                    // is logged and that slow statement goes unreported.
                    Field field = SQLiteProgram.class.getDeclaredField("mSql");
                    field.setAccessible(true);
                    sql = (String) field.get(param.thisObject);
                    reportSlowSql(sql, execNanos);
                } catch (Exception e) {
                    Logger.error("SQLMonitor", e);
                }
            }
        }
    }

    private class SqlExecHook extends XC_MethodHook {

        @Override
        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
            long nowNanos = System.nanoTime();
            long execNanos = nowNanos - param.startNanos;
            if (execNanos > thresholdNanos) {
                // args[0] is the SQL string in every hooked SQLiteSession method.
                String sql = param.args[0].toString();
                reportSlowSql(sql, execNanos);
            }
        }
    }


    private void reportSlowSql(String sql, long execNanos) {
        // Nanoseconds are truncated to whole milliseconds, e.g. 1,999,999 ns reports 1 ms. The SQL
        // text itself is the logged name.
        Reporter.logNamedDuration(sql, TimeUnit.NANOSECONDS.toMillis(execNanos));
    }
}
