/*
 * Methods a web page calls on the native side to log out, record and score speech, upload the
 * recording, and play audio. Results come back asynchronously through the IRecordAudioWebListener
 * registered with setIUploadAudioListener, keyed by a JavaScript callback name the page supplies.
 * endRecoder takes the upload URL and callback for the recording that startRecoder began.
 */
package com.zalbera.voiceevaluation.ui.web;

import android.webkit.JavascriptInterface;


public interface ITwVoiceEvauationCallback {

    public void setIUploadAudioListener(IRecordAudioWebListener uploadAudioListener);
    @JavascriptInterface
    public void logPrint(String tag,String logMsg ,boolean isSaveFile);
    @JavascriptInterface
    public void downloadOrOpen(String downloadPath);
    @JavascriptInterface
    public void logout(String type);

    @JavascriptInterface
    public void startRecoder(String reqJson);
    @JavascriptInterface
    public void endRecoder(String uploadUrl, String jsCallback);

    @JavascriptInterface
    public void minePageItemBack();

    @JavascriptInterface
    public void startPlay(String fileName);

    @JavascriptInterface
    public void stopPlayVideo();


    @JavascriptInterface
    public void startRecoder2(String remoteFile, String jsCallback);

}
