/*
 * Keeps the extras of the last push notification in one shared instance and turns them into a URL
 * to open. handle copies every extra into a JSON string, parses the details extra as a JSON
 * object, and asks AppSupport for a URL built from the event id and both JSON values. A non-empty
 * URL starts a view intent in a new task. The extras are then cleared whether or not a URL was
 * opened, so each payload is handled once.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.common.AppSupport;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class NotificationHandler {

  public Bundle extras;

  private NotificationHandler() {
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public void handle(Context context) {
    if (extras != null) {
      String eventName = (String) extras.get("eventId");
      // details must be a JSON object string. Otherwise, or when it is missing, parsing throws and
      // no URL is opened.
      String data = extras.getString("details", "");
      String extrasJson = null;
      try {
        JSONObject object = new JSONObject();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
          object.put(key, extras.get(key));
        }
        // If any put throws, extrasJson stays null and is passed on as null.
        extrasJson = object.toString();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      try {
        JSONObject dataJson = new JSONObject(data);
        String url = AppSupport.resolveNotificationUrl(eventName, dataJson, extrasJson);

        if (url.length() > 0) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          // Needed because starting an activity from a context that is not an activity requires a
          // new task.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }

      HandlerHolder.instance.setExtras(null);
    }
  }

  public static class HandlerHolder {
    /**
     * The holder class creates the single instance the first time it is accessed.
     */
    public static final NotificationHandler instance = new NotificationHandler();
  }
}
