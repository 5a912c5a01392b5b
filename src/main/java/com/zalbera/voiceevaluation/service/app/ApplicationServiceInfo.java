/*
 * Holds an application Context that is either set by setApplicationContext or, on first read while
 * still unset, taken from the running application instance. It returns null until one of these
 * succeeds.
 */
package com.zalbera.voiceevaluation.service.app;

import android.content.Context;

import com.zalbera.voiceevaluation.ui.app.VoiceEvaluationAppplication;

public class ApplicationServiceInfo {

    private Context applicationContext;

    public Context getApplicationContext() {
        // The lookup happens only while the field is null, so a context set explicitly is never
        // replaced.
        if (applicationContext == null && VoiceEvaluationAppplication.getInstance() != null) {
            applicationContext = VoiceEvaluationAppplication.getInstance().getApplicationContext();
        }
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

}
