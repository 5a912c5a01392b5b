/*
 * Hooks an owner implements to fill the given holder with its timeouts and to learn that the
 * connection is up.
 */
package com.zalbera.service.net.socket.interfaces;

import com.zalbera.service.net.socket.entity.SocketParameterHolder;

/**
 * 连接回调：连接前设置超时参数，连接成功后通知
 */
public interface ISocketConnectCallable {

	void setSocketParameter(SocketParameterHolder socketParameterHolder);

	void onConnectSuccess();
}
