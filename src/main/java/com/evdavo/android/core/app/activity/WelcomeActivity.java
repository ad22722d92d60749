/*
 * Shows the welcome layout and waits for the continue button before moving on.
 */
package com.evdavo.android.core.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdavo.android.core.R;

/**
 * First-launch greeting; continue opens the now playing screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcomeContinue).setOnClickListener(v -> {
            startActivity(new Intent(this, NowPlayingActivity.class));
            // Finishing removes the welcome screen from the back stack, so back from now playing
            // does not return here.
            finish();
        });
    }
}
