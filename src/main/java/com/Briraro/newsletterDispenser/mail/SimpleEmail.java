package com.Briraro.newsletterDispenser.mail;

/**
 *  Used for plain text emails
 */
public class SimpleEmail extends Email {

	/**
	 * Sets the message and the MIME type
	 * @param msg A <code>String</code> that holds the text of the message.
	 * @return A reference to this <code>SimpleEmail</code> object.   
	 */
	public Email setMsg(String msg){
		// The body is always labelled text/plain, whatever the string contains.
		setContent(msg, "text/plain");
		return this;
	}

}
