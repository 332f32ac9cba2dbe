/*
 * Walks all subscriber sources from highest to lowest priority, in either direction. The
 * constructor reads every sourceID once into an array, so sources added or removed later are not
 * seen. Each next or previous call then builds a DbSubscriberSource from its id, which runs that
 * class's own queries. currentIndex is the position of the element last returned, and -1 before
 * the first.
 */
package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class DbSubscriberSourceIterator implements Iterator{

	private int[] sources;
	private int currentIndex = -1;
	/**
	 * Sources with equal sourcepriority come back in no set order.
	 */
	private static final String GETSOURCES =  "SELECT sourceID FROM ND_subscribersources order by sourcepriority desc";

	public DbSubscriberSourceIterator() {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList sourceIDs = new ArrayList();
		try{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(GETSOURCES);
			rs = pstmt.executeQuery();
			while(rs.next()){
				sourceIDs.add(new Integer(rs.getInt(1)));
			}
		}
		catch(SQLException se){
			// A failed query is only logged; the iterator is then empty.
			System.err.println("Exception in DbSubscriberSourceIterator(11):" + se);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
				se.printStackTrace();
		}
		finally{
			try{pstmt.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
			try{con.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
		}
		sources = new int[sourceIDs.size()];
		for(int i=0;i<sources.length;i++){
			sources[i] = ((Integer)sourceIDs.get(i)).intValue();
		}
	}

	public boolean hasNext(){
        return currentIndex + 1 < sources.length;
    }

    public boolean hasPrevious() {
        // True only when an element before the current one exists; at index 0, previous would
        // throw.
        return currentIndex > 0;
    }

	public Object next() throws NoSuchElementException {
        currentIndex++;
        if (currentIndex >= sources.length) {
            // Pins the index at the end, so after running off a 3-element list, previous still
            // returns the third element.
            currentIndex = sources.length;
            throw new NoSuchElementException();
        }
		return new DbSubscriberSource(sources[currentIndex]);
    }

	public Object previous() throws NoSuchElementException {
        currentIndex--;
        if (currentIndex < 0) {
			// Restores index 0, so a failed previous leaves the position unchanged.
			currentIndex++;
            throw new NoSuchElementException();
        }
		return new DbSubscriberSource(sources[currentIndex]);
    }

	public void remove() {
        throw new UnsupportedOperationException();
    }
}
