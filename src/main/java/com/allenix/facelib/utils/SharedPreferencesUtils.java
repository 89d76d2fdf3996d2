/*
 * Reads and writes the SDK's private preferences file, choosing the typed put or get from the
 * runtime class of the value, or of the default when reading. Integer, Boolean, Float and Long
 * keep their types, and anything else is stored as its toString. A read must pass a default of the
 * type the value was written with, because the typed getters throw ClassCastException when the
 * types do not match.
 */
package com.allenix.facelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences读写，值的类型由传入的值（读取时由默认值）决定
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "facelib_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Removing the key on null makes a later getParam return its default rather than a stale
        // value.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Double, for example, is stored in its string form and must be read back with a
            // String default.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getParam right after this call sees the new value.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // With a null default, a missing key returns null.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
