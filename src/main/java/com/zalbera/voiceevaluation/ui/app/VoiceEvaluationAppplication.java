/*
 * Application subclass that exposes itself through a static accessor, prepares directories on
 * external storage when the card is usable, and gives its context to the ApplicationServiceInfo
 * singleton.
 */
package com.zalbera.voiceevaluation.ui.app;

import android.app.Application;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.voiceevaluation.logic.common.init.FileInitEngine;

public class VoiceEvaluationAppplication extends Application {
    private static VoiceEvaluationAppplication instance;

    public static VoiceEvaluationAppplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so lookups through getInstance work during the steps below.
        instance = this;
        if (SDCardUtils.checkSDCardOK()) {
            FileInitEngine.initSdcardDir(true);
        }
        ApplicationServiceInfo applicationInfo = SingletonFactory.getInstance(ApplicationServiceInfo.class);
        applicationInfo.setApplicationContext(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // On production devices the system does not call onTerminate, so this release only happens
        // in emulated processes.
        SingletonFactory.releaseCache();
    }
}
