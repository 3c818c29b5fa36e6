/*
 * Registers the push-notification native module with React Native and adds no view managers.
 * Unlike the other packages, it gets the module from PushNotificationModule.getInstance instead of
 * constructing one.
 */
package app.push;

import com.cisco.enb.mmmobile.notification.PushNotificationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PushNotificationPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(PushNotificationModule.getInstance(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
