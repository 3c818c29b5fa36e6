/*
 * Stores strings in a private SharedPreferences file named "ciscoStorage" and exposes them to
 * React Native JavaScript as "CiscoStorage". getConstants reads "currentTheme" and falls back to
 * "Default". getStorageValue resolves a promise with a stored string, and setStorageValue writes
 * one. All three open the same file, so a theme saved with setStorageValue shows up in
 * getConstants on a later call.
 */
package com.cisco.enb.mmmobile.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class CiscoStorageModule extends ReactContextBaseJavaModule {

    public static final String storageFileName = "ciscoStorage";
    public final ReactApplicationContext reactContext;
    public CiscoStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        SharedPreferences prefs = this.getReactApplicationContext().getSharedPreferences(storageFileName, Context.MODE_PRIVATE);
        String currentTheme = prefs.getString("currentTheme", "Default");
        constants.put("currentTheme", currentTheme);
        return constants;
    }

    @Override
    public String getName() {
        return "CiscoStorage";
    }


    @ReactMethod
    public void getStorageValue(String key, Promise promise) {
        SharedPreferences prefs = this.getReactApplicationContext().getSharedPreferences(storageFileName, Context.MODE_PRIVATE);
        // Resolves null when the key has never been set.
        promise.resolve(prefs.getString(key,null));
    }

    /**
     * Arguments come value first, then key, so JavaScript callers must pass them in that order.
     */
    @ReactMethod
    public void setStorageValue(String value,String key) {
        SharedPreferences prefs = this.getReactApplicationContext().getSharedPreferences(storageFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously before the method returns.
        editor.commit();
    }
}
