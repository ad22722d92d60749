package com.evdavo.android.core.model.api;

import com.evdavo.android.core.model.AudioEntity;

/**
 * A live show: the title is the station and location line, the feed a stream or playlist URL.
 */
public class ShowEntity extends AudioEntity {
}
