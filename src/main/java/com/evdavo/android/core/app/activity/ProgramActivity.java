package com.evdavo.android.core.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.gregmarut.android.commons.ui.BitmapLoader;
import com.torrator.android.ad.BannerAdManager;
import com.evdavo.android.core.AdUnitType;
import com.evdavo.android.core.R;
import com.evdavo.android.core.TSLAdManagerService;
import com.evdavo.android.core.app.BroadcastUtil;
import com.evdavo.android.core.app.Preferences;
import com.evdavo.android.core.app.fragment.PlayerControlsFragment;
import com.evdavo.android.core.app.fragment.PlayerPodcastControlsFragment;
import com.evdavo.android.core.app.fragment.PlayerShowControlsFragment;
import com.evdavo.android.core.model.AudioType;
import com.evdavo.android.core.model.data.FavoriteProgramsData;
import com.evdavo.android.core.service.ManagedProductService;
import com.evdavo.android.core.service.SleepTimerListener;
import com.evdavo.android.core.service.SleepTimerService;
import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.TSLAudioServiceListener;
import com.evdavo.android.core.service.audio.TSLAudioSource;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.util.AlertDialogUtil;
import com.evdavo.android.core.util.CrashUtil;
import com.evdavo.android.core.util.Log;
import com.evdavo.android.core.util.ShareProgramUtil;

import java.util.Objects;
import java.util.Set;

/**
 * Shows one program with its picture, name, favorite star, sleep timer button and player controls.
 * As a SingleInstanceActivity, a fresh launch finishes any earlier ProgramActivity. It listens to
 * both the sleep timer and the audio service.
 */
public class ProgramActivity extends SingleInstanceActivity implements SleepTimerListener, TSLAudioServiceListener {

    /**
     * Used to store the current show case view
     */
    protected ShowcaseView currentShowcaseView;

    /**
     * Used to store the view that is over lays this view with a description
     */
    protected View overlayLayout;

    /**
     * Used to store the text view that shows the overlay text
     */
    protected TextView overlayText;

    /**
     * Used to store a handle to the loading view
     */
    protected View loading;

    /**
     * Used to store the program picture
     */
    protected ImageView programPicture;

    /**
     * Used to store the program name
     */
    protected TextView programName;

    /**
     * Used to store the station and location name
     */
    protected TextView stationAndLocationName;

    /**
     * Used to store the sleep timer button
     */
    protected ImageButton sleepTimerButton;

    /**
     * Used to store the favorite button
     */
    protected ImageButton favoriteProgramButton;

    /**
     * Used to store the select audio button
     */
    protected ImageButton selectAudioButton;

    /**
     * Used to store an instance to the preferences
     */
    protected Preferences preferences;

    /**
     * Used to store an instance of the current audio source
     */
    protected TSLAudioSource audioSource;

    /**
     * Used to store a handle  to the last loaded player fragment
     */
    private Class<? extends PlayerControlsFragment> lastPlayerFragmentClass;

    /**
     * Used to store reference to the application repository
     */
    private ApplicationRepository applicationRepository;

    /**
     * Used to store reference to a bitmap loader
     */
    private BitmapLoader bitmapLoader = new BitmapLoader();

    /**
     * Used to store a reference to the ad manager
     */
    private BannerAdManager<AdUnitType> bannerAdManager;

