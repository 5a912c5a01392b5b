/*
 * Contract for one socket connection. connect opens it with the timeouts from the holder, the data
 * streams carry traffic while it is open, and close ends it. The address and holder stay readable
 * through the getters.
 */
package com.zalbera.service.net.socket.interfaces;

import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * socket连接：连接、关闭、读写流
 */
public interface ISocketConnectService {

	/**
	 * 连接失败时抛出SocketServiceException
	 */
	void connect(String ip, int port, SocketParameterHolder socketParameterHolder);

	boolean close();

	boolean isConnect();

	boolean isClosed();

	void handleException(SocketServiceException exception);

	DataInputStream getDataInputStream();

	DataOutputStream getDataOutputStream();

	String getIp();

	int getPort();

	SocketParameterHolder getSocketParameterHolder();
}
