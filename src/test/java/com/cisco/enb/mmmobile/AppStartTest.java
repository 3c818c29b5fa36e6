/*
 * Checks start-up end to end: which packages and modules the application registers, how the
 * launcher stores a notification and hands on to MainActivity, what MainActivity shows and secures
 * on creation, how Play services availability decides between requesting a push token and
 * finishing, and how the launch-screen module shows and hides its dialog.
 */
package com.cisco.enb.mmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.common.AppSupport;

import com.cisco.dnacentercloud.R;
import com.cisco.enb.mmmobile.launch.LaunchScreenModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.google.android.gms.common.ConnectionResult;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import host.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStartTest extends AppProcess {

  /**
   * Firebase asks for the token on its own threads; on this host the request ends at the
   * installation auth token, which it logs. Nothing else logs that.
   */
  private static boolean tokenRequested() throws InterruptedException {
    // Polls up to 100 times at 50 ms, about five seconds, because the request finishes on other
    // threads; a false result always costs the whole wait.
    for (int i = 0; i < 100; i++) {
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseInstanceId")) {
        if (item.msg.equals("Failed to get FIS auth token")) {
          return true;
        }
      }
      Thread.sleep(50);
    }
    return false;
  }

  @Test
  public void applicationRegistersEveryPackageAndItsModules() {
    List<String> packages = new ArrayList<>();
    for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      packages.add(reactPackage.getClass().getSimpleName());
    }
    // containsAll lets the list hold more packages than these; packages are compared by simple
    // class name.
    assertTrue(packages.containsAll(Arrays.asList("MainReactPackage", "RNGestureHandlerPackage",
        "LottiePackage", "PushNotificationPackage", "ModulesPackage", "AdditionalModulesPackage",
        "LaunchScreenPackage", "ExtraModulesPackage", "BiometryPackage")));
    // These are the names JavaScript uses, so this checks that each package's modules reached the
    // registry, not only that the package was listed.
    for (String module : new String[] {"MMReact", "MMAuth", "CiscoStorage", "PushNotification",
        "BiometryAuth", "LaunchScreen", "RNGestureHandlerModule"}) {
      assertTrue(module, js.registry.hasModule(module));
    }
  }

  @Test
  public void launchKeepsANotificationsExtrasAndOpensTheMainActivity() {
    // Both eventId and details are set, and the launcher keeps these extras as a notification.
    Intent launch = new Intent(Intent.ACTION_MAIN).putExtras(notification("alarm", "{}"));
    LaunchScreenActivity launcher =
        Robolectric.buildActivity(LaunchScreenActivity.class, launch).setup().get();

    assertEquals("alarm", handler.extras.getString("eventId"));
    assertEquals(MainActivity.class.getName(),
        shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    assertTrue(launcher.isFinishing());

    // Cleared first so the extras from the launch above cannot pass the null check; an intent with
    // only eventId must leave nothing stored.
    handler.setExtras(null);
    Robolectric.buildActivity(LaunchScreenActivity.class, new Intent().putExtra("eventId", "x"))
        .setup();
    assertNull("a single extra is no notification", handler.extras);
  }

  @Test
  public void mainActivityShowsLaunchScreenSecuresWindowAndHandsNotificationToReact()
      throws InterruptedException {
    Bundle pending = notification("alarm", "{}");
    // Set before the activity is built so that onCreate finds it; assertSame below shows the very
    // same Bundle reaches the root view's app properties under notification.
    handler.setExtras(pending);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    Dialog launchDialog = AppSupport.launchDialog;
    assertTrue(launchDialog.isShowing());
    assertEquals(ContextCompat.getColor(activity, R.color.launch_screen_background),
        activity.getWindow().getStatusBarColor());
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    ReactRootView root =
        (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(root instanceof RNGestureHandlerEnabledRootView);
    assertSame(pending, root.getAppProperties().getBundle("notification"));
    // This host has no Play services: their resolution dialog shows over the launch screen.
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    // The last shown dialog is taken because the launch dialog was shown first and stays open
    // beneath it.
    Dialog playServices = shown.get(shown.size() - 1);
    assertTrue(playServices instanceof AlertDialog && playServices.isShowing());
    assertFalse(activity.isFinishing());
    // A false result here always runs the full polling wait of tokenRequested.
    assertFalse("no token without Play services", tokenRequested());
  }

  @Test
  public void playServicesDecideBetweenTokenRequestAndFinish() throws InterruptedException {
    // The shadow's result is static; startProcess resets it before the next test.
    ShadowGoogleApiAvailability.result = ConnectionResult.SUCCESS;
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertFalse(activity.isFinishing());
    assertTrue("the push token is requested", tokenRequested());

    ShadowGoogleApiAvailability.result = ConnectionResult.INTERNAL_ERROR;
    // With this result a new activity finishes at once, unlike the missing-services case above,
    // which keeps the activity and shows a dialog.
    assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
  }

  @Test
  public void restartHandsAPendingNotificationToTheHandler() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    main.pause().stop();
    handler.setExtras(notification("alarm", "{}"));
    // Only restart runs here, not create, so the restart path alone must read the stored extras,
    // open their link from the application and clear them.
    main.restart();

    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("alarm", view.getData().getHost());
    assertNull(handler.extras);
  }

  @Test
  public void launchScreenModuleShowsAndHidesOverTheCurrentActivity() {
    LaunchScreenModule module = js.module("LaunchScreen");
    module.show();
    // Without a current activity the module does nothing rather than failing.
    assertNull("no activity, nothing shown", AppSupport.launchDialog);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // onHostResume makes this activity the context's current one, which show and hide use; hide
    // dismisses the dialog and clears the static field, and the next show makes a new dialog.
    js.context.onHostResume(activity);
    Dialog shown = AppSupport.launchDialog;
    module.hide();
    assertFalse(shown.isShowing());
    assertNull(AppSupport.launchDialog);
    module.show();
    assertTrue(AppSupport.launchDialog.isShowing());
  }
}
