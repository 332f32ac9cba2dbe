package com.Briraro.newsletterDispenser.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * This class is a default class for providing username and password for
 * mail servers. 
 *
 */
public class DefaultAuthenticator extends Authenticator
{

	/**
	 * One credential pair, returned for every request whatever host or protocol asks.
	 */
	private PasswordAuthentication authentication;

	/**
	 * Constructor for default Authenticator
	 */
	public DefaultAuthenticator(String username, String password)
	{
		this.authentication = new PasswordAuthentication(username, password);
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		return authentication;
	}
}
