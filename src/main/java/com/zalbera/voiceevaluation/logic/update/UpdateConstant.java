/*
 * Fixes where the update APK is written. UPDATE_APK appends the file name to UPDATE_PATH with no
 * separator, so UPDATE_PATH must already end with one.
 */
package com.zalbera.voiceevaluation.logic.update;

import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;

public class UpdateConstant {
    /**
     * 文件夹路径
     */
    public final static String UPDATE_PATH = InternalStorageFileDirectory.updata.getValue();
    
    /**
     * 文件保存路径
     */
    public final static String UPDATE_APK = UPDATE_PATH + "update.apk";
}
