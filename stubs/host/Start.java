package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.common.AppSupport;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

/**
 * The README's start command: runs the app in its host the way Android starts it (the launcher
 * activity from a launch intent that carries a notification, then the activity that it starts)
 * and prints what a user would see and what the app set up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        .putExtra("eventId", "alarm").putExtra("details", "{\"id\":7}");
    Activity launcher = start(launch);
    Intent next = shadowOf(launcher).getNextStartedActivity();
    print("launcher", launcher.getLocalClassName() + (launcher.isFinishing() ? ", finished" : ""));
    print("started", next.getComponent().getClassName());

    Activity main = start(next);
    Dialog launchDialog = AppSupport.launchDialog;
    print("launch-screen dialog showing", launchDialog != null && launchDialog.isShowing());
    print("FLAG_SECURE", (main.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    print("Play services", main.isFinishing() ? "unresolvable, activity finished"
        : ShadowDialog.getLatestDialog() != launchDialog ? "missing, resolution dialog shown"
        : "available, push token requested");
    ReactRootView root =
        (ReactRootView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    print("React root view", root.getClass().getName());
    print("launch options", root.getAppProperties());

    ReactInstanceManager manager =
        ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    // Building JsBridge creates the native modules and view managers without a JS engine, so no
    // JavaScript bundle is loaded or run.
    JsBridge js = new JsBridge(manager, app);
    Set<String> names = new TreeSet<>();
    for (NativeModule module : js.registry.getAllModules()) {
      names.add(module.getName());
    }
    print("native modules", names);
    names.clear();
    for (ViewManager viewManager : manager.getOrCreateViewManagers(js.context)) {
      names.add(viewManager.getName());
    }
    print("view managers", names);
  }

  private static Activity start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> activity =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(activity, intent).setup().get();
  }

  private static void print(String what, Object value) {
    System.out.println(what + ": " + value);
  }
}
