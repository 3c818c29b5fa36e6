/*
 * Drives the BiometryAuth module as JavaScript would, against a plain activity made current in the
 * React context, and checks what each request settles with. From API 28 the module uses the system
 * BiometricPrompt, driven through ShadowBiometricPrompt; below that it shows its own
 * BiometryDialog over FingerprintManager, driven through ShadowFingerprintSensor. Lock screen,
 * permission, sensor and keystore are switched one at a time to show which result each gives.
 */
package com.cisco.enb.mmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.biometry.BiometryDialog;

import com.cisco.dnacentercloud.R;
import com.cisco.enb.mmmobile.biometry.BiometryModule;
import com.facebook.react.bridge.JavaOnlyMap;

import host.AndroidKeyStoreProvider;
import host.ShadowFingerprintSensor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.util.TreeMap;

/**
 * Every test gets the fingerprint sensor shadow; one test swaps in RefusedSensor through its own
 * Config.
 */
@Config(shadows = ShadowFingerprintSensor.class)
public class BiometryTest extends AppProcess {

  private BiometryModule biometry;
  private ActivityController<Activity> screen;
  private Activity activity;

  @Before
  public void openSignIn() {
    biometry = js.module("BiometryAuth");
    screen = Robolectric.buildActivity(Activity.class).setup();
    activity = screen.get();
    js.context.onHostResume(activity);
    // Added in every test because one test removes the provider; addProvider leaves an already
    // installed provider in place, so repeating it changes nothing.
    Security.addProvider(new AndroidKeyStoreProvider());
  }

  private void secureLockScreen() {
    shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
  }

  /**
   * The three conditions the supported-type test adds one at a time: a secure lock screen, the
   * USE_BIOMETRIC permission and the fingerprint feature.
   */
  private void fingerprintAvailable() {
    secureLockScreen();
    shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
  }

  private String lastResult() {
    // Runs callbacks posted to the main thread first so a result settled there is seen; the last
    // entry is returned because resolved keeps every earlier one.
    shadowOf(Looper.getMainLooper()).idle();
    return resolved.isEmpty() ? "pending" : resolved.get(resolved.size() - 1).toString();
  }

  private void authenticate(String reason, String cancelTitle) {
    biometry.authenticate(JavaOnlyMap.of("reason", reason, "cancelTitle", cancelTitle), promise());
    // Idling lets the module's posted work show the prompt or dialog before the test acts on it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void constantsNameEveryReason() {
    // The TreeMap sorts the keys, so the text does not depend on the order of the map getConstants
    // returns.
    assertEquals("{BIOMETRY_LOCKOUT=BiometryLockout, BIOMETRY_NOT_AVAILABLE=BiometryNotAvailable, "
        + "BIOMETRY_NOT_ENROLLED=BiometryNotEnrolled, BIOMETRY_NO_PREMISSION=BiometryNOPermission, "
        + "BIOMETRY_PASSCODE_NOT_SET=BiometryPasscodeNotSet, "
        + "BIOMETRY_RECOVERABLE_ERROR=BiometryRecoverableError, BIOMETRY_SUPPORT=BiometrySupport, "
        + "BIOMETRY_USER_FALLBACK=BiometryUserFallback, "
        + "BIOMETRY_WRONG_FINGERPRINT=BiometryWrongFingerprint}",
        new TreeMap<>(biometry.getConstants()).toString());
  }

  @Test
  public void supportedTypeNeedsLockScreenPermissionAndFingerprint() {
    biometry.getSupportedBiometryType(promise());
    secureLockScreen();
    biometry.getSupportedBiometryType(promise());
    shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
    biometry.getSupportedBiometryType(promise());
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
    biometry.getSupportedBiometryType(promise());
    // One entry per call: lock screen alone, then with the permission, still give None, and
    // TouchID appears only once the fingerprint feature is added too.
    assertEquals("[{type=None}, {type=None}, {type=None}, {type=TouchID}]", resolved.toString());
  }

