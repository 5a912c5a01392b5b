/*
 * Holds the connection service that SocketServiceImpl builds a session around on each connect, so
 * callbacks can reach its streams and state.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.net.socket.interfaces.ISocketConnectService;
import com.zalbera.service.net.socket.interfaces.ISocketSession;

public class SocketSession implements ISocketSession {

	private ISocketConnectService socketService;
	public SocketSession(ISocketConnectService socketService){
		this.socketService = socketService;
	}
	@Override
	public ISocketConnectService getSocketService() {
		return socketService;
	}

}
