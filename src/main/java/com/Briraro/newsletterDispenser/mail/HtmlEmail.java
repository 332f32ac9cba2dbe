package com.Briraro.newsletterDispenser.mail;

/**
 *  Used for HTML emails
 */
public class HtmlEmail extends Email {

	/**
	 * Sets the HTML message.
	 * @param html A <code>String</code> that holds the HTML of the message.
	 * @return A reference to this <code>HtmlEmail</code> object.
	 */
	public Email setHtmlMsg(String html) {
		// Replaces any content set earlier, and the MIME type is always text/html.
		setContent(html, "text/html");
		return this;
	}

}
