package com.evdavo.android.core.model.api;

import java.io.Serializable;

/**
 * The app config: the lowest version code still supported (null for none) and the upgrade URL.
 */
public class AppConfigEntity implements Serializable {

    private Integer minVersion;
    private String url;

    public Integer getMinVersion() {
        return minVersion;
    }

    public String getUrl() {
        return url;
    }
}
