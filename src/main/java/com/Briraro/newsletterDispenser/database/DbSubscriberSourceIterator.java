package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the sources by priority, highest first, with both forward and backward movement.
 */
public class DbSubscriberSourceIterator implements Iterator{

	/**
	 * The IDs are read once at construction. A failed query leaves an empty iterator.
	 */
	private int[] temps;
	/**
	 * -1 means positioned before the first element.
	 */
	private int currentIndex = -1;
	private static final String GETLISTS =  "SELECT sourceID FROM ND_subscribersources order by sourcepriority desc";

	public DbSubscriberSourceIterator() {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList lists = new ArrayList();
		try{
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(GETLISTS);
			rs = pstmt.executeQuery();
			while(rs.next()){
				lists.add(new Integer(rs.getInt(1)));
			}
		}
		catch(SQLException se){
			System.err.println("Exception in DbSubscriberSourceIterator(11):" + se);
			if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())
				se.printStackTrace();
		}
		finally{
			try{pstmt.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
			try{con.close();}catch(Exception e){if(Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue())e.printStackTrace();}
		}
		temps = new int[lists.size()];
		for(int i=0;i<temps.length;i++){
			temps[i] = ((Integer)lists.get(i)).intValue();
		}
	}

	public boolean hasNext(){
        return currentIndex + 1 < temps.length;
    }

    public boolean hasPrevious() {
        // Requires index above 0, because previous() moves to currentIndex - 1.
        return currentIndex > 0;
    }

	public Object next() throws NoSuchElementException {
        currentIndex++;
        if (currentIndex >= temps.length) {
            currentIndex = temps.length;
            throw new NoSuchElementException();
        }
		// Each call queries the database anew. An ID deleted after the snapshot yields a source
		// whose props is null.
		return new DbSubscriberSource(temps[currentIndex]);
    }

	public Object previous() throws NoSuchElementException {
        currentIndex--;
        if (currentIndex < 0) {
			// Restores the position, so a failed previous() leaves the iterator unchanged.
			currentIndex++;
            throw new NoSuchElementException();
        }
		return new DbSubscriberSource(temps[currentIndex]);
    }

	public void remove() {
        throw new UnsupportedOperationException();
    }
}
