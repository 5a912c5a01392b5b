/*
 * Plain bean for one uploaded file. It keeps the server's id and URL beside the local path the
 * file came from, and every field stays null until its setter runs.
 */
package com.zalbera.voiceevaluation.logic.common.http.entity;

/**
 * 一个上传成功的文件：服务器id、地址和本地路径
 */
public class UploadInfo {

    private String remoteId;

    private String remoteURL;

    private String filePath;

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
