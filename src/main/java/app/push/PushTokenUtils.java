/*
 * Stores the device push token in the private "fcm" shared preferences and checks whether Google
 * Play services can be used. getDeviceToken returns null until saveDeviceToken has run.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushTokenUtils {

  public static String getDeviceToken(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
    return prefs.getString("deviceToken", null);
  }

  public static void saveDeviceToken(String deviceToken, Context context) {
    SharedPreferences prefs = context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("deviceToken", deviceToken);
    // commit writes synchronously, so the token is stored by the time the method returns.
    editor.commit();
  }

  public static boolean checkPlayServices(Activity context) {
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    int result = googleAPI.isGooglePlayServicesAvailable(context);
    // A problem the user can fix shows the Play services error dialog with request code 9999, and
    // any other problem finishes the activity. In both cases the caller gets false.
    if (result != ConnectionResult.SUCCESS) {
      if (googleAPI.isUserResolvableError(result)) {
        googleAPI.getErrorDialog(context, result, 9999).show();
      } else {
        context.finish();
      }
      return false;
    }
    googleAPI.makeGooglePlayServicesAvailable(context);
    return true;
  }

}
