/*
 * Creates the app's storage directories and files and opens bundled assets. initSdcardDir walks
 * the InternalStorageFileDirectory paths through initDir, which reports failure by returning
 * false. initFile uses initDir for the parent folder but reports every failure by throwing
 * InitException. Directory and file creation both require SDCardUtils.checkSDCardOK to pass first.
 */
package com.zalbera.voiceevaluation.logic.common.init;

import android.content.Context;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件初始化引擎
 */
public class FileInitEngine {
    private static final String TAG = FileInitEngine.class.getName();


    public static boolean initDir(File dir) {
        // Returns false for null or when the card check fails. An existing path counts as success
        // without further checks; otherwise the result is whatever makeDir reports.
        if (dir == null) {
            return false;
        } else if (!SDCardUtils.checkSDCardOK()) {
            return false;
        }
        boolean result = false;
        if (FileUtil.checkFileExist(dir)) {
            result = true;
        } else {
            if (!FileUtil.checkFileExist(dir)) {
                result = FileUtil.makeDir(dir);
            }
        }
        return result;
    }

    public static boolean initSdcardDir(boolean isInternalBaseDir) {
        // With isInternalBaseDir false this list stays empty, so the method returns true without
        // touching the disk. Paths are taken in enum declaration order.
        List <String> initPathList = new ArrayList <>();
        boolean result = true;
        if (isInternalBaseDir) {
            for (InternalStorageFileDirectory path : InternalStorageFileDirectory.values()) {
                initPathList.add(path.getValue());
            }
        }

        for (String initPath : initPathList) {
            File initFileDir = new File(initPath);
            // Every directory is tried; the result is false if any of them failed.
            result = initDir(initFileDir) && result;
        }
        return result;
    }

    /**
     * @param file 文件路径
     * @return 是否初始化成功
     */
    public static boolean initFile(File file) {
        // A null file, a directory or a failed card check each throw InitException before anything
        // is created.
        if (file == null) {
            throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), "file is null.",
                    new NullPointerException("dir is file."));
        } else if (FileUtil.isDir(file)) {
            throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), file.getPath() + " is not file.");
        } else if (!SDCardUtils.checkSDCardOK()) {
            throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(),
                    "sdcard status not ok,status:" + SDCardUtils.getSDCardStatus());
        }
        // Stays false when the file already exists, so true means this call created it.
        // createNewFile also returns false if the file appears between the check and the call.
        boolean result = false;
        try {
            if (FileUtil.checkFileExist(file)) {
                //如果文件存在，不再创建
                Logger.d(TAG, file.getPath() + " exist,not create.", true);
            } else {
                //初始化父文件夹
                if (initDir(file.getParentFile())) {
                    //创建文件
                    result = file.createNewFile();
                } else {
                    // A parent folder that can't be created is an error here, not a false return.
                    throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(),
                            "create file parent dir " + file.getParentFile() + " failed.");
                }
            }
        } catch (IOException e) {
            // The IOException is kept as the cause of the InitException.
            throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), "create file " + file + " failed.", e);
        }
        return result;
    }

    /**
     * @param context  上下文
     * @param fileName 文件名
     * @return 读取配置文件的输入流
     */
    public static InputStream getInputStreamFromAsset(Context context, String fileName) {
        InputStream in = null;
        // The stream is returned open and the caller must close it. A missing asset surfaces as
        // InitException.
        try {
            in = context.getAssets().open(fileName);
        } catch (IOException e) {
            throw new InitException(ServiceExceptionCode.initFileCode.getCodeValue(), "read assent " + fileName
                    + " failed", e);
        }
        return in;
    }
}
