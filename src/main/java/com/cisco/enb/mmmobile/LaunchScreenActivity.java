package com.cisco.enb.mmmobile;

import android.content.Intent;
import android.os.Bundle;

import app.push.NotificationHandler;

import androidx.appcompat.app.AppCompatActivity;

import com.cisco.dnacentercloud.R;

// Keeps the launch extras for the notification handler, then opens the main activity.
public class LaunchScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.LaunchScreenTheme);
        setContentView(R.layout.activity_launch_screen);

        // Retrieve extras from the intent and store in the singleton.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Extras are stored only when the bundle holds more than one entry; otherwise the
            // handler keeps whatever extras it already had.
            if (extras != null && extras.size() > 1) {
                NotificationHandler.HandlerHolder.instance.extras = extras;
            }
        }

        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // Finishing here keeps this screen off the back stack, so Back from the main activity
        // leaves the app.
        finish();
    }
}
