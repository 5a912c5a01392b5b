/*
 * Sends mail through the mail manager to a GreenMail SMTP server on a free local port. The SMTP
 * host and port are passed in as system properties and cleared after each test. The tests check
 * three things: the built-in sender account, sending as a caller-given account to '#'-joined or
 * listed recipients, and that nothing is sent for an empty title, null content or no active
 * network. received() waits for a number of delivered messages and returns all of them.
 */
package com.zalbera.service.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalbera.service.mail.manager.MailSendManagerImpl;

import jakarta.mail.Address;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailJobsTest {

	private GreenMail smtp;
	private final Context context = RuntimeEnvironment.getApplication();

	/** Points the built-in server at a real SMTP server on 127.0.0.1. */
	@Before
	public void startSmtp() throws Exception {
		// Port 0 lets the server pick a free port. The real port is read back after start.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Both sending accounts exist on the server, so either sender can log in.
		smtp.setUser("mailbot@mail.example", "mailbot@mail.example", "MAIL_PASSWORD_PLACEHOLDER");
		smtp.setUser("me@school.example", "me@school.example", "secret");
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@After
	public void stopSmtp() {
		// Clearing the properties keeps later tests from reaching a server that is no longer
		// running.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		smtp.stop();
	}

	private MimeMessage[] received(int count) {
		// Waits up to 20 seconds for at least count deliveries and fails the test if they do not
		// come.
		assertTrue(smtp.waitForIncomingEmail(20000, count));
		return smtp.getReceivedMessages();
	}

	private static String[] recipients(MimeMessage message) throws Exception {
		Address[] to = message.getAllRecipients();
		String[] result = new String[to.length];
		for (int i = 0; i < to.length; i++) {
			result[i] = to[i].toString();
		}
		return result;
	}

	@Test
	public void sendsWithTheBuiltInAccount() throws Exception {
		// With only title and content, the mail goes from the built-in account to that same
		// account.
		new MailSendManagerImpl().sendToMail(context, "日志", "crash report");
		MimeMessage message = received(1)[0];
		assertEquals("日志", message.getSubject());
		assertEquals("crash report", GreenMailUtil.getBody(message).trim());
		assertEquals("mailbot@mail.example", message.getFrom()[0].toString());
		assertArrayEquals(new String[] {"mailbot@mail.example"}, recipients(message));
	}

	@Test
	public void sendsTwoMailsInARowEachAsSentFromTheCallersAccountToJoinedRecipients() throws Exception {
		MailSendManagerImpl manager = new MailSendManagerImpl();
		manager.sendToMail(context, "first", "one");
		manager.sendToMail(context, "t", "c", "me@school.example", "secret", "me@school.example",
				"a@school.example#b@school.example");
		List<String> subjects = new ArrayList<String>();
		// The server keeps one copy per recipient, so the second mail to two addresses appears
		// twice. That gives three messages, which is why the sorted subjects are first, t, t.
		for (MimeMessage message : received(2)) {
			boolean first = message.getSubject().equals("first");
			subjects.add(message.getSubject());
			assertEquals(first ? "one" : "c", GreenMailUtil.getBody(message).trim());
			assertEquals(first ? "mailbot@mail.example" : "me@school.example", message.getFrom()[0].toString());
			assertArrayEquals(first ? new String[] {"mailbot@mail.example"} : new String[] {"a@school.example", "b@school.example"},
					recipients(message));
		}
		Collections.sort(subjects);
		assertEquals(Arrays.asList("first", "t", "t"), subjects);
	}

	@Test
	public void sendsToAListAndFallsBackForEmptySettings() throws Exception {
		// An empty sender, null password and null account fall back to the built-in sender. The
		// list gives the only recipient.
		new MailSendManagerImpl().sendToMail(context, "t", "c", "", null, null, Arrays.asList("c@school.example"));
		MimeMessage message = received(1)[0];
		assertEquals("mailbot@mail.example", message.getFrom()[0].toString());
		assertArrayEquals(new String[] {"c@school.example"}, recipients(message));
	}

	@Test
	public void sendsNothingWithoutTitleContentOrNetwork() throws Exception {
		MailSendManagerImpl manager = new MailSendManagerImpl();
		manager.sendToMail(context, "", "content");
		manager.sendToMail(context, "title", null);
		// With no active network, the third call also sends nothing.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		manager.sendToMail(context, "title", "content");
		// Gives any background send a second to arrive before checking that none did.
		Thread.sleep(1000);
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
