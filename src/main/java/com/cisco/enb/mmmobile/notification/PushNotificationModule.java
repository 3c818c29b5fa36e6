/*
 * Exposes push-notification features to JavaScript as the "PushNotification" module and relays
 * native push events to JS through the device event emitter. A static singleton ties it together:
 * getInstance creates it, and sharedInstance reads it for callers that hold no React context. Both
 * event methods emit on the context the singleton was built with. Token events also wait on the
 * ready flag in MMReactModule.
 */
package com.cisco.enb.mmmobile.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.cisco.enb.mmmobile.util.MMReactModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.push.PushTokenUtils;

import java.util.Map;

public class PushNotificationModule extends ReactContextBaseJavaModule {
    /**
     * Only getInstance assigns this, and sharedInstance reads it. The public constructor does not
     * set it.
     */
    public static PushNotificationModule singleton;

    public ReactApplicationContext reactContext;

    public PushNotificationModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    /**
     * Only the first call creates the instance. Its context is kept, and the argument of every
     * later call is ignored.
     */
    public static PushNotificationModule getInstance(ReactApplicationContext context) {
        if (singleton == null) {
            synchronized (PushNotificationModule.class) {
                if (singleton == null) {
                    singleton = new PushNotificationModule(context);
                }
            }
        }
        return singleton;
    }

    /**
     * Listeners registered on the JS device event emitter under eventName receive params.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Throws UnsupportedOperationException instead of creating the instance, since no context is
     * available here to build one.
     */
    public static PushNotificationModule sharedInstance() {
        if (singleton == null) {
            throw new UnsupportedOperationException("Shared instance is not initialized.");
        }
        return singleton;
    }

    @Override
    public String getName() {
        return "PushNotification";
    }

    /**
     * Copies each payload entry as a string into an "onNewNotificationArrived" event. An empty map
     * yields an event with no parameters.
     */
    public void markUnreadNotification(Map<String, String> data) {
        WritableMap params = Arguments.createMap();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        sendEvent(reactContext, "onNewNotificationArrived", params);
    }

    /**
     * Emits "onDeviceTokenArrived" only when JS has reported ready and a stored token exists;
     * otherwise nothing is sent. notifyReactReady calls this again once JS is ready, so a token
     * saved earlier still arrives.
     */
    public void notifyDeviceTokenReady() {
        if (MMReactModule.isReactNativeReady()) {
            String token = PushTokenUtils.getDeviceToken(reactContext.getApplicationContext());
            if (token != null) {
                WritableMap params = Arguments.createMap();
                params.putString("token", token);
                sendEvent(reactContext, "onDeviceTokenArrived", params);
            }
        }
    }

    @ReactMethod
    public void openNotificationSettings() {
        Context context = getCurrentActivity();
        Intent intent = new Intent();
        int oSVersion = Build.VERSION.SDK_INT;
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // Android O and later read the package from the public extra. Earlier versions read the
        // package and uid extras instead.
        if (oSVersion >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else {
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(intent);
    }

    @ReactMethod
    public void isPushNotificationEnabled(Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Resolves true or false from the system setting that allows notifications for this app.
        promise.resolve(manager.areNotificationsEnabled());
    }
}
