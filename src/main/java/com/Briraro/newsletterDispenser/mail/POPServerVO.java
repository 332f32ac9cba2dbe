/*
 * Holds a mailbox address together with the POP server name and login. The values are set once in
 * the constructor and read back through getters; there are no setters.
 */
package com.Briraro.newsletterDispenser.mail;

public class POPServerVO{
	
	private String email;
	private String popusername;
	private String poppassword;
	private String popserver;
	
	public POPServerVO(String email, String popusername, String poppassword, String popserver) {
		this.email = email;
		this.popusername = popusername;
		this.poppassword = poppassword;
		this.popserver = popserver;
	}

	public String getEmail() {
		return email;
	}

	

	public String getPOPusername() {
		return popusername;
	}

	

	/**
	 * Returned exactly as given to the constructor, as a plain `String`.
	 */
	public String getPOPpassword() {
		return poppassword;
	}

	

	public String getPOPServer() {
		return popserver;
	}

	
	
	

}
