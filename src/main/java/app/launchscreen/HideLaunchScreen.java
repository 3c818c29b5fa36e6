/*
 * Closes the launch-screen dialog shared through AppSupport if it is showing, then clears the
 * reference. Dismiss is skipped for a finishing activity, but the reference is still cleared.
 */
package app.launchscreen;

import android.app.Activity;

import app.common.AppSupport;

public final class HideLaunchScreen implements Runnable {

  public final Activity activity;

  public HideLaunchScreen(Activity activity) {
    this.activity = activity;
  }

  @Override public void run() {

    if (AppSupport.launchDialog != null) {
      if(AppSupport.launchDialog.isShowing()) {
        if (!activity.isFinishing()) {
          AppSupport.launchDialog.dismiss();
        }
        AppSupport.launchDialog = null;
      }
    }
  }
}
