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
	private int[] zones;
	private int currentIndex=-1;

	private static final String GETZONES = "SELECT zoneID FROM ND_zone order by zoneID";

	public DbZoneIterator() {

		Connection con = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		ArrayList zoneIDs = new ArrayList();
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(GETZONES);
			rs = psmt.executeQuery();
			while (rs.next()) {
				zoneIDs.add(new Integer(rs.getInt(1)));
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
		// After a database error, zones holds only the IDs read before it, possibly none, and the
		// iterator simply ends early.
		zones = new int[zoneIDs.size()];
		for (int i=0 ; i<zones.length; i++) {
			zones[i] = ((Integer)zoneIDs.get(i)).intValue();
		}
	}

		/** Skips the first start zones and iterates over at most number zones after them. */
	public DbZoneIterator(int start,int number) {

		Connection con = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		ArrayList zoneIDs = new ArrayList();
		try {
			con = DbConnectionManager.getConnection();
			psmt = con.prepareStatement(GETZONES);
			rs = psmt.executeQuery();
			int k=0;
			// The offset is applied by stepping the result set here, so all skipped rows are still
			// fetched. For start=20 and number=10 the iterator covers the 21st to 30th zones.
			while (k<start) {
				rs.next();
				k++;
			}
			k=0;
			// k<number is tested first so no row past the limit is consumed, and a number of 0 or less
			// gives an empty iterator.
			while ((k<number) && (rs.next())) {
				zoneIDs.add(new Integer(rs.getInt(1)));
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
		zones = new int[zoneIDs.size()];
		for (int i=0 ; i<zones.length; i++) {
			zones[i] = ((Integer)zoneIDs.get(i)).intValue();
		}
	}
	
	public boolean hasNext() {
		// currentIndex starts at -1, so the first next() returns zones[0].
		return (currentIndex + 1 < zones.length);
	}
	
	public boolean hasPrevious() {
		// previous() steps back before reading, so at index 0 there is nothing earlier.
		return (currentIndex > 0);
	}
	
	public Object next() throws NoSuchElementException {
		currentIndex++;
		// The index stops just past the end, so after running off the end a call to previous()
		// returns the last zone again.
		if (currentIndex >= zones.length) {
			currentIndex = zones.length;
			throw new NoSuchElementException();
		}
		return new DbZone(zones[currentIndex]);
	}
	
	public Object previous() throws NoSuchElementException {
		currentIndex--;
		if (currentIndex<0) {
			// Undo the step so the position stays on the first element.
			currentIndex++;
			throw new NoSuchElementException();
		}
		return new DbZone(zones[currentIndex]);
	}

		/** Removal not implemented */
	public void remove() {throw new UnsupportedOperationException();}

}
