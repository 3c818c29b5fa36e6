/*
 * Builds the deep link that a tapped notification opens, and holds the launch dialog that several
 * screens share through one process-wide field.
 */
package app.common;

import android.app.Dialog;
import android.net.Uri;

import org.json.JSONObject;

public final class AppSupport {

  /**
   * The launch-screen dialog that ShowLaunchScreen shows and HideLaunchScreen dismisses.
   */
  public static Dialog launchDialog;

  /**
   * The link a notification opens: empty without an event, otherwise one in the app's own scheme
   * that names the event and carries all the extras as JSON.
   */
  public static String resolveNotificationUrl(String eventName, JSONObject data, String extrasJson) {
    if (eventName == null || eventName.isEmpty()) {
      return "";
    }
    return new Uri.Builder().scheme("mmmobile").authority(eventName)
        .appendQueryParameter("details", extrasJson).build().toString();
  }
}
