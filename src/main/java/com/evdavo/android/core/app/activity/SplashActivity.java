/*
 * A launch screen that downloads and saves the app configuration before sending the user on. The
 * download runs as the only task added to a TaskChain, with this activity as the chain's listener.
 * Success with no version problem lets the chain complete and opens WelcomeActivity on first
 * launch or NowPlayingActivity after that. A required minimum version above the installed one
 * pauses the chain and asks the user to upgrade. A network failure pauses the chain and shows a
 * connection error; a cancelled chain finishes the screen.
 */
package com.evdavo.android.core.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gregmarut.android.commons.task.chain.TaskChain;
import com.gregmarut.android.commons.task.chain.TaskChainListener;
import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.R;
import com.evdavo.android.core.app.Preferences;
import com.evdavo.android.core.app.EvdaVo;
import com.evdavo.android.core.model.api.AppConfigEntity;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.task.DownloadAndSaveConfigTask;
import com.evdavo.android.core.util.AlertDialogUtil;

public class SplashActivity extends Activity implements TaskChainListener {
	
	//used to store the task chain for tasks to run against the server
	private final TaskChain taskChain = new TaskChain(this);

    @Override
    protected void onStart() {
        super.onStart();

        //get the app config
        final GetAppConfigTask appConfigTask = new GetAppConfigTask();
        taskChain.addTask(appConfigTask);

        //start the task chain
        taskChain.start();
    }

    /**
     * The isFinishing check stops a second screen launch when the splash is already closing, for
     * example after the upgrade prompt's OK.
     */
    @Override
    public void taskChainCompleted() {
        //the task chain has completed so continue to the next activity
    	if(!isFinishing()) {
    		gotoNextActivity();
    	}
    }

    @Override
    public void taskChainCanceled() {
        finish();
    }

    private void gotoNextActivity() {
        final Preferences preferences = new Preferences(getApplicationContext());
    	// The first-launch flag is cleared before leaving, so the welcome screen is shown only
    	// once; both branches finish the splash so Back does not return to it.
    	if(preferences.isFirstLaunch()) {
    		//disable first launch
    		preferences.setFirstLaunch(false);
    		
    		final Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
        	startActivity(intent);
    		finish();
    	} else {
            //go directly to the now playing screen
            final Intent intent = new Intent(SplashActivity.this, NowPlayingActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The chain is paused before the error dialog, and the dialog is skipped when the activity is
     * already finishing.
     */
    private void failedToConnectToServer() {
        //pause the task chain
        taskChain.pause();

        if(!isFinishing()) {
            AlertDialogUtil.showDefaultConnectionErrorAndFinish(SplashActivity.this);
        }
    }

    private class GetAppConfigTask extends DownloadAndSaveConfigTask {

        public GetAppConfigTask() {
            super(new ApplicationRepository(SplashActivity.this.getApplicationContext()));
        }

        @Override
        protected void onSuccess(AppConfigEntity appConfigEntity) {
            super.onSuccess(appConfigEntity);

            // A missing minimum version skips the check. With a minimum of 12 and an installed
            // version code of 10, 12 > 10, so the upgrade prompt appears.
            try {
                if (appConfigEntity.getMinVersion() != null) {
                    final int versionCode = EvdaVo.getAppVersionCode(getApplicationContext());
                    if (appConfigEntity.getMinVersion() > versionCode) {
                        //stop the task chain
                        taskChain.pause();

                        //prompt the user to update the app
                        final String message = getString(R.string.msg_upgrade_required);
                        final String title = getString(R.string.msg_ttl_upgrade_required);
                        final String okButtonCaption = getString(R.string.btn_ok);
                        // OK opens the configured URL and finishes; the other button cancels the
                        // chain, whose taskChainCanceled callback finishes this screen.
                        AlertDialogUtil.showPromptDialog(SplashActivity.this, message, title, okButtonCaption, null, () -> {
                            //open the upgrade url and close the splash screen
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfigEntity.getUrl())));
                            finish();
                        }, taskChain::cancel);
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                // If the installed version cannot be read, the chain is cancelled instead of
                // continuing.
                taskChain.cancel();
            }
        }

        @Override
        protected void onFail(WebServiceException e) {
            failedToConnectToServer();
        }
    }
}
