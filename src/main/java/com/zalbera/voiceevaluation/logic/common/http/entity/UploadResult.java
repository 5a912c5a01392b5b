/*
 * fastjson maps filePath, localFileName and score through their accessors. jsonObject is excluded
 * in both directions, so it exists only on the in-memory object.
 */
package com.zalbera.voiceevaluation.logic.common.http.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalbera.aischool.service.entity.BaseResponse;

import org.json.JSONObject;

/**
 * 上传应答：服务器保存的文件路径，以及应用加入的本地文件、分数和评分结果
 */
public class UploadResult extends BaseResponse<UploadResult> {

    private static final long serialVersionUID = 1L;

    private String filePath;

    private String localFileName;

    /**
     * A primitive float defaults to 0 when the value is absent, so a missing score reads the same
     * as a score of zero.
     */
    private float score;

    /**
     * The annotation keeps it out of JSON and transient keeps it out of Java serialization, so a
     * copy made either way comes back with jsonObject set to null.
     */
    @JSONField(serialize = false, deserialize = false)
    private transient JSONObject jsonObject;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @JSONField(serialize = false, deserialize = false)
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "UploadResult [filePath=" + filePath + ", localFileName=" + localFileName + ", score=" + score
                + ", jsonObject=" + jsonObject + "]";
    }
}
