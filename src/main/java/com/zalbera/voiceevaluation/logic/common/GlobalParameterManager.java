/*
 * Holds process-wide session values, the current user and a main URL, in one lazily created shared
 * instance; callers set them and read them back later.
 */
package com.zalbera.voiceevaluation.logic.common;

import com.zalbera.voiceevaluation.logic.login.model.UserInfo;

public class GlobalParameterManager {

    private static GlobalParameterManager instance = null;

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static GlobalParameterManager getInstance() {
        if (instance == null) {
            instance = new GlobalParameterManager();
        }
        return instance;
    }

    private UserInfo currentUser; //当前用户

    private String mainUrl; //主地址

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }
}
