/*
 * Runs a socket client on ThreadUtil worker threads, on top of one SocketConnectServiceImpl. The
 * cancel flag holds the lifecycle: true means idle or cancelled. connect flips it to false before
 * scheduling the blocking connect, and cancel flips it back and closes the socket. Failures from
 * connecting, reading or writing go to handleException, which cancels if still active and then
 * reports to the ISocketCallable. Each writeContent runs as a pool task whose outcome it returns.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.socket.entity.AddressInfo;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketCallable;
import com.zalbera.service.net.socket.interfaces.ISocketConnectCallable;
import com.zalbera.service.net.socket.interfaces.ISocketConnectService;
import com.zalbera.service.net.socket.interfaces.ISocketSession;
import com.zalbera.service.net.socket.util.NumberUtil;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.ICallableExecuteWork;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketServiceImpl implements ISocketService {

	private static final String TAG = SocketServiceImpl.class.getSimpleName();
	private ISocketCallable socketCallable;
	private ISocketConnectCallable socketConnectCallable;
	private ISocketSession session;
	private ISocketConnectService socketService = new SocketConnectServiceImpl();
	/**
	 * Starts true so the first connect can claim it with compareAndSet(true, false).
	 */
	private AtomicBoolean cancel = new AtomicBoolean(true);
	private AddressInfo addressInfo;
	private SocketParameterHolder socketParameterHolder = new SocketParameterHolder();

	/**
	 * Runs on a pool thread. If the flag is already set, the failure came during or after a
	 * cancel, so its code becomes the cancel code. Otherwise it cancels first, closing the socket,
	 * and then notifies.
	 */
	protected void handleException(final SocketServiceException exception) {
		ThreadUtil.execute(new IRunnableExecuteWork() {

			@Override
			public void run() {
				if (cancel.get()) {
					Logger.i(TAG, "kiro socket " + " handleException "
							+ "socket canceled"
							+ System.currentTimeMillis(), false);
					exception
							.setErrorCode(ServiceExceptionCode.socketCancelErrorCode
									.getCodeValue());
				} else {
					Logger.i(TAG, "kiro socket " + " handleException "
							+ "begin cancel"
							+ System.currentTimeMillis(), false);
					cancel();
					Logger.i(TAG, "kiro socket " + " handleException "
							+ "end cancel"
							+ System.currentTimeMillis(), false);
				}
				notifyHandleException(exception);
			}
		});

	}

	/**
	 * Only socketCallable is told, and it stays null when the instance was connected with an
	 * ISocketConnectCallable. An exception thrown by the callback is logged and dropped.
	 */
	private void notifyHandleException(
			final SocketServiceException exception) {
		if (socketCallable != null) {
			try {
				socketCallable.exceptionCaught(session, exception);
			} catch (Exception e) {
				Logger.w(TAG, e.getLocalizedMessage(), e);
			}
		}

	}

	/**
	 * Connects without reading; this callback only gets setSocketParameter and onConnectSuccess.
	 */
	@Override
	public void connect(final String ip, final int port,
			final ISocketConnectCallable socketCallable) {
		// Only one connect can run until cancel; a second call only reports the already connected
		// code, and the open connection and its address stay as they are.
		if (!cancel.compareAndSet(true, false)) {
			notifyHandleException(new SocketServiceException(
					ServiceExceptionCode.socketAlreadyConnectedCode
							.getCodeValue(), "connect socket ip = " + ip
							+ ",port = " + port + " is already connected."));
		} else {
			// Address and callback are stored before the task runs, so getAddressInfo answers
			// while the socket is still connecting.
			addressInfo = new AddressInfo(ip, port, this);
			this.socketConnectCallable = socketCallable;
			ThreadUtil.execute(new IRunnableExecuteWork() {

				public void run() {
					Logger.i(TAG, "kiro socket " + "init socket ip = " + ip + ",port = "
							+ port + ", socketHandler = " + socketCallable,
							true);
					session = new SocketSession(socketService);
					if (socketCallable != null){
						// The callback may adjust the shared holder here, before
						// socketService.connect reads its timeouts.
						socketCallable.setSocketParameter(socketParameterHolder);
					}
					try {
						socketService.connect(ip, port, socketParameterHolder);
						Logger.i(TAG, "kiro socket " + "socket connect ip = " + ip
								+ ",port = " + port + "  success.", true);
						if (socketCallable != null){
							socketCallable.onConnectSuccess();
						}
					} catch (SocketServiceException e) {
						Logger.w(TAG, "kiro socket " + "socket error,ip = " + ip
								+ ",port = " + port);
						handleException(e);
					} catch (Throwable e) {
						Logger.w(TAG, "kiro socket " + "socket error,ip = " + ip
								+ ",port = " + port);
						handleException(new SocketServiceException(
								ServiceExceptionCode.socketErrorCode
										.getCodeValue(), e));
					}
				}
			});
		}

	}

	@Override
	public void connect(final String ip, final int port,
			final ISocketCallable socketCallable) {
		// A second connect before cancel reports socketAlreadyConnectedCode and changes nothing,
		// as in the other overload.
		if (!cancel.compareAndSet(true, false)) {
			notifyHandleException(new SocketServiceException(
					ServiceExceptionCode.socketAlreadyConnectedCode
							.getCodeValue(), "connect socket ip = " + ip
							+ ",port = " + port + " is already connected."));
		} else {
			addressInfo = new AddressInfo(ip, port, this);
			this.socketCallable = socketCallable;
			ThreadUtil.execute(new IRunnableExecuteWork() {

				public void run() {
					Logger.i(TAG, "kiro socket " + "init socket ip = " + ip + ",port = "
							+ port + ", socketHandler = " + socketCallable,
							true);
					session = new SocketSession(socketService);
					if (socketCallable != null){
						socketCallable.setSocketParameter(socketParameterHolder);
					}
					try {
						socketService.connect(ip, port, socketParameterHolder);
						Logger.i(TAG, "kiro socket " + "socket connect ip = " + ip
								+ ",port = " + port + "  success.", true);
						if (socketCallable != null){
							socketCallable.onConnectSuccess();
						}
						// dataReceived runs on this same pool thread. Anything it throws is
						// wrapped by handleInputstream and reaches handleException, which cancels
						// the connection.
						handleInputstream(socketService.getDataInputStream());
					} catch (SocketServiceException e) {
						Logger.w(TAG, "kiro socket " + "socket error,ip = " + ip
								+ ",port = " + port);
						handleException(e);
					} catch (Throwable e) {
						Logger.w(TAG, "kiro socket " + "socket error,ip = " + ip
								+ ",port = " + port);
						handleException(new SocketServiceException(
								ServiceExceptionCode.socketErrorCode
										.getCodeValue(), e));
					}
				}
			});
		}
	}

	public void handleInputstream(DataInputStream inputStream) {
		try {
			if (socketCallable != null){
				socketCallable.dataReceived(session, inputStream);
			}
		} catch (Exception e) {
			throw new SocketServiceException(
					ServiceExceptionCode.socketErrorCode.getCodeValue(), e);
		}
	}

	@Override
	public boolean writeContent(int intContent) {
		return writeContent(NumberUtil.intToBytes(intContent));
	}

	@Override
	public boolean writeContent(final byte[] content) {
		// After cancel, or before any connect, returns false without scheduling a task.
		if (cancel.get()) {
			return false;
		}
		return ThreadUtil
				.execute(new ICallableExecuteWork<Boolean>() {

					@Override
					public Boolean run() {
						try {
							// Checked again inside the task, because the socket may have closed
							// after the flag was read.
							if (!socketService.isConnect()) {
								return false;
							}
							socketService.getDataOutputStream().write(content);
							socketService.getDataOutputStream().flush();
							Logger.i(TAG,
									"kiro socket " + "write content to socket success. content = "
											+ Arrays.toString(content), true);
						} catch (IOException e) {
							// Any write failure cancels the connection through handleException and
							// returns false.
							handleException(new SocketServiceException(
									ServiceExceptionCode.socketDataSendErrorCode
											.getCodeValue(), e));
							return false;

						} catch (SocketServiceException e) {
							handleException(e);
							return false;
						} catch (Exception e) {
							handleException(new SocketServiceException(
									ServiceExceptionCode.socketDataSendErrorCode
											.getCodeValue(), e));
							return false;
						} catch (Throwable e) {
							handleException(new SocketServiceException(
									ServiceExceptionCode.socketDataSendErrorCode
											.getCodeValue(), e));
							return false;
						}
						return true;
					}
				}).get();
	}

	@Override
	public boolean writeContent(String content) {
		// A null string counts as sent and returns true.
		if (content == null) {
			Logger.i(TAG, "kiro socket " + "content is null,not need send to server.",
					true);
			return true;
		}
		// getBytes here uses the platform default charset.
		return writeContent(content.getBytes());
	}

	@Override
	public ISocketSession getSocketSession() {
		return session;
	}

	@Override
	public boolean cancel() {
		// Only the call that moves the flag from false to true closes the socket; later calls
		// return true at once.
		if (cancel.compareAndSet(false, true)) {
			return ThreadUtil
					.execute(new ICallableExecuteWork<Boolean>() {

						@Override
						public Boolean run() {
							socketService.close();
							return true;
						}
					}).get();
		}
		return true;
	}

	@Override
	public boolean isCancel() {
		return cancel.get();
	}

	@Override
	public AddressInfo getAddressInfo() {
		return addressInfo;
	}
}
