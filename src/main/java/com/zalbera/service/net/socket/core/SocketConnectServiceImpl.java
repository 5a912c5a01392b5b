/*
 * Opens and closes one blocking TCP socket and hands out its data streams. connect and close each
 * run under the same ReentrantLock, so a close cannot interleave with a connect that is still
 * building the socket and streams. connect fills missing timeouts in the shared
 * SocketParameterHolder, connects, sets options, then wraps the streams. Any failure leaves as a
 * SocketServiceException thrown by handleException. The isConnect flag, set once the TCP connect
 * returns and cleared by close, is what isConnect and isClosed report.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketConnectService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public class SocketConnectServiceImpl implements ISocketConnectService {
	private static final String TAG = SocketConnectServiceImpl.class
			.getSimpleName();
	private ReentrantLock lock = new ReentrantLock();
	private String ip;
	private int port;
	private static final int CONNECT_TIME_OUT = 10000;
	private static final int SOCKET_TIME_OUT = 10000;
	private Socket socket;
	private DataInputStream socketInputStream;
	private DataOutputStream socketOutputStream;
	SocketParameterHolder socketParameterHolder;
	private boolean isConnect = false;
	@Override
	public void connect(String ip, int port,
			SocketParameterHolder socketParameterHolder) {
		lock.lock();
		this.ip = ip;
		this.port = port;
		this.socketParameterHolder = socketParameterHolder;
		socket = new Socket();
		// A value of zero or less becomes 10000 ms; for example, a holder with 0 connects with a
		// ten-second limit.
		if (socketParameterHolder.getConnectionTimeOut() <= 0) {
			socketParameterHolder.setConnectionTimeOut(CONNECT_TIME_OUT);
		}
		// Only negative values are replaced. 0 is kept and, per Socket.setSoTimeout, means reads
		// block without limit.
		if (socketParameterHolder.getSocketTimeOut() < 0) {
			socketParameterHolder.setSocketTimeOut(SOCKET_TIME_OUT);
		}
		try {
			Logger.i(TAG, "kiro socket socket default send buff size=" + socket.getSendBufferSize(), false);
			socket.connect(new InetSocketAddress(ip, port),
					socketParameterHolder.getConnectionTimeOut());
			isConnect = true;
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			// Linger on with zero seconds makes close drop unsent data and reset the connection.
			socket.setSoLinger(true, 0);
			// Reads then throw SocketTimeoutException after this many milliseconds without data.
			socket.setSoTimeout(socketParameterHolder.getSocketTimeOut());
			socketInputStream = new DataInputStream(socket.getInputStream());
			socketOutputStream = new DataOutputStream(socket.getOutputStream());
			Logger.i(TAG, "kiro socket socket name=" + socket.toString(), false);
		} catch (IOException e) {
			// handleException throws, so the failure leaves connect with the socket connect error
			// code, while finally still releases the lock.
			this.handleException(new SocketServiceException(
					ServiceExceptionCode.socketConnectErrorCode.getCodeValue(),
					e));
		} catch (Exception e) {
			this.handleException(new SocketServiceException(
					ServiceExceptionCode.socketConnectErrorCode.getCodeValue(),
					e));
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean close() {
		lock.lock();
		try {
			// An instance that is closed or never connected returns at once without touching the
			// streams.
			if(isClosed()){
				Logger.i(TAG,"kiro socket" + "socket closed",true);
				return true;
			}
			// Each close is tried on its own, so a failure on one stream still lets the others
			// close.
			if (socketInputStream != null) {
				try {
					socketInputStream.close();
				} catch (IOException e) {
					Logger.i(TAG,"kiro socket" + "socketInputStream.close()",true);
				}
			}
			if (socketOutputStream != null) {
				try {
					socketOutputStream.close();
					Logger.i(TAG,"kiro socket" + "socketOutputStream.close()",true);
				} catch (IOException e) {
					Logger.w(TAG,"kiro socket " + "socketOutputStream.close()" + e.getLocalizedMessage(),e);
				}
			}
			if (socket != null) {
				try {
					socket.close();
					Logger.i(TAG,"kiro socket" + "socket.close();",true);
				} catch (IOException e) {
					Logger.w(TAG, "kiro socket " + "socket.close()" + e.getLocalizedMessage(), e);
				}
			}
			isConnect = false;
		} finally {
			lock.unlock();
		}
		Logger.i(TAG, "kiro socket" + "close() finished",true);
		return true;
	}

	@Override
	public boolean isConnect() {
		return isConnect;
	}

	@Override
	public boolean isClosed() {
		return !isConnect;
	}

	@Override
	public void handleException(SocketServiceException exception) {
		// Rethrows on the caller's thread; SocketServiceImpl's connect task catches it and reports
		// it.
		throw exception;
	}

	@Override
	public DataInputStream getDataInputStream() {
		return socketInputStream;
	}

	@Override
	public DataOutputStream getDataOutputStream() {
		return socketOutputStream;
	}

	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public SocketParameterHolder getSocketParameterHolder() {
		return socketParameterHolder;
	}

}
