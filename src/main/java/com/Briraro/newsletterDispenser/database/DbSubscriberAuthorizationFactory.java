/*
 * Turns an email plus a password, an already hashed password or a confirmation key into a
 * subscriber authorization by looking up the matching subscriberID in ND_subscribers. The three
 * public create methods differ only in which query they pick and whether they hash the password
 * first. All of them pass into authorize, which binds the email and then the secret and wraps the
 * first matching ID. One authorization with ID -1 is shared by anonymous callers. A null argument,
 * a missing match and a database error all surface as UnauthorizedException.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.SubscriberAuthorization;
import com.Briraro.newsletterDispenser.SubscriberAuthorizationFactory;
import com.Briraro.newsletterDispenser.UnauthorizedException;
import com.Briraro.newsletterDispenser.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Authorizes a subscriber by email and password (stored as its hash), by email and stored hash,
 * or by email and confirmation key, against ND_subscribers.
 */
public class DbSubscriberAuthorizationFactory extends SubscriberAuthorizationFactory {

	/**
	 * Both queries bind the email as parameter 1 and the secret as parameter 2, the order
	 * authorize sets them in. The password column holds hashes, so callers of this query must pass
	 * a hash and not plain text.
	 */
	private static final String AUTHORIZE_PASSWORD =
		"select subscriberID from ND_subscribers where email=? and password=?";
	private static final String AUTHORIZE_KEY =
		"select subscriberID from ND_subscribers where email=? and confirmkey=?";

	/**
	 * The same object is handed to every anonymous caller instead of a new one per call.
	 */
	private static final SubscriberAuthorization anonymousAuth = new DbSubscriberAuthorization(-1);

	public SubscriberAuthorization createAuthorization(String email, String password)
			throws UnauthorizedException {
		// Checked here because StringUtils.hash would fail on a null password before authorize's
		// own null check is reached.
		if (password == null) {
			throw new UnauthorizedException();
		}
		return authorize(AUTHORIZE_PASSWORD, email, StringUtils.hash(password));
	}

	public SubscriberAuthorization createAuthorizationWithHashPassword(String email, String hashedPassword)
			throws UnauthorizedException {
		return authorize(AUTHORIZE_PASSWORD, email, hashedPassword);
	}

	public SubscriberAuthorization createAuthorizationWithKey(String email, String key)
			throws UnauthorizedException {
		return authorize(AUTHORIZE_KEY, email, key);
	}

	public SubscriberAuthorization createAnonymousAuthorization() {
		return anonymousAuth;
	}

	/**
	 * Returns the authorization of the subscriber that the query finds for the two values.
	 * @throws UnauthorizedException when a value is null or no subscriber matches
	 */
	private SubscriberAuthorization authorize(String query, String email, String value)
			throws UnauthorizedException {
		if (email == null || value == null) {
			throw new UnauthorizedException();
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, email);
			pstmt.setString(2, value);
			ResultSet rs = pstmt.executeQuery();
			// Only the first row is used. If none matches, control passes through finally and
			// reaches the exception at the end.
			if (rs.next()) {
				return new DbSubscriberAuthorization(rs.getInt(1));
			}
		} catch (SQLException sqle) {
			// A database error is logged and then treated like a failed match, so callers cannot
			// tell the two apart.
			System.err.println("Exception in DbSubscriberAuthorizationFactory:" + sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			// Runs on every path, including the return of a match, so the statement and connection
			// are released before the result reaches the caller.
			DbConnectionManager.close(pstmt, con);
		}
		throw new UnauthorizedException();
	}
}
