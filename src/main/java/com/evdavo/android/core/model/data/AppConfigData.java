package com.evdavo.android.core.model.data;

import com.evdavo.android.core.model.api.AppConfigEntity;

import java.io.Serializable;

/**
 * The last app config downloaded, as saved in the repository.
 */
public class AppConfigData implements Serializable {

    private final AppConfigEntity appConfigEntity;

    public AppConfigData(AppConfigEntity appConfigEntity) {
        this.appConfigEntity = appConfigEntity;
    }

    public AppConfigEntity getAppConfigEntity() {
        return appConfigEntity;
    }
}
