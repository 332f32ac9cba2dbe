/*
 * Sends one test copy of a newsletter to the list's test address, first as plain text and then as
 * HTML, both through the list's SMTP server and sender details. Before each send, `replacer` walks
 * the embedded-variable names and fills each known `%%Newsletter ...%%` token in the body with a
 * placeholder or list value. The variable names come either from the newsletter factory or from
 * the caller. If the text send throws, the HTML version is not sent.
 */
package com.Briraro.newsletterDispenser.mail;

import com.Briraro.newsletterDispenser.AuthorizationFactory;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.Newsletter;
import com.Briraro.newsletterDispenser.NewsletterFactory;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.UnauthorizedException;
import com.Briraro.newsletterDispenser.zoneDispatcher;
import com.Briraro.newsletterDispenser.util.StringUtils;

import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;

public class NewsletterSample {

	private EmailList list;
	private Newsletter newsletter;
	private List embeddedVariables;

	/**
	 * The variable names are fetched from a factory obtained with the anonymous authorization, not
	 * with the caller's rights.
	 */
	public NewsletterSample(EmailList list, Newsletter newsletter) {
		this.list = list;
		this.newsletter = newsletter;
		this.embeddedVariables = NewsletterFactory.getInstance(AuthorizationFactory.getAnonymousAuthorization()).getEmbeddedVariables();
		
	}

	/**
	   * This construtor initializes the embedded variables with the given ones;
	   * the one above takes the factory's
	   * @param embeddedVariables
	   */
	public NewsletterSample(
		  List embeddedVariables, EmailList list, Newsletter newsletter) {
		this.list = list;
		this.newsletter = newsletter;
		this.embeddedVariables = embeddedVariables;
		
	}

	/**
    * Send the newsletter, it calls 2 private methods to send the newsletter in text and HTML
	 * @throws MessagingException
	 * @throws UnauthorizedException
	 */
	public void send() throws MessagingException, UnauthorizedException {
		// text version
		sendTextEmail();
		// html version
		sendHTMLEmail();
	}
	
	
	/**
	 * The only recipient is the list's test address, and the subject is the newsletter title for
	 * both versions.
	 */
	private void sendTextEmail() throws MessagingException, UnauthorizedException{
		//create text newsletter, overrides all %%Newsletter variable%%
		SimpleEmail se = new SimpleEmail();
		se.setHostName(this.list.getSMTPServer());
		se.addTo(this.list.getTestEmail());
		se.setFrom(this.list.getSenderEmail(), this.list.getSenderName());
		se.setSubject(this.newsletter.getTitle());
		se.setMsg(replacer(this.newsletter.getTextBody(), list, false)); // false: not html
		se.send();
	}

	private void sendHTMLEmail() throws MessagingException, UnauthorizedException{
		//create HTML newsletter, overrides all %%Newsletter variable%%
		HtmlEmail he = new HtmlEmail();

		he.setHostName(this.list.getSMTPServer());
		he.addTo(this.list.getTestEmail());
		he.setFrom(this.list.getSenderEmail(), this.list.getSenderName());
		he.setSubject(this.newsletter.getTitle());
		he.setHtmlMsg(replacer(this.newsletter.getHTMLBody(), list, true)); // true: html, the unsubscribe link becomes an anchor
		he.send();
	}
	
	/**
	 * Applies only the tokens named in `embeddedVariables`, in list order, each over the result of
	 * the previous one. For example, a body "Hi %%Newsletter FirstName%%" with that name in the
	 * list becomes "Hi Test First Name". A token in the body whose name is absent from the list
	 * stays as written.
	 */
	private String replacer(String original, EmailList emailList,boolean html) throws UnauthorizedException {
	  	String replaced = original;
  		String var="";
  		for (Iterator iter = this.embeddedVariables.iterator(); iter.hasNext();) {
  			var = (String) iter.next();
  			// Unknown names in the list are skipped silently, since no branch matches them.
  			if ("%%Newsletter FirstName%%".equals(var))
  				replaced=StringUtils.replace(replaced, "%%Newsletter FirstName%%", "Test First Name");
  			else if ("%%Newsletter LastName%%".equals(var))
  				replaced=StringUtils.replace(replaced, "%%Newsletter LastName%%", "Test Last Name");
  			else if ("%%Newsletter Company%%".equals(var))
  				replaced=StringUtils.replace(replaced, "%%Newsletter Company%%", ((emailList.getCompany()!=null) ? emailList.getCompany() : ""));
  			else if ("%%Newsletter UnsubscribeLink%%".equals(var)){
  				//html unsubscribe link
  	  			if (html){
  	  				// In HTML the URL is wrapped in an anchor labelled "Unsubscribe". It carries
  	  				// the test address and the fixed key "invalid" rather than a real subscriber
  	  				// key.
  	  				replaced=replaced.replaceAll("%%Newsletter UnsubscribeLink%%","<a href=\"" + 
  						PropertyManager.getProperty("ServerURL") + 
  						"/a.ndzone?"+zoneDispatcher.TASK_KEYWORD+"=unsubscribe&email=" + 
  						emailList.getTestEmail() + 
  						"&key=invalid&list=" + emailList.getID()+"\">Unsubscribe</a>");
  	  			}else{
  	  				// Plain text gets the bare URL with the same parameters as the HTML anchor.
  	  				replaced=replaced.replaceAll("%%Newsletter UnsubscribeLink%%",
  							PropertyManager.getProperty("ServerURL") + 
  							"/a.ndzone?"+zoneDispatcher.TASK_KEYWORD+"=unsubscribe&email=" + 
  							emailList.getTestEmail() + 
  							"&key=invalid&list=" + emailList.getID());
  	  			}
  	  		}
  		}
		// With an empty variable list, the original body is returned unchanged.
		return replaced;
	}


}
