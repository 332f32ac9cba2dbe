package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.FormatNotFoundException;
import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for all the formats in a certain list.
 *
 * @see DbEmailList#getFormats
 */
public class DbFormatIterator implements Iterator {

	private int[] formats;
	/**
	 * -1 means before the first element. After next() or previous(), the index points at the
	 * element just returned.
	 */
	private int currentIndex = -1,listID;

	//Private SQL statements
	private static final String GETFORMATS = "SELECT formatID FROM ND_listformat where listID=? order by listID";
	/**
	 * Loads the IDs of all formats of the given list.
	 */
	public DbFormatIterator(int listID) {
		this.listID = listID;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// IDs are copied once at construction, so formats added or deleted later are not seen by
		// this iterator.
		ArrayList formatlist = new ArrayList();
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(GETFORMATS);
			pstmt.setInt(1,listID);
			rs = pstmt.executeQuery();
			while (rs.next()) 
				formatlist.add(new Integer(rs.getInt(1)));
		}
		catch(SQLException e) {
			// An SQL error is logged and thrown, so no iterator over a partial set is returned.
			System.err.println("Exception in DbFormatIterator(11):"+e);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
				e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally	{
			try		{
			   pstmt.close();
			}	catch(Exception ex)		{
				if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
					ex.printStackTrace();
		}
		try	{
			con.close();
		}	catch(Exception ex) {
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
				ex.printStackTrace();
		}  
		}
		formats = new int[formatlist.size()];
		for (int i=0;i<formats.length;i++)
			formats[i] = ((Integer)formatlist.get(i)).intValue();    
	}
	/**
	 * Returns true if iteration has more elements.
	 *
	 * @return true if the iterator has more elements.
	 */
	public boolean hasNext() {
		return (currentIndex + 1) < formats.length;
	}
	/**
	 * Returns true if it can iterate backwards and has more elements.
	 *
	 * @return true if the iterator has more elements.
	 */
	public boolean hasPrevious() {
		// Needs an index above 0 because previous() steps back one before loading; at index 0
		// there is nothing earlier.
		return currentIndex > 0;
	}
	/**
	 * Returns the next element in the iteration.
	 *
	 * @return the next element in the iteration.
	 * @exception NoSuchElementException iteration has no more elements.
	 */
	public Object next() throws NoSuchElementException {
		DbFormat format = null;
		// The index stops at formats.length, so calls past the end never drive it further. With 3
		// IDs they leave the index at 3, so a following previous() returns the element at index 2.
		currentIndex = Math.min(currentIndex + 1, formats.length);
		if (currentIndex >= formats.length) 
			throw new NoSuchElementException();
		try	{
			// A format deleted after the snapshot, or a failed load, is thrown here.
			format = new DbFormat(formats[currentIndex],listID);
		}
		catch(FormatNotFoundException e) {
			System.err.println(e);
			throw new RuntimeException(e);
		}
		return format;
	}
	/**
	 * Returns the previous element in the iteration.
	 *
	 * @return the previous element in the iteration.
	 * @exception NoSuchElementException iteration has no previous elements.
	 */
	public Object previous() throws NoSuchElementException {
		DbFormat format = null;
		currentIndex--;
		if (currentIndex < 0) {
			// Restores the index so that repeated failing calls never drive it below 0.
			currentIndex++;
			throw new NoSuchElementException();
		}
		try {
			format = new DbFormat(formats[currentIndex],listID);
		}
		catch(FormatNotFoundException e) {
			System.err.println(e);
			throw new RuntimeException(e);
		}
		return format;
	}
	/**
	 * Removing is not supported.
	 * @exception UnsupportedOperationException unsupported operation.
	 */
	public void remove() {
		// The IDs are a private snapshot, so there is nothing to remove them from.
		throw new UnsupportedOperationException();
	}
}