    /**
     * The audio source comes from the "audioHandler_audioSource" intent extra and may be null. In
     * that case the screen waits for the audio service to supply one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program);

        //get references to objects from the contentView
        this.loading = findViewById(R.id.loading);
        this.programPicture = findViewById(R.id.programPicture);
        this.programName = findViewById(R.id.programName);
        this.stationAndLocationName = findViewById(R.id.stationAndLocationName);
        this.sleepTimerButton = findViewById(R.id.sleepTimerButton);
        this.favoriteProgramButton = findViewById(R.id.favoriteProgram);
        this.selectAudioButton = findViewById(R.id.selectAudioButton);
        this.overlayText = findViewById(R.id.overlayText);
        this.overlayLayout = findViewById(R.id.overlayLayout);

        //get references to common objects
        this.preferences = new Preferences(getApplicationContext());

        //get references to each of the repositories
        this.applicationRepository = new ApplicationRepository(getApplicationContext());

        //get reference to the toolbar and apply it
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must run before getSupportActionBar, which returns the toolbar installed here.
        setSupportActionBar(toolbar);

        //hide the title in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        //set our custom back navigation
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // When this is the only activity in the task, NowPlayingActivity is opened before
        // finishing, so back lands there instead of leaving the app.
        toolbar.setNavigationOnClickListener(view -> {
            //check if this activity is the root activity
            if (isTaskRoot()) {
                Intent intent = new Intent(getApplicationContext(), NowPlayingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        });

        //create the ad manager
        this.bannerAdManager = TSLAdManagerService.getInstance().createBannerAdManager(this);

        // The manager is created even when ads are off, so onDestroy can always call
        // destroyAllAdsAndDisable on it.
        if (!ManagedProductService.getInstance().isDisableAds()) {
            //load an ad into the ad space layout
            this.bannerAdManager.enable();
            this.bannerAdManager.loadAd(AdUnitType.DEFAULT, this, R.id.adSpaceLayout, false);
        }

        this.sleepTimerButton.setOnClickListener(view -> startActivity(new Intent(ProgramActivity.this, SleepTimerActivity.class)));

        //add listener for favorite button
        this.favoriteProgramButton.setOnClickListener(view -> toggleProgramFavorites());

        //setup select audio button
        this.selectAudioButton.setOnClickListener(view -> {
            //if there is an audio source set then go to the audio selection screen
            if (ProgramActivity.this.audioSource != null) {
                // Only reached when an audio source is set, because the program entity is passed
                // as an extra.
                Intent intent = new Intent(getApplicationContext(), AudioSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_program_entity", ProgramActivity.this.audioSource.getProgram().getEntity());
                startActivity(intent);
            }
        });

        //add us as a sleep timer listener
        SleepTimerService.getInstance().addSleepTimerListener(this);

        //load the audio source from the intent
        this.audioSource = (TSLAudioSource) getIntent().getSerializableExtra("audioHandler_audioSource");
        // The callback rereads the field, so it uses whatever source is current when the picture
        // arrives. The fetched drawable is ignored here; initializeUI fetches it again to display
        // it.
        if (this.audioSource != null) {
            this.audioSource.getProgram().fetchPicture(getApplicationContext(), drawable -> handleAudioSource(ProgramActivity.this.audioSource));
        }
    }

    /**
     * The select-audio tour appears at most once. The preference is cleared before building it, so
     * a later start will not show it again. The isShowing check keeps a second showcase from
     * stacking on one still visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //if the current show case view is currently showing then do nothing
        if ((this.currentShowcaseView == null) || !this.currentShowcaseView.isShowing()) {
            //show the tour of the select audio button if it is still enabled
            if (preferences.isTourSelectAudioEnabled()) {
                //disable future tours
                preferences.setTourSelectAudioEnabled(false);

                //tour the select audio button
                this.currentShowcaseView = new ShowcaseView.Builder(this)
                        .setTarget(new ViewTarget(R.id.selectAudioButton, ProgramActivity.this))
                        .setContentTitle(R.string.tour_ttl_select_audio)
                        .setContentText(R.string.tour_msg_select_audio)
                        .setStyle(R.style.ShowcaseTheme)
                        .hideOnTouchOutside()
                        .build();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.program_menu, menu);

        //determine if sharing is enabled
        if (!getResources().getBoolean(R.bool.cfg_enable_share_audio)) {
            //hide the share item
            menu.findItem(R.id.shareProgram).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no audio source, false is returned so the share item is not consumed.
        if (item.getItemId() == R.id.shareProgram) {
            //share the program
            if (this.audioSource != null) {
                ShareProgramUtil.launchShareProgramAction(this.audioSource.getProgram().getProgramEntity(), this);
                return true;
            } else {
                return false;
            }
        } else if (item.getItemId() == R.id.exit) {
            BroadcastUtil.sendBroadcast(BroadcastUtil.getExitIntentAction(getApplicationContext()), getApplicationContext());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        //update the sleep timer button
        updateSleepTimerButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //remove our listener on the sleep time
        SleepTimerService.getInstance().removeSleepTimerListener(this);

        //make sure the bitmap loader does not have an outstanding request so it can be garbage collected
        this.programPicture.setImageDrawable(null);
        this.bitmapLoader.destroy();

        //clean up banner ads
        this.bannerAdManager.destroyAllAdsAndDisable();
    }

    /**
     * Only SHOW and PODCAST pick a controls fragment. Any other type leaves the current player
     * unchanged.
     */
    private void switchPlayerFragment(AudioType audioType) {
        //based on the audio type we need to switch the player layout
        switch (audioType) {
            case SHOW:
                switchPlayerFragment(PlayerShowControlsFragment.class);
                break;
            case PODCAST:
                switchPlayerFragment(PlayerPodcastControlsFragment.class);
                break;
        }
    }

