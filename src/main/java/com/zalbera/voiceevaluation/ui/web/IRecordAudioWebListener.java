/*
 * Receives recording, upload and playback status for the page, with the page's JavaScript callback
 * name.
 */
package com.zalbera.voiceevaluation.ui.web;

import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;


public interface IRecordAudioWebListener {

    /**
     * status is one of the AudioRecordStatusConstants values, and uploadResult may be null for
     * statuses that carry no upload data.
     */
    void notifyWebRecordAudioStatus(int status, UploadResult uploadResult,String jscallback);
}
