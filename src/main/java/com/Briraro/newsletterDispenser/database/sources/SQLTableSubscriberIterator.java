/*
 * Reads every subscriber email address from the source's table once, at construction, optionally
 * narrowed by a where clause taken from the source properties. It then moves a cursor over that
 * fixed array in both directions. Each next or previous call builds a new SQLTableSubscriber for
 * the address at the cursor, which runs its own query. If an address has left the table since the
 * snapshot, that call throws a RuntimeException wrapping SubscriberNotFoundException.
 */
package com.Briraro.newsletterDispenser.database.sources;

import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.SubscriberNotFoundException;
import com.Briraro.newsletterDispenser.SubscriberSource;
import com.Briraro.newsletterDispenser.database.DbConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SQLTableSubscriberIterator implements Iterator {
    
	private SubscriberSource src;

	private String [] emails;
	/**
	 * -1 means the cursor is before the first address, so the first next() moves it to 0.
	 */
	private int currentIndex = -1;

    public SQLTableSubscriberIterator (SubscriberSource src)
	{
		this.src = src;

		// The Filter.Where text is appended only when it is non-null and non-empty; for example
		// "active = 1" produces "... from T where active = 1".
		String sql = "select " + src.getProperty ("Column.Email")
			+ " from " + src.getProperty ("Table")
			+ ((src.getProperty ("Filter.Where") != null)
			   && !src.getProperty ("Filter.Where").equals("")
			   ? " where " + src.getProperty ("Filter.Where") :
			"");

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
	
		ArrayList emailList = new ArrayList ();
	
		try {

			conn = DbConnectionManager.getConnection ();
			ps	   = conn.prepareStatement (sql);
			rs   = ps.executeQuery ();

			while (rs.next ()) {
				// Column index 1 is the email column, because it is the only column selected.
				emailList.add (rs.getString(1));
			}

		} catch (SQLException se) {

			System.err.println ("Exception in SQLTableSubscriberIterator(11):" + se);
			System.err.println (sql);

			if (Boolean.valueOf (PropertyManager.getProperty ("Debug")).booleanValue ()) {
				se.printStackTrace();
			}
			// The failure is wrapped as unchecked because the constructor declares no checked
			// exceptions; no iterator is returned.
			throw new RuntimeException (se);

		} finally {

			try {
				ps.close ();
			} catch(Exception e) {

				if (Boolean.valueOf (PropertyManager.getProperty ("Debug")).booleanValue ()) {
					e.printStackTrace ();
				}

			}

			try {
				conn.close ();
			} catch (Exception e) {

				if (Boolean.valueOf (PropertyManager.getProperty ("Debug")).booleanValue ()) {
					e.printStackTrace ();
				}

			}

		}

		// Copied into a String array so the cursor methods can index it directly.
		emails = new String[emailList.size ()];
		
		for (int i = 0 ; i < emails.length; i++) {
			emails[i] = (String) emailList.get(i);
		}

    }

	public boolean hasNext () {
		// With three addresses and the cursor at 2, 3 < 3 is false, so iteration ends.
		return ((currentIndex + 1) < emails.length);
	}

	public boolean hasPrevious () {
		// True only when an address exists before the current one; it is false at cursor 0 and at
		// -1.
		return (currentIndex > 0);
	}

	public Object next () throws NoSuchElementException {
	
		SQLTableSubscriber subscriber = null;

		currentIndex ++;

		if (currentIndex >= emails.length) {
			// Clamps the cursor at the length, so after next() overruns, a previous() call moves
			// back to the last address; with three addresses, 2 becomes 3 and then 3 goes back to
			// 2.
			currentIndex = emails.length;
			throw new NoSuchElementException ();
		}

		try {
			 // Subscribers are not cached; each step runs a fresh lookup by email.
			 subscriber = new SQLTableSubscriber (emails [currentIndex],
											  src);
		} catch (SubscriberNotFoundException e) {
			System.err.println (e);
			throw new RuntimeException (e);
		}

		return subscriber;

	}

	public Object previous () throws NoSuchElementException {

		SQLTableSubscriber subscriber = null;

		currentIndex --;

		if (currentIndex < 0) {
			// Undoes the decrement, so a failed previous() at cursor 0 leaves the cursor at 0.
			currentIndex++;
			throw new NoSuchElementException();
		}

		try {
			subscriber = new SQLTableSubscriber (emails [currentIndex],
												 src);
		} catch (SubscriberNotFoundException e) {
			System.err.println (e);
			throw new RuntimeException (e);
		}

		return subscriber;

	}

	public void remove () {
		throw new UnsupportedOperationException ();
	}

	public SubscriberSource getSubscriberSource () {
		return src;
	}

}
