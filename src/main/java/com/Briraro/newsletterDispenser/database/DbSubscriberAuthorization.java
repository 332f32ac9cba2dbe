/*
 * Holds a subscriber user ID, fixed at construction, and returns it through the
 * SubscriberAuthorization interface.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.SubscriberAuthorization;

public class DbSubscriberAuthorization implements SubscriberAuthorization
{
	private int userID;
	
	/**
	 * Protected, so only this package and subclasses can create one; the ID is stored unchecked.
	 */
	protected DbSubscriberAuthorization(int userID)
	{
		this.userID=userID;
	}
	
	public int getUserID()
	{
		return userID;
	}
}
