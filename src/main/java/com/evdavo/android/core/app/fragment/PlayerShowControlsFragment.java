/*
 * Player controls for shows. A scan button starts or cancels scanning through programs, and a
 * phone button dials the program's listen line. The back and forward buttons jump to the
 * neighbouring programs in the now-playing order, and a seek bar mirrors and sets the music stream
 * volume. A ContentObserver on the system settings, registered in onCreate and unregistered in
 * onDestroy, keeps the seek bar in step with volume changes made elsewhere. Service callbacks
 * drive the pulsing scan animation and whether the phone button is enabled.
 */
package com.evdavo.android.core.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evdavo.android.core.R;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.AudioServiceConnection;
import com.evdavo.android.core.service.audio.TSLAudioSource;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.service.nowplaying.NowPlayingProgramService;
import com.evdavo.android.core.util.AlertDialogUtil;
import com.evdavo.android.core.util.AudioLauncherUtil;
import com.evdavo.android.core.util.FirebaseUtil;
import com.evdavo.android.core.util.Log;

public class PlayerShowControlsFragment extends PlayerControlsFragment {

    private ImageButton scanButton, phoneButton, volumeMax, volumeMin;
    private AudioManager audioManager;
    protected SeekBar volumeControl;

    /**
     * Built in the constructor with a Handler on the constructing thread's looper. Its onChange
     * reads audioManager and volumeControl, so both must be set before a settings change arrives.
     */
    private final ContentObserver volumeObserver;



