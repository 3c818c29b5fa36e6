/*
 * Gives JavaScript a native module named "BiometryAuth" that reports whether fingerprint
 * authentication can be used and runs it. Both React methods first call isFingerprintAvailable,
 * which returns one of the status strings below. Those strings are also exported as constants, so
 * JavaScript can compare reasons. Below Android P, authenticate builds an AES cipher that needs
 * user authentication and passes it, with the promise, to a BiometryDialog. On P and later it
 * shows the system BiometricPrompt, with a callback that holds the promise. Failures found here
 * resolve with result 0 and a reason instead of rejecting.
 */
package com.cisco.enb.mmmobile.biometry;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import app.biometry.BiometricPromptCallback;
import app.biometry.BiometryDialog;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class BiometryModule extends ReactContextBaseJavaModule {

    /**
     * Each value is both a status returned by isFingerprintAvailable and the "reason" string sent
     * to JavaScript.
     */
    private static final String BIOMETRY_LOCKOUT = "BiometryLockout";
    private static final String BIOMETRY_NO_PREMISSION = "BiometryNOPermission";
    private static final String BIOMETRY_NOT_AVAILABLE = "BiometryNotAvailable";
    private static final String BIOMETRY_NOT_ENROLLED = "BiometryNotEnrolled";
    private static final String BIOMETRY_PASSCODE_NOT_SET = "BiometryPasscodeNotSet";
    private static final String BIOMETRY_RECOVERABLE_ERROR = "BiometryRecoverableError";
    private static final String BIOMETRY_SUPPORT = "BiometrySupport";
    private static final String BIOMETRY_USER_FALLBACK = "BiometryUserFallback";
    private static final String BIOMETRY_WRONG_FINGERPRINT = "BiometryWrongFingerprint";
    private static final String BIOMETRY_CANCEL_MANUALLY = "BiometryCancelManually";

    public static final String TOUCHID = "TouchID";
    public static final String NONE = "None";
    public static final String FRAGMENT_TAG = "fingerprint_dialog";

    /**
     * Filled lazily by getKeyguardManager and reused after the first successful lookup.
     */
    public KeyguardManager keyguardManager;

    public BiometryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BiometryAuth";
    }

    @Override
    public Map<String, Object> getConstants() {
        // BIOMETRY_CANCEL_MANUALLY is not put in this map, so JavaScript sees it only as the
        // literal reason string.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("BIOMETRY_LOCKOUT", BIOMETRY_LOCKOUT);
        constants.put("BIOMETRY_NO_PREMISSION", BIOMETRY_NO_PREMISSION);
        constants.put("BIOMETRY_NOT_AVAILABLE", BIOMETRY_NOT_AVAILABLE);
        constants.put("BIOMETRY_NOT_ENROLLED", BIOMETRY_NOT_ENROLLED);
        constants.put("BIOMETRY_PASSCODE_NOT_SET", BIOMETRY_PASSCODE_NOT_SET);
        constants.put("BIOMETRY_RECOVERABLE_ERROR", BIOMETRY_RECOVERABLE_ERROR);
        constants.put("BIOMETRY_SUPPORT", BIOMETRY_SUPPORT);
        constants.put("BIOMETRY_USER_FALLBACK", BIOMETRY_USER_FALLBACK);
        constants.put("BIOMETRY_WRONG_FINGERPRINT", BIOMETRY_WRONG_FINGERPRINT);
        return constants;
    }

    @ReactMethod
    public void getSupportedBiometryType(final Promise promise) {

        Activity currentActivity = getCurrentActivity();

        // With no activity this method rejects, while authenticate's availability path resolves
        // with a reason instead.
        if (currentActivity == null) {
            promise.reject("Auth error", "No current activity");
            return;
        }

        try {
            WritableMap info = Arguments.createMap();

            // All statuses other than support collapse to "None". For example, BiometryNotEnrolled
            // resolves as {type: "None"}, and BiometrySupport resolves as {type: "TouchID"}.
            String available = isFingerprintAvailable();
            if (available.equals(BIOMETRY_SUPPORT))
                info.putString("type", TOUCHID);
            else
                info.putString("type", NONE);

            promise.resolve(info);
        } catch (Exception ex) {
            Log.e("AUTH_FAILED", "Failed to get biometry type");
            promise.reject("Auth error", ex);
        }
    }

    @ReactMethod
    public void authenticate(final ReadableMap options, final Promise promise) {
        // Both branches below test this one value, so exactly one of them runs when biometry is
        // supported.
        int sdk = Build.VERSION.SDK_INT;
        WritableMap info = Arguments.createMap();
        // Any status other than support goes to the final else. For example, a phone with no
        // enrolled finger resolves {result: 0, reason: "BiometryNotEnrolled"}.
        String available = isFingerprintAvailable();
        if (available.equals(BIOMETRY_SUPPORT)) {
            if (sdk < Build.VERSION_CODES.P) {
                Activity currentActivity = getCurrentActivity();
                if (currentActivity == null) return;

                // Set up the crypto object for later. The object will be authenticated by use
                // of the fingerprint.
                Cipher cipher = null;
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
                    );
                    // An AndroidKeyStore KeyStore must be loaded with a null parameter before use.
                    keyStore.load(null);
                    // Set the alias of the entry in Android KeyStore where the key will
                    // appear and the constrains (purposes) in the constructor of the Builder
                    keyGenerator.init(new KeyGenParameterSpec.Builder("example_key",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
                    keyGenerator.generateKey();

                    // The transformation has to match the block mode and padding the key was
                    // created with, or keystore rejects it at init.
                    cipher = Cipher.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    // Reloaded so that getKey sees the key just generated. Keystore keys have no
                    // password, so null is passed.
                    keyStore.load(null);
                    cipher.init(Cipher.ENCRYPT_MODE,
                            keyStore.getKey("example_key",
                                    null));
                } catch (Exception e) {
                    Log.e("", "");
                }

                // Any exception in the block above leaves cipher null, and the caller then gets
                // BiometryNotAvailable.
                if (cipher == null) {
                    info.putInt("result", 0);
                    info.putString("reason", BIOMETRY_NOT_AVAILABLE);
                    promise.resolve(info);
                    return;
                }


                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

                BiometryDialog fingerprintDialog = new BiometryDialog();
                // The dialog takes over the promise, so settling it after a fingerprint attempt is
                // left to BiometryDialog.
                fingerprintDialog.promise = promise;
                fingerprintDialog.fingerprintManager = (FingerprintManager) currentActivity.getSystemService(Context.FINGERPRINT_SERVICE);
                fingerprintDialog.cryptoObject = cryptoObject;


                // The JavaScript options "reason" and "cancelTitle" are used only on this pre-P
                // path; the P-and-later prompt uses fixed texts.
                fingerprintDialog.subtitle = options.getString("reason");
                fingerprintDialog.cancelLabel = options.getString("cancelTitle");
                // Uses the platform android.app FragmentManager, not the support library one.
                fingerprintDialog.show(currentActivity.getFragmentManager(), FRAGMENT_TAG);

            }if(sdk >= Build.VERSION_CODES.P) {
                // Success and error results of the prompt are resolved through this callback,
                // which holds the promise.
                final BiometricPromptCallback callback = new BiometricPromptCallback(promise);

                BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(getReactApplicationContext())
                        .setTitle("Biometric Authentication")
                        .setSubtitle("Authentication is required to continue")
                        .setDescription("This app uses biometric authentication to protect your data.")
                        .setNegativeButton("Cancel", getReactApplicationContext().getMainExecutor(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the main executor when Cancel is tapped and resolves
                                // {result: 0, reason: "BiometryCancelManually"}.
                                info.putInt("result", 0);
                                info.putString("reason", BIOMETRY_CANCEL_MANUALLY);
                                promise.resolve(info);
                                return;
                            }
                        })
                        .build();

                try {
                    // A new CancellationSignal is made for each call and not kept, so nothing in
                    // this module can cancel the prompt later.
                    biometricPrompt.authenticate(getCancellationSignal(), getReactApplicationContext().getMainExecutor(), callback);

                }catch (IllegalArgumentException ex){
                    // An IllegalArgumentException from authenticate is reported as
                    // BiometryNotAvailable and resolved, not rejected.
                    Log.e(BIOMETRY_NOT_AVAILABLE, "Fingerprint is not available");
                    info.putInt("result", 0);
                    info.putString("reason", BIOMETRY_NOT_AVAILABLE);
                    promise.resolve(info);
                    return;
                }
            }
        } else {
            info.putInt("result", 0);
            info.putString("reason", available);
            promise.resolve(info);
        }


    }

    /**
     * Returns the first failing status, checked in a fixed order, or BiometrySupport. Having no
     * current activity gives BiometryNotAvailable.
     */
    private String isFingerprintAvailable() {
        int sdk = Build.VERSION.SDK_INT;
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) return BIOMETRY_NOT_AVAILABLE;

        KeyguardManager keyguardManager = getKeyguardManager();

        if (sdk < Build.VERSION_CODES.P) {
            FingerprintManager fingerprintManager = (FingerprintManager) currentActivity.getSystemService(Context.FINGERPRINT_SERVICE);
            // Below P, each of these counts as not available: a missing service, no sensor, an
            // unknown keyguard, or no secure lock screen. Enrollment is checked only after they
            // pass.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || keyguardManager == null ||
                    !keyguardManager.isKeyguardSecure()) {
                return BIOMETRY_NOT_AVAILABLE;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return BIOMETRY_NOT_ENROLLED;
            }

            return BIOMETRY_SUPPORT;
        } else if (sdk >= Build.VERSION_CODES.P) {
            PackageManager packageManager = getReactApplicationContext().getPackageManager();
            // A null keyguard manager passes this test; only a lock screen known to be insecure
            // fails it.
            if(keyguardManager != null && !keyguardManager.isKeyguardSecure()){
                return BIOMETRY_NOT_AVAILABLE;
            }
            // Without the USE_BIOMETRIC permission the status is "BiometryNOPermission".
            if (ContextCompat.checkSelfPermission(getReactApplicationContext(), android.Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
                return BIOMETRY_NO_PREMISSION;
            }
            // Only the fingerprint system feature counts; a device without it falls through to
            // BiometryNotAvailable below.
            if(packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                return BIOMETRY_SUPPORT;
            }
        }
        return BIOMETRY_NOT_AVAILABLE;
    }

    private KeyguardManager getKeyguardManager() {

        // Once cached, the stored manager is returned even if the current activity has changed
        // since.
        if (keyguardManager != null) return keyguardManager;

        Activity currentActivity = getCurrentActivity();

        // Returns null without caching, so a later call with an activity can still fill the field.
        if (currentActivity == null) return null;

        keyguardManager = (KeyguardManager) currentActivity.getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager;

    }

    private CancellationSignal getCancellationSignal(){
        // A fresh signal on every call; callers never share one.
        return new CancellationSignal();
    }

}
