/*
 * Connects a web page's JavaScript to native speech recording, scoring, upload and playback.
 * startRecoder parses the page's JSON request, stores its test type on the shared
 * singResultListener and starts SingEngineServer. endRecoder stores the upload URL and JS callback
 * on that same listener, then stops the engine. When the engine delivers a result, onResult scores
 * it, uploads the wav file and reports each stage through the registered IRecordAudioWebListener.
 * The listener's state belongs to the latest recording, because each startRecoder/endRecoder call
 * overwrites it. Engine readiness and errors are also forwarded to an optional
 * IInitSingEngineListener, and startRecoder2 plays a remote file and reports when it completes.
 */
package com.zalbera.voiceevaluation.ui.web;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.voiceevaluation.logic.common.http.AischoolHttpUtil;
import com.zalbera.voiceevaluation.logic.common.http.IHttpUploadCallable;
import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;
import com.zalbera.voiceevaluation.logic.media.AudioRecordStatusConstants;
import com.zalbera.voiceevaluation.logic.media.AudioRecoder;
import com.zalbera.voiceevaluation.logic.media.AudioTestReq;
import com.zalbera.voiceevaluation.logic.media.SingEngineServer;
import com.zalbera.voiceevaluation.ui.app.BaseActivity;
import com.zalbera.voiceevaluation.ui.widget.CommonCustDialog;
import com.zalbera.voiceevaluation.ui.widget.OnCommonDialogListener;
import com.xs.SingEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwVoiceEvauationWebViewCallback implements ITwVoiceEvauationCallback {

    private static   final String TAG=TwVoiceEvauationWebViewCallback.class.getSimpleName();
    /**
     * Kept in a field so the dialog's click handler can dismiss it.
     */
    private CommonCustDialog exitDialog = null;
    private  IRecordAudioWebListener  uploadAudioListener;
    /**
     * A single instance shared by all recordings. startRecoder sets its test type, and endRecoder
     * sets its upload URL and callback before the engine stops.
     */
    public SingResultListener singResultListener = new SingResultListener();
    /**
     * Stays -1 until startRecoder parses a request. onEnd uses -1 to skip the page failure notice
     * for engine errors that happen before any recording started, such as errors during
     * initialisation.
     */
    private int  currentSingType=-1;
    private boolean isRecording=false;
    private IInitSingEngineListener initSingEngineListener;


    /**
     * Receives SingEngine events and turns them into page statuses, using the per-recording values
     * set by the outer methods.
     */
    public class  SingResultListener implements SingEngine.ResultListener{

        private   String   jsCallback;
        private   String   uploadUrl;
        private int testType;

        public String getJsCallback() {
            return jsCallback;
        }

        public void setJsCallback(String jsCallback) {
            this.jsCallback = jsCallback;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public int getTestType() {
            return testType;
        }

        public void setTestType(int testType) {
            this.testType = testType;
        }

        @Override
        public void onBegin() {
            Logger.w("Main--->","-----onBegin");
        }



        @Override
        public void onResult(JSONObject jsonObject) {
            // The recording path comes from the engine server, not from the result JSON.
            String fileName = SingEngineServer.getInstance().getWavLocalPath();
            Logger.i(TAG,"onResult-->fileName="+fileName,false );
            if(jsonObject !=null){
                Logger.i(TAG,"onResult-->jsonObject="+jsonObject.toString(),false );
                // The score is derived using the test type stored by the last startRecoder call.
                float score= SingEngineServer.getInstance().getScore(testType,jsonObject);
                if(!TextUtils.isEmpty(fileName)){
                    // On a successful upload, the score and the full engine JSON are attached to
                    // the UploadResult sent to the page.
                    uploadAudioFileWithDetail(this.uploadUrl,new File(fileName),uploadAudioListener,this.jsCallback,score,jsonObject);
                }else{
                    // no recording to upload: the page is told as for a missing result
                    uploadAudioListener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.SCORECALC_FAILED,new UploadResult(),this.jsCallback);
                }

            }
            else {

                // A null result is reported as a scoring failure with an empty, non-null
                // UploadResult. The onEnd error path passes null instead.
                uploadAudioListener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.SCORECALC_FAILED,new UploadResult(),this.jsCallback);
            }
        }



        @Override
        public void onFrontVadTimeOut() {
        }

        @Override
        public void onBackVadTimeOut() {
        }

        @Override
        public void onRecordingBuffer(byte[] bytes) {
        }

        @Override
        public void onRecordLengthOut() {
        }



        @Override
        public void onReady() {
            Logger.w("Main--->","-----onReady()");
            // Readiness is reported as the end of initialisation with error code 0, meaning
            // success.
            if (initSingEngineListener!=null){
                initSingEngineListener.onInit(IInitSingEngineListener.STATUS_END_INIT, 0);
            }
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onEnd(int errCode, String msg) {
            Logger.w("Main--->","-----onEnd() -----errCode="+errCode+";s="+msg);

            // errCode 0 is ignored. Any other code is sent to the init listener, and it is sent to
            // the page as a scoring failure only once a recording has been started.
            if(errCode!=0){
                if (initSingEngineListener!=null){
                    initSingEngineListener.onInit(IInitSingEngineListener.STATUS_END_INIT, errCode);
                }

                if (uploadAudioListener!=null && currentSingType != -1){
                    uploadAudioListener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.SCORECALC_FAILED, null,this.jsCallback);
                }
            }
        }

        @Override
        public void onUpdateVolume(int i) {
        }
    }

    @JavascriptInterface
    @Override
    public void logout(String type){
        Logger.i(TAG,"logout-->",false);
        // type must be non-null. "3" unregisters the user at once, and any other value asks first
        // through a dialog.
        if (type.equals("3")){
            ApplicationProcessFactory.getIApplicationProcess().unRegisterUser();
        }else{
            // The dialog is built on the most recently tracked activity. Confirm ("重新登录")
            // unregisters the user; any other click dismisses the dialog and exits the process.
            exitDialog = new CommonCustDialog(BaseActivity.getLastActivity(), new OnCommonDialogListener() {
                @Override
                public void onClicked(int clickType) {
                    if (clickType == OnCommonDialogListener.CONFRIM_TYPE) {
                        ApplicationProcessFactory.getIApplicationProcess().unRegisterUser();
                    } else {
                        exitDialog.dismiss();
                        ApplicationProcessFactory.getIApplicationProcess().realExitProcess();
                    }
                }
            });
            exitDialog.setAffirmBtnText("重新登录");
            exitDialog.setCancelBtnText("退出");
            exitDialog.setTitle(BaseActivity.getLastActivity().getString(R.string.common_info));
            // Only "1" and "2" set a message. Other values show the dialog with just a title and
            // buttons.
            if (type.equals("1")) {
                exitDialog.setContent(BaseActivity.getLastActivity().getString(R.string.force_logout_tip));
            }else if (type.equals("2")){
                exitDialog.setContent(BaseActivity.getLastActivity().getString(R.string.force_logtimeout_tip));
            }
            exitDialog.show();
            }
        }

    @Override
    public void minePageItemBack(){
    }

    @Override
    public void logPrint(String tag,String logMsg,boolean isSaveFile) {
    }

    @Override
    public void downloadOrOpen(String downloadPath) {
    }

    @JavascriptInterface
    @Override
    public void startRecoder(String reqJson) {

        try {
            isRecording=true;
            // Any playback is stopped first, so the recorder and the player do not overlap.
            AudioRecoder.getInstance().stopPlayer();
            Logger.i(TAG,"startRecoder-->reqJson="+reqJson,false );
            // If the JSON cannot be parsed into a request, the engine is not started. Exceptions
            // are only logged, so the page gets no status in that case.
            AudioTestReq req= FastJsonUtil.fromJson(reqJson,AudioTestReq.class);
            if(req!=null  ){
                // The type is stored both here, for onEnd's started check, and on the result
                // listener, for scoring.
                currentSingType= req.getSingType();
                singResultListener.setTestType(req.getSingType());
                SingEngineServer.getInstance().start(req);
            }
        }catch (Exception ex){
            Logger.i(TAG,"recoder startRecoder exception="+ex.getMessage(),false );
        }

    }



    @JavascriptInterface
    @Override
    public void endRecoder(String uploadUrl, String jsCallback) {
        isRecording=false;
        Logger.i(TAG,"endRecoder-->uploadUrl="+uploadUrl+";jsCallback="+jsCallback,false );
       try{
        // The callback and URL are stored before stopping, so they are in place when the engine's
        // result for this recording arrives.
        singResultListener.setJsCallback(jsCallback);
        singResultListener.setUploadUrl(uploadUrl);
        SingEngineServer.getInstance().stop();
       }catch (Exception ex){
           // A failure to stop is reported as UPLOAD_FAILED with the callback passed in, because
           // no upload will follow.
           uploadAudioListener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_FAILED,null,jsCallback);
           Logger.i(TAG,"recoder startRecoder exception="+ex.getMessage(),false );
       }
    }


    @JavascriptInterface
    @Override
    public void startPlay(String fileName) {
        Logger.i(TAG,"startPlay-->fileName="+fileName,false );
        try{
            // Playback errors are only logged, and the page receives no status.
            AudioRecoder.getInstance().play(fileName);
        }catch (Exception ex){
            Logger.i(TAG,"recoder startPlay exception="+ex.getMessage(),false );
        }

    }

    @JavascriptInterface
    @Override
    public void stopPlayVideo() {
        try{
            // Errors are only logged, and no status is sent.
            AudioRecoder.getInstance().stopPlayer();
        }catch (Exception ex){
            Logger.i(TAG,"recoder stopPlay exception="+ex.getMessage(),false );
        }
    }

    @JavascriptInterface
    @Override
    public void startRecoder2(String remoteFile, String jsCallback) {
        Logger.i(TAG,"startPlayRemoteAudio,remoteFile="+remoteFile+";jsCallback="+jsCallback,false );
        AudioRecoder audioRecoder=AudioRecoder.getInstance();

        try{
            // Current playback is stopped before the remote file starts.
            audioRecoder.stopPlayer();
        audioRecoder.play(remoteFile, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The player is released on completion before the page is told.
                audioRecoder.stopPlayer();
                Logger.i(TAG,"startPlayRemoteAudio play completed...",false );
                if(uploadAudioListener!=null){
                    uploadAudioListener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.PLAY_COMPLETED,null,jsCallback);
                }
            }
        });
        }
        catch (Exception ex){
            Logger.i(TAG,"startPlayRemoteAudio -->exception="+ex.getMessage(),false);

            audioRecoder.stopPlayer();
            // A playback failure is reported with the same PLAY_COMPLETED status as a normal
            // finish, so the page only learns that playback is over.
            if(uploadAudioListener!=null){
                uploadAudioListener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.PLAY_COMPLETED,null,jsCallback);
            }
            ex.printStackTrace();

        }

    }


    @Override
    public void setIUploadAudioListener(IRecordAudioWebListener uploadAudioListener) {
        this.uploadAudioListener = uploadAudioListener;

    }


    /**
     * Optional. The engine callbacks check for null before using it.
     */
    public void setInitSingEngineListener(IInitSingEngineListener initSingEngineListener) {
        this.initSingEngineListener = initSingEngineListener;
    }

    /**
     * Reports UPLOAD_ING before the request. On success it adds the local path and score to the
     * server's UploadResult; on failure it sends UPLOAD_FAILED with no data.
     */
    private  void uploadAudioFile(String url, final File file, final  IRecordAudioWebListener  listener,final String jscallback ,final float  score){
        if(listener!=null){
            listener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_ING,null,jscallback);
        }
        // No extra form parameters are sent, only the file.
        final Map<String, String> params = new HashMap<>();
        AischoolHttpUtil.upload(url, file, params, new IHttpUploadCallable() {
            @Override
            public void onSuccess(UploadResult uploadInfo) {
                Logger.i(TAG,"recoder  upload  uploadinfo="+uploadInfo,false);
                if(listener!=null){
                    uploadInfo.setLocalFileName(file.getAbsolutePath());
                    uploadInfo.setScore(score);
                    listener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_OK,uploadInfo,jscallback);
                }
            }
            @Override
            public void onFailed(int errorCode, String msg, String filePath) {
                Logger.i(TAG,"recoder  upload  onFailed  errorCode="+errorCode+";msg="+msg+";filePath="+filePath,false);
                if(listener!=null){
                    listener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_FAILED,null,jscallback);
                }
            }
        });
    }

    /**
     * Works like uploadAudioFile, but on success it also attaches the engine's result JSON so the
     * page gets the detailed evaluation.
     */
    private  void uploadAudioFileWithDetail(String url, final File file, final  IRecordAudioWebListener  listener,final String jscallback ,final float  score,final JSONObject jsonObject){
        if(listener!=null){
            // The page is told the upload has begun before the asynchronous request starts.
            listener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_ING,null,jscallback);
        }
        final Map<String, String> params = new HashMap<>();
        AischoolHttpUtil.upload(url, file, params, new IHttpUploadCallable() {
            @Override
            public void onSuccess(UploadResult uploadInfo) {
                Logger.i(TAG,"recoder  upload  uploadinfo="+uploadInfo,false);
                if(listener!=null){
                    uploadInfo.setLocalFileName(file.getAbsolutePath());
                    uploadInfo.setScore(score);
                    uploadInfo.setJsonObject(jsonObject);
                    listener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_OK,uploadInfo,jscallback);
                }
            }
            @Override
            public void onFailed(int errorCode, String msg, String filePath) {
                Logger.i(TAG,"recoder  upload  onFailed  errorCode="+errorCode+";msg="+msg+";filePath="+filePath,false);
                if(listener!=null){
                    listener.notifyWebRecordAudioStatus(AudioRecordStatusConstants.UPLOAD_FAILED,null,jscallback);
                }
            }
        });
    }
}
