/*
 * Runs background audio playback for shows and podcasts: it plays sources through a
 * playlist-capable streaming player, builds the media notification, answers media browser clients
 * and drives a program scanner. Requests arrive as start intents, media session callbacks, binder
 * calls, an exit broadcast and sleep timer expiry, and they end up in playAudio, stopAudio or
 * stopForeground. Skipping, media-id and search requests first resolve a Program, fetch its shows,
 * then relaunch through AudioLauncherUtil.playShow. The ScannerManager is shared state: start
 * intents, failed program changes, stopAudio and the binder start or cancel it, and its callbacks
 * are forwarded to weakly held listeners. onCreate registers the exit receiver and the sleep timer
 * listener that onDestroy removes, so the two must stay paired.
 */
package com.evdavo.android.core.service.audio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.util.Util;
import com.gregmarut.android.commons.task.TaskCallBackAdapter;
import com.gregmarut.android.commons.ui.BitmapLoader;
import com.gregmarut.resty.exception.WebServiceException;
import com.torrator.android.audio.PlaylistSupportedStreamingAudioPlayer;
import com.torrator.android.audio.StreamingAudioPlayer;
import com.torrator.android.audio.StreamingAudioPlayerListener;
import com.torrator.android.audio.model.AudioMetadata;
import com.torrator.android.audio.service.AudioHandlerService;
import com.torrator.android.audio.service.StreamingAudioHandlerService;
import com.evdavo.android.core.Constants;
import com.evdavo.android.core.R;
import com.evdavo.android.core.app.BroadcastUtil;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.model.AudioType;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.Show;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.NowPlayingProgramEntity;
import com.evdavo.android.core.service.SleepTimerListener;
import com.evdavo.android.core.service.SleepTimerService;
import com.evdavo.android.core.service.audio.manager.ScannerManager;
import com.evdavo.android.core.service.audio.manager.ScannerManagerListener;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.service.nowplaying.NowPlayingPodcastService;
import com.evdavo.android.core.service.nowplaying.NowPlayingProgramService;
import com.evdavo.android.core.service.nowplaying.NowPlayingService;
import com.evdavo.android.core.task.ws.RetrieveProgramWithShowsTask;
import com.evdavo.android.core.task.ws.mediabrowser.MediaBrowserNowPlayingPodcastsTask;
import com.evdavo.android.core.task.ws.mediabrowser.MediaBrowserNowPlayingProgramsTask;
import com.evdavo.android.core.task.ws.mediabrowser.MediaBrowserPodcastListTask;
import com.evdavo.android.core.util.AudioLauncherUtil;
import com.evdavo.android.core.util.StringResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The service is its own streaming player listener (createAudioHandler passes this), its scanner's
 * listener (constructor) and a sleep timer listener (onCreate), so callbacks from all three land
 * on this instance.
 */
