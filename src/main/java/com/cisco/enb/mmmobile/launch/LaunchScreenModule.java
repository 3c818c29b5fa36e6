/*
 * Each React method calls getCurrentActivity and does nothing when it returns null. Otherwise it
 * posts the matching runnable to that activity's UI thread, because view changes must run there
 * while bridge calls arrive on a background thread.
 */
package com.cisco.enb.mmmobile.launch;

import android.app.Activity;

import app.launchscreen.HideLaunchScreen;
import app.launchscreen.ShowLaunchScreen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

// Native module that lets JavaScript show or hide the launch screen on the current activity.
public class LaunchScreenModule extends ReactContextBaseJavaModule {
  public LaunchScreenModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "LaunchScreen";
  }

  @ReactMethod
  public void show() {
    final Activity activity = getCurrentActivity();
    if (activity != null) {
      activity.runOnUiThread(new ShowLaunchScreen(activity));
    }
  }

  @ReactMethod
  public void hide() {
    final Activity activity = getCurrentActivity();
    if (activity != null) {
      // Hiding uses the same activity lookup as show, so a hide issued with no current activity is
      // dropped too.
      activity.runOnUiThread(new HideLaunchScreen(activity));
    }
  }
}
