/*
 * Callback through which a page-URL lookup reports the built URL or a failure.
 */
package com.zalbera.voiceevaluation.ui.web;


public interface BaseToPageListener {

    void onSuccess(String url);

    void onFailed();

}
