package com.Briraro.newsletterDispenser.database;

import com.Briraro.newsletterDispenser.Authorization;
import com.Briraro.newsletterDispenser.EmailList;
import com.Briraro.newsletterDispenser.EmailListProxy;
import com.Briraro.newsletterDispenser.ListNotFoundException;
import com.Briraro.newsletterDispenser.PropertyManager;
import com.Briraro.newsletterDispenser.Subscriber;
import com.Briraro.newsletterDispenser.Zone;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  This class works with an array of database IDs. When the next() or previous()
 *  methods are called, it creates a new EmailListProxy object from the available
 *  data.
 *
 */

public class DbEmailListIterator implements Iterator {

    private int[] lists;
    /**
     * -1 places the cursor before the first list, so the first next() moves it to 0.
     */
    private int currentIndex = -1;
    /**
     * Both parameters get the same user ID, so "1 = ?" is true only for user ID 1, which then sees
     * every list. Any other user sees only lists with a matching userID. Rows are ordered by list
     * name.
     */
    private static final String GETLISTS = "SELECT listID FROM ND_emaillists where userID=? or 1 = ? order by listname";
    private static final String GETSUBSCRIPTIONS_OPTIN = "select a.listID from ND_subscriptions a, ND_emaillists b where a.listID=b.listID and b.typeid=? and a.subscriberID = ?";
    private static final String GETSUBSCRIPTIONS_OPTOUT = "select listID from ND_emaillists where typeid=? and listID not in( select listID from ND_subscriptions where subscriberID = ?)";
    private static final String ZONELISTS = "select listID from ND_zonelists where zoneID=?";
    /**
     * Passed to every DbEmailList and EmailListProxy that next() and previous() build.
     */
    private Authorization auth;

    /**
     *  Gets a range of the lists for a user based on the authorization object.
     *  Shows the lists that belong to the user, or all lists for user ID 1.
     *
     * @param  auth  authorization object for the user
     * @param  offset  number of rows to skip
     * @param  limit  maximum number of lists to read
     */
    public DbEmailListIterator(Authorization auth, int offset, int limit) {
	this.auth = auth;
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList listIDs = new ArrayList();
	try {
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(GETLISTS);
	    pstmt.setInt(1, auth.getUserID());
	    pstmt.setInt(2, auth.getUserID());
	    rs = pstmt.executeQuery();
	    // Skips offset rows before reading. The result of next() is ignored here, so an offset
	    // past the end leaves nothing for the loop below. With offset 20 and limit 10, rows 21 to
	    // 30 are kept.
	    for (int i = 0; i < offset; i++) {
		rs.next();
	    }
	    // limit is tested before next(), so the cursor never moves past the last kept row.
	    for (int i = 0; i < limit && rs.next(); i++) {
		listIDs.add(new Integer(rs.getInt(1)));
	    }
	} catch (SQLException sqle) {
	    System.err.println("Exception in DbEmailListsIterator(11):" + sqle);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		sqle.printStackTrace();
	    }
	} finally {
	    // pstmt or con may still be null if getConnection or prepareStatement failed. The broad
	    // catch absorbs that as well as errors from close.
	    try {
		pstmt.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	    try {
		con.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	}
	//  lists is the array that holds all of the database IDs for the
	//  user.
	lists = new int[listIDs.size()];
	for (int i = 0; i < lists.length; i++) {
	    lists[i] = ((Integer) listIDs.get(i)).intValue();
	}
    }


    /**
     *  Constructor gets all of the email lists for a user based on the given
     *  authorization object.
     *
     * @param  auth the authorization object for the user
     */
    public DbEmailListIterator(Authorization auth) {
	this.auth = auth;
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList listIDs = new ArrayList();
	try {
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(GETLISTS);
	    pstmt.setInt(1, auth.getUserID());
	    pstmt.setInt(2, auth.getUserID());
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		listIDs.add(new Integer(rs.getInt(1)));
	    }
	} catch (SQLException sqle) {
	    System.err.println("Exception in DbEmailListsIterator(12):" + sqle);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		sqle.printStackTrace();
	    }
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	    try {
		con.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	}
	//  lists is the array that holds all of the database IDs for the
	//  user.
	lists = new int[listIDs.size()];
	for (int i = 0; i < lists.length; i++) {
	    lists[i] = ((Integer) listIDs.get(i)).intValue();
	}
    }


