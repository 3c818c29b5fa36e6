package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for Google Play services, a program this host lacks: it reports them missing
 * until a test sets another result (SUCCESS: installed and up to date); reset puts them away.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

  public static int result = ConnectionResult.SERVICE_MISSING;

  public static void reset() {
    result = ConnectionResult.SERVICE_MISSING;
  }

  @Implementation
  protected int isGooglePlayServicesAvailable(Context context) {
    return result;
  }

  @Implementation
  protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
    // minVersion is ignored, so both overloads return the same preset result, where Play services
    // would compare its installed version.
    return result;
  }
}
