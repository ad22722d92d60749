/*
 * Fetches the app config through ProgramProxy in the background, and when the call succeeds, wraps
 * it in AppConfigData and saves it through the repository passed in. A failed call reaches only
 * the onFail hook of WebServiceTask, so nothing is saved and the config stored earlier stays in
 * place.
 */
package com.evdavo.android.core.task;

import com.evdavo.android.core.model.api.AppConfigEntity;
import com.evdavo.android.core.model.data.AppConfigData;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Downloads the app config and saves it in the repository.
 */
public class DownloadAndSaveConfigTask extends WebServiceTask<Void, AppConfigEntity> {

    private final ApplicationRepository applicationRepository;

    public DownloadAndSaveConfigTask(ApplicationRepository applicationRepository) {
        this.applicationRepository = applicationRepository;
    }

    @Override
    protected AppConfigEntity callWebservice(Void params) throws WebServiceException {
        // The task takes no input, so the Void param is ignored.
        return ProxyFactory.getInstance().getProgramProxy().getAppConfig();
    }

    @Override
    protected void onSuccess(AppConfigEntity appConfigEntity) {
        // WebServiceTask runs this only when callWebservice threw no exception.
        applicationRepository.saveAppConfig(new AppConfigData(appConfigEntity));
    }
}
