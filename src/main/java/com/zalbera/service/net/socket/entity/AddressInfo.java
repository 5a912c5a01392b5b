/*
 * Holds the address one socket service connects to, an IP and port, together with the
 * ISocketService that uses them. The fields are final and set only in the constructor.
 */
package com.zalbera.service.net.socket.entity;

import com.zalbera.service.net.socket.core.ISocketService;

/**
 * socket服务连接的地址
 */
public class AddressInfo {

	private final String ip;

	private final int port;

	private final ISocketService socketService;

	public AddressInfo(String ip, int port, ISocketService socketService) {
		this.ip = ip;
		this.port = port;
		this.socketService = socketService;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public ISocketService getSocketService() {
		return socketService;
	}
}
