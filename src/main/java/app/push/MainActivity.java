/*
 * Hosts the React app and installs MainActivityDelegate, so launch options can carry a pending
 * notification payload.
 */
package app.push;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class MainActivity extends ReactActivity {

    @Override
    public ReactActivityDelegate createReactActivityDelegate() {
        return new MainActivityDelegate(this, getMainComponentName());
    }
}