    public PlayerShowControlsFragment() {
        super(R.layout.fragment_player_show_controls);
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Copies the current stream volume into the seek bar. setProgress then fires
                // onProgressChanged, which writes the same value back to the stream.
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeControl.setProgress(streamVolume);
            }
        };
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context so the AudioManager is not tied to this activity instance.
        audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Passing true also reports changes to any URI under the system settings, which is how
        // volume changes reach the observer.
        getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View results = super.onCreateView(inflater, container, savedInstanceState);

        this.scanButton  = results.findViewById(R.id.scan);
        this.phoneButton  = results.findViewById(R.id.phoneButton);
        volumeControl = results.findViewById(R.id.volumeControl);
        volumeMin = results.findViewById(R.id.volumeMin);
        volumeMax = results.findViewById(R.id.volumeMax);

        // The scan button toggles: if no scan is running, it starts one from the program after the
        // current one, and if a scan is running, it cancels it.
        this.scanButton.setOnClickListener(view -> {
            audioServiceConnection.run((binder, audioSource) -> {
                if (!binder.isScanning()) {
                    // Null means there is no next program, and then the click does nothing.
                    Program program = NowPlayingProgramService.getInstance().getNextProgram(audioSource.getProgram());

                    if (program != null) {
                        AudioLauncherUtil.startScanning(program, getActivity());
                    }
                } else {
                    binder.cancelScanner();
                }
            });
        });

        this.phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audioServiceConnection.run(new AudioServiceConnection.RunIfBoundWithAudioSource() {
                    @Override
                    public void run(AbstractTSLAudioServiceBinder binder, TSLAudioSource audioSource) {
                        // A program without a listen line makes the click do nothing;
                        // onAudioServiceBound and onPlayAudio also dim the button in that case.
                        String listenNumber = audioSource.getProgram().getListenLine();
                        if (listenNumber != null) {
                            // stop, the audio before we send the user to the phone app
                            audioServiceConnection.getAudioServiceBinder().stop();

                            try {
                                // launch the phone app
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call.
                                intent.setData(Uri.parse("tel:" + listenNumber));
                                startActivity(intent);

                                // The analytics event is logged only if startActivity did not
                                // throw.
                                FirebaseUtil.eventListenLine(
                                        getActivity(),
                                        audioSource.getProgram(),
                                        listenNumber
                                );
                            } catch (ActivityNotFoundException e) {
                                // Reached on devices with no app that handles dialing; the user
                                // gets a toast instead of a crash.
                                Log.e(getClass().getSimpleName(), e.getMessage(), e);
                                Toast.makeText(getActivity(), R.string.error_activity_unsupported_by_device, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        // Moving the bar to its max or to zero goes through onProgressChanged, which applies the
        // new system volume.
        this.volumeMax.setOnClickListener(view -> {
            volumeControl.setProgress(volumeControl.getMax());
        });
        this.volumeMin.setOnClickListener(view -> {
            volumeControl.setProgress(0);
        });

        // The seek bar range matches the stream's volume steps, so progress equals the volume
        // index. For example, a max of 15 and a volume of 7 put the thumb at 7 of 15.
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeControl.setMax(streamMaxVolume);
        volumeControl.setProgress(streamVolume);
        volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser is ignored, so changes made in code (the min and max buttons, the
                // observer) also set the volume. Flags 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
        });

        return results;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scan button is shown or hidden by a boolean resource, so builds can switch scanning
        // off without code changes.
        if (getResources().getBoolean(R.bool.cfg_enable_scan)) {
            updateScanButtonVisibility(true);
        } else {
            updateScanButtonVisibility(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer that onCreate registered; without this it would keep firing
        // after the fragment is gone.
        getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }


    @Override
    public void onAudioServiceBound(AbstractTSLAudioServiceBinder audioServiceBinder) {
        super.onAudioServiceBound(audioServiceBinder);

        // are we scanning
        if (audioServiceBinder.isScanning()) {
            // Restores the pulse when binding finds a scan already running, for example after
            // returning to the screen.
            setScanForwardButton(true);
        }

        TSLAudioSource audioSource = audioServiceBinder.getCurrentStreamingAudioSource();
        // With no current source the button stays enabled; otherwise it is enabled only when the
        // program has a listen line.
        this.updatePhoneButton(audioSource != null ? audioSource.getProgram().getListenLine() != null : true);
    }


    public void updatePhoneButton(boolean enable) {
        this.phoneButton.setEnabled(enable);
        // The alpha switches between the two inherited constants, so a disabled button also looks
        // different.
        this.phoneButton.setAlpha(enable ? BUTTON_ACTIVE_ALPHA : BUTTON_INACTIVE_ALPHA);
    }


    public void updateScanButtonVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        scanButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    public void setScanForwardButton(boolean on) {
        runOnUiThread(() -> {
            if (!on) {
                scanButton.clearAnimation();
            } else {
                // A 1000 ms fade from transparent to opaque that reverses and repeats forever
                // gives a pulse; it lasts until clearAnimation is called with on set to false.
                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(1000);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                scanButton.startAnimation(animation);
            }
        });
    }


    @Override
    protected void onBackAudioButtonPressed() {
        audioServiceConnection.run((binder, audioSource) -> {
            // Null means the current program is the first one, and nothing happens. Otherwise the
            // previous program's shows are fetched with a dialog and its first show is played.
            // ShowsNotSetException turns into an error dialog.
            Program program = NowPlayingProgramService.getInstance().getPreviousProgram(audioSource.getProgram());

            if (program != null) {
                runWithActivity(activity -> {
                    program.fetchShowsWithDialog(() -> {
                        try {
                            AudioLauncherUtil.playShow(program, program.getFirstShow(), activity);
                        } catch (ShowsNotSetException e) {
                            AlertDialogUtil.showErrorDialog(activity, getString(R.string.error_could_not_play_audio));
                        }
                    }, activity);
                });
            }
        });
    }


    @Override
    protected void onForwardAudioButtonPressed() {
        audioServiceConnection.run((binder, audioSource) -> {
            // Mirrors onBackAudioButtonPressed but moves to the next program in the now-playing
            // order.
            Program program = NowPlayingProgramService.getInstance().getNextProgram(audioSource.getProgram());

            if (program != null) {
                runWithActivity(activity -> {
                    program.fetchShowsWithDialog(() -> {
                        try {
                            AudioLauncherUtil.playShow(program, program.getFirstShow(), activity);
                        } catch (ShowsNotSetException e) {
                            AlertDialogUtil.showErrorDialog(activity, getString(R.string.error_could_not_play_audio));
                        }
                    }, activity);
                });
            }
        });
    }


    @Override
    public void onPlayAudio(TSLAudioSource audioSource) {
        super.onPlayAudio(audioSource);

        // Previous, next and scan change the program while bound, so the dimming follows it.
        this.updatePhoneButton(audioSource.getProgram().getListenLine() != null);
    }


    @Override
    public void onStopAudio(TSLAudioSource audioSource) {
        super.onStopAudio(audioSource);

        // Stopping, failure and the end of a scan all clear the pulsing animation, while the start
        // of a scan turns it on.
        this.setScanForwardButton(false);
    }


    @Override
    public void onAudioFailed(TSLAudioSource audioSource) {
        super.onAudioFailed(audioSource);
        this.setScanForwardButton(false);
    }


    @Override
    public void onScannerStarted() {
        super.onScannerStarted();

        this.setScanForwardButton(true);
    }


    @Override
    public void onScannerStopped() {
        super.onScannerStopped();

        this.setScanForwardButton(false);
    }
}
