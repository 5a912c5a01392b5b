/*
 * Adds stream handling to ISocketConnectCallable, so one callback object covers a whole
 * connection: timeouts first, then success, then reading, then errors.
 */
package com.zalbera.service.net.socket.interfaces;

import com.zalbera.service.net.socket.core.SocketServiceException;

import java.io.DataInputStream;

/**
 * 连接并接收数据的回调：dataReceived在连接期间读取输入流，异常经exceptionCaught通知
 */
public interface ISocketCallable extends ISocketConnectCallable {

	/**
	 * Declared to throw Exception, so read errors can leave the implementation unhandled.
	 */
	void dataReceived(ISocketSession session, DataInputStream inputStream) throws Exception;

	void exceptionCaught(ISocketSession session, SocketServiceException exception);
}
