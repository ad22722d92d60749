/*
 * Shows how long the sleep timer has left and lets the user start a 30, 60, 90 or 120 minute timer
 * or end it, all through the shared SleepTimerService instance. The activity registers itself as a
 * timer listener in onCreate and unregisters in onDestroy, and in between the service's callbacks
 * drive the display. Every display change goes through onUpdate, which first runs once in onCreate
 * with the current remaining seconds. Expiry is ignored here; ProgramActivity finishes itself when
 * the time runs out.
 */
package com.evdavo.android.core.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavo.android.core.R;
import com.evdavo.android.core.service.SleepTimerListener;
import com.evdavo.android.core.service.SleepTimerService;
import com.evdavo.android.core.util.FirebaseUtil;

public class SleepTimerActivity extends ExitAwareActivity implements SleepTimerListener {

    private View endTimerButton;

    private View thirtyMinutesButton;

    private View sixtyMinutesButton;

    private View oneTwentyMinutesButton;

    private View ninetyMinutesButton;

    private TextView timeRemaining;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleeptimer);

        this.timeRemaining = findViewById(R.id.timeRemaining);

        this.endTimerButton = findViewById(R.id.endTimerButton);

        this.thirtyMinutesButton = findViewById(R.id.thirtyMinutesButton);
        this.sixtyMinutesButton = findViewById(R.id.sixtyMinutesButton);
        this.ninetyMinutesButton = findViewById(R.id.ninetyMinutesButton);
        this.oneTwentyMinutesButton = findViewById(R.id.oneTwentyMinutesButton);

        //setup the buttons
        this.thirtyMinutesButton.setOnClickListener(new ScheduleSleepTimerButton(30));
        this.sixtyMinutesButton.setOnClickListener(new ScheduleSleepTimerButton(60));
        this.ninetyMinutesButton.setOnClickListener(new ScheduleSleepTimerButton(90));
        this.oneTwentyMinutesButton.setOnClickListener(new ScheduleSleepTimerButton(120));
        this.endTimerButton.setOnClickListener(v -> SleepTimerService.getInstance().endTimer());

        //add this activity as a sleep timer listener
        SleepTimerService.getInstance().addSleepTimerListener(this);

        //update the UI the first time
        onUpdate(SleepTimerService.getInstance().getSecondsRemaining());
    }

    /**
     * The listener is removed before super.onDestroy so later timer callbacks no longer reach this
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        //remove ourselves as a listener
        SleepTimerService.getInstance().removeSleepTimerListener(this);

        super.onDestroy();
    }

    @Override
    public void onUpdate(final int secondsRemaining) {
        // Integer division and remainder split the seconds, e.g. 3725 gives 62 minutes and 5
        // seconds, shown as "62:05"; %02d pads to two digits but prints wider values in full, so
        // 7200 shows "120:00".
        final int minutes = secondsRemaining / 60;
        final int seconds = secondsRemaining % 60;
        // The text change is posted to the UI thread so the view is only touched there, whichever
        // thread delivers the callback.
        runOnUiThread(() -> {
            //format the remaining time as mm:ss
            String time = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            SleepTimerActivity.this.timeRemaining.setText(time);
        });
    }

    /**
     * A stopped timer has nothing left, so zero seconds is shown as 00:00.
     */
    @Override
    public void onTimerStopped() {
        //since the timer has been stopped then make sure the time remaining is set to 00:00
        onUpdate(0);
    }

    @Override
    public void onTimerPaused() {
        //not handled
    }

    @Override
    public void onTimerResumed() {
        //not handled
    }

    @Override
    public void onTimeExpired() {
        //not handled.  this is handled by the program activity
    }

    /**
     * Each of the four buttons gets its own instance holding a fixed minute count, which is logged
     * and then passed to startTimer on click.
     */
    private class ScheduleSleepTimerButton implements View.OnClickListener {

        private final int minutes;

        public ScheduleSleepTimerButton(int minutes) {
            this.minutes = minutes;
        }

        @Override
        public void onClick(View v) {
            //log the sleep timer event
            FirebaseUtil.eventSleepTimer(getApplicationContext(), this.minutes);

            SleepTimerService.getInstance().startTimer(this.minutes);
        }
    }
}
