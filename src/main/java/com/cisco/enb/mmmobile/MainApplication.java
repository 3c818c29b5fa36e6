/*
 * Provides the single React Native host for the process and exposes it through getReactNativeHost.
 * Its package list is the autolinked packages plus seven added by hand. JavaScript starts from the
 * "index" module. onCreate loads native libraries first and then builds the React instance
 * manager.
 */
package com.cisco.enb.mmmobile;

import android.app.Application;

import app.biometry.BiometryPackage;
import app.launchscreen.LaunchScreenPackage;
import app.mobile.react.bridge.modules.ModulesPackage;
import app.mobile.react.bridge.modules.additional.AdditionalModulesPackage;
import app.mobile.react.bridge.modules.extra.ExtraModulesPackage;
import app.push.PushNotificationPackage;

import com.airbnb.android.react.lottie.LottiePackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  public final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // False disables the developer menu, so the bundled JavaScript is loaded instead of a
      // development server.
      return false;
    }

    @Override
    public List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new LottiePackage());
      packages.add(new PushNotificationPackage());
      packages.add(new ModulesPackage());
      packages.add(new AdditionalModulesPackage());
      packages.add(new LaunchScreenPackage());
      packages.add(new ExtraModulesPackage());
      packages.add(new BiometryPackage());
      return packages;
    }

    @Override
    public String getJSMainModuleName() {
      return "index";
    }

  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be initialized before React loads its native libraries, which
    // getReactInstanceManager triggers on the next line.
    SoLoader.init(this, /* native exopackage */ false);
    // Called only for its side effect of creating the instance manager during application start.
    getReactNativeHost().getReactInstanceManager();
  }
}
