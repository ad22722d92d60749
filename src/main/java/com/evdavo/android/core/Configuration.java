package com.evdavo.android.core;

import android.content.Context;

import com.evdavo.android.core.util.Log;
import com.evdavo.android.core.util.StringResourceUtil;

/**
 * Holds the API root, images URL and channel type, read once from string resources.
 */
public class Configuration {

    private static Configuration __instance;
    private String apiRoot;
    private String imagesUrl;
    private String channel;

    /**
     * Private constructor
     */
    private Configuration(Context context) {
        this.apiRoot = StringResourceUtil.getString(context, R.string.cfg_api_root);
        Log.d(getClass().getSimpleName(), "apiRoot: " + this.apiRoot);
        this.imagesUrl = StringResourceUtil.getString(context, R.string.cfg_url_images);
        Log.d(getClass().getSimpleName(), "imagesUrl: " + this.imagesUrl);
        this.channel = StringResourceUtil.getString(context, R.string.cfg_channel_type);
        Log.d(getClass().getSimpleName(), "channel: " + this.channel);
    }

    /**
     * Retrieves a single unique instance of this class
     */
    public static synchronized Configuration getInstance() {
        // Throws rather than creating the instance lazily, because creating it needs a Context
        // that this method does not take.
        if (__instance == null) {
            throw new IllegalStateException("Configuration has not yet been initialized");
        }
        return __instance;
    }

    /**
     * Only the first call reads the resources. Later calls return the existing instance and ignore
     * their context. This must run before getInstance, which throws otherwise.
     */
    public static synchronized Configuration initializeInstance(Context context) {
        if (__instance == null) {
            __instance = new Configuration(context);
        }
        return __instance;
    }

    /**
     * Returns the API Root from the configuration file
     */
    public String getAPIRoot() {
        return apiRoot;
    }

    /**
     * Returns the Images URL Root from the configuration file
     */
    public String getImagesURL() {
        return imagesUrl;
    }

    /**
     * Returns the channel type from the configuration file
     */
    public String getChannel() {
        return channel;
    }
}