    /**
     * Replaces the player controls only when the class differs from the last one shown. Repeated
     * loading, play and fail events for the same type then do not recreate the fragment.
     */
    private void switchPlayerFragment(final Class<? extends PlayerControlsFragment> fragmentClass) {
        //if the activity has not been destroyed then swap the players
        if (!isDestroyed()) {
            //determine if the fragment class has changed
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Objects.equals also covers the first call, when lastPlayerFragmentClass is still
            // null.
            if (!Objects.equals(fragmentClass, this.lastPlayerFragmentClass)) {
                // This is recorded before the transaction, so if the commit below throws, a later
                // call with the same class does not retry.
                this.lastPlayerFragmentClass = fragmentClass;

                //see if we already have an instance of the fragment
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());

                //if we do not already have a fragment created then create one
                if (fragment == null) {
                    try {
                        // Requires the fragment class to have a public no-argument constructor.
                        // Failure ends the activity through CrashUtil.
                        fragment = fragmentClass.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        CrashUtil.crashActivityGracefully(e, this);
                        return;
                    }
                }

                //replace the current fragment with the new one
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.player_fragment_container, fragment, fragmentClass.getName());
                try {
                    // Audio callbacks can arrive after state has been saved, when a plain commit
                    // throws. Any IllegalStateException still raised is only logged.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    Log.w(getClass().getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Stores the given source and fills in name, picture and favorite state. A null source only
     * shows an error dialog and leaves every field as it was.
     */
    protected void initializeUI(final TSLAudioSource audioSource) {
        //setup the program picture
        if (audioSource != null) {
            this.audioSource = audioSource;

            //hide the overlay
            this.overlayLayout.setVisibility(View.GONE);

            //set the program name
            this.programName.setText(audioSource.getProgram().getProgramEntity().getName());

            //clear the station and location name unless this program is the one currently streaming
            if (audioServiceConnection.isBound()) {
                TSLAudioSource streamingAudioSource = audioServiceConnection.getAudioServiceBinder().getCurrentStreamingAudioSource();
                // Programs are compared with equals, not by reference.
                if ((streamingAudioSource == null) || !audioSource.getProgram().equals(streamingAudioSource.getProgram())) {
                    this.stationAndLocationName.setText(null);
                }
            } else {
                this.stationAndLocationName.setText(null);
            }

            //load the picture
            audioSource.getProgram().fetchPicture(getApplicationContext(), drawable -> {
                // The spinner is hidden, and the picture and favorite button shown, only after the
                // picture arrives. Until then they keep their layout visibility.
                ProgramActivity.this.programPicture.setImageDrawable(drawable);
                ProgramActivity.this.programPicture.invalidate();

                //hide the spinner now that the image is loaded
                ProgramActivity.this.loading.setVisibility(View.GONE);
                ProgramActivity.this.programPicture.setVisibility(View.VISIBLE);
                ProgramActivity.this.favoriteProgramButton.setVisibility(View.VISIBLE);
            });

            //update the program favorites icon
            updateProgramFavoritesIcon();
        } else {
            AlertDialogUtil.showErrorDialog(this, getResources().getString(R.string.error_program_not_available));
        }
    }

    /**
     * Flips the current program's ID in the saved favorites and writes the whole set back. Missing
     * saved data starts from an empty FavoriteProgramsData. The icon changes before the save.
     */
    private void toggleProgramFavorites() {
        if (this.audioSource != null) {
            FavoriteProgramsData favoriteProgramsData = this.applicationRepository.getFavoritePrograms();

            //determine if we should use a new instance of the favorite programs
            if (favoriteProgramsData == null) {
                favoriteProgramsData = new FavoriteProgramsData();
            }

            //apply changes to our in memory objects
            Set<Integer> programIDs = favoriteProgramsData.getProgramIDs();
            if (programIDs.contains(this.audioSource.getProgram().getProgramID())) {
                programIDs.remove(this.audioSource.getProgram().getProgramID());
                setProgramFavoritesIcon(false);
            } else {
                programIDs.add(this.audioSource.getProgram().getProgramID());
                setProgramFavoritesIcon(true);
            }

            //save the changes
            this.applicationRepository.saveFavoritePrograms(favoriteProgramsData);
        }
    }

    /**
     * Shows the empty star when there is no audio source or no saved favorites.
     */
    private void updateProgramFavoritesIcon() {
        if (this.audioSource != null) {
            FavoriteProgramsData favoriteProgramsData = this.applicationRepository.getFavoritePrograms();
            if (favoriteProgramsData != null) {
                setProgramFavoritesIcon(favoriteProgramsData.getProgramIDs().contains(this.audioSource.getProgram().getProgramID()));
            } else {
                setProgramFavoritesIcon(false);
            }
        } else {
            setProgramFavoritesIcon(false);
        }
    }

    /**
     * Posted to the UI thread so it can be called from SleepTimerService callbacks on any thread.
     */
    protected void updateSleepTimerButton() {
        runOnUiThread(() -> {
            if (SleepTimerService.getInstance().isRunning()) {
                // mutate() gives this drawable its own state, so the tint does not reach other
                // users of the same icon resource. Both branches use the same icon and differ only
                // in tint.
                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_alarm_white_36dp)).mutate();
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.highlight_icon));
                sleepTimerButton.setImageDrawable(drawable);
            } else {
                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_alarm_white_36dp)).mutate();
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.text));
                sleepTimerButton.setImageDrawable(drawable);
            }
        });
    }

    protected void setProgramFavoritesIcon(boolean isFavorite) {
        if (isFavorite) {
            // A favorite shows the filled star in the highlight color; otherwise the outlined star
            // is shown in the text color.
            Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_star_white_36dp)).mutate();
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.highlight_icon));
            this.favoriteProgramButton.setImageDrawable(drawable);
        } else {
            Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_star_border_white_36dp)).mutate();
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.text));
            this.favoriteProgramButton.setImageDrawable(drawable);
        }
    }

    @Override
    public void onAudioServiceBound(AbstractTSLAudioServiceBinder binder) {
        super.onAudioServiceBound(binder);

        // The source from the intent is kept unless it is null or the service is actually playing
        // or loading. In those cases the streaming source replaces it. A null streaming source
        // falls back in handleAudioSource.
        if ((this.audioSource == null) || binder.getAudioHandler().isPlaying() || binder.getAudioHandler().isLoading()) {
            handleAudioSource(binder.getCurrentStreamingAudioSource());
        }
    }

    @Override
    public void onLoadingAudio(TSLAudioSource audioSource) {
        super.onLoadingAudio(audioSource);

        handleAudioSource(audioSource);
    }

    @Override
    public void onPlayAudio(TSLAudioSource audioSource) {
        super.onPlayAudio(audioSource);

        handleAudioSource(audioSource);
    }

    @Override
    public void onAudioFailed(TSLAudioSource failedAudioSource) {
        super.onAudioFailed(failedAudioSource);

        // A failed source is still shown, so the screen reflects the program that was attempted.
        handleAudioSource(failedAudioSource);
    }

    /**
     * The countdown itself is not displayed here, only whether the timer runs.
     */
    @Override
    public void onUpdate(int secondsRemaining) {
        //do nothing
    }

    @Override
    public void onTimerStopped() {
        //update the timer button
        updateSleepTimerButton();
    }

    @Override
    public void onTimerPaused() {
        //update the timer
        updateSleepTimerButton();
    }

    @Override
    public void onTimerResumed() {
        //update the timer
        updateSleepTimerButton();
    }

    /**
     * When the timer expires, this screen closes along with the playback.
     */
    @Override
    public void onTimeExpired() {
        //update the timer
        updateSleepTimerButton();

        //finish the activity since the timer expired
        finish();
    }

    /**
     * A null argument falls back to the stored source. With neither, the show controls are shown
     * so the player area is never empty.
     */
    protected void handleAudioSource(TSLAudioSource audioSource) {
        //fall back to the current audio source if none was given
        if (audioSource == null) {
            audioSource = this.audioSource;
        }

        if (audioSource != null) {
            //switch to the appropriate player layout
            switchPlayerFragment(audioSource.getAudioType());

            //re-initialize UI in the event the program changed
            initializeUI(audioSource);

            //update station name
            this.stationAndLocationName.setText(audioSource.getTitle());
        } else {
            switchPlayerFragment(AudioType.SHOW);
        }
    }

    /**
     * May return null until a source arrives from the intent or the audio service.
     */
    public TSLAudioSource getAudioSource() {
        return audioSource;
    }
}
