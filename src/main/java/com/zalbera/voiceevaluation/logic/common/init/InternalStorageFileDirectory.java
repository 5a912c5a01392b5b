/*
 * Fixed set of folders under SDCardUtils.internalStoragePath, each a path ending in "/" with a
 * needRatio flag that is false for every constant. FileInitEngine.initSdcardDir creates them in
 * declaration order, and getInstance maps a full path back to its constant. Each path string is
 * built once, when the enum class is initialised, so a later change to internalStoragePath isn't
 * reflected.
 */
package com.zalbera.voiceevaluation.logic.common.init;

import com.zalbera.service.sdcardspace.SDCardUtils;

/**
 * SD卡内目录
 */
public enum InternalStorageFileDirectory {

    upload_image(SDCardUtils.internalStoragePath + "VoiceEvaluation/uploadimage/", false),
    webaischool(SDCardUtils.internalStoragePath + "VoiceEvaluation/", false),
    normallog(SDCardUtils.internalStoragePath + "VoiceEvaluation/log/log/", false),
    logroot(SDCardUtils.internalStoragePath + "VoiceEvaluation/log/", false),
    warnlog(SDCardUtils.internalStoragePath + "VoiceEvaluation/log/warn/", false),
    errorlog(SDCardUtils.internalStoragePath + "VoiceEvaluation/log/error/", false),
    config(SDCardUtils.internalStoragePath + "VoiceEvaluation/local/config/", false),
    database(SDCardUtils.internalStoragePath + "VoiceEvaluation/local/data/database/", false),
    image(SDCardUtils.internalStoragePath + "VoiceEvaluation/local/image/", false),
    recorder(SDCardUtils.internalStoragePath + "VoiceEvaluation/local/recorder/", false),
    portail(SDCardUtils.internalStoragePath + "VoiceEvaluation/download/portail/", false),
    updata(SDCardUtils.internalStoragePath + "VoiceEvaluation/updata/",false),
    ;

    private String value;
    private boolean needRatio;

    InternalStorageFileDirectory(String value, boolean needRatio) {
        this.value = value;
        this.needRatio = needRatio;
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are shared by the whole process. Calling this changes the path that every
     * later getValue, initSdcardDir and getInstance call sees.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isNeedRatio() {
        return needRatio;
    }

    public void setNeedRatio(boolean needRatio) {
        this.needRatio = needRatio;
    }

    /**
     * Matches the exact string. For example, ".../VoiceEvaluation/log" without the trailing slash
     * finds nothing. Returns null when no value matches, including for a null code.
     */
    public static InternalStorageFileDirectory getInstance(String code) {
        InternalStorageFileDirectory resultEnum = null;
        InternalStorageFileDirectory[] directories = InternalStorageFileDirectory.values();
        for (InternalStorageFileDirectory directory : directories) {
            if (directory.getValue().equals(code)) {
                resultEnum = directory;
                break;
            }
        }
        return resultEnum;
    }
}
