/*
 * Contract for an asynchronous socket client: connect with one of two callback kinds, write int,
 * byte or string payloads, read the session and address, and cancel. In SocketServiceImpl, connect
 * returns at once and reports through the callback. A second connect before cancel is refused, and
 * writes after cancel return false.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.net.socket.entity.AddressInfo;
import com.zalbera.service.net.socket.interfaces.ISocketCallable;
import com.zalbera.service.net.socket.interfaces.ISocketConnectCallable;
import com.zalbera.service.net.socket.interfaces.ISocketSession;

public interface ISocketService {

	String LOG_FILTER = "kiro socket ";

	/**
	 * <pre>
	 * 功能:连接并且初始化socket，成功后将调用操作onConnectSuccess
	 * 参数:hostIp - socket连接主机ip地址
	 * </pre>
	 */
	public void connect(String hostIp, int port, ISocketConnectCallable socketCallBack);
	/**
	 * With this callback kind, SocketServiceImpl also hands the connected input stream to
	 * dataReceived after onConnectSuccess.
	 */
	public void connect(String hostIp, int port, ISocketCallable socketCallBack);
	/**
	 * <pre>
	 * 功能:发送数据
	 * 参数:报文内容 - 请确保内容已经按通讯协议组织好
	 * 注意:请确保已经建立连接
	 * </pre>
	 */
	public boolean writeContent(int intContent);
	public boolean writeContent(byte[] content);
	public boolean writeContent(String content);
	/**
	 * <pre>
	 * 功能:获取socketSession。请确保回调时可用，否则可能会发生空指针异常。
	 * </pre>
	 */
	public ISocketSession getSocketSession();
	public AddressInfo getAddressInfo();
	/**
	 * <pre>
	 * 功能:取消请求
	 * </pre>
	 */
	public boolean cancel();
	public boolean isCancel();

}
