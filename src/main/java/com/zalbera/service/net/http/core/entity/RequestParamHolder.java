package com.zalbera.service.net.http.core.entity;

import com.zalbera.service.entity.BaseEntity;

/**
 * 请求的配置参数信息
 */
public class RequestParamHolder extends BaseEntity<RequestParamHolder> {

	/**
	 * 类的版本序号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 读取超时时间
	 */
	private Integer readTime;
	
	/**
	 * 请求连接时间
	 */
	private Integer connectionTime;

	/**
	 * 请求类型
	 */
	private RequestType requestType;
	
	/**
	 * 是否检索需要返回的data数据。default :true
	 */
	private boolean checkResponseData=true;

	/**
	 * @return the checkResponseData
	 */
	public boolean isCheckResponseData() {
		// Defaults to true, so response data is checked unless a callable turns it off in
		// setRequestParam.
		return checkResponseData;
	}

	/**
	 * @param checkResponseData the checkResponseData to set
	 */
	public void setCheckResponseData(boolean checkResponseData) {
		this.checkResponseData = checkResponseData;
	}

	/**
	 * 返回读取超时时间
	 * 
	 * @return 返回读取超时时间
	 */
	public Integer getReadTime() {
		// Null means no read timeout was set; callers must check before unboxing to int.
		return readTime;
	}

	/**
	 * 设置读取超时时间
	 * 
	 * @param readTime
	 *            设置读取超时
	 */
	public void setReadTime(Integer readTime) {
		this.readTime = readTime;
	}

	/**
	 * 返回连接时间
	 * 
	 * @return 返回连接时间
	 */
	public Integer getConnectionTime() {
		// Null means no connection timeout was set, same unboxing caution as readTime.
		return connectionTime;
	}

	/**
	 * 设置连接时间
	 * 
	 * @param connectionTime
	 *            连接时间
	 */
	public void setConnectionTime(Integer connectionTime) {
		this.connectionTime = connectionTime;
	}

	/**
	 * 返回请求类型
	 * 
	 * @return 返回请求类型
	 */
	public RequestType getRequestType() {
		// May be null until set; nothing here supplies a default request type.
		return requestType;
	}

	/**
	 * 设置请求类型
	 * 
	 * @param requestType
	 *            请求类型
	 */
	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}
	
	
	
}
