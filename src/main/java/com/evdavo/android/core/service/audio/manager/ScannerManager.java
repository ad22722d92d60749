package com.evdavo.android.core.service.audio.manager;

import android.os.AsyncTask;

import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.Constants;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.ShowEntity;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.service.nowplaying.NowPlayingProgramService;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.evdavo.android.core.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cycles through programs: it plays one, then every 15 seconds asks NowPlayingProgramService for
 * the next one and restarts itself with that program. Results go to the listener.
 */
public class ScannerManager {

    /**
     * Fetches the show list for a program with none cached. Every outcome ends in either
     * changeProgram or onProgramChangeFailed on the listener, but for shows that arrive after the
     * scan was cancelled.
     */
    private class GetShowListTask extends WebServiceTask<Void, ShowEntity[]> {

        private final Program program;

        public GetShowListTask(final Program program) {
            this.program = program;
        }

        @Override
        protected ShowEntity[] callWebservice(Void params) throws WebServiceException {
            return ProxyFactory.getInstance().getProgramProxy().getShows(this.program.getProgramID());
        }

        @Override
        protected void onSuccess(final ShowEntity[] showEntities) {
            // A scan cancelled during the fetch plays nothing.
            if (!ScannerManager.this.running) {
                return;
            }
            //finished fetching the show
            if (showEntities != null && showEntities.length > 0) {
                // Shows must be stored on the program before getFirstShow is called, since
                // getFirstShow reads them.
                this.program.setShowEntities(showEntities);
                try {
                    //this is no longer loading
                    ScannerManager.this.loading = false;

                    //play the show
                    scannerManagerListener.changeProgram(program, program.getFirstShow());
                } catch (ShowsNotSetException e) {
                    //there are no shows, move on to the next program in scanner
                    scannerManagerListener.onProgramChangeFailed(this.program);
                }
            } else {
                //this program has no shows, inform listeners and move on to the next program
                scannerManagerListener.onProgramChangeFailed(this.program);
            }
        }

        @Override
        protected void onFail(WebServiceException exception) {
            //we have hit an error, move on to the next program
            scannerManagerListener.onProgramChangeFailed(this.program);
        }
    }

    private final ScannerManagerListener scannerManagerListener;
    private Timer scannerTimer;
    /**
     * Both flags are written from the timer thread through startScanning and read by callers on
     * other threads.
     */
    private volatile boolean running;
    private volatile boolean loading;
    private Program currentProgram;

    public ScannerManager(final ScannerManagerListener scannerManagerListener) {
        this.scannerManagerListener = scannerManagerListener;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Restarts scanning at the given program. Any existing timer is cancelled first, so only the
     * newest timer keeps firing.
     */
    public void startScanning(final Program program) {
        //check if there is already a timer
        if (this.scannerTimer != null) {
            //there is already a scanner timer. cancel it
            this.scannerTimer.cancel();
        }

        //inform the listeners that the scanner has been started
        scannerManagerListener.onScannerStarted();

        //play a program
        this.currentProgram = program;
        // loading stays true until a show has been handed to the listener.
        this.running = true;
        this.loading = true;

        // This runs before the timer is created, so the first switch comes 15 seconds after this
        // program starts.
        changeProgram(this.currentProgram);

        //start the timer
        this.scannerTimer = new Timer();

        //schedule the task to move to the next program every 15 seconds
        this.scannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // currentProgram is read when the timer fires, so it reflects the latest
                // startScanning call.
                final Program program = NowPlayingProgramService.getInstance().getNextProgram(currentProgram);
                if (program != null) {
                    // Scanning moves on only after the next program's shows are fetched, unless it
                    // was cancelled meanwhile; one left without shows is passed over. A null
                    // program leaves this timer running, and it tries again 15 seconds later.
                    program.fetchShows(() -> {
                        if (!ScannerManager.this.running) {
                            return;
                        }
                        if (program.hasShows()) {
                            ScannerManager.this.startScanning(program);
                        } else {
                            currentProgram = program;
                            scannerManagerListener.onProgramChangeFailed(program);
                        }
                    });
                }
            }
        }, Constants.SCANNER_INTERVAL, Constants.SCANNER_INTERVAL);
    }

    /**
     * Returns the previous running flag. The listener's onScannerCanceled is called even when
     * scanning was not running.
     */
    public boolean cancelScanner() {
        //check if we already running
        final boolean wasRunning = this.running;

        //cancel the scanner
        if (this.scannerTimer != null) {
            //cancel the timer
            this.scannerTimer.cancel();
            // Nulling the timer lets the next startScanning skip the cancel.
            this.scannerTimer = null;
        }

        //this scanner has stopped
        this.running = false;

        //notify listeners that the scanner has been canceled
        scannerManagerListener.onScannerCanceled();

        //return the results
        return wasRunning;
    }

    /**
     * Cached shows are played right away. Otherwise they are fetched on the thread pool, and the
     * listener is called when the fetch ends.
     */
    private void changeProgram(final Program program) {
        //check if we have any shows cached
        if (!program.hasShows()) {
            //we dont have any shows cached
            new GetShowListTask(program).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            //we do have shows cached
            try {
                //this is the program that will be played
                Log.d(getClass().getSimpleName(), "Starting program: " + program.getProgramEntity().getName());

                //this is no longer loading
                this.loading = false;

                //play the show
                scannerManagerListener.changeProgram(program, program.getFirstShow());
            } catch (ShowsNotSetException e) {
                //there are no shows, move on to the next program in scanner
                scannerManagerListener.onProgramChangeFailed(program);
            }
        }
    }

}
