package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.AuthorizationFactory;
import com.Briraro.newsletterDispenser.UnauthorizedException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DbAuthorizationFactory class is used to authorize a user based on their
 * email and password. The user supplies their email and password and then we check it with the database.
 * If it's a legitimate user then one receives access, if not then one doesn't.
 */
public class DbAuthorizationFactory extends AuthorizationFactory
{

    /**
     * The static string, AUTHORIZE, is a string that includes the select key word and
     * it is used to select an item in the database based on the email and password.
     */
    private static final String AUTHORIZE =
            "SELECT userID FROM ND_adminusers WHERE email=? AND password=?";

    /**
     * This is a final static variable for the AnonymousAuthorization allowing the authorization for
     * the anonymous client.
     */
    private static final Authorization anonymousAuth = new DbAuthorization( -1 );

    /**
     * The createAuthorization method takes the String email and String password and then
     * checks with the database to see if there is a user in the database that has this
     * email and password combo. If there is then one has access and they return an
     * instance of an authorization. If not then an UnauthorizedException is thrown.
     *
     * @param email A String that stores a potential users email for comparison with the
     *              database.
     * @param password A String that stores a potential users password for comparison with
     *                 the database.
     * @return An instance of an authorization
     * @throws UnauthorizedException This exception is thrown if a client is not stored
     *                               in the database with the entered email and password.
     */
    @Override
    public Authorization createAuthorization(String email, String password) throws UnauthorizedException
    {
        // A null email or password is rejected before any database work. It throws the same
        // exception as a failed lookup, so callers cannot tell the two cases apart.
        if (email == null || password == null) {
            throw new UnauthorizedException();
        }
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The 0 is never returned. Every path that does not set userID from the row throws first.
        int userID = 0;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(AUTHORIZE);
            pstmt.setString(1, email);
            pstmt.setString(2, password);
            // Look up the user with this email and password
            rs = pstmt.executeQuery();
            // Only the first matching row is used. If several rows share this email and password,
            // the first row the database returns decides the ID.
            if (rs.next()) {
                userID = rs.getInt(1);
            }
            else // No valid user was found
            {
                throw new UnauthorizedException();
            }
        }
        catch (SQLException e) {
            // A database error reaches the caller as UnauthorizedException, not as an SQL error,
            // so a failed connection looks the same as a wrong login.
            System.err.println( "Exception in DbAuthorizationFactory:" + e );
			if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
            throw new UnauthorizedException();
        }
        finally {
            // The statement is closed before the connection. Any exception while closing is
            // swallowed, so it never replaces the returned result or an exception already thrown.
            try { pstmt.close(); } catch (Exception e) {
				if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
			}
            try { con.close(); } catch (Exception e) {
				if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
			}
        }
        return new DbAuthorization( userID );
    }

    /***
     * This method provides the anonymous authorization to the user.
     * @return The anonymous user
     */
    @Override
    public Authorization createAnonymousAuthorization() {
        // Every call returns the same shared instance, with the fixed ID -1 rather than one looked
        // up in the database.
        return anonymousAuth;
    }
}
