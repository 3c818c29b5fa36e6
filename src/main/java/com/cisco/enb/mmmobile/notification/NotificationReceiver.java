/*
 * Opens the URL from a broadcast intent's "EXTRA_NOTIFICATION_URL" extra with an ACTION_VIEW
 * activity. A null intent, a missing extra or an empty value does nothing.
 */
package com.cisco.enb.mmmobile.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        String url = intent.getStringExtra("EXTRA_NOTIFICATION_URL");

        if (url != null && url.length() > 0) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(url));
            // A receiver context is not an activity, so the activity needs its own task.
            urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The system picks the handling activity from the URI. If no activity matches,
            // startActivity throws ActivityNotFoundException.
            context.startActivity(urlIntent);
        }
    }
}
