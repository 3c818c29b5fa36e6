/*
 * Gives React Native the module that JavaScript reaches as CiscoStorage, which keeps key-value
 * strings and the current theme.
 */
package app.mobile.react.bridge.modules.extra;

import com.cisco.enb.mmmobile.util.storage.CiscoStorageModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers CiscoStorageModule with React Native. It has no view managers, so that list is empty.
 */
public class ExtraModulesPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call constructs a new CiscoStorageModule on the given context; stored values survive
    // this, since a second instance on the same context reads them back.
    return Arrays.<NativeModule>asList(new CiscoStorageModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
