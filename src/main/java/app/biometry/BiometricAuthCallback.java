/*
 * Turns fingerprint scan results from the platform into the dialog's visible state and into the JS
 * promise. FingerprintAuthenticator creates one instance per scan and passes in the promise and
 * the dialog. Each callback casts the dialog back to BiometryDialog to tint its icon, set its text
 * or dismiss it. Success resolves the promise with result 1, and each handled error resolves it
 * with result 0 and a reason string. Failed and help events only change the dialog and leave the
 * scan and the promise running.
 */
package app.biometry;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

@TargetApi(Build.VERSION_CODES.M)
public class BiometricAuthCallback extends FingerprintManager.AuthenticationCallback {
    /**
     * Resolved by success or by an error, but never by the failed or help callbacks, so a rejected
     * finger leaves it pending.
     */
    public Promise promise;
    public AuthDialog dialog;

    /**
     * Marker interface with no methods; every callback here casts it to BiometryDialog, so any
     * other implementation would throw ClassCastException.
     */
    public interface AuthDialog {}

    public BiometricAuthCallback(Promise promise, AuthDialog dialogFragment) {
        this.promise = promise;
        this.dialog = dialogFragment;
    }

    @Override
    public void onAuthenticationError(int errCode, CharSequence errString) {
        Log.e("[Fingerprint auth]", "error code:" +  errString);
        super.onAuthenticationError(errCode, errString);
        BiometryDialog biometryDialog = (BiometryDialog) this.dialog;
        // A cancel while the dialog is paused comes from its own onPause, and onResume scans again.
        if (errCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && !biometryDialog.isResumed()) return;
        biometryDialog.descriptionView.setText(errString.toString());
        biometryDialog.dismiss();
        WritableMap options = Arguments.createMap();
      String reason ="";
       // Each named code maps to one reason, e.g. a permanent lockout resolves {result: 0, reason:
       // "BiometryLockout"}; any code not listed becomes BiometryUnrecoverableError.
       if (errCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
            options.putInt("result", 0);
            reason =  "BiometryLockout";
          } else if (errCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            // Tells a press on the dialog's cancel button apart from a system cancel
            boolean manually =  biometryDialog.cancelledManually;
            options.putInt("result",0);
            options.putString("reason",manually ? "BiometryCancelManually":"BiometryCancel");
            promise.resolve(options);
            // Cleared so that a later system cancel on the same dialog is not reported as a manual
            // one.
            biometryDialog.cancelledManually = false;
            return;
          }
          else if (errCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            options.putInt("result", 0);
            reason =  "BiometryTryTooManyTimes";
          } else {
        reason =  "BiometryUnrecoverableError";
        options.putInt("result", 0);
      }

      options.putString("reason", reason);
      promise.resolve(options);
    }


    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        BiometryDialog biometryDialog = (BiometryDialog) this.dialog;
        // The red tint marks a rejected finger, while the scan keeps listening for another try.
        biometryDialog.iconView.setColorFilter(Color.RED);
        biometryDialog.descriptionView.setText("Not recognized. Try again.");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        String help = helpString.toString();
        BiometryDialog biometryDialog = (BiometryDialog) this.dialog;
        biometryDialog.iconView.setColorFilter(Color.RED);
        biometryDialog.descriptionView.setText(help);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        BiometryDialog biometryDialog = (BiometryDialog) this.dialog;
        // Clears the cancellation signal, so the cancel in the dialog's onPause finds nothing left
        // to cancel.
        biometryDialog.authenticator.cancel();
        biometryDialog.dismiss();
        WritableMap options = Arguments.createMap();
        options.putInt("result", 1);
        promise.resolve(options);
    }
}
