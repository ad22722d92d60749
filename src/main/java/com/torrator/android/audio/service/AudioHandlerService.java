/*
 * Base class for a media playback service that is both started and bound, that owns a media
 * session, a partial wake lock, a Wi-Fi lock and an audio handler built by the subclass. Play,
 * pause and skip requests come in three ways: start intents that carry a serialized source,
 * media-button intents, and session callbacks. All three go through playAudio, resumeAudio and
 * stopAudio, or through the abstract navigation hooks. As the handler's listener, the service
 * reacts to started, stopped, loading, changing and failed events by updating the foreground
 * notification, the session metadata and state, the locks and its weakly held listeners. The
 * current source is kept in a field and also serialized into the cache directory so it survives a
 * process restart. onCreate must run first because it builds the session and the handler that
 * every other path uses.
 */
package com.torrator.android.audio.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.torrator.android.audio.AudioHandler;
import com.torrator.android.audio.AudioHandlerListener;
import com.torrator.android.audio.model.AudioMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Sources travel through intent extras and are written with Java object serialization, so
 * instances of T must be serializable at runtime for the start and cache paths to work.
 */
@SuppressLint("Registered")
public abstract class AudioHandlerService<T extends StreamingAudioSource, L extends AudioHandlerServiceListener<T>, A extends AudioHandler<T, ? extends AudioHandlerListener>> extends MediaBrowserServiceCompat implements AudioHandlerListener<T> {

    /**
     * Name of a single file under getCacheDir, so only the most recent source is kept and each
     * write replaces the previous one.
     */
    private static final String CACHED_AUDIO_SOURCE_FILENAME = "last.audiosource";

    public final static String DEFAULT_NOTIFICATION_CHANNEL = "Audio";
    /**
     * restartServiceAndPlayAudio writes the source under this key and onStartCommand reads it
     * back.
     */
    public static final String EXTRA_AUDIO_SOURCE = "audioHandler_audioSource";
    /**
     * Listeners are held weakly, so the service does not keep them alive; cleared references are
     * skipped during dispatch but never removed from the list. The copy-on-write list lets a
     * listener be added or removed while a callback loop is iterating.
     */
    private final List<WeakReference<L>> listenerReferences;
    private final int notificationID;
    private final String notificationChannel;
    /**
     * When null, the wake lock is acquired with no timeout; otherwise it lapses on its own after
     * this many milliseconds.
     */
    private final Long wakeLockTimeoutMillis;
    /**
     * When true, stopping detaches the notification and leaves it visible and dismissible; when
     * false, stopping removes it with the foreground state.
     */
    private final boolean showNotificationOnStop;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder stateBuilder;
    /**
     * Filled lazily from the cache file, so null means either nothing has been loaded yet or there
     * is no source.
     */
    private T currentStreamingAudioSource;

    /**
     * Action mask last applied to stateBuilder; updatePlaybackStateIfNecessary compares it with
     * the current mask to decide whether to rebuild.
     */
    private long currentPlaybackStates;
    private A audioHandler;

    /**
     * Uses the "Audio" channel and no wake-lock timeout, and keeps the notification after a stop.
     */
    public AudioHandlerService(int notificationID) {
        this(notificationID, DEFAULT_NOTIFICATION_CHANNEL, null, true);
    }

