/*
 * Starts and stops one fingerprint scan at a time on behalf of BiometryDialog. authenticate makes
 * a fresh cancellation signal and a fresh callback for each scan, so every resume gets its own
 * pair. cancel fires the current signal and drops it. When the platform call throws, the promise
 * is rejected at once and the dialog is closed.
 */
package app.biometry;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import com.facebook.react.bridge.Promise;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator {

    public FingerprintManager fingerprintManager;
    public BiometricAuthCallback.AuthDialog dialog;
    public CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(FingerprintManager fingerprintManager, BiometricAuthCallback.AuthDialog dialog) {
        this.fingerprintManager = fingerprintManager;
        this.dialog = dialog;
    }

    public void authenticate(FingerprintManager.CryptoObject cryptoObject, Promise promise) {
        // A new signal for each scan, because a CancellationSignal stays cancelled once it has
        // been cancelled.
        this.cancellationSignal = new CancellationSignal();
        BiometricAuthCallback callback = new BiometricAuthCallback(promise, dialog);
        try {
            this.fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, callback, null);
        } catch(Exception e) {
            Log.e("", "Failed to do authentication");
            // No scan runs, so the sign-in ends here: JS gets a rejection and the dialog closes.
            promise.reject("Auth error", e);
            ((BiometryDialog) dialog).dismiss();
        }

    }

    public void cancel() {
        // Null means no scan is running or it was already cancelled, so repeated calls do nothing.
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }
}