  @Test
  public void unavailableBiometryResolvesItsReason() {
    secureLockScreen();
    authenticate("Sign in", "Cancel");
    // The lock screen is secure but the permission is missing, and that reason is what the request
    // settles with.
    assertEquals("{result=0.0, reason=BiometryNOPermission}", lastResult());
  }

  @Test
  public void systemPromptResolvesSuccessOnlyAfterAFailedTry() {
    fingerprintAvailable();
    authenticate("Sign in", "Cancel");
    ShadowBiometricPrompt.failCurrentSessionOnce();
    // A failed try does not settle the request; only the later success resolves it.
    assertEquals("pending", lastResult());
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    assertEquals("{result=1.0}", lastResult());
  }

  @Test
  public void systemPromptErrorsResolveTheirReasons() {
    fingerprintAvailable();
    int[] errors = {BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT,
        BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT, BiometricPrompt.BIOMETRIC_ERROR_CANCELED,
        BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE};
    // Each pass starts a new session and idles, so the four settle in order: LOCKOUT gives
    // BiometryTryTooManyTimes, LOCKOUT_PERMANENT BiometryLockout, CANCELED BiometryCancel and
    // HW_UNAVAILABLE BiometryUnrecoverableError.
    for (int error : errors) {
      authenticate("Sign in", "Cancel");
      ShadowBiometricPrompt.authenticateCurrentSessionWithError(error, "error");
      lastResult();
    }
    assertEquals("[{result=0.0, reason=BiometryTryTooManyTimes}, {result=0.0, reason=BiometryLockout}, "
        + "{result=0.0, reason=BiometryCancel}, {result=0.0, reason=BiometryUnrecoverableError}]",
        resolved.toString());
  }

  @Test
  public void systemPromptCancelButtonResolvesManualCancel() {
    fingerprintAvailable();
    authenticate("Sign in", "Cancel");
    // The shadow has no way to press the negative button, so reflection reads the prompt's private
    // button info and calls its listener as a tap would.
    Object cancelButton =
        ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
    DialogInterface.OnClickListener listener = ReflectionHelpers.getField(cancelButton, "listener");
    listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
    assertEquals("{result=0.0, reason=BiometryCancelManually}", lastResult());
  }

  private ShadowFingerprintSensor sensor() {
    return Shadow.extract(activity.getSystemService(FingerprintManager.class));
  }

  /** Below API 28 the module shows its own fingerprint dialog. */
  private BiometryDialog fingerprintDialog(String cancelTitle) {
    // SDK_INT is forced to 27 so the module takes the FingerprintManager path; the returned
    // fragment is null when no dialog was added under that tag.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
    secureLockScreen();
    sensor().setIsHardwareDetected(true);
    sensor().setHasEnrolledFingerprints(true);
    authenticate("Confirm to continue", cancelTitle);
    return (BiometryDialog) activity.getFragmentManager().findFragmentByTag("fingerprint_dialog");
  }

  private static String text(BiometryDialog dialog, int id) {
    return ((TextView) dialog.getView().findViewById(id)).getText().toString();
  }

  @Test
  public void fingerprintDialogShowsTheRequestAndAcceptsARecognisedFinger() {
    BiometryDialog dialog = fingerprintDialog("Not now");
    // The title is not the reason passed: the reason appears as the subtitle, and the sensor line
    // starts as Touch Sensor.
    assertEquals("Sign in", text(dialog, R.id.fingerprint_title));
    assertEquals("Confirm to continue", text(dialog, R.id.fingerprint_subtitle));
    assertEquals("Not now", text(dialog, R.id.cancel_button));
    assertEquals("Touch Sensor", text(dialog, R.id.fingerprint_sensor_description));

    sensor().authenticationSucceeds();
    assertEquals("{result=1.0}", lastResult());
    // Success also removes the dialog fragment.
    assertFalse(dialog.isAdded());
  }

