package com.evdavo.android.core.service.audio.manager;

import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.Show;

/**
 * Receives events from ScannerManager. changeProgram and onProgramChangeFailed can come from a
 * show fetch task or directly from startScanning.
 */
public interface ScannerManagerListener {

    /**
     * The scanner has been started
     */
    void onScannerStarted();

    /**
     * Change the program to the following program and play the given show
     *
     * @param show the show to play
     */
    void changeProgram(Program program, Show show);

    /**
     * Unable to change the program. Move to the next program.
     *
     * @param program the program that cannot be changed to
     */
    void onProgramChangeFailed(Program program);

    /**
     * The Scanner Manager has been canceled
     */
    void onScannerCanceled();

}
