/*
 * Calls the MMReact, MMAuth, CiscoStorage and PushNotification modules as JavaScript would and
 * checks their constants, stored values and the system intents they start.
 */
package com.cisco.enb.mmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.cisco.enb.mmmobile.notification.PushNotificationModule;
import com.cisco.enb.mmmobile.util.MMReactModule;
import com.cisco.enb.mmmobile.util.auth.AuthModule;
import com.cisco.enb.mmmobile.util.storage.CiscoStorageModule;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class JsModulesTest extends AppProcess {

  @Test
  public void mmReactDescribesTheAppAndTheDevice() {
    Map<String, Object> constants = js.<MMReactModule>module("MMReact").getConstants();
    assertEquals("1.0", constants.get("appVersion"));
    // An int constant: assertEquals boxes 1 to Integer, so a Long or Double value would fail.
    assertEquals(1, constants.get("buildVersion"));
    assertEquals(app.getPackageName(), constants.get("bundleIdentifier"));
    assertEquals(false, constants.get("isTablet"));
    assertEquals(Build.VERSION.RELEASE, constants.get("osVersion"));
    assertEquals(Build.MODEL, constants.get("deviceModel"));
    // Only the type is checked because the value depends on the host.
    assertTrue(constants.get("isEmulator") instanceof Boolean);
    assertTrue(constants.get("isJailBroken") instanceof Boolean);
    ReadableArray servers = (ReadableArray) constants.get("servers");
    assertEquals("the build flag is on: the store build lists prod only", 1, servers.size());
    assertEquals("prod", servers.getMap(0).getString("type"));
  }

  @Test
  @Config(qualifiers = "sw600dp")
  public void mmReactTellsATabletBySmallestWidth() {
    // The sw600dp qualifier gives a smallest width of 600 dp, which the module counts as a tablet;
    // the default configuration counts as a phone.
    assertEquals(true, js.<MMReactModule>module("MMReact").getConstants().get("isTablet"));
  }

  @Test
  public void mmReactKeepsTheSessionTokenAndExits() {
    MMReactModule react = js.module("MMReact");
    react.setSessionToken("session-1");
    // The token is static and read without a module instance; notifyLoggedOut sets it back to
    // null.
    assertEquals("session-1", MMReactModule.getSessionToken());
    react.notifyLoggedOut();
    assertNull(MMReactModule.getSessionToken());
    react.exitApp();
    // Robolectric records the kill instead of ending the test process.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void mmAuthMakesVerifiersAndTheirChallenges() {
    AuthModule auth = js.module("MMAuth");
    auth.getRandomString(32, promise());
    auth.getRandomString(32, promise());
    String verifier = (String) resolved.get(0);
    // 32 random bytes in unpadded base64url make 43 characters, since 32 × 4 / 3 rounds up to 43;
    // a second call gives a different string.
    assertTrue(verifier, verifier.matches("[A-Za-z0-9_-]{43}"));
    assertNotEquals(verifier, resolved.get(1));

    // RFC 7636, appendix B.
    auth.getChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk", promise());
    // The challenge is the unpadded base64url SHA-256 digest of the verifier, 43 characters for
    // its 32 bytes.
    assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM", resolved.get(2));
    assertTrue(auth.logout("user"));
  }

  @Test
  public void ciscoStorageReadsBackValuesAndTheTheme() {
    CiscoStorageModule storage = js.module("CiscoStorage");
    // An unset key resolves null; setStorageValue takes the value first and the key second.
    storage.getStorageValue("user", promise());
    assertNull(resolved.get(0));
    storage.setStorageValue("ada", "user");
    storage.getStorageValue("user", promise());
    assertEquals("ada", resolved.get(1));

    assertEquals("Default", storage.getConstants().get("currentTheme"));
    storage.setStorageValue("Dark", "currentTheme");
    // A second module on the same context reads Dark, so the theme comes from storage when
    // constants are built, not from per-instance state.
    assertEquals("Dark", new CiscoStorageModule(js.context).getConstants().get("currentTheme"));
  }

  @Test
  public void pushNotificationFollowsTheSystemSettingAndOpensIt() {
    PushNotificationModule push = js.module("PushNotification");
    push.isPushNotificationEnabled(promise());
    shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    push.isPushNotificationEnabled(promise());
    // Notifications count as enabled until the system setting is turned off.
    assertEquals(true, resolved.get(0));
    assertEquals(false, resolved.get(1));

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    js.context.onHostResume(activity);
    push.openNotificationSettings();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    // At the default SDK level the package goes in the platform's APP_PACKAGE extra.
    assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
    assertEquals(app.getPackageName(),
        settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
    push.openNotificationSettings();
    settings = shadowOf(activity).getNextStartedActivity();
    // At SDK 25 the intent carries app_package and app_uid instead, with no APP_PACKAGE extra.
    assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
    assertEquals(app.getApplicationInfo().uid, settings.getIntExtra("app_uid", -1));
    assertFalse(settings.hasExtra("android.provider.extra.APP_PACKAGE"));
  }
}
