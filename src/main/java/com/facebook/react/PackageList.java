/*
 * Lists the React packages that every build starts from, which the application then extends with
 * its own.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The package list that React Native's autolinking generates in a Gradle build: React Native's
 * own package and the linked native libraries (the app adds Lottie itself).
 */
public class PackageList {

  /**
   * The host is ignored; every host gets the same list.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    // Copied into an ArrayList because Arrays.asList alone is fixed-size, and a caller's add would
    // throw.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
        new MainReactPackage(),
        new RNGestureHandlerPackage()));
  }
}
