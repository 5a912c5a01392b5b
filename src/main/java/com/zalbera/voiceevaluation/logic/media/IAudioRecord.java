/*
 * Callback receiving an integer status code with a message string.
 */
package com.zalbera.voiceevaluation.logic.media;

public interface IAudioRecord {
    void onAudioRecordStatus(int status, String message);
}
