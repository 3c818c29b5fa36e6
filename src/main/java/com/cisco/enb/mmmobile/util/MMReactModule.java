/*
 * Serves as the "MMReact" native module. It gives JS a map of build, device and
 * server-configuration constants, plus methods for readiness, session token, device token and
 * exiting. The emulator flag is computed once at class load, while the root checks run each time
 * getConstants builds its map. notifyReactReady sets the static ready flag that
 * PushNotificationModule checks, so token events reach JS only after it is called. The session
 * token lives in a static field that JS sets and clears and native code reads through
 * getSessionToken.
 */
package com.cisco.enb.mmmobile.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.cisco.dnacentercloud.R;
import com.cisco.enb.mmmobile.notification.PushNotificationModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import app.config.BuildFlags;
import app.push.NotificationHandler;
import app.push.PushTokenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MMReactModule extends ReactContextBaseJavaModule {

    /* Keys for the constants exposed to JS. */
    public static final String APP_ID = "bundleIdentifier";
    public static final String APP_VERSION = "appVersion";
    public static final String APP_BUILD = "buildVersion";
    public static final String GIT_BRANCH = "gitBranch";
    public static final String GIT_SHA = "";
    public static final String GIT_DATE = "";
    public static final String GIT_USER = "";
    public static final String GIT_BUILDTIME = "gitBuildTime";
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String IS_EMULATOR = "isEmulator";
    public static final String IS_JAILBROKEN = "isJailBroken";
    public static final String IS_TABLET = "isTablet";
    public static final String OS = "";
    public static final String OS_VERSION = "osVersion";
    public static final String SERVERS = "servers";

    public static final String TAG = "MMReactModule";

    // Whether the app runs on an emulator
    public static Boolean emulatorCheck() {
        // Returns the value cached at class load; the checks are not run again.
        return MMReactModule.isEmulator;
    }

    /**
     * && binds tighter than ||, so the brand and device tests only count when both start with
     * "generic", while any other single test is enough. For example, a product equal to
     * "google_sdk" gives true whatever the brand.
     */
    public static Boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MODEL.contains("google_sdk")
            || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || "google_sdk".equals(Build.PRODUCT);

    /**
     * Returns true only when the command starts and prints a non-empty first line to standard
     * output. A failure to start, an interrupt or empty output gives false. Only the first line is
     * read before waitFor, and the finally block closes both streams and destroys the process in
     * every case.
     */
    public static boolean canExecuteCommand(String command) {
        boolean executedSuccessfully;
        Process process = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            in = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            String line = reader.readLine();
            process.waitFor();
            // A lookup that finds the binary prints its path, giving true. No output makes
            // readLine return null, giving false.
            executedSuccessfully = line != null && line.length() > 0;
        } catch (Exception e) {
            executedSuccessfully = false;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (process != null)
                process.destroy();
        }
        return executedSuccessfully;
    }

    // Whether the device looks rooted
    public static Boolean isRooted() {
        // Checks run cheapest first, and any true result returns at once: "test-keys" in the build
        // tags, then a file path, then command lookups.
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        // A file check that throws counts as not found. The three lookups run in order and stop at
        // the first that prints output, so this can start up to three processes.
        return canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su");
    }

    /**
     * Starts false, and only notifyReactReady sets it, to true.
     */
    public static boolean isTheReactNativeReady = false;

    public static boolean isReactNativeReady() {
        return MMReactModule.isTheReactNativeReady;
    }

    @ReactMethod
    public void notifyReactReady() {
        // The flag must be set before notifyDeviceTokenReady, which sends nothing while it is
        // false.
        MMReactModule.isTheReactNativeReady = true;
        // getInstance also creates the PushNotificationModule singleton here if nothing has done
        // so yet, which makes sharedInstance usable.
        PushNotificationModule.getInstance(reactContext).notifyDeviceTokenReady();
        NotificationHandler.HandlerHolder.instance.handle(reactContext.getApplicationContext());
    }

    @ReactMethod
    public void notifyLoggedIn() {
    }

    @ReactMethod
    public void exitApp() {
        // Kills this app's own process at once.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @ReactMethod
    public void getDeviceToken(Promise promise) {
        // Resolves with the same stored value that notifyDeviceTokenReady would send.
        promise.resolve(PushTokenUtils.getDeviceToken(reactContext.getApplicationContext()));
    }

    /**
     * After notifyLoggedOut this holds null, so readers of getSessionToken must handle null as
     * well as the starting value.
     */
    public static String sessionToken = "";

    public static String getSessionToken() {
        return MMReactModule.sessionToken;
    }

    @ReactMethod
    public void setSessionToken(String sessionToken) {
        MMReactModule.sessionToken = sessionToken;
    }

    @ReactMethod
    public void notifyLoggedOut() {
        // Clear the session token
        sessionToken = null;
    }

    public final ReactApplicationContext reactContext;

    public MMReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Builds dev, staging and prod entries in that order, each with a "type" label and the same
     * set of connection fields. The prod entry comes from productConfig, which
     * playStoreReleaseConfig also uses.
     */
    private WritableArray getServerConfigs() {
        WritableArray serverArray = Arguments.createArray();

        WritableMap devServer = Arguments.createMap();
        devServer.putString("type", "dev");
        devServer.putString("SERVER", String.valueOf(new char[]{}));
        devServer.putString("SERVER_PREFIX", String.valueOf(new char[]{}));
        devServer.putString("", String.valueOf(new char[]{}));
        devServer.putString("IDM_CLIENT_ID", String.valueOf(new char[]{}));
        devServer.putString("IDM_CLIENT_SECRET", String.valueOf(new char[]{}));
        serverArray.pushMap(devServer);

        WritableMap stgServer = Arguments.createMap();
        stgServer.putString("type", "staging");
        stgServer.putString("SERVER", String.valueOf(new char[]{}));
        stgServer.putString("SERVER_PREFIX", String.valueOf(new char[]{}));
        stgServer.putString("", String.valueOf(new char[]{}));
        stgServer.putString("IDM_CLIENT_ID", String.valueOf(new char[]{}));
        stgServer.putString("IDM_CLIENT_SECRET", String.valueOf(new char[]{}));
        serverArray.pushMap(stgServer);

        serverArray.pushMap(productConfig());
        return serverArray;
    }

    /**
     * Release builds get a one-entry array that holds only the prod map.
     */
    private WritableArray playStoreReleaseConfig() {
        WritableArray serverArray = Arguments.createArray();
        serverArray.pushMap(productConfig());
        return serverArray;
    }

    private WritableMap productConfig() {
        WritableMap prodServer = Arguments.createMap();
        prodServer.putString("type", "prod");
        prodServer.putString("SERVER", String.valueOf(new char[]{}));
        prodServer.putString("SERVER_PREFIX", String.valueOf(new char[]{}));
        prodServer.putString("", String.valueOf(new char[]{}));
        prodServer.putString("IDM_CLIENT_ID", String.valueOf(new char[]{}));
        prodServer.putString("IDM_CLIENT_SECRET", String.valueOf(new char[]{}));
        return prodServer;
    }

    @Override
    public String getName() {
        return "MMReact";
    }

    public static final String storageFileName = "localStorageFile";

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        PackageManager manager = reactContext.getPackageManager();
        String packageName = reactContext.getPackageName();
        // Read from an integer resource. A value of 600 or more marks a tablet, so 720 gives true
        // and 480 gives false.
        int deviceTypeInt = reactContext.getApplicationContext().getResources()
                .getInteger(R.integer.deviceTypeValue);

        try {
            boolean isTablet = deviceTypeInt >= 600;
            // If this package lookup throws NameNotFoundException, the catch skips every later put
            // and JS receives an empty map.
            constants.put(APP_VERSION, manager.getPackageInfo(packageName, 0).versionName);
            constants.put(APP_BUILD, manager.getPackageInfo(packageName, 0).versionCode);
            constants.put(APP_ID, packageName);
            constants.put(IS_EMULATOR, emulatorCheck());
            constants.put(IS_JAILBROKEN, isRooted());
            // BuildFlags.playStoreReleaseMode picks between the one-entry prod array and the
            // three-entry list.
            constants.put(SERVERS, BuildFlags.playStoreReleaseMode ? playStoreReleaseConfig() : getServerConfigs());
            constants.put(IS_TABLET, isTablet);
            constants.put(OS_VERSION, Build.VERSION.RELEASE);
            constants.put(OS, "Android");
            constants.put(DEVICE_MODEL, Build.MODEL);
            constants.put(GIT_SHA, "");
            constants.put(GIT_BRANCH, "release/eir-sync");
            constants.put(GIT_USER, "Alex Doe (adoe)");
            constants.put(GIT_DATE, "");
            constants.put(GIT_BUILDTIME, "");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return constants;
    }
}
