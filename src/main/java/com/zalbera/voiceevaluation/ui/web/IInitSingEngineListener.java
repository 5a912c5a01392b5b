/*
 * Callback for sing-engine initialisation progress, with a status and an error code.
 */
package com.zalbera.voiceevaluation.ui.web;


public interface IInitSingEngineListener {

    /**
     * Passed by the engine result listener when the engine is ready (code 0) or ends with a
     * nonzero error code.
     */
    int STATUS_BEGIN_INIT = 1;
    int STATUS_END_INIT = 2;

    void onInit(int status ,int errCode) ;
    
}
