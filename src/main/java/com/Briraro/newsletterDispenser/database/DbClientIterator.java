package com.Briraro.newsletterDispenser.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The DbClientIterator class is the class that is used for iterating
 * a collection of clients. It keeps an array of the client IDs and
 * can move through it in the forward and the backward direction.
 */
public class DbClientIterator implements Iterator
{

    private int[] clients;  // An array of all of the current ID's of the clients.
    /**
     * -1 means before the first client. The cursor stays between -1 and clients.length.
     */
    private int currentIndex = -1; // Where the cursor/pointer is.
    /**
     * The static string, GETCLIENTS, is a string that includes the select key word and
     * it is used to select the clientIDs in the database for use with creating the array.
     */
    private static final String GETCLIENTS = "SELECT clientID FROM ND_clients";

    /**
     * The constructor for the Iterator. Connects to the DbConnectionManager and creates a new ArrayList and adds
     * in for each loop into the array based on the result set statement and ends the connection.
     */

    public DbClientIterator()
    {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The IDs are read once, here. Clients added or removed later are not seen, while each
        // next() or previous() loads a fresh DbClient with current data.
        ArrayList clientIDs = new ArrayList();
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement( GETCLIENTS );
            rs = pstmt.executeQuery();
            while( rs.next() )
            {
                clientIDs.add( new Integer(rs.getInt( 1 )) );
            }
        }
        catch ( SQLException e )
        {
            System.err.println( "Exception in DbClientIterator(11):" + e );
            if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
            throw new RuntimeException( e );
        }
        finally {
            try { pstmt.close(); } catch (Exception e) {
                if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
            }
            try { con.close(); } catch (Exception e) {
                if (Boolean.valueOf( com.Briraro.newsletterDispenser.PropertyManager.getProperty( "Debug" ) ).booleanValue() ) { e.printStackTrace(); }
            }
        }
        // An empty table gives a zero-length array, so hasNext() is false from the start.
        clients = new int[ clientIDs.size() ];
        for (int i=0; i<clients.length; i++)
        {
            clients[i] = ((Integer)clientIDs.get( i )).intValue();
        }
    }

    /**
     * The hasNext method tells if there is a next in the forward direction of the array.
     * @return boolean that says if there is a next in the forward direction.
     */
    public boolean hasNext()
    {
        return (this.currentIndex + 1 < this.clients.length);
    }

    /**
     * The hasPrevious method tells if there is a next in the backward direction of the array.
     * @return boolean if there is a next in the backward direction.
     */
    public boolean hasPrevious()
    {
        // previous() steps back before reading, so at index 0 there is nothing earlier. After
        // next() returns client k, previous() returns client k-1, not k again. For example, after
        // two next() calls (index 1), previous() returns the first client.
        return (this.currentIndex > 0);
    }

    /**
     * This method takes the cursor/pointer and moves it forward on one index in the array
     * and it returns a new Client for the ID array[currentIndex].
     * @return The next client.
     * @throws NoSuchElementException
     */
    public Object next()
        throws NoSuchElementException
    {
        ++this.currentIndex;
        if (this.currentIndex < clients.length)
        {
            return new DbClient( clients[this.currentIndex] );
        }
        else
        {
            // The cursor is pinned at clients.length, so repeated failed calls do not keep raising
            // it, and a following previous() returns the last client.
            this.currentIndex = clients.length;
            throw new NoSuchElementException();
        }
    }

    /**
     * Removal is not supported.
     * @throws UnsupportedOperationException always
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * This method takes the cursor/pointer and moves it backwards on one index in the array
     * and it returns a new Client for the ID array[currentIndex].
     * @return The previous client.
     * @throws NoSuchElementException
     */
    public Object previous() throws NoSuchElementException
    {
        --this.currentIndex;
        if (this.currentIndex >= 0)
        {
            return new DbClient( clients[this.currentIndex] );
        }
        else
        {
            // This undoes the step, so a failed previous() leaves the cursor where it was: -1
            // stays -1 and 0 stays 0.
            ++this.currentIndex;
            throw new NoSuchElementException();
        }
    }



}
