/*
 * Drives SocketServiceImpl against a plain loopback ServerSocket that plays the remote peer: each
 * test connects, accepts the peer side and checks bytes on both ends. Service callbacks arrive on
 * other threads and become strings on the shared events queue, which next() drains in order with a
 * 20-second wait. The tests pin down the wire format of writeContent and the error codes reported
 * for a second connect, a dropped peer and a refused port. They also check what isCancel returns
 * after each.
 */
package com.zalbera.service.net.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.core.SocketServiceImpl;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketCallable;
import com.zalbera.service.net.socket.interfaces.ISocketConnectCallable;
import com.zalbera.service.net.socket.interfaces.ISocketSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketJobsTest {

	private ServerSocket server;
	/**
	 * Service callback threads write to this queue and the test thread reads it, hence the
	 * blocking queue.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void listen() throws Exception {
		// Ephemeral port with backlog 5, bound to loopback only. The 20-second timeout makes
		// accept() fail instead of hanging if the service never connects.
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(20000);
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	private String next() throws InterruptedException {
		// A missing event fails the test after 20 seconds instead of blocking forever.
		String event = events.poll(20, TimeUnit.SECONDS);
		assertTrue("no event", event != null);
		return event;
	}

	/** Reads an int and a line-less string of the given length until the stream ends. */
	private class Reader implements ISocketCallable {
		public void setSocketParameter(SocketParameterHolder holder) {
			holder.setSocketTimeOut(0);
		}

		public void onConnectSuccess() {
			events.add("connected");
		}

		/**
		 * The loop only leaves through an exception, such as end of stream when the peer closes,
		 * and the test expects that to come back through exceptionCaught. Each frame is an int
		 * value, an int length and that many bytes, so writeInt(7), writeInt(5) and "hello" yield
		 * "received 7 hello".
		 */
		public void dataReceived(ISocketSession session, DataInputStream in) throws Exception {
			while (true) {
				int value = in.readInt();
				byte[] text = new byte[in.readInt()];
				in.readFully(text);
				events.add("received " + value + " " + new String(text, "UTF-8"));
			}
		}

		public void exceptionCaught(ISocketSession session, SocketServiceException exception) {
			events.add("error " + exception.getErrorCode());
		}
	}

	@Test
	public void connectsWritesAndReceives() throws Exception {
		SocketServiceImpl service = new SocketServiceImpl();
		service.connect("127.0.0.1", server.getLocalPort(), new Reader());
		Socket peer = server.accept();
		assertEquals("connected", next());
		// The asserts below fix the formats. A byte array goes out as is, an int as four
		// big-endian bytes (258 is 00 00 01 02 and reads back through readInt), and a String as
		// its bytes with no length prefix.
		assertTrue(service.writeContent(new byte[] {1, 2}));
		assertTrue(service.writeContent(258));
		assertTrue(service.writeContent("hi"));
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] first = new byte[2];
		in.readFully(first);
		assertArrayEquals(new byte[] {1, 2}, first);
		assertEquals(258, in.readInt());
		assertEquals('h', in.read());
		assertEquals('i', in.read());

		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		out.writeInt(7);
		out.writeInt(5);
		out.write("hello".getBytes("UTF-8"));
		out.flush();
		assertEquals("received 7 hello", next());

		// a second connect only reports; the open connection stays
		service.connect("127.0.0.1", server.getLocalPort(), new Reader());
		// The already-connected code arrives through the second Reader's exceptionCaught, while
		// the write that follows still reaches the first peer.
		assertEquals("error " + ServiceExceptionCode.socketAlreadyConnectedCode.getCodeValue(), next());
		assertFalse(service.isCancel());
		assertTrue(service.writeContent(9));
		assertEquals(9, in.readInt());

		peer.close();
		// Closing the peer ends the Reader's read loop with end of stream. The service reports
		// this as socketErrorCode and then counts as cancelled, so later writes return false.
		assertEquals("error " + ServiceExceptionCode.socketErrorCode.getCodeValue(), next());
		assertTrue(service.isCancel());
		assertFalse(service.writeContent("after drop"));
	}

	@Test
	public void connectOnlyCallableAndCancel() throws Exception {
		SocketServiceImpl service = new SocketServiceImpl();
		// A connect-only callable has no data handler, so nothing reads from this socket, yet
		// writes still go through.
		service.connect("127.0.0.1", server.getLocalPort(), new ISocketConnectCallable() {
			public void setSocketParameter(SocketParameterHolder holder) {
			}

			public void onConnectSuccess() {
				events.add("connected");
			}
		});
		Socket peer = server.accept();
		assertEquals("connected", next());
		assertFalse(service.isCancel());
		assertTrue(service.writeContent(1));
		assertEquals(1, new DataInputStream(peer.getInputStream()).readInt());
		// cancel returns true and closes the socket, so the peer's next read sees either end of
		// stream or a reset.
		assertTrue(service.cancel());
		assertTrue(service.isCancel());
		try {
			assertEquals(-1, peer.getInputStream().read());
		} catch (java.net.SocketException reset) {
			// closed with SO_LINGER 0: the peer sees a reset
		}
		// The address info still gives the server port after cancel.
		assertEquals(server.getLocalPort(), service.getAddressInfo().getPort());
	}

	@Test
	public void refusedConnectionIsReported() throws Exception {
		// Closing the listener first leaves the port with nothing accepting, so the connect is
		// refused, reported as socketConnectErrorCode, and isCancel turns true.
		int port = server.getLocalPort();
		server.close();
		SocketServiceImpl service = new SocketServiceImpl();
		service.connect("127.0.0.1", port, new Reader());
		assertEquals("error " + ServiceExceptionCode.socketConnectErrorCode.getCodeValue(), next());
		assertTrue(service.isCancel());
	}
}
