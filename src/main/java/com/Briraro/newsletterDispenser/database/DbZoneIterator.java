package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.PropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** <p>This public class DbZoneIterator is the iterator class for the NewsletterDispenser database having the
 * corresponding table is ND_zone. 
 */
public class DbZoneIterator implements Iterator {

	/**
	 * Zone IDs are fetched once, ordered by zoneID. Each next() or previous() builds a new DbZone,
	 * which runs its own query for that row.
	 */
	private int[] temps;
	private int currentIndex=-1;

	private static final String GETZONES = "SELECT zoneID FROM ND_zone order by zoneID";

	public DbZoneIterator() {

		Connection con = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		ArrayList tempslist = new ArrayList();
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(GETZONES);
			rs = psmt.executeQuery();
			while (rs.next()) {
				tempslist.add(new Integer(rs.getInt(1)));
			}
		} catch (SQLException sqle) {
			System.err.println("Exception in DbZoneIterator(11):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
		// After a database error, temps holds only the IDs read before it, possibly none, and the
		// iterator simply ends early.
		temps = new int[tempslist.size()];
		for (int i=0 ; i<temps.length; i++) {
			temps[i] = ((Integer)tempslist.get(i)).intValue();
		}
	}

		/** Skips the first i zones and iterates over at most j of the following ones. */
	public DbZoneIterator(int i,int j) {

		Connection con = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		ArrayList tempslist = new ArrayList();
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(GETZONES);
			rs = psmt.executeQuery();
			int k=0;
			// The offset is applied by stepping the result set here, so all i skipped rows are
			// still fetched. For i=20 and j=10 the iterator covers the 21st to 30th zones.
			while (k<i) {
				rs.next();
				k++;
			}
			k=0;
			// k<j is tested first so no row past the limit is consumed, and a j of 0 or less gives
			// an empty iterator.
			while ((k<(j)) && (rs.next())) {
				tempslist.add(new Integer(rs.getInt(1)));
				k++;
			}
		} catch (SQLException sqle) {
			System.err.println("Exception in DbZoneIterator(12):"+sqle);
			if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) sqle.printStackTrace();
		} finally {
			try {
			  psmt.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
			try {
			  con.close();
			} catch (Exception e) {
			  if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) e.printStackTrace();
			}
		}
		temps = new int[tempslist.size()];
		for (int h=0 ; h<temps.length; h++) {
			temps[h] = ((Integer)tempslist.get(h)).intValue();
		}
	}
	
	public boolean hasNext() {
		// currentIndex starts at -1, so the first next() returns temps[0].
		return (currentIndex + 1 < temps.length);
	}
	
	public boolean hasPrevious() {
		// previous() steps back before reading, so at index 0 there is nothing earlier.
		return (currentIndex > 0);
	}
	
	public Object next() throws NoSuchElementException {
		currentIndex++;
		// The index stops just past the end, so after running off the end a call to previous()
		// returns the last zone again.
		if (currentIndex >= temps.length) {
			currentIndex = temps.length;
			throw new NoSuchElementException();
		}
		return new DbZone(temps[currentIndex]);
	}
	
	public Object previous() throws NoSuchElementException {
		currentIndex--;
		if (currentIndex<0) {
			// Undo the step so the position stays on the first element.
			currentIndex++;
			throw new NoSuchElementException();
		}
		return new DbZone(temps[currentIndex]);
	}

		/** Removal not implemented */
	public void remove() {throw new UnsupportedOperationException();}

}
