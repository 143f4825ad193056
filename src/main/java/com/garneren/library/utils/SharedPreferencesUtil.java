package com.garneren.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 共享参数工具操作类
 */
public class SharedPreferencesUtil {

    protected static final String SHARE_NAME = "garneren";

    /**
     * 保存共享参数
     * @param context
     * @param key 键
     * @param value 值
     */
    public static void setSharedPreference(Context context, String key, Object value){
        // All values share the single "garneren" preferences file in private mode.
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();

        // Only String, Integer, Long, Float, Boolean and Set are stored. A value of any other
        // type, or null, writes nothing, but the commit still runs.
        if(value instanceof String){
            editor.putString(key, (String)value);
        }
        if(value instanceof Integer){
            editor.putInt(key, (Integer)value);
        }
        if(value instanceof Long){
            editor.putLong(key, (Long)value);
        }
        if(value instanceof Float){
            editor.putFloat(key, (Float)value);
        }
        if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value);
        }
        if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        }

        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * 获取共享参数
     * @param context
     * @param key 键
     * @param defaultValue 默认值
     * @return
     */
    public static Object getSharedPreference(Context context, String key, Object defaultValue){
        SharedPreferences sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);

        // The type of defaultValue selects which getter is used, so it must match the type that
        // was stored. For example, a key saved as Integer cannot be read with a Long default.
        if(defaultValue instanceof String){
            return sp.getString(key, (String)defaultValue);
        }
        if(defaultValue instanceof Integer){
            return sp.getInt(key, (Integer)defaultValue);
        }
        if(defaultValue instanceof Long){
            return sp.getLong(key, (Long)defaultValue);
        }
        if(defaultValue instanceof Float){
            return sp.getFloat(key, (Float)defaultValue);
        }
        if(defaultValue instanceof Boolean){
            return sp.getBoolean(key, (Boolean)defaultValue);
        }
        if (defaultValue instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defaultValue);
        }

        // This is reached for a null default or an unsupported type, so callers must handle null.
        return null;
    }

    /**
     * 清空所有的共享参数
     * @param context
     */
    public static void clearSharedPreference(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();

        // This removes every key in the "garneren" file, not just this app's most recent entries.
        editor.clear().commit();
    }

    /**
     * 清除单个的共享参数
     * @param context
     * @param key
     */
    public static void removeSharedPreference(Context context, String key){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();

        editor.remove(key).commit();
    }

}
