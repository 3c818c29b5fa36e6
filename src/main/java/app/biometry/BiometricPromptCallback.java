/*
 * Receives BiometricPrompt results on Android P and later, and resolves the JS promise with the
 * same result and reason map as the fingerprint dialog path. Each error resolves with result 0 and
 * one of four reasons, and success resolves with result 1. Failed and help events only go to the
 * superclass, so the system prompt deals with them and the promise stays pending.
 */
package app.biometry;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

@TargetApi(Build.VERSION_CODES.P)
public class BiometricPromptCallback extends BiometricPrompt.AuthenticationCallback {

    public Promise promise;

    public BiometricPromptCallback(Promise promise) {
        this.promise = promise;
    }

    @Override
    public void onAuthenticationError(int errCode, CharSequence errString) {
        Log.e("[Biometric auth error:]", "" + errString);
        super.onAuthenticationError(errCode, errString);
        WritableMap options = Arguments.createMap();
        String reason = "";
        // Codes other than the three named ones, such as a timeout or a hardware error, map to
        // BiometryUnrecoverableError. A cancel always reports BiometryCancel, because this path
        // has no manual-cancel flag.
        if (errCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
            reason = "BiometryLockout";
            options.putInt("result", 0);
        } else if (errCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
            reason = "BiometryCancel";
            options.putInt("result", 0);
        } else if (errCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT) {
            reason = "BiometryTryTooManyTimes";
            options.putInt("result", 0);
        } else {
            reason = "BiometryUnrecoverableError";
            options.putInt("result", 0);
        }
        options.putString("reason", reason);
        promise.resolve(options);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        WritableMap options = Arguments.createMap();
        options.putInt("result", 1);
        promise.resolve(options);
    }
}