  @Test
  public void fingerprintDialogShowsRejectionsAndHelpAndStaysOpen() {
    BiometryDialog dialog = fingerprintDialog("Cancel");
    sensor().authenticationFails();
    assertEquals("Not recognized. Try again.", text(dialog, R.id.fingerprint_sensor_description));
    // An opaque red SRC_ATOP tint on the icon marks the rejection; the check relies on
    // PorterDuffColorFilter equality.
    assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP),
        dialog.iconView.getColorFilter());
    ShadowFingerprintSensor.callback.onAuthenticationHelp(1, "Move your finger slightly");
    assertEquals("Move your finger slightly", text(dialog, R.id.fingerprint_sensor_description));
    assertEquals("pending", lastResult());
    // Neither a rejection nor a help message settles the request or closes the dialog.
    assertTrue(dialog.isAdded());
  }

  @Test
  public void fingerprintDialogEndsOnCancelByButtonOrSystemAndOnLockout() {
    BiometryDialog dialog = fingerprintDialog("Cancel");
    dialog.getView().findViewById(R.id.cancel_button).performClick();
    assertEquals("{result=0.0, reason=BiometryCancelManually}", lastResult());

    // A new dialog per case: FINGERPRINT_ERROR_CANCELED maps to BiometryCancel and
    // FINGERPRINT_ERROR_LOCKOUT to BiometryTryTooManyTimes, the same reason the system prompt's
    // LOCKOUT gives.
    fingerprintDialog("Cancel");
    ShadowFingerprintSensor.callback.onAuthenticationError(
        FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Fingerprint operation canceled.");
    assertEquals("{result=0.0, reason=BiometryCancel}", lastResult());

    fingerprintDialog("Cancel");
    ShadowFingerprintSensor.callback.onAuthenticationError(
        FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts.");
    assertEquals("{result=0.0, reason=BiometryTryTooManyTimes}", lastResult());
  }

  @Test
  public void fingerprintScanStopsWhileTheAppIsAwayAndStartsAgainOnReturn() {
    fingerprintDialog("Cancel");
    screen.pause();
    // A null callback shows the scan stopped on pause; after resume, a success still settles the
    // same request.
    assertNull(ShadowFingerprintSensor.callback);
    screen.resume();
    assertEquals("pending", lastResult());
    sensor().authenticationSucceeds();
    assertEquals("{result=1.0}", lastResult());
  }

  /** A sensor that the system will not start, as for an app without the fingerprint permission. */
  @Implements(FingerprintManager.class)
  public static class RefusedSensor extends ShadowFingerprintSensor {
    /**
     * Throwing from authenticate, as the system does for a caller without the permission, makes
     * the module's start of the scan fail.
     */
    @Implementation
    @Override
    protected void authenticate(FingerprintManager.CryptoObject crypto, CancellationSignal cancel,
        int flags, FingerprintManager.AuthenticationCallback callback, Handler handler) {
      throw new SecurityException("Must have USE_FINGERPRINT permission");
    }
  }

  @Test
  @Config(shadows = RefusedSensor.class)
  public void fingerprintScanThatCannotStartRejectsAndCloses() {
    // The failed start rejects with code Auth error and the exception's message, and leaves no
    // dialog behind.
    assertNull(fingerprintDialog("Cancel"));
    assertEquals("rejected Auth error: Must have USE_FINGERPRINT permission", lastResult());
  }

  @Test
  public void fingerprintDialogWithoutCancelLabelHasNoCancelButton() {
    // With an empty cancel label the button is absent from the view, not just hidden, so
    // findViewById gives null.
    View cancel = fingerprintDialog("").getView().findViewById(R.id.cancel_button);
    assertNull(cancel);
  }

  @Test
  public void fingerprintPathWithoutTheKeystoreIsNotAvailable() {
    // Without a provider named AndroidKeyStore the fingerprint path reports BiometryNotAvailable
    // and shows no dialog; openSignIn adds the provider again for the next test.
    Security.removeProvider("AndroidKeyStore");
    assertNull(fingerprintDialog("Cancel"));
    assertEquals("{result=0.0, reason=BiometryNotAvailable}", lastResult());
  }
}
