package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;

/**
 * The DbAuthorization class holds the userID of a user that was authorized
 * by the DbAuthorizationFactory.
 */
public final class DbAuthorization implements Authorization
{

	/**
	 * The userID of the user that was authorized.
	 */
	private int userID;

	/**
	 * The constructor to the DbAuthorization class. It takes the authorized ID and
	 * puts it into the DbAuthorization class so it is assigned to this authorized account.
	 *
	 * @param userID The int of the ID that was authorized.
	 */
	public DbAuthorization( int userID )
	{
		// The ID is stored as given. The factory also builds one with -1 for anonymous access, so
		// the value is not always a database row ID.
		this.userID = userID;
	}

	/**
	 * Gets the int holding the ID of the user that was authorized and returns it.
	 *
	 * @return The ID of the user.
	 */
	public int getUserID()
	{
		return userID;
	}

}
