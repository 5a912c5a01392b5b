/*
 * Hosts a WebView page for voice evaluation and connects its JavaScript to a native scoring
 * engine. The creation hooks build the WebView and its error layout, register a bridge object
 * under the name "webaischool", ask WebUrlUtil for the main page, start an update check on a
 * worker thread, and start the engine behind a progress dialog. onCreateInitData relies on objects
 * made in onCreateFindView, so it must run after it. Page-URL, update and load-error callbacks
 * become Messages on myHandler, which changes the views. Recording status reaches the page as a
 * "javascript:" URL that calls the callback name the page supplied.
 */
package com.zalbera.voiceevaluation.ui.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.core.RunnableTask;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;
import com.zalbera.voiceevaluation.logic.media.AudioRecordStatusConstants;
import com.zalbera.voiceevaluation.logic.media.SingEngineServer;
import com.zalbera.voiceevaluation.logic.update.IUpdateCheckListener;
import com.zalbera.voiceevaluation.logic.update.UpdateFactory;
import com.zalbera.voiceevaluation.ui.app.BaseActivity;
import com.zalbera.voiceevaluation.ui.common.listener.OnClickAvoidForceListener;
import com.zalbera.voiceevaluation.ui.utils.ViewCalculateUtil;
import com.zalbera.voiceevaluation.ui.web.BaseToPageListener;
import com.zalbera.voiceevaluation.ui.web.IInitSingEngineListener;
import com.zalbera.voiceevaluation.ui.web.IRecordAudioWebListener;
import com.zalbera.voiceevaluation.ui.web.TwVoiceEvauationWebViewCallback;
import com.zalbera.voiceevaluation.ui.web.WebUrlUtil;
import com.zalbera.voiceevaluation.ui.widget.CommonCustDialog;
import com.zalbera.voiceevaluation.ui.widget.OnCommonDialogListener;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Message code that makes myHandler show the update dialog; it must stay distinct from the
     * other codes handled in the same switch.
     */
    private static final int UPDATAMSG = 0X006;
    
    public WebView mainWebView;
    private ProgressDialog mProgressDialog;
    
    private Button buttonTest, buttonTestStop;
    private RelativeLayout wrongLayout ;
    
    private static final int SHOW_WRONGLAYOUT = 2;
    private static final int GONE_WRONGLAYOUT= 3;
    private static final int AUDIO_UPLOAD = 4;
    public static final int SING_ENGINE_FINISHED = 5;
    private static final String CAN_BACK_FLAG = "returnFlag";
	private final int LOAD_URL = 1;
	/**
	 * Shares the value of AUDIO_UPLOAD, so a message with this code lands in the AUDIO_UPLOAD
	 * case, which does nothing.
	 */
	private final int GO_BACK = AUDIO_UPLOAD;
	/**
	 * Last URL loaded through LOAD_URL. It stays empty until the main page URL arrives, and the
	 * reload button ignores taps while it is empty.
	 */
	private String url = "";
	/**
	 * Set by onPageStarted: false while the current URL contains "returnFlag", true otherwise.
	 */
	private boolean isCanBack = true;
	private CommonCustDialog dialog = null;
	private TwVoiceEvauationWebViewCallback twVoiceCallback = null;
	PowerManager powerManager = null;
	/**
	 * Created in onCreateFindView, acquired in onResume and released in onPause, so it is held
	 * only while the activity is in the foreground.
	 */
	PowerManager.WakeLock wakeLock = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate",false);
    }
    /**
     * Reload button on the error page: swaps the error layout back for the WebView and reloads the
     * stored url.
     */
    OnClickAvoidForceListener refreshListener = new OnClickAvoidForceListener() {
        
        @Override
        public void onClickAvoidForce(View v) {
            if (!url.equals("")) {
                wrongLayout.setVisibility(View.GONE);
                mainWebView.setVisibility(View.VISIBLE);
                mainWebView.loadUrl(url);
            }
        }
    };
    
    @Override
    protected boolean onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// FULL_WAKE_LOCK keeps the screen fully on while the lock is held.
    	wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        mProgressDialog = new ProgressDialog(this);
        mainWebView = (WebView) findViewById(R.id.main_webView);
        
        buttonTest = (Button) findViewById(R.id.buttonTest);
        buttonTestStop = (Button) findViewById(R.id.buttonTestStop);
        /**错误页面***/
        wrongLayout = (RelativeLayout) findViewById(R.id.webview_error_layout);
        // The error page sizes below are fixed numbers passed through ViewCalculateUtil, not
        // values from the layout file.
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.webview_error_toplayout);
        ViewCalculateUtil.setViewLayoutParam(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 88, 0, 0, 0, 0);
        
        ImageView icon = (ImageView) findViewById(R.id.webview_error_toplayout_content_icon);
        ViewCalculateUtil.setViewLayoutParam(icon, 60, 60, 0, 0, 0, 0);
        
        TextView topTitle = (TextView) findViewById(R.id.webview_error_toplayout_content_text);
        ViewCalculateUtil.setTextSize(topTitle, 32);
        ViewCalculateUtil.setViewLayoutParam(topTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
        
        ImageView wrongImg = (ImageView) findViewById(R.id.webview_error_content_wrong_image);
        ViewCalculateUtil.setViewLayoutParam(wrongImg, 400, 400, 250, 0, 0, 0);
        
        TextView tipsText = (TextView) findViewById(R.id.wrong_tips);
        ViewCalculateUtil.setViewLayoutParam(tipsText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5, 0, 0, 0);
        ViewCalculateUtil.setTextSize(tipsText, 32);
        
        TextView button = (TextView) findViewById(R.id.wrong_reload_bt);
        button.setOnClickListener(refreshListener);
        ViewCalculateUtil.setViewLayoutParam(button, 276, 80, 50, 0, 0, 0);
        ViewCalculateUtil.setTextSize(button, 28);
        
        /**错误页面***/
        
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.getSettings().setDatabaseEnabled(true);
        // Web database storage goes to the app cache directory.
        mainWebView.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // The bridge object needs both listeners before the page can call it; its methods are
        // exposed to page script as window.webaischool.
        twVoiceCallback = new TwVoiceEvauationWebViewCallback();
        twVoiceCallback.setIUploadAudioListener(uploadAudioListener);
        twVoiceCallback.setInitSingEngineListener(initSingEngineListener);
        mainWebView.getSettings().setJavaScriptEnabled(true); 
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        mainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mainWebView.setWebViewClient(mViewCallback);
        mainWebView.setWebChromeClient(new WebChromeClient());
        mainWebView.addJavascriptInterface(twVoiceCallback, "webaischool");
        // The main page URL arrives at mainPageListenner, which forwards it to myHandler as
        // LOAD_URL.
        SingletonFactory.getInstance(WebUrlUtil.class).gotoPage(mainPageListenner, WebUrlUtil.GOTO_MAINPAGE);
        return true;
    }
    
    BaseToPageListener mainPageListenner = new BaseToPageListener() {
        
        @Override
        public void onSuccess(String url) {
            // Posting to myHandler keeps the WebView call on the handler's thread. onFailed is
            // empty, so on failure nothing loads and url stays empty, which leaves the reload
            // button inert.
            Message msg = new Message();
            msg.what = LOAD_URL;
            msg.obj = url;
            myHandler.sendMessage(msg);
        }
        @Override
        public void onFailed() {
        }
    };

    @Override
    protected boolean onCreateAddListener() {
        buttonTest.setOnClickListener(this);
        buttonTestStop.setOnClickListener(this);
        return true;
    }

    @Override
    protected boolean onCreateInitData(Bundle savedInstanceState) {
        // The update check runs off the UI thread; a positive result comes back as an UPDATAMSG
        // message.
        ThreadUtil.execute(new RunnableTask() {
            @Override public void run() {
                MainActivity.this.checkUpdata();
            }
        });
        // The engine reports scores to the bridge's singResultListener. The progress dialog shown
        // next stays up until initSingEngineListener dismisses it.
        SingEngineServer.getInstance().initEngine(this, twVoiceCallback.singResultListener);
        mProgressDialog.setMessage("正在初始化评分服务...");
        mProgressDialog.show();
        return super.onCreateInitData(savedInstanceState);
    }
    
    private IRecordAudioWebListener uploadAudioListener = new IRecordAudioWebListener() {
        @Override
        public void notifyWebRecordAudioStatus(final int status, final UploadResult uploadInfo, final String jsCallback) {
            // WebView calls must happen on the UI thread, so the script call is built and run
            // inside runOnUiThread of the last activity.
            BaseActivity.getLastActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    String retUploadInfo = null;
                    String webParam = null;
                    Logger.i(TAG, "jsCallback-->js notifyWebRecordAudioStatus status=" + status,false);
                    switch (status) {
                        case AudioRecordStatusConstants.AUDIO_RECORDING:
                        case AudioRecordStatusConstants.AUDIO_RECORD_FAILED:
                        case AudioRecordStatusConstants.UPLOAD_ING:
                        case AudioRecordStatusConstants.UPLOAD_FAILED:
                        case AudioRecordStatusConstants.SCORECALC_FAILED:
                            // These statuses pass only the status and two empty strings. For
                            // example, status 7 gives (7,"","").
                            webParam = "(" + status + ",\"\",\"\")";
                            break;
                        case AudioRecordStatusConstants.UPLOAD_OK:
                        	if(uploadInfo != null){
                        		// Serialising the path as JSON turns it into a quoted string
                        		// literal in the script.
                        		retUploadInfo = FastJsonUtil.toJson(uploadInfo.getFilePath());  
                        	}
                            System.out.println("FastJsonUtil.toJson(uploadInfo):    "+ FastJsonUtil.toJson(uploadInfo.getJsonObject()));
                            // Arguments in order: status, JSON path, quoted local file name,
                            // score, and the JSON object inserted as is. With jsCallback "done",
                            // this yields "javascript: done(status,path,\"name\",score,{...})".
                            webParam = "(" + status + "," + retUploadInfo + ",\"" + uploadInfo.getLocalFileName() + "\"," + uploadInfo.getScore() + "," + uploadInfo.getJsonObject() + ")";
                            break;
                        case AudioRecordStatusConstants.PLAY_COMPLETED:
                            // Playback completion sends only the status.
                            webParam = "(" + status + ")";
                            break;
                    }
                    // A status not listed in the switch leaves webParam null, and string
                    // concatenation then appends the text null.
                    Logger.i(TAG, "jsCallback-->js function=" + jsCallback + webParam,false);
                    mainWebView.loadUrl("javascript: " + jsCallback + webParam);
                }
            });
        }
    };
    
    private IInitSingEngineListener initSingEngineListener = new IInitSingEngineListener() {
        @Override
        public void onInit(int status, int resultType) {
            BaseActivity.getLastActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Called from the worker thread started in onCreateInitData. Only a positive result is acted
     * on, by messaging the handler instead of touching views here.
     */
    public void checkUpdata() {
        UpdateFactory.getUpdateManager().checkUpdate(this, new IUpdateCheckListener() {
            @Override
            public void onCheckEnd(boolean isUpdate) {
                if (isUpdate) {
                    Logger.i("updata", "可以开始处理升级了", false);
                    Message msg = new Message();
                    msg.what = UPDATAMSG;
                    myHandler.sendMessage(msg);
                }
            }
        });
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every case below runs on that thread.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_URL:
                	// Stored so the reload button can retry the same page after an error.
                	url = (String) msg.obj;
                	mainWebView.loadUrl(url);
                	break;
                case SHOW_WRONGLAYOUT:
                    mainWebView.setVisibility(View.GONE);
                    wrongLayout.setVisibility(View.VISIBLE);
                    break;
                case GONE_WRONGLAYOUT:
                    mainWebView.setVisibility(View.VISIBLE);
                    wrongLayout.setVisibility(View.GONE);
                    break;
                case AUDIO_UPLOAD:
                	break;
                case UPDATAMSG:
                    // This local dialog shadows the exit-dialog field of the same name.
                    UpdataDialog dialog = new UpdataDialog(MainActivity.this);
                    dialog.show();
                    break;
            }
        }
    };
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean flag = true ;
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
    		if(!mainWebView.canGoBack()){
    			showExitDialog();
    			flag = true;
    		}
    	}else{
    		flag = super.dispatchKeyEvent(event);
    	}
    	return flag;
    }
    /**
     * Confirm releases the scoring engine, finishes the activity and ends the process. Any other
     * choice just closes the dialog.
     */
    private void showExitDialog(){
		dialog = new CommonCustDialog(this,new OnCommonDialogListener() {
			@Override
			public void onClicked(int funcId) {
				// The listener reads the field, which holds the latest dialog because
				// showExitDialog reassigns it on each call.
				if(dialog != null){
					dialog.dismiss();
				}
				if(funcId == OnCommonDialogListener.CONFRIM_TYPE){
					SingEngineServer.getInstance().releaseEngine();
					finish();
					System.exit(0);
				}else{
					dialog.dismiss();
				}
			}
		});
		dialog.setTitle(getString(R.string.exit_confirm_tip_title));
		dialog.setContent(getString(R.string.voice_exit_confrim_content));
		dialog.show();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here balances the acquire in onResume.
		wakeLock.release();
	}
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}
    private final WebViewClient mViewCallback = new WebViewClient() {
        //主窗口错误处理
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any main-frame load error hides the WebView and shows the error layout through
            // SHOW_WRONGLAYOUT.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Message msg = new Message();
            msg.what = SHOW_WRONGLAYOUT;
            myHandler.sendMessage(msg);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	Logger.i("webtrace", "onPageFinished url:"+url,false);
        	super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	Logger.i("webtrace", "onPageStarted url:"+url,false);
        	// A URL containing "returnFlag" anywhere, for example ...?returnFlag=1, sets isCanBack
        	// to false.
        	if(url.indexOf(CAN_BACK_FLAG) >= 0){
        		isCanBack = false;
        	}else{
        		isCanBack = true;
        	}
        	super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Logger.i(TAG, "shouldOverrideUrlLoading url="+url,false);
            // Loading in the same WebView and returning true keeps every link inside the app
            // instead of handing it to a browser.
            view.loadUrl(url);
            return true;
        }
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
			if (handler != null){
				// Cancelling stops any page with a certificate error from loading, which then can
				// trigger the error callback.
				handler.cancel();
			}
		}
    };

    @Override
    public void onClick(View v) {
        // The switch has no cases, so taps on the two test buttons have no effect.
        switch (v.getId()) {
        }
    }
}
