package com.evdavo.android.core.model.api;

import com.evdavo.android.core.model.AudioEntity;

/**
 * A podcast episode: its title and the URL of its audio.
 */
public class PodcastEntity extends AudioEntity {
}
