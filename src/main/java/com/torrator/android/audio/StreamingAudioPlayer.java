/*
 * Streams audio from a URL through an ExoPlayer and reports player events to listeners as play,
 * pause, stop and failure. Callers change the flags on their own thread, and runOnHandler queues
 * the player work. Player state callbacks call back into onAudioStopped, onAudioStarted and
 * onPlayerLoading, and the paused flag decides whether a stop is reported as a pause. Audio focus
 * changes and the becoming-noisy broadcast drive pauseAudio, resumeAudio and the volume methods.
 * The broadcast receiver is registered in the constructor and unregistered in destroy, so each
 * instance must be destroyed exactly once.
 */
package com.torrator.android.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.torrator.android.audio.service.StreamingAudioSource;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingAudioPlayer<T extends StreamingAudioSource> extends AudioHandler<T, StreamingAudioPlayerListener<T>> implements AudioManager.OnAudioFocusChangeListener {

	private static final Logger logger = LoggerFactory.getLogger(StreamingAudioPlayer.class);
	protected final AudioManager audioManager;
	private final Context context;
	private final SimpleExoPlayer exoPlayer;
	private final BecomingNoisyReceiver becomingNoisyReceiver = new BecomingNoisyReceiver();
	private final DataSource.Factory defaultDataSourceFactory;
	private final HttpDataSource.Factory defaultHttpDataSourceFactory;
	private T activeAudioSource;
	/**
	 * True only after a pause that should end when audio focus returns; onAudioFocusChange checks
	 * it before calling resumeAudio.
	 */
	private boolean allowResumeFromFocusGain;
	/**
	 * Set by pauseAudio so that the stop which follows is reported through onAudioPaused instead
	 * of as a full stop.
	 */
	private boolean paused;

	public StreamingAudioPlayer(final StreamingAudioPlayerListener<T> _listener, final Context _context, final String _userAgentString) {
		super(_listener);
		context = _context;

		exoPlayer = new SimpleExoPlayer.Builder(_context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
		exoPlayer.addListener(new PlayerEventHandler());
		exoPlayer.addAnalyticsListener(new AudioRendererEventHandler());

		audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		// Connect and read timeouts are 8000 ms each, and the final true lets redirects cross
		// between http and https.
		defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(_userAgentString, bandwidthMeter, 8000, 8000, true);
		defaultDataSourceFactory = new DefaultDataSourceFactory(_context, bandwidthMeter, defaultHttpDataSourceFactory);

		// Must be balanced by the unregisterReceiver call in destroy, or the context keeps a
		// reference to this player.
		_context.registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
	}


	@Override
	public void playAudio(final T _audioSource) {
		// Clears the pause flags on the caller's thread, before the queued work runs, so a later
		// stop is not mistaken for a pause.
		paused = false;
		allowResumeFromFocusGain = false;

		final String audioUrl = _audioSource.getAudioUrl();
		if(!isDestroyed()) {
			runOnHandler(new Runnable() {
				@Override
				public void run() {

					if(AudioPlayerState.STOPPED != audioPlayerState) {
						for(StreamingAudioPlayerListener listener : audioHandlerListeners) {
							listener.playerChanging();
						}
					}
					// PREPARING makes PlayerEventHandler ignore the IDLE state seen while the new
					// source is prepared, so it is not reported as a stop.
					audioPlayerState = AudioPlayerState.PREPARING;

					// A null override extension means the URI alone picks the streaming format.
					MediaSource mediaSource = buildMediaSource(Uri.parse(audioUrl), null);
					// A new source starts at its own stored position, or at the default position
					// if it has none. Replaying the active source, as resumeAudio does, seeks to
					// the player's current content position instead.
					if(!Objects.equals(_audioSource, activeAudioSource)) {
						activeAudioSource = _audioSource;
						try {
							Long sourcePosition = _audioSource.getPosition();
							if(null != sourcePosition){
								exoPlayer.seekTo(sourcePosition);
							}
							else{
								exoPlayer.seekToDefaultPosition();
							}
						}
						catch (IllegalSeekPositionException e) {
							//position rejected, preparation continues anyway
						}
					}
					else{
						try {
							long currentPosition = exoPlayer.getContentPosition();
							exoPlayer.seekTo(currentPosition);
						}
						catch (IllegalSeekPositionException e) {
							//position rejected, preparation continues anyway
						}
					}

					logger.debug("Preparing audio source: {}", audioUrl);
					exoPlayer.setPlayWhenReady(true);
					// The first false keeps the position set by the seek above rather than
					// resetting it; a position the player rejects is ignored and playback starts
					// anyway.
					exoPlayer.prepare(mediaSource, false, false);
					unmute();
				}
			});
		}
	}

	public void pauseAudio(final boolean _allowResumeFromFocusGain){
		// The state is set at once on the caller's thread, so resumeAudio accepts a resume even
		// before the queued stop has run.
		audioPlayerState = AudioPlayerState.STOPPED;
		paused = true;
		allowResumeFromFocusGain = _allowResumeFromFocusGain;

		// Focus is kept when a resume is allowed, so the AUDIOFOCUS_GAIN callback can still arrive
		// and restart playback.
		if(!allowResumeFromFocusGain) {
			audioManager.abandonAudioFocus(this);
		}

		runOnHandler(new Runnable() {
			@Override
			public void run() {
				exoPlayer.stop();
			}
		});
	}

	@Override
	public void stopAudio() {
		audioPlayerState = AudioPlayerState.STOPPING;
		audioManager.abandonAudioFocus(this);

		// After a pause the player is already stopped, so the stop is reported here directly;
		// clearing paused first makes onAudioStopped take the full-stop path. Otherwise the IDLE
		// event from the queued stop reports it.
		if(paused) {
			paused = false;
			allowResumeFromFocusGain = false;
			onAudioStopped();
		}

		runOnHandler(new Runnable() {
			@Override
			public void run() {
				exoPlayer.stop();
			}
		});
	}

	@Override
	public boolean requestAudioFocus() {
		// False when the system refuses focus, as during a phone call.
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	protected void onAudioStopped() {
		// Both pauseAudio and stopAudio end in a player stop; this flag decides which of the two
		// gets reported.
		if(paused) {
			onAudioPaused();
		}
		else {
			super.onAudioStopped();
		}
	}

	protected void onAudioPaused() {
		audioPlayerState = AudioPlayerState.STOPPED;
		for(StreamingAudioPlayerListener listener : audioHandlerListeners) {
			listener.playerPaused();
		}
	}

	public boolean resumeAudio() {
		// Only a stopped or stopping player with a known source can resume. For example, after a
		// pause, the state is STOPPED and playAudio replays the active source from its current
		// position. In any other state it returns false and does nothing.
		switch(audioPlayerState) {
			case STOPPING:
			case STOPPED: {
				if(null != activeAudioSource) {
					playAudio(activeAudioSource);
					return true;
				}
				else{
					return false;
				}
			}
			default: {
				return false;
			}
		}
	}

	@Override
	public void destroy() {
		// Stops before release so listeners get the stop; the release is queued after the stop
		// runnable.
		stopAudio();
		context.unregisterReceiver(becomingNoisyReceiver);
		super.destroy();
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				exoPlayer.release();
			}
		});
	}

	public void unmute() {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				exoPlayer.setVolume(1f);
			}
		});
	}

	public void mute() {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				exoPlayer.setVolume(0f);
			}
		});
	}

	public void softenAudio() {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				// Ducking volume of 0.2 is used on AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK; any focus
				// gain sets the volume back to 1 through unmute.
				exoPlayer.setVolume(0.2f);
			}
		});
	}

	public void seekAhead(final long _milliseconds) {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				if(exoPlayer.isCurrentWindowSeekable()) {
					// There is no upper clamp; a seek point the player rejects is dropped by the
					// catch below.
					long seekPoint = exoPlayer.getCurrentPosition() + _milliseconds;
					try {
						exoPlayer.seekTo(seekPoint);
					}
					catch (IllegalSeekPositionException e) {
						//couldn't reach the destination, this is ok
					}

				}
			}
		});
	}

	public void seekBehind(final long _milliseconds) {
		runOnHandler(new Runnable() {
			@Override
			public void run() {
				if(exoPlayer.isCurrentWindowSeekable()) {
					long seekPoint = exoPlayer.getCurrentPosition() - _milliseconds;

					// Clamped at zero, so at 3000 ms seekBehind(5000) gives -2000, which becomes
					// 0.
					if(seekPoint < 0) {
						seekPoint = 0;
					}
					try {
						exoPlayer.seekTo(seekPoint);
					}
					catch (IllegalSeekPositionException e) {
						//couldn't reach the destination, this is ok
					}


				}
			}
		});
	}

	public SimpleExoPlayer getExoPlayer() {
		return exoPlayer;
	}

	public long getCurrentPosition() {
		return exoPlayer.getContentPosition();
	}

	@Override
	public void onAudioFocusChange(int _focusChange) {
		switch(_focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN: {
				Log.d(getClass().getSimpleName(), "AUDIOFOCUS_GAIN");
				unmute();
				if(allowResumeFromFocusGain) {
					resumeAudio();
				}
				break;
			}
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
				Log.d(getClass().getSimpleName(), "AUDIOFOCUS_GAIN_TRANSIENT");
				unmute();
				if(allowResumeFromFocusGain) {
					resumeAudio();
				}
				break;
			}
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
				Log.d(getClass().getSimpleName(), "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
				unmute();
				if(allowResumeFromFocusGain) {
					resumeAudio();
				}
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS: {
				Log.d(getClass().getSimpleName(), "AUDIOFOCUS_LOSS");
				pauseAudio(true);
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
				Log.d(getClass().getSimpleName(), "AUDIOFOCUS_LOSS_TRANSIENT");
				pauseAudio(true);
				break;
			}
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
				Log.d(getClass().getSimpleName(), "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				softenAudio();
				break;
			}
			default: {
				break;
			}
		}
	}

	protected MediaSource buildMediaSource(Uri uri, String overrideExtension) {
		// An override extension takes precedence over the URI. For example, a path ending in .m3u8
		// infers TYPE_HLS and builds an HlsMediaSource, while an .mp3 path infers TYPE_OTHER and
		// is played progressively.
		int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
				: Util.inferContentType("." + overrideExtension);
		switch (type) {
			case C.TYPE_DASH:
				return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(defaultHttpDataSourceFactory),
						defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			case C.TYPE_SS:
				return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(defaultHttpDataSourceFactory),
						defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			case C.TYPE_HLS:
				return new HlsMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
			case C.TYPE_OTHER:
				return new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory, new DefaultExtractorsFactory())
						.createMediaSource(MediaItem.fromUri(uri));
			default: {
				// Any type outside the four cases ends preparation with this exception inside the
				// queued runnable.
				throw new IllegalStateException("Unsupported type: " + type);
			}
		}
	}

	private class PlayerEventHandler extends PlayerEventAdapter{

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			super.onPlayerStateChanged(playWhenReady, playbackState);
			// READY calls onAudioStarted each time it is reached, including after buffering. ENDED
			// and IDLE both route through onAudioStopped, so the paused flag decides whether a
			// pause or a stop is reported.
			switch(playbackState){
				case Player.STATE_BUFFERING:
					onPlayerLoading();
					break;
				case Player.STATE_ENDED:
					onAudioStopped();
					break;
				case Player.STATE_IDLE:
					if(AudioPlayerState.PREPARING != audioPlayerState){
						onAudioStopped();
					}
					break;
				case Player.STATE_READY:
					onAudioStarted(activeAudioSource);
					break;

			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			super.onPlayerError(error);
			// Errors go to onAudioFailedToPlay rather than through the stop path.
			onAudioFailedToPlay(error);
		}
	}

	private class AudioRendererEventHandler implements AudioRendererEventListener, AnalyticsListener {


		@Override
		public void onAudioEnabled(DecoderCounters counters) {

		}

		/**
		 * Of these callbacks, only the audio session id is passed on to listeners; the rest do
		 * nothing.
		 */
		@Override
		public void onAudioSessionIdChanged(EventTime eventTime, int sessionId) {
			for(StreamingAudioPlayerListener listener : audioHandlerListeners) {
				listener.audioSessionIDChanged(sessionId);
			}
		}

		@Override
		public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

		}

		@Override
		public void onAudioInputFormatChanged(Format format) {

		}

		public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

		}

		@Override
		public void onAudioDisabled(DecoderCounters counters) {

		}

	}

	private class BecomingNoisyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This broadcast fires when output is about to switch to the speaker, for example when
			// headphones are unplugged. Pausing with false drops focus, so a later focus gain does
			// not restart playback on its own.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				pauseAudio(false);
			}
		}
	}

}
