/*
 * Hosts the React Native component "mmmobile" and wires it to push notifications. Startup shows
 * the launch screen, marks the window secure, then initializes Firebase and requests an instance
 * token if Play services are usable. Each restart passes control to the shared notification
 * handler. LaunchScreenActivity fills that handler's extras before it opens this activity.
 */
package com.cisco.enb.mmmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.launchscreen.ShowLaunchScreen;
import app.push.MainActivityDelegate;
import app.push.NotificationHandler;
import app.push.PushTokenUtils;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivity extends app.push.MainActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs on the UI thread, so runOnUiThread executes ShowLaunchScreen at once,
        // before super.onCreate sets up the React view.
        runOnUiThread(new ShowLaunchScreen(this));
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording and shows a blank preview in the
        // recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The default Firebase app must exist before FirebaseInstanceId.getInstance is called
        // below.
        FirebaseApp.initializeApp(this);
        // The token request is skipped entirely when checkPlayServices returns false.
        if (PushTokenUtils.checkPlayServices(this)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                task.getException();
                                return;
                            }
                            // The result is read only after the success check, because getResult
                            // on a failed task throws.
                            String token = task.getResult().getToken();
                            String.format("fcm token %s", token);
                        }
                    });
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Context context = getApplicationContext();
        // The handler is the same singleton whose extras LaunchScreenActivity sets when the app is
        // opened with more than one extra.
        NotificationHandler handler = NotificationHandler.HandlerHolder.instance;
        handler.handle(context);
    }

    @Override
    public String getMainComponentName() {
        // Must equal the name the JavaScript bundle registers its root component under, or React
        // Native cannot start it.
        return "mmmobile";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}.
     */
    @Override
    public ReactActivityDelegate createReactActivityDelegate() {
        // The anonymous subclass keeps MainActivityDelegate's behaviour and replaces only the root
        // view factory.
        return new MainActivityDelegate(this, getMainComponentName()) {
            @Override
            public ReactRootView createRootView() {
                // The root view comes from the gesture handler, bound to this activity instead of
                // the delegate's default.
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
