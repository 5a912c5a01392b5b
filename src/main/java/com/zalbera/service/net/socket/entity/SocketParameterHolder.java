/*
 * Mutable pair of timeouts. It is the type taken by ISocketConnectService.connect and filled by
 * ISocketConnectCallable.setSocketParameter.
 */
package com.zalbera.service.net.socket.entity;

/**
 * socket参数：连接超时和读取超时(毫秒)。连接超时不大于0时用默认值，读取超时为0时一直等待，小于0时用默认值
 */
public class SocketParameterHolder {

	private int connectionTimeOut;

	/**
	 * When it is never set it stays 0, which the class rule reads as an unbounded read wait rather
	 * than the default.
	 */
	private int socketTimeOut;

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}
}
