package host;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for React Native's SoLoader: a JVM has no Android native libraries to load, so
 * init does nothing and every library counts as loaded.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

  /**
   * The context, flags, loader and deny list are all ignored.
   */
  @Implementation
  protected static void init(Context context, int flags, SoFileLoader loader, String[] denyList) {
  }

  @Implementation
  protected static boolean loadLibrary(String name, int flags) {
    return true;
  }
}
