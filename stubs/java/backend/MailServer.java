/*
 * Stand-in for the mail server that SendMail sends the diagnostic report to (smtp.gmail.com:465,
 * SMTPS: TLS on connect, then login). A GreenMail SMTPS server on 127.0.0.1 that takes the message
 * and prints it. The app is pointed at it with the system properties intercom.mail.host and
 * intercom.mail.port. GreenMail's certificate is self-signed: SendMail's socket factory is
 * javax.net.ssl.SSLSocketFactory.getDefault(), which takes the JVM's default SSLContext, so
 * trustServer() (start() calls it) makes that context trust it in the JVM that runs SendMail.
 * Start: java backend.MailServer <port>, or MailServer.start(0) in a test.
 */
package backend;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class MailServer {

	/** The account SendMail logs in with. */
	public static final String USER = "reports@mail.example";
	public static final String PASSWORD = "PASSWORD_PLACEHOLDER";

	private final GreenMail mGreenMail;
	private final Thread mPrinter;

	/** Starts an SMTPS server on 127.0.0.1; port 0 takes a free port. Also makes this JVM trust it. */
	public static MailServer start(int port) {
		return new MailServer(port);
	}

	private MailServer(int port) {
		mGreenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		mGreenMail.withConfiguration(GreenMailConfiguration.aConfig().withUser(USER, USER, PASSWORD));
		Provider conscrypt = SetConscryptAside();
		try {
			trustServer();
			mGreenMail.start();
		} finally {
			PutBack(conscrypt);
		}
		mPrinter = new Thread("MailServer") {
			@Override
			public void run() {
				int printed = 0;
				while (mGreenMail.isRunning()) {
					if (!mGreenMail.waitForIncomingEmail(1000, printed + 1))
						continue;
					MimeMessage[] messages = mGreenMail.getReceivedMessages();
					for (; printed < messages.length; printed++)
						System.out.println("mail received:\n" + Text(messages[printed]));
				}
			}
		};
		mPrinter.setDaemon(true);
		mPrinter.start();
	}

	/**
	 * Makes this JVM's default SSLContext trust any certificate (GreenMail's DummyTrustManager), so
	 * SendMail's SSLSocketFactory.getDefault() accepts GreenMail's self-signed certificate. Call it
	 * in the app's JVM when the receiver runs in another process.
	 */
	public static void trustServer() {
		Provider conscrypt = SetConscryptAside();
		try {
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(null, new TrustManager[] { new DummyTrustManager() }, null);
			// loads the JDK's TLS classes now, while Conscrypt is aside
			context.createSSLEngine();
			SSLContext.setDefault(context);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} finally {
			PutBack(conscrypt);
		}
	}

	/**
	 * Under Robolectric, Conscrypt is the first security provider: it refuses the anonymous cipher
	 * suites GreenMail enables, and the JDK's TLS classes fail for good if they are first loaded
	 * while it is there. Both ends therefore use the JDK's TLS, set up with Conscrypt aside.
	 */
	private static Provider SetConscryptAside() {
		Provider conscrypt = Security.getProvider("Conscrypt");
		if (conscrypt != null)
			Security.removeProvider("Conscrypt");
		return conscrypt;
	}

	private static void PutBack(Provider conscrypt) {
		if (conscrypt != null)
			Security.insertProviderAt(conscrypt, 1);
	}

	public int getPort() {
		return mGreenMail.getSmtps().getPort();
	}

	public MimeMessage[] getReceivedMessages() {
		return mGreenMail.getReceivedMessages();
	}

	/** Waits up to timeout ms until count messages have arrived. */
	public boolean waitForMessages(long timeout, int count) {
		return mGreenMail.waitForIncomingEmail(timeout, count);
	}

	public void stop() {
		mGreenMail.stop();
	}

	/** Subject, sender, recipients and body of a received message. */
	public static String Text(MimeMessage message) {
		try {
			return "Subject: " + message.getSubject() + "\nSender: " + message.getSender()
					+ "\nTo: " + String.join(", ", message.getHeader("To")) + "\n\n" + message.getContent();
		} catch (Exception e) {
			return "unreadable message: " + e;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		MailServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3465);
		System.out.println("mail stand-in (SMTPS) on 127.0.0.1:" + server.getPort() + "; run the app with -Dintercom.mail.host=127.0.0.1 -Dintercom.mail.port=" + server.getPort());
		server.mPrinter.join();
	}
}
