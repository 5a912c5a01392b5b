/*
 * Handle passed to every ISocketCallable callback, giving it the connection it belongs to.
 */
package com.zalbera.service.net.socket.interfaces;

/**
 * 一次socket连接的会话
 */
public interface ISocketSession {

	ISocketConnectService getSocketService();
}
