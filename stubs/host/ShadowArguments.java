package host;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for React Native's Arguments: its native maps and arrays live in the JS bridge's
 * native library, so the maps and arrays handed to JavaScript are React Native's pure-Java ones.
 */
@Implements(Arguments.class)
public class ShadowArguments {

  @Implementation
  protected static WritableMap createMap() {
    // React Native returns a WritableNativeMap here, and this stub returns a JavaOnlyMap instead.
    return new JavaOnlyMap();
  }

  @Implementation
  protected static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
