/*
 * Follows a notification from arrival to the screen it opens: stored extras become a deep link, a
 * receiver opens a given link, and Firebase messages and tokens reach JavaScript once React
 * reports ready.
 */
package com.cisco.enb.mmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cisco.enb.mmmobile.notification.MMFirebaseMessagingService;
import com.cisco.enb.mmmobile.notification.NotificationReceiver;
import com.cisco.enb.mmmobile.util.MMReactModule;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsTest extends AppProcess {

  @Test
  public void pendingNotificationOpensItsLinkInTheAppAndIsCleared() throws Exception {
    handler.setExtras(notification("alarm", "{\"id\":7}"));
    // handle starts the link from the application context, hence FLAG_ACTIVITY_NEW_TASK, and then
    // clears the extras.
    handler.handle(app);

    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertEquals("alarm", view.getData().getHost());
    JSONObject all = new JSONObject(view.getData().getQueryParameter("details"));
    // The details parameter is JSON of all the extras, so the original details string sits inside
    // it under details.
    assertEquals("{\"id\":7}", all.getString("details"));
    assertEquals(MainActivity.class.getName(),
        app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    assertNull(handler.extras);
  }

  @Test
  public void notificationWithoutEventOrJsonDetailsOpensNothing() {
    handler.setExtras(notification("alarm", "not json"));
    handler.handle(app);
    assertNull(shadowOf(app).getNextStartedActivity());
    // Details that are not JSON open nothing but still clear the extras.
    assertNull(handler.extras);

    // Without an event id, or without details, nothing opens either.
    handler.setExtras(notification(null, "{}"));
    handler.handle(app);
    assertNull(shadowOf(app).getNextStartedActivity());

    handler.setExtras(notification("alarm", null));
    handler.handle(app);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(handler.extras);
  }

  @Test
  public void receiverOpensTheNotificationUrlInANewTask() {
    NotificationReceiver receiver = new NotificationReceiver();
    receiver.onReceive(app, new Intent().putExtra("EXTRA_NOTIFICATION_URL", "mmmobile://alarm"));
    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("mmmobile://alarm", view.getDataString());
    assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    receiver.onReceive(app, new Intent().putExtra("EXTRA_NOTIFICATION_URL", ""));
    receiver.onReceive(app, new Intent());
    // An empty or missing URL extra starts nothing.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void dataMessageReachesJavaScript() {
    RemoteMessage message =
        new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("eventId", "alarm").build();
    Robolectric.setupService(MMFirebaseMessagingService.class).onMessageReceived(message);
    // js.calls records each event emitted to JavaScript, with its name and payload map.
    assertEquals("[emit onNewNotificationArrived {eventId=alarm}]", js.calls.toString());
  }

  @Test
  public void newTokenIsSavedAndSentOnceReactIsReady() throws Exception {
    Robolectric.setupService(MMFirebaseMessagingService.class).onNewToken("token-1");
    MMReactModule react = js.module("MMReact");
    react.getDeviceToken(promise());
    assertEquals("token-1", resolved.get(0));

    // The ready flag starts false, reset in startProcess; the wait gives any delayed emission time
    // to happen, and none comes before React is ready.
    Thread.sleep(1500);
    assertTrue("React is not ready yet", js.calls.isEmpty());
    handler.setExtras(notification("alarm", "{}"));
    react.notifyReactReady();
    // notifyReactReady sends the saved token and also opens the pending notification's link.
    assertEquals("[emit onDeviceTokenArrived {token=token-1}]", js.calls.toString());
    assertEquals("alarm", shadowOf(app).getNextStartedActivity().getData().getHost());
  }
}
