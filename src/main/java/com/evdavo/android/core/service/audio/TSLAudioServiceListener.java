/*
 * Implementations receive the streaming events for TSLAudioSource as well as the two scanner
 * events below.
 */
package com.evdavo.android.core.service.audio;

import com.torrator.android.audio.service.StreamingAudioHandlerServiceListener;

/**
 * Adds the scanner callbacks of TSLAudioService.
 */
public interface TSLAudioServiceListener extends StreamingAudioHandlerServiceListener<TSLAudioSource> {
    void onScannerStarted();
    void onScannerStopped();
}
