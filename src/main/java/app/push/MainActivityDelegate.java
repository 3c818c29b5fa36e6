/*
 * Passes a pending push notification to the React root as launch options. When
 * NotificationHandler's shared instance holds extras, they are wrapped under "notification";
 * otherwise null leaves the options empty.
 */
package app.push;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

public class MainActivityDelegate extends ReactActivityDelegate {

    public MainActivityDelegate(Activity activity, String mainComponentName) {
        super(activity, mainComponentName);
    }

    @Override
    public Bundle getLaunchOptions() {
        // Reads the extras without clearing them; only NotificationHandler.handle clears them.
        Bundle payload = NotificationHandler.HandlerHolder.instance.extras;
        if (payload != null) {
            Bundle bundle = new Bundle();
            bundle.putBundle("notification", payload);
            return bundle;
        }

        return null;
    }
}
