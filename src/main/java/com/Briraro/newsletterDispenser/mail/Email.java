package com.Briraro.newsletterDispenser.mail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A mail being built and sent through an SMTP server with JavaMail.
 */
public class Email {

	private String hostName;
	/**
	 * Holds the InternetAddress of each addTo call in call order. Duplicates are kept.
	 */
	private List toList = new ArrayList();
	private InternetAddress from;
	private String subject;
	private Object content;
	private String contentType;

	/**
	 * Sets the SMTP server the mail is sent through.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Adds a recipient.
	 * @throws MessagingException when the address can't be parsed
	 */
	public Email addTo(String email) throws MessagingException {
		toList.add(new InternetAddress(email));
		return this;
	}

	/**
	 * Sets the sender's address and name.
	 * @throws MessagingException when the address can't be parsed
	 */
	public Email setFrom(String email, String name) throws MessagingException {
		try {
			from = new InternetAddress(email, name);
		} catch (UnsupportedEncodingException e) {
			// The name's encoding failure is rethrown as MessagingException so callers handle one
			// exception type.
			throw new MessagingException(e.getMessage(), e);
		}
		return this;
	}

	public Email setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	/**
	 * Sets the body and its MIME type.
	 */
	public void setContent(Object content, String contentType) {
		this.content = content;
		this.contentType = contentType;
	}

	/**
	 * Sends the mail.
	 * @throws MessagingException when the mail can't be built or the server refuses it
	 */
	public void send() throws MessagingException {
		Properties props = new Properties();
		// Without a host the property is left unset and JavaMail's own default applies.
		if (hostName != null) {
			props.setProperty("mail.smtp.host", hostName);
		}
		// A fresh session is built for every send, from these properties alone.
		MimeMessage message = new MimeMessage(Session.getInstance(props, null));
		message.setFrom(from);
		// With no addTo call the recipient array is empty.
		message.setRecipients(MimeMessage.RecipientType.TO,
				(Address[]) toList.toArray(new Address[toList.size()]));
		message.setSubject(subject);
		message.setContent(content, contentType);
		// Stamps the time of sending, not the time the mail was built.
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
