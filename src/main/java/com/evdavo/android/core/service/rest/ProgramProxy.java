/*
 * Maps each program call onto a relative API path and passes it, with the JSON type expected back,
 * to the shared ProxyFactory.get. The methods keep no state between calls, only the factory given
 * at construction.
 */
package com.evdavo.android.core.service.rest;

import android.net.Uri;
import android.text.TextUtils;

import com.evdavo.android.core.model.api.AppConfigEntity;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.PodcastEntity;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.model.api.ShowEntity;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * The API calls about programs, plus the app config.
 */
public class ProgramProxy {

    private final ProxyFactory proxyFactory;

    /**
     * Package-private, so it is created only from within this package, such as by ProxyFactory,
     * which passes itself in.
     */
    ProgramProxy(ProxyFactory proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    public AppConfigEntity getAppConfig() throws WebServiceException {
        return proxyFactory.get("config", AppConfigEntity.class);
    }

    /**
     * The programs on air now.
     */
    public NowPlayingEntity getNowPlaying() throws WebServiceException {
        return proxyFactory.get("nowplaying", NowPlayingEntity.class);
    }

    /**
     * The programs that have podcasts.
     */
    public NowPlayingEntity getNowPlayingPodcasts() throws WebServiceException {
        return proxyFactory.get("nowplaying/podcasts", NowPlayingEntity.class);
    }

    public ProgramEntity getProgram(int programID) throws WebServiceException {
        // A programID of 42 gives "programs/42".
        return proxyFactory.get("programs/" + programID, ProgramEntity.class);
    }

    /**
     * The programs with the given IDs, in that order; unknown IDs are left out.
     */
    public ProgramEntity[] getPrograms(Integer[] programIDs) throws WebServiceException {
        // TextUtils.join turns {3, 7} into "programs?ids=3,7", and an empty array gives
        // "programs?ids=" with nothing after it.
        return proxyFactory.get("programs?ids=" + TextUtils.join(",", programIDs), ProgramEntity[].class);
    }

    public ShowEntity[] getShows(int programID) throws WebServiceException {
        // Shows and podcasts are nested under the program, so programID 42 gives
        // "programs/42/shows" here and "programs/42/podcasts" below.
        return proxyFactory.get("programs/" + programID + "/shows", ShowEntity[].class);
    }

    public PodcastEntity[] getPodcasts(int programID) throws WebServiceException {
        return proxyFactory.get("programs/" + programID + "/podcasts", PodcastEntity[].class);
    }

    public ProgramEntity getProgramByShortCode(String shortCode) throws WebServiceException {
        // Uri.encode escapes the short code, so odd characters cannot change the path.
        return proxyFactory.get("shortcodes/programs/" + Uri.encode(shortCode), ProgramEntity.class);
    }
}
