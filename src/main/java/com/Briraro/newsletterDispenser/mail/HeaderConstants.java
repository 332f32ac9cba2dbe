package com.Briraro.newsletterDispenser.mail;

/**
* This interface defines headers that may be used in emails sent by
* Newsletter Dispenser.
*/
public interface HeaderConstants {

	/**
	 * Custom header names for mails sent by Newsletter Dispenser.
	 */
	public static final String ND_HEADER_LIST_ID = "newsletter_dispenser_list_id";
	public static final String ND_HEADER_NEWSLETTER_ID = "newsletter_dispenser_newsletter_id";
	public static final String ND_HEADER_SUBSCRIBER_ID = "newsletter_dispenser_subscriber_id";
	public static final String ND_HEADER_EMAIL = "newsletter_dispenser_email";
}
