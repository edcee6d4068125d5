package com.briretix.global.mimic.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file; each write is applied before the next read sees it.
 */
public class BasePreferences {
    private final SharedPreferences mPreferences;

    public BasePreferences(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    protected void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    protected void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    protected int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    protected void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