public class TSLAudioService extends StreamingAudioHandlerService<TSLAudioSource, TSLAudioServiceListener> implements
        StreamingAudioPlayerListener<TSLAudioSource>, ScannerManagerListener, SleepTimerListener {

    public static final int NOTIFICATION_ID = 10;

    public static final String NOTIFICATION_CHANNEL="Audio";

    /**
     * The service will maintain a wake lock for a default time of one hour.
     */
    public static final long DEFAULT_WAKE_LOCK_MILLIS = 1000 * 60 * 60;


    private final BitmapLoader bitmapLoader = new BitmapLoader();

    /**
     * Manages the scanner that looks for alternative audio when a program change fails.
     */

    private final ScannerManager scannerManager;

    /**
     * Registered in onCreate and unregistered in onDestroy; it stops playback, the service and the
     * notification when the app's exit action is broadcast.
     */
    private BroadcastReceiver exitReceiver = new ExitReceiver();

    public TSLAudioService() {
        // Hands the notification id, the channel name and a one-hour wake lock (1000 * 60 * 60 =
        // 3,600,000 ms) to the superclass.
        super(NOTIFICATION_ID, NOTIFICATION_CHANNEL, DEFAULT_WAKE_LOCK_MILLIS, false, true);
        // Passing this makes the service the manager's callback target, which is why
        // onScannerStarted and onScannerCanceled are implemented here.
        scannerManager = new ScannerManager(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The filter's action comes from BroadcastUtil for this application context, so only that
        // app-specific exit action reaches ExitReceiver.
        registerReceiver(exitReceiver, new IntentFilter(BroadcastUtil.getExitIntentAction(getApplicationContext())));

        // Paired with removeSleepTimerListener in onDestroy so a destroyed service is not left
        // registered with the singleton.
        SleepTimerService.getInstance().addSleepTimerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        bitmapLoader.destroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onCreate having run registerReceiver first.
        unregisterReceiver(exitReceiver);

        SleepTimerService.getInstance().removeSleepTimerListener(this);

        writeCachedAudioSource(null);
    }


    @Override
    public boolean onStartCommand(final Intent intent, final TSLAudioSource audioSource) {
        // A null intent, which Android delivers when it restarts a sticky service, skips all
        // handling and returns false; true is returned only when a scan was started.
        if (intent != null) {

            if (audioSource != null) {
                // Starts fetching the program picture early; buildAudioNotification later reads it
                // through getDrawable for the large icon.
                audioSource.getProgram().fetchPicture(getApplicationContext());
            }

            // enable scanner?
            final boolean scannerEnabled = intent.getBooleanExtra("extra_scanner_enabled", false);
            // The scanner extra defaults to false, so an ordinary play request without it cancels
            // a scan that is already running.
            if (!scannerEnabled && scannerManager.isRunning()) {
                scannerManager.cancelScanner();
            }
            // Scanning needs both the extra and a source; it begins from the requested source's
            // program, and a request with the extra but no source just returns false.
            if (scannerEnabled && audioSource != null) {
                scannerManager.startScanning(audioSource.getProgram());
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCurrentStreamingAudioSource(TSLAudioSource audioSource) {
        super.setCurrentStreamingAudioSource(audioSource);
        // Same picture prefetch as in onStartCommand, so a source set by any route gets its logo;
        // a null source is passed to the superclass and nothing is fetched.
        if (audioSource != null) {
            audioSource.getProgram().fetchPicture(getApplicationContext());
        }
    }

    @Override
    protected boolean playAudio(final TSLAudioSource tslAudioSource) {
        final TSLAudioSource currentAudioSource = getCurrentStreamingAudioSource();

        // Sources are compared with equals, and having no current source counts as a change; for
        // example, resending the show that is playing gives false here.
        final boolean audioSourceChanged = currentAudioSource == null || !currentAudioSource.equals(tslAudioSource);

        // Only a source that is both unchanged and already playing takes the short path; the same
        // source while paused or stopped goes to the else branch and runs onPlay again.
        if (getAudioHandler().isPlaying() && !audioSourceChanged) {
            // Do not call onPlay() hooks if the same audio source is already playing
            playerStarted(tslAudioSource);

            // Returns false without restarting the player; playerStarted is still called so
            // listeners hear about the start as before.
            return false;
        } else {
            // new audio source, pass control back down chain
            tslAudioSource.onPlay();

            // onPlay runs on the new source before the superclass starts playing it.
            return super.playAudio(tslAudioSource);
        }
    }

    @Override
    public IBinder onInternalBind(final Intent intent) {
        Log.d(getClass().getSimpleName(), "onInternalBind");
        // A new binder is built for each bind; every binder wraps this same service instance, so
        // all bound clients see one scanner and player.
        return new TSLAudioServiceBinder();
    }

    @Override
    protected AudioMetadata getAudioMetadata(final TSLAudioSource tslAudioSource) {
        // Null-safe: a null source yields null metadata instead of throwing.
        return tslAudioSource != null ? tslAudioSource.buildAudioMetaData() : null;
    }

    @Override
    protected void stopAudio() {
        // Cancelled before the superclass stops playback, so every stopAudio call in this class,
        // including the exit receiver and sleep timer paths, also ends scanning.
        scannerManager.cancelScanner();

        super.stopAudio();

    }

    @Override
    protected void gotoNextAudioSource() {
        final TSLAudioSource audioSource = getCurrentStreamingAudioSource();
        // Without a current source there is no program to step from, so the skip is ignored.
        if (audioSource == null) {
            return;
        }

        // The next program is found relative to the current program in the now-playing list; a
        // null result leaves playback as it is.
        final Program nextProgram = NowPlayingProgramService.getInstance().getNextProgram(audioSource.getProgram());
        if (nextProgram != null) {
            // Shows are fetched asynchronously; the callback then plays the first show through
            // AudioLauncherUtil rather than calling playAudio directly.
            nextProgram.fetchShows(() -> {
                try {
                    // getFirstShow throws ShowsNotSetException when the program has no shows, and
                    // the catch turns that into a skip that does nothing.
                    AudioLauncherUtil.playShow(nextProgram, nextProgram.getFirstShow(), getApplicationContext());
                } catch (ShowsNotSetException e) {
                    //ignore
                }
            });
        }
    }

    @Override
    protected void gotoPreviousAudioSource() {
        final TSLAudioSource audioSource = getCurrentStreamingAudioSource();
        if (audioSource == null) {
            return;
        }

        // Mirrors gotoNextAudioSource, stepping to the previous now-playing program and playing
        // its first show once shows are fetched.
        final Program previousProgram = NowPlayingProgramService.getInstance().getPreviousProgram(audioSource.getProgram());
        if (previousProgram != null) {
            previousProgram.fetchShows(() -> {
                try {
                    AudioLauncherUtil.playShow(previousProgram, previousProgram.getFirstShow(), getApplicationContext());
                } catch (ShowsNotSetException e) {
                    //ignore
                }
            });
        }
    }

    @Override
    protected void rewindAudioSource() {
        // Seeks back by Constants.THIRTY_SECONDS; podcasts advertise ACTION_REWIND in
        // getSupportedPlaybackStates and map their left notification button to it.
        getAudioHandler().seekBehind(Constants.THIRTY_SECONDS);
    }

    @Override
    protected void fastForwardAudioSource() {
        // Seeks ahead by Constants.THIRTY_SECONDS, the counterpart of rewindAudioSource, reached
        // through ACTION_FAST_FORWARD for podcasts.
        getAudioHandler().seekAhead(Constants.THIRTY_SECONDS);
    }

    @Override
    protected void buildAudioNotification(final NotificationCompat.Builder builder, final TSLAudioSource audioSource) {
        // add basic information
        builder.setContentTitle(audioSource.getProgram().getName());
        builder.setContentText(audioSource.getTitle());
        builder.setTicker("Now listening to: " + audioSource.getProgram().getName());
        builder.setSmallIcon(R.drawable.icon_notification);

        // set the program logo
        final Drawable drawable = audioSource.getProgram().getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap can no longer be drawn, so the large icon is left off rather than
            // handing one to the notification.
            if (!bitmap.isRecycled()) {
                builder.setLargeIcon(bitmap);
            }
        }
        final MediaStyle mediaStyle = new MediaStyle();
        // Linking the style to the session token ties the notification's media controls to this
        // service's media session.
        builder.setStyle(mediaStyle.setMediaSession(getMediaSession().getSessionToken()));

        // set the controller
        builder.setContentIntent(getMediaSession().getController().getSessionActivity());


        // Show the appropriate button based on the audio source type
        if (getAudioHandler() != null) {

            // Check to see if the audio source was playing
            // if it was, then add the controls
            if (getAudioHandler().isPlaying()) {

                // Buttons are only added while audio plays; shows and podcasts get different
                // button sets, and any other audio type gets no buttons.
                if (AudioType.SHOW == audioSource.getAudioType()) {

                    // Show buttons are media-button intents that go through the media session,
                    // matching the skip next and previous bits that non-podcast sources advertise.
                    final PendingIntent prevPendingIntent = MediaButtonReceiver.
                            buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

                    final PendingIntent stopPendingIntent = MediaButtonReceiver.
                            buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_PAUSE);

                    final PendingIntent nextPendingIntent = MediaButtonReceiver.
                            buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_SKIP_TO_NEXT);


                    // Actions are numbered in the order they are added, so previous, stop and next
                    // become indexes 0, 1 and 2 for setShowActionsInCompactView.
                    builder.addAction(
                            R.drawable.ic_notify_back_32,
                            getString(R.string.btn_previous),
                            prevPendingIntent);
                    builder.addAction(
                            R.drawable.ic_notify_stop_32,
                            getString(R.string.btn_stop),
                            stopPendingIntent);
                    builder.addAction(
                            R.drawable.ic_notify_next_32,
                            getString(R.string.btn_next),
                            nextPendingIntent);

                    // Show the previous, stop and next buttons in the compact view
                    mediaStyle.setShowActionsInCompactView(0, 1, 2);
                } else if (AudioType.PODCAST == audioSource.getAudioType()) {

                    // Podcast left and right buttons send rewind and fast forward media buttons
                    // instead of skips, since podcasts advertise seeking rather than skipping.
                    final PendingIntent prevPendingIntent = MediaButtonReceiver.
                            buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_REWIND);

                    // Stop here is a broadcast to the player pause action with request code 1, not
                    // a media-button intent; FLAG_IMMUTABLE is required for PendingIntents on
                    // newer Android versions.
                    final PendingIntent stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1,
                            BroadcastUtil.createBroadcastIntent(getAudioPlayerPauseAction(getApplicationContext())), PendingIntent.FLAG_IMMUTABLE);

                    final PendingIntent nextPendingIntent = MediaButtonReceiver.
                            buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_FAST_FORWARD);


                    // show back button
                    builder.addAction(
                            R.drawable.ic_notify_replay_32,
                            getString(R.string.btn_previous),
                            prevPendingIntent);

                    builder.addAction(
                            R.drawable.ic_notify_stop_32,
                            getString(R.string.btn_stop),
                            stopPendingIntent);

                    builder.addAction(
                            R.drawable.ic_notify_forward_32,
                            getString(R.string.btn_next),
                            nextPendingIntent);
                    // Show the rewind, stop and forward buttons in the compact view
                    mediaStyle.setShowActionsInCompactView(0, 1, 2);
                }
            } else {
                // else, just show a play button
                if (audioSource instanceof ShowAudioSource) {
                    final ShowAudioSource showAudioSource = (ShowAudioSource) audioSource;

                    final Intent intent = AudioLauncherUtil.buildAudioServiceShowIntent(
                            showAudioSource.getProgram(), showAudioSource.getShow(),
                            getApplicationContext());

                    // Request code 3 with FLAG_CANCEL_CURRENT cancels a matching earlier play
                    // PendingIntent, so its extras always describe the show being shown now.
                    final PendingIntent pendingIntent = PendingIntent.getService(
                            getApplicationContext(), 3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.addAction(
                            R.drawable.ic_notify_play_32,
                            getString(R.string.btn_play),
                            pendingIntent);
                    // Only one action exists in this state, so index 0 is the play button.
                    mediaStyle.setShowActionsInCompactView(0);

                } else if (audioSource instanceof PodcastAudioSource) {
                    final PodcastAudioSource podcastAudioSource = (PodcastAudioSource) audioSource;

                    final Intent intent = AudioLauncherUtil.buildAudioServicePodcastIntent(
                            podcastAudioSource, getApplicationContext());

                    // Same request code and flags as the show branch; the intent carries the
                    // podcast source itself rather than a program and show pair.
                    final PendingIntent pendingIntent = PendingIntent.getService(
                            getApplicationContext(), 3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.addAction(
                            R.drawable.ic_notify_play_32,
                            getString(R.string.btn_play),
                            pendingIntent);
                    mediaStyle.setShowActionsInCompactView(0);
                }
            }
        }

        // set the intent which is fired when the notification is selected
        final Intent selectedIntent = new Intent(getApplicationContext(), ProgramActivity.class);
        // The program entity and the source travel as extras so ProgramActivity can open on the
        // program that is playing.
        selectedIntent.putExtra("extra_program_entity", audioSource.getProgram().getEntity());
        selectedIntent.putExtra("audioHandler_audioSource", audioSource);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity context; NO_HISTORY keeps it off the back stack.
        selectedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, selectedIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        // Replaces the session-activity intent set earlier in this method, so tapping the
        // notification opens ProgramActivity.
        builder.setContentIntent(contentIntent);
    }

    @Override
    protected StreamingAudioPlayer<TSLAudioSource> createAudioHandler(final Bundle parameters) {
        // The player gets this service as its listener and an ExoPlayer user agent built from the
        // app name string resource.
        return new PlaylistSupportedStreamingAudioPlayer<>(this, getApplicationContext(),
                Util.getUserAgent(getApplicationContext(), StringResourceUtil.getString(getApplicationContext(), R.string.app_name)));
    }

    /**
     * Create and return a TSLMediaSessionHandler.
     *
     * @return TSLMediaSessionHandler
     */
    @Override
    protected AudioHandlerService<TSLAudioSource, TSLAudioServiceListener, StreamingAudioPlayer<TSLAudioSource>>.MediaSessionHandler createMediaSessionHandler() {
        // Returns the subclass that handles play-from-media-id and play-from-search for this
        // service.
        return new TSLMediaSessionHandler();
    }

    @Override
    public void playerStopped() {
        final TSLAudioSource audioSource = getCurrentStreamingAudioSource();
        // Kept on the podcast before super caches the source, so playing it again resumes there.
        if (audioSource instanceof PodcastAudioSource) {
            ((PodcastAudioSource) audioSource).setPosition(getAudioHandler().getCurrentPosition());
        }

        super.playerStopped();
    }


    @Override
    protected long getSupportedPlaybackStates() {
        // Chosen from the current source: podcasts get seek and stop bits, other sources get skip
        // next and previous, matching the buttons buildAudioNotification adds for each type.
        if (getCurrentStreamingAudioSource() instanceof PodcastAudioSource) {
            return PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_FAST_FORWARD |
                    PlaybackStateCompat.ACTION_REWIND |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_STOP;
        } else {
            // unsupported rewind and fast forward for radio sources
            return PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_PAUSE;
        }
    }

    @Override
    public void audioSessionIDChanged(int audioSessionId) {

    }

    /**
     * The root lists only the now-playing node; the podcasts id and podcast program ids are
     * answered in onLoadChildren when a client asks for them.
     */
    private static final String MEDIA_BROWSER_ROOT_ID = "tsl_root";
    private static final String MEDIA_BROWSER_NOWPLAYING = "tsl_nowplaying";
    private static final String MEDIA_BROWSER_PODCASTS = "tsl_podcasts";

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                                           @Nullable Bundle rootHints) {
        Log.w("onGetRoot", clientPackageName);

        // Every client package gets the same root, with no extras and no check on the caller.
        return new MediaBrowserServiceCompat.BrowserRoot(MEDIA_BROWSER_ROOT_ID, null);

    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.w("onLoadChildren", parentId);

        if (MEDIA_BROWSER_ROOT_ID.equals(parentId)) {
            // The root level is built in place and sent at once: a single browsable node whose id
            // leads back to the now-playing branch below.
            final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
            {
                final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        // build the description, specifying ID and metadata
                        .setMediaId(MEDIA_BROWSER_NOWPLAYING)
                        .setTitle(getString(R.string.nav_nowplaying))
                        .build();

                // create a new media item, specifying it as a browsable item
                // Important: If the item is a "container" for more media items (such as an album with
                // multiple tracks), the MediaItem must be labeled as browsable
                mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }

            result.sendResult(mediaItems);

        } else if (MEDIA_BROWSER_NOWPLAYING.equals(parentId)) {

            // The result is handed to the task, which fills it after the now-playing programs are
            // fetched.
            NowPlayingProgramService.getInstance().fetch(new MediaBrowserNowPlayingProgramsTask(result));

        } else if (MEDIA_BROWSER_PODCASTS.equals(parentId)) {
            NowPlayingPodcastService.getInstance().fetch(new MediaBrowserNowPlayingPodcastsTask(result));

        } else if (MediaBrowserNowPlayingPodcastsTask.isMediaIdMatches(parentId) ){
            // The program id is parsed out of the parent id and passed to a podcast list task run
            // on the shared thread pool.
            final int programId = MediaBrowserNowPlayingPodcastsTask.parseProgramID(parentId);
            new MediaBrowserPodcastListTask(result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programId);
        } else {
            // Unknown parent ids get an empty list so the client still receives an answer.
            result.sendResult(Collections.emptyList());
        }
    }


    @Override
    public void changeProgram(Program program, Show show) {
        // Goes through playAudio, so the same-source check applies and a scanner landing on the
        // playing program does not restart it.
        playAudio(new ShowAudioSource(program, show));
    }


    @Override
    public void onProgramChangeFailed(final Program program) {
        // A running scanner moves on to the program after the failed one; at the end of the list
        // it stays on its timer.
        final Program nextProgram = NowPlayingProgramService.getInstance().getNextProgram(program);
        if (scannerManager.isRunning() && nextProgram != null) {
            scannerManager.startScanning(nextProgram);
        }
    }


    @Override
    public void onScannerStarted() {
        // Listeners are held weakly; entries whose referent has been collected are skipped, not
        // removed.
        for (final WeakReference<TSLAudioServiceListener> weakListener : getListenerReferences()) {
            final TSLAudioServiceListener listener = weakListener.get();
            if (listener != null) {
                listener.onScannerStarted();
            }
        }
    }

    @Override
    public void onScannerCanceled() {
        // The manager's cancel callback is passed on to listeners as onScannerStopped.
        for (final WeakReference<TSLAudioServiceListener> weakListener : getListenerReferences()) {
            final TSLAudioServiceListener listener = weakListener.get();
            if (listener != null) {
                listener.onScannerStopped();
            }
        }
    }


    @Override
    public void onTimerPaused() {

    }

    @Override
    public void onTimerResumed() {

    }

    @Override
    public void onTimerStopped() {

    }

    @Override
    public void onUpdate(int secondsRemaining) {

    }

    @Override
    public void onTimeExpired() {
        // Expiry stops playback and, through stopAudio, any scan, but unlike ExitReceiver it
        // leaves the service running.
        stopAudio();
    }


    /**
     * Receiver that will stop the service when an action has been received.
     */
    private class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TSLAudioService.this.getClass().getSimpleName(), "Exit received. Finishing service.");

            // Playback and scanning stop before stopSelf, and the notification is cancelled last
            // so it does not outlive the service.
            stopAudio();

            stopSelf();

            cancelAudioNotification();
        }

    }

    protected class TSLMediaSessionHandler extends AudioHandlerService<TSLAudioSource, TSLAudioServiceListener, StreamingAudioPlayer<TSLAudioSource>>.MediaSessionHandler {


        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {

            // Only ids that match the now-playing program pattern start anything; any other
            // non-null id is ignored.
            if (mediaId != null) {

                if (MediaBrowserNowPlayingProgramsTask.isMediaIdMatches(mediaId) ){
                    final int programId = MediaBrowserNowPlayingProgramsTask.parseProgramID(mediaId);
                    // Fetching the program and its shows runs on the thread pool;
                    // RetrieveProgramWithShowsAndPlayTask plays the first show or leaves the
                    // foreground.
                    new RetrieveProgramWithShowsAndPlayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programId);
                }
            } else {
                // A null media id takes the service out of the foreground, and the notification
                // goes too.
                ServiceCompat.stopForeground(TSLAudioService.this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            }
        }

        @Override
        public void onPlayFromSearch(final String query, final Bundle extras) {

            Log.i(getClass().getSimpleName(), "onPlayFromSearch()");
            NowPlayingProgramService.getInstance().fetch(new TaskCallBackAdapter<NowPlayingEntity>() {
                @Override
                public void onPostExecute(NowPlayingEntity nowPlayingEntity) {
                    // A missing or empty now-playing list means nothing can be played, so the
                    // search is dropped.
                    if (nowPlayingEntity == null || nowPlayingEntity.getPrograms().isEmpty()) {
                        return;
                    }

                    if (TextUtils.isEmpty(query)) {
                        // no query given, just load the first of the list
                        final NowPlayingProgramEntity program = nowPlayingEntity.getPrograms().get(0);
                        final int programID = program.getProgramID();

                        new RetrieveProgramWithShowsAndPlayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programID);
                    } else {

                        // With a query the best match is picked by NowPlayingService; a null match
                        // plays nothing.
                        final NowPlayingProgramEntity program = NowPlayingService.findBestMatch(nowPlayingEntity, query);
                        if (program != null) {
                            final int programID = program.getProgramID();
                            new RetrieveProgramWithShowsAndPlayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programID);
                        }
                    }
                }
            });

        }
    }

    /**
     * Shared by media-id and search playback: success plays the program's first show through
     * AudioLauncherUtil, and a program without shows or a failed fetch leaves the foreground
     * state.
     */
    private class RetrieveProgramWithShowsAndPlayTask extends RetrieveProgramWithShowsTask {

        @Override
        protected void onSuccess(final Program program) {
            try {
                AudioLauncherUtil.playShow(program, program.getFirstShow(), getApplicationContext());
            } catch (final ShowsNotSetException e) {

                // demote service, should remove notification
                ServiceCompat.stopForeground(TSLAudioService.this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            }
        }

        @Override
        protected void onFail( WebServiceException exception) {
            // demote service, should remove notification
            ServiceCompat.stopForeground(TSLAudioService.this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        }
    }


    public class TSLAudioServiceBinder extends AbstractTSLAudioServiceBinder {

        public TSLAudioServiceBinder() {
            super(TSLAudioService.this);
        }

        @Override
        public boolean isScanning() {
            // Both methods reach the outer service's scannerManager, so bound clients can see and
            // cancel a scan started by an intent or by the service itself.
            return scannerManager.isRunning();
        }

        @Override
        public void cancelScanner() {
            scannerManager.cancelScanner();
        }

    }
}