    public AudioHandlerService(int notificationID, String notificationChannel, Long wakeLockTimeoutMillis, boolean showNotificationOnStop) {
        this.notificationID = notificationID;
        this.notificationChannel = notificationChannel;
        this.wakeLockTimeoutMillis = wakeLockTimeoutMillis;
        this.showNotificationOnStop = showNotificationOnStop;
        this.listenerReferences = new CopyOnWriteArrayList<>();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returning null refuses every browser client, so onLoadChildren is never reached; the
        // session token is still published for controllers.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {}

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(this.getClass().getSimpleName(), "onStartCommand()");
        Log.d(this.getClass().getSimpleName(), "flags: " + flags);
        Log.d(this.getClass().getSimpleName(), "startId: " + startId);

        // A media button intent is handled by the session callback, so no source is played here.
        // Android starts the service in the foreground for it, so it enters the foreground here,
        // and leaves it again at once while stopped, as a stop does.
        @Nullable KeyEvent keyEvent = MediaButtonReceiver.handleIntent(mediaSession, intent);
        if (keyEvent != null) {
            updateAudioNotification(true);
            if (getAudioHandler().isStopped()) {
                stopForeground(!showNotificationOnStop);
            }
            return START_STICKY;
        }

        // The cast is unchecked. With START_STICKY, Android may redeliver a null intent after
        // killing the service, and src is then null.
        T src = intent != null ? (T) intent.getSerializableExtra(EXTRA_AUDIO_SOURCE) : null;
        // The subclass hook returns true to take the intent over completely, which skips the
        // default playback below.
        if (!onStartCommand(intent, src)) {
            T currentStreamingAudioSource = getCurrentStreamingAudioSource();
            // Playback starts when the requested source differs from the current one, or when it
            // is the same source but the handler is neither playing nor loading. For example, a
            // repeat request for the track already playing does nothing, while the same track
            // after a stop plays again.
            if (src != null
                    && (!(currentStreamingAudioSource != null && currentStreamingAudioSource.equals(src))
                    || (!getAudioHandler().isPlaying()
                    && !getAudioHandler().isLoading()))) {
                playAudio(src);
            }
        }

        // This posts a notification only when a current source exists, which may be one just read
        // back from the cache file.
        updateAudioNotification(true);

        // START_STICKY asks the system to recreate the service after it is killed, and that
        // recreation arrives here with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel must exist before any notification on API 26+, and updateAudioNotification
        // can run as soon as a start command arrives.
        createNotificationChannel();

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName() + "::PowerLock");
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, this.getClass().getSimpleName() + "::WifiLock");
        }

        // Built before the session exists, with no parameters; recreateAudioHandler can later swap
        // in a handler built from a Bundle.
        audioHandler = createAudioHandler(null);

        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(getApplicationContext(), this.getClass().getSimpleName(), mediaButtonReceiver, null);

        mediaSession.setCallback(createMediaSessionHandler());

        // Lets the session receive transport controls and media-button events, which are routed to
        // the MediaSessionHandler callback set above.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        // Publishes the session token to connecting controllers through the browser-service
        // machinery.
        setSessionToken(mediaSession.getSessionToken());

        // stateBuilder is still null here, so this always builds and publishes the initial action
        // mask.
        updatePlaybackStateIfNecessary();
    }

    @Override
    public void onDestroy() {
        // Teardown releases the session, destroys the handler and frees both locks; a later start
        // creates all three again in onCreate.
        super.onDestroy();

        if (mediaSession != null) {
            mediaSession.release();
        }

        if (audioHandler != null) {
            audioHandler.destroy();
        }

        releaseLocks();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (SERVICE_INTERFACE.equals(action)) {
            return super.onBind(intent);
        } else {
            return onInternalBind(intent);
        }
    }

    /**
     * By default returns a binder wrapping this service; subclasses override it to expose their
     * own binder.
     */
    protected IBinder onInternalBind(Intent intent) {
        return new AudioHandlerServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no active playback, stopSelf lets the service end once no clients remain bound, so
        // an idle service does not linger.
        if (audioHandler == null || audioHandler.isStopped() || audioHandler.isDestroyed()) {
            stopSelf();
        }

        return super.onUnbind(intent);
    }

    private void createNotificationChannel() {
        // Channels exist only on API 26 and later. The channel's id and visible name are the same
        // string, and low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannel, notificationChannel, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Goes through startForegroundService rather than calling the handler directly, so the
     * resulting onStartCommand both plays the source and calls startForeground through
     * updateAudioNotification.
     */
    public void restartServiceAndPlayAudio(T source) {
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.putExtra(EXTRA_AUDIO_SOURCE, source);

        ContextCompat.startForegroundService(getApplicationContext(), intent);
    }

    /**
     * Returns true only when the request reaches the handler. It returns false for a null source,
     * for the same source while it is playing or loading, for a null handler, or when audio focus
     * is refused. The source is stored and cached before handler.playAudio so that callbacks see
     * it.
     */
    protected boolean playAudio(T source) {
        if (source != null) {
            T currentStreamingAudioSource = getCurrentStreamingAudioSource();
            if ((currentStreamingAudioSource == null || !currentStreamingAudioSource.equals(source))
                    || (!getAudioHandler().isPlaying()
                    && !getAudioHandler().isLoading())) {
                if (audioHandler != null) {
                    if (audioHandler.requestAudioFocus()) {
                        setCurrentStreamingAudioSource(source);
                        audioHandler.playAudio(source);

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Acts only while the handler is stopped and a source is known, possibly from the cache file;
     * while playing or loading it does nothing.
     */
    protected void resumeAudio() {
        T currentStreamingAudioSource = getCurrentStreamingAudioSource();
        if (currentStreamingAudioSource != null) {
            if (audioHandler != null) {
                if (audioHandler.isStopped()) {
                    restartServiceAndPlayAudio(currentStreamingAudioSource);
                }
            }
        }
    }

    protected void stopAudio() {
        if (audioHandler != null) {
            audioHandler.stopAudio();
        }
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected final void updateAudioNotification(boolean startForeground) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannel);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (getCurrentStreamingAudioSource() != null) {
            buildAudioNotification(builder, getCurrentStreamingAudioSource());
            if (startForeground) {
                startForeground(notificationID, builder.build());
            } else {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                builder.setOngoing(false);
                Notification notification = builder.build();
                notificationManager.notify(notificationID, notification);
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected void updateMediaSession() {
        AudioMetadata audioMetadata = getAudioMetadata(getCurrentStreamingAudioSource());
        if (audioMetadata != null) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, audioMetadata.getArtist())
                    .putText(MediaMetadataCompat.METADATA_KEY_TITLE, audioMetadata.getTrack())
                    .putText(MediaMetadataCompat.METADATA_KEY_ALBUM, audioMetadata.getAlbum());

            if (audioMetadata.getArt() != null) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, audioMetadata.getArt());
            }

            Log.v(this.getClass().getSimpleName(), "Updating media session metadata");
            mediaSession.setMetadata(builder.build());
            if (audioHandler != null) {
                if (audioHandler.isLoading()) {
                    // Calling setState on the shared builder keeps the action mask set in
                    // updatePlaybackStateIfNecessary.
                    stateBuilder.setState(
                            PlaybackStateCompat.STATE_BUFFERING,
                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                            0);
                } else if (audioHandler.isPlaying()) {
                    stateBuilder.setState(
                            PlaybackStateCompat.STATE_PLAYING,
                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                            0);
                } else {
                    stateBuilder.setState(
                            PlaybackStateCompat.STATE_PAUSED,
                            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                            0);
                }
            } else {
                stateBuilder.setState(
                        PlaybackStateCompat.STATE_NONE,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                        0);
            }
            mediaSession.setPlaybackState(stateBuilder.build());
        }

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        // FLAG_IMMUTABLE satisfies the mutability-flag requirement of API 31+, and request code 0
        // with FLAG_UPDATE_CURRENT reuses one pending intent across calls.
        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mediaSession.setMediaButtonReceiver(mediaButtonPendingIntent);
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected final void cancelAudioNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationID);
    }

    /**
     * The isHeld checks prevent repeat acquires. A wake lock is reference-counted by default, so
     * each extra acquire would need a matching release.
     */
    private void acquireLocks() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            if (wakeLockTimeoutMillis != null) {
                wakeLock.acquire(wakeLockTimeoutMillis);
            } else {
                wakeLock.acquire();
            }
        }

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Can be called when nothing is held, as onDestroy and playerStopped do, because each release
     * is guarded by isHeld.
     */
    private void releaseLocks() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected A getAudioHandler() {
        return audioHandler;
    }

    protected List<WeakReference<L>> getListenerReferences() {
        return listenerReferences;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Swaps handlers before reporting the stop, so playerStopped runs while audioHandler already
     * points at the new handler, and updateMediaSession reads the new handler's state. The old
     * handler is destroyed in every case, but a stop is reported only if it was not already
     * stopped.
     */
    protected void recreateAudioHandler(Bundle audioHandlerParams) {
        A oldAudioHandler = audioHandler;
        audioHandler = createAudioHandler(audioHandlerParams);
        if (oldAudioHandler != null) {
            if (!oldAudioHandler.isStopped()) {
                playerStopped();
            }

            oldAudioHandler.destroy();
        }
    }

    protected void updatePlaybackStateIfNecessary() {
        long supportedPlaybackStates = getSupportedPlaybackStates();
        // Rebuilding only when the mask changes avoids republishing. A rebuild also replaces the
        // builder, so any state set earlier is dropped until the next updateMediaSession.
        if (stateBuilder == null
                || supportedPlaybackStates != currentPlaybackStates) {
            currentPlaybackStates = supportedPlaybackStates;
            stateBuilder = new PlaybackStateCompat.Builder().setActions(getSupportedPlaybackStates());
            if (mediaSession != null) {
                mediaSession.setPlaybackState(stateBuilder.build());
            }
        }
    }

    protected long getSupportedPlaybackStates() {
        // Rewind and fast-forward are handled by MediaSessionHandler but not included in this
        // mask; subclasses can override it to change the advertised actions.
        return PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }

    public T getCurrentStreamingAudioSource() {
        // The cache file is read only while the field is null, so a missing or unreadable file
        // means another read attempt on every call.
        if (currentStreamingAudioSource == null) {
            currentStreamingAudioSource = readCachedAudioSource();
        }

        return currentStreamingAudioSource;
    }

    public void setCurrentStreamingAudioSource(T currentStreamingAudioSource) {
        // The cache file is written synchronously on the calling thread, and a null source deletes
        // it.
        this.currentStreamingAudioSource = currentStreamingAudioSource;
        writeCachedAudioSource(currentStreamingAudioSource);

        updatePlaybackStateIfNecessary();
    }

    /**
     * Returns true only after a successful write. A delete or a failure returns false, and a
     * non-serializable source surfaces as an IOException that is logged.
     */
    protected boolean writeCachedAudioSource(@Nullable T source) {
        File cachedAudioSourcePath = new File(getCacheDir(), CACHED_AUDIO_SOURCE_FILENAME);
        if (source != null) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cachedAudioSourcePath))) {
                out.writeObject(source);

                return true;
            } catch (IOException ex) {
                Log.w(this.getClass().getSimpleName(), ex.getMessage(), ex);
            }
        } else {
            FileUtils.deleteQuietly(cachedAudioSourcePath);
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private T readCachedAudioSource() {
        File cachedAudioSourcePath = new File(getCacheDir(), CACHED_AUDIO_SOURCE_FILENAME);
        if (cachedAudioSourcePath.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cachedAudioSourcePath))) {
                // The cast is unchecked, so a file holding some other type is not detected here
                // and fails later where T is used.
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException ex) {
                Log.w(this.getClass().getSimpleName(), ex.getMessage(), ex);
            }
        }

        return null;
    }

    protected abstract void buildAudioNotification(NotificationCompat.Builder builder, T src);

    protected abstract void gotoPreviousAudioSource();

    protected abstract void gotoNextAudioSource();

    protected abstract void rewindAudioSource();

    protected abstract void fastForwardAudioSource();

    protected abstract AudioMetadata getAudioMetadata(T src);

    /**
     * Called from onCreate with null and from recreateAudioHandler with caller-supplied
     * parameters.
     */
    protected abstract A createAudioHandler(Bundle audioHandlerParams);

    /**
     * Return true to consume the start intent and skip default playback. It is also called with a
     * null intent and a null src after a sticky restart.
     */
    protected abstract boolean onStartCommand(Intent intent, T src);

    /**
     * Overridable factory so that subclasses can return an extended MediaSessionHandler.
     */
    protected AudioHandlerService<T, L, A>.MediaSessionHandler createMediaSessionHandler() {
        return new MediaSessionHandler();
    }

    @Override
    public void playerStarted(T currentStreamingAudioSource) {
        setCurrentStreamingAudioSource(currentStreamingAudioSource);
        mediaSession.setActive(true);
        acquireLocks();
        updateAudioNotification(true);
        updateMediaSession();

        if (currentStreamingAudioSource != null) {
            for (WeakReference<L> ref : getListenerReferences()) {
                L l = ref.get();
                if (l != null) {
                    l.onPlayAudio(currentStreamingAudioSource);
                }
            }
        } else {
            Log.w(getClass().getSimpleName(), "playerStarted() was called with a null currentStreamingAudioSource.");
        }
    }

    @Override
    public void playerStopped() {
        // Rewrites the cache so that a later getCurrentStreamingAudioSource, even in a new
        // process, still knows the stopped source.
        writeCachedAudioSource(getCurrentStreamingAudioSource());

        if (showNotificationOnStop) {
            // DETACH leaves the notification on screen after foreground state ends, and
            // updateAudioNotification(false) then reposts it as not ongoing.
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            updateAudioNotification(false);
        } else {
            stopForeground(true);
        }
        updateMediaSession();
        releaseLocks();

        for (WeakReference<L> ref : getListenerReferences()) {
            L l = ref.get();
            if (l != null) {
                l.onStopAudio(getCurrentStreamingAudioSource());
            }
        }
    }

    @Override
    public void playerLoading() {
        updateMediaSession();

        for (WeakReference<L> ref : getListenerReferences()) {
            L l = ref.get();
            if (l != null) {
                l.onLoadingAudio(getCurrentStreamingAudioSource());
            }
        }
    }

    @Override
    public void playerChanging() {
        updateMediaSession();
    }

    @Override
    public void audioFailed(Exception ex) {
        updateMediaSession();

        for (WeakReference<L> ref : getListenerReferences()) {
            L l = ref.get();
            if (l != null) {
                l.onAudioFailed(getCurrentStreamingAudioSource());
            }
        }
    }

    /**
     * Maps transport controls onto the service: play resumes, pause and stop both stop playback,
     * and skip, rewind and fast-forward go to the subclass hooks.
     */
    public class MediaSessionHandler extends MediaSessionCompat.Callback {

        /**
         * Protected, so instances come from createMediaSessionHandler or a subclass.
         */
        protected MediaSessionHandler() {
            super();
        }

        @Override
        public void onCommand(@NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onCommand()");
        }

        @Override
        public void onPlay() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onPlay()");
            // Play from a controller only restarts a stopped handler through a service start; it
            // does nothing while playing or loading.
            AudioHandlerService.this.resumeAudio();
        }

        @Override
        public void onPause() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onPause()");
            // There is no separate paused state in this class, so a pause stops playback.
            AudioHandlerService.this.stopAudio();
        }

        @Override
        public void onStop() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onStop()");

            AudioHandlerService.this.stopAudio();
        }

        @Override
        public void onSkipToNext() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onSkipToNext()");

            AudioHandlerService.this.gotoNextAudioSource();
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onSkipToPrevious()");

            AudioHandlerService.this.gotoPreviousAudioSource();
        }

        @Override
        public void onRewind() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onRewind()");

            AudioHandlerService.this.rewindAudioSource();
        }

        @Override
        public void onFastForward() {
            Log.d(this.getClass().getSimpleName(), "MediaSessionHandler.onFastForward()");

            AudioHandlerService.this.fastForwardAudioSource();
        }
    }
}
