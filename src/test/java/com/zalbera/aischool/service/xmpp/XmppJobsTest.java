/*
 * Runs the XMPP manager end to end against a real prosody server and a stub school server. Before
 * each test, prosody is started with hosts u1, u2 and u3 and their accounts, and the stub server
 * is told prosody's port. Each test then starts the manager with a listener that turns every
 * callback into a string on a shared queue. The tests check results either by polling that queue
 * or the stub server's maps through await(). await() also advances Robolectric's clock so delayed
 * work inside the manager gets to run.
 */
package com.zalbera.aischool.service.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbera.aischool.service.xmpp.interfaces.IXmppListener;
import com.zalbera.aischool.service.xmpp.interfaces.IXmppManager;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.stubserver.SchoolServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppJobsTest {

	private SchoolServer server;
	private Prosody prosody;
	private IXmppManager manager;
	/**
	 * Each entry is either a message id code ("100", "101", "102") or "packet " followed by a
	 * received body, in arrival order.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void start() throws Exception {
		// Drops cached singletons so each test builds a fresh manager rather than reusing one from
		// an earlier test.
		SingletonFactory.releaseCache();
		server = new SchoolServer(0, new File("stubs/server/users.properties"));
		prosody = new Prosody("u1", "u2", "u3");
		prosody.register("u1", "u1", "u1");
		// The peer account lives on host u1 next to u1 itself. The test's own XMPP client logs in
		// as this account to talk to the manager.
		prosody.register("peer", "u1", "peer");
		prosody.register("u2", "u2", "u2");
		prosody.register("u3", "u3", "u3");
		// The stub server must report prosody's port to the manager, since that port changes on
		// every run.
		server.xmppPort = prosody.port;
	}

	@After
	public void stop() throws Exception {
		// Null when a test failed before obtaining a manager, so only prosody and the stub server
		// are shut down.
		if (manager != null) {
			manager.stop();
		}
		prosody.stop();
		server.stop();
	}

	/**
	 * The device id and the LAN net type are fixed. The platform address is the stub server's base
	 * URL, so all HTTP traffic from the manager reaches the stub.
	 */
	private IXmppListener listener(final String userId) {
		return new IXmppListener() {
			public void onGetMessageIdEquals_100() {
				events.add("100");
			}

			public void onGetMessageIdEquals_101() {
				events.add("101");
			}

			public void onGetMessageIdEquals_102() {
				events.add("102");
			}

			public String getDeviceId() {
				return "device-A";
			}

			public String getXmppUserId() {
				return userId;
			}

			public String getConnectNetType() {
				return IXmppManager.LAN_NET_TYPE;
			}

			public void addHttpHeader(Map<String, String> headers) {
				headers.put("Content-Type", "application/json");
			}

			public void onReceivePacket(String packetBody) {
				events.add("packet " + packetBody);
			}

			public String getPlatformIP() {
				return server.baseUrl();
			}
		};
	}

	/** Waits for the condition, letting the clock of delayed messages run on. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Allows 300 rounds of 100 ms, about 30 seconds. Each failed round moves the shadow clock
		// forward by the same 100 ms that it sleeps.
		for (int i = 0; i < 300; i++) {
			if (condition.call()) {
				return;
			}
			ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		throw new AssertionError("condition not reached");
	}

	private String nextEvent() throws Exception {
		// A one-slot array lets the anonymous Callable hand the polled event back out.
		final String[] event = new String[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				event[0] = events.poll();
				return event[0] != null;
			}
		});
		return event[0];
	}

	/**
	 * Logs in a plain Smack client as peer@u1 with SASL and TLS off, matching the legacy plain
	 * login the server allows. It uses the resource "test".
	 */
	private XMPPConnection peer() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", prosody.port, "u1");
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login("peer", "peer", "test");
		return connection;
	}

	@Test
	public void startLogsInReceivesSendsStopsAndStartsAgain() throws Exception {
		manager = XmppFactory.getIXmppManager();
		manager.start(RuntimeEnvironment.getApplication(), listener("u1"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Login is only complete once the stub server has recorded device-A for u1.
				return "device-A".equals(server.devices.get("u1"));
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isOnline();
			}
		});

		XMPPConnection peer = peer();
		PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		// Addressed to u1 on host u1, the account the manager logged in as.
		Message message = new Message("u1@u1", Message.Type.chat);
		message.setBody("lesson 3 is ready");
		peer.sendPacket(message);
		assertEquals("packet lesson 3 is ready", nextEvent());
		// The manager reports receipt of the message to the stub server by the packet's id.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.receipts.contains(message.getPacketID());
			}
		});

		// A bare "peer" recipient is enough for the message to reach peer@u1, as the inbox check
		// below shows.
		manager.send("peer", "homework done");
		Message received = (Message) inbox.nextResult(10000);
		assertEquals("homework done", received.getBody());

		// Clearing the device map makes the re-registration done by forceLogin visible to the next
		// await.
		server.devices.clear();
		manager.forceLogin();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "device-A".equals(server.devices.get("u1"));
			}
		});

		manager.stop();
		assertFalse(manager.isOnline());
		// After stop, send must deliver nothing. The collector stays empty for a full second.
		manager.send("peer", "after stop");
		assertNull(inbox.nextResult(1000));

		server.devices.clear();
		// A second start on the same manager must log in and register the device again.
		manager.start(RuntimeEnvironment.getApplication(), listener("u1"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isOnline() && "device-A".equals(server.devices.get("u1"));
			}
		});
		manager.send("peer", "back again");
		assertEquals("back again", ((Message) inbox.nextResult(10000)).getBody());
		peer.disconnect();
	}

	@Test
	public void accountOnAnotherDeviceIsReported() throws Exception {
		// The stub server already lists another device for u2, so start reports code 100 and the
		// manager stays offline.
		server.devices.put("u2", "device-B");
		manager = XmppFactory.getIXmppManager();
		manager.start(RuntimeEnvironment.getApplication(), listener("u2"));
		assertEquals("100", nextEvent());
		assertFalse(manager.isOnline());

		// online, but the server knows no device for the user
		manager.stop();
		server.devices.clear();
		// State 1 with no known device also yields 100, as shown by restarting the same manager.
		server.onlineStates.put("u2", 1);
		manager.start(RuntimeEnvironment.getApplication(), listener("u2"));
		assertEquals("100", nextEvent());
	}

	@Test
	public void unknownOnlineStateIsReported() throws Exception {
		// An online state of 7 is not one the manager handles, so it reports 101 and never
		// registers a device.
		server.onlineStates.put("u3", 7);
		manager = XmppFactory.getIXmppManager();
		manager.start(RuntimeEnvironment.getApplication(), listener("u3"));
		assertEquals("101", nextEvent());
		assertTrue(server.devices.isEmpty());
	}
}
