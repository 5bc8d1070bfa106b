/*
 * Wraps one SharedPreferences file, named by Constants.PREFERENCES_NAME and opened in private
 * mode, with static methods. Each save fetches the file, writes one key and commits; each get
 * fetches the file and returns the stored value or the caller's default.
 */
package com.evtanex.video.videoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Overwritten at the start of every call; no method reads a value left by an earlier call.
     */
    static SharedPreferences pre;
    static SharedPreferences.Editor edit;

    public static void saveBooleanPreferences(String key, boolean value, Context context){
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        edit = pre.edit();
        edit.putBoolean(key,value);
        // commit writes to disk before returning, and the service's save loop reaches this path
        // every 500 ms through saveIntPreferences.
        edit.commit();
    }

    public static void saveIntPreferences(String key, int value, Context context){
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        edit = pre.edit();
        edit.putInt(key,value);
        edit.commit();
    }

    public static void saveStringPreferences(String key, String value, Context context){
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        edit = pre.edit();
        edit.putString(key,value);
        edit.commit();
    }

    public static void saveLongPreferences(String key, long value, Context context){
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        edit = pre.edit();
        edit.putLong(key,value);
        edit.commit();
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public static boolean getBooleanPreference(String key,Context context,boolean defaultValue) {
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pre.getBoolean(key,defaultValue);
    }

    public static int getIntPreference(String key,Context context,int defaultValue) {
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // As with the boolean getter, defaultValue comes back for a key never saved; a key stored
        // with a different type makes the SharedPreferences getter throw ClassCastException.
        return pre.getInt(key,defaultValue);
    }

    public static String getStringPreference(String key,Context context,String defaultValue) {
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pre.getString(key,defaultValue);
    }

    public static long getLongPreference(String key,Context context,long defaultValue) {
        pre = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pre.getLong(key,defaultValue);
    }
}
