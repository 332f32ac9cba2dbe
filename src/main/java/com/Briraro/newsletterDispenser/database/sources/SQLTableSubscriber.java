/*
 * Loads one subscriber row by email address from a table whose table and column names are read
 * from the SubscriberSource properties, and keeps the values as read-only fields. The constructor
 * runs the lookup at once, so any constructed object holds the values of a found row. A missing
 * row or an SQL error both surface as SubscriberNotFoundException. All setters and resetPassword
 * throw UnsupportedOperationException, so instances cannot be changed through this class.
 */
package com.Briraro.newsletterDispenser.database.sources;

import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.SubscriberAlreadyExistsException;
import com.Briraro.newsletterDispenser.SubscriberNotFoundException;
import com.Briraro.newsletterDispenser.SubscriberSource;
import com.Briraro.newsletterDispenser.UnauthorizedException;
import com.Briraro.newsletterDispenser.database.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLTableSubscriber {
    
    /**
     * Supplies the table name, the column names and whether the key column is integer-typed, and
     * is returned unchanged by getSource.
     */
    private SubscriberSource src;

	private String email;
	private String firstname;
	private String lastname;
	/**
	 * Held as a String even for integer keys, so callers see one type whatever the column type.
	 */
	private String uid;
	private String password;


    public SQLTableSubscriber (String email,
							   SubscriberSource src) throws SubscriberNotFoundException {
		
		this.src	= src;
		
		// The lookup runs inside the constructor, so a failed lookup means no object is created.
		getSubscriberWithEmail (email);
		
    }

    private void getSubscriberWithEmail (String email) throws SubscriberNotFoundException {

		// Only the email value is bound as a parameter; the table and column names are placed into
		// the SQL text, since JDBC placeholders cannot stand for identifiers.
		String sql = "select * from " + src.getProperty ("Table")
			+ " where " + src.getProperty ("Column.Email") + " = ?";

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			conn   = DbConnectionManager.getConnection ();
			ps	  = conn.prepareStatement (sql);

			ps.setString (1,
						  email);

			rs = ps.executeQuery ();

			// Only the first matching row is read; the query has no ordering, so if several rows
			// share the address, which one wins is up to the database.
			if (rs.next ()) {

				this.email =
					rs.getString (src.getProperty ("Column.Email"));

				this.firstname =
					rs.getString (src.getProperty ("Column.FirstName"));

				this.lastname =
					rs.getString (src.getProperty ("Column.LastName"));

				this.password =
					rs.getString (src.getProperty ("Column.Password"));

				// Integer keys go through getInt and are then turned into text, so key 42 becomes
				// "42"; an SQL NULL key reads as "0" on this path but as null on the getString
				// path.
				if (src.isKeyInteger ()) {
					this.uid = Integer.toString (rs.getInt (src.getProperty ("Column.Key")));
				} else {
					this.uid =
						rs.getString(src.getProperty ("Column.Key"));
				}

			} else {
				throw new SubscriberNotFoundException ();
			}

		} catch(SQLException se) {

			System.err.println ("Exception in SQLTableSubscriber(11):" + se);

			// Boolean.valueOf gives false for null or any text other than "true" in any case, so
			// stack traces print only when Debug is set to true.
			if (Boolean.valueOf (PropertyManager.getProperty ("Debug")).booleanValue ()) {
				se.printStackTrace();
			}

			// SQL failures are reported as not-found, so callers cannot tell an absent row from a
			// database error.
			throw new SubscriberNotFoundException ();

	    }	finally {

			// The statement and the connection are closed in separate try blocks, so a failure
			// closing one does not stop the other from closing.
			try {
				ps.close ();
			} catch (Exception e ) {

				if (Boolean.valueOf (PropertyManager.getProperty("Debug")).booleanValue ()) {
					e.printStackTrace();
				}

			}

			try {
				conn.close ();
			} catch (Exception e) {

				if (Boolean.valueOf (PropertyManager.getProperty("Debug")).booleanValue ()) {
					e.printStackTrace ();
				}

			}

	    }

    }

	public String getEmail () {
		return email;
	}

	public String getFirstName () {
		return firstname;
	}

	public String getLastName () {
		return lastname;
	}

	public String getPassword () {
		return password;
	}

	public SubscriberSource getSource () {
		return this.src;
	}

	public String getUID () {
		return uid;
	}

	/**
	 * Each setter throws UnsupportedOperationException whatever the argument; the checked
	 * exceptions they declare are never thrown here.
	 */
	public void setFirstName (String firstName) throws UnauthorizedException {

		throw new UnsupportedOperationException ();

	}

	public void setLastName (String lastName) throws UnauthorizedException {

		throw new UnsupportedOperationException ();

	}

	public void setEmail (String email)
		throws UnauthorizedException,
			   SubscriberAlreadyExistsException {

		throw new UnsupportedOperationException ();

	}


	public void setPassword (String password)
		throws UnauthorizedException {

		throw new UnsupportedOperationException ();

	}

	public void resetPassword (EmailList emailList) {
		
		throw new UnsupportedOperationException ();
	}
}
