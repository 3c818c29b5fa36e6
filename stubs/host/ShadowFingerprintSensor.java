package host;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Host stand-in for the device's fingerprint sensor, on top of Robolectric's FingerprintManager
 * shadow: like the system service, it answers the cancelling of a running scan with
 * FINGERPRINT_ERROR_CANCELED, and it keeps the scan's callback so a test can play the sensor's
 * errors and help messages.
 */
@Implements(FingerprintManager.class)
public class ShadowFingerprintSensor extends ShadowFingerprintManager {

  public static FingerprintManager.AuthenticationCallback callback;

  @Implementation
  @Override
  protected void authenticate(FingerprintManager.CryptoObject crypto, CancellationSignal cancel,
      int flags, FingerprintManager.AuthenticationCallback callback, Handler handler) {
    super.authenticate(crypto, cancel, flags, callback, handler);
    ShadowFingerprintSensor.callback = callback;
    cancel.setOnCancelListener(() -> {
      // Only the scan whose callback is still current reports the cancel, so cancelling twice,
      // after a success or after a newer scan, gives no error.
      if (ShadowFingerprintSensor.callback == callback) {
        ShadowFingerprintSensor.callback = null;
        callback.onAuthenticationError(
            FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.");
      }
    });
  }

  /** A recognised finger ends the scan, so cancelling it afterwards reports nothing. */
  @Override
  public void authenticationSucceeds() {
    callback = null;
    super.authenticationSucceeds();
  }
}
