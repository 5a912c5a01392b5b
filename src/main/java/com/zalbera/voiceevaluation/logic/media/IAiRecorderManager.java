/*
 * Recorder contract: start, stop with a string result, playback, running check.
 */
package com.zalbera.voiceevaluation.logic.media;

public interface IAiRecorderManager {
    int start();

    String stop();

    int playback(String fullPathUrl);

    boolean isRunning();
}
