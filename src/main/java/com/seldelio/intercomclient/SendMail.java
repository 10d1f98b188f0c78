/*
 * Mails a text report over SMTP with SSL on a background thread and tells an optional listener
 * whether it was sent. An empty report fails at once on the caller's thread without starting the
 * thread.
 */
package com.seldelio.intercomclient;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

public class SendMail {

	public static void sendMail(String crashReport) {
		sendMail(crashReport, null);
	}

	/**
	 * Listener callbacks for a non-empty report run on the new thread, not the UI thread, so a
	 * listener that touches views must switch threads itself. A null report throws
	 * NullPointerException at the equals check.
	 */
	public static void sendMail(String crashReport, SendEmailListener sendEmailListener) {

		if (crashReport.equals("")) {
			if (sendEmailListener != null)
				sendEmailListener.onSendError();
			return;
		}

		Log.d("devlog", "crashTest SendMailService SendMail start ");

		Thread brokerThread = new Thread() {
			public void run() {

				Properties props = new Properties();
				props.setProperty("mail.transport.protocol", "smtp");
				props.setProperty("mail.host", System.getProperty("intercom.mail.host", "smtp.gmail.com"));
				props.put("mail.smtp.auth", "true");
				// Host and port come from system properties, with port 465 by default; the socket
				// factory uses the same port and, with fallback off, never retries over a plain
				// socket.
				props.put("mail.smtp.port", System.getProperty("intercom.mail.port", "465"));
				props.put("mail.smtp.socketFactory.port", System.getProperty("intercom.mail.port", "465"));
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.put("mail.smtp.socketFactory.fallback", "false");
				props.setProperty("mail.smtp.quitwait", "false");

				Session session = Session.getInstance(props, new Authenticator() {

					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication("reports@mail.example", "PASSWORD_PLACEHOLDER");

					}
				});

				try {

					MimeMessage msg = new MimeMessage(session);

					DataHandler handler = new DataHandler(new ByteArrayDataSource(crashReport.getBytes(), "text/plain"));

					msg.setSender(new InternetAddress("reports@mail.example"));
					msg.setSubject("IntercomClient run " + getDateFull());
					msg.setDataHandler(handler);

					msg.setRecipient(Message.RecipientType.TO, new InternetAddress("reports@mail.example"));
					Transport.send(msg);


				} catch (Exception e) {
					// Any failure while building or sending the message ends the thread here, so
					// onSendSuccess runs only after Transport.send has returned.
					if (sendEmailListener != null)
						sendEmailListener.onSendError();
					return;
				}


				Log.d("devlog", "crashTest SendMail Done ");

				if (sendEmailListener != null)
					sendEmailListener.onSendSuccess();
			}
		};
		
		brokerThread.start();
	}


	/**
	 * Formats the current time as day-month-year with 24-hour time in the default time zone, for
	 * the mail subject.
	 */
	public static String getDateFull() {

		SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return formater.format(calendar.getTime());
	}


	public interface SendEmailListener{
		void onSendSuccess();
		void onSendError();
	}
}
