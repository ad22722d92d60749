/*
 * Serves the programs that have podcasts, fetching them through the podcasts endpoint of
 * ProgramProxy, and holds them in one lazily created instance.
 */
package com.evdavo.android.core.service.nowplaying;

import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * The programs that have podcasts, shared app-wide.
 */
public class NowPlayingPodcastService extends NowPlayingService {

    private static NowPlayingPodcastService instance;

    private NowPlayingPodcastService() {
    }

    /**
     * Synchronized so that threads racing on the first call still get one and the same instance.
     */
    public static synchronized NowPlayingPodcastService getInstance() {
        if (instance == null) {
            instance = new NowPlayingPodcastService();
        }
        return instance;
    }

    @Override
    public NowPlayingEntity call() throws WebServiceException {
        // The only difference from the on-air service is this endpoint.
        return ProxyFactory.getInstance().getProgramProxy().getNowPlayingPodcasts();
    }
}
