/*
 * Response type LoginManager gives to its HTTP calls for both the time query and the log-id query;
 * its current-time and log-id strings are forwarded to IQueryCurrenTimeListener.onQuerySuccess.
 */
package com.zalbera.voiceevaluation.logic.login.rsp;

import com.zalbera.aischool.service.entity.BaseResponse;

public class GetCurrentTimeRsp extends BaseResponse<GetCurrentTimeRsp> {

	private static final long serialVersionUID = 1L;
	
	private String currentTime;
	private String logId;

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getLogId() {
		return logId;
	}


	public void setLogId(String logId) {
		this.logId = logId;
	}


	@Override
	public String toString() {
		return "GetCurrentTimeRsp{" +
				"currentTime='" + currentTime + '\'' + "logid=" + logId + '\''
				+ '}';
	}
}
