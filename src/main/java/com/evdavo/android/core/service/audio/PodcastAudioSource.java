package com.evdavo.android.core.service.audio;

import com.evdavo.android.core.model.AudioType;
import com.evdavo.android.core.model.Podcast;
import com.evdavo.android.core.model.Program;

/**
 * A podcast episode of a program. It keeps the position where it was stopped, which is not part
 * of equality, so playing it again resumes there.
 */
public class PodcastAudioSource extends TSLAudioSource {

    private final Podcast podcast;
    private Long position;

    public PodcastAudioSource(Program program, Podcast podcast) {
        super(program);
        this.podcast = podcast;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    @Override
    public String getAudioUrl() {
        return podcast.getEntity().getAudioFeed();
    }

    @Override
    public String getTitle() {
        return podcast.getEntity().getTitle();
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.PODCAST;
    }

    @Override
    public Long getPosition() {
        return position;
    }

    /**
     * In milliseconds; null starts at the beginning.
     */
    public void setPosition(Long position) {
        this.position = position;
    }
}
