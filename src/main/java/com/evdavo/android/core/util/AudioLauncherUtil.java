package com.evdavo.android.core.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.model.Podcast;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.Show;
import com.evdavo.android.core.service.audio.PodcastAudioSource;
import com.evdavo.android.core.service.audio.ShowAudioSource;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.android.core.service.audio.TSLAudioSource;
import com.evdavo.android.core.service.exception.ShowsNotSetException;

import java.util.Objects;

/**
 * Builds intents for TSLAudioService and starts it as a foreground service, optionally opening
 * ProgramActivity with the same extras.
 */
public class AudioLauncherUtil {

    /**
     * Sources other than a show or a podcast are ignored. Podcasts started here never open
     * ProgramActivity.
     */
    public static void playAudioSource(final TSLAudioSource audioSource, final Context context) {
        if (audioSource instanceof ShowAudioSource) {
            final ShowAudioSource showAudioSource = (ShowAudioSource) audioSource;
            playShow(showAudioSource.getProgram(), showAudioSource.getShow(), context);
        } else if (audioSource instanceof PodcastAudioSource) {
            final PodcastAudioSource podcastAudioSource = (PodcastAudioSource) audioSource;
            playPodcast(podcastAudioSource.getProgram(), podcastAudioSource.getPodcast(), context, false);
        }
    }

    /**
     * Starts the audio service for streaming the given show and launches the ProgramActivity
     *
     * @param program the show will be streamed
     * @param show    the show will be streamed
     * @param context the context used to build the service intent
     */
    public static void playShowAndLaunchProgramActivity(final Program program, final Show show, final Context context) {
        playShow(program, show, context, true);
    }

    /**
     * Starts the audio service for streaming the given show
     *
     * @param program the show will be streamed
     * @param show    the show will be streamed
     * @param context the context used to build the service intent
     */
    public static void playShow(final Program program, final Show show, final Context context) {
        playShow(program, show, context, false);
    }

    /**
     * Logs the play event, optionally opens ProgramActivity, then starts the service.
     */
    public static void playShow(final Program program, final Show show, final Context context, final boolean launchProgramActivity) {
        //build the intent
        final Intent intent = buildAudioServiceShowIntent(program, show, context);

        //log the show into firebase
        FirebaseUtil.eventPlayShow(context, program);

        // ProgramActivity gets a copy of the service intent's extras, so both see the same audio
        // source. requireNonNull holds because buildAudioServiceShowIntent always adds an extra.
        if (launchProgramActivity) {
            //build ProgramActivity intent with the extras from the audio service
            final Intent programActivityIntent = new Intent(context, ProgramActivity.class);

            //copy the extras from the audio service intent
            programActivityIntent.putExtras(Objects.requireNonNull(intent.getExtras()));

            //launch the ProgramActivity
            context.startActivity(programActivityIntent);
        }

        //start the service
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Plays the program's first show once its shows are fetched. If the program has no shows,
     * nothing is started.
     */
    public static void startScanning(final Program program, final Context context) {
        //get the first show
        program.fetchShows(() -> {
            try {
                final Intent intent = buildAudioServiceShowIntent(program, program.getFirstShow(), context);
                // Only this path sets the scanner flag on the service intent.
                intent.putExtra("extra_scanner_enabled", true);
                ContextCompat.startForegroundService(context, intent);
            } catch (ShowsNotSetException e) {
                //ignore this program
            }
        });
    }

    /**
     * Starts the audio service for streaming the given podcast and launches the ProgramActivity
     *
     * @param program the show will be streamed
     * @param podcast the show will be streamed
     * @param context the context used to build the service intent
     */
    public static void playPodcastAndLaunchProgramActivity(final Program program, final Podcast podcast, final Context context) {
        playPodcast(program, podcast, context, true);
    }

    /**
     * Starts the audio service for streaming the given podcast
     *
     * @param program the show will be streamed
     * @param podcast the show will be streamed
     * @param context the context used to build the service intent
     */
    public static void playPodcast(final Program program, final Podcast podcast, final Context context, final boolean launchProgramActivity) {
        //build the intent
        final Intent intent = buildAudioServicePodcastIntent(program, podcast, context);

        // ProgramActivity gets a copy of the service intent's extras. CLEAR_TOP reuses an existing
        // ProgramActivity instead of stacking a new one.
        if (launchProgramActivity) {
            //build ProgramActivity intent with the extras from the audio service
            final Intent programActivityIntent = new Intent(context, ProgramActivity.class);

            //copy the extras from the audio service intent
            programActivityIntent.putExtras(Objects.requireNonNull(intent.getExtras()));

            //clear the top, so we don't recreate the program activity
            programActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //launch the ProgramActivity
            context.startActivity(programActivityIntent);
        }

        //start the service
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * The audio source is always set. The show entity is added only when show is non-null, and the
     * show list only when the program has shows.
     */
    public static Intent buildAudioServiceShowIntent(final Program program, final Show show, final Context context) {
        final Intent intent = new Intent(context, TSLAudioService.class);

        //build the show audiosource object
        final ShowAudioSource audioSource = new ShowAudioSource(program, show);

        //the show audio source to the intent
        intent.putExtra("audioHandler_audioSource", audioSource);

        //add the TSL ShowEntity if it is given
        if (show != null) {
            intent.putExtra("extra_show_entity", show.getEntity());
        }

        //add the program show entities
        if (program.hasShows()) {
            // IntentUtil.getShowEntitiesFromIntent reads this extra back.
            intent.putExtra("extra_show_entities", program.getShowEntities());
        }

        //return the built intent
        return intent;
    }

    /**
     * Podcast intents carry only the audio source extra.
     */
    public static Intent buildAudioServicePodcastIntent(final Program program, final Podcast podcast, final Context context) {
        final Intent intent = new Intent(context, TSLAudioService.class);

        //add the podcast audiosource to the intent
        intent.putExtra("audioHandler_audioSource", new PodcastAudioSource(program, podcast));

        //return the built intent
        return intent;
    }

    /**
     * Same intent as above, built from an existing podcast source.
     */
    public static Intent buildAudioServicePodcastIntent(final PodcastAudioSource podcastAudioSource, final Context context) {
        final Intent intent = new Intent(context, TSLAudioService.class);

        //add the podcast audiosource to the intent
        intent.putExtra("audioHandler_audioSource", podcastAudioSource);

        //return the built intent
        return intent;
    }

}
