/*
 * Base screen that closes itself when BroadcastUtil's exit action is sent. The receiver stays
 * registered from onCreate until onDestroy.
 */
package com.evdavo.android.core.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdavo.android.core.app.BroadcastUtil;

/**
 * An activity that finishes when the app's exit broadcast arrives.
 */
public class ExitAwareActivity extends AppCompatActivity {

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action is built from the package name, the same way BroadcastUtil builds the exit
        // action it sends.
        registerReceiver(exitReceiver, new IntentFilter(BroadcastUtil.getExitIntentAction(this)));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would keep the
        // destroyed activity referenced.
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
