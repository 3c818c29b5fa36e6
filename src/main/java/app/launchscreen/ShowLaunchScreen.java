package app.launchscreen;

import android.app.Activity;
import android.app.Dialog;

import androidx.core.content.ContextCompat;

import app.common.AppSupport;

import com.cisco.dnacentercloud.R;

public final class ShowLaunchScreen implements Runnable {

  public final Activity activity;

  public ShowLaunchScreen(Activity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    // Nothing is shown for a finishing activity, because a dialog cannot be shown on it, nor while
    // the launch screen is already showing.
    if (!activity.isFinishing() && (AppSupport.launchDialog == null || !AppSupport.launchDialog.isShowing())) {
        // Stored in AppSupport so HideLaunchScreen can find and dismiss it.
        AppSupport.launchDialog = new Dialog(activity,R.style.LaunchScreenContinueTheme);
        AppSupport.launchDialog.setContentView(R.layout.launch_screen_continue);
        AppSupport.launchDialog.setCancelable(false);

      if(!AppSupport.launchDialog.isShowing())
      {
          int color = ContextCompat.getColor(activity, R.color.launch_screen_background);
          // Tints the status bar to match the launch screen background.
          activity.getWindow().setStatusBarColor(color);
          AppSupport.launchDialog.show();
      }
    }
  }
}
