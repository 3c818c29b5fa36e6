/*
 * Gives React Native the module that JavaScript reaches as MMAuth, which makes login verifiers and
 * their challenges.
 */
package app.mobile.react.bridge.modules.additional;

import com.cisco.enb.mmmobile.util.auth.AuthModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers AuthModule with React Native. It has no view managers, so that list is empty.
 */
public class AdditionalModulesPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new AuthModule is constructed for each context React Native builds, so each context holds
    // its own instance built on that context.
    return Arrays.<NativeModule>asList(new AuthModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
