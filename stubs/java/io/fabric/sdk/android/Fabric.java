package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Fabric (the kit loader of the Twitter SDK): keeps the kits it was started with so
 * they can be looked up by class.
 */
public class Fabric {
    private static final Map<Class<? extends Kit>, Kit> sKits = new ConcurrentHashMap<>();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            sKits.put(kit.getClass(), kit);
        }
        return new Fabric();
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(sKits.get(type));
    }
}
