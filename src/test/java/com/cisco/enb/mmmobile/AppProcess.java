/*
 * startProcess clears the static state the app code keeps, takes the application Robolectric
 * started and wraps its React instance in a JsBridge. Subclasses call modules through js, pass
 * promise() where a method expects one, and read in order from resolved what settled each call.
 */
package com.cisco.enb.mmmobile;

import android.os.Bundle;

import app.common.AppSupport;
import app.push.NotificationHandler;

import com.cisco.enb.mmmobile.notification.PushNotificationModule;
import com.cisco.enb.mmmobile.util.MMReactModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.FirebaseApp;

import host.JsBridge;
import host.ShadowGoogleApiAvailability;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test is a new app process: the application that Robolectric started, its process-wide
 * state fresh, and its React side reached as JavaScript reaches it, through the bridge stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppProcess {

  protected final NotificationHandler handler = NotificationHandler.HandlerHolder.instance;
  protected MainApplication app;
  protected JsBridge js;
  /**
   * Grows by one entry per settled promise and is never cleared within a test, so tests read
   * results by index or take the last one.
   */
  protected final List<Object> resolved = new ArrayList<>();

  /** The extras a notification brings. */
  protected static Bundle notification(String eventId, String details) {
    Bundle extras = new Bundle();
    extras.putString("eventId", eventId);
    extras.putString("details", details);
    return extras;
  }

  /** A promise, as JavaScript passes one with each call, that records what settles it. */
  protected Promise promise() {
    return new PromiseImpl(args -> resolved.add(args[0]), null) {
      @Override
      public void reject(String code, String message, Throwable error, WritableMap userInfo) {
        // A rejection becomes text, the error's message preferred over the message string: code
        // Auth error with a SecurityException gives rejected Auth error: Must have USE_FINGERPRINT
        // permission.
        resolved.add("rejected " + code + ": " + (error != null ? error.getMessage() : message));
      }
    };
  }

  @Before
  public void startProcess() {
    // Static fields keep their values from one test to the next, so each one the app writes is
    // reset before the application is fetched.
    PushNotificationModule.singleton = null;
    MMReactModule.isTheReactNativeReady = false;
    handler.setExtras(null);
    AppSupport.launchDialog = null;
    FirebaseApp.clearInstancesForTest();
    ShadowGoogleApiAvailability.reset();
    app = (MainApplication) RuntimeEnvironment.getApplication();
    js = new JsBridge(app.getReactNativeHost().getReactInstanceManager(), app);
  }
}
