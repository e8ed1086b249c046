/*
 * Reads and writes typed values in one private SharedPreferences file named after the app's
 * package, through a lazily created single instance. Every getter and setter looks the file up
 * again through App.ApiHolder, and every write commits before returning.
 */
package com.jaltavo.xiaotemai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltavo.xiaotemai.App;

public class PreferenceHelper {

    /**
     * Read when the single instance is built, so App.ApiHolder must already hold its instance by
     * the first getInstance call.
     */
    private String packageName=App.ApiHolder.getInstance().getPackageName();

    private static PreferenceHelper instance;

    public static PreferenceHelper getInstance(){
        if(instance==null){
            instance=new PreferenceHelper();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private PreferenceHelper(){

    }

    public int getInt(String key){
        SharedPreferences sharedPreferences=App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a stored 0 and an absent key look the same to callers.
        return sharedPreferences.getInt(key,0);
    }

    public String getString(String key,String defaultValue){
        SharedPreferences sharedPreferences=App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // If defaultValue is null, a missing key returns null, so callers needing non-null text
        // should use getStringOrEmpty.
        return sharedPreferences.getString(key,defaultValue);

    }

    public boolean getBoolean(String key,boolean defaultValue){
        SharedPreferences sharedPreferences=App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key,defaultValue);
    }

    /**
     * put int preferences
     */
    public void putInt(String key, int value){
        SharedPreferences settings = App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit() writes to storage on the calling thread and blocks until it finishes, so a call
        // from the main thread waits on disk.
        editor.commit();
    }
    public void putBoolean(String key,boolean value){
        SharedPreferences settings = App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // Same synchronous commit as putInt.
        editor.commit();
    }
    /**
     * get string preferences
     *
     * @param key The name of the preference to retrieve.
     * @return Returns the preference value if it exists, or an empty string. Throws
     *         ClassCastException if there is a preference with this name that
     *         is not a String.
     */
    public String getStringOrEmpty(String key){
        SharedPreferences settings = App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * put string preferences
     */
    public void putString(String key, String value){
        SharedPreferences settings = App.ApiHolder.getInstance().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // Same synchronous commit as putInt. Storing null through putString removes the key, so
        // later reads return their default.
        editor.commit();
    }
}
