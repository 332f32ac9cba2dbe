/*
 * Stands in for bulk sending to a list's subscribers. The constructor taking a list and a
 * newsletter, and the `send` method, both only print a message to standard error and deliver
 * nothing.
 */
package com.Briraro.newsletterDispenser.mail;

import com.Briraro.newsletterDispenser.AlreadySentException;
import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.Newsletter;
import com.Briraro.newsletterDispenser.NewsletterFactory;
import com.Briraro.newsletterDispenser.UnauthorizedException;

public class NewsletterToSubscribers {
	
    private NewsletterFactory factory;
    private Authorization authToken;
    
    public NewsletterToSubscribers() {
    }

    /**
     * Declares authorization and already-sent exceptions, though its body throws neither.
     */
    public NewsletterToSubscribers(EmailList list, Newsletter news)
        throws UnauthorizedException, AlreadySentException{
    	  System.err.println("Demo Version, can't send out the newsletter");
    }
    
    /**
     * Neither argument is read or stored.
     */
    public void send(
        NewsletterFactory factory,
        Authorization authToken) {
    	  System.err.println("Demo Version, can't send out the newsletter");
    }

}