    /**
     *  Constructor gets all of the email lists that belong to the given zone.
     *
     * @param  zone the zone whose lists are read
     * @param  auth the authorization object for the user
     */
    public DbEmailListIterator(Zone zone, Authorization auth) {
	this.auth = auth;
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList listIDs = new ArrayList();
	try {
	    con = DbConnectionManager.getConnection();
	    pstmt = con.prepareStatement(ZONELISTS);
	    pstmt.setInt(1, zone.getID());
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		listIDs.add(new Integer(rs.getInt(1)));
	    }
	} catch (SQLException sqle) {
	    System.err.println("Exception in DbEmailListsIterator(13):" + sqle);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		sqle.printStackTrace();
	    }
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	    try {
		con.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	}
	//  lists is the array that holds all of the database IDs for the
	//  zone.
	lists = new int[listIDs.size()];
	for (int i = 0; i < lists.length; i++) {
	    lists[i] = ((Integer) listIDs.get(i)).intValue();
	}
    }


    /**
     *  Constructor gets all of the email lists for the given subscriber.
     *
     * @param  subscriber the subscriber whose lists are read
     * @param  auth the authorization object for the user
     */
    public DbEmailListIterator(Subscriber subscriber, Authorization auth) {
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	ArrayList listIDs = new ArrayList();
	this.auth = auth;
	try {
	    con = DbConnectionManager.getConnection();
	    //  get the opt-in lists that the user is subscribed to.
	    pstmt = con.prepareStatement(GETSUBSCRIPTIONS_OPTIN);
	    // Opt-in lists count only when a subscription row exists for the subscriber.
	    pstmt.setInt(1, EmailList.OPT_IN);
	    pstmt.setInt(2, subscriber.getID());
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		listIDs.add(new Integer(rs.getInt(1)));
	    }
	    pstmt.close();
	    //  add all of the opt-out lists that the subscriber hasn't "opted-out"
	    //  of yet.
	    pstmt = con.prepareStatement(GETSUBSCRIPTIONS_OPTOUT);
	    // Opt-out lists count unless a subscription row exists for the subscriber. Their IDs come
	    // after all opt-in IDs.
	    pstmt.setInt(1, EmailList.OPT_OUT);
	    pstmt.setInt(2, subscriber.getID());
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		listIDs.add(new Integer(rs.getInt(1)));
	    }
	} catch (SQLException sqle) {
	    System.err.println("Exception in DbEmailListsIterator(14):" + sqle);
	    if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		sqle.printStackTrace();
	    }
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	    try {
		con.close();
	    } catch (Exception e) {
		if (Boolean.valueOf(PropertyManager.getProperty("Debug")).booleanValue()) {
		    e.printStackTrace();
		}
	    }
	}
	//  lists is the array that holds all of the database IDs for the
	//  subscriber.
	lists = new int[listIDs.size()];
	for (int i = 0; i < lists.length; i++) {
	    lists[i] = ((Integer) listIDs.get(i)).intValue();
	}
    }


    /**
     * Every constructor assigns lists after its finally block, even after a database error, so
     * lists is never null here.
     */
    public boolean hasNext() {
	return currentIndex + 1 < lists.length;
    }


    public boolean hasPrevious() {
	// previous() returns the entry before the current one, so at index 0 there is none. After two
	// next() calls the index is 1, previous() returns index 0, and this then turns false.
	return currentIndex > 0;
    }


    public Object next() throws NoSuchElementException {
	EmailListProxy e = null;
	// The index advances before the bounds check and stops just past the end, so hasNext()
	// stays false and previous() returns the last list.
	currentIndex++;
	if (currentIndex >= lists.length) {
	    currentIndex = lists.length;
	    throw new NoSuchElementException();
	} else {
	    try {
		// A list that can't be loaded is thrown on, and the cursor still advances.
		e = new EmailListProxy(new DbEmailList(lists[currentIndex], auth), auth);
	    } catch (ListNotFoundException lnfe) {
		System.err.println(lnfe);
		throw new RuntimeException(lnfe);
	    }
	}
	return e;
    }


    public Object previous() throws NoSuchElementException {
	EmailListProxy e = null;
	currentIndex--;
	if (currentIndex < 0) {
	    // Undoes the decrement so a failed previous() leaves the cursor where it was.
	    currentIndex++;
	    throw new NoSuchElementException();
	} else {
	    try {
		e = new EmailListProxy(new DbEmailList(lists[currentIndex], auth), auth);
	    } catch (ListNotFoundException lnfe) {
		System.err.println(lnfe);
		throw new RuntimeException(lnfe);
	    }
	}
	return e;
    }


    /**
     * The iterator only reads the IDs copied into lists by the constructor.
     */
    public void remove() {
	throw new UnsupportedOperationException();
    }

}
