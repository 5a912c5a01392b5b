/*
 * Records one HTTP exchange as strings, from the interface name and request data to the response's
 * platform, ip, code and body, on top of the LogInfo fields. Only setters are exposed; the record
 * is read out through toString, which also prints recordLogTime from LogInfo.
 */
package com.zalbera.service.net.http.core.entity;

import com.zalbera.service.log.LogInfo;

/**
 * 一次HTTP请求或响应的日志记录
 */
public class HttpLogInfo extends LogInfo {

	private static final long serialVersionUID = 1L;

	private String interfaceName;
	private String requestTime;
	private String type;
	private String requestData;
	private String responsePlatform;
	private String responseTime;
	private String responseIp;
	/**
	 * Stored as text, like every other field here.
	 */
	private String responseCode;
	private String responseData;

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public void setResponsePlatform(String responsePlatform) {
		this.responsePlatform = responsePlatform;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public void setResponseIp(String responseIp) {
		this.responseIp = responseIp;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	@Override
	public String toString() {
		// Each field is joined as it is: a null prints as null, and request and response bodies
		// print in full.
		return "HttpLogInfo [type=" + type + ", interfaceName=" + interfaceName + ", recordLogTime=" + recordLogTime
				+ ", requestTime=" + requestTime + ", requestData=" + requestData + ", responsePlatform="
				+ responsePlatform + ", responseTime=" + responseTime + ", responseIp=" + responseIp
				+ ", responseCode=" + responseCode + ", responseData=" + responseData + "]";
	}
}
