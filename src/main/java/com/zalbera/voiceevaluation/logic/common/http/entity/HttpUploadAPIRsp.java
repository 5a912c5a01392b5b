/*
 * Response body for an upload call: the names of files that failed with one shared reason, and a
 * map for files that succeeded. Both collections start empty, so a fresh object returns non-null
 * collections until a setter replaces them.
 */
package com.zalbera.voiceevaluation.logic.common.http.entity;

import com.zalbera.aischool.service.entity.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传响应数据对象
 */
public class HttpUploadAPIRsp extends BaseResponse <HttpUploadAPIRsp>{

    private static final long serialVersionUID = 1L;

    /**
     * 失败文件
     */
    private List <String> failFiles = new ArrayList<String>();

    /**
     * 失败原因
     */
    private String failReason;

    /**
     * 成功文件
     */
    private Map <String, String> succFiles = new HashMap<String, String>();

    /**
     * @return the failReason
     */
    public String getFailReason() {
        return failReason;
    }

    /**
     * @param failReason the failReason to set
     */
    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /**
     * @return the failFiles
     */
    public List <String> getFailFiles() {
        return failFiles;
    }

    /**
     * @param failFiles the failFiles to set
     */
    public void setFailFiles(List <String> failFiles) {
        // Stores the given reference as is, so a later change to the caller's list shows up here,
        // and a null argument makes getFailFiles return null.
        this.failFiles = failFiles;
    }

    public Map<String, String> getSuccFiles() {
        return succFiles;
    }

    public void setSuccFiles(Map<String, String> succFiles) {
        this.succFiles = succFiles;
    }

    @Override
    public String toString() {
        // Prints all three fields, which makes the failed files and their reason visible together
        // in logs.
        return "HttpUploadAPIRsp [failFiles=" + failFiles + ", failReason="
                + failReason + ", succFiles=" + succFiles + "]";
    }
}
