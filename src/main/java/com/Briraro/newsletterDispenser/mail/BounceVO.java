/*
 * Carries one list's bounce address and POP3 login settings from the settings query to the mailbox
 * reader; its public fields are set once in the constructor.
 */
package com.Briraro.newsletterDispenser.mail;

class BounceVO
{
	public String bounceemail;
	public String bouncepopusername;
	public String bouncepoppassword;
	public String bouncepopserver;

	public BounceVO(String bounceemail, String bouncepopusername,
		String bouncepoppassword, String bouncepopserver)
	{
		this.bounceemail = bounceemail;
		this.bouncepopusername = bouncepopusername;
		this.bouncepoppassword = bouncepoppassword;
		this.bouncepopserver = bouncepopserver;
	}
}
